/*
 * Hosts a new CalendarManagerFragment on each createFragment call and ignores the intent; start
 * hands this activity's class to ActivityUtils, so this code passes no extras and the fragment
 * gets no arguments from here.
 */
package cn.cynevik.calendar.android.bind.activity

import android.content.Context
import android.content.Intent
import cn.cynevik.calendar.android.base.BaseFragmentContainerActivity
import cn.cynevik.calendar.android.bind.fragment.CalendarManagerFragment
import cn.cynevik.calendar.android.util.ActivityUtils

class CalendarManagerActivity : BaseFragmentContainerActivity<CalendarManagerFragment>() {
    override fun createFragment(intent: Intent?): CalendarManagerFragment {
        return CalendarManagerFragment()
    }

    companion object {
        fun start(context: Context) {
            ActivityUtils.startActivity(context, CalendarManagerActivity::class.java)
        }
    }
}
