package cn.cynevik.calendar.android.event;

import cn.cynevik.calendar.android.util.EventBusUtils;

/** Posted when the calendar tab is shown again without the user's tap: drawer-opened state is reset. */
public class SecondaryReset {
    public static void reset() {
        EventBusUtils.post(new SecondaryReset());
    }
}
