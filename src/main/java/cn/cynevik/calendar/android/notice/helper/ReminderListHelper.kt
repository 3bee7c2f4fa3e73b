package cn.cynevik.calendar.android.notice.helper

import cn.cynevik.calendar.android.notice.entity.EventReminder
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * How far a reminder lies from its event: before it (isBeforeEvent) or after it by the sum of the
 * parts. ReminderDuration() is "at the event time".
 */
data class ReminderDuration(
    val isBeforeEvent: Boolean = true,
    val year: Int = 0,
    val month: Int = 0,
    val week: Int = 0,
    val day: Int = 0,
    val hour: Int = 0,
    val minute: Int = 0,
    val second: Int = 0
) {
    fun isZero(): Boolean =
        year == 0 && month == 0 && week == 0 && day == 0 && hour == 0 && minute == 0 && second == 0

    /** ISO-8601 duration as the trigger column keeps it: "-P1DT2H" is one day two hours before. */
    fun toTrigger(): String {
        val date = StringBuilder()
        if (year != 0) date.append(year).append('Y')
        if (month != 0) date.append(month).append('M')
        if (week != 0) date.append(week).append('W')
        if (day != 0) date.append(day).append('D')
        val time = StringBuilder()
        if (hour != 0) time.append(hour).append('H')
        if (minute != 0) time.append(minute).append('M')
        if (second != 0) time.append(second).append('S')
        if (date.isEmpty() && time.isEmpty()) time.append("0S")
        return (if (isBeforeEvent) "-" else "") + "P" + date + (if (time.isEmpty()) "" else "T$time")
    }

    /** Applies the duration to an event time. */
    fun applyTo(eventMillis: Long): Long {
        val sign = if (isBeforeEvent) -1 else 1
        val cal = Calendar.getInstance()
        cal.timeInMillis = eventMillis
        cal.add(Calendar.YEAR, sign * year)
        cal.add(Calendar.MONTH, sign * month)
        cal.add(Calendar.WEEK_OF_YEAR, sign * week)
        cal.add(Calendar.DAY_OF_MONTH, sign * day)
        cal.add(Calendar.HOUR_OF_DAY, sign * hour)
        cal.add(Calendar.MINUTE, sign * minute)
        cal.add(Calendar.SECOND, sign * second)
        return cal.timeInMillis
    }

    /** "提前1天2小时", "延后15分钟", or "准时" for a zero duration. */
    fun format(): String {
        if (isZero()) return "准时"
        val sb = StringBuilder(if (isBeforeEvent) "提前" else "延后")
        if (year != 0) sb.append(year).append("年")
        if (month != 0) sb.append(month).append("个月")
        if (week != 0) sb.append(week).append("周")
        if (day != 0) sb.append(day).append("天")
        if (hour != 0) sb.append(hour).append("小时")
        if (minute != 0) sb.append(minute).append("分钟")
        if (second != 0) sb.append(second).append("秒")
        return sb.toString()
    }

    companion object {
        private val PATTERN =
            Regex("""([+-]?)P(?:(\d+)Y)?(?:(\d+)M)?(?:(\d+)W)?(?:(\d+)D)?(?:T(?:(\d+)H)?(?:(\d+)M)?(?:(\d+)S)?)?""")

        /** Null when the trigger is not a duration (an exact time or nothing). */
        fun parse(trigger: String?): ReminderDuration? {
            val m = PATTERN.matchEntire(trigger ?: return null) ?: return null
            fun g(i: Int) = m.groupValues[i].ifEmpty { "0" }.toInt()
            return ReminderDuration(m.groupValues[1] == "-", g(2), g(3), g(4), g(5), g(6), g(7), g(8))
        }
    }
}

/**
 * The reminder-list rules shared by the reminder picker, the to-do screens and the daily notice:
 * an EventReminder keeps its trigger (a duration from the event, or an exact UTC time) in
 * `trigger` and its list flags (default, checked, preset, custom, preset slot, time of day) in the
 * JSON of `extras`.
 */
