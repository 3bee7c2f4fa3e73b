/*
 * Binds a two-type list of subscription events: type 0 rows show a day title and type 1 rows show
 * an event with icon, time text and title. "Today" is judged against the moment the adapter was
 * built, not the current clock, so the title highlight in convert and the scroll target from
 * getTodayPosition agree on one day. Each event row looks at the row after it to decide whether to
 * draw its bottom divider.
 */
package cn.cynevik.calendar.android.subscription.adapter;

import android.widget.ImageView;

import cn.cynevik.calendar.android.R;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import cn.cynevik.calendar.android.others.glide.ImageLoader;
import cn.cynevik.calendar.android.subscription.util.SubscriptionEventItem;

import cn.cynevik.calendar.android.util.DateUtils;

public class SubscriptionEventsAdapter extends BaseMultiItemQuickAdapter<SubscriptionEventItem, BaseViewHolder> {

    /**
     * Captured once in the constructor, so every isToday check compares against that day even if
     * the list stays open past midnight.
     */
    private long loadTime;

    public SubscriptionEventsAdapter() {
        // Starts with no data; each item type is then mapped to its own layout.
        super(null);
        addItemType(0, R.layout.item_subscription_event_title);
        addItemType(1, R.layout.item_subscription_event);
        loadTime = System.currentTimeMillis();
    }

    @Override
    protected void convert(BaseViewHolder helper, SubscriptionEventItem event) {
        if (event.getItemType() == 0) {
            helper.setText(R.id.title, event.getTitle());
            // Only the title whose start time falls on the load day is marked selected.
            helper.getView(R.id.title).setSelected(isToday(event.getStartTime()));
        } else {
            ImageLoader.load((ImageView) helper.getView(R.id.icon), event.getIcon());
            helper.setText(R.id.time, event.getTimeText());
            helper.setText(R.id.title, event.getEventTitle());
            // The null check covers the last row, which has no following item.
            SubscriptionEventItem nextEvent = getItem(helper.getLayoutPosition() + 1);
            // The divider shows only between two consecutive event rows; an event followed by a
            // title, or ending the list, hides it.
            helper.setVisible(R.id.bottom_divider, nextEvent != null && nextEvent.getItemType() == 1);
        }
    }

    public int getTodayPosition() {
        if (this.mData != null && this.mData.size() > 0) {
            // Returns the first index whose start time is on the load day. For example, a
            // yesterday title at 0 and a today title at 2 give 2. It falls back to 0 when the data
            // is null, empty or has no match.
            for (int i = 0; i < this.mData.size(); i++) {
                if (isToday(this.mData.get(i).getStartTime())) {
                    return i;
                }
            }
        }
        return 0;
    }

    private boolean isToday(long time) {
        // A zero result from compareDay is treated as the same day.
        return DateUtils.compareDay(this.loadTime, time) == 0;
    }

    public boolean isDataEmpty() {
        return this.mData == null || this.mData.isEmpty();
    }
}
