/*
 * Builds one row of the schedule list from an app schedule, a subscription event, a
 * ReminderRecord, or just a timestamp for a date header. Each constructor fixes the source flags
 * and start time, then formats the date text, month key and time text once, so the getters only
 * return stored values. getTitle picks its source from the flags, and rows sort by start time
 * through compareTo.
 */
package cn.cynevik.calendar.android.schedule.display;

import android.text.TextUtils;

import cn.cynevik.calendar.android.calendar.model2.ReminderRecord;
import cn.cynevik.calendar.android.schedule.model.Schedule;
import cn.cynevik.calendar.android.subscription.model.SubscriptionEvent;
import cn.cynevik.calendar.android.subscription.model.SubscriptionItem;
import cn.cynevik.calendar.android.subscription.util.SubscriptionUtils;
import cn.cynevik.calendar.android.util.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ScheduleListItem implements ScheduleItem, Comparable {

    private String dateText;
    private String dateKey;
    private String timeText;

    private int itemType;
    private long startTime;

    /**
     * Set only by the schedule constructor; rows from other sources keep 0.
     */
    private int color;
    private Schedule schedule;

    private SubscriptionEvent subscriptionEvent;
    private SubscriptionItem subscriptionCalendar;
    private ReminderRecord calendar;
    private boolean fromSubscription;
    private boolean fromCalendar;

    public ScheduleListItem(Schedule schedule) {
        itemType = 1;
        this.schedule = schedule;
        // The occurrence's alarm start, which falls back to the schedule's own start in
        // milliseconds when unset.
        startTime = schedule.getAlarmStartTime();
        color = ThemeColors.getThemeColor(schedule.getColorIndex());
        setDateFields(startTime);
        setTimeText(startTime, schedule.getAlarmEndTime(), schedule.isAllDay());
    }

    /**
     * Date-only row with no source object, so getTitle and getCalendarIconRes must not be called on
     * it.
     */
    public ScheduleListItem(long from) {
        // itemType 0 marks a date header row; every other constructor uses 1.
        itemType = 0;
        startTime = from;
        setDateFields(startTime);
    }

    public ScheduleListItem(SubscriptionEvent event, SubscriptionItem calendar) {
        itemType = 1;
        fromSubscription = true;
        subscriptionEvent = event;
        subscriptionCalendar = calendar;
        startTime = subscriptionEvent.getTimeMillis();
        setDateFields(startTime);
        // Passing the start as the end makes a timed subscription row show a single time.
        setTimeText(startTime, startTime, event.isAllDay());
    }

    public ScheduleListItem(ReminderRecord calendar) {
        itemType = 1;
        fromCalendar = true;
        this.calendar = calendar;
        startTime = this.calendar.getTimeMillis();
        setDateFields(startTime);
        // Calendar rows are always formatted as all-day.
        setTimeText(startTime, startTime, true);
    }

    @Override
    public String getDateText() {
        return dateText;
    }

    @Override
    public String getTimeText() {
        return timeText;
    }

    @Override
    public String getTitle() {
        // Subscription rows take the event location, calendar rows the record title, and other
        // rows the schedule content.
        if (fromSubscription) {
            return subscriptionEvent.getLocation();
        }
        if (fromCalendar) {
            return calendar.getTitle();
        }
        return schedule.getContent();
    }

    @Override
    public String getDateKey() {
        return dateKey;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public boolean isFromSubscription() {
        return fromSubscription;
    }

    @Override
    public int getCalendarIconRes() {
        return SubscriptionUtils.getIconRes(subscriptionCalendar.getAlias());
    }

    @Override
    public boolean isFromCalendar() {
        return fromCalendar;
    }

    public Schedule getSchedule() {
        return schedule;
    }

    public SubscriptionEvent getSubscriptionEvent() {
        return subscriptionEvent;
    }

    public SubscriptionItem getSubscriptionCalendar() {
        return subscriptionCalendar;
    }

    public ReminderRecord getCalendar() {
        return calendar;
    }

    private void setDateFields(long time) {
        Date date = new Date(time);
        String dateStr = DateUtils.createFormat("M月d日").format(date);
        String nearby = DateUtils.getNearbyDayLabel(time);
        String weekday = DateUtils.getWeekdayName(time, true);
        // Joins the month-day text, the nearby-day label only when it is non-empty, and the
        // weekday name, each separated by one space.
        dateText = dateStr + (TextUtils.isEmpty(nearby) ? "" : " " + nearby) + " " + weekday;
        dateKey = DateUtils.formatYearMonth(date);
    }

    private void setTimeText(long start, long end, boolean isAllDay) {
        if (isAllDay) {
            timeText = "全天";
        } else {
            Date startDate = new Date(start);
            SimpleDateFormat simpleDateFormat = DateUtils.createFormat("HH:mm");
            // Equal start and end give one time such as "09:00"; otherwise both, e.g. 09:00 and
            // 10:30 give "09:00-10:30". Only hours and minutes show, so an end on a later day is
            // not marked.
            if (start == end) {
                timeText = simpleDateFormat.format(startDate);
            } else {
                timeText = simpleDateFormat.format(startDate) + "-" + simpleDateFormat.format(new Date(end));
            }
        }
    }

    @Override
    public int compareTo(Object o) {
        // Casts without a check, so comparing with anything other than a ScheduleListItem throws
        // ClassCastException.
        return compareStartTime((ScheduleListItem) o);
    }

    public int compareStartTime(ScheduleListItem other) {
        // Long.compare orders rows by ascending start without the overflow a subtraction cast to
        // int could cause.
        return Long.compare(startTime, other.startTime);
    }

    // ---- Used by the home schedule list (HomeScheduleListAdapter, HomeScheduleFragment) ----

    public long getTimeMillis() {
        return startTime;
    }

    /** The day of month of the row's time, e.g. "15". */
    public String getDayText() {
        // Uses the default time zone.
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.setTimeInMillis(startTime);
        return String.valueOf(calendar.get(java.util.Calendar.DAY_OF_MONTH));
    }

    /** The month the row is listed under, e.g. "2026年12月" (the dateKey). */
    public String getDateLabel() {
        return dateKey;
    }

    /** The row's resolved colour. */
    @Override
    public int getColor() {
        return color;
    }
}