object ReminderListHelper {
    const val TYPE_DURATION = EventReminder.TYPE_DURATION
    const val TYPE_EXACT = EventReminder.TYPE_EXACT

    private const val KEY_DEFAULT = "default"
    private const val KEY_CHECKED = "checked"
    private const val KEY_PRESET = "preset"
    private const val KEY_CUSTOM = "custom"
    private const val KEY_TIME_OF_DAY = "timeOfDay"

    /** The presets of timed events, before the event time. */
    private val TIMED_PRESETS = listOf(
        ReminderDuration(), ReminderDuration(minute = 5), ReminderDuration(minute = 15),
        ReminderDuration(minute = 30), ReminderDuration(hour = 1), ReminderDuration(day = 1)
    )

    /** The presets of all-day events, before the day's remind time. */
    private val ALL_DAY_PRESETS = listOf(
        ReminderDuration(), ReminderDuration(day = 1), ReminderDuration(day = 2), ReminderDuration(week = 1)
    )

    private fun flags(r: EventReminder): JSONObject =
        try { JSONObject(r.extras ?: "{}") } catch (e: Exception) { JSONObject() }

    private fun flag(r: EventReminder, key: String): Boolean = flags(r).optBoolean(key, false)

    private fun setFlag(r: EventReminder, key: String, value: Any) {
        r.extras = flags(r).put(key, value).toString()
    }

    @JvmStatic fun isDefault(r: EventReminder): Boolean = flag(r, KEY_DEFAULT)
    @JvmStatic fun setDefault(r: EventReminder, value: Boolean) = setFlag(r, KEY_DEFAULT, value)
    @JvmStatic fun isChecked(r: EventReminder): Boolean = flag(r, KEY_CHECKED)
    @JvmStatic fun setChecked(r: EventReminder, value: Boolean) = setFlag(r, KEY_CHECKED, value)
    @JvmStatic fun isPreset(r: EventReminder): Boolean = flag(r, KEY_PRESET)
    @JvmStatic fun setPreset(r: EventReminder, value: Boolean) = setFlag(r, KEY_PRESET, value)
    @JvmStatic fun isCustom(r: EventReminder): Boolean = flag(r, KEY_CUSTOM)
    @JvmStatic fun setCustom(r: EventReminder, value: Boolean) = setFlag(r, KEY_CUSTOM, value)
    @JvmStatic fun isTimeOfDay(r: EventReminder): Boolean = flag(r, KEY_TIME_OF_DAY)

    @JvmStatic fun isEnabled(r: EventReminder): Boolean = r.enabled != 0
    @JvmStatic fun setEnabled(r: EventReminder, value: Boolean) {
        r.enabled = if (value) 1 else 0
    }

    @JvmStatic fun setDuration(r: EventReminder, duration: ReminderDuration) {
        r.trigger = duration.toTrigger()
    }

    /** The reminder's duration; an exact-time or empty reminder reads as at the event time. */
    @JvmStatic fun getDuration(r: EventReminder): ReminderDuration =
        ReminderDuration.parse(r.trigger) ?: ReminderDuration()

    @JvmStatic fun toDuration(r: EventReminder): ReminderDuration = getDuration(r)

    @JvmStatic fun setExactTime(r: EventReminder, timeMillis: Long) {
        r.trigger = utcFormat().format(timeMillis)
    }

    /** The exact time of an exact-time reminder, else null. */
    @JvmStatic fun getExactTime(r: EventReminder): Long? =
        if (r.type == TYPE_EXACT) try { utcFormat().parse(r.trigger!!)!!.time } catch (e: Exception) { null } else null

    /** When the reminder fires for an event at eventTimeMillis. */
    @JvmStatic fun getTriggerTime(r: EventReminder, eventTimeMillis: Long): Long =
        getExactTime(r) ?: getDuration(r).applyTo(eventTimeMillis)

