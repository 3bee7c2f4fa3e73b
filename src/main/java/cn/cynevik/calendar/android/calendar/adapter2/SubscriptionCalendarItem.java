/*
 * Turns one event of a subscribed calendar into a DayDetail row by combining the event (time,
 * location) with its calendar (alias, subtitle). The color and the time text are computed once in
 * the constructor, so the getters later only return stored values.
 */
package cn.cynevik.calendar.android.calendar.adapter2;

import cn.cynevik.calendar.android.subscription.model.SubscriptionEvent;
import cn.cynevik.calendar.android.subscription.model.SubscriptionItem;
import cn.cynevik.calendar.android.subscription.util.SubscriptionUtils;
import cn.cynevik.calendar.android.util.DateUtils;

import java.util.Date;

public class SubscriptionCalendarItem implements com.wm.calendar.model.DayDetail {

    private SubscriptionEvent subscription;
    private SubscriptionItem calendar;
    private int color;
    private String dateText;

    public SubscriptionCalendarItem(SubscriptionEvent subscription, SubscriptionItem calendar) {
        this.subscription = subscription;
        this.calendar = calendar;
        // SubscriptionUtils derives the color from the calendar's alias, so events with the same
        // alias get the same color.
        this.color = SubscriptionUtils.getColor(calendar.getAlias());
        // All-day events get an empty time text; other events show their start time as formatted
        // by DateUtils.
        this.dateText = subscription.isAllDay() ? "" : DateUtils.formatTime(new Date(subscription.getTimeMillis()));
    }

    @Override
    public String getTitle() {
        return calendar.getAlias();
    }

    @Override
    public String getNote() {
        return subscription.getLocation();
    }

    @Override
    public long getTimestamp() {
        return subscription.getTimeMillis();
    }

    @Override
    public Object getPayload() {
        return calendar;
    }

    @Override
    public Object getExtra() {
        return subscription;
    }

    @Override
    public int getLevel() {
        return color;
    }

    @Override
    public String getColor() {
        // Returns the time text built in the constructor.
        return dateText;
    }

    /** The subscription's picture (its subtitle holds the image URL). */
    @Override
    public String getIconUrl() {
        return calendar.getSubtitle();
    }
}
