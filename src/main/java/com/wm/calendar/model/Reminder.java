package com.wm.calendar.model;

/**
 * Reminder as seen here: an id, a title and a priority.
 */
public interface Reminder {
    long getId();

    String getTitle();

    int getPriority();
}
