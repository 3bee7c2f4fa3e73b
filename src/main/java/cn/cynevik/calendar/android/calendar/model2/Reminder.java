/*
 * Plain data holder for a custom reminder whose repeat days and alarm times are stored as
 * comma-separated strings, with two helpers that split them into lists. Fields are filled through
 * the full constructor or the setters, and no value is validated.
 */
package cn.cynevik.calendar.android.calendar.model2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 自定义提醒
 */
public class Reminder {
    /**
     * 提醒ID
     */
    private Long id;
    /**
     * 类型
     */
    private int type;
    /**
     * 标题
     */
    private String title;
    /**
     * 时间
     */
    private long time;
    /**
     * 循环类型(星期几 | 包含的日期)
     */
    private String weekDays;
    /**
     * 提醒时间列表
     */
    private String alarmTimes;
    /**
     * 更新时间
     */
    private long updatedAt;

    public Reminder(Long id, int type, String title, long time, String weekDays, String alarmTimes, long updatedAt) {
        this.id = id;
        this.type = type;
        this.title = title;
        this.time = time;
        this.weekDays = weekDays;
        this.alarmTimes = alarmTimes;
        this.updatedAt = updatedAt;
    }

    public Reminder() {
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

    public String getWeekDays() {
        return weekDays;
    }

    public void setWeekDays(String weekDays) {
        this.weekDays = weekDays;
    }

    public String getAlarmTimes() {
        return alarmTimes;
    }

    public void setAlarmTimes(String alarmTimes) {
        this.alarmTimes = alarmTimes;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * 获取每周的日期列表
     *
     * @return 每周日期列表
     */
    public List<String> getWeekDayList() {
        // Null or empty weekDays returns null rather than an empty list, so callers must check for
        // it; for example "" gives null.
        if (this.weekDays != null && this.weekDays.length() > 0) {
            if (this.weekDays.contains(",")) {
                // Arrays.asList gives a fixed-size list: "1,3,5" gives [1, 3, 5]; split drops
                // trailing empty parts, so "1,3," gives [1, 3], but ",1" keeps a leading "".
                return Arrays.asList(this.weekDays.split(","));
            } else {
                // A single value without commas goes into a growable ArrayList, so whether the
                // result can be resized depends on the input: "2" gives [2].
                List<String> dayStrList = new ArrayList<>();
                dayStrList.add(this.weekDays);
                return dayStrList;
            }
        }
        return null;
    }

    /**
     * 获取提醒时间列表
     *
     * @return 提醒时间列表
     */
    public List<String> getAlarmTimeList() {
        // Same rules as getWeekDayList, applied to alarmTimes: null or empty gives null, several
        // comma-separated values give a fixed-size list, and one value gives a one-element
        // ArrayList.
        if (this.alarmTimes != null && this.alarmTimes.length() > 0) {
            if (this.alarmTimes.contains(",")) {
                return Arrays.asList(this.alarmTimes.split(","));
            } else {
                List<String> dayStrList = new ArrayList<>();
                dayStrList.add(this.alarmTimes);
                return dayStrList;
            }
        }
        return null;
    }

}
