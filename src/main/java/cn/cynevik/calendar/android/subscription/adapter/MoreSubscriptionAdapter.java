/*
 * Renders a mixed list of subscription nodes by item type. Type 0 is a category title row, type 1
 * an item row with title, description and an icon looked up from the node's code, and type 2 a
 * bottom divider layout.
 */
package cn.cynevik.calendar.android.subscription.adapter;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.subscription.util.SubscriptionNode;
import cn.cynevik.calendar.android.subscription.util.SubscriptionUtils;

/**
 * 更多订阅分类
 */

public class MoreSubscriptionAdapter extends BaseMultiItemQuickAdapter<SubscriptionNode, BaseViewHolder> {
    public MoreSubscriptionAdapter() {
        super(null);
        addItemType(0, R.layout.item_subscription_more_cate);
        addItemType(1, R.layout.item_subscription_more_item);
        addItemType(2, R.layout.item_subscription_more_bottom_divider);
    }

    @Override
    protected void convert(BaseViewHolder helper, SubscriptionNode item) {
        // Any type other than 0 or 1, including the divider type 2, binds nothing and leaves its
        // view as inflated.
        if (item.getItemType() == 0) {
            helper.setText(R.id.title, item.getTitle());
        } else if (item.getItemType() == 1) {
            helper.setText(R.id.title, item.getTitle());
            helper.setText(R.id.content, item.getDescription());
            helper.setImageResource(R.id.icon, SubscriptionUtils.getIconRes(item.getCode()));
        }
    }
}
