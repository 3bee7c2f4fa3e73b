/*
 * Turns subscription data into one display row for an event list. The source is either a stored
 * SubscriptionEvent with its SubscriptionItem, a raw SubscriptEvents DataBean with a given source
 * name and code, or only a time in milliseconds. Each constructor stores the timestamp in
 * milliseconds, then calls applyTimestamp with seconds to precompute the date text and a time
 * label, which is a fixed all-day string when allDay is set. Items sort by timestamp, and several
 * getters substitute fixed texts or the source code when a value is empty.
 */
package cn.cynevik.calendar.android.subscription.util;

import android.text.TextUtils;

import cn.cynevik.calendar.android.api.gson.SubscriptEvents;
import cn.cynevik.calendar.android.subscription.model.SubscriptionEvent;
import cn.cynevik.calendar.android.subscription.model.SubscriptionItem;
import cn.cynevik.calendar.android.util.DateUtils;

import java.util.Date;

public class SubscriptionEventItem implements SubscriptionListItem, Comparable {

    private String date;
    private String timeLabel;
    private String text;
    private String source;
    private int type;
    private int sourceCode;
    private long timestamp;
    private String category;
    private String note;
    private boolean allDay;
    private long id;
    private boolean hasReminder;

    @Override
    public int compareTo(Object o) {
        return compareByTimestamp((SubscriptionEventItem) o);
    }

    /**
     * allDay must be assigned before applyTimestamp runs because the time label depends on it;
     * applyTimestamp gets the event's seconds.
     */
    public SubscriptionEventItem(int type, SubscriptionItem item, SubscriptionEvent event) {
        this.type = type;
        this.text = event.getLocation();
        this.source = TextUtils.isEmpty(item.getAlias()) ? item.getCode() + "" : item.getAlias();
        this.sourceCode = item.getCode();
        this.timestamp = event.getTimeMillis();
        this.category = item.getSubtitle();
        this.note = event.getNote();
        this.allDay = event.isAllDay();
        // getId returns a Long that is unboxed here, so an event with a null id throws
        // NullPointerException.
        this.id = event.getId();
        this.hasReminder = event.hasReminder();
        applyTimestamp(event.getTimestamp());
    }

    /**
     * Category, note, id and reminder keep their defaults, so getCategory and getNote return
     * placeholders; allDay comes from the source code.
     */
    public SubscriptionEventItem(int type, SubscriptEvents.DataBean eventItem, String source, int sourceCode) {
        this.type = type;
        this.text = eventItem.getText();
        this.source = source;
        this.sourceCode = sourceCode;
        this.timestamp = eventItem.getTimestamp() * 1000L;
        this.allDay = SubscriptionUtils.isXianxing(sourceCode);
        applyTimestamp(eventItem.getTimestamp());
    }

    /**
     * Builds a bare time-only item with type 0 and allDay false; millis is cut to seconds for
     * formatting, so sub-second parts are dropped from the texts only.
     */
    public SubscriptionEventItem(long millis) {
        this.type = 0;
        this.timestamp = millis;
        applyTimestamp(millis / 1000);
    }

    /**
     * Expects seconds: a value of 60 becomes a Date at 60000 milliseconds.
     */
    private void applyTimestamp(long timestamp) {
        Date date = new Date(timestamp * 1000);
        this.date = DateUtils.formatSmartDateAndTime(date.getTime(), false);
        this.timeLabel = allDay ? "全天" : DateUtils.formatTime(date);
    }

    @Override
    public String getDate() {
        return date;
    }

    @Override
    public String getTimeLabel() {
        return this.timeLabel;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public String getSource() {
        return TextUtils.isEmpty(source) ? String.valueOf(sourceCode) : source;
    }

    @Override
    public int getItemType() {
        return type;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    public int compareByTimestamp(SubscriptionEventItem another) {
        return Long.compare(this.timestamp, another.timestamp);
    }

    @Override
    public String getCategory() {
        return category != null && !category.isEmpty() ? category : "暂无分类";
    }

    @Override
    public String getNote() {
        return note != null && !note.isEmpty() ? note : "暂无备注";
    }

    @Override
    public boolean isAllDay() {
        return allDay;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public boolean hasReminder() {
        return hasReminder;
    }

    // ---- the names SubscriptionEventsAdapter reads ----

    public String getTitle() {
        return date;
    }

    public long getStartTime() {
        return timestamp;
    }

    public String getTimeText() {
        return timeLabel;
    }

    public String getEventTitle() {
        return text;
    }

    /** The source's icon (SubscriptionUtils.getIconRes) as a resource url ImageLoader loads. */
    public String getIcon() {
        return "android.resource://" + cn.cynevik.calendar.android.R.class.getPackage().getName() + "/" + SubscriptionUtils.getIconRes(getSource());
    }
}
