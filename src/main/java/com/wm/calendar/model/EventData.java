package com.wm.calendar.model;

/**
 * Event with start, end, duration and timestamps, each as a separate long.
 */
public interface EventData {
    String getTitle();

    int getLevel();

    long getStart();

    long getEnd();

    long getCreated();

    long getUpdated();

    long getDuration();

    Object getPayload();

    /** Whether the event takes whole days (the day lists show it without times). */
    default boolean isAllDay() {
        return false;
    }
}
