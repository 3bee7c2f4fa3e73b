/*
 * Builds schedule change messages and publishes them through EventBusUtils; the private
 * constructor leaves post as the only way to create one.
 */
package cn.cynevik.calendar.android.schedule.event;

import cn.cynevik.calendar.android.schedule.model.Schedule;
import cn.cynevik.calendar.android.util.EventBusUtils;

/**
 * Event-bus message for a changed schedule. Type 0 is add, 1 update and 2 delete. The schedule
 * id is 0 unless given.
 */
public class ScheduleEvent {

    private Schedule schedule;
    private int type;
    private long scheduleId;

    private ScheduleEvent(Schedule schedule, int type, long scheduleId) {
        this.schedule = schedule;
        this.type = type;
        this.scheduleId = scheduleId;
    }

    public Schedule getSchedule() {
        return schedule;
    }

    public long getScheduleId() {
        return scheduleId;
    }

    /**
     * An add (type 0), like any type other than 1 or 2, is neither an update nor a delete.
     */
    public boolean isUpdate() {
        return type == 1;
    }

    public boolean isDelete() {
        return type == 2;
    }

    public static void post(Schedule schedule, int type) {
        EventBusUtils.post(new ScheduleEvent(schedule, type, 0));
    }

    public static void post(Schedule schedule, int type, long scheduleId) {
        EventBusUtils.post(new ScheduleEvent(schedule, type, scheduleId));
    }

}
