package cn.cynevik.calendar.android.util;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class CalendarUtils {

    public static Calendar getCalendar() {
        // Uses a fixed UTC+8 offset with no daylight saving, whatever the device zone is.
        return Calendar.getInstance(TimeZone.getTimeZone("GMT+8"), Locale.CHINA);
    }
}
