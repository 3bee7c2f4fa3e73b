package cn.cynevik.calendar.android.calendar.model;

/**
 * Posted on the event bus when a date is picked (the year pager's month pick, the calendar): the
 * month is one-based.
 */
public class DateSelectedEvent {

    private final int year;
    private final int month;
    private final int day;

    public DateSelectedEvent(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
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
}
