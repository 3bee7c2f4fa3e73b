package cn.cynevik.calendar.android.event;

/** Posted on the first resume of a new day, with the time it was noticed. */
public class TodayChangeEvent {
    private final long time;

    public TodayChangeEvent(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }
}
