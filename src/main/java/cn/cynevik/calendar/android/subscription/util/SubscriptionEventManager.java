/*
 * Indexes subscription items by code and keeps events ordered by timestamp, so callers can find an
 * event's source and ask whether any event falls today. prepare must run before getItemById,
 * because the index starts empty, and it sorts the caller's event list in place.
 */
package cn.cynevik.calendar.android.subscription.util;

import cn.cynevik.calendar.android.subscription.model.SubscriptionEvent;
import cn.cynevik.calendar.android.subscription.model.SubscriptionItem;
import cn.cynevik.calendar.android.util.DateUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class SubscriptionEventManager {

    private HashMap<Integer, SubscriptionItem> itemsById = new HashMap<>();

    private List<SubscriptionItem> items;
    private List<SubscriptionEvent> events;

    public SubscriptionEventManager(List<SubscriptionItem> items, List<SubscriptionEvent> events) {
        this.items = items;
        this.events = events;
    }

    public List<SubscriptionEvent> getEvents() {
        return events;
    }

    public void prepare() {
        if (items != null && !items.isEmpty()) {
            for (SubscriptionItem item : items) {
                // A later item with the same code replaces an earlier one.
                itemsById.put(item.getCode(), item);
            }
        }
        // Null, empty and single-event lists are left unsorted because their order cannot change.
        if (hasEvents() && events.size() > 1) {
            Collections.sort(events, new TimeComparator());
        }
    }

    public SubscriptionItem getItemById(int code) {
        return itemsById.get(code);
    }

    public boolean hasEvents() {
        return events != null && !events.isEmpty();
    }

    /**
     * Returns true at the first event that DateUtils.daysBetween puts zero days from now, and
     * false when there are no events.
     */
    public boolean hasEventToday() {
        if (hasEvents()) {
            long now = System.currentTimeMillis();
            for (SubscriptionEvent event : events) {
                if (DateUtils.daysBetween(now, event.getTimeMillis()) == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public class TimeComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareEvents((SubscriptionEvent) o1, (SubscriptionEvent) o2);
        }

        public int compareEvents(SubscriptionEvent item1, SubscriptionEvent item2) {
            return Long.compare(item1.getTimestamp(), item2.getTimestamp());
        }
    }
}
