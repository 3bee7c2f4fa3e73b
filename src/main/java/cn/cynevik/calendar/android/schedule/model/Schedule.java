/*
 * Models one schedule from any of four sources and carries it between components as a Parcelable.
 * startTime, endTime and repeatUntil are kept in seconds and turned into milliseconds by their
 * Millis getters, while the alarm and remind fields hold milliseconds with -1 meaning unset, in
 * which case their getters fall back to the start or end in milliseconds. A repeating schedule's
 * shown occurrence lives in the alarm fields, which several alias methods read and write. copy and
 * the Parcel pair each carry a different subset of fields.
 */
package cn.cynevik.calendar.android.schedule.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.cynevik.calendar.android.schedule.display.ThemeColors;
import cn.cynevik.calendar.android.util.DateUtils;

public class Schedule implements Parcelable {

    private Long scheduleId;
    private String title;

    private String content;
    private int colorIndex;
    private boolean allDay;
    /**
     * startTime and endTime are seconds; getStartMillis and getEndMillis multiply by 1000.
     */
    private long startTime;
    private long endTime;
    /**
     * 0 means no repeat; other codes are read by RepeatType.getNextRepeatTime.
     */
    private int repeatType;
    /**
     * 0 means no reminder; other codes are read by RemindType.computeRemindTimes.
     */
    private int remindType;
    private String location;
    private String description;

    private long syncTime;
    private long modifyTime;
    /**
     * Also seconds; a value of 0 or less means the repeat has no end.
     */
    private long repeatUntil;
    /**
     * Milliseconds of the shown occurrence; -1 means unset and makes the getters fall back to the
     * start and end.
     */
    private long alarmStartTime = -1;
    private long alarmEndTime = -1;
    /**
     * Also milliseconds with -1 as unset, but only getRemindStartMillis and getRemindEndMillis
     * apply the fallback; the plain getters return -1.
     */
    private long remindStartTime = -1;
    private long remindEndTime = -1;

    /**
     * 0 by default, which isThisOccurrenceOnly treats as this occurrence only.
     */
    private int editScope;
    /**
     * Starts true, so a new schedule is visible until set otherwise.
     */
    private boolean visible = true;
    private boolean notify;

    /**
     * Where the schedule comes from: 0 the app's own store, 1 the phone's calendar, 2 a bound
     * CalDAV account, 3 a subscribed (.ics) calendar. For 1-3 scheduleId is the event's id in its
     * source and calendarId the source calendar's id; they are never stored in SCHEDULE_ENTITY.
     */
    private int sourceType;
    private long calendarId;

    public Schedule() {

    }

    /**
     * Leaves alarm and remind times at -1, visible true, notify false, edit scope 0, source 0 and
     * calendar id 0.
     */
    public Schedule(Long scheduleId, String title, String content, int colorIndex, boolean allDay,
                    long startTime, long endTime, int repeatType, int remindType, String location,
                    String description, long syncTime, long modifyTime, long repeatUntil) {
        this.scheduleId = scheduleId;
        this.title = title;
        this.content = content;
        this.colorIndex = colorIndex;
        this.allDay = allDay;
        this.startTime = startTime;
        this.endTime = endTime;
        this.repeatType = repeatType;
        this.remindType = remindType;
        this.location = location;
        this.description = description;
        this.syncTime = syncTime;
        this.modifyTime = modifyTime;
        this.repeatUntil = repeatUntil;
    }

