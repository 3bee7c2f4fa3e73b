/*
 * Wraps one search hit, from an app schedule, a subscription event or a ReminderRecord, as a
 * multi-type list entry whose text has the keyword highlighted by SearchHighlighter and whose date
 * text is computed once in the constructor. The constructor used decides the two source flags, and
 * getColor reads those flags to pick the source. A null source object leaves both texts null.
 */
package cn.cynevik.calendar.android.schedule.display;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import cn.cynevik.calendar.android.calendar.model2.ReminderRecord;
import cn.cynevik.calendar.android.schedule.model.Schedule;
import cn.cynevik.calendar.android.subscription.model.SubscriptionEvent;
import cn.cynevik.calendar.android.subscription.model.SubscriptionItem;
import cn.cynevik.calendar.android.util.DateUtils;
import cn.cynevik.calendar.android.util.SearchHighlighter;

import java.util.Date;

/**
 * 用于日程搜索结果的展示
 */
public class ScheduleDisplayItem implements MultiItemEntity {

    private CharSequence displayText;
    private String dateText;

    private int itemType;
    private Schedule schedule;
    private SubscriptionItem subscriptionCalendar;
    private SubscriptionEvent subscriptionEvent;
    private ReminderRecord calendarEvent;
    private boolean fromSubscription;
    private boolean fromCalendar;

    /**
     * The caller chooses itemType; schedule hits highlight the schedule's content text.
     */
    public ScheduleDisplayItem(int itemType, Schedule schedule, String keyword) {
        this.itemType = itemType;
        this.schedule = schedule;

        if (schedule != null) {
            displayText = SearchHighlighter.highlight(schedule.getContent(), keyword);
            dateText = formatScheduleDate(schedule);
        }
    }

    /**
     * Subscription hits highlight the event's location, and fromSubscription is set even when the
     * event is null.
     */
    public ScheduleDisplayItem(int itemType, SubscriptionItem calendar, SubscriptionEvent event, String keyword) {
        this.itemType = itemType;
        subscriptionCalendar = calendar;
        subscriptionEvent = event;
        fromSubscription = true;

        if (event != null) {
            displayText = SearchHighlighter.highlight(event.getLocation(), keyword);
            dateText = formatSubscriptionDate(event);
        }
    }

    /**
     * Calendar hits always get itemType 1 and set fromCalendar.
     */
    public ScheduleDisplayItem(ReminderRecord calendarEvent, String keyword) {
        itemType = 1;
        fromCalendar = true;
        this.calendarEvent = calendarEvent;

        if (calendarEvent != null) {
            displayText = SearchHighlighter.highlight(calendarEvent.getTitle(), keyword);
            dateText = formatCalendarDate(calendarEvent);
        }
    }

    // 订阅和日历条目使用固定颜色，日程使用主题色
    public int getColor() {
        // Subscription is checked first; a schedule hit has neither flag set and falls to the
        // theme colour lookup, which maps an out-of-range index to the first colour.
        if (fromSubscription) {
            return -15807191;
        }
        if (fromCalendar) {
            return -42663;
        }
        return ThemeColors.getThemeColor(schedule.getColorIndex());
    }

    public CharSequence getDisplayText() {
        return displayText;
    }

    private String formatScheduleDate(Schedule schedule) {
        String dateText;
        // Timed schedules show date and time without seconds; all-day ones show
        // DateUtils.formatChineseDate output followed by " 全天".
        if (!schedule.isAllDay()) {
            dateText = DateUtils.formatDateTimeNoSeconds(new Date(schedule.getStartMillis()));
        } else {
            dateText = DateUtils.formatChineseDate(new Date(schedule.getStartMillis())) + " 全天";
        }
        return dateText;
    }

    private String formatSubscriptionDate(SubscriptionEvent event) {
        String dateText;
        if (!event.isAllDay()) {
            dateText = DateUtils.formatDateTimeNoSeconds(new Date(event.getTimeMillis()));
        } else {
            dateText = DateUtils.formatChineseDate(new Date(event.getTimeMillis())) + " 全天";
        }
        return dateText;
    }

    private String formatCalendarDate(ReminderRecord calendar) {
        // Calendar hits are always shown as all-day, whatever time of day their timestamp holds.
        return DateUtils.formatChineseDate(new Date(calendar.getTimeMillis())) + " 全天";
    }

    public String getDateText() {
        return dateText;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    /**
     * True for any item with itemType 1, which includes every item from the ReminderRecord
     * constructor; check isFromCalendar when the two must be told apart.
     */
    public boolean isFromSchedule() {
        return itemType == 1;
    }

    public Schedule getSchedule() {
        return schedule;
    }

    public SubscriptionItem getSubscriptionCalendar() {
        return subscriptionCalendar;
    }

    public SubscriptionEvent getSubscriptionEvent() {
        return subscriptionEvent;
    }

    public boolean isFromSubscription() {
        return fromSubscription;
    }

    public boolean isFromCalendar() {
        return fromCalendar;
    }

    public ReminderRecord getCalendarEvent() {
        return calendarEvent;
    }
}
