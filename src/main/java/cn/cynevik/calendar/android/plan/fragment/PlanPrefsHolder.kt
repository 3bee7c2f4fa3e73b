/*
 * A function object that builds a new AppSettings for the application instance on every call.
 */
package cn.cynevik.calendar.android.plan.fragment

import cn.cynevik.assistant.android.main.WMApplication
import cn.cynevik.calendar.android.more.settings.AppSettings

internal object PlanPrefsHolder : () -> AppSettings {
    override fun invoke(): AppSettings {
        return AppSettings(WMApplication.getInstance())
    }
}
