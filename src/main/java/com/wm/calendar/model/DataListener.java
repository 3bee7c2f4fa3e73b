/*
 * A callback told that a calendar style's data has changed.
 */
package com.wm.calendar.model;

public interface DataListener {
    void notifyChanged(CalendarStyle style);
}
