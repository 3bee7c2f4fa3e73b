/*
 * Builds lunar calendar date text from string resources, and counts calendar days between two
 * dates. getFullLunarText joins the year, month and day texts from the three smaller helpers with
 * no separators. The year text appends the plain year number in full-width parentheses after the
 * lunar year name.
 */
package cn.cynevik.calendar.android.reminder.lunar;

import android.content.Context;

import cn.cynevik.calendar.android.R;

import java.util.Calendar;
import java.util.Date;

public class LunarUtils {


    public static String getLunarYearText(Context context, int year) {
        return com.bigkoo.pickerview.utils.ChinaDate.getLunarYearText(year) + "（" + year + "）";
    }

    /**
     * month is used directly as an index into the month array, while the day helper subtracts 1. A
     * leap month gets the leap prefix in front.
     */
    public static String getLunarMonthText(Context context, int month, boolean isLeap) {
        String[] months = context.getResources().getStringArray(R.array.awe_calendar_lunar_month);
        if (!isLeap) {
            return months[month];
        }
        return context.getString(R.string.awe_calendar_lunar_month_leap) + months[month];
    }

    /**
     * day is 1-based: day 1 reads element 0.
     */
    public static String getLunarDayText(Context context, int day) {
        String[] days = context.getResources().getStringArray(R.array.awe_calendar_lunar_day);
        return days[day - 1];
    }

    public static String getFullLunarText(Context context, int year, int month, int day, boolean isLeap) {
        String yearText = getLunarYearText(context, year);
        String monthText = getLunarMonthText(context, month, isLeap);
        String dayText = getLunarDayText(context, day);
        return new StringBuilder(yearText).append(monthText).append(dayText).toString();
    }

    /**
     * 计算两个时间的天数差
     */
    public static int daysBetween(Date smdate, Date bdate) {
        // Measures from the last millisecond of the first date's day to the first millisecond of
        // the second date's day, then rounds up. Same day: -86,399,999 ms gives 0. Next day: 1 ms
        // gives 1. Two days later: 86,400,001 ms gives 2. A bdate one day earlier gives -1.
        Calendar cal = Calendar.getInstance();
        cal.setTime(smdate);
        cal.set(Calendar.MILLISECOND, 999);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.HOUR_OF_DAY, 23);
        long time1 = cal.getTimeInMillis();
        cal.setTime(bdate);
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        long time2 = cal.getTimeInMillis();
        // 8.64E07 is the number of milliseconds in a day.
        double between_days = (time2 - time1) / 8.64E07;

        return (int) Math.ceil(between_days);
    }

}
