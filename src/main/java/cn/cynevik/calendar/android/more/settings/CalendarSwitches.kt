package cn.cynevik.calendar.android.more.settings

import cn.cynevik.assistant.android.main.WMApplication
import cn.cynevik.calendar.android.event.ShowFestivalChangeEvent
import cn.cynevik.calendar.android.event.ShowPlanChangeEvent
import cn.cynevik.calendar.android.event.ShowReminderChangeEvent
import cn.cynevik.calendar.android.event.ShowSubsChangeEvent

/**
 * The calendar's display options (holidays, subscribed events, reminder days, to-dos) as the
 * drawers switch them: reading gives the stored setting; writing stores it and posts the matching
 * Show*ChangeEvent so the other drawers and the calendar screens follow.
 */
object CalendarSwitches {

    private val settings: AppSettings
        get() = AppSettings(WMApplication.getInstance())

    var holiday: Boolean
        get() = settings.isShowHoliday
        set(value) {
            settings.setShowHoliday(value)
            ShowFestivalChangeEvent.post(value)
        }

    var subscribe: Boolean
        get() = settings.isCalendarScheduleShowSubs
        set(value) {
            settings.setCalendarScheduleShowSubs(value)
            ShowSubsChangeEvent.post(value)
        }

    var reminder: Boolean
        get() = settings.isShowCalendarReminder
        set(value) {
            settings.setShowCalendarReminder(value)
            ShowReminderChangeEvent.post(value)
        }

    var todo: Boolean
        get() = settings.isShowCalendarPlan
        set(value) {
            settings.setShowCalendarPlan(value)
            ShowPlanChangeEvent.post(value)
        }
}
