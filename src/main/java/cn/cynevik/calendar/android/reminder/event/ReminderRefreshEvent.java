/*
 * Puts the given reminder into a fresh event object and posts it on the default EventBus for
 * subscribers of this event class.
 */
package cn.cynevik.calendar.android.reminder.event;

import cn.cynevik.calendar.android.reminder.model.Reminder;

import org.greenrobot.eventbus.EventBus;

public class ReminderRefreshEvent {

    private Reminder reminder;

    public static void post(Reminder reminder) {
        ReminderRefreshEvent event = new ReminderRefreshEvent();
        event.reminder = reminder;
        EventBus.getDefault().post(event);
    }
}