    /** A change to the list: the row is to be written again. */
    @JvmStatic fun onChanged(r: EventReminder) {
        r.modified = 1
        r.modifiedOn = System.currentTimeMillis()
    }

    @JvmStatic fun onAdded(r: EventReminder) {
        setEnabled(r, true)
        setChecked(r, true)
        r.createdOn = System.currentTimeMillis()
        onChanged(r)
    }

    @JvmStatic fun onRemoved(r: EventReminder) {
        r.deleted = 1
        r.deletedOn = System.currentTimeMillis()
        onChanged(r)
    }

    /**
     * The preset list of an all-day or timed event; each preset has its own slot, so a stored
     * preset replaces the one of its slot. All-day presets follow the day's remind time.
     */
    @JvmStatic fun createDefaults(isAllDay: Boolean, timeOfDay: Int): MutableList<EventReminder> {
        val presets = if (isAllDay) ALL_DAY_PRESETS else TIMED_PRESETS
        return presets.mapIndexed { slot, duration ->
            EventReminder().apply {
                setDuration(this, duration)
                setDefault(this, true)
                setPreset(this, true)
                setEnabled(this, true)
                setFlag(this, EventReminder.KEY_SLOT, slot)
                setFlag(this, KEY_TIME_OF_DAY, isAllDay)
            }
        }.toMutableList()
    }

    /** Attaches a reminder to its event. */
    @JvmStatic fun bindReminder(r: EventReminder, userId: Int, moduleId: Int, serverId: Long, localEventId: Long) {
        r.userId = userId
        r.moduleId = moduleId
        r.eventId = serverId
        r.localEventId = localEventId
    }

    @JvmStatic fun bindEvent(r: EventReminder, userId: Int, moduleId: Int, serverId: Long, localEventId: Long) =
        bindReminder(r, userId, moduleId, serverId, localEventId)

    @JvmStatic fun initReminder(r: EventReminder, userId: Int, moduleId: Int, serverId: Long, localEventId: Long) =
        bindReminder(r, userId, moduleId, serverId, localEventId)

    @JvmStatic fun bindReminders(list: List<EventReminder>, userId: Int, moduleId: Int, serverId: Long, localEventId: Long) =
        list.forEach { bindReminder(it, userId, moduleId, serverId, localEventId) }

    @JvmStatic fun bindEvents(list: List<EventReminder>, userId: Int, moduleId: Int, serverId: Long, localEventId: Long) =
        bindReminders(list, userId, moduleId, serverId, localEventId)

    /**
     * After the all-day flag of an event flips, durations mean another thing (from the day's
     * remind time instead of the event time): exact-time reminders are kept, the others give way
     * to one default reminder at the (new) event time.
     */
    @JvmStatic fun convertReminders(moduleId: Int, list: List<EventReminder>): List<EventReminder> {
        if (list.isEmpty()) return list
        val kept = list.filter { it.type == TYPE_EXACT }.toMutableList()
        if (kept.size < list.size) {
            val first = list.first { it.type != TYPE_EXACT }
            kept.add(0, EventReminder().apply {
                bindReminder(this, first.userId, moduleId, first.eventId, first.localEventId)
                setDuration(this, ReminderDuration())
                setDefault(this, true)
                setEnabled(this, true)
            })
        }
        return kept
    }

    @JvmStatic fun convertAllDay(moduleId: Int, list: List<EventReminder>): List<EventReminder> =
        convertReminders(moduleId, list)

    /** True when the two lists differ in length or in any reminder's trigger, state or flags. */
    @JvmStatic fun isChanged(old: List<EventReminder>, new: List<EventReminder>): Boolean {
        if (old.size != new.size) return true
        return old.indices.any { i ->
            old[i].trigger != new[i].trigger || old[i].enabled != new[i].enabled || old[i].extras != new[i].extras
        }
    }

    /** True when a preset of the given slot (alert position) is among the reminders. */
    @JvmStatic fun containsPosition(list: List<EventReminder>, position: Int): Boolean =
        list.any { isDefault(it) && flags(it).optInt(EventReminder.KEY_SLOT, 0) == position }

