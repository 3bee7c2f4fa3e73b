package cn.cynevik.calendar.android.util;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class CalendarUtils {

    public static Calendar getCalendar() {
        // Uses a fixed UTC+8 offset with no daylight saving, whatever the device zone is.
        return Calendar.getInstance(TimeZone.getTimeZone("GMT+8"), Locale.CHINA);
    }

    /** Whether lunar dates and festivals are shown (the calendar setting). */
    public static boolean isLunarEnabled() {
        return new cn.cynevik.calendar.android.more.settings.AppSettings(
                cn.cynevik.assistant.android.main.WMApplication.getInstance()).isShowLunar();
    }

    /** A calendar at the current moment in the device's time zone (the schedule detail screens). */
    public static Calendar newCalendar() {
        return Calendar.getInstance();
    }

    // ---- day texts of the calendar screens (device time zone, Chinese) ----

    private static final String[] WEEKDAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    /** The weekday of a moment, e.g. "周一". */
    public static String formatWeekday(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        return WEEKDAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /** The date of a moment, e.g. "2024年5月16日". */
    public static String formatDate(long timeMillis) {
        return new java.text.SimpleDateFormat("yyyy年M月d日", Locale.CHINA).format(new java.util.Date(timeMillis));
    }

    /** The lunar month and day of a moment, e.g. "农历四月初九" (com.wm.calendar.util.LunarCalendar). */
    public static String formatLunarDate(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        return "农历" + new com.wm.calendar.util.LunarCalendar().getLunarDate(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }

    /** The calendar's text size, -1 (small) to 2 (larger): CalendarHelper's calendar size. */
    public static int getTextSize(android.content.Context context) {
        return com.wm.calendar.util.CalendarHelper.getCalendarSize(context);
    }

    public static void setTextSize(android.content.Context context, int size) {
        com.wm.calendar.util.CalendarHelper.setCalendarSize(context, size);
    }
}
