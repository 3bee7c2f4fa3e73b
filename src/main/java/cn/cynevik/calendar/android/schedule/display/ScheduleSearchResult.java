/*
 * Turns search hits into a flat list for display: a header item of type 0 with no schedule, then
 * one type-1 item per schedule, each carrying the query. Empty input leaves the list empty with no
 * header, and appendItems adds the header first when starting from empty.
 */
package cn.cynevik.calendar.android.schedule.display;

import cn.cynevik.calendar.android.schedule.model.Schedule;

import java.util.ArrayList;
import java.util.List;

/**
 * 日程搜索结果
 */
public class ScheduleSearchResult {
    private List<ScheduleDisplayItem> items;
    private String query;

    public ScheduleSearchResult(String query, List<Schedule> schedules) {
        this.items = new ArrayList<>();
        this.query = query;
        buildItems(schedules);
    }

    public String getQuery() {
        return query;
    }

    public int getCount() {
        // The header is not counted: three hits give four items and a count of 3.
        return items.isEmpty() ? 0 : (items.size() - 1);
    }

    /**
     * Returns the list itself, so the caller's changes show up here.
     */
    public List<ScheduleDisplayItem> getItems() {
        return this.items;
    }

    private void buildItems(List<Schedule> schedules) {
        if (schedules == null || schedules.isEmpty()) {
            return;
        }

        // header
        items.add(new ScheduleDisplayItem(0, null, query));

        // content
        for (Schedule schedule : schedules) {
            items.add(new ScheduleDisplayItem(1, schedule, query));
        }
    }

    /**
     * 追加搜索结果
     */
    public void appendItems(List<ScheduleDisplayItem> items) {
        if (items == null || items.isEmpty()) {
            return;
        }

        if (this.items.isEmpty()) {
            this.items.add(new ScheduleDisplayItem(0, null, query));
        }

        this.items.addAll(items);
    }
}
