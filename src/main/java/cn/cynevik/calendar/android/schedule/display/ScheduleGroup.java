/*
 * Holds one section of the schedule list: its time bounds, whether it is today, and its rows.
 */
package cn.cynevik.calendar.android.schedule.display;

import java.util.List;

/**
 * 分组项目
 */
public class ScheduleGroup {

    private boolean today;
    private long startTime;
    private long endTime;
    private List<ScheduleListItem> items;

    public ScheduleGroup(long afterTime, long beforeTime, boolean today, List<ScheduleListItem> items) {
        this.startTime = afterTime;
        this.endTime = beforeTime;
        this.today = today;
        this.items = items;
    }

    public boolean isToday() {
        return today;
    }

    public List<ScheduleListItem> getItems() {
        return items;
    }

    /**
     * A null row list and an empty one both count as having no items.
     */
    public boolean hasItems() {
        return items != null && !items.isEmpty();
    }
}
