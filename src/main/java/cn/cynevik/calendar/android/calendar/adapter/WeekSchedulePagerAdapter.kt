/*
 * Backs an endlessly swipeable week pager in which each page shows one week: a WeekView header
 * above either a full SchedulesView or a SchedulesCompactView, inside a scroll view with an
 * animated down indicator. The page at basePosition always shows the week of currentDate, and any
 * other position is placed by its week distance from it. instantiateItem builds a page and records
 * it in two position-keyed maps, destroyItem removes it, and setPrimaryItem moves the anchor as
 * the user swipes. Mode, theme and draw-flag changes go to live pages directly or rebuild them
 * through notifyDataSetChanged.
 */
package cn.cynevik.calendar.android.calendar.adapter

import android.content.Context
import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

import cn.cynevik.calendar.android.calendar.view.ScrollViewCompat

import com.airbnb.lottie.LottieAnimationView
import com.wm.calendar.view.SchedulesCompactView
import com.wm.calendar.view.SchedulesView
import com.wm.calendar.view.WeekView
import cn.cynevik.calendar.android.R

import com.wm.calendar.model.CalendarDate
import com.wm.calendar.model.CalendarInfo as CalendarDay
import com.wm.calendar.model.WeekRow as CalendarWeek
import com.wm.calendar.model.DayCell as Schedule
import com.wm.calendar.model.ThemeColors

import com.wm.calendar.util.CalendarHelper

import cn.cynevik.calendar.android.util.ViewUtils

/**
 * The three draw flags are vars so setDrawInfos can replace them; only pages built afterwards read
 * the new values.
 */
