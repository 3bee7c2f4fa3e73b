package com.wm.calendar.model;

/**
 * Reminder as seen here: an id, a title and a priority.
 */
public interface Reminder {
    long getId();

    String getTitle();

    int getPriority();

    // ---- Used by the day lists' reminder rows ----

    /** When the reminder falls, in milliseconds. */
    long getTime();

    /** The days left until it (negative when past). */
    int getAmount();

    /** The title without the "还有/已经" suffix. */
    String getContentNoSuffix();

    /** The time of day shown on the row. */
    String getTimeText();

    /** The reminder entity the row stands for. */
    Object getData();
}
