/*
 * An immutable picked date posted on the bus. The tag names the screen that asked, so each
 * receiver can pick out its own result.
 */
package cn.cynevik.calendar.android.event;

import cn.cynevik.calendar.android.util.EventBusUtils;

/**
 * Bus message: a day was picked (month 1 to 12) for the screen that asked with this tag.
 */
public class SelectDayEvent {

    private final String tag;
    private final int year;
    private final int month;
    /**
     * month is 1-based as the class comment states: March is 3, unlike java.util.Calendar's 2.
     */
    private final int day;

    public SelectDayEvent(String tag, int year, int month, int day) {
        this.tag = tag;
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public String getTag() {
        return tag;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    /**
     * Builds the event and posts it in one step.
     */
    public static void post(String tag, int year, int month, int day) {
        EventBusUtils.post(new SelectDayEvent(tag, year, month, day));
    }
}
