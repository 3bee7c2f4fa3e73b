package cn.cynevik.calendar.android.schedule.model;

/**
 * A change of a schedule made outside its edit screen (dragging it on the day view): the repeat
 * option (0 this one, 1 this and later, 2 all, as ScheduleRepeatOptDialog gives it), the new
 * content, location and remark where not null, and the new start and end in milliseconds.
 */
public class ScheduleTimeUpdate {

    private final int timeType;
    private final String content;
    private final String location;
    private final String remark;
    private final long startTime;
    private final long endTime;

    public ScheduleTimeUpdate(int timeType, String content, String location, String remark, long startTime, long endTime) {
        this.timeType = timeType;
        this.content = content;
        this.location = location;
        this.remark = remark;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    /**
     * A copy of schedule with this change applied, for ScheduleRepository.updateSchedule: the
     * option travels in editScope and the shown occurrence stays in the alarm times (where a
     * series is split). Changing all occurrences moves the series by the occurrence's shift;
     * otherwise the new times are the copy's own. Times are stored in seconds.
     */
    public Schedule applyTo(Schedule schedule) {
        Schedule changed = schedule.copy();
        changed.setEditScope(timeType);
        changed.setAlarmStartTime(schedule.getAlarmStartTime());
        changed.setAlarmEndTime(schedule.getAlarmEndTime());
        if (content != null) changed.setContent(content);
        if (location != null) changed.setLocation(location);
        if (remark != null) changed.setDescription(remark);
        if (timeType == 2 && schedule.isRepeating()) {
            changed.setStartTime(schedule.getStartTime() + (startTime - schedule.getAlarmStartTime()) / 1000);
            changed.setEndTime(schedule.getEndTime() + (endTime - schedule.getAlarmEndTime()) / 1000);
        } else {
            changed.setStartTime(startTime / 1000);
            changed.setEndTime(endTime / 1000);
        }
        return changed;
    }
}
