/*
 * Shows one year per page in an effectively endless ViewPager, with twelve month views and a
 * stem-branch year title on each page. A month tap goes either to a caller-supplied callback or to
 * a month pager screen. Page positions map to years through baseIndex and baseYear.
 * instantiateItem builds a page from that mapping and records it in views, and destroyItem removes
 * it again. setPrimaryItem moves both anchors to the page being shown, so baseYear names the shown
 * year that onClick passes on. setBaseYear changes the anchor year, and getItemPosition makes the
 * pager rebuild every page.
 */
package cn.cynevik.calendar.android.calendar.adapter

import android.app.Activity
import android.content.Context
import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.calendar.activity.CalendarMonthPagerActivity
import cn.cynevik.calendar.android.calendar.view.MonthItemView
import com.wm.calendar.util.LunarCalendar
import java.util.Calendar

/**
 * When listener is non-null, it replaces the default navigation to the month pager on every month
 * tap.
 */
class CalendarYearPagerAdapter(
    private val context: Context,
    private var baseYear: Int,
    private val listener: ((year: Int, month: Int) -> Unit)? = null
) : PagerAdapter(), View.OnClickListener {
    /**
     * Holds the live pages keyed by pager position. An entry exists only between instantiateItem
     * and destroyItem for that position.
     */
    private val views: ArrayMap<Int, View> = ArrayMap()
    // start in the middle so the pager can scroll in both directions
    private var baseIndex = Int.MAX_VALUE / 2
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val lunarCalendar = LunarCalendar()


    /**
     * Example: with baseIndex B and baseYear Y, position B+3 gives Y+3 and position B-1 gives Y-1.
     */
    private fun positionToYear(position: Int) = position - baseIndex + baseYear

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as View)
        views.remove(position)
    }

    /**
     * Returning POSITION_NONE makes each notifyDataSetChanged destroy and recreate all pages,
     * which is what lets setBaseYear refresh the titles and months.
     */
    override fun getItemPosition(item: Any): Int {
        return POSITION_NONE
    }

    /**
     * baseIndex is kept as it is, so the page at the anchor position now shows the new year and
     * its neighbors shift with it. Passing the current year does nothing.
     */
    fun setBaseYear(year: Int) {
        if (year != baseYear) {
            baseYear = year
            notifyDataSetChanged()
        }
    }

    fun getBaseYear(): Int {
        return baseYear
    }

    /**
     * Returns the live map itself, so its contents change as pages are created and destroyed.
     */
    fun getViews(): ArrayMap<Int, View> {
        return views
    }

    /**
     * Inflates a fresh page on each call, points all twelve month views at this adapter's onClick,
     * and adds the page to both the container and views.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = inflater.inflate(R.layout.calendar_view_item_year_layout, container, false)
        val yearNameTv = view.findViewById<TextView>(R.id.id_year_name)!!
        val janItemView = view.findViewById<MonthItemView>(R.id.id_january)!!
        janItemView.setOnClickListener(this)
        val febItemView = view.findViewById<MonthItemView>(R.id.id_february)!!
        febItemView.setOnClickListener(this)
        val marItemView = view.findViewById<MonthItemView>(R.id.id_march)!!
        marItemView.setOnClickListener(this)
        val aprItemView = view.findViewById<MonthItemView>(R.id.id_april)!!
        aprItemView.setOnClickListener(this)
        val mayItemView = view.findViewById<MonthItemView>(R.id.id_may)!!
        mayItemView.setOnClickListener(this)
        val junItemView = view.findViewById<MonthItemView>(R.id.id_june)!!
        junItemView.setOnClickListener(this)
        val julItemView = view.findViewById<MonthItemView>(R.id.id_julay)!!
        julItemView.setOnClickListener(this)
        val augItemView = view.findViewById<MonthItemView>(R.id.id_august)!!
        augItemView.setOnClickListener(this)
        val sepItemView = view.findViewById<MonthItemView>(R.id.id_september)!!
        sepItemView.setOnClickListener(this)
        val octItemView = view.findViewById<MonthItemView>(R.id.id_october)!!
        octItemView.setOnClickListener(this)
        val novItemView = view.findViewById<MonthItemView>(R.id.id_november)!!
        novItemView.setOnClickListener(this)
        val decItemView = view.findViewById<MonthItemView>(R.id.id_december)!!
        decItemView.setOnClickListener(this)
        val year = positionToYear(position)
        // The title is the year's heavenly stem and earthly branch from LunarCalendar, followed by
        // the character 年.
        yearNameTv.text = String.format(
            "%s%s年",
            lunarCalendar.getHeavenlyStem(year),
            lunarCalendar.getEarthlyBranch(year)
        )
        // Only year, month and day are set here; the hour, minute and other fields keep the values
        // of the current time.
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.YEAR, year)
        calendar.set(Calendar.MONTH, Calendar.JANUARY)
        calendar.set(Calendar.DAY_OF_MONTH, 1)

        janItemView.setTime(calendar.timeInMillis)
        // Because counting starts from day 1, each add lands on the first of the next month, so no
        // month-end clamping can occur.
        calendar.add(Calendar.MONTH, 1)
        febItemView.setTime(calendar.timeInMillis)
        calendar.add(Calendar.MONTH, 1)
        marItemView.setTime(calendar.timeInMillis)
        calendar.add(Calendar.MONTH, 1)
        aprItemView.setTime(calendar.timeInMillis)
        calendar.add(Calendar.MONTH, 1)
        mayItemView.setTime(calendar.timeInMillis)
        calendar.add(Calendar.MONTH, 1)
        junItemView.setTime(calendar.timeInMillis)
        calendar.add(Calendar.MONTH, 1)
        julItemView.setTime(calendar.timeInMillis)
        calendar.add(Calendar.MONTH, 1)
        augItemView.setTime(calendar.timeInMillis)
        calendar.add(Calendar.MONTH, 1)
        sepItemView.setTime(calendar.timeInMillis)
        calendar.add(Calendar.MONTH, 1)
        octItemView.setTime(calendar.timeInMillis)
        calendar.add(Calendar.MONTH, 1)
        novItemView.setTime(calendar.timeInMillis)
        calendar.add(Calendar.MONTH, 1)
        decItemView.setTime(calendar.timeInMillis)
        // The page carries its year as its tag, so a page taken from getViews can be matched to
        // its year without the position mapping.
        view.tag = year
        views.put(position, view)
        container.addView(view)
        return view
    }

    override fun isViewFromObject(view: View, item: Any): Boolean {
        return view == item
    }

    /**
     * With Int.MAX_VALUE pages and the anchor in the middle, there are about a billion pages in
     * each direction.
     */
    override fun getCount(): Int {
        return Int.MAX_VALUE
    }

    /**
     * Months are passed 1-based (January is 1), unlike Calendar.MONTH. The year is baseYear, which
     * setPrimaryItem keeps equal to the shown page's year. When listener is non-null, its invoke
     * returns Unit, so the elvis branch does not run. When listener is null, context must be an
     * Activity or the cast throws, and the tapped month view becomes the shared element.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.id_january -> {
                listener?.invoke(baseYear, 1) ?: CalendarMonthPagerActivity.startWithSharedElement(
                    context as Activity,
                    v,
                    context.getString(R.string.text_trans_name_year),
                    baseYear,
                    1
                )
            }
            R.id.id_february -> {
                listener?.invoke(baseYear, 2) ?: CalendarMonthPagerActivity.startWithSharedElement(
                    context as Activity,
                    v,
                    context.getString(R.string.text_trans_name_year),
                    baseYear,
                    2
                )
            }
            R.id.id_march -> {
                listener?.invoke(baseYear, 3) ?: CalendarMonthPagerActivity.startWithSharedElement(
                    context as Activity,
                    v,
                    context.getString(R.string.text_trans_name_year),
                    baseYear,
                    3
                )
            }
            R.id.id_april -> {
                listener?.invoke(baseYear, 4) ?: CalendarMonthPagerActivity.startWithSharedElement(
                    context as Activity,
                    v,
                    context.getString(R.string.text_trans_name_year),
                    baseYear,
                    4
                )
            }
            R.id.id_may -> {
                listener?.invoke(baseYear, 5) ?: CalendarMonthPagerActivity.startWithSharedElement(
                    context as Activity,
                    v,
                    context.getString(R.string.text_trans_name_year),
                    baseYear,
                    5
                )
            }
            R.id.id_june -> {
                listener?.invoke(baseYear, 6) ?: CalendarMonthPagerActivity.startWithSharedElement(
                    context as Activity,
                    v,
                    context.getString(R.string.text_trans_name_year),
                    baseYear,
                    6
                )
            }
            R.id.id_julay -> {
                listener?.invoke(baseYear, 7) ?: CalendarMonthPagerActivity.startWithSharedElement(
                    context as Activity,
                    v,
                    context.getString(R.string.text_trans_name_year),
                    baseYear,
                    7
                )
            }
            R.id.id_august -> {
                listener?.invoke(baseYear, 8) ?: CalendarMonthPagerActivity.startWithSharedElement(
                    context as Activity,
                    v,
                    context.getString(R.string.text_trans_name_year),
                    baseYear,
                    8
                )
            }
            R.id.id_september -> {
                listener?.invoke(baseYear, 9) ?: CalendarMonthPagerActivity.startWithSharedElement(
                    context as Activity,
                    v,
                    context.getString(R.string.text_trans_name_year),
                    baseYear,
                    9
                )
            }
            R.id.id_october -> {
                listener?.invoke(baseYear, 10) ?: CalendarMonthPagerActivity.startWithSharedElement(
                    context as Activity,
                    v,
                    context.getString(R.string.text_trans_name_year),
                    baseYear,
                    10
                )
            }
            R.id.id_november -> {
                listener?.invoke(baseYear, 11) ?: CalendarMonthPagerActivity.startWithSharedElement(
                    context as Activity,
                    v,
                    context.getString(R.string.text_trans_name_year),
                    baseYear,
                    11
                )
            }
            R.id.id_december -> {
                listener?.invoke(baseYear, 12) ?: CalendarMonthPagerActivity.startWithSharedElement(
                    context as Activity,
                    v,
                    context.getString(R.string.text_trans_name_year),
                    baseYear,
                    12
                )
            }
            else -> {
                // nothing
            }
        }
    }

    /**
     * Re-anchors on the page now shown: baseYear becomes that page's year and baseIndex its
     * position, so positionToYear gives every position the same year as before. Example: with
     * anchor (B, Y) and current page B+2, the anchor becomes (B+2, Y+2), and B+5 still maps to
     * Y+5.
     */
    override fun setPrimaryItem(container: ViewGroup, position: Int, item: Any) {
        super.setPrimaryItem(container, position, item)
        this.baseYear = positionToYear(position)
        this.baseIndex = position
    }


    fun getContext(): Context {
        return context
    }

}
