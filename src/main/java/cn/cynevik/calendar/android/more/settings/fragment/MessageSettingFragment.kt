/*
 * Shows the message settings screen: a switch that reads and writes the message-notification flag
 * in AppSettings, and rows that open the daily reminder settings, a WeChat reminder screen and the
 * notification settings screen. AppSettings is created in onCreate, so it exists before
 * onViewCreated finds the views, loads the switch state and attaches listeners. The WeChat row is
 * hidden after its listener is attached, so that listener cannot be reached while the row stays
 * gone.
 */
package cn.cynevik.calendar.android.more.settings.fragment

import android.os.Bundle
import android.view.View
import cn.cynevik.assistant.android.wechat.WeChatRemindActivity
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.base.BaseFragment
import cn.cynevik.calendar.android.more.settings.activity.EveryDayNoticeSettingActivity
import cn.cynevik.calendar.android.more.settings.activity.NotificationSettingsActivity
import com.kyleduo.switchbutton.SwitchButton
import cn.cynevik.calendar.android.util.ActivityUtils
import cn.cynevik.calendar.android.more.settings.AppSettings

class MessageSettingFragment : BaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_message_setting
    }

    private lateinit var prefs: AppSettings

    private lateinit var switchMessageNotification: SwitchButton
    private lateinit var itemEveryDayNotification: View
    private lateinit var itemWeChatNotification: View
    private lateinit var itemAboutNotification: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        prefs = AppSettings(requireContext())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        switchMessageNotification = findViewByIdNoNull(R.id.switch_item_message_notification)
        itemEveryDayNotification = findViewByIdNoNull(R.id.item_every_day_notification)
        itemWeChatNotification = findViewByIdNoNull(R.id.item_wechat_notification)
        itemAboutNotification = findViewByIdNoNull(R.id.item_about_notification)
        
        // The stored state is applied before the listener is attached, so loading it does not
        // write the same value back to AppSettings.
        loadSwitchState()
        bindClickListeners()

        //微信提醒隐藏
        itemWeChatNotification.visibility = View.GONE
    }

    private fun loadSwitchState() {
        switchMessageNotification.isChecked = prefs.isMessageNotificationEnabled()
    }

    private fun bindClickListeners() {
        // Every toggle is saved at once; there is no separate confirm step.
        switchMessageNotification.setOnCheckedChangeListener { _, isChecked ->
            prefs.setMessageNotificationEnabled(isChecked)
        }
        
        itemEveryDayNotification.setOnClickListener {
            EveryDayNoticeSettingActivity.start(requireContext())
        }
        
        itemWeChatNotification.setOnClickListener {
            ActivityUtils.startActivity(context, WeChatRemindActivity::class.java)
        }
        
        itemAboutNotification.setOnClickListener {
            ActivityUtils.startActivity(activity, NotificationSettingsActivity::class.java)
        }
    }
}
