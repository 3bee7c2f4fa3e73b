/*
 * Turns epoch milliseconds, Dates and Calendars into Chinese date, time, weekday and relative-day
 * text, and computes day, week and year boundaries, mostly in the device's default time zone. Most
 * formatters build on createFormat, daysBetween and getNearbyDayLabel. daysBetween gives a local
 * day offset, getNearbyDayLabel maps offsets -2..2 to resource labels, and formatSmartDateTime
 * uses that label before falling back to a year-aware date pattern. The boundary helpers either
 * change a caller's Calendar in place or return {start, end} pairs in milliseconds, while the
 * *Seconds helpers return epoch seconds. Weekday names come either from inline branches or from
 * the application's string arrays.
 */
package cn.cynevik.calendar.android.util;

import android.text.TextUtils;

import cn.cynevik.calendar.android.R;
import cn.cynevik.assistant.android.main.WMApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

    public static Date currentDate() {
        return new Date();
    }

    /**
     * Every pattern is formatted with Locale.CHINA, and a new SimpleDateFormat is built on each
     * call, so no formatter instance is shared between callers or threads.
     */
    public static SimpleDateFormat createFormat(String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA);
    }

    // 年月
    public static String currentYearMonth() {
        // A single M gives the month without a leading zero, so month 3 prints as "3月".
        return createFormat("yyyy年M月").format(currentDate());
    }

    public static String formatFullDateTime(Date date) {
        return createFormat("yyyy年M月d日 HH:mm:ss").format(date);
    }

    public static String formatDateTimeNoSeconds(Date date) {
        return createFormat("yyyy年M月d日 HH:mm").format(date);
    }

    public static String formatChineseDate(Date date) {
        return createFormat("yyyy年M月d日").format(date);
    }

    public static String formatYearMonth(Date date) {
        return createFormat("yyyy年M月").format(date);
    }

    public static String formatMonthDay(Date date) {
        return createFormat("M月d日").format(date);
    }

    public static String formatTime(Date date) {
        return createFormat("HH:mm").format(date);
    }

    /**
     * A moment within two local days of today gets getNearbyDayLabel's resource label plus HH:mm.
     * Any other day falls back to the full date with hours and minutes.
     */
    public static String formatDateWithTime(Date date) {
        String day = getNearbyDayLabel(date.getTime());
        if (!TextUtils.isEmpty(day)) {

            return day + " " + formatTime(date);
        }
        return formatDateTimeNoSeconds(date);
    }

    /**
     * Builds today's text as month, day and a one-character weekday after 周, with no year.
     * Calendar's month is zero-based, hence the +1. DAY_OF_WEEK runs from 1 (Sunday) to 7
     * (Saturday), and the branches map these to 日 and 一 through 六.
     */
    public static String formatTodayWithWeekday() {
        Calendar calendar = Calendar.getInstance();
        String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
        String day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        String dayOfWeek = String.valueOf(calendar.get(Calendar.DAY_OF_WEEK));
        if ("1".equals(dayOfWeek)) {
            dayOfWeek = "日";
        } else if ("2".equals(dayOfWeek)) {
            dayOfWeek = "一";
        } else if ("3".equals(dayOfWeek)) {
            dayOfWeek = "二";
        } else if ("4".equals(dayOfWeek)) {
            dayOfWeek = "三";
        } else if ("5".equals(dayOfWeek)) {
            dayOfWeek = "四";
        } else if ("6".equals(dayOfWeek)) {
            dayOfWeek = "五";
        } else if ("7".equals(dayOfWeek)) {
            dayOfWeek = "六";
        }
        return month + "月" + day + "日 " + "周" + dayOfWeek;
    }

    /**
     * Returns today's midnight plus 24 hours, in epoch seconds. The millisecond field keeps the
     * current value, but dividing by 1000 drops it, so the result lands on a whole second.
     */
    public static long getTomorrowStartSeconds() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.add(Calendar.HOUR, 24);
        return calendar.getTimeInMillis() / 1000;
    }

    /**
     * Returns local midnight of today in epoch seconds. The leftover milliseconds of the current
     * time are discarded by the division by 1000. isPastTime and isBeforeToday compare against
     * this value.
     */
    public static long getTodayStartSeconds() {
        Calendar zerocalendar = Calendar.getInstance();
        zerocalendar.set(Calendar.HOUR_OF_DAY, 0);
        zerocalendar.set(Calendar.MINUTE, 0);
        zerocalendar.set(Calendar.SECOND, 0);
        return zerocalendar.getTimeInMillis() / 1000;
    }

    /**
     * Nothing at or after the current millisecond is past. For an earlier time, isDate false
     * always counts it as past. isDate true converts it to seconds and tests it against today's
     * window from today's start up to tomorrow's start.
     */
    public static boolean isPastTime(long time, boolean isDate) {
        if (System.currentTimeMillis() > time) {

            if (isDate) {
                time = time / 1000;
                // Time is in milliseconds. A past date-only item still counts as not past while it
                // falls inside today. Today's exact start is inside today.
                return (time < DateUtils.getTodayStartSeconds() || time >= getTomorrowStartSeconds());
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Names the local day that contains the given moment, relative to today: 前天, 昨天, 今天, 明天 or 后天,
     * and null for anything else. Each boundary is built by stepping 24 hours from today's
     * midnight. Each window is half-open (start inclusive, end exclusive) and compared in whole
     * seconds.
     */
    public static String getRelativeDayName(Calendar day) {
        Calendar beforeDayBegin = Calendar.getInstance();
        beforeDayBegin.set(Calendar.HOUR_OF_DAY, 0);
        beforeDayBegin.set(Calendar.MINUTE, 0);
        beforeDayBegin.set(Calendar.SECOND, 0);
        // clone snapshots each boundary before the shared Calendar is moved another 24 hours.
        // Without it, every boundary variable would refer to the same moved object.
        Calendar todayBegin = (Calendar) beforeDayBegin.clone();
        beforeDayBegin.add(Calendar.HOUR, -24);
        Calendar yesterdayBegin = (Calendar) beforeDayBegin.clone();
        beforeDayBegin.add(Calendar.HOUR, -24);
        Calendar dayBeforeYesterdayBegin = (Calendar) beforeDayBegin.clone();

        Calendar afterDayBegin = Calendar.getInstance();
        afterDayBegin.set(Calendar.HOUR_OF_DAY, 0);
        afterDayBegin.set(Calendar.MINUTE, 0);
        afterDayBegin.set(Calendar.SECOND, 0);

        afterDayBegin.add(Calendar.HOUR, 24);
        Calendar tomorrowBegin = (Calendar) afterDayBegin.clone();
        afterDayBegin.add(Calendar.HOUR, 24);
        Calendar dayAfterTomorrowBegin = (Calendar) afterDayBegin.clone();
        afterDayBegin.add(Calendar.HOUR, 24);
        Calendar dayAfterAfterTomorrowBegin = (Calendar) afterDayBegin.clone();

        // Example: a moment 30 hours after today's midnight is at or after tomorrowBegin and
        // before dayAfterTomorrowBegin, so it is named 明天. A moment three days back matches no
        // branch and stays null.
        String day_name = null;
        if (day.getTimeInMillis() / 1000 < todayBegin.getTimeInMillis() / 1000 &&
                day.getTimeInMillis() / 1000 >= yesterdayBegin.getTimeInMillis()/1000) {
            day_name = "昨天";
        } else if (day.getTimeInMillis() / 1000 < tomorrowBegin.getTimeInMillis() / 1000 && day.getTimeInMillis() / 1000 >= todayBegin.getTimeInMillis() / 1000) {
            day_name = "今天";
        } else if (day.getTimeInMillis() / 1000 < yesterdayBegin.getTimeInMillis() / 1000 && day.getTimeInMillis() / 1000 >= dayBeforeYesterdayBegin.getTimeInMillis() / 1000) {
            day_name = "前天";
        } else if (day.getTimeInMillis() / 1000 >= tomorrowBegin.getTimeInMillis() / 1000 && day.getTimeInMillis() / 1000 < dayAfterTomorrowBegin.getTimeInMillis() / 1000) {
            day_name = "明天";
        } else if (day.getTimeInMillis() / 1000 < dayAfterAfterTomorrowBegin.getTimeInMillis() / 1000 && day.getTimeInMillis() / 1000 >= dayAfterTomorrowBegin.getTimeInMillis() / 1000) {
            day_name = "后天";
        }
        return day_name;
    }

    public static String formatRelativeTime(long time, boolean hasHourMinute, boolean appendWeekDay) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(time);
        return formatRelativeCalendar(day, hasHourMinute, appendWeekDay);
    }

    /**
     * Combines getRelativeDayName, zero-padded hour and minute, the weekday and the date. With
     * appendWeekDay false and a day name present, only the name (and the time, if requested) is
     * returned. Otherwise the date is shown, the day name takes the weekday's slot when there is
     * one, and the year is prefixed only when it differs from the current year.
     */
    public static String formatRelativeCalendar(Calendar time_calendar, boolean hasHourMinute, boolean appendWeekDay) {
        String dayName = getRelativeDayName(time_calendar);

        String hourOfDay = String.valueOf(time_calendar.get(Calendar.HOUR_OF_DAY));
        // Pads by hand, so hour 9 becomes "09" and hour 9 with minute 5 prints as "09:05".
        if (hourOfDay.length() == 1)
            hourOfDay = "0" + hourOfDay;
        String minute = String.valueOf(time_calendar.get(Calendar.MINUTE));
        if (minute.length() == 1)
            minute = "0" + minute;

        if (!appendWeekDay && dayName != null) {
            if (hasHourMinute) {
                return dayName + " " + hourOfDay + ":" + minute;
            } else {
                return dayName;
            }
        }

        //load week day
        String weekDay = dayName;
        // dayName is null outside the five named days, and only then is the weekday spelled out.
        // Example: a moment tomorrow at 09:05 with both flags true yields the month and day, then
        // "明天 09:05", with no weekday.
        if (TextUtils.isEmpty(weekDay)) {
            weekDay = String.valueOf(time_calendar.get(Calendar.DAY_OF_WEEK));
            if ("1".equals(weekDay)) {
                weekDay = "周日";
            } else if ("2".equals(weekDay)) {
                weekDay = "周一";
            } else if ("3".equals(weekDay)) {
                weekDay = "周二";
            } else if ("4".equals(weekDay)) {
                weekDay = "周三";
            } else if ("5".equals(weekDay)) {
                weekDay = "周四";
            } else if ("6".equals(weekDay)) {
                weekDay = "周五";
            } else if ("7".equals(weekDay)) {
                weekDay = "周六";
            }
        }
        String month = String.valueOf(time_calendar.get(Calendar.MONTH) + 1);
        String date = String.valueOf(time_calendar.get(Calendar.DATE));

        // The target's year is compared with the current year, so a target in another calendar
        // year gets a "yyyy年" prefix even if it is only days away.
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        int targetYear = time_calendar.get(Calendar.YEAR);
        String year = "";
        if (currentYear != targetYear) {
            year = targetYear + "年";
        }
        if (hasHourMinute) {
            return year + month + "月" + date + "日" + " " + weekDay + " " + hourOfDay + ":" + minute;
        } else {
            return year + month + "月" + date + "日" + " " + weekDay;
        }
    }

    /**
     * Unlike createFormat, this formatter is built without a locale argument, so it uses the
     * device's default locale.
     */
    public static String formatTimeOfDay(Calendar calendar) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(new Date(calendar.getTimeInMillis()));
    }

    /**
     * Two moments fall on the same day when their local day numbers from daysBetween match.
     */
    public static boolean isSameDay(long millis1, long millis2) {
        return daysBetween(millis1, millis2) == 0;
    }

    // day difference computed in the device's time zone
    public static int daysBetween(long millis1, long millis2) {
        TimeZone zone = TimeZone.getDefault();
        // Adding each instant's own zone offset turns it into local wall-clock milliseconds, and
        // dividing by 86400000 gives a local day number. The result is positive when millis1 falls
        // on a later day. Example: 00:30 tomorrow against 23:30 today gives 1, though the two are
        // only an hour apart.
        return (int) ((millis1 + zone.getOffset(millis1)) / 86400000L - (millis2 + zone.getOffset(millis2)) / 86400000L);
    }

    // first|end moment of one year
    public static long getYearTimestamp(int year, boolean isEnd) {
        Calendar calendar = Calendar.getInstance();
        // clear() resets every field, milliseconds included. Without isEnd, the result is 1
        // January 00:00:00.000 of the year in the default zone; with isEnd, it is 31 December
        // 23:59:59.000.
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        if (isEnd) {
            calendar.set(Calendar.MONTH, Calendar.DECEMBER);
            calendar.set(Calendar.DAY_OF_MONTH, 31);
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
        }
        return calendar.getTimeInMillis();
    }

    /**
     * Changes the caller's Calendar to 00:00:00.000 of its current day, keeping its date and zone.
     */
    public static void clearTimeOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 00);
        calendar.set(Calendar.MINUTE, 00);
        calendar.set(Calendar.SECOND, 00);
        calendar.set(Calendar.MILLISECOND, 00);
    }

    /**
     * Milliseconds are zeroed, so the value is 23:59:59.000, and a moment at 23:59:59.500 is later
     * than it.
     */
    public static void setEndOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 00);
    }

    /**
     * Returns {start, end} in milliseconds for the local day that contains target: its midnight
     * first, then its 23:59:59.000. One Calendar serves for both because setEndOfDay overwrites
     * only time fields.
     */
    public static long[] getDayRange(long target) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(target);
        clearTimeOfDay(calendar);
        long start = calendar.getTimeInMillis();
        setEndOfDay(calendar);
        long end = calendar.getTimeInMillis();
        return new long[]{start, end};
    }

    public static void setHourStart(Calendar calendar, int hour) {
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Sets 08:00:00.000 first and then adds one calendar day. DATE arithmetic keeps the wall-clock
     * hour.
     */
    public static void setNextDayEightAm(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 8);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DATE, 1);
    }

    /**
     * The range runs from target's local midnight to 08:00 of the following day, normally 32
     * hours.
     */
    public static long[] getDayRangeUntilEightAm(long target) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(target);
        clearTimeOfDay(calendar);
        long start = calendar.getTimeInMillis();
        setNextDayEightAm(calendar);
        long end = calendar.getTimeInMillis();
        return new long[]{start, end};
    }

    /**
     * DAY_OF_WEEK is 1 for Sunday through 7 for Saturday, so each string array must hold at least
     * seven entries, starting with Sunday. withPrefix selects day_of_week_sort instead of
     * day_of_week.
     */
    public static String getWeekdayName(long target, boolean withPrefix) {
        Calendar targetCal = Calendar.getInstance();
        targetCal.setTimeInMillis(target);

        int day_of_week = targetCal.get(Calendar.DAY_OF_WEEK);
        String[] weekdayItems = WMApplication.getInstance().getResources().getStringArray((withPrefix ? R.array.day_of_week_sort : R.array.day_of_week));
        return weekdayItems[day_of_week - 1];
    }

    /**
     * nearDays is the target's day minus today's, so offsets -2..2 index entries 0..4 of day_sort.
     * The array must list two days ago first and two days ahead last. Example: tomorrow gives 1,
     * which is index 3. Any other offset returns an empty string, which callers test with
     * TextUtils.isEmpty.
     */
    public static String getNearbyDayLabel(long target) {
        int nearDays = daysBetween(target, System.currentTimeMillis());

        if (nearDays < -2 || nearDays > 2) {
            return "";
        }

        String[] daySortItems = WMApplication.getInstance().getResources().getStringArray(R.array.day_sort);

        return daySortItems[nearDays + 2];
    }

    public static String formatSmartDate(long time, boolean hasWeekday) {
        return formatSmartDateTime(time, hasWeekday, true);
    }

    /**
     * currentYear is read before the same Calendar is moved to the target. For a nearby day,
     * hasWeekday false puts "M月d日" before the label, and hasTime appends HH:mm; hasWeekday true
     * leaves just the label. Example: tomorrow at 09:05 with hasWeekday false and hasTime true
     * gives the month-day, day_sort's index-3 label, then 09:05. Other days show the year only
     * when it is not the current one.
     */
    public static String formatSmartDateTime(long timeMillis, boolean hasWeekday, boolean hasTime) {
        Date date = new Date(timeMillis);
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);

        calendar.setTimeInMillis(timeMillis);
        int targetYear = calendar.get(Calendar.YEAR);

        String dayLabel = getNearbyDayLabel(timeMillis);
        if (!TextUtils.isEmpty(dayLabel)) {
            if (!hasWeekday) {
                String monthDay = formatMonthDay(date);
                dayLabel = monthDay + " " + dayLabel;
            }
            if (hasTime) {
                String timeFormat = formatTime(date);
                dayLabel = dayLabel + " " + timeFormat;
            }
            return dayLabel;
        }
        if (currentYear == targetYear) {
            return createFormat(hasTime ? "M月d日 HH:mm" : "M月d日").format(date);
        } else {
            return createFormat(hasTime ? "yyyy年M月d日 HH:mm" : "yyyy年M月d日").format(date);
        }
    }

    /**
     * withLabel is passed as hasWeekday, so true drops the month-day before a nearby label. The
     * time is never included, and the prefixed weekday name is always appended after a space.
     */
    public static String formatSmartDateAndTime(long timeMillis, boolean withLabel) {
        String dateTimeLabel = formatSmartDateTime(timeMillis, withLabel, false);
        String weekdayLabel = getWeekdayName(timeMillis, true);
        return dateTimeLabel + " " + weekdayLabel;
    }

    // 1...30天前，1..n个月前，...
    public static String formatTimeAgo(long timestamp){
        // dayDiff counts days back from today, so a positive value is in the past. Future moments
        // get the full date. Past days are counted in 30-day months: 30 gives "30天前", 31 gives
        // "1个月前" and 75 gives "2个月前".
        int dayDiff = daysBetween(currentDate().getTime(), timestamp);
        if(dayDiff == 0){
            return "今天";
        }else if(dayDiff < 0){
            return formatChineseDate(new Date(timestamp));
        }else if(dayDiff > 30){
            return (dayDiff / 30) +"个月前";
        }else{
            return dayDiff+"天前";
        }
    }

    // ---- the other names the tree's callers use for the members above ----

    public static SimpleDateFormat dateFormat(String pattern) {
        return createFormat(pattern);
    }

    public static SimpleDateFormat getFormat(String pattern) {
        return createFormat(pattern);
    }

    public static String formatDate(Date date) {
        return formatChineseDate(date);
    }

    public static String formatDate(long time) {
        return formatChineseDate(new Date(time));
    }

    public static String formatDateTime(long time) {
        return formatDateTimeNoSeconds(new Date(time));
    }

    /** The key schedule list items are grouped under (ScheduleListItem's dateKey). */
    public static String formatDateKey(Date date) {
        return formatYearMonth(date);
    }

    /** month is Calendar's zero-based month: 0 gives "1月". */
    public static String getMonthName(int month) {
        return (month + 1) + "月";
    }

    public static String formatDate(long timeMillis, boolean hasWeekday, boolean hasTime) {
        return formatSmartDateTime(timeMillis, hasWeekday, hasTime);
    }

    public static String formatMillis(long timeMillis, boolean hasWeekday, boolean hasTime) {
        return formatSmartDateTime(timeMillis, hasWeekday, hasTime);
    }

    public static String formatCommonDateWeek(long timeMillis, boolean hasWeekday, boolean hasTime) {
        return formatSmartDateTime(timeMillis, hasWeekday, hasTime);
    }

    public static String formatDateWithWeek(long timeMillis, boolean withLabel) {
        return formatSmartDateAndTime(timeMillis, withLabel);
    }

    public static String formatDay(Calendar calendar, boolean hasHourMinute, boolean appendWeekDay) {
        return formatRelativeCalendar(calendar, hasHourMinute, appendWeekDay);
    }

    public static String getDayLabel(long target) {
        return getNearbyDayLabel(target);
    }

    public static String formatWeek(long target, boolean withPrefix) {
        return getWeekdayName(target, withPrefix);
    }

    public static String formatWeekday(long target, boolean withPrefix) {
        return getWeekdayName(target, withPrefix);
    }

    public static String getWeekDesc(long target, boolean withPrefix) {
        return getWeekdayName(target, withPrefix);
    }

    public static String getWeekdayText(long target, boolean withPrefix) {
        return getWeekdayName(target, withPrefix);
    }

    /**
     * Returns daysBetween's signed count rather than only -1, 0 or 1; for example, 2 when millis1
     * is two local days after millis2.
     */
    public static int compareDay(long millis1, long millis2) {
        return daysBetween(millis1, millis2);
    }

    public static boolean isToday(long millis) {
        return isSameDay(millis, System.currentTimeMillis());
    }

    /** Earlier than today's midnight. */
    public static boolean isBeforeToday(long millis) {
        // Compared in whole seconds against getTodayStartSeconds, so exactly midnight is not
        // before today, while any earlier second is.
        return millis / 1000 < getTodayStartSeconds();
    }

    /**
     * Gives the same result as isPastTime, as does isOverdue below.
     */
    public static boolean isExpired(long time, boolean isDate) {
        return isPastTime(time, isDate);
    }

    public static boolean isOverdue(long time, boolean isDate) {
        return isPastTime(time, isDate);
    }

    public static long[] getTimeRange(long target) {
        return getDayRange(target);
    }

    /**
     * This and the next five setters only call clearTimeOfDay on the caller's Calendar.
     */
    public static void setDayStart(Calendar calendar) {
        clearTimeOfDay(calendar);
    }

    public static void setToDayStart(Calendar calendar) {
        clearTimeOfDay(calendar);
    }

    public static void setStartOfDay(Calendar calendar) {
        clearTimeOfDay(calendar);
    }

    public static void toStartOfDay(Calendar calendar) {
        clearTimeOfDay(calendar);
    }

    public static void startOfDay(Calendar calendar) {
        clearTimeOfDay(calendar);
    }

    public static void setLocalMidnight(Calendar calendar) {
        clearTimeOfDay(calendar);
    }

    /**
     * This and the next four setters only call setEndOfDay, leaving the Calendar at 23:59:59.000.
     */
    public static void setDayEnd(Calendar calendar) {
        setEndOfDay(calendar);
    }

    public static void setToDayEnd(Calendar calendar) {
        setEndOfDay(calendar);
    }

    public static void toEndOfDay(Calendar calendar) {
        setEndOfDay(calendar);
    }

    public static void endOfDay(Calendar calendar) {
        setEndOfDay(calendar);
    }

    public static void setLocalEndOfDay(Calendar calendar) {
        setEndOfDay(calendar);
    }

    /**
     * A moment's text for the widgets: relative gives formatRelativeTime's day name ("明天 09:05"),
     * otherwise formatSmartDateTime's date.
     */
    public static String formatTime(long timeMillis, boolean hasWeekday, boolean hasTime, boolean relative) {
        // The relative branch passes hasTime as hasHourMinute and hasWeekday as appendWeekDay, in
        // swapped order compared with this method's parameters.
        return relative ? formatRelativeTime(timeMillis, hasTime, hasWeekday) : formatSmartDateTime(timeMillis, hasWeekday, hasTime);
    }

    // ---- more members the pending callers use ----

    public static Date now() {
        return currentDate();
    }

    /** The time of day, "HH:mm". */
    public static String formatTimeOfDay(Date date) {
        return formatTime(date);
    }

    /** formatSmartDateTime without the weekday: a nearby-day label or the date, with hasTime the time too. */
    public static String formatTime(long timeMillis, boolean hasTime) {
        return formatSmartDateTime(timeMillis, false, hasTime);
    }

    /** The four-flag form of formatTime(long, boolean, boolean, boolean). */
    public static String formatDate(long timeMillis, boolean hasWeekday, boolean hasTime, boolean relative) {
        return formatTime(timeMillis, hasWeekday, hasTime, relative);
    }

    /** The date, "yyyy年M月d日", as seen in the given time zone. */
    public static String formatDateInZone(long timeMillis, java.util.TimeZone timeZone) {
        SimpleDateFormat format = createFormat("yyyy年M月d日");
        // The zone is set on this formatter only. The day boundary follows timeZone rather than
        // the device default, so one instant can print as different dates in different zones.
        format.setTimeZone(timeZone);
        return format.format(new Date(timeMillis));
    }

    /**
     * The time from start to end as days, hours and minutes, e.g. "1天2小时5分钟"; leading zero
     * parts are left out, and under a minute gives "0分钟".
     */
    public static String formatDuration(long startMillis, long endMillis) {
        // Negative spans are clamped to zero, and any remainder under a minute is truncated.
        // Example: 93,784,000 ms is 1563 minutes, giving 1 day, 1563/60 = 26, 26 % 24 = 2 hours,
        // and 1563 % 60 = 3 minutes, so "1天2小时3分钟". Hours are shown whenever days are, so exactly
        // 1440 minutes gives "1天0小时0分钟".
        long minutes = Math.max(0L, endMillis - startMillis) / 60000L;
        long days = minutes / (24 * 60);
        long hours = minutes / 60 % 24;
        StringBuilder text = new StringBuilder();
        if (days > 0) {
            text.append(days).append("天");
        }
        if (days > 0 || hours > 0) {
            text.append(hours).append("小时");
        }
        return text.append(minutes % 60).append("分钟").toString();
    }

    /**
     * Whole weeks (weeks starting on Sunday) from the week of base to the week of millis: positive
     * when millis lies in a later week.
     */
    public static int getWeekDelta(long millis, long base) {
        // Rounded, so a daylight-saving hour between the two week starts does not change the count.
        return (int) Math.round((weekStart(millis) - weekStart(base)) / (7.0 * 86400000L));
    }

    /**
     * Moves to local midnight, then back DAY_OF_WEEK - 1 days to that week's Sunday. A Wednesday
     * (4) goes back 3 days; a Sunday (1) stays put.
     */
    private static long weekStart(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        clearTimeOfDay(calendar);
        calendar.add(Calendar.DAY_OF_MONTH, 1 - calendar.get(Calendar.DAY_OF_WEEK));
        return calendar.getTimeInMillis();
    }

    /** formatTime of the calendar's moment. */
    public static String formatTime(Calendar calendar) {
        // Formats calendar.getTime() with the Locale.CHINA HH:mm pattern. The formatter applies
        // the device's default time zone, not the calendar's own zone.
        return formatTime(calendar.getTime());
    }
}