    /** One reminder as a row shows it. */
    @JvmStatic fun format(r: EventReminder): String {
        getExactTime(r)?.let { return SimpleDateFormat("yyyy/M/d H:mm", Locale.CHINA).format(it) }
        val duration = getDuration(r)
        if (isTimeOfDay(r) && duration.isZero()) return "当天"
        return duration.format()
    }

    /** The reminders of an event in one line ("无" when there is none); all-day adds the remind time. */
    @JvmStatic fun formatSummary(allDay: Boolean, timeOfDay: Int, list: List<EventReminder>): String {
        val enabled = list.filter { isEnabled(it) && it.deleted == 0 }
        if (enabled.isEmpty()) return "无"
        val text = enabled.joinToString("、") { format(it) }
        return if (allDay) "$text ${timeOfDay.formatRemindTime()}" else text
    }

    @JvmStatic fun getSummary(allDay: Boolean, timeOfDay: Int, list: List<EventReminder>): String =
        formatSummary(allDay, timeOfDay, list)

    /** The text of a reminder row in the picker pop-up; mode 1 is all-day, where zero reads "当天". */
    @JvmStatic fun getReminderText(isMultiSelect: Boolean, mode: Int, r: EventReminder): String {
        val text = if (mode == 1 && getExactTime(r) == null && getDuration(r).isZero()) "当天" else format(r)
        return if (isMultiSelect || isEnabled(r)) text else "$text (关)"
    }

    private fun utcFormat() = SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }
}

/** Seconds from midnight of an hour and minute (9:00 is 32400). */
fun toTimeOfDay(hour: Int, minute: Int): Int = hour * 3600 + minute * 60

/** The date of timeMillis at the given time of day (seconds from midnight). */
fun toEventMillis(timeMillis: Long, timeOfDay: Int): Long {
    val cal = Calendar.getInstance()
    cal.timeInMillis = timeMillis
    cal.set(Calendar.HOUR_OF_DAY, 0)
    cal.set(Calendar.MINUTE, 0)
    cal.set(Calendar.SECOND, 0)
    cal.set(Calendar.MILLISECOND, 0)
    return cal.timeInMillis + timeOfDay * 1000L
}

/** This hour with minute as a time of day (seconds from midnight). */
fun Int.toRemindTime(minute: Int): Int = toTimeOfDay(this, minute)

/** A time of day (seconds from midnight) as hour and minute. */
fun Int.toHourAndMinute(): Pair<Int, Int> = Pair(this / 3600, this % 3600 / 60)

/** A time of day (seconds from midnight) as "09:00". */
fun Int.formatRemindTime(): String = String.format(Locale.US, "%02d:%02d", this / 3600, this % 3600 / 60)

fun Int.formatTime(): String = formatRemindTime()

/** When the reminder fires for an event at eventTimeMillis. */
fun getReminderMillis(r: EventReminder, eventTimeMillis: Long): Long =
    ReminderListHelper.getTriggerTime(r, eventTimeMillis)

fun EventReminder.isTimeOfDay(): Boolean = ReminderListHelper.isTimeOfDay(this)

fun EventReminder.format(): String = ReminderListHelper.format(this)

var EventReminder.isSelected: Boolean
    get() = ReminderListHelper.isChecked(this)
    set(value) = ReminderListHelper.setChecked(this, value)

var EventReminder.duration: ReminderDuration
    get() = ReminderListHelper.getDuration(this)
    set(value) = ReminderListHelper.setDuration(this, value)

/** The trigger is a duration from the event (not an exact time). */
val EventReminder.hasDuration: Boolean
    get() = ReminderDuration.parse(trigger) != null

/** A duration counted from the day's remind time the user picks (all-day presets). */
val EventReminder.isCustomDuration: Boolean
    get() = hasDuration && ReminderListHelper.isTimeOfDay(this)
