/*
 * Holds a calendar entry's type, action, tag and time in milliseconds; only the type and the time
 * can be read back.
 */
package cn.cynevik.calendar.android.calendar.model;

public class CalendarItem {
    private int type;
    private int action;
    /**
     * A boxed Long, so the tag may be null.
     */
    private Long tag;
    private long timeMillis;

    public CalendarItem(int type, int action, Long tag, long timeMillis) {
        this.type = type;
        this.action = action;
        this.tag = tag;
        this.timeMillis = timeMillis;
    }

    public int getType() {
        return type;
    }

    public long getTimeMillis() {
        return timeMillis;
    }
}
