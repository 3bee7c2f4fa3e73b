package cn.cynevik.calendar.android.event;

import cn.cynevik.calendar.android.util.EventBusUtils;

/**
 * Bus message asking the screen named by target (its page name) to close its drawer.
 */
public class CloseDrawerEvent {

    private final String target;

    public CloseDrawerEvent(String target) {
        this.target = target;
    }

    public String getTarget() {
        return target;
    }

    public static void post(String target) {
        EventBusUtils.post(new CloseDrawerEvent(target));
    }
}
