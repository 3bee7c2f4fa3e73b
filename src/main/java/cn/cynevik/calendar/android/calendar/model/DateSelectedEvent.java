package cn.cynevik.calendar.android.calendar.model;

/** EventBus event: a date was picked (month 1-12), for the calendar and schedule pages to show. */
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
