/*
 * Shows one day's mixed calendar entries (schedule, book, reminder and plan entries) as a
 * RecyclerView list, and picks the icon, title and time text from each entry's runtime type.
 * Entries due within the next two hours get a countdown banner, worked out from the clock at bind
 * time. To keep that banner current, the adapter subscribes to time-tick events on the event bus
 * while attached and the day is near today, and it rebinds every row on each tick. A tap sends the
 * row's entry to the one listener that matches its type.
 */
package cn.cynevik.calendar.android.calendar.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.schedule.view.RoundedColorView
import cn.cynevik.calendar.android.others.glide.ImageLoader
import com.wm.calendar.model.DayDetail as BookInfo
import com.wm.calendar.model.PlanInfo
import com.wm.calendar.model.Reminder as ReminderInfo
import com.wm.calendar.model.EventData as ScheduleInfo
import cn.cynevik.calendar.android.event.TimeTickEvent
import cn.cynevik.calendar.android.util.EventBusUtils
import java.util.Calendar
import cn.cynevik.calendar.android.util.ResourceUtils
import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.Subscribe

class DayEventAdapter : RecyclerView.Adapter<DayEventAdapter.ViewHolder>() {

    /**
     * Rows in display order; getItemCount, binding and the click handlers all index into this same
     * list.
     */
    private var items: List<EventItem> = emptyList()
    /**
     * Day-of-month of the shown day. isNearToday compares it against Calendar.DATE, and the text
     * helpers compare it against DAY_OF_MONTH to choose the dated wording when an entry falls on a
     * later day-of-month.
     */
    private var day = 0
    /**
     * Pattern passed to ResourceUtils.formatTime for schedule start and end times.
     */
    private var timeFormat = ""

    /**
     * Per-type click callbacks; when a callback is null, taps on that entry type do nothing.
     */
    private var scheduleClickListener: ((ScheduleInfo) -> Unit)? = null
    private var bookClickListener: ((BookInfo) -> Unit)? = null
    private var reminderClickListener: ((ReminderInfo) -> Unit)? = null
    private var planClickListener: ((PlanInfo) -> Unit)? = null

    /**
     * Tracks event-bus registration so that attach and detach each register or unregister at most
     * once.
     */
    private var registered = false

    override fun getItemCount(): Int = items.size

    /**
     * Rebinds every row because the banner text and its visibility are computed from
     * System.currentTimeMillis only while binding; without a tick they would stop matching the
     * clock. Runs on the main thread, where adapter notifications must happen.
     */
    @SuppressLint("NotifyDataSetChanged")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTimeTickEvent(event: TimeTickEvent) {
        // Refresh time prefix labels
        notifyDataSetChanged()
    }

    /**
     * Subscribes only when isNearToday holds and the adapter is not already registered; for any
     * other day no tick-driven refresh happens.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        if (isNearToday() && !registered) {
            registered = true
            EventBusUtils.register(this)
        }
    }

    /**
     * Unregisters only if attach registered, so the bus calls stay paired.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        if (registered) {
            registered = false
            EventBusUtils.unregister(this)
        }
    }

    /**
     * Sets the banner first, then the type-specific views, the divider and the click handler. Each
     * type branch sets all three icon views because holders are recycled from rows of other types.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        val now = System.currentTimeMillis()

        // Time prefix banner (e.g. "现在", "30分钟后")
        if (isWithinWindow(now, item.timeMillis)) {
            holder.timePrefixView.text = describeTimeGap(now, item.timeMillis)
            holder.timePrefixView.visibility = View.VISIBLE
        } else {
            holder.timePrefixView.visibility = View.GONE
        }

        val event = item.content
        // Content of any other type, or null, matches no branch, so the icon, title and time views
        // keep whatever the recycled holder last showed.
        if (event is ScheduleInfo) {
            holder.iconView.visibility = View.GONE
            holder.iconTintView.visibility = View.GONE
            holder.colorBlock.visibility = View.VISIBLE
            // The level value is used directly as the background color, so it must be a color int.
            holder.colorBlock.setBackgroundColor(event.level)
            holder.titleView.text = event.title
            holder.timeView.text = scheduleTimeText(event)
        } else if (event is BookInfo) {
            holder.iconView.visibility = View.VISIBLE
            holder.iconTintView.visibility = View.GONE
            holder.colorBlock.visibility = View.GONE
            ImageLoader.load(holder.iconView, event.iconUrl, event.placeholderRes)
            holder.titleView.text = event.note
            holder.timeView.text = bookText(event)
        } else if (event is ReminderInfo) {
            holder.iconView.visibility = View.GONE
            holder.iconTintView.visibility = View.VISIBLE
            holder.colorBlock.visibility = View.GONE
            holder.iconTintView.setImageResource(R.drawable.svg_event_reminder)
            holder.titleView.text = event.contentNoSuffix
            holder.timeView.text = reminderText(event)
        } else if (event is PlanInfo) {
            holder.iconView.visibility = View.GONE
            holder.iconTintView.visibility = View.VISIBLE
            holder.colorBlock.visibility = View.GONE
            holder.iconTintView.setImageResource(R.drawable.svg_event_plan)
            holder.titleView.text = event.content
            holder.timeView.text = planText(event)
        }

        // Hide divider on last item
        holder.divider.visibility = if (position == items.size - 1) View.GONE else View.VISIBLE

        // The handler reads the row at the position captured at bind time and invokes at most one
        // callback: the one matching the content's type.
        holder.itemView.setOnClickListener {
            val content = items[position].content
            when (content) {
                is ScheduleInfo -> scheduleClickListener?.invoke(content)
                is BookInfo -> bookClickListener?.invoke(content)
            }
            if (content is ReminderInfo) reminderClickListener?.invoke(content)
            if (content is PlanInfo) planClickListener?.invoke(content)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_calendar_event, parent, false)
        return ViewHolder(view)
    }

    /**
     * Row model: timeMillis drives the countdown banner, and content, one of the four entry types,
     * selects the binding branch.
     */
    private class EventItem {
        var timeMillis: Long = 0
        var content: Any? = null
    }

