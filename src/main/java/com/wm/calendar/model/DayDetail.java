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
}
