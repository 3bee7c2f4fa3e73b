package cn.cynevik.calendar.android.calendar.event;

import cn.cynevik.calendar.android.subscription.model.SubscriptionEvent;
import cn.cynevik.calendar.android.subscription.model.SubscriptionItem;
import cn.cynevik.calendar.android.subscription.util.SubscriptionUtils;
import cn.cynevik.assistant.android.main.WMApplication;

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

    // ---- as the list widget and the day agenda show the event ----

    public SubscriptionEvent getRealEventEntity() {
        return event;
    }

    public long getStartTime() {
        return event.getTimeMillis();
    }

    /** A subscription event's title is kept in its location. */
    public String getTitle() {
        return event.getLocation();
    }

    public boolean isAllDay() {
        return event.isAllDay();
    }

    /** The subscription's colour (by its id, the alias). */
    public int getColor() {
        return SubscriptionUtils.getColor(item == null ? null : item.getAlias());
    }

    /** The name of the subscription's icon drawable. */
    public String getIconName() {
        return WMApplication.getInstance().getResources()
                .getResourceEntryName(SubscriptionUtils.getIconRes(item == null ? null : item.getAlias()));
    }

    /** The subscription data says nothing of postponed events. */
    public boolean isDelayed() {
        return false;
    }
}
