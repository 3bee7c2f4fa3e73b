/*
 * Calendar settings screen: a switch for showing phone calendar events, plus entries that open the
 * text-size, third-party calendar and calendar-file import screens. Enabling the switch goes
 * through PermissionHelper for READ_CALENDAR. Once permission is granted, setPhoneCalendarEnabled
 * stores the setting, starts the application's tasks and posts a schedule-change event; disabling
 * stops those tasks instead. The fragment also remembers the calendar style in effect when the
 * screen was first opened. When the screen is finally left, it asks CalendarStyleManager to
 * refresh if the style now differs.
 */
package cn.cynevik.calendar.android.more.settings.fragment

import android.Manifest
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import cn.cynevik.assistant.android.main.WMApplication
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.base.BaseFragment
import cn.cynevik.calendar.android.bind.activity.CalendarManagerActivity
import cn.cynevik.calendar.android.bind.activity.ImportCalendarActivity
import cn.cynevik.calendar.android.more.settings.activity.TextSizeManagerActivity
import com.kyleduo.switchbutton.SwitchButton
import cn.cynevik.calendar.android.util.ActivityUtils
import cn.cynevik.calendar.android.util.PermissionHelper
import cn.cynevik.calendar.android.util.AppConfig
import cn.cynevik.calendar.android.event.AndroidScheduleChangeEvent
import cn.cynevik.calendar.android.more.settings.AppSettings
import cn.cynevik.calendar.android.util.CalendarStyleManager

class CalendarSettingsFragment : BaseFragment(), PermissionHelper.Host {

    private lateinit var phoneCalendarSwitch: SwitchButton
    private lateinit var thirdPartyCalendarItem: View
    private lateinit var importCalendarItem: View
    /**
     * Style value captured on first creation and kept across recreation, so the exit check
     * compares against the value from when the screen was first opened.
     */
    private var oldCalendarStyle: Int = 0

    private lateinit var readCalendarPermissionHelper: PermissionHelper<Fragment>

    private lateinit var prefs: AppSettings

    override fun getLayoutId(): Int = R.layout.fragment_calendar_settings

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        prefs = AppSettings(context)
        // A saved state means recreation, such as after rotation. The earlier snapshot is restored
        // rather than re-read, since re-reading could already reflect a change made in the
        // meantime.
        oldCalendarStyle = if (savedInstanceState == null) {
            AppConfig.defaultCalendarStyle()
        } else {
            savedInstanceState.getInt("old_calendar_style", AppConfig.defaultCalendarStyle())
        }
        initPermissionHelper()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        phoneCalendarSwitch = findViewByIdNoNull(R.id.sw_show_phone_calendar) as SwitchButton
        thirdPartyCalendarItem = findViewByIdNoNull(R.id.item_third_party_calendar)
        importCalendarItem = findViewByIdNoNull(R.id.item_import_calendar_file)
        // Syncing before bindListeners means the initial setChecked has no listener to trigger.
        syncSwitchWithPrefs()
        bindListeners()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setTitleRes(R.string.calendar_settings_title)
        // The text-size row is wired here from the fragment's root view, separately from the other
        // click targets bound in onViewCreated.
        requireView().findViewById<RelativeLayout>(R.id.rl_text_size).setOnClickListener { openTextSizeSettings(it) }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        readCalendarPermissionHelper.handleRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("old_calendar_style", oldCalendarStyle)
    }

    override fun onStop() {
        super.onStop()
        // Only a real exit counts: removal from the fragment manager or a finishing activity. A
        // configuration change stops the fragment without either, so no refresh happens then.
        if (isRemoving || (activity?.isFinishing == true)) {
            refreshCalendarStyleIfChanged()
        }
    }

    private fun bindListeners() {
        phoneCalendarSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            onPhoneCalendarCheckedChanged(buttonView, isChecked)
        }
        thirdPartyCalendarItem.setOnClickListener { openThirdPartyCalendar(it) }
        importCalendarItem.setOnClickListener { openImportCalendar(it) }
    }

    private fun syncSwitchWithPrefs() {
        phoneCalendarSwitch.setChecked(prefs.isPhoneCalendarEnabled)
    }

    private fun onPhoneCalendarCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Both branches compare with the stored value, which stops re-entry.
        // setPhoneCalendarEnabled stores the new value before calling setChecked, so the echoed
        // event matches the pref and does nothing. Likewise, after a denial, setChecked(false)
        // arrives with the pref already false and is ignored.
        if (!isChecked && prefs.isPhoneCalendarEnabled) {
            setPhoneCalendarEnabled(false)
            return
        }
        if (isChecked && !prefs.isPhoneCalendarEnabled) {
            readCalendarPermissionHelper.requestPermission()
        }
    }

    private fun onPermissionGranted(permission: String, requestCode: Int) {
        setPhoneCalendarEnabled(true)
    }

    private fun onPermissionDenied(permission: String) {
        // Only the switch is reset. A request is made only while the stored value is false, so the
        // stored value is still false here.
        phoneCalendarSwitch.setChecked(false)
    }

    private fun setPhoneCalendarEnabled(enabled: Boolean) {
        if (enabled) {
            prefs.isPhoneCalendarEnabled = true
            phoneCalendarSwitch.setChecked(true)
            WMApplication.getInstance().startTaskIfNeeded()
            AndroidScheduleChangeEvent.notifyChanged()
        } else {
            prefs.isPhoneCalendarEnabled = false
            phoneCalendarSwitch.setChecked(false)
            WMApplication.getInstance().stopTasks()
            AndroidScheduleChangeEvent.notifyChanged()
        }
    }

    private fun refreshCalendarStyleIfChanged() {
        // Example: a screen opened with style 0 and left with style 1 triggers a refresh. Changing
        // to 1 and back to 0 before leaving does not.
        if (oldCalendarStyle != AppConfig.defaultCalendarStyle()) {
            CalendarStyleManager.refresh()
        }
    }

    private fun openTextSizeSettings(@Suppress("UNUSED_PARAMETER") v: View) {
        ActivityUtils.startActivity(activity, TextSizeManagerActivity::class.java)
    }

    private fun openThirdPartyCalendar(@Suppress("UNUSED_PARAMETER") v: View) {
        CalendarManagerActivity.start(requireContext())
    }

    private fun openImportCalendar(@Suppress("UNUSED_PARAMETER") v: View) {
        ImportCalendarActivity.start(requireContext())
    }

    override fun getHostFragment(): Fragment = this

    private fun initPermissionHelper() {
        // Request code 1 tags this request for onRequestPermissionsResult. The Rationale supplies
        // a title and an explanation that calendar access is used to read phone schedules into the
        // app so they can be viewed there.
        readCalendarPermissionHelper = PermissionHelper(this, Manifest.permission.READ_CALENDAR,
            1,
            "需要日历权限，是否授予\"最美日历\"日历权限？",
            "无日历权限",
            PermissionHelper.Rationale("最美日历将会用到您的日历权限", "用于获取手机日历日程，将手机日程保存到最美日历，从而可以在最美日历查看手机日程。"),
            { permission -> onPermissionDenied(permission) },
            { permission, requestCode -> onPermissionGranted(permission, requestCode) })
    }

    companion object
}
