/*
 * Launches an edit screen for one subscribed calendar, identified only by its url: start stores
 * SubscribeCalendar.url under the "url" extra, and createFragment copies the whole extras Bundle
 * onto the new fragment's arguments.
 */
package cn.cynevik.calendar.android.bind.activity

import android.content.Context
import android.content.Intent
import cn.cynevik.calendar.android.base.BaseFragmentContainerActivity
import cn.cynevik.calendar.android.bind.fragment.SubscribeCalendarEditFragment
import cn.cynevik.calendar.android.bind.setting.SubscribeCalendar

class SubscribeCalendarEditActivity : BaseFragmentContainerActivity<SubscribeCalendarEditFragment>() {

    override fun createFragment(intent: Intent?): SubscribeCalendarEditFragment {
        return SubscribeCalendarEditFragment().apply {
            // A null intent leaves the fragment with null arguments, so it then receives no url.
            arguments = intent?.extras
        }
    }

    companion object {
        fun start(context: Context, subscribeCalendar: SubscribeCalendar) {
            val intent = Intent(context, SubscribeCalendarEditActivity::class.java).also {
                it.putExtra("url", subscribeCalendar.url)
            }
            context.startActivity(intent)
        }
    }
}
