package cn.cynevik.calendar.android.schedule.display;

import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import cn.cynevik.calendar.android.schedule.model.Schedule;
import cn.cynevik.calendar.android.subscription.model.SubscriptionEvent;
import cn.cynevik.calendar.android.subscription.model.SubscriptionItem;

/**
 * One row of the home schedule list, drawn inside its day by HomeScheduleListAdapter: a local
 * schedule, a subscription event or a calendar record, read from its ScheduleListItem.
 */
public class ScheduleEvent implements MultiItemEntity {

    private final ScheduleListItem item;

    public ScheduleEvent(ScheduleListItem item) {
        this.item = item;
    }

    @Override
    public int getItemType() {
        return item.getItemType();
    }

    public String getTimeText() {
        return item.getTimeText();
    }

    public String getTitle() {
        return item.getTitle();
    }

    public boolean isScheduleEntity() {
        return item.getSchedule() != null;
    }

    public Schedule getScheduleEntity() {
        return item.getSchedule();
    }

    public boolean isSubscriptionEvent() {
        return item.isFromSubscription();
    }

    public SubscriptionEvent getSubsEvent() {
        return item.getSubscriptionEvent();
    }

    public SubscriptionItem getSubsCalendar() {
        return item.getSubscriptionCalendar();
    }

    /** The local schedule's id as text; null for rows that are no local schedule. */
    public String getScheduleId() {
        Schedule schedule = item.getSchedule();
        return schedule == null || schedule.getScheduleId() == null ? null : String.valueOf(schedule.getScheduleId());
    }

    /** Subscription rows show their subscription's icon when it has one. */
    public boolean hasIcon() {
        return isSubscriptionEvent() && getSubsCalendar() != null && !TextUtils.isEmpty(getIcon());
    }

    public String getIcon() {
        return getSubsCalendar() == null ? null : getSubsCalendar().getIconUrl();
    }

    /** Calendar records show the theme's icon. */
    public boolean useThemeIcon() {
        return item.isFromCalendar();
    }

    /** The row's colour line: the schedule's resolved colour (0 for other rows). */
    public int getColor() {
        return item.getColor();
    }
}
