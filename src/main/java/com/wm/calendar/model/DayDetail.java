package com.wm.calendar.model;

/**
 * Day detail entry whose payload and extra are untyped Objects.
 */
public interface DayDetail {
    String getTitle();

    String getNote();

    long getTimestamp();

    Object getPayload();

    Object getExtra();

    int getLevel();

    String getColor();

    // ---- Used by the day lists' subscription rows ----

    /** The detail's time text (what getColor holds for a subscription event). */
    default String bookTimeStr() {
        return getColor();
    }

    /** The icon to load for the row; null for none. */
    default String getIconUrl() {
        return null;
    }

    /** The drawable shown while the icon loads; 0 for none. */
    default int getPlaceholderRes() {
        return 0;
    }
}
