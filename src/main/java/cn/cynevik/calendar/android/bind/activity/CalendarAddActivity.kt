/*
 * Opens a screen that hosts a new CalendarAddFragment, created whatever the incoming intent holds;
 * start passes this class to ActivityUtils instead of building the Intent itself, so no extras are
 * added here.
 */
package cn.cynevik.calendar.android.bind.activity

import android.content.Context
import android.content.Intent
import cn.cynevik.calendar.android.base.BaseFragmentContainerActivity
import cn.cynevik.calendar.android.bind.fragment.CalendarAddFragment
import cn.cynevik.calendar.android.util.ActivityUtils

class CalendarAddActivity : BaseFragmentContainerActivity<CalendarAddFragment>() {
    override fun createFragment(intent: Intent?): CalendarAddFragment {
        return CalendarAddFragment()
    }

    companion object {
        fun start(context: Context) {
            ActivityUtils.startActivity(context, CalendarAddActivity::class.java)
        }
    }
}
