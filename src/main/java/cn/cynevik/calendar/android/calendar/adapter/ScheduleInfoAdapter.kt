/*
 * Lists a day's schedules in a RecyclerView, one row per EventData with a colored dot, the title
 * and a time range. bindSchedule applies the optional style colors and formats start and end with
 * the HH:mm pattern. It chooses a tomorrow, morning or afternoon label from the start time alone
 * and hides the divider on the last row. Tapping a row opens ScheduleDetailActivity for the
 * Schedule held in the entry's payload.
 */
package cn.cynevik.calendar.android.calendar.adapter

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.common.formatDate
import cn.cynevik.calendar.android.common.getStringWithArgs
import cn.cynevik.calendar.android.common.hide
import cn.cynevik.calendar.android.common.show
import cn.cynevik.calendar.android.schedule.activity.ScheduleDetailActivity
import cn.cynevik.calendar.android.schedule.model.Schedule as ScheduleEntity
import cn.cynevik.calendar.android.schedule.view.CircleColorView
import com.wm.calendar.model.CalendarStyle
import com.wm.calendar.model.EventData
import java.util.Calendar

class ScheduleInfoAdapter(val context: Context,
                          private val dayOfMonth: Int,
                          private val style: CalendarStyle?,
                          val schedules: List<EventData>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val inflater = LayoutInflater.from(context)
    /**
     * This Calendar is shared across binds, and each bindSchedule sets it from the row's start
     * before reading any field.
     */
    private val calendar = Calendar.getInstance()
    private var timeFormat = "HH:mm"

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only creates ScheduleViewHolder instances.
        bindSchedule(holder as ScheduleViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createScheduleViewHolder(parent, viewType)
    }

    override fun getItemCount(): Int {
        return schedules.size
    }

    fun createScheduleViewHolder(parent: ViewGroup, viewType: Int): ScheduleViewHolder {
        return ScheduleViewHolder(inflater.inflate(R.layout.adapter_schedule_info_item_layout, parent, false))
    }

    fun bindSchedule(holder: ScheduleViewHolder, position: Int) {
        val eventData = schedules[position]
        if (style != null) {
            holder.infoView.setTextColor(style.cardMainTextColor)
            holder.timeView.setTextColor(style.cardSecondTextColor)
            holder.divider.setBackgroundColor(style.lineColor)
        }
        calendar.timeInMillis = eventData.start
        // AM_PM comes from the start only, so a range that starts before noon and ends after it
        // still gets the morning label.
        val amPm = calendar.get(Calendar.AM_PM)
        // a later day of month than the shown day means the schedule is on the next day
        if (calendar.get(Calendar.DAY_OF_MONTH) > dayOfMonth) {
            // With dayOfMonth 14, a start on the 15th gets this label whatever its hour.
            holder.timeView.text = getStringWithArgs(R.string.tomorrow_am_time_range,
                    eventData.start.formatDate(timeFormat), eventData.end.formatDate(timeFormat))
        } else {
            // With dayOfMonth 14, a start on the 14th at 15:30 has AM_PM set to PM and gets
            // pm_time_range.
            holder.timeView.text = if (amPm == Calendar.AM) {
                getStringWithArgs(R.string.am_time_range, eventData.start.formatDate(timeFormat), eventData.end.formatDate(timeFormat))
            } else {
                getStringWithArgs(R.string.pm_time_range, eventData.start.formatDate(timeFormat), eventData.end.formatDate(timeFormat))
            }
        }

        // level is used directly as the color int for the dot.
        holder.colorView.setBackgroundColor(eventData.level)
        holder.infoView.text = eventData.title
        // Only the last row hides its divider, and show() restores it on a holder recycled from a
        // last position.
        if (position == schedules.size - 1) {
            holder.divider.hide()
        } else {
            holder.divider.show()
        }

        holder.itemView.setOnClickListener {
            // The position is read at tap time, and taps at NO_POSITION are ignored. The payload
            // cast throws if the payload is not a Schedule.
            if (holder.adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
            val schedule = schedules[holder.adapterPosition].payload as ScheduleEntity
            ScheduleDetailActivity.start(context, schedule)
        }
    }

    class ScheduleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val colorView: CircleColorView = itemView.findViewById(R.id.iv_schedule)!!
        val infoView: TextView = itemView.findViewById(R.id.tv_schedule_info)!!
        val timeView: TextView = itemView.findViewById(R.id.tv_schedule_time)!!
        val divider: View = itemView.findViewById(R.id.divider1)!!
    }
}
