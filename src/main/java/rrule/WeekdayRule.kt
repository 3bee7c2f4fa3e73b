package rrule

import org.dmfs.rfc5545.Weekday
import org.dmfs.rfc5545.recur.RecurrenceRule
import java.util.Calendar

/** The ordinal weekday a monthly or yearly rule repeats on, e.g. "第二个 星期二" (BYDAY=2TU). */
class WeekdayRule(private val position: Ordinal, private val weekday: Day) {

    fun getPosition(): Ordinal = position

    fun getWeekday(): Day = weekday

    fun toWeekdayNum(): RecurrenceRule.WeekdayNum = RecurrenceRule.WeekdayNum(position.pos, weekday.weekday)

    fun getLabel(): String = position.getLabel() + weekday.getLabel()

    enum class Ordinal(val pos: Int, private val label: String) {
        FIRST(1, "第一个"), SECOND(2, "第二个"), THIRD(3, "第三个"), FOURTH(4, "第四个"), LAST(-1, "最后一个");

        fun getLabel(): String = label
    }

    /** In the order of org.dmfs.rfc5545.Weekday (Sunday first). */
    enum class Day(val weekday: Weekday, private val label: String) {
        SU(Weekday.SU, "星期日"), MO(Weekday.MO, "星期一"), TU(Weekday.TU, "星期二"), WE(Weekday.WE, "星期三"),
        TH(Weekday.TH, "星期四"), FR(Weekday.FR, "星期五"), SA(Weekday.SA, "星期六");

        fun getLabel(): String = label
    }

    companion object {
        /** The rule of the day in calendar: its weekday and which one of the month it is (a fifth is the last). */
        @JvmStatic
        fun of(calendar: Calendar): WeekdayRule {
            val index = (calendar.get(Calendar.DAY_OF_MONTH) - 1) / 7
            return WeekdayRule(Ordinal.values()[minOf(index, 4)], Day.values()[calendar.get(Calendar.DAY_OF_WEEK) - 1])
        }

        /** Null when num has a position this editor does not offer. */
        @JvmStatic
        fun from(num: RecurrenceRule.WeekdayNum): WeekdayRule? {
            val ordinal = Ordinal.values().firstOrNull { it.pos == num.pos } ?: return null
            return WeekdayRule(ordinal, Day.values()[num.weekday.ordinal])
        }
    }
}

/** What RRuleViewModel calls the ordinal weekday that ends a monthly or yearly rule. */
typealias RepeatEnd = WeekdayRule
