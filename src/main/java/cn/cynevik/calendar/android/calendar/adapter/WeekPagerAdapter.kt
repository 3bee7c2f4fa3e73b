/*
 * Supplies a ViewPager with an effectively endless run of week pages, each showing one week in a
 * WeekView and a SchedulesView. Pager position centerPosition stands for currentDate, and every
 * other position is that many weeks away. setPrimaryItem shifts currentDate and moves
 * centerPosition together, so loadWeek's offset arithmetic stays right. Instantiated WeekViews are
 * kept by position in weekViews until destroyItem drops them, and getSelectedDay reads the one at
 * centerPosition. A Lottie arrow on each page follows the schedule overflow and scroll listeners.
 */
package cn.cynevik.calendar.android.calendar.adapter

import android.content.Context
import androidx.viewpager.widget.PagerAdapter
import androidx.core.widget.NestedScrollView
import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.common.hide
import cn.cynevik.calendar.android.common.show
import com.airbnb.lottie.LottieAnimationView
import com.wm.calendar.model.CalendarDate
import com.wm.calendar.model.CalendarInfo
import com.wm.calendar.model.DayCell
import com.wm.calendar.model.WeekRow
import com.wm.calendar.util.CalendarHelper
import com.wm.calendar.view.SchedulesView
import com.wm.calendar.view.WeekView

class WeekPagerAdapter(private val context: Context, val onScheduleClick: ((DayCell) -> Unit)) : PagerAdapter() {

    private var currentDate: CalendarDate = CalendarDate()
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Starting halfway through Integer.MAX_VALUE pages leaves about a billion weeks of swiping in
     * each direction.
     */
    private var centerPosition = Integer.MAX_VALUE / 2
    /**
     * Keyed by pager position and holds only pages that are currently instantiated.
     */
    var weekViews: ArrayMap<Int, WeekView> = ArrayMap()
        private set
    /**
     * loadWeek compares each day against this alongside selectedDate, so a day equal to a fresh
     * CalendarDate() can also be marked.
     */
    private val emptyDate = CalendarDate()
    /**
     * Stays null until getSelectedDay stores the date of the day picked on the centre page.
     */
    private var selectedDate: CalendarDate? = null
    private var drawBookInfos = true

    /**
     * Moves the pages back to a fresh CalendarDate() while keeping centerPosition, so the visible
     * page maps to the reset date. refreshPages redraws without moving.
     */
    override fun notifyDataSetChanged() {
        currentDate = CalendarDate()
        super.notifyDataSetChanged()
    }

    fun refreshPages(){
        super.notifyDataSetChanged()
    }

    override fun getCount(): Int = Integer.MAX_VALUE

    /**
     * POSITION_NONE makes every notify rebuild all pages, so loadWeek runs again with the current
     * state.
     */
    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = inflater.inflate(R.layout.adapter_week_schedule_page_layout, container, false)
        val schedulesView = view!!.findViewById<SchedulesView>(R.id.schedule)!!
        val downNav = view.findViewById<LottieAnimationView>(R.id.down_nav)!!
        schedulesView.setCallback(NavVisibilityCallback(downNav))
        schedulesView.setOnScheduleClickListener(object : SchedulesView.OnScheduleClickListener {
            override fun onScheduleClick(dayCell: DayCell) {
                onScheduleClick.invoke(dayCell)
            }
        })
        val weekView: WeekView = view.findViewById(R.id.week_view)!!
        val scrollView = view.findViewById<NestedScrollView>(R.id.scrollView)!!
        scrollView.setOnScrollChangeListener(NavScrollListener(downNav))
        val week = loadWeek(position)
        schedulesView.setDrawBookInfos(drawBookInfos)
        schedulesView.setWeek(week)
        weekView.setWeek(week)
        // Recorded so getSelectedDay can find the centre page's WeekView.
        weekViews[position] = weekView
        container.addView(view)
        return view
    }

    /**
     * Example: with centerPosition 1000 and position 1002, offset is 2, so the week two weeks
     * after currentDate is built. isToday is then set on the first day matching selectedDate or
     * emptyDate, or on days[0] if none matches.
     */
    private fun loadWeek(position: Int): WeekRow {
        val offset = position - centerPosition
        val week = CalendarHelper.buildWeekRow(currentDate.addWeeks(offset))
        val targetDate: CalendarInfo? = week.days.find { calendarInfo -> calendarInfo.date.isSameDate(selectedDate) || calendarInfo.date.isSameDate(emptyDate) }
        if (targetDate != null) {
            targetDate.isToday = true
        } else {
            val sundayIfo = week.days[0]
            sundayIfo.isToday = true
        }
        return week
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }


    /**
     * ViewPager may call this repeatedly for the same page, and the offset is then 0, so nothing
     * changes. Moving from 1000 to 1001 adds one week and makes 1001 the new centre.
     */
    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        super.setPrimaryItem(container, position, obj)
        val offset = position - centerPosition
        currentDate = currentDate.addWeeks(offset)
        centerPosition = position
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        val view: View = obj as View
        // Stops the arrow animation before the page view is removed.
        view.findViewById<LottieAnimationView>(R.id.down_nav)!!.cancelAnimation()
        container.removeView(obj)
        weekViews.remove(position)
    }

    /**
     * Returns null when the centre page is not instantiated. Otherwise it keeps the date so
     * rebuilt pages mark that day.
     */
    fun getSelectedDay(): CalendarInfo? {
        val selectedDate = weekViews[centerPosition]?.day?.date
        this.selectedDate = selectedDate
        return weekViews[centerPosition]?.day
    }

    fun setDrawBookInfos(drawBookInfos: Boolean) {
        this.drawBookInfos = drawBookInfos
        // The super call rebuilds all pages but leaves currentDate alone, unlike the overridden
        // notifyDataSetChanged.
        super.notifyDataSetChanged()
    }

    /**
     * Shows the arrow only while the schedules overflow their space.
     */
    private class NavVisibilityCallback(private val view: LottieAnimationView) : SchedulesView.OverflowListener {
        override fun onOverflowChanged(overflow: Boolean) {
            if (overflow) {
                this.view.show()
            } else {
                this.view.hide()
            }
        }
    }

    /**
     * Only acts while the content overflows: the arrow hides once the view is scrolled down and
     * returns at the top. It expects the scroll view's first child to be the SchedulesView.
     */
    private class NavScrollListener(private val view: LottieAnimationView) : NestedScrollView.OnScrollChangeListener {
        override fun onScrollChange(nestedScrollView: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
            val scheduleView = nestedScrollView.getChildAt(0) as SchedulesView
            if (scheduleView.isOverflow) {
                if (scrollY > 0) {
                    this.view.hide()
                } else {
                    this.view.show()
                }
            }
        }
    }
}
