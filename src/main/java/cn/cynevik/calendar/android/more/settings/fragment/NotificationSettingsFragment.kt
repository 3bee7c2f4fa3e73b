/*
 * Shows a fixed page about auto-launch and app locking, where one text link opens the system
 * auto-launch settings through ActivityUtils.
 */
package cn.cynevik.calendar.android.more.settings.fragment

import android.os.Bundle
import android.widget.TextView
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.base.BaseFragment
import cn.cynevik.calendar.android.util.ActivityUtils

class NotificationSettingsFragment : BaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_settings_notification
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setTitle("关于自启动与应用锁定")

        // requireView succeeds here because onActivityCreated runs after the fragment's view is
        // created.
        requireView().findViewById<TextView>(R.id.tv_auto_launch_setting).setOnClickListener {
            ActivityUtils.openAutoLaunchSettings(activity)
        }
    }
}