class WeekSchedulePagerAdapter(
    val context: Context,
    private val selectedDay: Long,
    type: ViewMode,
    private var drawBookInfos: Boolean,
    private var drawReminderInfo: Boolean,
    private var drawPlanInfo: Boolean,
    private val onScheduleClick: (Schedule) -> Unit
) : PagerAdapter() {

    private class PageViews(
        val weekView: WeekView,
        val schedulesView: SchedulesView,
        val compactView: SchedulesCompactView
    )

    enum class ViewMode(val value: Int) {
        DEFAULT(0), COMPACT(1);

        companion object {
            @JvmStatic
            fun fromValue(value: Int) = if (value == COMPACT.value) COMPACT else DEFAULT
        }
    }

    private var viewMode = type
    private val inflater = LayoutInflater.from(context)
    private var currentDate = CalendarDate()
    /**
     * Starts mid-range (1073741823) so the user can swipe about a billion weeks either way within
     * getCount.
     */
    private var basePosition = Int.MAX_VALUE / 2
    /**
     * Stays null until getSelectedDay runs; buildWeek then only matches today.
     */
    private var selectedDate: CalendarDate? = null
    private val today = CalendarDate()
    /**
     * Both maps hold only pages that currently exist, keyed by pager position, so lookups for
     * destroyed positions return null.
     */
    private val holders = ArrayMap<Int, PageViews>()
    private val weekViews = ArrayMap<Int, WeekView>()
    private var theme: ThemeColors? = null
    private var daySelectListener: OnDaySelectedListener? = null

    fun getCurrentDate() = currentDate

    private fun applyTheme(view: WeekView, theme: ThemeColors?) {
        // Before setTheme is called, pages keep their layout colours.
        theme ?: return
        view.setSelectedCircleBgColor(theme.selectedCircleBgColor)
        view.setTodayTextColor(theme.todayTextColor)
        view.invalidate()
    }

    private fun buildWeek(position: Int): CalendarWeek {
        // With basePosition 1073741823, position 1073741825 gives an offset of +2, i.e. two weeks
        // after currentDate.
        val date = currentDate.modifyWeek(position - basePosition)
        val week = CalendarHelper.buildWeekRow(date)
        var selectedDay: CalendarDay? = null
        for (day in week.days) {
            // The first day matching either the selected date or today wins, so an earlier today
            // beats a later selected day in the same week.
            if (day.date.isSameDay(selectedDate) || day.date.isSameDay(today)) {
                selectedDay = day; break
            }
        }
        // Weeks with neither date get their first day checked, so every page has exactly one
        // checked day from this step.
        if (selectedDay != null) selectedDay.setChecked(true) else week.days[0].setChecked(true)
        for (day in week.days) {
            day.setToday(day.date.isSameDay(today))
        }
        return week
    }

    private fun setDownNavVisible(nav: LottieAnimationView, visible: Boolean) {
        if (visible) ViewUtils.show(nav) else ViewUtils.hide(nav)
    }

    private fun updateDownNavForScroll(nav: LottieAnimationView, scheduled: Boolean, scrollY: Int) {
        // Only acts when the schedules overflow; otherwise the indicator keeps whatever the
        // SchedulesView callback last set.
        if (!scheduled) return
        if (scrollY > 0) ViewUtils.hide(nav) else ViewUtils.show(nav)
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        val view = obj as View
        // Stops the Lottie animation before the page is detached so it does not keep running for a
        // removed view.
        view.findViewById<LottieAnimationView>(R.id.down_nav).cancelAnimation()
        weekViews.remove(position)
        container.removeView(view)
        holders.remove(position)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = inflater.inflate(R.layout.item_week_schedule_page, container, false)
        val schedulesView = view.findViewById<SchedulesView>(R.id.schedule)!!
        val compactView = view.findViewById<SchedulesCompactView>(R.id.scheduleCompact)!!
        val weekView = view.findViewById<WeekView>(R.id.weekView)!!
        val scrollView = view.findViewById<ScrollViewCompat>(R.id.scrollView)!!

        // Pages created after setTheme pick the theme up here; setTheme itself only reaches pages
        // already in weekViews.
        applyTheme(weekView, theme)

        // Set initial view mode
        when (viewMode) {
            ViewMode.DEFAULT -> {
                schedulesView.visibility = View.VISIBLE
                compactView.visibility = View.GONE
            }

            ViewMode.COMPACT -> {
                schedulesView.visibility = View.GONE
                compactView.visibility = View.VISIBLE
            }
        }

        val downNav = view.findViewById<LottieAnimationView>(R.id.down_nav)!!

        // Schedules view toggles the down indicator
        schedulesView.setCallback { scheduled ->
            if (scheduled) ViewUtils.show(downNav) else ViewUtils.hide(downNav)
        }

        // Schedule click
        schedulesView.setOnScheduleClickListener { schedule ->
            onScheduleClick(schedule)
        }

        // Compact view callbacks
        compactView.setOnItemClickListener { schedule ->
            onScheduleClick(schedule)
        }

        // ScrollView layout complete → set initial downNav
        scrollView.setOnLayoutCompleteListener {
            // Default mode's indicator comes from the SchedulesView callback instead, so only
            // compact mode is set here.
            if (viewMode == ViewMode.COMPACT) {
                val nextVisible =
                    compactView.hasEntryBelow(scrollView.height + view.scrollY)
                setDownNavVisible(downNav, nextVisible)
            }
        }

        // ScrollView scroll → update downNav
        scrollView.setOnScrollChangeListenerCompat { _, _, scrollY, _, _ ->
            when (viewMode) {
                // viewMode is read at scroll time, so a later setViewMode changes how existing
                // pages update their indicator.
                ViewMode.DEFAULT -> updateDownNavForScroll(
                    downNav, schedulesView.hasOverflow(), scrollY
                )

                ViewMode.COMPACT -> setDownNavVisible(
                    downNav, compactView.hasEntryBelow(scrollView.height + scrollY)
                )
            }
        }

        // Both schedule views get the same week, so switching mode only changes visibility and
        // needs no rebuild.
        val week = buildWeek(position)

        // Initialize info display settings
        schedulesView.setDrawBookInfos(drawBookInfos)
        schedulesView.setDrawReminderInfo(drawReminderInfo)
        schedulesView.setDrawPlanInfo(drawPlanInfo)
        schedulesView.setWeek(week)

        compactView.setDrawBookInfo(drawBookInfos)
        compactView.setDrawReminderInfo(drawReminderInfo)
        compactView.setDrawPlanInfo(drawPlanInfo)
        compactView.setWeek(week)

        weekView.setWeek(week)
        weekView.setSelectedDay(selectedDay)
        // The page's own position is captured so the listener knows which page the tap came from;
        // null days are dropped.
        weekView.setOnWeekSelectedListener { day -> day?.let { daySelectListener?.onDaySelected(position, it)} }

        holders[position] = PageViews(weekView, schedulesView, compactView)
        weekViews[position] = weekView
        container.addView(view)
        return view
    }

    fun getSelectedDay(): CalendarDay? {
        // Caches the current page's date so pages rebuilt later mark the same day as checked.
        selectedDate = holders[basePosition]?.weekView?.getDay()?.date
        return holders[basePosition]?.weekView?.getDay()
    }

    fun setTheme(theme: ThemeColors) {
        this.theme = theme
        weekViews.forEach { (_, view) ->
            applyTheme(view, theme)
        }
    }

    override fun notifyDataSetChanged() {
        // Re-anchors currentDate to a fresh CalendarDate while basePosition stays put, so the
        // current position shows that date's week after the rebuild.
        currentDate = CalendarDate()
        super.notifyDataSetChanged()
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        super.setPrimaryItem(container, position, obj)
        // Swiping from 1073741823 to 1073741824 moves currentDate one week forward and makes
        // 1073741824 the new anchor; repeat calls for the same position add zero.
        currentDate = currentDate.modifyWeek(position - basePosition)
        basePosition = position
    }

    fun setViewMode(value: ViewMode) {
        viewMode = value
        holders.forEach { (_, views) ->
            when (viewMode) {
                ViewMode.DEFAULT -> {
                    views.schedulesView.visibility = View.VISIBLE
                    views.compactView.visibility = View.GONE
                }

                ViewMode.COMPACT -> {
                    views.schedulesView.visibility = View.GONE
                    views.compactView.visibility = View.VISIBLE
                }
            }
        }
    }

    fun setDrawInfos(books: Boolean, reminder: Boolean, plan: Boolean) {
        this.drawBookInfos = books
        this.drawReminderInfo = reminder
        this.drawPlanInfo = plan
        // Calls the base method directly so currentDate is kept; rebuilt pages read the new flags.
        super.notifyDataSetChanged()
    }

    override fun getCount(): Int = Int.MAX_VALUE
    override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj
    /**
     * Returning POSITION_NONE makes every notifyDataSetChanged destroy and rebuild all live pages.
     */
    override fun getItemPosition(obj: Any): Int = POSITION_NONE

    fun getWeekView(position: Int): WeekView? {
        return holders[position]?.weekView
    }

    fun refresh() {
        // Rebuilds the pages without resetting currentDate, unlike the overridden
        // notifyDataSetChanged.
        super.notifyDataSetChanged()
    }

    fun setOnDaySelectListener(listener: OnDaySelectedListener?) {
        this.daySelectListener = listener
    }

    interface OnDaySelectedListener {
        fun onDaySelected(position: Int, day: CalendarDay)
    }
}
