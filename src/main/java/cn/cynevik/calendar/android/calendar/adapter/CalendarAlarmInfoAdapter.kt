/*
 * Shows reminders as rows with a formatted time, a title, an amount without its sign and a
 * coloured marker, tinted by optional theme colours. Each item's getData must be a RemindEntity,
 * because both the amount colour and the click target come from that cast. Tapping a row opens the
 * reminder detail screen for that entity's id.
 */
package cn.cynevik.calendar.android.calendar.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.reminder.activity.ReminderDetailActivity
import com.wm.calendar.model.Reminder as ReminderInfo
import com.wm.calendar.model.ThemeColors
import cn.cynevik.calendar.android.reminder.model.Reminder as RemindEntity
import kotlin.math.abs
import cn.cynevik.calendar.android.util.ResourceUtils
import cn.cynevik.calendar.android.util.ViewUtils

/**
 * The rows' times are formatted with timeFormat, a ResourceUtils.formatTime pattern.
 */
class CalendarAlarmInfoAdapter(
    val context: Context,
    private val items: List<ReminderInfo>,
    private val theme: ThemeColors?,
    private val timeFormat: String
) : RecyclerView.Adapter<CalendarAlarmInfoAdapter.ViewHolder>() {

    /**
     * Created once from the constructor context and reused for every row inflation.
     */
    private val inflater: LayoutInflater = LayoutInflater.from(context)


    /**
     * Looks up the row's views once per holder, so binds need no view lookups.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val timeView: TextView = itemView.findViewById(R.id.tv_time)
        val titleView: TextView = itemView.findViewById(R.id.first_content)
        val amountView: TextView = itemView.findViewById(R.id.tv_amount)!!
        val noteView: TextView = itemView.findViewById(R.id.tv_note)!!
        val divider: View = itemView.findViewById(R.id.divider)!!
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        // With a null theme nothing is tinted, and the colours from the row layout remain.
        theme?.let {
            holder.divider.setBackgroundColor(it.dividerColor)
            holder.titleView.setTextColor(it.titleColor)
            holder.timeView.setTextColor(it.subTextColor)
            holder.noteView.setTextColor(it.subTextColor)
        }

        val timeText = ResourceUtils.formatTime(item.getTime(), timeFormat)
        holder.timeView.text = timeText
        holder.titleView.text = item.getTitle()

        // The cast throws if getData is not a RemindEntity.
        holder.amountView.setTextColor((item.getData() as RemindEntity).getClockColor())
        // abs drops the sign, so an amount of -3 shows as "3".
        holder.amountView.text = abs((item.getAmount())).toString()

        // Only the last row hides its divider. The show branch is needed because a recycled holder
        // may have had its divider hidden before.
        if (position == itemCount - 1) {
            ViewUtils.hide(holder.divider)
        } else {
            ViewUtils.show(holder.divider)
        }

        holder.itemView.setOnClickListener {
            // The position is read at tap time rather than captured at bind, so the current item
            // is found after rows move; NO_POSITION means the row is being removed.
            val pos = holder.getAdapterPosition()
            if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
            val info = (items[pos].getData() as RemindEntity).id
            ReminderDetailActivity.start(context, info)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = inflater.inflate(R.layout.clr_item_alarm_info, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
