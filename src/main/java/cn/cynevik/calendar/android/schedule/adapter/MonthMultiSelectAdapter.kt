/*
 * Shows a fixed multi-select list of the twelve month labels, built once in the constructor and
 * handed the initial selection through the base adapter. Each holder shows selection by setting
 * the selected state on both its text view and its root view, and its text view takes the clicks.
 */
package cn.cynevik.calendar.android.schedule.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.cynevik.calendar.android.R
import cn.cynevik.widget.adapter.MultiSelectAdapter

class MonthMultiSelectAdapter(selectedItems: List<Int>) : MultiSelectAdapter<MonthMultiSelectAdapter.ViewHolder>(selectedItems) {

    private val months = ArrayList<String>()

    init {
        setMultiSelect(true)
        // The range 1 until 13 stops before 13, so the labels run from 1月 to 12月 at positions 0 to
        // 11.
        for (i in 1 until 13) {
            months.add("${i}月")
        }
    }

    override fun getItemCount(): Int {
        return months.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        holder.textView.text = months[position]
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
                LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_schedule_add_repeat_yearly_month, parent, false)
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

        override fun getClickableView(): View = textView
    }
}
