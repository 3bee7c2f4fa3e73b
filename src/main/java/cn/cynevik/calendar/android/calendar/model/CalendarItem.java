package cn.cynevik.calendar.android.calendar.model;

public class CalendarItem {
    private int year;
    private int month;
    private Long tag;
    private long timeMillis;

    /**
     * The tag is a boxed Long and may be null; all four values are stored exactly as given.
     */
    public CalendarItem(int year, int month, Long tag, long timeMillis) {
        this.year = year;
        this.month = month;
        this.tag = tag;
        this.timeMillis = timeMillis;
    }

    public int getYear() {
        return year;
    }

    public long getTimeMillis() {
        return timeMillis;
    }
}
