/*
 * Activity for the daily notice settings screen, which it shows by hosting a new
 * EveryDayNoticeSettingFragment.
 */
package cn.cynevik.calendar.android.more.settings.activity

import android.content.Context
import android.content.Intent
import cn.cynevik.calendar.android.base.BaseFragmentContainerActivity
import cn.cynevik.calendar.android.more.settings.fragment.EveryDayNoticeSettingFragment
import cn.cynevik.calendar.android.util.ActivityUtils

/**
 * Hosts EveryDayNoticeSettingFragment. start hands this class to ActivityUtils.launch.
 */
class EveryDayNoticeSettingActivity : BaseFragmentContainerActivity<EveryDayNoticeSettingFragment>() {
    /**
     * The intent is ignored, so no extras reach the fragment.
     */
    override fun createFragment(intent: Intent?): EveryDayNoticeSettingFragment {
        return EveryDayNoticeSettingFragment()
    }

    companion object {
        fun start(context: Context){
            ActivityUtils.launch(context, EveryDayNoticeSettingActivity::class.java)
        }
    }
}
