/*
 * Builds an endlessly swipeable ViewPager of day pages, each showing one day's date, week number,
 * festival, lunar text, book items and schedule items. Every page position is turned into a date
 * by its offset from basePosition added to currentDate. setPrimaryItem moves both anchors to the
 * page that becomes current, so offsets stay relative to the day on screen. Pages are cached in
 * pageViews from instantiateItem until destroyItem, which lets refreshPages and setPrimaryItem
 * reach every live page. The Add button on the current page alone carries the shared transition
 * name, and finishCallback fires once, on the first primary page.
 */
package cn.cynevik.calendar.android.calendar.adapter

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import androidx.viewpager.widget.PagerAdapter
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.common.formatDate
import cn.cynevik.calendar.android.common.getColor
import cn.cynevik.calendar.android.common.getString2
import cn.cynevik.calendar.android.common.getStringWithArg
import cn.cynevik.calendar.android.common.hide
import cn.cynevik.calendar.android.common.roundRectDrawable
import cn.cynevik.calendar.android.common.show
import cn.cynevik.calendar.android.schedule.activity.ScheduleAddActivity
import com.bigkoo.pickerview.utils.ChinaDate
import com.wm.calendar.model.CalendarDate
import com.wm.calendar.model.CalendarStyle
import com.wm.calendar.model.MonthData2
import com.wm.calendar.util.CalendarHelper
import com.wm.calendar.util.LunarCalendar
import java.util.Calendar

