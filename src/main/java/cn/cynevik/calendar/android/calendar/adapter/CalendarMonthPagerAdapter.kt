/*
 * Pages months in a ViewPager that has a near-endless count. Each position maps to a month offset
 * from currentCalendarDate by its distance to basePosition. instantiateItem inflates a month page,
 * fills its CalendarViewV2 with weeks and stores the page and view in maps keyed by position.
 * destroyItem removes them and detaches the select listener. setPrimaryItem moves
 * currentCalendarDate and basePosition to the page in view, so later offsets are measured from it.
 * Day taps pass through onSelectDay to the onDaySelect callback.
 */
package cn.cynevik.calendar.android.calendar.adapter

import android.content.Context
import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import cn.cynevik.calendar.android.R
import com.wm.calendar.view.CalendarViewV2
import com.wm.calendar.model.CalendarDate
import com.wm.calendar.model.CalendarInfo as CalendarDay
import com.wm.calendar.model.WeekRow as CalendarWeek
import com.wm.calendar.model.CalendarTypes.WeekStart as FirstDayOfWeek
import com.wm.calendar.util.CalendarHelper

class CalendarMonthPagerAdapter(
    context: Context,
    currentCalendarDate: CalendarDate,
    private var cellBgColor: Int,
    private var showLunar: Boolean,
    private val onDaySelect: (CalendarDay) -> Unit
) :
    PagerAdapter(), CalendarViewV2.OnSelectDayListener {

    /**
     * The month of the page at basePosition. Only setPrimaryItem and notifyDataSetChanged change
     * it.
     */
    var currentCalendarDate: CalendarDate = currentCalendarDate
        private set
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Holds only the pages currently instantiated, keyed by pager position, so refreshWeeks and
     * setShowLunar reach the live views only.
     */
    private val pageViews = ArrayMap<Int, View>()
    val calendarViews = ArrayMap<Int, CalendarViewV2>()
    /**
     * 1073741823 is Int.MAX_VALUE / 2, which leaves about a billion positions for swiping in
     * either direction.
     */
    private var basePosition = 1073741823
    /**
     * Captured once when the adapter is created and never updated afterwards.
     */
    private var today = CalendarDate()

    override fun getCount(): Int = Int.MAX_VALUE

    override fun isViewFromObject(view: View, any: Any): Boolean {
        return view == any
    }

    /**
     * The listener is cleared on the page's first child, which must be the CalendarViewV2 for the
     * detach to happen.
     */
    override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
        container.removeView(any as View)
        calendarViews.remove(position)
        pageViews.remove(position)?.let { view ->
            ((view as? ViewGroup))?.getChildAt(0)?.let { v ->
                ((v as? CalendarViewV2))?.setOnSelectDayListener(null)
            }
        }
    }

    private fun buildWeeks(
        position: Int,
        v: CalendarViewV2
    ): Array<CalendarWeek> {
        // For example, with currentCalendarDate in March and basePosition 1073741823, position
        // 1073741825 gives May and position 1073741822 gives February.
        val calendarDate = currentCalendarDate.addMonths(position - basePosition)
        v.currentCalendarDate = calendarDate
        val calendarWeeks =
            CalendarHelper.buildMonthWeeks(calendarDate, FirstDayOfWeek.Sunday, true, false)
        // In today's month, today's cell is pre-selected; in other months, the first cell with day
        // 1 is selected. The search stops at the first match.
        if (calendarDate.isSame(today)) {
            for (week in calendarWeeks) {
                for (calendarDay in week.days) {
                    if (calendarDay.getDate().isSame(today)) {
                        calendarDay.setSelected(true)
                        return calendarWeeks
                    }
                }
            }
        } else {
            for (week in calendarWeeks) {
                for (calendarDay in week.days) {
                    if (calendarDay.getDate().getDay() == 1) {
                        calendarDay.setSelected(true)
                        return calendarWeeks
                    }
                }
            }
        }
        return calendarWeeks
    }

    /**
     * The weeks are rebuilt for every live page, and the previous selection is restored by row and
     * column rather than by date.
     */
    fun refreshWeeks() {
        for (entry in calendarViews.entries) {
            val colIndex = entry.value.selectedColIndex
            val rowIndex = entry.value.selectedRowIndex
            val weeks = buildWeeks(entry.key, entry.value)
            entry.value.setWeeks(weeks)
            entry.value.selectCell(rowIndex, colIndex)
        }
    }

    fun setShowLunar(show: Boolean) {
        showLunar = show
        for (entry in calendarViews.entries) {
            entry.value.setShowLunar(show)
        }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val monthView = inflater.inflate(R.layout.clr_item_month_view, container, false)
        val calendarView = monthView.findViewById<CalendarViewV2>(R.id.cv_month)!!
        calendarView.setWeeks(buildWeeks(position, calendarView))
        calendarView.setCurrentCellBgColor(cellBgColor)
        calendarView.setOnSelectDayListener(this)
        calendarView.setShowLunar(showLunar)
        pageViews[position] = monthView
        calendarViews[position] = calendarView
        container.addView(monthView)
        return monthView
    }

    /**
     * Resets the anchor month to a new CalendarDate before the pager rebuilds. basePosition is
     * left unchanged, so the page in view becomes that month.
     */
    override fun notifyDataSetChanged() {
        currentCalendarDate = CalendarDate()
        super.notifyDataSetChanged()
    }

    /**
     * POSITION_NONE makes the pager destroy and re-create every page on notifyDataSetChanged.
     */
    override fun getItemPosition(any: Any): Int {
        return POSITION_NONE
    }

    /**
     * The pager calls this repeatedly. For the same position the offset is 0 and nothing changes;
     * moving from basePosition to basePosition + 1 advances one month and makes that position the
     * new base.
     */
    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        super.setPrimaryItem(container, position, obj)
        currentCalendarDate = currentCalendarDate.addMonths(position - basePosition)
        basePosition = position
    }

    /**
     * A null day is ignored and the callback is not called.
     */
    override fun onSelectDay(day: CalendarDay?) {
        day?.let {
            onDaySelect(day)
        }
    }

}
