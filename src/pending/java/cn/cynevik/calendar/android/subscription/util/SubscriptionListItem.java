package cn.cynevik.calendar.android.subscription.util;

/**
 * In SubscriptionEventItem, getTimestamp returns milliseconds, not seconds.
 */
public interface SubscriptionListItem extends com.a.a.a.a.b.b_2 {
    String getDate();

    String getTimeLabel();

    String getText();

    String getSource();

    long getTimestamp();

    String getCategory();

    String getNote();

    boolean isAllDay();

    long getId();

    boolean hasReminder();
}
