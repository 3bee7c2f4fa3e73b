/*
 * Feeds an endless ViewPager with one page per year, each page showing a stem-and-branch year
 * title and twelve month cells. Positions are never turned into years directly: yearForPosition
 * works them out from an anchor pair, basePosition and currentYear. setPrimaryItem moves that
 * anchor to whichever page settles, and changeYear gives it a new year. Because getItemPosition
 * always answers POSITION_NONE, notifyDataSetChanged makes the pager rebuild every live page from
 * the new anchor through instantiateItem. A tap on a month cell reaches onClick, which passes the
 * year and month either to the optional listener or, when there is none, to
 * CalendarMonthPagerActivity with a shared-element transition.
 */
package cn.cynevik.calendar.android.calendar.adapter

import android.app.Activity
import android.content.Context
import androidx.viewpager.widget.PagerAdapter
import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.calendar.activity.CalendarMonthPagerActivity
import cn.cynevik.calendar.android.calendar.view.MonthItemView
import com.wm.calendar.util.LunarCalendar
import java.util.Calendar

/**
 * When monthClickListener is null, context must be an Activity, because onClick casts it before
 * starting the month screen; any other Context makes that cast throw ClassCastException.
 */
class YearPagerAdapter(private val context: Context, initialYear: Int, private val monthClickListener: ((year: Int, month: Int) -> Unit)? = null)
    : PagerAdapter(), View.OnClickListener {
    // Page position that currently shows currentYear; starts in the middle of the endless pager
    private var basePosition: Int = Int.MAX_VALUE / 2
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Used only to build each page's title from its year.
     */
    private val yearNameHelper = LunarCalendar()
    /**
     * Live pages keyed by pager position: instantiateItem adds them and destroyItem removes them,
     * so the map holds only the pages the pager currently keeps.
     */
    val pageViews = ArrayMap<Int, View>()
    /**
     * Year of the page at basePosition; only changeYear and setPrimaryItem write it, and onClick
     * reads it for every tapped month.
     */
    var currentYear = initialYear
        private set

    fun changeYear(year: Int) {
        // An unchanged year skips the rebuild. Otherwise basePosition stays put, so the anchor
        // page shows the new year and its neighbours shift with it: changing 2020 to 2025 makes
        // basePosition + 1 show 2026.
        if (year != currentYear) {
            currentYear = year
            // Every live page is rebuilt, because getItemPosition returns POSITION_NONE for each
            // one.
            this.notifyDataSetChanged()
        }
    }

    override fun onClick(v: View) {
        // Maps the twelve cell ids to months 1 to 12. The year is always currentYear, the primary
        // page's year, not the tag of the page holding the cell. Any other id does nothing.
        when (v.id) {
            R.id.month1 -> if (null != monthClickListener) {
                monthClickListener?.invoke(currentYear, 1)
            } else {
                // Reached only without a listener: the tapped cell v is the shared element, and
                // the transition name comes from a string resource.
                CalendarMonthPagerActivity.startWithSharedElement(context as Activity, v,
                        context.getString(R.string.calendar_month_year_transition), currentYear, 1)
            }
            R.id.month2 -> if (null != monthClickListener) {
                monthClickListener?.invoke(currentYear, 2)
            } else {
                CalendarMonthPagerActivity.startWithSharedElement(context as Activity, v,
                        context.getString(R.string.calendar_month_year_transition), currentYear, 2)
            }
            R.id.month3 -> if (null != monthClickListener) {
                monthClickListener?.invoke(currentYear, 3)
            } else {
                CalendarMonthPagerActivity.startWithSharedElement(context as Activity, v,
                        context.getString(R.string.calendar_month_year_transition), currentYear, 3)
            }
            R.id.month4 -> if (null != monthClickListener) {
                monthClickListener?.invoke(currentYear, 4)
            } else {
                CalendarMonthPagerActivity.startWithSharedElement(context as Activity, v,
                        context.getString(R.string.calendar_month_year_transition), currentYear, 4)
            }
            R.id.month5 -> if (null != monthClickListener) {
                monthClickListener?.invoke(currentYear, 5)
            } else {
                CalendarMonthPagerActivity.startWithSharedElement(context as Activity, v,
                        context.getString(R.string.calendar_month_year_transition), currentYear, 5)
            }
            R.id.month6 -> if (null != monthClickListener) {
                monthClickListener?.invoke(currentYear, 6)
            } else {
                CalendarMonthPagerActivity.startWithSharedElement(context as Activity, v,
                        context.getString(R.string.calendar_month_year_transition), currentYear, 6)
            }
            R.id.month7 -> if (null != monthClickListener) {
                monthClickListener?.invoke(currentYear, 7)
            } else {
                CalendarMonthPagerActivity.startWithSharedElement(context as Activity, v,
                        context.getString(R.string.calendar_month_year_transition), currentYear, 7)
            }
            R.id.month8 -> if (null != monthClickListener) {
                monthClickListener?.invoke(currentYear, 8)
            } else {
                CalendarMonthPagerActivity.startWithSharedElement(context as Activity, v,
                        context.getString(R.string.calendar_month_year_transition), currentYear, 8)
            }
            R.id.month9 -> if (null != monthClickListener) {
                monthClickListener?.invoke(currentYear, 9)
            } else {
                CalendarMonthPagerActivity.startWithSharedElement(context as Activity, v,
                        context.getString(R.string.calendar_month_year_transition), currentYear, 9)
            }
            R.id.month10 -> if (null != monthClickListener) {
                monthClickListener?.invoke(currentYear, 10)
            } else {
                CalendarMonthPagerActivity.startWithSharedElement(context as Activity, v,
                        context.getString(R.string.calendar_month_year_transition), currentYear, 10)
            }
            R.id.month11 -> if (null != monthClickListener) {
                monthClickListener?.invoke(currentYear, 11)
            } else {
                CalendarMonthPagerActivity.startWithSharedElement(context as Activity, v,
                        context.getString(R.string.calendar_month_year_transition), currentYear, 11)
            }
            R.id.month12 -> if (null != monthClickListener) {
                monthClickListener?.invoke(currentYear, 12)
            } else {
                CalendarMonthPagerActivity.startWithSharedElement(context as Activity, v,
                        context.getString(R.string.calendar_month_year_transition), currentYear, 12)
            }

        }
    }


    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        // The super call must run before the anchor update below.
        super.setPrimaryItem(container, position, `object`)
        // The order matters: the year is computed against the old basePosition before basePosition
        // moves. For example, with basePosition 1073741823 and currentYear 2020, settling on
        // 1073741824 gives 2021 and makes that page the new anchor. Swapping these two lines would
        // leave currentYear unchanged.
        currentYear = yearForPosition(position)
        basePosition = position
    }

    override fun getCount(): Int {
        // Lets the pager be swiped a very long way in both directions from the middle starting
        // position.
        return Int.MAX_VALUE
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // instantiateItem returns the page view itself as the key object, so a plain identity
        // check is enough.
        return view == obj
    }

    override fun getItemPosition(obj: Any): Int {
        return POSITION_NONE
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val pageView = inflater.inflate(R.layout.adapter_calendar_year_page_layout, container, false)
        // Each !! throws if the inflated layout lacks that id.
        val tvYear = pageView.findViewById<TextView>(R.id.tv_year)!!
        val month1 = pageView.findViewById<MonthItemView>(R.id.month1)!!
        // Every cell shares this adapter as its click listener, and onClick tells the cells apart
        // by id.
        month1.setOnClickListener(this)
        val month2 = pageView.findViewById<MonthItemView>(R.id.month2)!!
        month2.setOnClickListener(this)
        val month3 = pageView.findViewById<MonthItemView>(R.id.month3)!!
        month3.setOnClickListener(this)
        val month4 = pageView.findViewById<MonthItemView>(R.id.month4)!!
        month4.setOnClickListener(this)
        val month5 = pageView.findViewById<MonthItemView>(R.id.month5)!!
        month5.setOnClickListener(this)
        val month6 = pageView.findViewById<MonthItemView>(R.id.month6)!!
        month6.setOnClickListener(this)
        val month7 = pageView.findViewById<MonthItemView>(R.id.month7)!!
        month7.setOnClickListener(this)
        val month8 = pageView.findViewById<MonthItemView>(R.id.month8)!!
        month8.setOnClickListener(this)
        val month9 = pageView.findViewById<MonthItemView>(R.id.month9)!!
        month9.setOnClickListener(this)
        val month10 = pageView.findViewById<MonthItemView>(R.id.month10)!!
        month10.setOnClickListener(this)
        val month11 = pageView.findViewById<MonthItemView>(R.id.month11)!!
        month11.setOnClickListener(this)
        val month12 = pageView.findViewById<MonthItemView>(R.id.month12)!!
        month12.setOnClickListener(this)

        val year = yearForPosition(position)
        // The title is the stem and branch for the year followed by 年, not the numeric year.
        tvYear.text = String.format("%s%s年", yearNameHelper.getHeavenlyStem(year), yearNameHelper.getEarthlyBranch(year))
        // Starts from now and overwrites year, month and day; the time of day keeps the current
        // clock value. Day 1 keeps each later one-month step from rolling into the next month, so
        // the cells get January to December of year in order.
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.YEAR, year)
        calendar.set(Calendar.MONTH, Calendar.JANUARY)
        calendar.set(Calendar.DATE, 1)
        month1.setTime(calendar.timeInMillis)
        calendar.add(Calendar.MONTH, 1)
        month2.setTime(calendar.timeInMillis)
        calendar.add(Calendar.MONTH, 1)
        month3.setTime(calendar.timeInMillis)
        calendar.add(Calendar.MONTH, 1)
        month4.setTime(calendar.timeInMillis)
        calendar.add(Calendar.MONTH, 1)
        month5.setTime(calendar.timeInMillis)
        calendar.add(Calendar.MONTH, 1)
        month6.setTime(calendar.timeInMillis)
        calendar.add(Calendar.MONTH, 1)
        month7.setTime(calendar.timeInMillis)
        calendar.add(Calendar.MONTH, 1)
        month8.setTime(calendar.timeInMillis)
        calendar.add(Calendar.MONTH, 1)
        month9.setTime(calendar.timeInMillis)
        calendar.add(Calendar.MONTH, 1)
        month10.setTime(calendar.timeInMillis)
        calendar.add(Calendar.MONTH, 1)
        month11.setTime(calendar.timeInMillis)
        calendar.add(Calendar.MONTH, 1)
        month12.setTime(calendar.timeInMillis)

        // The tag keeps the year the page was built for, which can differ from currentYear once
        // the anchor moves.
        pageView.tag = year
        // A rebuilt position replaces its old entry.
        pageViews.put(position, pageView)
        container.addView(pageView)
        return pageView
    }

    // Year shown at a page, relative to the year at basePosition
    private fun yearForPosition(position: Int): Int {
        // One page equals one year, so position 5 pages past the anchor is currentYear + 5, and
        // pages before it give negative offsets.
        val changePosition = position - basePosition
        return currentYear + changePosition
    }


    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // obj is the page view that instantiateItem returned for this position.
        container.removeView(obj as View)
        // Keeps pageViews in step with the views actually attached to the container.
        pageViews.remove(position)
    }
}
