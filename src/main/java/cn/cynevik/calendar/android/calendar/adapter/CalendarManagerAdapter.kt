/*
 * Shows a checkable list of titled, coloured items with a menu button, and shows an empty view
 * while the list is empty. setItems diffs the current list against the new one, dispatches the
 * changes, and then swaps in a copy and updates the empty view. Checkbox changes write back into
 * the shared Item and notify the checked listener. Menu taps pass the item and the tapped view, as
 * an anchor, to the click listener. Item equality covers title, colour and checked state but not
 * tag, and the diff uses it for both item identity and content.
 */
package cn.cynevik.calendar.android.calendar.adapter

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import cn.cynevik.calendar.android.R

class CalendarManagerAdapter(
    private val emptyView: View,
    private var items: List<Item> = listOf()
) : RecyclerView.Adapter<CalendarManagerAdapter.ViewHolder>() {

    /**
     * Runs after items is set from the constructor, so the empty view matches the initial list
     * straight away.
     */
    init {
        updateEmptyView()
    }

    private var checkedListener: OnItemCheckedListener? = null
    private var clickListener: OnItemClickListener? = null

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder.create(parent)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position])
        // Attached after bind, because bind clears the old listener before restoring the checked
        // state; otherwise restoring it would report a change for a recycled row.
        holder.checkBox.setOnCheckedChangeListener { _, isChecked ->
            val pos = holder.adapterPosition
            if (pos == RecyclerView.NO_POSITION) return@setOnCheckedChangeListener
            // The Item is changed in place, so callers holding the same object see the new state,
            // and later diffs compare it with that state.
            items[pos].isChecked = isChecked
            checkedListener?.onItemChecked(items[pos], isChecked)
        }
        holder.menuView.setOnClickListener {
            val pos = holder.adapterPosition
            if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
            clickListener?.onItemClick(items[pos], it)
        }
    }

    fun setItems(newItems: List<Item>) {
        // The diff must run against the old list before items is replaced. The second argument
        // lets DiffUtil report moves.
        DiffUtil.calculateDiff(DiffCallback(items, newItems), true).dispatchUpdatesTo(this)
        // toList stores a new list, so later changes to the caller's list do not reach the
        // adapter, but the Item objects are still shared.
        items = newItems.toList()
        updateEmptyView()
    }

    fun setOnItemCheckedListener(listener: OnItemCheckedListener?) {
        checkedListener = listener
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        clickListener = listener
    }

    private fun updateEmptyView() {
        emptyView.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
    }

    fun interface OnItemCheckedListener {
        fun onItemChecked(item: Item, isChecked: Boolean)
    }

    fun interface OnItemClickListener {
        fun onItemClick(item: Item, anchor: View)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        companion object {
            fun create(parent: ViewGroup): ViewHolder =
                ViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_calendar_manager, parent, false)
                )
        }

        val checkBox: CheckBox = itemView.findViewById(androidx.appcompat.R.id.checkbox)!!
        private val titleView: TextView = itemView.findViewById(R.id.tv_title)!!
        val menuView: ImageView = itemView.findViewById(R.id.iv_menu)!!

        fun bind(item: Item) {
            // Clears the listener first, so setting isChecked below cannot call a listener left
            // from the row's previous binding.
            checkBox.setOnCheckedChangeListener(null)
            checkBox.isChecked = item.isChecked
            // Tints the checkbox with the item's own colour, so each row's box takes that item's
            // colour.
            checkBox.buttonTintList = ColorStateList.valueOf(item.color)
            titleView.text = item.title
        }
    }

    /**
     * Row model. isChecked is mutable so the checkbox handler can record the user's choice.
     */
    class Item(
        val title: String,
        @ColorInt val color: Int,
        var isChecked: Boolean,
        val tag: Any?
    ) {
        /**
         * tag is left out, so two items that differ only in tag are equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as Item

            if (title != other.title) return false
            if (color != other.color) return false
            if (isChecked != other.isChecked) return false

            return true
        }

        /**
         * Combines the same three fields as equals, so equal items give equal hashes.
         */
        override fun hashCode(): Int {
            var result = title.hashCode()
            result = 31 * result + color
            result = 31 * result + isChecked.hashCode()
            return result
        }
    }

    class DiffCallback(
        private val oldList: List<Item>,
        private val newList: List<Item>
    ) : DiffUtil.Callback() {
        override fun getOldListSize(): Int = oldList.size

        override fun getNewListSize(): Int = newList.size

        /**
         * This uses full equality, so toggling an item's checked state makes it a different item:
         * for example, "Work" unchecked then checked is dispatched as a removal and an insertion,
         * not a change.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            oldList[oldItemPosition] == newList[newItemPosition]

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            oldList[oldItemPosition] == newList[newItemPosition]
    }
}
