/*
 * Lists subscribed calendars as rows with a checkbox tinted in each calendar's color, inside a
 * multi-part adapter. A box change is stored into the item before the OnSubscribeCheckedListener
 * is told, and long presses go to a separate listener. The RecyclerView is kept between onAttach
 * and onDetach so that setItemChecked can update a visible row in place. updateItems replaces the
 * whole list and reports the differences through DiffUtil.
 */
package cn.cynevik.calendar.android.calendar.adapter.part

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import cn.cynevik.calendar.android.R
import cn.cynevik.widget.adapter.MultiPartAdapter

/**
 * @description 订阅日历
 */
class SubscribeCalendarPart(adapter: MultiPartAdapter, private var items: List<SubscribeCalendarItem>
) : MultiPartAdapter.Part(adapter) {
    /**
     * Equality and hash cover name, color and checked but not tag, so two items that differ only
     * in tag compare equal.
     */
    class SubscribeCalendarItem(
        val name: String, val color: Int, private var checked: Boolean, val tag: Any? = null,
    ) {
        fun getChecked() = checked
        fun setChecked(checked: Boolean) {
            this.checked = checked
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true

            if (javaClass != other?.javaClass) return false

            other as SubscribeCalendarItem

            if (name != other.name) return false
            if (color != other.color) return false
            if (checked != other.checked) return false

            return true
        }

        override fun hashCode(): Int {
            var result = name.hashCode()
            result = 31 * result + color
            result = 31 * result + checked.hashCode()
            return result
        }
    }

    private var checkedListener: OnSubscribeCheckedListener? = null
    private var longClickListener: OnItemLongClickListener? = null

    /**
     * Non-null only while attached. When it is null, setItemChecked falls back to asking the
     * adapter to rebind the row.
     */
    private var recyclerView: RecyclerView? = null

    override fun onAttach(recyclerView: RecyclerView) {
        super.onAttach(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onDetach(recyclerView: RecyclerView) {
        super.onDetach(recyclerView)
        this.recyclerView = null
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val checkBox: CheckBox = itemView.findViewById(androidx.appcompat.R.id.checkbox)!!
        val titleView: TextView = itemView.findViewById(R.id.tv_title)!!
    }

    override fun bindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        if (holder !is ViewHolder) return
        val item = items[i]
        // 去除监听防止回调
        val checkBox = holder.checkBox
        checkBox.setOnCheckedChangeListener(null)

        checkBox.isChecked = item.getChecked()
        holder.titleView.text = item.name
        checkBox.buttonTintList = ColorStateList.valueOf(item.color)

        // Reads the holder's current position when the box changes, not the one bound here, and
        // stores the new state before telling the listener, so it sees the updated item.
        checkBox.setOnCheckedChangeListener { _, b ->
            val pos = getPositionInPart(holder)
            if (pos < 0) return@setOnCheckedChangeListener
            items[pos].setChecked(b)
            checkedListener?.onCheckedChanged(items[pos], pos, b)
        }

        // A row tap toggles the box, which runs the listener above and so both stores and reports
        // the change.
        holder.itemView.setOnClickListener {
            checkBox.isChecked = !checkBox.isChecked
        }

        // Returns false, leaving the press unconsumed, when the holder has no position in this
        // part or no listener is set.
        holder.itemView.setOnLongClickListener {
            val pos = getPositionInPart(holder)
            if (pos < 0) return@setOnLongClickListener false
            longClickListener?.onItemLongClick(items[pos], it) ?: false
        }
    }

    /**
     * Does nothing when the item already has the requested state. Otherwise the state is stored
     * first. For a visible row, setting the box then fires the bind-time listener, which stores
     * the same value again and reports it. Example: item 2 is unchecked on a visible row, and
     * setItemChecked(2, true) makes the listener call onCheckedChanged(item, 2, true). An
     * off-screen row is only marked as changed, with no listener call.
     */
    fun setItemChecked(position: Int, isChecked: Boolean) {
        val item = items[position]
        if (item.getChecked() == isChecked) return
        item.setChecked(isChecked)

        val viewHolder = recyclerView?.findViewHolderForAdapterPosition(position) as? ViewHolder
        if (viewHolder == null) {
            adapter.notifyPartItemChanged(this, position)
        } else {
            viewHolder.checkBox.isChecked = isChecked
        }
    }

    fun updateItems(newItems: List<SubscribeCalendarItem>) {
        // The diff runs against the current list before it is replaced. Because equality includes
        // checked, an item whose checked state differs is matched as a different item rather than
        // as a changed one. A copy of newItems is stored, so later additions or removals in the
        // caller's list do not reach this part.
        val diffResult = DiffUtil.calculateDiff(DiffCallback(items, newItems))
        diffResult.dispatchUpdatesTo(this)
        this.items = newItems.toList()
    }

    override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_item_subscribe_calendar, parent, false)
        return ViewHolder(view)
    }

    override fun getCount(): Int {
        return items.size
    }

    fun setCheckedListener(checkedListener: OnSubscribeCheckedListener?) {
        this.checkedListener = checkedListener
    }

    fun setLongClickListener(longClickListener: OnItemLongClickListener?) {
        this.longClickListener = longClickListener
    }

    interface OnSubscribeCheckedListener {
        fun onCheckedChanged(item: SubscribeCalendarItem, position: Int, checked: Boolean)
    }

    interface OnItemLongClickListener {
        fun onItemLongClick(item: SubscribeCalendarItem, view: View): Boolean
    }

    class DiffCallback(
        private val oldItems: List<SubscribeCalendarItem>,
        private val newItems: List<SubscribeCalendarItem>
    ) : DiffUtil.Callback() {

        override fun getOldListSize(): Int = oldItems.size
        override fun getNewListSize(): Int = newItems.size

        override fun areItemsTheSame(oldPosition: Int, newPosition: Int): Boolean {
            return oldItems[oldPosition] == newItems[newPosition]
        }

        override fun areContentsTheSame(oldPosition: Int, newPosition: Int): Boolean {
            return oldItems[oldPosition] == newItems[newPosition]
        }
    }
}
