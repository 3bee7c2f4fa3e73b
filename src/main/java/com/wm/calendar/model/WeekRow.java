/*
 * Seven day slots for one week, plus a caller-given size.
 */
package com.wm.calendar.model;

public class WeekRow {
    public CalendarInfo[] days = new CalendarInfo[7];
    public int size;

    public WeekRow(int l) {
        size = l;
    }
}
