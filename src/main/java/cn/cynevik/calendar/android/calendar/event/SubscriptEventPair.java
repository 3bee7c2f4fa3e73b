package cn.cynevik.calendar.android.calendar.event;

import cn.cynevik.calendar.android.subscription.model.SubscriptionEvent;
import cn.cynevik.calendar.android.subscription.model.SubscriptionItem;

/**
 * A subscription event with the subscription it belongs to: the data of a CalendarEvent that opens
 * SubsEventDetailDialogFragment.
 */
public class SubscriptEventPair {

    private final SubscriptionEvent event;
    private final SubscriptionItem item;

    public SubscriptEventPair(SubscriptionEvent event, SubscriptionItem item) {
        this.event = event;
        this.item = item;
    }

    public SubscriptionEvent getEvent() {
        return event;
    }

    public SubscriptionItem getItem() {
        return item;
    }

    public SubscriptionItem getInfo() {
        return item;
    }

    public SubscriptionItem getEventInfo() {
        return item;
    }
}
