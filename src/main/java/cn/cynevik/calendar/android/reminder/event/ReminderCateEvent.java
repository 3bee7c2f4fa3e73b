/*
 * Carries a picked reminder category over the event bus together with the tag the caller passed,
 * so a subscriber can match the pick to whoever asked for it.
 */
package cn.cynevik.calendar.android.reminder.event;

import cn.cynevik.calendar.android.reminder.model.ReminderCategory;
import cn.cynevik.calendar.android.util.EventBusUtils;

/**
 * The category picked in ReminderCateTypeFragment, posted with the caller's tag.
 */
public class ReminderCateEvent {

    private final ReminderCategory category;
    private final String tag;

    public ReminderCateEvent(ReminderCategory category, String tag) {
        this.category = category;
        this.tag = tag;
    }

    /**
     * Builds the event and posts it at once; category and tag are kept as given, null included.
     */
    public static void post(ReminderCategory category, String tag) {
        EventBusUtils.post(new ReminderCateEvent(category, tag));
    }

    public ReminderCategory getCategory() {
        return category;
    }

    public String getTag() {
        return tag;
    }
}
