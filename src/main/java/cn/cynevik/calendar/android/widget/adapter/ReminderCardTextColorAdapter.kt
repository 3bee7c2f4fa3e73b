/*
 * Keeps one swatch selected among a fixed list of color items shown in a RecyclerView, and reports
 * each change to a SelectionListener. A tap on a bound row goes to selectItem, which finds the old
 * and new positions and repaints both through updateSelection. A visible holder is repainted in
 * place, and an off-screen row is left for its next bind. The attached RecyclerView is tracked
 * through attach and detach. While the adapter is detached, a selection is only stored and
 * reported, and each later bind reads it back. Items count as equal when their itemId values
 * match.
 */
package cn.cynevik.calendar.android.widget.adapter

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.RecyclerView
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.util.ActivityUtils

class ReminderCardTextColorAdapter(
    itemList: List<Item> = emptyList(),
    selectedItem: Item? = null
) : RecyclerView.Adapter<ReminderCardTextColorAdapter.ViewHolder>() {

    private var recyclerView: RecyclerView? = null
    /**
     * Every item except the last gets this right margin. With 5 items, positions 0–3 get 12dp and
     * position 4 gets 0.
     */
    private var margin = ActivityUtils.dp2px(12f)
    /**
     * Selection is checked with Item.equals, which compares itemId only, so a different Item
     * instance with the same id still counts as selected.
     */
    private var selectedItem: Item? = selectedItem
    val items: List<Item> = itemList
    private var listener: SelectionListener? = null

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.colorImage.setImageResource(item.imageRes)
        // A color of 0 means no tint, so the check icon keeps its drawable's own colors.
        if (item.color != 0) {
            holder.selectedIcon.imageTintList = ColorStateList.valueOf(item.color)
        } else {
            holder.selectedIcon.imageTintList = null
        }
        holder.setSelectedState(item == selectedItem)
        // The margin is set on every bind because holders are recycled across positions, and a
        // holder that was last in the list may come back in the middle.
        if (holder.itemView.layoutParams is ViewGroup.MarginLayoutParams) {
            val lp = holder.itemView.layoutParams as ViewGroup.MarginLayoutParams
            lp.rightMargin = if (position < items.size - 1) margin else 0
        }
        // The position is read again at click time instead of using the bound position. Tapping
        // the item that is already selected does nothing, so only a call to selectItem(null)
        // clears the selection.
        holder.itemView.setOnClickListener { v ->
            val item = items[holder.adapterPosition]
            if (isSelectedItem(item)) {
                return@setOnClickListener
            }
            selectItem(item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.view_reminder_card_text_color, parent, false)
        return ViewHolder(itemView)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    /**
     * Passing the current selection again returns with no listener call. When the adapter is
     * detached, any item is stored and reported as it is, even one that is not in items.
     */
    fun selectItem(item: Item?) {
        if (item == selectedItem) {
            return
        }
        if (recyclerView == null) {
            selectedItem = item
            listener?.onItemSelected(item)
            return
        }
        // Stays -1 when nothing is selected or the old item is not in the list, and
        // updateSelection ignores -1.
        var selectedIndex = -1
        for ((index, i) in items.withIndex()) {
            if (i == selectedItem) {
                selectedIndex = index
                break
            }
        }
        if (item == null) {
            updateSelection(selectedIndex, false)
            selectedItem = null
            listener?.onItemSelected(null)
            return
        }
        var newSelectedIndex = -1
        for ((index, i) in items.withIndex()) {
            if (i == item) {
                newSelectedIndex = index
                break
            }
        }
        // When the new item is not in the list, the whole call is dropped: the old selection stays
        // and the listener is not called.
        if (newSelectedIndex in items.indices) {
            updateSelection(selectedIndex, false)
            updateSelection(newSelectedIndex, true)
            selectedItem = item
            listener?.onItemSelected(item)
        }
    }

    /**
     * Repaints only the selected state of one row. It returns quietly when the adapter is detached
     * or the position is out of range, and falls back to notifyItemChanged when the row has no
     * holder on screen.
     */
    private fun updateSelection(position: Int, selected: Boolean) {
        val recyclerView = recyclerView ?: return
        if (position < 0 || position >= items.size) {
            return
        }
        val viewHolder = recyclerView.findViewHolderForAdapterPosition(position) as? ViewHolder
        viewHolder?.setSelectedState(selected) ?: notifyItemChanged(position)
    }

    override fun getItemCount(): Int = items.size

    fun isSelectedItem(item: Item): Boolean = item == selectedItem

    fun setSelectionListener(listener: SelectionListener?) {
        this.listener = listener
    }

    fun interface SelectionListener {
        fun onItemSelected(item: Item?)
    }

    class ViewHolder(
        itemView: View,
    ) : RecyclerView.ViewHolder(itemView) {
        /**
         * The !! makes a layout without these ids fail when the holder is created, not later
         * during a bind.
         */
        val colorImage = itemView.findViewById<ImageView>(R.id.iv_color_image)!!
        val selectedIcon = itemView.findViewById<ImageView>(R.id.iv_selected)!!

        /**
         * isSelected drives the swatch's state-list drawable, and the check icon is removed from
         * layout when the item is not selected.
         */
        fun setSelectedState(selected: Boolean) {
            colorImage.isSelected = selected
            selectedIcon.visibility = if (selected) View.VISIBLE else View.GONE
        }
    }

    class Item(
        val itemId: Int,
        @field:DrawableRes
        val imageRes: Int,
        @field:ColorInt
        val color: Int = 0
    ) {
        /**
         * Equality and hashCode both use only itemId, so imageRes and color play no part in
         * selection or lookup.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            other as Item
            return itemId == other.itemId
        }

        override fun hashCode(): Int {
            return itemId
        }
    }

}
