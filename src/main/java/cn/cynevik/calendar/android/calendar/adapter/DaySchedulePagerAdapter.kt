/*
 * Provides a practically endless horizontal pager of day cards. Each card shows the date, week
 * number, festivals and lunar date, plus lists of that day's details and events and an add button.
 * A page's date comes from its distance to basePosition, measured from currentDate; setPrimaryItem
 * re-bases both whenever a page becomes primary. Live page views are kept in views by position so
 * refreshPages can rebind them in place, and the first primary page fires finishCallback once.
 */
package cn.cynevik.calendar.android.calendar.adapter

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.schedule.activity.ScheduleAddActivity
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.wm.calendar.model.CalendarDate
import com.wm.calendar.model.MonthData2 as DayInfo
import com.wm.calendar.util.CalendarHelper
import cn.cynevik.calendar.android.util.CalendarUtils
import com.wm.calendar.util.LunarCalendar
import java.util.Calendar
import cn.cynevik.calendar.android.util.ResourceUtils
import cn.cynevik.calendar.android.util.ViewUtils

class DaySchedulePagerAdapter(
    val context: Context,
    private var currentDate: CalendarDate,
    private val buttonStateList: ColorStateList,
    private val onRootClick: () -> Unit,
    private val finishCallback: () -> Unit
) : PagerAdapter() {
    /**
     * Guards finishCallback so that it fires on the first setPrimaryItem only.
     */
    private var notified: Boolean = false
    private val inflater = LayoutInflater.from(context)
    /**
     * Pager position that matches currentDate; starting mid-range leaves about a billion pages on
     * each side.
     */
    private var basePosition = Int.MAX_VALUE / 2
    /**
     * Pages currently instantiated, keyed by position; instantiateItem adds entries and
     * destroyItem removes them.
     */
    private val views = ArrayMap<Int, View>()
    private var datePattern = "M月d日"
    /**
     * Reused across bindPage calls; each bind sets its time before reading any fields.
     */
    private val calendar: Calendar = Calendar.getInstance()
    private val lunarCalendar = LunarCalendar()

    /**
     * Int.MAX_VALUE pages make the pager effectively unbounded in both directions around
     * basePosition.
     */
    override fun getCount() = Int.MAX_VALUE

    override fun isViewFromObject(view: View, obj: Any) = view == obj

    /**
     * notifyDataSetChanged never moves or recreates pages; content updates go through refreshPages
     * instead.
     */
    override fun getItemPosition(obj: Any): Int {
        return POSITION_UNCHANGED
    }

    /**
     * Example: with basePosition 1000 and currentDate on day 10, position 998 asks modifyDay for
     * day 8. A null result leaves the page's content unbound.
     */
    private fun getDayInfo(position: Int): DayInfo? {
        return CalendarHelper.getDayInfo(currentDate.modifyDay(currentDate.day + (position - basePosition)))
    }

    /**
     * Removing the map entry keeps refreshPages and setPrimaryItem from touching views that are no
     * longer in the pager.
     */
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
        views.remove(position)
    }

    /**
     * Rebinds each live page for its own stored position.
     */
    fun refreshPages() {
        for (map in views) {
            bindPage(map.value, map.key)
        }
    }

    /**
     * Fills a day card from CalendarHelper's data. Every looked-up ID must exist in the card
     * layout, and a null day leaves everything except size and button tint untouched.
     */
    fun bindPage(parent: View, position: Int) {
        val tvDate = parent.findViewById<TextView>(R.id.tvDate)!!
        val tvScheduleTitle = parent.findViewById<TextView>(R.id.tv_schedule_title)!!
        val tvBookTitle = parent.findViewById<TextView>(R.id.tv_book_title)!!
        val tvWeek = parent.findViewById<TextView>(R.id.tvWeek)!!
        val tvWeekDetail = parent.findViewById<TextView>(R.id.tvWeekDetail)!!
        val tvLunarDate = parent.findViewById<TextView>(R.id.tvLunarDate)!!
        val rvBookInfo = parent.findViewById<RecyclerView>(R.id.book_recycler)!!
        val rvScheduleInfo = parent.findViewById<RecyclerView>(R.id.schedule_recycler)!!
        val ivAddSchedule = parent.findViewById<FloatingActionButton>(R.id.ivAddSchedule)!!
        val clDay = parent.findViewById<ConstraintLayout>(R.id.clDay)!!
        val ivEmpty = parent.findViewById<View>(R.id.iv_empty)!!
        val tvEmpty = parent.findViewById<TextView>(R.id.tv_empty)!!
        // The card size comes from the display: 68.5% of its height and 84% of its width. For
        // example, 2400 by 1080 pixels gives 1644 by 907.
        val dayHeight = context.resources.displayMetrics.heightPixels * 0.685
        val screenWidth = context.resources.displayMetrics.widthPixels
        clDay.layoutParams.height = dayHeight.toInt()
        clDay.layoutParams.width = (screenWidth * 0.84).toInt()

        ivAddSchedule.backgroundTintList = buttonStateList
        val dayInfo = getDayInfo(position)
        if (dayInfo != null) {
            tvDate.text = ResourceUtils.formatTime(dayInfo.startMillis, datePattern)
            calendar.timeInMillis = dayInfo.startMillis

            tvWeek.text = CalendarHelper.relativeDayLabel(dayInfo.startMillis) + CalendarHelper.weekdayName(calendar.timeInMillis)
            // footer must hold at least three dash-separated integers, read as year, month and
            // day; anything else throws here.
            val splitDate = dayInfo.footer.split("-").toTypedArray()
            var weekDetail = ResourceUtils.getFormatString(R.string.desc_week_of_year, "" + calendar.get(Calendar.WEEK_OF_YEAR))
            val festival = dayInfo.locale
            val year = splitDate[0].toInt()
            val month = splitDate[1].toInt()
            val day = splitDate[2].toInt()
            // The lunar festival is looked up only when lunar display is enabled; otherwise it is
            // empty, and only the solar festival can appear.
            val lunarFestival = if (CalendarUtils.isLunarEnabled()) lunarCalendar.getFestival(year, month, day) else ""

            if (festival.isNullOrBlank()) {
                if (!lunarFestival.isNullOrBlank()) {
                    weekDetail += " $lunarFestival"
                }
            } else {
                weekDetail += if (!lunarFestival.isNullOrBlank()) {
                    // If the lunar festival text already contains the solar festival name with the
                    // 节 character stripped, only the lunar one is appended, so the same festival
                    // is not listed twice.
                    if (lunarFestival.contains(festival.replace("节", ""))) {
                        " $lunarFestival"
                    } else {
                        " $festival $lunarFestival"
                    }
                } else {
                    " ${festival}"
                }
            }
            tvWeekDetail.text = weekDetail
            val heavenlyStem = lunarCalendar.getHeavenlyStem(year)
            val earthlyBranch = lunarCalendar.getEarthlyBranch(year)

            // Only the second element of the lunar date pair is shown, followed by the stem-branch
            // year name and the solar month and day.
            val lunarDateYear = lunarCalendar.getLunarDate(year, month, day, true)
            tvLunarDate.text = lunarCalendar.getLunarPrefix() + lunarDateYear.second + " " + heavenlyStem + earthlyBranch + "年 " + ResourceUtils.formatTime(calendar.timeInMillis, "M月d日")

            val bookInfos = dayInfo.details
            if (bookInfos != null && bookInfos.isNotEmpty()) {
                ViewUtils.show(tvBookTitle)
                ViewUtils.show(rvBookInfo)
                // The day-of-month parsed from footer is passed to the list adapter.
                rvBookInfo.adapter = CalendarBookInfoAdapter(context, day, null, bookInfos)
                rvBookInfo.isNestedScrollingEnabled = false
                // A non-scrolling layout manager plus disabled nested scrolling makes the list lay
                // out all its rows inside the card instead of scrolling on its own.
                rvBookInfo.layoutManager = object : LinearLayoutManager(context) {
                    override fun canScrollVertically(): Boolean {
                        return false
                    }
                }
            } else {
                ViewUtils.hide(rvBookInfo)
                ViewUtils.hide(tvBookTitle)
            }

            val scheduleInfos = dayInfo.events
            if (scheduleInfos != null && scheduleInfos.isNotEmpty()) {
                ViewUtils.show(tvScheduleTitle)
                ViewUtils.show(rvScheduleInfo)
                rvScheduleInfo.adapter = CalendarScheduleInfoAdapter(context, day, null, scheduleInfos)
                rvScheduleInfo.isNestedScrollingEnabled = false
                rvScheduleInfo.layoutManager = object : LinearLayoutManager(context) {
                    override fun canScrollVertically(): Boolean {
                        return false
                    }
                }
            } else {
                ViewUtils.hide(tvScheduleTitle)
                ViewUtils.hide(rvScheduleInfo)
            }

            // The empty-state views appear only when both lists are null or empty.
            if (bookInfos?.isNotEmpty() == true || scheduleInfos?.isNotEmpty() == true) {
                ViewUtils.hide(ivEmpty)
                ViewUtils.hide(tvEmpty)
            } else {
                ViewUtils.show(ivEmpty)
                ViewUtils.show(tvEmpty)
            }

            // Casts context to Activity, so the adapter must be built with an Activity context;
            // the new schedule starts from this day's start time.
            ivAddSchedule.setOnClickListener { ScheduleAddActivity.start(context as Activity, dayInfo.startMillis) }
        }
    }

    /**
     * Binds the page before adding it to the container, and records the view so that later
     * refreshes and setPrimaryItem can find it by position.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val parent = inflater.inflate(R.layout.item_calendar_day, container, false)
        bindPage(parent, position)
        parent.setOnClickListener { onRootClick.invoke() }
        views[position] = parent
        container.addView(parent)
        return parent
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        super.setPrimaryItem(container, position, obj)
        // Shifts currentDate by the distance from the old base before updating basePosition, so
        // getDayInfo keeps returning the same date for every position. Example: with base 1000 on
        // day 10, swiping to 1001 makes currentDate day 11 and base 1001, and position 1000 still
        // maps to day 10.
        currentDate = currentDate.modifyDay(currentDate.day + (position - basePosition))
        basePosition = position
        // Dynamically assign shared element transitionName for the currently swiped-to child
        for (key in views.keys) {
            val child = views[key] ?: continue
            val btn = child.findViewById<FloatingActionButton>(R.id.ivAddSchedule)!!
            // Only the primary page's add button carries the transition name; clearing it on the
            // other pages keeps the name unique among the pager's views.
            if (key == basePosition) {
                ViewCompat.setTransitionName(btn, ResourceUtils.getString(R.string.transition_add_btn))
            } else {
                ViewCompat.setTransitionName(btn, null)
            }
        }
        if (!notified) {
            notified = true
            finishCallback.invoke()
        }
    }
}
