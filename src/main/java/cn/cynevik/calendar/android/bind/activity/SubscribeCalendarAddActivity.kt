/*
 * Hosts a new SubscribeCalendarAddFragment that receives no arguments, since createFragment never
 * reads the intent; start launches it from the given Context through an explicit Intent that
 * carries no extras.
 */
package cn.cynevik.calendar.android.bind.activity

import android.content.Context
import android.content.Intent
import cn.cynevik.calendar.android.base.BaseFragmentContainerActivity
import cn.cynevik.calendar.android.bind.fragment.SubscribeCalendarAddFragment

class SubscribeCalendarAddActivity : BaseFragmentContainerActivity<SubscribeCalendarAddFragment>() {

    override fun createFragment(intent: Intent?): SubscribeCalendarAddFragment {
        return SubscribeCalendarAddFragment()
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, SubscribeCalendarAddActivity::class.java))
        }
    }
}
