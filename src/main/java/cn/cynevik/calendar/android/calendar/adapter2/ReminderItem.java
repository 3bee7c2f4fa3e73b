/*
 * Wraps a reminder-module Reminder so the calendar model can read it as a com.wm.calendar
 * Reminder, passing each getter through to a field of the wrapped object; getData returns the
 * wrapped object itself.
 */
package cn.cynevik.calendar.android.calendar.adapter2;

public class ReminderItem implements com.wm.calendar.model.Reminder {

    private cn.cynevik.calendar.android.reminder.model.Reminder reminder;

    public ReminderItem(cn.cynevik.calendar.android.reminder.model.Reminder reminder) {
        this.reminder = reminder;
    }

    @Override
    public long getId() {
        // The id is the reminder's display time in milliseconds, the same value that getTime
        // returns.
        return reminder.getDisplayTimeMs();
    }

    @Override
    public String getTitle() {
        return reminder.getContentSuffix();
    }

    @Override
    public int getPriority() {
        return reminder.getDisplayDays();
    }

    @Override
    public long getTime() {
        return reminder.getDisplayTimeMs();
    }

    @Override
    public int getAmount() {
        return reminder.getDisplayDays();
    }

    @Override
    public String getContentNoSuffix() {
        return reminder.getTitle();
    }

    @Override
    public String getTimeText() {
        // Wraps the display time in a Date and formats it through DateUtils.
        return cn.cynevik.calendar.android.util.DateUtils.formatTime(new java.util.Date(reminder.getDisplayTimeMs()));
    }

    @Override
    public Object getData() {
        return reminder;
    }
}
