package cn.cynevik.widget.picker;

import java.util.AbstractList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The items of a day wheel: one label ("3月5日 周二") per day from 1900-01-01 to 2100-12-31, so
 * that item i is the i-th day of that range. indexOf/dayAt convert between items and times.
 */
public class MonthDayLabels extends AbstractList<String> {
    private static final String[] WEEKDAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final long FIRST_DAY = utcDay(1900, 0, 1);
    private static final int SIZE = (int) ((utcDay(2100, 11, 31) - FIRST_DAY) / DAY) + 1;

    private static long utcDay(int year, int month, int day) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(year, month, day);
        return c.getTimeInMillis();
    }

    @Override
    public int size() {
        return SIZE;
    }

    @Override
    public String get(int index) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(dayAt(index));
        return String.format(Locale.CHINA, "%d月%d日 %s", c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH), WEEKDAYS[c.get(Calendar.DAY_OF_WEEK) - 1]);
    }

    /** The item of the local day holding timeMillis. */
    public static int indexOf(long timeMillis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeMillis);
        long day = utcDay(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        return (int) Math.max(0, Math.min(SIZE - 1, (day - FIRST_DAY) / DAY));
    }

    /** Local midnight of the day of item index. */
    public static long dayAt(int index) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.setTimeInMillis(FIRST_DAY + (long) index * DAY);
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DAY_OF_MONTH));
        return c.getTimeInMillis();
    }
}
