package cn.cynevik.calendar.android.subscription.adapter;

import com.a.a.a.a.a_2;
import com.a.a.a.a.c_2;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.subscription.util.SubscriptionListItem;
import cn.cynevik.calendar.android.subscription.util.SubscriptionUtils;
import cn.cynevik.calendar.android.util.DateUtils;

public class SubscriptionEventAdapter extends a_2<SubscriptionListItem, c_2> {
    /**
     * Fixed when the adapter is built, so "today" does not move forward after midnight.
     */
    private long loadTime;

    public SubscriptionEventAdapter() {
        super(null);
        // Type 0 is a date header and type 1 is an event row.
        b(0, R.layout.item_subscription_event_head);
        b(1, R.layout.item_subscription_event_item);
        loadTime = System.currentTimeMillis();
    }

    @Override
    protected void a(c_2 helper, SubscriptionListItem item) {
        if (item.getType() == 0) {
            helper.a(R.id.title, item.getDate());
            helper.d(R.id.title, isLoadedToday(item.getTimestamp()) ? 0xffff5959 : 0xff4a4a4a);
        } else {
            helper.a(R.id.icon, SubscriptionUtils.getIconRes(item.getSource()));
            helper.a(R.id.time, item.getTimeLabel());
            helper.a(R.id.title, item.getText());
            // The bottom line shows only when the row after this one exists and is also type 1.
            SubscriptionListItem nextItem = c(helper.getLayoutPosition() + 1);
            helper.a(R.id.bottom_line, nextItem != null && nextItem.getType() == 1);
        }
    }

    // same day as the moment the adapter was created
    private boolean isLoadedToday(long timestamp) {
        return DateUtils.daysBetween(loadTime, timestamp) == 0;
    }

    /**
     * Index of the first row dated on the load day. Returns 0 when there is no such row or no
     * data.
     */
    public int getTodayPosition() {
        if (e != null && e.size() > 0) {
            for (int i = 0; i < e.size(); i++) {
                if (isLoadedToday(e.get(i).getTimestamp())) {
                    return i;
                }
            }
        }
        return 0;
    }

    public boolean isDataEmpty() {
        return e == null || e.isEmpty();
    }
}