    /**
     * Looks up each row view once per holder; the !! makes creation throw if item_calendar_event
     * lacks any of these IDs.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iconView: ImageView = itemView.findViewById(R.id.iv_icon)!!
        val iconTintView: ImageView = itemView.findViewById(R.id.iv_icon_tint)!!
        val colorBlock: RoundedColorView = itemView.findViewById(R.id.color_block)!!
        val titleView: TextView = itemView.findViewById(R.id.tv_title)!!
        val timeView: TextView = itemView.findViewById(R.id.tv_time)!!
        val divider: View = itemView.findViewById(R.id.divider)!!
        val timePrefixView: TextView = itemView.findViewById(R.id.tv_time_prefix)!!
    }

    // region Time prefix helpers

    private fun describeTimeGap(now: Long, target: Long): String {
        // Both times are floored to whole minutes before subtracting, so seconds never change the
        // result. Example: now 10:00:30 and target 11:45:10 give 105 minutes, hours 1 and minutes
        // 45, which yields the hours-and-minutes form. Exactly 120 minutes gives hours 2 and
        // minutes 0, the hours-only form. Under one minute gives "现在".
        val nowMin = now / 60000
        val targetMin = target / 60000
        val totalMin = targetMin - nowMin
        val hours = totalMin / 60
        val minutes = totalMin % 60
        return when {
            hours < 1 && minutes < 1 -> "现在"
            hours < 1 -> "${minutes}分钟后"
            minutes < 1 -> "${hours}小时后"
            else -> "${hours}小时${minutes}分钟后"
        }
    }

    private fun isWithinWindow(now: Long, target: Long): Boolean {
        val nowMin = now / 60000
        val targetMin = target / 60000
        return targetMin in nowMin..(nowMin + 120)
    }

    /**
     * Compares only day-of-month numbers: returns true when day lies between today's date minus
     * one and plus one, inclusive.
     */
    private fun isNearToday(): Boolean {
        val today = Calendar.getInstance().get(Calendar.DATE)
        return day in (today - 1)..(today + 1)
    }

    // endregion

    // region Text formatting

    private fun bookText(info: BookInfo): String {
        // A non-positive timestamp means there is no time, so the note itself is shown. Otherwise
        // a day-of-month later than day selects the dated message and any other value the today
        // message, with bookTimeStr supplying the time text.
        if (info.timestamp > 0) {
            val cal = Calendar.getInstance().apply { timeInMillis = info.timestamp }
            return if (cal[Calendar.DAY_OF_MONTH] > day) {
                ResourceUtils.getFormatString(R.string.desc_date_to_msg, info.bookTimeStr())
            } else {
                ResourceUtils.getFormatString(R.string.desc_today_to_msg, info.bookTimeStr())
            }
        }
        return info.note
    }

    /**
     * Same rule as bookText, using timeMillis and timeText and falling back to content.
     */
    private fun planText(info: PlanInfo): String {
        if (info.timeMillis > 0) {
            val cal = Calendar.getInstance().apply { timeInMillis = info.timeMillis }
            return if (cal[Calendar.DAY_OF_MONTH] > day) {
                ResourceUtils.getFormatString(R.string.desc_date_to_msg, info.timeText)
            } else {
                ResourceUtils.getFormatString(R.string.desc_today_to_msg, info.timeText)
            }
        }
        return info.content
    }

    /**
     * Same rule as bookText, using time and timeText and falling back to contentNoSuffix.
     */
    private fun reminderText(info: ReminderInfo): String {
        if (info.time > 0) {
            val cal = Calendar.getInstance().apply { timeInMillis = info.time }
            return if (cal[Calendar.DAY_OF_MONTH] > day) {
                ResourceUtils.getFormatString(R.string.desc_date_to_msg, info.timeText)
            } else {
                ResourceUtils.getFormatString(R.string.desc_today_to_msg, info.timeText)
            }
        }
        return info.contentNoSuffix
    }

    /**
     * Checks run in a fixed order. A start on a later day-of-month gives the start-to-end phrase,
     * even for all-day events. Otherwise an all-day event gives the whole-day phrase. Otherwise
     * the AM or PM phrase is chosen from the start time's AM_PM alone, so an event that starts
     * before noon and ends after it still uses the AM phrase.
     */
    private fun scheduleTimeText(info: ScheduleInfo): String {
        val cal = Calendar.getInstance().apply { timeInMillis = info.start }
        val amPm = cal[Calendar.AM_PM]
        if (cal[Calendar.DAY_OF_MONTH] > day) {
            return ResourceUtils.getFormatStrings(
                R.string.desc_date_to_date_phrase,
                ResourceUtils.formatTime(info.start, timeFormat),
                ResourceUtils.formatTime(info.end, timeFormat)
            )
        }
        if (info.isAllDay) {
            return ResourceUtils.getString(R.string.desc_whole_today_phrase)
        }
        return if (amPm == Calendar.AM) {
            ResourceUtils.getFormatStrings(
                R.string.desc_today_to_time_phrase,
                ResourceUtils.formatTime(info.start, timeFormat),
                ResourceUtils.formatTime(info.end, timeFormat)
            )
        } else {
            ResourceUtils.getFormatStrings(
                R.string.desc_today_to_time_phrase_pm,
                ResourceUtils.formatTime(info.start, timeFormat),
                ResourceUtils.formatTime(info.end, timeFormat)
            )
        }
    }

    // endregion
}
