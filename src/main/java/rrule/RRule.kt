/*
 * Wraps a parsed RecurrenceRule so the repeat editor can read and change it. from() parses the
 * rule string and picks the subclass for its frequency. Each subclass seeds its fields from the
 * rule's parts, or from the start date when a part is missing, and its setters write the fields
 * back into the shared rule. getRuleText joins the summary, the subclass's detail, and any COUNT
 * or UNTIL into one sentence.
 */
package rrule

import org.dmfs.rfc5545.Weekday
import org.dmfs.rfc5545.recur.Freq
import org.dmfs.rfc5545.recur.InvalidRecurrenceRuleException
import org.dmfs.rfc5545.recur.RecurrenceRule
import java.util.Calendar
import java.util.TimeZone

/**
 * An RFC 5545 repeat rule as the custom repeat editor edits it: one subclass per frequency, each
 * writing its choices into [rule] (COUNT/UNTIL and other parts of a parsed rule are kept).
 */
sealed class RRule(val rule: RecurrenceRule) {

    fun getInterval(): Int = rule.interval

    fun setInterval(value: Int) {
        rule.interval = value
    }

    /** The interval with its unit, e.g. "每3天". */
    fun getSummary(): String = "每" + (if (getInterval() > 1) getInterval().toString() else "") + unit()

    /** The whole rule in words, e.g. "每2周的星期一、星期三重复，共5次". */
    fun getRuleText(): String {
        // The order is summary, then detail, then "重复": every 2 weeks on Monday gives "每2周的星期一重复".
        val text = StringBuilder(getSummary()).append(detail()).append("重复")
        rule.count?.let { text.append("，共").append(it).append("次") }
        // UNTIL is turned into year, month and day in the device's default time zone.
        rule.until?.let {
            val end = Calendar.getInstance().apply { timeInMillis = it.timestamp }
            text.append("，直到").append(end.get(Calendar.YEAR)).append("年")
                .append(end.get(Calendar.MONTH) + 1).append("月").append(end.get(Calendar.DAY_OF_MONTH)).append("日")
        }
        return text.toString()
    }

    protected abstract fun unit(): String

    protected open fun detail(): String = ""

    companion object {
        /** Parses rrule (with or without "RRULE:"); a rule that does not parse, or repeats more often than daily, gives a daily rule. */
        @JvmStatic
        fun from(date: Long, timeZone: TimeZone, rrule: String): RRule {
            val rule = try {
                // Lax mode accepts rules that strict RFC 5545 parsing would reject.
                RecurrenceRule(rrule.removePrefix("RRULE:"), RecurrenceRule.RfcMode.RFC2445_LAX)
            } catch (e: InvalidRecurrenceRuleException) {
                // A rule that fails to parse is discarded, so its COUNT and UNTIL are lost as
                // well.
                return DailyRRule()
            }
            // Only DAILY keeps the parsed rule as a daily rule. Frequencies this editor lacks,
            // such as HOURLY, are replaced by a new daily rule.
            return when (rule.freq) {
                Freq.WEEKLY -> WeeklyRRule(date, timeZone, rule)
                Freq.MONTHLY -> MonthlyRRule(date, timeZone, rule)
                Freq.YEARLY -> YearlyRRule(date, timeZone, rule)
                Freq.DAILY -> DailyRRule(rule)
                else -> DailyRRule()
            }
        }

        /**
         * Built in the event's own time zone, so the default weekday, day or month matches the
         * start date as the event sees it.
         */
        internal fun calendar(date: Long, timeZone: TimeZone): Calendar =
            Calendar.getInstance(timeZone).apply { timeInMillis = date }

        internal fun setMonthDays(rule: RecurrenceRule, days: List<Int>?) =
            rule.setByPart(RecurrenceRule.Part.BYMONTHDAY, days)
    }
}

class DailyRRule(rule: RecurrenceRule = RecurrenceRule(Freq.DAILY)) : RRule(rule) {
    override fun unit() = "天"
}

/** Repeats on the chosen weekdays; by default on the weekday of the start date. */
class WeeklyRRule(date: Long, timeZone: TimeZone, rule: RecurrenceRule = RecurrenceRule(Freq.WEEKLY)) : RRule(rule) {

    /**
     * DAY_OF_WEEK runs from 1 (Sunday) to 7, and Weekday is Sunday first, so a Wednesday (4) maps
     * to index 3. Position 0 means every such weekday. This default reaches the rule only through
     * setDays.
     */
    private var days: List<RecurrenceRule.WeekdayNum> = rule.byDayPart
        ?: listOf(RecurrenceRule.WeekdayNum(0, Weekday.values()[calendar(date, timeZone).get(Calendar.DAY_OF_WEEK) - 1]))

