/*
 * Opens a screen showing a new ImportCalendarFragment; the fragment receives no arguments because
 * createFragment ignores the intent, and start leaves the launch of this class to ActivityUtils
 * without adding any extras.
 */
package cn.cynevik.calendar.android.bind.activity

import android.content.Context
import android.content.Intent
import cn.cynevik.calendar.android.base.BaseFragmentContainerActivity
import cn.cynevik.calendar.android.bind.fragment.ImportCalendarFragment
import cn.cynevik.calendar.android.util.ActivityUtils

class ImportCalendarActivity : BaseFragmentContainerActivity<ImportCalendarFragment>() {
    override fun createFragment(intent: Intent?): ImportCalendarFragment {
        return ImportCalendarFragment()
    }

    companion object {
        fun start(context: Context) {
            ActivityUtils.startActivity(context, ImportCalendarActivity::class.java)
        }
    }
}
