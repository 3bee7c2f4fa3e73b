/*
 * Feeds a ViewPager with one week strip per page, out of 1000 pages that start at the middle. Each
 * page's week is an offset in weeks from currentDate, which is tied to currentPosition.
 * setPrimaryItem moves both together as the user swipes, so offsets stay relative to the visible
 * page. Live WeekViews are kept in weekViews by position, so that selection, theme and event marks
 * can be pushed to them later, and each page is dropped from that map when it is destroyed.
 */
package cn.cynevik.calendar.android.calendar.adapter

import android.content.Context
import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import cn.cynevik.calendar.android.calendar.event.EventProvider
import cn.cynevik.calendar.android.R
import com.wm.calendar.view.WeekView
import com.wm.calendar.model.CalendarDate
import com.wm.calendar.model.CalendarInfo as CalendarDay
import com.wm.calendar.model.WeekRow as CalendarWeek
import com.wm.calendar.model.ThemeColors
import com.wm.calendar.util.CalendarHelper
import cn.cynevik.calendar.android.util.DateUtils
import java.util.Calendar

class TodaySchedulesWeekPagerAdapter(
    private val context: Context,
    private val onDayClick: WeekView.OnWeekSelectedListener
) : PagerAdapter() {

    /**
     * The page range is finite; starting at 500 leaves about 500 weeks of scrolling each way.
     */
    private val pageCount = 1000
    private val initialPosition = pageCount / 2

    private var inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * This is the position of the page that currentDate belongs to; it must only change together
     * with currentDate (see setPrimaryItem).
     */
    private var currentPosition: Int = pageCount / 2
    /**
     * Live week views keyed by pager position; filled in instantiateItem and emptied in
     * destroyItem.
     */
    private val weekViews: ArrayMap<Int, WeekView> = ArrayMap()
    private var currentDate: CalendarDate = CalendarDate()
    private val todayDate: CalendarDate = CalendarDate()
    private var selectedDate: CalendarDate? = null
    /**
     * Shared scratch Calendar reused by getPositionForMillis, getPositionForDate and selectDate,
     * so each of those calls overwrites the state left by the others.
     */
    private val calendar = Calendar.getInstance()
    private var scheduleWrapper: EventProvider? = null
    private var theme: ThemeColors? = null

    /**
     * Gives the page for millis but moves at most one page: a time earlier than the current week
     * returns currentPosition - 1 and a later one returns currentPosition + 1, however far off the
     * time is.
     */
    fun getPositionForMillis(millis: Long): Int {
        calendar.set(currentDate.year, currentDate.month - 1, currentDate.day)
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so adding 1 - DAY_OF_WEEK goes back to Sunday; a
        // Wednesday (4) moves back 3 days.
        calendar.add(Calendar.DAY_OF_MONTH, 1 - calendar.get(Calendar.DAY_OF_WEEK))
        DateUtils.setToDayStart(calendar)
        if (millis < calendar.timeInMillis) {
            return currentPosition - 1
        } else {
            // Sunday plus 6 days is the Saturday that closes the week, taken to its end so that
            // any time on that day still counts as inside.
            calendar.add(Calendar.DAY_OF_MONTH, 6)
            DateUtils.setToDayEnd(calendar)
            if (millis > calendar.timeInMillis) {
                return currentPosition + 1
            }
        }
        return currentPosition
    }

    /**
     * Unlike getPositionForMillis, this walks any distance. Starting from currentDate's week, it
     * steps one week at a time in the direction given by the sign of the DateUtils week delta
     * until a week range contains millis. It returns currentPosition plus the number of steps
     * taken.
     */
    fun getPositionForDate(millis: Long): Int {
        calendar.set(currentDate.year, currentDate.month - 1, currentDate.day)
        val delta = DateUtils.getWeekDelta(millis, calendar.timeInMillis)
        var localDelta = 0
        while (true) {
            // After a step the calendar sits on a Saturday (DAY_OF_WEEK 7), so this moves back 6
            // days to that week's Sunday.
            calendar.add(Calendar.DAY_OF_MONTH, 1 - calendar.get(Calendar.DAY_OF_WEEK))
            DateUtils.setToDayStart(calendar)
            val startMillis = calendar.timeInMillis
            calendar.add(Calendar.DAY_OF_MONTH, 6)
            DateUtils.setToDayEnd(calendar)
            val endMillis = calendar.timeInMillis

            if (millis in startMillis..endMillis) {
                return currentPosition + localDelta
            }

            if (delta > 0) {
                // Steps forward a week from Saturday; the next pass re-aligns to Sunday.
                calendar.add(Calendar.WEEK_OF_MONTH, 1)
                localDelta += 1
            } else {
                calendar.add(Calendar.WEEK_OF_MONTH, -1)
                localDelta -= 1
            }
        }
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
        weekViews.remove(position)
    }

    /**
     * Sets both the anchor date and the selected date to the day of millis, adding 1 because
     * Calendar.MONTH is zero-based. currentPosition is unchanged, so the current page index now
     * stands for this day's week. Pages that are already built keep their old weeks.
     */
    fun setCurrentDate(millis: Long) {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = millis
        currentDate = CalendarDate(
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH) + 1,
            calendar.get(Calendar.DAY_OF_MONTH))
        selectedDate = CalendarDate(
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH) + 1,
            calendar.get(Calendar.DAY_OF_MONTH))
    }

    fun setTheme(theme: ThemeColors) {
        this.theme = theme
        // Pages created later get the stored theme in instantiateItem.
        weekViews.forEach {
            applyTheme(it.value, theme)
        }
    }

    /**
     * Builds the week that lies position - currentPosition weeks from currentDate; for example,
     * position 502 with currentPosition 500 gives the week two weeks after currentDate.
     */
    private fun createWeek(position: Int): CalendarWeek {
        val delta = position - currentPosition
        val calendarWeek = CalendarHelper.buildWeekRow(currentDate.modifyWeek(delta))
        var isSelected = false
        // Selects the day matching selectedDate, or todayDate while nothing is selected; a week
        // holding neither gets its first day selected, so every page shows one selection.
        calendarWeek.days.firstOrNull {
            it.date.isSameDay(selectedDate ?: todayDate)
        }?.apply {
            setSelected(true)
            isSelected = true
        }
        if (!isSelected) {
            calendarWeek.days[0].setSelected(true)
        }
        calendarWeek.days.forEach { day ->
            day.setToday(day.date.isSameDay(todayDate))
            // 标记该日期是否拥有事件
            val eventList = scheduleWrapper?.getEvents(day.date.toString())
            // The elvis operator binds before the comparison, so a missing provider or event list
            // counts as no schedule.
            day.setHasSchedule(eventList?.size ?: 0 > 0)
        }
        return calendarWeek
    }

    override fun getCount(): Int {
        return pageCount
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    /**
     * POSITION_NONE makes the pager recreate every page on notifyDataSetChanged, rebuilding each
     * week from the current anchor.
     */
    override fun getItemPosition(obj: Any): Int {
        return PagerAdapter.POSITION_NONE
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = inflater.inflate(R.layout.layout_view_week, container, false)
        val weekView = view.findViewById<WeekView>(R.id.week_view)!!
        weekView.setWeek(createWeek(position))
        weekView.setOnWeekSelectedListener(onDayClick)
        applyTheme(weekView, theme)
        // Registered so that later selectDate, setTheme and refreshScheduleMarks calls can reach
        // this page.
        weekViews[position] = weekView
        container.addView(view)
        return view
    }

    /**
     * Only the current page and its two neighbours are updated. A page is touched only if its week
     * contains the new date, so other weeks keep their earlier selection mark.
     */
    fun selectDate(millis: Long) {
        calendar.timeInMillis = millis
        selectedDate = CalendarDate(
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH) + 1,
            calendar.get(Calendar.DAY_OF_MONTH))

        weekViews[currentPosition]?.also { weekView ->
            weekView.week.days.firstOrNull {
                it.date.isSameDay(selectedDate)
            }?.also {
                weekView.week.days.forEach { day ->
                    day.setSelected(day.date.isSameDay(selectedDate))
                }
                weekView.refreshDays()
            }
        }

        weekViews[currentPosition - 1]?.also { weekView ->
            weekView.week.days.firstOrNull {
                it.date.isSameDay(selectedDate)
            }?.also {
                weekView.week.days.forEach { day ->
                    day.setSelected(day.date.isSameDay(selectedDate))
                }
                weekView.refreshDays()
            }
        }

        weekViews[currentPosition + 1]?.also { weekView ->
            weekView.week.days.firstOrNull {
                it.date.isSameDay(selectedDate)
            }?.also {
                weekView.week.days.forEach { day ->
                    day.setSelected(day.date.isSameDay(selectedDate))
                }
                weekView.refreshDays()
            }
        }
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        super.setPrimaryItem(container, position, obj)
        // Keeps currentDate on the visible week: swiping from 500 to 501 gives a delta of 1, which
        // moves currentDate one week forward before currentPosition becomes 501.
        val delta = position - currentPosition
        currentDate = this.currentDate.modifyWeek(delta)
        currentPosition = position
    }

    fun update(wrapper: EventProvider) {
        this.scheduleWrapper = wrapper
        refreshScheduleMarks()
    }

    /**
     * Refreshes event marks only on the current page; neighbouring pages pick up the provider when
     * createWeek next rebuilds them.
     */
    private fun refreshScheduleMarks() {
        weekViews[currentPosition]?.also {
            it.week?.days?.forEach { day ->
                // 标记该日期是否拥有事件
                val eventList = scheduleWrapper?.getEvents(day.date.toString())
                day.setHasSchedule(eventList?.size ?: 0 > 0)
            }
            it.postInvalidate()
        }
    }

    private fun applyTheme(weekView: WeekView, theme: ThemeColors?) {
        // Until setTheme is called there is no theme, and the view keeps its own colours.
        if (theme == null) {
            return
        }
        weekView.setSelectedCircleBgColor(theme.selectedCircleBgColor)
        weekView.setTodayTextColor(theme.todayTextColor)
        weekView.invalidate()
    }

    fun getDayAt(position: Int): CalendarDay? {
        // Null when no view is live at that position.
        return weekViews[position]?.getDay()
    }

    fun getInitialPosition(): Int {
        return initialPosition
    }

    fun getContext(): Context {
        return context
    }
}
