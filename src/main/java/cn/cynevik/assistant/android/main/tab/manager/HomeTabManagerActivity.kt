/*
 * Hosts HomeTabManagerFragment in a fragment container activity. It also defines the boolean
 * intent extras that report whether the home-tab settings or the today drawer setting changed.
 */
package cn.cynevik.assistant.android.main.tab.manager

import android.content.Intent
import cn.cynevik.calendar.android.base.BaseFragmentContainerActivity

class HomeTabManagerActivity : BaseFragmentContainerActivity<HomeTabManagerFragment>() {

    companion object {

        private const val HOME_TAB_SETTING_CHANGED = "home_tab_setting_changed"
        private const val TODAY_DRAWER_ENABLED_CHANGED = "home_today_drawer_enabled_changed"

        fun putHomeTabSettingChanged(intent: Intent, changed: Boolean) {
            intent.putExtra(HOME_TAB_SETTING_CHANGED, changed)
        }

        fun putTodayDrawerEnabledChanged(intent: Intent, changed: Boolean) {
            intent.putExtra(TODAY_DRAWER_ENABLED_CHANGED, changed)
        }
    }

    /**
     * The intent is not read, so every call returns a fresh fragment with no arguments.
     */
    override fun createFragment(intent: Intent): HomeTabManagerFragment = HomeTabManagerFragment()
}
