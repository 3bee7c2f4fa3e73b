/*
 * Activity for the message settings screen. It hosts a new MessageSettingFragment and passes none
 * of the launching intent to it.
 */
package cn.cynevik.calendar.android.more.settings.activity

import android.content.Intent
import cn.cynevik.calendar.android.base.BaseFragmentContainerActivity
import cn.cynevik.calendar.android.more.settings.fragment.MessageSettingFragment

class MessageSettingActivity : BaseFragmentContainerActivity<MessageSettingFragment>() {

    override fun createFragment(intent: Intent?): MessageSettingFragment {
        return MessageSettingFragment()
    }

    companion object {
    }
}
