package cn.cynevik.calendar.android.event;

import cn.cynevik.calendar.android.util.EventBusUtils;

/**
 * Bus message saying the calendar display option for reminder days was switched on or off, so every
 * drawer shows the new state and the calendar screens reload.
 */
public class ShowReminderChangeEvent {

    private final boolean checked;

    public ShowReminderChangeEvent(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    public static void post(boolean checked) {
        EventBusUtils.post(new ShowReminderChangeEvent(checked));
    }
}
