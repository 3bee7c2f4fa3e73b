/*
 * Binds a list of event records into rows, each showing a colored marker, a title and a time text,
 * and opens a detail screen for the tapped row. onCreateViewHolder inflates the row layout, and
 * ViewHolder looks up its four views once. onBindViewHolder then fills those views from the list
 * entry at that position. It reuses one Calendar field to read the day and half of day of the
 * event's start. The event list and the day number are fixed at construction.
 */
package cn.cynevik.calendar.android.calendar.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.schedule.activity.ScheduleDetailActivity
import cn.cynevik.calendar.android.schedule.view.CircleColorView
import com.wm.calendar.model.EventData as ScheduleInfo
import com.wm.calendar.model.ThemeColors
import java.util.Calendar
import cn.cynevik.calendar.android.util.ResourceUtils
import cn.cynevik.calendar.android.util.ViewUtils
import cn.cynevik.calendar.android.schedule.model.Schedule as ScheduleEntity

/**
 * currentDay is compared with the day of month of each event's start. colors may be null; then the
 * title, time and divider keep the colors from the layout.
 */
class CalendarScheduleInfoAdapter(
    private val context: Context,
    private val currentDay: Int,
    private val colors: ThemeColors?,
    private val schedules: List<ScheduleInfo>
) :
    RecyclerView.Adapter<CalendarScheduleInfoAdapter.ViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * One instance is shared by every bind, and each bind sets its time before reading any field.
     */
    private val calendar = Calendar.getInstance()
    /**
     * A 24-hour pattern is used for both the start and the end in every time format below.
     */
    private var timePattern = "HH:mm"

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val colorView: CircleColorView = itemView.findViewById(R.id.id_circle_color)!!
        val titleView: TextView = itemView.findViewById(R.id.id_title_tv)!!
        val timeView: TextView = itemView.findViewById(R.id.id_time_tv)!!
        val dividerView: View = itemView.findViewById(R.id.id_divider_view)!!
    }

    override fun getItemCount(): Int {
        return schedules.size
    }

    fun getContext(): Context {
        return context
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val schedule = schedules[position]
        colors?.let {
            holder.titleView.setTextColor(it.titleColor)
            holder.timeView.setTextColor(it.timeColor)
            holder.dividerView.setBackgroundColor(it.dividerColor)
        }
        calendar.timeInMillis = schedule.start
        val amPm = calendar.get(Calendar.AM_PM)
        val d = calendar.get(Calendar.DAY_OF_MONTH)
        // Only the day of month is compared, so the month is ignored. With currentDay 5, an event
        // starting on the 6th shows a from-to range. One starting on the 5th, or on any lower day
        // number, goes to the all-day or AM/PM branch.
        if (d > currentDay) {
            holder.timeView.text = ResourceUtils.getString(
                R.string.text_format_time_from_to,
                ResourceUtils.formatTime(schedule.start, timePattern),
                ResourceUtils.formatTime(schedule.end, timePattern)
            )
        } else {
            // The all-day flag is checked only here, so an all-day event starting after currentDay
            // still shows a from-to range.
            if (schedule.isAllDay()) {
                holder.timeView.text = ResourceUtils.getString(R.string.text_all_day)
            } else {
                // The format is chosen from the start time alone: a 14:00–15:00 event gets the PM
                // format, and a 09:00–13:00 event gets the duration format.
                holder.timeView.text = if (amPm == Calendar.AM) {
                    ResourceUtils.getString(
                        R.string.text_format_time_duration,
                        ResourceUtils.formatTime(schedule.start, timePattern),
                        ResourceUtils.formatTime(schedule.end, timePattern)
                    )
                } else {
                    ResourceUtils.getString(
                        R.string.text_format_time_pm,
                        ResourceUtils.formatTime(schedule.start, timePattern),
                        ResourceUtils.formatTime(schedule.end, timePattern)
                    )
                }
            }
        }
        // The level value is used directly as the color int of the marker.
        holder.colorView.setBackgroundColor(schedule.level)

        holder.titleView.text = schedule.title
        // The divider is hidden under the last row only. The else branch shows it again because a
        // recycled holder may still have it hidden from an earlier bind.
        if (position == schedules.size - 1) {
            ViewUtils.hide(holder.dividerView)
        } else {
            ViewUtils.show(holder.dividerView)
        }
        // The position is read at click time, so the click follows the item if rows shift after
        // binding. payload must be a ScheduleEntity or the cast throws.
        holder.itemView.setOnClickListener { view ->
            if (holder.adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
            val entity = schedules[holder.adapterPosition].payload as ScheduleEntity
            ScheduleDetailActivity.start(context, entity)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = inflater.inflate(R.layout.view_item_schedule_info, parent, false)
        return ViewHolder(itemView)
    }
}
