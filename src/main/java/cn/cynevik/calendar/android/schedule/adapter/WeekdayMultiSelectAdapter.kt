/*
 * Shows the seven weekday names as rows with a check icon, and keeps the chosen days as a mutable
 * list of WeekDay ordinals, using a row's adapter position as its ordinal. A row click calls
 * select or deselect. Each one flips the holder's icon, changes the list and then passes the
 * listener the chosen days, converted back to WeekDay and sorted by ordinal. Deselecting is
 * refused when only one day remains, so at least one day always stays chosen.
 */
package cn.cynevik.calendar.android.schedule.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.dmfs.rfc5545.Weekday as WeekDay
import cn.cynevik.calendar.android.R

class WeekdayMultiSelectAdapter(selectedItems: List<WeekDay>) :
    RecyclerView.Adapter<WeekdayMultiSelectAdapter.ViewHolder>() {

    private val weekdayNames = listOf(
        "星期日",
        "星期一",
        "星期二",
        "星期三",
        "星期四",
        "星期五",
        "星期六"
    )

    /**
     * Ordinals double as row positions, so row n stands for WeekDay.values()[n].
     */
    private val selectedDays = selectedItems.map { it.ordinal }.toMutableList()
    private var listener: ((List<WeekDay>) -> Unit)? = null

    fun setOnSelectionChangedListener(callback: ((List<WeekDay>) -> Unit)?) {
        listener = callback
    }

    private fun deselect(holder: ViewHolder, position: Int) {
        // Keeps the last remaining day selected. The click then leaves the row and the list
        // unchanged, and the listener is not called.
        if (selectedDays.size <= 1) {
            return
        }
        holder.setChecked(false)
        // Removes the value position rather than the element at that index, because remove on a
        // MutableList<Int> takes an element.
        selectedDays.remove(position)
        listener?.let {
            selectedDays.sort()
            it.invoke(selectedDays.map { dayNum -> WeekDay.values()[dayNum] })
        }
    }

    private fun select(holder: ViewHolder, position: Int) {
        holder.setChecked(true)
        selectedDays.add(position)

        listener?.let {
            // Sorting is needed because select appends. For example, choosing row 1 after row 3
            // gives [3, 1], which is reported as [1, 3].
            selectedDays.sort()
            it.invoke(selectedDays.map { dayNum -> WeekDay.values()[dayNum] })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_schedule_repeat_weekday, parent, false)
        )
    }

    override fun getItemCount(): Int = weekdayNames.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.label.text = weekdayNames[position]
        holder.setChecked(selectedDays.contains(position))
        holder.itemView.setOnClickListener {
            if (holder.isChecked) deselect(holder, position) else select(holder, position)
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val label: TextView = itemView.findViewById(R.id.tv_label)
        private val checkIcon: ImageView = itemView.findViewById(R.id.iv_selected)
        var isChecked: Boolean = false
            private set

        fun setChecked(checked: Boolean) {
            isChecked = checked
            checkIcon.visibility = if (checked) View.VISIBLE else View.GONE
        }
    }
}
