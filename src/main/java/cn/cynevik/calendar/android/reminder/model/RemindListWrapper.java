package cn.cynevik.calendar.android.reminder.model;

import java.util.List;

/**
 * One load of the reminder list for the home screen and the reminder widgets: the top (sticky)
 * reminder, the reminders falling on the day of the load, and the others.
 */
public final class RemindListWrapper {

    private final Reminder topReminder;
    private final List<Reminder> todayList;
    private final List<Reminder> reminders;

    public RemindListWrapper(Reminder topReminder, List<Reminder> todayList, List<Reminder> reminders) {
        this.topReminder = topReminder;
        this.todayList = todayList;
        this.reminders = reminders;
    }

    /** The sticky reminder (or the first after sorting); null when there is none. */
    public Reminder getTopReminder() {
        return topReminder;
    }

    public List<Reminder> getTodayList() {
        return todayList;
    }

    /** The reminders that are neither the top one nor today's. */
    public List<Reminder> getReminders() {
        return reminders;
    }

    public boolean isEmpty() {
        return topReminder == null && todayList.isEmpty() && reminders.isEmpty();
    }
}
