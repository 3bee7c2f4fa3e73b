/*
 * Bundles one reminder with a list of reminders so a single object carries both, and reports
 * whether either has content.
 */
package cn.cynevik.calendar.android.reminder.type;

import cn.cynevik.calendar.android.reminder.model.Reminder;

import java.util.List;

public class ReminderHolder {

    Reminder reminder;
    List<Reminder> reminders;

    public ReminderHolder(Reminder reminder, List<Reminder> reminders) {
        this.reminder = reminder;
        this.reminders = reminders;
    }

    public Reminder getReminder() {
        return reminder;
    }

    public List<Reminder> getReminders() {
        return reminders;
    }

    public boolean hasData() {
        // Empty only when the single reminder is null and the list is null or has no items; either
        // part alone counts as data.
        if (reminder == null && (reminders == null || reminders.isEmpty())) {
            return false;
        } else {
            return true;
        }
    }

}
