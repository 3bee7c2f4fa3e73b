/*
 * Presents a Schedule as an EventData entry, passing the schedule's fields through and converting
 * two of them: the color index becomes a theme color, and the sync time is scaled to milliseconds.
 * getPayload returns the wrapped schedule so callers can reach the full object.
 */
package cn.cynevik.calendar.android.calendar.adapter2;

import cn.cynevik.calendar.android.schedule.display.ThemeColors;
import cn.cynevik.calendar.android.schedule.model.Schedule;

import com.wm.calendar.model.EventData;

public class ScheduleItem implements EventData {

    private Schedule schedule;

    public ScheduleItem(Schedule schedule) {
        this.schedule = schedule;
    }

    @Override
    public String getTitle() {
        return schedule.getContent();
    }

    @Override
    public int getLevel() {
        // The level is the color that ThemeColors looks up for the schedule's color index.
        return ThemeColors.getThemeColor(schedule.getColorIndex());
    }

    @Override
    public long getStart() {
        return schedule.getAlarmStartTime();
    }

    @Override
    public long getEnd() {
        return schedule.getAlarmEndTime();
    }

    @Override
    public long getCreated() {
        // seconds to milliseconds
        return schedule.getSyncTime() * 1000L;
    }

    @Override
    public long getUpdated() {
        return schedule.getRemindStartMillis();
    }

    @Override
    public long getDuration() {
        return schedule.getRemindEndMillis();
    }

    @Override
    public Object getPayload() {
        return schedule;
    }

    @Override
    public boolean isAllDay() {
        return schedule.isAllDay();
    }
}
