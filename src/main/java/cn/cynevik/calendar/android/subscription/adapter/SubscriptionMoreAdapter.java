/*
 * Binds a three-type list: type 0 section titles, type 1 subscription entries with title,
 * description and icon, and type 2 setting rows. convert sets nothing for type 2 rows, so they
 * show their layout as inflated.
 */
package cn.cynevik.calendar.android.subscription.adapter;

import android.widget.ImageView;

import cn.cynevik.calendar.android.R;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import cn.cynevik.calendar.android.others.glide.ImageLoader;
import cn.cynevik.calendar.android.subscription.util.SubscriptionNode;

public class SubscriptionMoreAdapter extends BaseMultiItemQuickAdapter<SubscriptionNode, BaseViewHolder> {

    public SubscriptionMoreAdapter() {
        // Starts with no data and maps each of the three item types to its own layout.
        super(null);
        addItemType(0, R.layout.item_more_subscription_title);
        addItemType(1, R.layout.item_more_subscription);
        addItemType(2, R.layout.item_more_subscription_setting);
    }

    @Override
    protected void convert(BaseViewHolder helper, SubscriptionNode item) {
        if (item.getItemType() == 0) {
            helper.setText(R.id.title, item.getTitle());
        } else if (item.getItemType() == 1) {
            helper.setText(R.id.title, item.getTitle());
            helper.setText(R.id.content, item.getDescription());
            ImageLoader.load((ImageView) helper.getView(R.id.icon), item.getIcon());
            // Looks one row ahead. The line shows only when the next item is also an entry, so the
            // last entry of a section or of the list gets none.
            SubscriptionNode nextItem = getItem(helper.getLayoutPosition() + 1);
            helper.setVisible(R.id.line, nextItem != null && nextItem.getItemType() == 1);
        }
    }
}
