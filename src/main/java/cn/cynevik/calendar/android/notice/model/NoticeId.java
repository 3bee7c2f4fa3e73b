package cn.cynevik.calendar.android.notice.model;

/**
 * Posted when the date changes between time ticks; holds the time of that tick, fixed when
 * constructed.
 */
public class NoticeId {

    private long timeMillis;

    public NoticeId(long timeMillis) {
        this.timeMillis = timeMillis;
    }
}
