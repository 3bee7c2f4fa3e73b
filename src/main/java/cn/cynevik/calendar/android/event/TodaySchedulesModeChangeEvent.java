package cn.cynevik.calendar.android.event;

import cn.cynevik.calendar.android.calendar.model.ScheduleMode;
import cn.cynevik.calendar.android.util.EventBusUtils;

/**
 * Bus message carrying the daily agenda's new layout; the today-schedules screen stores and
 * applies it.
 */
public class TodaySchedulesModeChangeEvent {

    private final ScheduleMode mode;

    public TodaySchedulesModeChangeEvent(ScheduleMode mode) {
        this.mode = mode;
    }

    public ScheduleMode getMode() {
        return mode;
    }

    public static void post(ScheduleMode mode) {
        EventBusUtils.post(new TodaySchedulesModeChangeEvent(mode));
    }
}
