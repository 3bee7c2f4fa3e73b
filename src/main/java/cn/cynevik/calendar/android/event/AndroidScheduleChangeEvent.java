package cn.cynevik.calendar.android.event;

import cn.cynevik.calendar.android.util.EventBusUtils;

/**
 * Bus message saying the schedules shown from the phone's own calendars (and from bound or
 * subscribed calendars) changed, so calendar screens reload them.
 */
public class AndroidScheduleChangeEvent {

    public static AndroidScheduleChangeEvent create() {
        return new AndroidScheduleChangeEvent();
    }

    /**
     * Builds the event and sends it in one step.
     */
    public static void post() {
        EventBusUtils.post(create());
    }

    /**
     * Same as post().
     */
    public static void notifyChanged() {
        post();
    }
}
