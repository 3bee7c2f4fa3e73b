/*
 * Keeps the list of subscribed calendars together with a LocalSetting of per-URL hide flags, and
 * the two are linked only by calendar URL. The subscription list goes through AppConfig.persist,
 * while the transient LocalSetting is saved separately through AppSettings.saveLocalSetting. Hide
 * queries and changes go to LocalSetting, adjustLocalSetting prunes flags whose URL has no
 * subscription, and saveChanges writes both parts.
 */
package cn.cynevik.calendar.android.bind.setting

import androidx.annotation.ColorInt
import androidx.annotation.Keep
import cn.cynevik.assistant.android.main.WMApplication
import cn.cynevik.calendar.android.bind.ics.SubscribeIcsCalendarEvent
import cn.cynevik.calendar.android.util.AppConfig
import cn.cynevik.calendar.android.bind.setting.CalendarSetting
import cn.cynevik.calendar.android.more.settings.AppSettings
import cn.cynevik.calendar.android.util.CalendarColorUtils

@Keep
data class SubscribeCalendarSetting(
    var subscribeCalendars: MutableList<SubscribeCalendar> = mutableListOf()
) : CalendarSetting {

    @Transient
    var localSetting = LocalSetting()

    private fun exists(setting: LocalSetting.Setting): Boolean {
        return subscribeCalendars.any { subscribeCalendar ->
            subscribeCalendar.url == setting.url
        }
    }

    fun add(subscribeCalendar: SubscribeCalendar) {
        // contains relies on SubscribeCalendar's equals, so only an equal entry is skipped, and
        // adding it again leaves the list unchanged.
        if (subscribeCalendars.contains(subscribeCalendar)) {
            return
        }
        subscribeCalendars.add(subscribeCalendar)
    }

    // Drops local settings whose calendar is no longer subscribed and saves if anything changed.
    fun adjustLocalSetting() {
        // Removals are gathered first and applied after the loop, so the settings list is not
        // changed while it is being iterated.
        val removeSettings = mutableListOf<LocalSetting.Setting>()
        for (setting in localSetting.settings) {
            if (exists(setting)) {
                continue
            }
            removeSettings.add(setting)
        }
        if (removeSettings.isNotEmpty()) {
            localSetting.settings.removeAll(removeSettings)
            AppSettings(WMApplication.getApp()).saveLocalSetting(localSetting)
        }
    }

    @ColorInt
    fun getCalendarColor(event: SubscribeIcsCalendarEvent): Int {
        // Falls back to CalendarColorUtils.getColor(0) when no subscription has the event's URL or
        // that subscription has a null color.
        return subscribeCalendars.firstOrNull { it.url == event.url }?.color
            ?: CalendarColorUtils.getColor(0)
    }

    override fun toString(): String {
        return WMApplication.getApp().gson.toJson(this)
    }

    fun remove(subscribeCalendar: SubscribeCalendar) {
        subscribeCalendars.remove(subscribeCalendar)
        // Settings are removed by URL match, and nothing is saved here, so saveChanges must follow
        // for the removal to last.
        localSetting.settings.removeAll {
            it.match(subscribeCalendar)
        }
    }

    fun saveChanges() {
        AppConfig.persist(this)
        AppSettings(WMApplication.getApp()).saveLocalSetting(localSetting)
    }

    @Keep
    data class LocalSetting(var settings: MutableList<Setting> = mutableListOf()) {

        /**
         * Looking up an unknown calendar appends a new Setting with hide false, so even isHide can
         * grow the list.
         */
        @Synchronized
        private fun getSetting(calendar: SubscribeCalendar): Setting {
            return settings.firstOrNull { setting: Setting ->
                setting.match(calendar)
            } ?: run {
                val setting = Setting(calendar.url, false)
                settings.add(setting)
                setting
            }
        }

        fun isCalendarHide(event: SubscribeIcsCalendarEvent): Boolean {
            // Unlike getSetting, this adds no entry, and a URL without a setting counts as not
            // hidden.
            return settings.firstOrNull { it.url == event.url }?.hide ?: false
        }

        fun isHide(subscribeCalendar: SubscribeCalendar): Boolean {
            return getSetting(subscribeCalendar).hide
        }

        fun setHide(subscribeCalendar: SubscribeCalendar, hide: Boolean) {
            getSetting(subscribeCalendar).hide = hide
        }

        override fun toString(): String {
            return WMApplication.getApp().gson.toJson(this)
        }

        @Keep
        data class Setting @JvmOverloads constructor(var url: String = "", var hide: Boolean = true) {
            fun match(subscribeCalendar: SubscribeCalendar): Boolean {
                return this.url == subscribeCalendar.url
            }
        }

        companion object {
            @JvmStatic
            fun create(json: String): LocalSetting {
                // Gson returns null for empty input, and this falls back to an empty LocalSetting.
                return WMApplication.getApp().gson.fromJson(json, LocalSetting::class.java)
                    ?: LocalSetting()
            }
        }
    }

    fun isCalendarHide(event: SubscribeIcsCalendarEvent): Boolean {
        return localSetting.isCalendarHide(event)
    }

    fun isHide(subscribeCalendar: SubscribeCalendar) = localSetting.isHide(subscribeCalendar)

    fun setHide(subscribeCalendar: SubscribeCalendar, hide: Boolean) {
        localSetting.setHide(subscribeCalendar, hide)
    }

    companion object {
        @JvmStatic
        fun create(json: String): SubscribeCalendarSetting {
            // Same empty-input fallback, giving a setting with no subscriptions.
            return WMApplication.getApp().gson.fromJson(json, SubscribeCalendarSetting::class.java)
                ?: SubscribeCalendarSetting()
        }
    }
}