class SchedulePagerAdapter(
    val context: Context,
    private var currentDate: CalendarDate,
    private val buttonStateList: ColorStateList,
    private val calendarTheme: CalendarStyle,
    val onRootClick: () -> Unit,
    private val finishCallback: () -> Unit
) : PagerAdapter() {
    /**
     * One Calendar reused by every bindPage call, so binding must stay on one thread.
     */
    private val calendar = Calendar.getInstance()
    /**
     * Date pattern passed to formatDate for the header line.
     */
    private var emptyHint = "M月d日"
    private val inflater = LayoutInflater.from(context)
    /**
     * Live page views keyed by adapter position; kept in step with instantiateItem and
     * destroyItem.
     */
    private val pageViews = ArrayMap<Int, View>()
    /**
     * Starts in the middle of the Int range so the user can swipe a very long way in both
     * directions.
     */
    private var basePosition = Int.MAX_VALUE / 2
    private val lunarCalendar = LunarCalendar()
    /**
     * Makes finishCallback fire only on the first setPrimaryItem call.
     */
    private var primaryNotified = false

    override fun getCount(): Int {
        // The page count is effectively unlimited, since each position maps to a date.
        return Int.MAX_VALUE
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun getItemPosition(`object`: Any): Int {
        // Pages are never recreated by notifyDataSetChanged, so refreshPages is how existing pages
        // get new data.
        return POSITION_UNCHANGED
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view =
            inflater.inflate(R.layout.adapter_day_schedule_page_layout, container, false)
        bindPage(view, position)
        view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onRootClick.invoke()
            }
        })
        pageViews[position] = view
        container.addView(view)
        return view
    }

    /**
     * Rebinds every page still held in pageViews in place, for example after the schedule data
     * changes.
     */
    fun refreshPages() {
        pageViews.forEach { view ->
            bindPage(view.value, view.key)
        }
    }

    /**
     * Sizing and background are set before the day lookup, so a page whose day can't be found
     * keeps its size but shows whatever text it had before.
     */
    fun bindPage(parent: View, position: Int) {
        val tvDate = parent.findViewById<TextView>(R.id.tv_date)!!
        val tvScheduleTitle = parent.findViewById<TextView>(R.id.tv_schedule_title)!!
        val tvBookTitle = parent.findViewById<TextView>(R.id.tv_book_title)!!
        val tvDateInfo = parent.findViewById<TextView>(R.id.tv_date_info)!!
        val tvFestivalInfo = parent.findViewById<TextView>(R.id.tv_festival_info)!!
        val tvLunarInfo = parent.findViewById<TextView>(R.id.tv_lunar_info)!!
        val bookRecycler = parent.findViewById<RecyclerView>(R.id.book_recycler)!!
        val scheduleRecycler = parent.findViewById<RecyclerView>(R.id.schedule_recycler)!!
        val addScheduleButton = parent.findViewById<FloatingActionButton>(R.id.add_schedule)!!
        val pageRoot = parent.findViewById<ConstraintLayout>(R.id.page_root)!!
        val ivEmpty = parent.findViewById<View>(R.id.iv_empty)!!
        val tvEmpty = parent.findViewById<TextView>(R.id.tv_empty)!!

        val mHeight = context.resources.displayMetrics.heightPixels
        val mWidth = context.resources.displayMetrics.widthPixels

        // Each card takes 68.5% of screen height and 84% of width; a 2000×1080 screen gives
        // 1370×907 px.
        pageRoot.layoutParams.height = (mHeight * 0.685).toInt()
        pageRoot.layoutParams.width = (mWidth * 0.84).toInt()

        pageRoot.background = roundRectDrawable(getColor(R.color.white), 12F)
        addScheduleButton.backgroundTintList = buttonStateList

        val dayInfo = getDayInfo(position) ?: return

        tvDate.text = formatDate(dayInfo.startMillis, emptyHint)

        calendar.timeInMillis = dayInfo.startMillis
        val weekDayText = CalendarHelper.weekdayName(dayInfo.startMillis)
        val dayText = CalendarHelper.relativeDayLabel(calendar.timeInMillis)

        tvDateInfo.text = weekDayText + dayText

        // The footer must hold three dash-separated integers: fewer parts or a part that isn't a
        // number throws here or below. The first part is also the year argument for getAnimal and
        // getGanZhi, and the third feeds both list adapters.
        val split = dayInfo.footer.split("-")
        // Week number comes from the shared calendar, so it follows the default locale's rule for
        // the first week.
        var festivalText = getStringWithArg(
            R.string.calendar_week_info2,
            calendar.get(Calendar.WEEK_OF_YEAR).toString()
        )

        if (dayInfo.locale.isNullOrBlank()) {
            lunarCalendar.getFestival(split[0].toInt(), split[1].toInt(), split[2].toInt()).takeIf {
                !it.isNullOrBlank()
            }?.let {
                festivalText += " $it"
            }
        } else {
            val festival = lunarCalendar.getFestival(split[0].toInt(), split[1].toInt(), split[2].toInt())
            if (festival.isNullOrBlank()) {
                festivalText += " ${dayInfo.locale}"
            } else {
                val let = festival.replace("", "")
                if (!festival.contains(let)) {
                    festivalText += " $festival $festival"
                } else {
                    festivalText += " $festival"
                }
            }
        }
        tvFestivalInfo.text = festivalText


        val lunarNumber = lunarCalendar.getAnimal(split[0].toInt())
        val lunarYear = lunarCalendar.getGanZhi(split[0].toInt())
        val lunarDate = lunarCalendar.getLunarDate(split[0].toInt(), split[1].toInt(), split[2].toInt(), true)
        tvLunarInfo.text = lunarCalendar.getLunarPrefix() + lunarDate.second + " " +
                lunarYear + lunarNumber + "" + ChinaDate.getConstellation(calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH))

        val bookInfoList = dayInfo.details
        if (!bookInfoList.isNullOrEmpty()) {
            show(tvBookTitle)
            show(bookRecycler)
            bookRecycler.adapter = BookInfoAdapter(context, split[2].toInt(), null, bookInfoList)
            bookRecycler.isNestedScrollingEnabled = false
            // A layout manager that can't scroll vertically, with nested scrolling off, keeps this
            // list from scrolling on its own.
            bookRecycler.layoutManager =
                object : LinearLayoutManager(context) {
                    override fun canScrollVertically(): Boolean {
                        return false
                    }
                }
        } else {
            hide(bookRecycler)
            hide(tvBookTitle)
        }

        val scheduleList = dayInfo.events
        if (!scheduleList.isNullOrEmpty()) {
            show(tvScheduleTitle)
            show(scheduleRecycler)
            scheduleRecycler.adapter =
                ScheduleInfoAdapter(context, split[2].toInt(), null, scheduleList)
            scheduleRecycler.isNestedScrollingEnabled = false
            scheduleRecycler.layoutManager =
                object : LinearLayoutManager(context) {
                    override fun canScrollVertically(): Boolean {
                        return false
                    }
                }
        } else {
            hide(tvScheduleTitle)
            hide(scheduleRecycler)
        }

        // The empty picture and text show only when both lists are null or empty.
        if (!bookInfoList.isNullOrEmpty() || !scheduleList.isNullOrEmpty()) {
            hide(ivEmpty)
            hide(tvEmpty)
        } else {
            show(ivEmpty)
            show(tvEmpty)
        }
        addScheduleButton.setOnClickListener {
            // The cast throws unless the adapter was built with an Activity context.
            ScheduleAddActivity.start(context as Activity, dayInfo.startMillis)
        }
    }

    /**
     * Maps a position to a day by its offset from the current anchor: with basePosition
     * 1073741823, position 1073741825 gives days = 2, so the day two after currentDate is looked
     * up.
     */
    private fun getDayInfo(position: Int): MonthData2? {
        val days = position - basePosition
        val calendar = currentDate.modifyDay(currentDate.day + days)
        return CalendarHelper.getDayInfo(calendar)
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        super.setPrimaryItem(container, position, `object`)
        val days = position - basePosition
        // Re-anchors on the page that becomes primary: later getDayInfo calls count offsets from
        // this date and position. Without this step, offsets would keep counting from the old
        // anchor.
        val calendar = currentDate.modifyDay(currentDate.day + days)
        currentDate = calendar
        basePosition = position

        pageViews.keys.forEach { key ->
            val view = pageViews[key]
            if (view != null) {
                val addSchedule = view.findViewById<FloatingActionButton>(R.id.add_schedule)!!
                // Only the primary page's Add button gets the transition name, so the shared
                // transition has a single matching view.
                if (key == basePosition) {
                    ViewCompat.setTransitionName(
                        addSchedule,
                        getString2(R.string.calendar_btn_transition)
                    )
                } else {
                    ViewCompat.setTransitionName(addSchedule, null)
                }
            }
        }

        if (!primaryNotified) {
            primaryNotified = true
            finishCallback.invoke()
        }
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
        // Dropping the entry keeps refreshPages and setPrimaryItem from touching pages that were
        // removed.
        pageViews.remove(position)
    }
}
