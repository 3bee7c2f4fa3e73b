/*
 * Feeds a ViewPager with pages that each pair a week strip with a compact schedule list for the
 * same week, both built from one shared week model. A page's week is currentDate shifted by that
 * page's distance from currentPosition, and setPrimaryItem moves both values as pages change. Item
 * clicks in the schedule list are forwarded to itemClickListener when one is set.
 */
package cn.cynevik.calendar.android.calendar.adapter

import android.content.Context
import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import cn.cynevik.calendar.android.R
import com.wm.calendar.view.SchedulesCompactView
import com.wm.calendar.view.WeekView
import com.wm.calendar.model.CalendarDate
import com.wm.calendar.model.WeekRow as CalendarWeek
import com.wm.calendar.model.DayCell as Schedule
import com.wm.calendar.util.CalendarHelper

class WeekScheduleCompactPagerAdapter : PagerAdapter() {

    /**
     * Int.MAX_VALUE pages, with currentPosition starting at 0; each page's week is an offset from
     * whichever page is primary.
     */
    private val pageCount = Int.MAX_VALUE

    /**
     * Set on the first instantiateItem; calling getContext before any page is created throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var context: Context
    private lateinit var inflater: LayoutInflater

    private var currentPosition: Int = 0
    private var weekViews: ArrayMap<Int, WeekView> = ArrayMap()
    private var selectedMillis: Long = 0L
    private var currentDate: CalendarDate = CalendarDate()
    private var selectedDate: CalendarDate = CalendarDate()
    private var todayDate: CalendarDate = CalendarDate()
    private var drawBookInfo = false

    private var itemClickListener: SchedulesCompactView.OnItemClickListener? = null

    private fun createWeek(position: Int): CalendarWeek {
        val delta = position - currentPosition
        val calendarWeek = CalendarHelper.buildWeekRow(currentDate.modifyWeek(delta))
        var isSelected = false
        // Selects the first day in the week that matches either selectedDate or todayDate; if
        // neither is present, day 0 is selected.
        calendarWeek.days.firstOrNull {
            it.date.isSameDay(selectedDate) || it.date.isSameDay(todayDate)
        }?.apply {
            setSelected(true)
            isSelected = true
        }
        if (!isSelected) {
            calendarWeek.days[0].setSelected(true)
        }
        calendarWeek.days.forEach { day ->
            day.setToday(day.date.isSameDay(todayDate))
        }
        return calendarWeek
    }

    override fun getCount(): Int {
        return pageCount
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun getItemPosition(obj: Any): Int {
        return PagerAdapter.POSITION_NONE
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
        weekViews.remove(position)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        context = container.context
        inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.layout_schedule_week_compact, container, false)
        val weekView = view.findViewById<WeekView>(R.id.week_view)!!
        val scheduleView = view.findViewById<SchedulesCompactView>(R.id.schedule_view)!!
        val week = createWeek(position)
        scheduleView.setDrawBookInfo(drawBookInfo)
        // Both views receive the same week object, so day state changed through one view is the
        // state the other view shows.
        scheduleView.setWeek(week)
        weekView.setWeek(week)
        weekView.setSelectedDay(selectedMillis)
        scheduleView.setOnItemClickListener {
            dispatchItemClick(it)
        }
        weekViews[position] = weekView
        container.addView(view)
        return view
    }

    override fun notifyDataSetChanged() {
        // Resets the anchor before the base class asks for positions. Because getItemPosition
        // returns POSITION_NONE, every page is rebuilt around this fresh date at currentPosition.
        currentDate = CalendarDate()
        super.notifyDataSetChanged()
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        super.setPrimaryItem(container, position, obj)
        // Moves the anchor by the number of weeks paged; for example, going from page 3 to page 1
        // moves currentDate two weeks back.
        val delta = position - currentPosition
        currentDate = this.currentDate.modifyWeek(delta)
        currentPosition = position
    }

    private fun dispatchItemClick(schedule: Schedule) {
        itemClickListener?.onItemClick(schedule)
    }

    fun getContext(): Context {
        return context
    }

}
