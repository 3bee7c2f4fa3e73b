package cn.cynevik.calendar.android.calendar.adapter2;

public class ReminderItem implements com.wm.calendar.model.Reminder {

    private cn.cynevik.calendar.android.reminder.model.Reminder reminder;

    public ReminderItem(cn.cynevik.calendar.android.reminder.model.Reminder reminder) {
        this.reminder = reminder;
    }

    /**
     * The id is the display time, so two reminders shown at the same time share an id.
     */
    @Override
    public long getId() {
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
}