    public Long getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(Long scheduleId) {
        this.scheduleId = scheduleId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getColorIndex() {
        return colorIndex;
    }

    public void setColorIndex(int colorIndex) {
        this.colorIndex = colorIndex;
    }

    /** The theme colour the color index stands for. */
    public int getColor() {
        // Out-of-range indexes get the first theme colour.
        return ThemeColors.getThemeColor(colorIndex);
    }

    public boolean isAllDay() {
        return allDay;
    }

    public void setAllDay(boolean allDay) {
        this.allDay = allDay;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getRepeatType() {
        return repeatType;
    }

    public void setRepeatType(int repeatType) {
        this.repeatType = repeatType;
    }

    public int getRemindType() {
        return remindType;
    }

    public void setRemindType(int remindType) {
        this.remindType = remindType;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getStartMillis() {
        // Seconds to milliseconds, e.g. a startTime of 90 gives 90000.
        return startTime * 1000;
    }

    public long getEndMillis() {
        return endTime * 1000;
    }

    public long getAlarmStartTime() {
        // Only the -1 sentinel means no occurrence time was set, so the own start in milliseconds
        // is used; any other value, even 0, is returned as is.
        if (alarmStartTime == -1) {
            return getStartMillis();
        }
        return alarmStartTime;
    }

    public void setAlarmStartTime(long alarmStartTime) {
        this.alarmStartTime = alarmStartTime;
    }

    public long getAlarmEndTime() {
        // Same fallback, to the end in milliseconds.
        if (alarmEndTime == -1) {
            return getEndMillis();
        }
        return alarmEndTime;
    }

    public void setAlarmEndTime(long alarmEndTime) {
        this.alarmEndTime = alarmEndTime;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    private boolean selected;

    /** Marks a whole middle day of a schedule split across days. */
    private boolean middleDay;

    public void setMiddleDay(boolean middleDay) {
        this.middleDay = middleDay;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor exactly; reordering either side
        // shifts every later field. Remind times, edit scope and selection are not written, so
        // they come back at their defaults (-1, 0, false).
        dest.writeValue(this.scheduleId);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeInt(this.colorIndex);
        dest.writeByte(this.allDay ? (byte) 1 : (byte) 0);
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        dest.writeInt(this.repeatType);
        dest.writeInt(this.remindType);
        dest.writeString(location);
        dest.writeString(this.description);
        dest.writeLong(this.syncTime);
        dest.writeLong(this.modifyTime);
        dest.writeLong(this.repeatUntil);
        // Alarm times are written, unlike the remind times, so a parcelled occurrence keeps its
        // own start and end.
        dest.writeLong(alarmStartTime);
        dest.writeLong(alarmEndTime);
        dest.writeByte(visible ? (byte) 1 : (byte) 0);
        dest.writeByte(notify ? (byte) 1 : (byte) 0);
        dest.writeInt(sourceType);
        // middleDay is not written either, so it comes back false.
        dest.writeLong(calendarId);
    }

    /**
     * Copies only the fields set below. Alarm times, visibility, notify, edit scope and selection
     * keep their defaults on the copy.
     */
    public Schedule copy() {
        Schedule schedule = new Schedule();
        schedule.setScheduleId(scheduleId);
        schedule.setTitle(title);
        schedule.setContent(content);
        schedule.setColorIndex(colorIndex);
        schedule.setAllDay(allDay);
        schedule.setStartTime(startTime);
        schedule.setEndTime(endTime);
        schedule.setRepeatType(repeatType);
        schedule.setRemindType(remindType);
        schedule.setLocation(location);
        schedule.setDescription(description);
        schedule.setSyncTime(syncTime);
        schedule.setModifyTime(modifyTime);
        schedule.setRepeatUntil(repeatUntil);
        schedule.setRemindStartTime(remindStartTime);
        schedule.setRemindEndTime(remindEndTime);
        // sourceType and calendarId are not set either, so a copy of a phone or CalDAV event
        // reports source 0 and calendar id 0.
        return schedule;
    }


    protected Schedule(Parcel in) {
        // readValue with Long's class loader restores a null scheduleId as null, matching
        // writeValue on the writing side.
        this.scheduleId = (Long) in.readValue(Long.class.getClassLoader());
        this.title = in.readString();
        this.content = in.readString();
        this.colorIndex = in.readInt();
        this.allDay = in.readByte() != 0;
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        this.repeatType = in.readInt();
        this.remindType = in.readInt();
        this.location = in.readString();
        this.description = in.readString();
        this.syncTime = in.readLong();
        this.modifyTime = in.readLong();
        this.repeatUntil = in.readLong();
        this.alarmStartTime = in.readLong();
        this.alarmEndTime = in.readLong();
        this.visible = in.readByte() != 0;
        this.notify = in.readByte() != 0;
        this.sourceType = in.readInt();
        this.calendarId = in.readLong();
    }

    public static final Creator<Schedule> CREATOR = new Creator<Schedule>() {
        @Override
        public Schedule createFromParcel(Parcel source) {
            return new Schedule(source);
        }

        @Override
        public Schedule[] newArray(int size) {
            return new Schedule[size];
        }
    };

    public long getSyncTime() {
        return syncTime;
    }

    public void setSyncTime(long syncTime) {
        this.syncTime = syncTime;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public long getRepeatUntil() {
        return repeatUntil;
    }

    /**
     * Seconds to milliseconds, like the start and end.
     */
    public long getRepeatUntilMillis() {
        return repeatUntil * 1000;
    }

    public void setRepeatUntil(long repeatUntil) {
        this.repeatUntil = repeatUntil;
    }

    public boolean hasRepeatUntil() {
        return repeatUntil > 0;
    }

    public boolean isSpanningDays() {
        // The end is pulled back one second before DateUtils.daysBetween compares it with the
        // start, so an end exactly at midnight is measured from the last second of the previous
        // day.
        return DateUtils.daysBetween(getEndMillis() - 1000, getStartMillis()) > 0;
    }

    public boolean isRepeating() {
        // Any non-zero repeat code counts, including codes getNextRepeatTime has no case for.
        return getRepeatType() != 0;
    }

    public boolean hasRemind() {
        // Any non-zero code counts; all-day schedules then get an hour-9 reminder whatever the
        // code.
        return getRemindType() != 0;
    }

    public void setEditScope(int editScope) {
        this.editScope = editScope;
    }

    /**
     * Edit scope 0 is this occurrence only and 2 is all occurrences; other values are neither.
     */
    public boolean isThisOccurrenceOnly() {
        return editScope == 0;
    }

    public boolean isAllOccurrences() {
        return editScope == 2;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public long getRemindStartTime() {
        return remindStartTime;
    }

    public void setRemindStartTime(long remindStartTime) {
        this.remindStartTime = remindStartTime;
    }

    public long getRemindEndTime() {
        return remindEndTime;
    }

    public void setRemindEndTime(long remindEndTime) {
        this.remindEndTime = remindEndTime;
    }

    public long getRemindStartMillis() {
        if (remindStartTime == -1) {
            return getStartMillis();
        }
        return remindStartTime;
    }

    public long getRemindEndMillis() {
        if (remindEndTime == -1) {
            return getEndMillis();
        }
        return remindEndTime;
    }

    public boolean isNotify() {
        return notify;
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    // ---- Used by the event provider and the source detail screens ----

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public long getCalendarId() {
        return calendarId;
    }

    public void setCalendarId(long calendarId) {
        this.calendarId = calendarId;
    }

    /** scheduleId as a number, 0 when unset. */
    public long getId() {
        // The null check turns an unset id into 0 instead of the NullPointerException that
        // unboxing null would throw.
        return scheduleId == null ? 0 : scheduleId;
    }

    public String getRemark() {
        // Returns the description field; there is no separate remark field.
        return description;
    }

    /** The tree's schedules keep solar dates only. */
    public boolean isLunar() {
        return false;
    }

    public boolean isRepeat() {
        return isRepeating();
    }

    /** One occurrence of a repeating schedule: its own start was set (see the alarm times). */
    public boolean isRepeatInstance() {
        // Only the -1 sentinel counts as unset, so setting the alarm, repeat or original start to
        // any other value marks an instance.
        return alarmStartTime != -1;
    }

    /** The shown occurrence's start and end in milliseconds (the alarm times). */
    public long getDisplayStartTime() {
        return getAlarmStartTime();
    }

    public long getDisplayEndTime() {
        return getAlarmEndTime();
    }

    /**
     * The repeat getters, like the display getters, read the alarm fields with the same fallback
     * to start and end.
     */
    public long getRepeatStartTime() {
        return getAlarmStartTime();
    }

    /**
     * setRepeatStartTime, setOriginalStartTime and setAlarmStartTime all write alarmStartTime, so
     * the last call wins; the end setters share alarmEndTime the same way.
     */
    public void setRepeatStartTime(long time) {
        setAlarmStartTime(time);
    }

    public long getRepeatEndTime() {
        return getAlarmEndTime();
    }

    public void setRepeatEndTime(long time) {
        setAlarmEndTime(time);
    }

    public void setOriginalStartTime(long time) {
        setAlarmStartTime(time);
    }

    public void setOriginalEndTime(long time) {
        setAlarmEndTime(time);
    }

    /** The repeat option of an edit (0 this one, 1 this and later, 2 all) travels in editScope. */
    public void setTimeType(int timeType) {
        setEditScope(timeType);
    }
}
