/*
 * Assembles search results into sectioned list rows and into schedule items, using the title as
 * the highlight keyword. The specials list becomes a lookup from item code to item, and each event
 * is matched to its item by using its type as that code. buildRows must be called before getRows,
 * which returns null until then.
 */
package cn.cynevik.calendar.android.subscription.util;

import cn.cynevik.calendar.android.schedule.display.ScheduleDisplayItem;
import cn.cynevik.calendar.android.subscription.model.SubscriptionEvent;
import cn.cynevik.calendar.android.subscription.model.SubscriptionItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SubscriptionListBuilder {

    private String title;
    private List<SubscriptionItem> items;
    private List<SubscriptionEvent> events;
    private List<SubscriptionListRow> rows;
    private HashMap<Integer, SubscriptionItem> itemsById = new HashMap<>();

    public SubscriptionListBuilder(String title, List<SubscriptionItem> items, List<SubscriptionEvent> events
            , List<SubscriptionItem> specials) {
        this.title = title;
        this.items = items;
        this.events = events;
        if (specials != null && !specials.isEmpty()) {
            for (SubscriptionItem item : specials) {
                itemsById.put(item.getCode(), item);
            }
        }
    }

    public String getTitle() {
        return title;
    }

    public List<SubscriptionListRow> getRows() {
        return rows;
    }

    private boolean hasItems() {
        return items != null && !items.isEmpty();
    }

    private boolean hasEvents() {
        return events != null && !events.isEmpty();
    }

    private SubscriptionItem getItemById(int code) {
        return itemsById.get(code);
    }

    public void buildRows() {
        rows = new ArrayList<>();
        if (hasItems()) {
            // Each section is a type 0 header with a count, one row per entry starting selected,
            // then a type 3 spacer. The last entry row is unselected afterwards, so three items
            // give header, selected, selected, unselected, spacer.
            rows.add(new SubscriptionListRow(0, "订阅项目", "共" + items.size() + "项结果"));
            for (SubscriptionItem item : items) {
                rows.add(new SubscriptionListRow(1, item, null, true, title));
            }
            rows.get(rows.size() - 1).setSelected(false);
            rows.add(new SubscriptionListRow(3, "", ""));
        }
        if (hasEvents()) {
            rows.add(new SubscriptionListRow(0, "订阅事件", "共" + events.size() + "项结果"));
            for (SubscriptionEvent event : events) {
                // The item comes only from specials, so an event whose type matches no special
                // gets a null item.
                rows.add(new SubscriptionListRow(2,
                        getItemById(event.getType()), event, true, title)
                );
            }
            rows.get(rows.size() - 1).setSelected(false);
            rows.add(new SubscriptionListRow(3, "", ""));
        }
    }

    /**
     * Builds one view-type-1 ScheduleDisplayItem per event, independent of buildRows, and returns
     * an empty list when there are no events.
     */
    public List<ScheduleDisplayItem> buildScheduleItems() {
        List<ScheduleDisplayItem> list = new ArrayList<>();
        if (hasEvents()) {
            for (SubscriptionEvent event : events) {
                list.add(new ScheduleDisplayItem(1,
                        getItemById(event.getType()), event, title));
            }
        }
        return list;
    }

    /**
     * Creates the list on first use. Skips an item only when its code matches a special; repeats
     * already in items are still added. An added item is not subscribed here, so it is not
     * enabled and its row offers to subscribe.
     */
    public void addItem(SubscriptionItem item) {
        if (items == null) {
            items = new ArrayList<>();
        }
        if (getItemById(item.getCode()) == null) {
            item.setEnabled(false);
            items.add(item);
        }
    }
}
