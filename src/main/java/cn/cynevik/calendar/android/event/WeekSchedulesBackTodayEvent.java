package cn.cynevik.calendar.android.event;

import cn.cynevik.calendar.android.util.EventBusUtils;

/**
 * Posted when the week agenda goes back to the current week; its view model then titles the
 * screen with the current month.
 */
public class WeekSchedulesBackTodayEvent {

    public static void post() {
        EventBusUtils.post(new WeekSchedulesBackTodayEvent());
    }
}
