package cn.cynevik.calendar.android.schedule.event;

/**
 * Posted after the schedule categories changed. tag names the writer (a list that already shows its
 * own change skips events with its tag); forceReload asks every list to reload even so.
 */
public class CategoryChangeEvent {

    private final String tag;
    private final boolean forceReload;

    public CategoryChangeEvent(String tag, boolean forceReload) {
        this.tag = tag;
        this.forceReload = forceReload;
    }

    public String getTag() {
        return tag;
    }

    public boolean isForceReload() {
        return forceReload;
    }
}
