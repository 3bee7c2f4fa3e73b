package cn.cynevik.calendar.android.util

import java.util.Calendar
import java.util.TimeZone

/** Moves imported all-day times into the device's time zone (ImportCalendarViewModel). */
object TimeZoneUtils {

    /**
     * All-day iCalendar dates arrive as UTC midnights (ical4j's default for DATE values), the end
     * exclusive. Calls back with the device-zone start of the first day, the end (23:59:59) of the
     * last day (an end not after the start makes a one-day event) and the device zone's id.
     */
    @JvmStatic
    fun adjustAllDay(startMillis: Long, endMillis: Long, callback: (Long, Long, String) -> Unit) {
        val utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        val local = Calendar.getInstance()
        utc.timeInMillis = startMillis
        local.clear()
        local.set(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DAY_OF_MONTH))
        val start = local.timeInMillis
        utc.timeInMillis = if (endMillis > startMillis) endMillis - 1 else startMillis
        local.clear()
        local.set(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DAY_OF_MONTH), 23, 59, 59)
        callback(start, local.timeInMillis, TimeZone.getDefault().id)
    }
}
