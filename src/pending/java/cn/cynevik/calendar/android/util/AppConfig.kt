package cn.cynevik.calendar.android.util

import cn.cynevik.assistant.android.main.WMApplication
import cn.cynevik.calendar.android.bind.setting.BindAccountSetting
import cn.cynevik.calendar.android.bind.setting.SubscribeCalendarSetting
import cn.cynevik.calendar.android.more.settings.AppSettings

/**
 * The app's settings that are whole objects: stored as JSON (Gson) in AppSettings' preferences and
 * read back fresh on every get.
 */
object AppConfig {

    private const val BIND_ACCOUNT_SETTING_KEY = "bind_account_setting"
    private const val SUBSCRIBE_CALENDAR_SETTING_KEY = "subscribe_calendar_setting"

    private fun settings() = AppSettings(WMApplication.getApp())

    /** The bound CalDAV accounts, with their hide flags (saved apart) filled in. */
    @JvmStatic
    fun getBindAccountSetting(): BindAccountSetting {
        val settings = settings()
        val setting = BindAccountSetting.create(settings.getString(BIND_ACCOUNT_SETTING_KEY) ?: "")
        setting.localSetting = BindAccountSetting.LocalSetting.create(settings.bindLocalSetting)
        return setting
    }

    @JvmStatic
    fun saveBindAccountSetting(setting: BindAccountSetting) {
        settings().putString2(BIND_ACCOUNT_SETTING_KEY, WMApplication.getApp().gson.toJson(setting))
    }

    /** The subscribed ICS calendars, with their hide flags (saved apart) filled in. */
    @JvmStatic
    fun getSubscribeCalendarSetting(): SubscribeCalendarSetting {
        val settings = settings()
        val setting = SubscribeCalendarSetting.create(settings.getString(SUBSCRIBE_CALENDAR_SETTING_KEY) ?: "")
        setting.localSetting = SubscribeCalendarSetting.LocalSetting.create(settings.localSetting ?: "")
        return setting
    }

    @JvmStatic
    fun persist(setting: SubscribeCalendarSetting) {
        settings().putString2(SUBSCRIBE_CALENDAR_SETTING_KEY, WMApplication.getApp().gson.toJson(setting))
    }
}
