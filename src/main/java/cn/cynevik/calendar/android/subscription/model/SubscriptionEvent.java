/*
 * Models one subscribed event as a plain bean whose timestamp is kept in seconds. Getters add
 * derived views: milliseconds, a note with a fixed fallback text, an all-day flag chosen by
 * SubscriptionUtils.isXianxing on the type code, and a reminder flag from the reminder count.
 */
package cn.cynevik.calendar.android.subscription.model;

import cn.cynevik.calendar.android.subscription.util.SubscriptionUtils;

public class SubscriptionEvent {
    private Long id;
    private String name;
    /**
     * Code of the item this event belongs to; SubscriptionListBuilder and SubscriptionEventManager
     * key their item lookups by code against this value.
     */
    private int type;
    /**
     * Seconds, not milliseconds; getTimeMillis multiplies by 1000.
     */
    private long timestamp;
    private String location;
    private String note;
    private long remindTime;
    private int reminderCount;

    public SubscriptionEvent(Long id, String name, int type, long timestamp, String location, String note, long remindTime, int reminderCount) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.timestamp = timestamp;
        this.location = location;
        this.note = note;
        this.remindTime = remindTime;
        this.reminderCount = reminderCount;
    }

    public SubscriptionEvent() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public long getTimeMillis() {
        return timestamp * 1000;
    }

    /**
     * Returns the note unless it is null or empty, in which case a fixed placeholder string is
     * returned.
     */
    public String getNoteOrDefault() {
        return note != null && !note.isEmpty() ? note : "暂无备注";
    }

    public long getRemindTime() {
        return remindTime;
    }

    public void setRemindTime(long remindTime) {
        this.remindTime = remindTime;
    }

    /**
     * Derived from the type code on every call rather than stored.
     */
    public boolean isAllDay() {
        return SubscriptionUtils.isXianxing(type);
    }

    public int getReminderCount() {
        return reminderCount;
    }

    public void setReminderCount(int reminderCount) {
        this.reminderCount = reminderCount;
    }

    /**
     * Any positive count counts as a reminder, though SubscriptionReminderCalculator only produces
     * times for counts 1 and 2.
     */
    public boolean hasReminder() {
        return reminderCount > 0;
    }
}
