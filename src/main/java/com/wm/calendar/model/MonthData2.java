package com.wm.calendar.model;

import java.util.ArrayList;

/**
 * Month data. Events, reminders and details come back as ArrayLists, and entries are added through
 * addEntry.
 */
public interface MonthData2 {
    ArrayList<EventData> getEvents();

    void addEntry(NamedPair entry);

    ArrayList<Reminder> getReminders();

    ArrayList<DayDetail> getDetails();

    String getMonthTitle();

    String getSubtitle();

    String getFooter();

    long getStartMillis();

    String getLocale();

    boolean isExpanded();

    boolean isSelected();
}
