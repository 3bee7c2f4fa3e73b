/*
 * Shows subscription events grouped under date headers. Type 0 rows are headers whose text color
 * marks the day the adapter was created, and type 1 rows are events with an icon, a time and text.
 * getTodayPosition returns the index of the first row on that day.
 */
package cn.cynevik.calendar.android.subscription.adapter;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.subscription.util.SubscriptionListItem;
import cn.cynevik.calendar.android.subscription.util.SubscriptionUtils;
import cn.cynevik.calendar.android.util.DateUtils;

public class SubscriptionEventAdapter extends BaseMultiItemQuickAdapter<SubscriptionListItem, BaseViewHolder> {
    /**
     * Fixed at construction, so "today" stays the creation day even if the adapter outlives
     * midnight.
     */
    private long loadTime;

    public SubscriptionEventAdapter() {
        super(null);
        addItemType(0, R.layout.item_subscription_event_head);
        addItemType(1, R.layout.item_subscription_event_item);
        loadTime = System.currentTimeMillis();
    }

    @Override
    protected void convert(BaseViewHolder helper, SubscriptionListItem item) {
        if (item.getItemType() == 0) {
            helper.setText(R.id.title, item.getDate());
            helper.setTextColor(R.id.title, isLoadedToday(item.getTimestamp()) ? 0xffff5959 : 0xff4a4a4a);
        } else {
            helper.setImageResource(R.id.icon, SubscriptionUtils.getIconRes(item.getSource()));
            helper.setText(R.id.time, item.getTimeLabel());
            helper.setText(R.id.title, item.getText());
            // The separator line shows only when the next row is another event, so the last event
            // before a header, or at the end of the list, has none. A null next item counts as no
            // event.
            SubscriptionListItem nextItem = getItem(helper.getLayoutPosition() + 1);
            helper.setVisible(R.id.bottom_line, nextItem != null && nextItem.getItemType() == 1);
        }
    }

    // same day as the moment the adapter was created
    private boolean isLoadedToday(long timestamp) {
        return DateUtils.daysBetween(loadTime, timestamp) == 0;
    }

    public int getTodayPosition() {
        if (mData != null && mData.size() > 0) {
            for (int i = 0; i < mData.size(); i++) {
                if (isLoadedToday(mData.get(i).getTimestamp())) {
                    return i;
                }
            }
        }
        // Zero is returned both when nothing matches and when the data is empty, so these cases
        // look the same as a match on the first row.
        return 0;
    }

    public boolean isDataEmpty() {
        return mData == null || mData.isEmpty();
    }
}
