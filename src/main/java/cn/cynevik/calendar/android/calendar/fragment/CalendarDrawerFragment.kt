/*
 * Drawer that passes the chosen view type straight to TabRouter as the tab index and then records
 * a page event. Types 0 and 1 are tracked at once, 4 and 5 through the delayed variant, and any
 * other value does nothing.
 */
package cn.cynevik.calendar.android.calendar.fragment

import cn.cynevik.calendar.android.event.TabRouter
import cn.cynevik.calendar.android.CalendarMainActivity
import cn.cynevik.calendar.android.calendar.drawer.AbstractDrawerFragment

class CalendarDrawerFragment : AbstractDrawerFragment() {

    companion object {
        fun createInstance(): CalendarDrawerFragment {
            return CalendarDrawerFragment()
        }
    }

    override fun onViewTypeSelected(type: Int) {
        // For example, type 4 calls navigateTo(4) and then trackPageEventDelayed.
        when (type) {
            0 -> {
                TabRouter.navigateTo(0)
                trackPageEvent()
            }

            1 -> {
                TabRouter.navigateTo(1)
                trackPageEvent()
            }

            4 -> {
                TabRouter.navigateTo(4)
                trackPageEventDelayed()
            }

            5 -> {
                TabRouter.navigateTo(5)
                trackPageEventDelayed()
            }
        }
    }

    override fun getPageName(): String {
        return CalendarMainActivity.CLOSE_DRAWER_EVENT_TAG
    }

    override fun getDrawerTag(): String {
        return "CalendarDrawer"
    }

    override fun getDrawerTitle(): String {
        return "日历"
    }

}
