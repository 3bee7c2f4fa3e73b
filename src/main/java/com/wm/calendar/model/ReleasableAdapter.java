package com.wm.calendar.model;

/**
 * A list page's adapter that holds resources (ads, listeners) to free when its pager is released.
 */
public interface ReleasableAdapter {
    void release();
}
