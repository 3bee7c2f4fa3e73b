package cn.cynevik.calendar.android.widget

/** Refreshes every kind of home-screen widget the app has (after data changed outside the app screens). */
object WidgetUtils {

    @JvmStatic
    fun updateAll() {
        WMTodoAppWidgetProvider.update()
        WMCalendarAppWidgetProvider.update()
        WMCalendarSchAppWidgetProvider.update()
        WMReminder2AppWidgetProvider.update()
        WMReminderCardAppWidgetProvider.update()
        WMReminderCardSmallAppWidgetProvider.update()
        WMTodoGrade4AppWidgetProvider.update()
    }
}
