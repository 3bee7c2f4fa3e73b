/*
 * Configures the schedule page's drawer with a fixed tag and title, the main activity's
 * close-drawer tag as page name, and view-type choice turned off.
 */
package cn.cynevik.calendar.android.schedule.fragment

import cn.cynevik.calendar.android.CalendarMainActivity
import cn.cynevik.calendar.android.calendar.drawer.AbstractDrawerFragment

class ScheduleDrawerFragment : AbstractDrawerFragment() {

    companion object {
    }

    override fun getPageName(): String = CalendarMainActivity.CLOSE_DRAWER_EVENT_TAG

    override fun getDrawerTag(): String = "ScheduleDrawer"

    override fun getDrawerTitle(): String = "日程"

    override fun isViewTypeEnabled(): Boolean = false
}