    fun getDays(): List<RecurrenceRule.WeekdayNum> = days

    fun setDays(value: List<RecurrenceRule.WeekdayNum>) {
        days = value
        rule.byDayPart = value
    }

    override fun unit() = "周"

    /**
     * Weekday.ordinal indexes WeekdayRule.Day because both enums list the days in the same order.
     */
    override fun detail() = "的" + days.joinToString("、") { WeekdayRule.Day.values()[it.weekday.ordinal].getLabel() }
}

/** Repeats on days of the month (1-based) or, in WEEKDAY mode, on an ordinal weekday. */
class MonthlyRRule(date: Long, timeZone: TimeZone, rule: RecurrenceRule = RecurrenceRule(Freq.MONTHLY)) : RRule(rule) {

    enum class MonthlyMode { MONTH_DAY, WEEKDAY }

    private val start = calendar(date, timeZone)
    private var mode = if (rule.hasPart(RecurrenceRule.Part.BYDAY)) MonthlyMode.WEEKDAY else MonthlyMode.MONTH_DAY
    /**
     * For a start on the 15th with no BYMONTHDAY, this gives [15].
     */
    private var days: List<Int> = rule.getByPart(RecurrenceRule.Part.BYMONTHDAY) ?: listOf(start.get(Calendar.DAY_OF_MONTH))
    /**
     * from() returns null for positions the editor lacks, such as 3 or -2. The start date's own
     * ordinal weekday is then used.
     */
    private var ordinalWeekday: RepeatEnd = rule.byDayPart?.firstOrNull()?.let { WeekdayRule.from(it) } ?: WeekdayRule.of(start)

    fun getDays(): List<Int> = days

    fun setDays(value: List<Int>) {
        days = value
        write()
    }

    fun getMode(): MonthlyMode = mode

    fun setMode(value: MonthlyMode) {
        mode = value
        write()
    }

    fun getOrdinalWeekday(): RepeatEnd = ordinalWeekday

    fun setOrdinalWeekday(value: RepeatEnd) {
        ordinalWeekday = value
        write()
    }

    /**
     * Runs after every setter, so the rule always holds only the active mode's part. The other
     * mode's field is kept so it can return.
     */
    private fun write() {
        if (mode == MonthlyMode.MONTH_DAY) {
            rule.byDayPart = null
            setMonthDays(rule, days)
        } else {
            setMonthDays(rule, null)
            rule.byDayPart = listOf(ordinalWeekday.toWeekdayNum())
        }
    }

    override fun unit() = "个月"

    override fun detail() = "的" + if (mode == MonthlyMode.MONTH_DAY) days.joinToString("、") { "${it}日" } else ordinalWeekday.getLabel()
}

/** Repeats in the chosen months (0-based, as Calendar.MONTH), and in weekday mode on an ordinal weekday of them. */
class YearlyRRule(date: Long, timeZone: TimeZone, rule: RecurrenceRule = RecurrenceRule(Freq.YEARLY)) : RRule(rule) {

    private val start = calendar(date, timeZone)
    /**
     * BYMONTH is 1-based and the fields are 0-based: BYMONTH=3 becomes 2.
     */
    private var months: List<Int> = rule.getByPart(RecurrenceRule.Part.BYMONTH)?.map { it - 1 } ?: listOf(start.get(Calendar.MONTH))
    private var weekdayMode = rule.hasPart(RecurrenceRule.Part.BYDAY)
    private var ordinalWeekday: RepeatEnd = rule.byDayPart?.firstOrNull()?.let { WeekdayRule.from(it) } ?: WeekdayRule.of(start)

    fun getMonths(): List<Int> = months

    fun setMonths(value: List<Int>) {
        months = value
        write()
    }

    fun getWeekdayMode(): Boolean = weekdayMode

    fun setWeekdayMode(value: Boolean) {
        weekdayMode = value
        write()
    }

    fun getOrdinalWeekday(): RepeatEnd = ordinalWeekday

    fun setOrdinalWeekday(value: RepeatEnd) {
        ordinalWeekday = value
        write()
    }

    private fun write() {
        rule.setByPart(RecurrenceRule.Part.BYMONTH, months.map { it + 1 })
        // In month mode any parsed BYMONTHDAY stays and only BYDAY is cleared.
        if (weekdayMode) setMonthDays(rule, null)
        rule.byDayPart = if (weekdayMode) listOf(ordinalWeekday.toWeekdayNum()) else null
    }

    override fun unit() = "年"

    /**
     * For months [2] in weekday mode with the second Tuesday, this gives "的3月的第二个星期二".
     */
    override fun detail() = "的" + months.joinToString("、") { "${it + 1}月" } + (if (weekdayMode) "的" + ordinalWeekday.getLabel() else "")
}
