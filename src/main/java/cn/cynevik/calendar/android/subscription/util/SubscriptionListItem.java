/*
 * Defines the read-only data an event list row exposes beyond MultiItemEntity's view type;
 * SubscriptionEventItem implements it.
 */
package cn.cynevik.calendar.android.subscription.util;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public interface SubscriptionListItem extends MultiItemEntity {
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
