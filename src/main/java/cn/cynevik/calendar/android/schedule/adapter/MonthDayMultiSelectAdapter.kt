/*
 * Shows a multi-select grid of day numbers for the month that contains the given timestamp, with
 * one item for each day from 1 to that month's last day. The day list is built once in the
 * constructor, so the item count never changes for the life of the adapter. Each holder shows
 * selection by setting the selected state on both its text view and its root view, and its text
 * view is the one that takes clicks.
 */
package cn.cynevik.calendar.android.schedule.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.cynevik.calendar.android.R
import cn.cynevik.widget.adapter.MultiSelectAdapter
import java.util.Calendar

class MonthDayMultiSelectAdapter(time: Long, selectedItems: List<Int>) :
    MultiSelectAdapter<MonthDayMultiSelectAdapter.ViewHolder>(selectedItems) {

    private val days = ArrayList<Int>()

    init {
        setMultiSelect(true)
        val calendar = Calendar.getInstance().apply { timeInMillis = time }
        // getActualMaximum gives the real length of that month, so a timestamp in February 2024
        // yields 29 items, and positions 0 to 28 show days 1 to 29.
        for (i in 1..calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            days.add(i)
        }
    }

    override fun getItemCount(): Int {
        return days.size
    }

    /**
     * The base adapter's bind runs first, and then the day text is set.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        holder.textView.text = days[position].toString()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_schedule_add_repeat_month_day, parent, false)
        )
    }

    class ViewHolder(itemView: View) : MultiSelectAdapter.ViewHolder(itemView) {
        val textView = itemView.findViewById<TextView>(R.id.text_view)!!

        override fun onDeselected() {
            textView.isSelected = false
            itemView.isSelected = false
        }

        override fun onSelected() {
            textView.isSelected = true
            itemView.isSelected = true
        }

        override fun getClickableView(): View {
            return textView
        }
    }
}
