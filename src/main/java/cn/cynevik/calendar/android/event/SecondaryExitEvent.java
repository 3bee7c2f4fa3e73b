package cn.cynevik.calendar.android.event;

import cn.cynevik.calendar.android.util.EventBusUtils;

/** Posted when the main screen leaves a tab opened from the drawer (secondary entry). */
public class SecondaryExitEvent {
    public static void post() {
        EventBusUtils.post(new SecondaryExitEvent());
    }
}
