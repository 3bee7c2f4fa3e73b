package cn.cynevik.calendar.android.calendar.event;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * One event as the day views draw it (TodaySchedulesTimeView, TodaySchedulesAllDayView,
 * DetailTimeViewV2): the entity it stands for (a schedule, plan, reminder or SubscriptEventPair),
 * its title, times and colour, and the layout state the views compute (rect, side-by-side group,
 * column, parent and nested children, compact title). Ordered by start time.
 */
public class CalendarEvent implements Comparable<CalendarEvent> {

    private final Object data;
    private String title;
    private long startTime;
    private long endTime;
    private final boolean allDay;
    private final int color;
    private int iconRes;
    private int iconColor;

    private final RectF rect = new RectF();
    private List<CalendarEvent> group;
    private int column;
    private CalendarEvent parentEvent;
    private final List<CalendarEvent> children = new ArrayList<>();
    private boolean compact;

    public CalendarEvent(Object data, String title, long startTime, long endTime, boolean allDay, int color) {
        this.data = data;
        this.title = title == null ? "" : title;
        this.startTime = startTime;
        this.endTime = endTime;
        this.allDay = allDay;
        this.color = color;
    }

    public Object getData() {
        return data;
    }

    public String getTitle() {
        return title;
    }

    /** The title under the name the compact list reads. */
    public String getContent() {
        return title;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public boolean isAllDay() {
        return allDay;
    }

    /** The event colour: the accent bar and the edit block. */
    public int getColor() {
        return color;
    }

    public int getAccentColor() {
        return color;
    }

    public int getBarColor() {
        return color;
    }

    /** The block's fill: the event colour at 20% opacity. */
    public int getBackgroundColor() {
        return (color & 0x00FFFFFF) | 0x33000000;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getIconColor() {
        return iconColor;
    }

    public CalendarEvent setIcon(int iconRes, int iconColor) {
        this.iconRes = iconRes;
        this.iconColor = iconColor;
        return this;
    }

    // ---- layout state, set by the views ----

    public RectF getRect() {
        return rect;
    }

    public List<CalendarEvent> getGroup() {
        return group;
    }

    public void setGroup(List<CalendarEvent> group) {
        this.group = group;
    }

    public boolean hasGroup() {
        return group != null && !group.isEmpty();
    }

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public CalendarEvent getParentEvent() {
        return parentEvent;
    }

    public void setParentEvent(CalendarEvent parentEvent) {
        this.parentEvent = parentEvent;
    }

    public CalendarEvent getParent() {
        return parentEvent;
    }

    public void setParent(CalendarEvent parent) {
        this.parentEvent = parent;
    }

    public List<CalendarEvent> getChildren() {
        return children;
    }

    public boolean hasChildren() {
        return !children.isEmpty();
    }

    public void addChild(CalendarEvent child) {
        children.add(child);
    }

    public void removeChild(CalendarEvent child) {
        children.remove(child);
    }

    /** Whether the block is short, so its title is drawn small. */
    public boolean isCompact() {
        return compact;
    }

    public void setCompact(boolean compact) {
        this.compact = compact;
    }

    public boolean isShort() {
        return compact;
    }

    public void setShort(boolean isShort) {
        this.compact = isShort;
    }

    /** Clears the group, column, parent, children and compact flag of the previous layout. */
    public void resetLayout() {
        group = null;
        column = 0;
        parentEvent = null;
        children.clear();
        compact = false;
    }

    @Override
    public int compareTo(CalendarEvent other) {
        return Long.compare(startTime, other.startTime);
    }
}
