/*
 * Wraps an integer event type and a changed flag in a read-only message; post builds one and hands
 * it to EventBusUtils so subscribers receive it.
 */
package cn.cynevik.calendar.android.subscription.event;

import cn.cynevik.calendar.android.util.EventBusUtils;

public class SubscriptionChangeEvent {

    private int eventType;
    private boolean changed;

    public SubscriptionChangeEvent(int eventType, boolean changed) {
        this.eventType = eventType;
        this.changed = changed;
    }

    public int getEventType() {
        return eventType;
    }

    public boolean isChanged() {
        return changed;
    }

    public static void post(int eventType, boolean changed) {
        EventBusUtils.post(new SubscriptionChangeEvent(eventType, changed));
    }
}
