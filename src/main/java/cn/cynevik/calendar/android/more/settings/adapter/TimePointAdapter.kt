/*
 * Lists hour-and-minute time points in a RecyclerView, each with a remove button, followed by an
 * add button while fewer than five are shown. buildItems turns the input into a private Item list
 * that drives view types, holder creation and binding, and clicks leave through two listener
 * fields. setTimePoints rebuilds that list and then either refreshes everything or applies a
 * DiffUtil diff that compares items by value.
 */
package cn.cynevik.calendar.android.more.settings.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import cn.cynevik.calendar.android.R

class TimePointAdapter(timePointList: List<TimePoint> = listOf()) : RecyclerView.Adapter<TimePointAdapter.ViewHolder>() {

    /**
     * Upper bound on shown time points. It also decides when the add button disappears.
     */
    private val maxCount = 5

    /**
     * With the default empty list this is just the add button.
     */
    private var items = buildItems(timePointList)

    var onAddClickListener: OnAddClickListener? = null
    /**
     * Receives the clicked row's index in items. Time points come first, so the index matches the
     * position in the caller's list.
     */
    var onRemoveClickListener: OnTimePointClickListener? = null

    sealed class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    class TimePointViewHolder(itemView: View) : ViewHolder(itemView) {
        val timeText = itemView.findViewById<TextView>(R.id.tv_time)
        val removeButton = itemView.findViewById<ImageView>(R.id.iv_remove)
    }

    class AddButtonViewHolder(itemView: View) : ViewHolder(itemView) {
        val addButton = itemView.findViewById<ImageView>(R.id.iv_add_button)
    }

    // At most maxCount time points; the add button follows only while there is room
    private fun buildItems(timePointList: List<TimePoint>): List<Item> {
        if (timePointList.isEmpty()) {
            return listOf(AddItem())
        }
        val size = timePointList.size
        // Seven points keep the first five and exactly five keep all five. In both cases there is
        // no add button.
        if (size >= maxCount) {
            return timePointList.subList(0, maxCount).map { TimePointItem(it) }
        }
        // Three points give four items: the three points, then the add button last.
        val result = mutableListOf<Item>()
        result.addAll(timePointList.map { TimePointItem(it) })
        result.add(AddItem())
        return result
    }

    /**
     * onCreateViewHolder treats 1 as the add button and any other value as a time point.
     */
    override fun getItemViewType(position: Int): Int {
        return when (items[position]) {
            is TimePointItem -> 0
            is AddItem -> 1
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (holder is TimePointViewHolder) {
            val timePoint = (items[position] as TimePointItem).timePoint
            // Zero-padded: 9 and 5 show as "09:05".
            holder.timeText.text = String.format("%02d:%02d", timePoint.hour, timePoint.minute)
            holder.removeButton.setOnClickListener {
                // The position is read at click time, so it follows later moves. It is
                // RecyclerView.NO_POSITION (-1) while the row is being removed.
                onRemoveClickListener?.onRemoveClick(holder.adapterPosition)
            }
        } else if (holder is AddButtonViewHolder) {
            // The listener is looked up on each click, so one set after binding still takes
            // effect.
            holder.addButton.setOnClickListener {
                onAddClickListener?.onAddClick()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == 1) {
            val view = inflater.inflate(R.layout.item_add_time_point, parent, false)
            AddButtonViewHolder(view)
        } else {
            val view = inflater.inflate(R.layout.item_time_point, parent, false)
            TimePointViewHolder(view)
        }
    }

    fun interface OnAddClickListener {
        fun onAddClick()
    }

    fun interface OnTimePointClickListener {
        fun onRemoveClick(position: Int)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setTimePoints(timePointList: List<TimePoint>) {
        // Only the add button is shown, so the list is swapped and fully refreshed instead of
        // diffed.
        if (items.size <= 1) {
            items = buildItems(timePointList)
            notifyDataSetChanged()
            return
        }
        val newItems = buildItems(timePointList)
        // Old [8:00, add] against new [8:00, 9:00, add] dispatches one insertion at position 1.
        val diffResult = DiffUtil.calculateDiff(TimePointDiffCallback(items, newItems))
        diffResult.dispatchUpdatesTo(this)
        items = newItems
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Sealed, so the when in getItemViewType covers both kinds without an else.
     */
    private sealed class Item

    /**
     * All AddItem instances are equal, so the diff treats the add button as the same row across
     * lists.
     */
    private class AddItem : Item() {
        override fun equals(other: Any?): Boolean {
            return other is AddItem
        }

        override fun hashCode(): Int {
            return AddItem::class.java.hashCode()
        }
    }

    private class TimePointItem(val timePoint: TimePoint) : Item() {
        override fun equals(other: Any?): Boolean {
            return other is TimePointItem && timePoint == other.timePoint
        }

        override fun hashCode(): Int {
            return timePoint.hashCode()
        }
    }

    /**
     * Ordered by minutes since midnight: 9:30 is 570 and sorts before 10:00 at 600.
     */
    class TimePoint(val hour: Int = 0, val minute: Int = 0) : Comparable<TimePoint> {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            // Requires the exact same class, so an instance of a subclass never equals a
            // TimePoint.
            if (javaClass != other?.javaClass) return false

            other as TimePoint

            if (hour != other.hour) return false
            if (minute != other.minute) return false

            return true
        }

        override fun hashCode(): Int {
            var result = hour
            result = 31 * result + minute
            return result
        }

        override fun compareTo(other: TimePoint): Int {
            val t1 = hour * 60 + minute
            val t2 = other.hour * 60 + other.minute
            return t1.compareTo(t2)
        }

        override fun toString(): String {
            return "TimePoint(hour=$hour, minute=$minute)"
        }
    }

    /**
     * Identity and contents use the same equality. An edited time therefore appears as a removal
     * plus an insertion, not a change.
     */
    private class TimePointDiffCallback(private val oldItems: List<Item>, private val newItems: List<Item>) : DiffUtil.Callback() {
        override fun getOldListSize(): Int {
            return oldItems.size
        }

        override fun getNewListSize(): Int {
            return newItems.size
        }

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldItems[oldItemPosition] == newItems[newItemPosition]
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldItems[oldItemPosition] == newItems[newItemPosition]
        }

    }

    companion object
}
