/*
 * Supplies the pages of a plan screen's pager. Each page is a SingleTypePlanFragment for one type
 * of the plan given by planId, and its tab title comes from a string array at the same index.
 * FragmentPagerAdapter calls getCount first, then getItem and getPageTitle for each position below
 * that count.
 */
package cn.cynevik.calendar.android.plan.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.plan.detail.SingleTypePlanFragment

import cn.cynevik.calendar.android.util.ResourceUtils

class PlanTypePagerAdapter(fm: FragmentManager, private val planId: Long) :
    FragmentPagerAdapter(fm) {

    /**
     * Position p maps to type p + 1, so page 0 shows type 1 and page 3 shows type 4.
     */
    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> SingleTypePlanFragment.newInstance(1, planId)
            1 -> SingleTypePlanFragment.newInstance(2, planId)
            2 -> SingleTypePlanFragment.newInstance(3, planId)
            3 -> SingleTypePlanFragment.newInstance(4, planId)
            4 -> SingleTypePlanFragment.newInstance(5, planId)
            else -> SingleTypePlanFragment.newInstance(1, planId)
        }
    }

    override fun getCount(): Int {
        return 4
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // The title array needs at least getCount entries, or this index throws.
        return ResourceUtils.getStringArray(R.array.weplan_cycle_level_titles)[position]
    }
}
