package cn.cynevik.calendar.android.schedule.event;

import cn.cynevik.calendar.android.schedule.model.Schedule;
import cn.cynevik.calendar.android.util.EventBusUtils;

/**
 * Event-bus message for a changed schedule. Type 1 reads as add and 2 as update. Millis is 0
 * unless given.
 */
public class ScheduleEvent {

    private Schedule schedule;
    private int type;
    private long millis;

    private ScheduleEvent(Schedule schedule, int type, long millis) {
        this.schedule = schedule;
        this.type = type;
        this.millis = millis;
    }

    public Schedule getSchedule() {
        return schedule;
    }

    public long getMillis() {
        return millis;
    }

    public boolean isAdd() {
        return type == 1;
    }

    public boolean isUpdate() {
        return type == 2;
    }

    public static void post(Schedule schedule, int type) {
        EventBusUtils.post(new ScheduleEvent(schedule, type, 0));
    }

    public static void post(Schedule schedule, int type, long millis) {
        EventBusUtils.post(new ScheduleEvent(schedule, type, millis));
    }

}
