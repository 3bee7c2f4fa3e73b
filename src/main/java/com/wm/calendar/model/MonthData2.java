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

    // ---- Used by the day info list (CalendarDayInfoAdapterV2) ----

    /** The day's to-dos; none are kept in this model. */
    default java.util.List<PlanInfo> planInfos() {
        return java.util.Collections.emptyList();
    }

    /** The day's public holiday name: the locale of a rest day. */
    default String getHoliday() {
        return isExpanded() ? getLocale() : null;
    }

    /** The solar term falling on the day, or "". */
    default String getSolarTerm() {
        String[] date = getFooter().split("-");
        return com.wm.calendar.util.LunarCalendar.findSolarTerm(Integer.parseInt(date[0]), Integer.parseInt(date[1]), Integer.parseInt(date[2]));
    }

    default long getDateMillis() {
        return getStartMillis();
    }
}
