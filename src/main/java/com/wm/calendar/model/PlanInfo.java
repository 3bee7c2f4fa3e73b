package com.wm.calendar.model;

/**
 * A to-do as a day list shows it (CalendarDayInfoAdapterV2, DayEventAdapter): its text, due time
 * and time text, and the plan it stands for.
 */
public interface PlanInfo {

    String getContent();

    long getTimeMillis();

    String getTimeText();

    Object getEntity();
}
