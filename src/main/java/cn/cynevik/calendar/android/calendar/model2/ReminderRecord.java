/*
 * Holds one reminder entry whose time is kept in seconds and converts it both ways: fromRemote
 * builds one from a FestivalItem stamped with the current time, and toScheduleItem turns it into a
 * hidden all-day Schedule. getTimeMillis does the seconds-to-milliseconds step that the schedule
 * conversion relies on.
 */
package cn.cynevik.calendar.android.calendar.model2;

import cn.cynevik.calendar.android.core.Account;
import cn.cynevik.calendar.android.schedule.model.Schedule;
import cn.cynevik.calendar.android.util.DateUtils;

import com.wm.calendar.model.FestivalItem;

import java.util.Calendar;
import java.util.Date;

public class ReminderRecord {

    private Long id;
    private int type;
    private String title;
    private long time;

    private int disabled;
    private int repeatType;
    private long updatedAt;


    public ReminderRecord(Long id, int type, String title, long time, int disabled, int repeatType, long updatedAt) {
        this.id = id;
        this.type = type;
        this.title = title;
        this.time = time;
        this.disabled = disabled;
        this.repeatType = repeatType;
        this.updatedAt = updatedAt;
    }

    public ReminderRecord() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getDisabled() {
        return disabled;
    }

    public void setDisabled(int disabled) {
        this.disabled = disabled;
    }

    public int getRepeatType() {
        return repeatType;
    }

    public void setRepeatType(int repeatType) {
        this.repeatType = repeatType;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public long getTimeMillis() {
        // time counts seconds, so 90 becomes 90000 milliseconds.
        return time * 1000L;
    }

    public boolean isEnabled() {
        // Only 0 counts as enabled; any other value, negatives included, means disabled.
        return disabled == 0;
    }

    public static ReminderRecord fromRemote(FestivalItem reminderItem, long time) {
        // Fields are copied by position: the item's year goes to type, its type to disabled and
        // its mark to repeatType; updatedAt is the current time in whole seconds, truncated by
        // integer division.
        return new ReminderRecord(null, reminderItem.getYear(), reminderItem.getName(), time,
                reminderItem.getType(), reminderItem.getMark(), new Date().getTime()/1000L);
    }

    public Schedule toScheduleItem() {
        Schedule schedule = new Schedule();
        schedule.setVisible(false);
        schedule.setNotify(!isEnabled());
        schedule.setTitle(Account.getCurrentSid());
        schedule.setContent(getTitle());
        schedule.setAllDay(true);
        // The day bounds use the device's default time zone, so the same stored time can fall on
        // different days on devices in different zones.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getTimeMillis());
        DateUtils.clearTimeOfDay(calendar);
        // Start is taken after DateUtils.clearTimeOfDay and end after DateUtils.setEndOfDay; both
        // are divided back into seconds to match the stored unit.
        schedule.setStartTime(calendar.getTimeInMillis() / 1000L);
        DateUtils.setEndOfDay(calendar);
        schedule.setEndTime(calendar.getTimeInMillis() / 1000L);
        return schedule;
    }
}
