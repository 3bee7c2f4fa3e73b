/*
 * Carries a list of RemindType entries and a message string to subscribers; post builds the event
 * and hands it to EventBusUtils.post, and subscribers read both values back through the getters.
 */
package cn.cynevik.calendar.android.reminder.event;

import cn.cynevik.calendar.android.reminder.type.RemindType;
import cn.cynevik.calendar.android.util.EventBusUtils;

import java.util.List;

public class ReminderListEvent {

    private List<RemindType> reminders;
    private String message;

    public ReminderListEvent(List<RemindType> list, String msg) {
        reminders = list;
        message = msg;
    }

    public static void post(List<RemindType> list, String msg) {
        EventBusUtils.post(new ReminderListEvent(list, msg));
    }

    public List<RemindType> getReminders() {
        return reminders;
    }

    public String getMessage() {
        return message;
    }
}
