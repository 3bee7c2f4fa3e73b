package cn.cynevik.calendar.android.event;

import cn.cynevik.calendar.android.util.EventBusUtils;

/**
 * Bus message saying the calendar display option for subscribed calendars' events was switched on or off, so every
 * drawer shows the new state and the calendar screens reload.
 */
public class ShowSubsChangeEvent {

    private final boolean checked;

    public ShowSubsChangeEvent(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    public static void post(boolean checked) {
        EventBusUtils.post(new ShowSubsChangeEvent(checked));
    }
}
