/*
 * Converts the weekly agenda layout between ViewMode and the stored value in AppSettings, both
 * ways.
 */
package cn.cynevik.calendar.android.calendar.adapter

import cn.cynevik.assistant.android.main.WMApplication
import cn.cynevik.calendar.android.more.settings.AppSettings

/**
 * The weekly agenda's layout (WeekSchedulePagerAdapter.ViewMode) as stored in the settings.
 */
object ViewModeStore {

    /**
     * A getter, so each read or write builds a fresh AppSettings on the application instance.
     */
    private val settings: AppSettings
        get() = AppSettings(WMApplication.getInstance())

    fun getMode(): WeekSchedulePagerAdapter.ViewMode =
        WeekSchedulePagerAdapter.ViewMode.fromValue(settings.weekSchedulesViewMode)

    fun setMode(mode: WeekSchedulePagerAdapter.ViewMode) {
        // Stores the mode's value, which getMode maps back through fromValue.
        settings.weekSchedulesViewMode = mode.value
    }
}
