/*
 * Hosts a ReminderTabFragment and sets the status bar style from the current theme. The fragment
 * is always built with false, whatever the intent holds.
 */
package cn.cynevik.calendar.android.reminder.activity

import android.content.Intent
import cn.cynevik.calendar.android.base.BaseFragmentContainerActivity
import cn.cynevik.calendar.android.reminder.fragment.ReminderTabFragment
import cn.cynevik.calendar.android.util.ActivityUtils
import cn.cynevik.calendar.android.more.settings.theme.ThemeStyles

class ReminderActivity : BaseFragmentContainerActivity<ReminderTabFragment>() {

    override fun createFragment(intent: Intent?): ReminderTabFragment {
        return ReminderTabFragment.newInstance(false)
    }

    private fun applyStatusBarMode(mode: Int) {
        when (mode) {
            // Only mode 21 turns dark status bar mode on; every other value turns it off.
            21 -> {
                ActivityUtils.setStatusBarDarkMode(this, true)
            }

            else -> {
                ActivityUtils.setStatusBarDarkMode(this, false)
            }
        }
    }

    override fun applySkin(skinMap: ThemeStyles?, skinPackName: String?): Boolean {
        // A non-null skin returns true without calling the superclass; only a null skin falls
        // through to super.
        skinMap?.apply {
            applyStatusBarMode(getStatusBarMode())
            return true
        }
        return super.applySkin(skinMap, skinPackName)
    }
}
