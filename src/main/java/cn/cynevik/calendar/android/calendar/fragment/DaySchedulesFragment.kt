package cn.cynevik.calendar.android.calendar.fragment

import android.os.Bundle

import androidx.viewpager.widget.ViewPager

import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.base.BaseFragment
import cn.cynevik.calendar.android.calendar.adapter.SchedulePagerTransformer

import com.wm.calendar.model.CalendarInfo as CalendarDay

class DaySchedulesFragment : BaseFragment() {

    /**
     * This is looked up from the current view on each use, so it must not be read before the view
     * exists or after it is destroyed, because view!! would throw.
     */
    private val viewPager: ViewPager get() = view!!.findViewById<ViewPager>(R.id.vp_day_schedules)!!
    private var selectedDay: CalendarDay? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_day_schedules
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A saved state takes precedence over the arguments. Both are read under the same
        // "day_parcel" key.
        savedInstanceState?.let {
            selectedDay = it.getParcelable<CalendarDay>("day_parcel") ?: arguments?.getParcelable<CalendarDay>("day_parcel")
        } ?: run {
            selectedDay = arguments?.getParcelable("day_parcel")
        }
        // Without a day, the pager is left unconfigured.
        selectedDay?.let {
            // start in the middle so the pager can be scrolled in both directions
            viewPager.currentItem = Int.MAX_VALUE / 2
            viewPager.setPageTransformer(false, SchedulePagerTransformer())
            val dimensionPixelOffset = resources.getDimensionPixelSize(R.dimen.view_pager_page_margin)
            viewPager.pageMargin = dimensionPixelOffset
            // This keeps up to 5 pages alive on each side of the current one, so 11 pages in all.
            viewPager.offscreenPageLimit = 5
        }
    }

    companion object {
    }
}
