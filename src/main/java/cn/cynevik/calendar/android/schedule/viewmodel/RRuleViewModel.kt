/*
 * Holds the recurrence rule being edited on a schedule screen, keeping one rule object for each
 * frequency so that switching frequency keeps the edits made to each kind. initialize parses the
 * incoming rule string once; setFrequency then only changes which object is current. Each setter
 * changes the cached rule and then pushes fresh text into the rule-text LiveData, and some setters
 * also refresh the label and summary. Getters read the cached objects directly, so they return
 * values for a kind even when it is not current. initialize must run before any other call,
 * because the rule fields are lateinit.
 */
package cn.cynevik.calendar.android.schedule.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import org.dmfs.rfc5545.recur.RecurrenceRule
import rrule.DailyRRule
import rrule.Frequency
import rrule.MonthlyRRule
import rrule.RRule
import rrule.RepeatEnd
import rrule.WeeklyRRule
import rrule.YearlyRRule
import java.util.TimeZone

class RRuleViewModel : ViewModel() {

    /**
     * Set on the first initialize call. A ViewModel outlives configuration changes, so a later
     * call with the original string does not overwrite edits the user has already made.
     */
    private var initialized = false
    private val frequencyLabel = MutableLiveData<String>()
    private val summary = MutableLiveData<String>()
    private val ruleText = MutableLiveData<String>()

    private lateinit var mDailyRRule: DailyRRule
    private lateinit var mWeeklyRRule: WeeklyRRule
    private lateinit var mMonthlyRRule: MonthlyRRule
    private lateinit var mYearlyRRule: YearlyRRule
    private lateinit var mCurrentRRule: RRule

    private val intervalUnits = listOf("天", "周", "个月", "年")
    private val frequencyUnits = listOf("日", "周", "月", "年")

    fun isInitialized() = initialized

    fun initialize(
            date: Long,
            timeZone: TimeZone,
            rrule: String
    ) {
        // Returns early on the second and later calls, so parseRRule runs once for each ViewModel
        // instance.
        if (initialized) return
        initialized = true
        parseRRule(date, timeZone, rrule)
    }

    fun getFrequencyLabelLiveData(): LiveData<String> {
        return frequencyLabel
    }

    fun getFrequency(): Frequency {
        return when (mCurrentRRule) {
            is DailyRRule -> Frequency.DAILY
            is WeeklyRRule -> Frequency.WEEKLY
            is MonthlyRRule -> Frequency.MONTHLY
            is YearlyRRule -> Frequency.YEARLY
        }
    }

    fun setFrequency(value: Frequency) {
        // Only swaps the current object, so the target kind keeps any days, months or mode set on
        // it earlier.
        mCurrentRRule = when (value) {
            Frequency.DAILY -> mDailyRRule
            Frequency.WEEKLY -> mWeeklyRRule
            Frequency.MONTHLY -> mMonthlyRRule
            Frequency.YEARLY -> mYearlyRRule
        }
        updateLabelAndSummary()
        notifyRuleChanged()
    }

    fun setInterval(value: Int) {
        // The interval is written to all four rules, so it carries over when the frequency
        // changes. Only the summary is refreshed, because the frequency label does not depend on
        // the interval.
        mDailyRRule.setInterval(value)
        mWeeklyRRule.setInterval(value)
        mMonthlyRRule.setInterval(value)
        mYearlyRRule.setInterval(value)
        updateSummary()
        notifyRuleChanged()
    }

    // 获取间隔单位（如“天”“周”“个月”等）
    fun getIntervalUnit(): String {
        // The index follows the order of intervalUnits, so a WeeklyRRule maps to 1 and returns
        // that list's second entry.
        val index = when (mCurrentRRule) {
            is DailyRRule -> 0
            is WeeklyRRule -> 1
            is MonthlyRRule -> 2
            is YearlyRRule -> 3
        }
        return intervalUnits[index]
    }

    fun getInterval() = mCurrentRRule.getInterval()

    fun setMonthlyDays(value: List<Int>) {
        // Monthly edits are ignored while another frequency is current. The same guard appears in
        // each weekly, monthly and yearly setter.
        if (mCurrentRRule !is MonthlyRRule) return
        mMonthlyRRule.setDays(value)
        notifyRuleChanged()
    }

    /**
     * Reads the cached monthly rule even when another frequency is current.
     */
    fun getMonthlyDays() = mMonthlyRRule.getDays()

    fun setMonthlyMode(mode: MonthlyRRule.MonthlyMode) {
        if (mCurrentRRule !is MonthlyRRule) return
        mMonthlyRRule.setMode(mode)
        notifyRuleChanged()
    }

    fun getMonthlyMode() = mMonthlyRRule.getMode()

    fun setMonthlyOrdinalWeekday(repeatEnd: RepeatEnd) {
        if (mCurrentRRule !is MonthlyRRule) return
        mMonthlyRRule.setOrdinalWeekday(repeatEnd)
        notifyRuleChanged()
    }

    fun getMonthlyOrdinalWeekday() = mMonthlyRRule.getOrdinalWeekday()

    fun setWeeklyDays(value: List<RecurrenceRule.WeekdayNum>) {
        if (mCurrentRRule !is WeeklyRRule) return
        mWeeklyRRule.setDays(value)
        notifyRuleChanged()
    }

    fun getWeeklyDays(): List<RecurrenceRule.WeekdayNum> {
        return mWeeklyRRule.getDays()
    }

    fun setYearlyMonths(value: List<Int>) {
        if (mCurrentRRule !is YearlyRRule) return
        mYearlyRRule.setMonths(value)
        notifyRuleChanged()
    }

    fun getYearlyWeekdayMode(): Boolean {
        return mYearlyRRule.getWeekdayMode()
    }

    fun setYearlyWeekdayMode(value: Boolean) {
        if (mCurrentRRule !is YearlyRRule) return
        mYearlyRRule.setWeekdayMode(value)
        notifyRuleChanged()
    }

    fun getYearlyMonths(): List<Int> {
        return mYearlyRRule.getMonths()
    }

    fun setYearlyOrdinalWeekday(repeatEnd: RepeatEnd) {
        if (mCurrentRRule !is YearlyRRule) return
        mYearlyRRule.setOrdinalWeekday(repeatEnd)
        notifyRuleChanged()
    }

    fun getYearlyOrdinalWeekday() = mYearlyRRule.getOrdinalWeekday()

    fun getSummaryLiveData(): LiveData<String> {
        return summary
    }

    fun getRuleTextLiveData(): LiveData<String> {
        return ruleText
    }

    fun getRuleString(): String {
        // Serialises the current rule's rule property, which is a different path from the
        // getRuleText value published to ruleText.
        return mCurrentRRule.rule.toString()
    }

    fun getFrequencyUnits(): List<String> {
        return frequencyUnits
    }

    private fun parseRRule(date: Long, timeZone: TimeZone, rrule: String) {
        // The parsed rule becomes current. The other three kinds are built fresh from the same
        // date and time zone, except the daily one, which takes no arguments.
        mCurrentRRule = RRule.from(date, timeZone, rrule)
        when (mCurrentRRule) {
            is DailyRRule -> {
                mDailyRRule = mCurrentRRule as DailyRRule
                mWeeklyRRule = WeeklyRRule(date, timeZone)
                mMonthlyRRule = MonthlyRRule(date, timeZone)
                mYearlyRRule = YearlyRRule(date, timeZone)
            }
            is WeeklyRRule -> {
                mWeeklyRRule = mCurrentRRule as WeeklyRRule
                mDailyRRule = DailyRRule()
                mMonthlyRRule = MonthlyRRule(date, timeZone)
                mYearlyRRule = YearlyRRule(date, timeZone)
            }
            is MonthlyRRule -> {
                mMonthlyRRule = mCurrentRRule as MonthlyRRule
                mDailyRRule = DailyRRule()
                mWeeklyRRule = WeeklyRRule(date, timeZone)
                mYearlyRRule = YearlyRRule(date, timeZone)
            }
            is YearlyRRule -> {
                mYearlyRRule = mCurrentRRule as YearlyRRule
                mDailyRRule = DailyRRule()
                mWeeklyRRule = WeeklyRRule(date, timeZone)
                mMonthlyRRule = MonthlyRRule(date, timeZone)
            }
        }
        // Publishes the label, summary and rule text at once, so observers see a complete state
        // right after initialize.
        updateLabelAndSummary()
        notifyRuleChanged()
    }

    private fun updateLabelAndSummary() {
        when (mCurrentRRule) {
            is DailyRRule -> {
                // Index 0 to 3 of frequencyUnits follows the same daily, weekly, monthly, yearly
                // order as the when branches and intervalUnits.
                frequencyLabel.value = frequencyUnits[0]
                summary.value = mDailyRRule.getSummary()
            }
            is WeeklyRRule -> {
                frequencyLabel.value = frequencyUnits[1]
                summary.value = mWeeklyRRule.getSummary()
            }
            is MonthlyRRule -> {
                frequencyLabel.value = frequencyUnits[2]
                summary.value = mMonthlyRRule.getSummary()
            }
            is YearlyRRule -> {
                frequencyLabel.value = frequencyUnits[3]
                summary.value = mYearlyRRule.getSummary()
            }
        }
    }

    private fun updateSummary() {
        when (mCurrentRRule) {
            is DailyRRule -> summary.value = mDailyRRule.getSummary()
            is WeeklyRRule -> summary.value = mWeeklyRRule.getSummary()
            is MonthlyRRule -> summary.value = mMonthlyRRule.getSummary()
            is YearlyRRule -> summary.value = mYearlyRRule.getSummary()
        }
    }

    private fun notifyRuleChanged() {
        // Called after every change, so observers always see the text of whichever rule is
        // current.
        ruleText.value = mCurrentRRule.getRuleText()
    }
}
