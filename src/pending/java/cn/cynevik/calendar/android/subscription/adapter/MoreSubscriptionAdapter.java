package cn.cynevik.calendar.android.subscription.adapter;

import com.a.a.a.a.a_2;
import com.a.a.a.a.c_2;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.subscription.util.SubscriptionNode;
import cn.cynevik.calendar.android.subscription.util.SubscriptionUtils;

/**
 * 更多订阅分类
 */

public class MoreSubscriptionAdapter extends a_2<SubscriptionNode, c_2> {
    /**
     * Type 0 is a category title, type 1 an entry, and type 2 a divider.
     */
    public MoreSubscriptionAdapter() {
        super(null);
        b(0, R.layout.item_subscription_more_cate);
        b(1, R.layout.item_subscription_more_item);
        b(2, R.layout.item_subscription_more_bottom_divider);
    }

    @Override
    protected void a(c_2 helper, SubscriptionNode item) {
        // Type 2 rows have nothing to bind.
        if (item.getType() == 0) {
            helper.a(R.id.title, item.getTitle());
        } else if (item.getType() == 1) {
            helper.a(R.id.title, item.getTitle());
            helper.a(R.id.content, item.getDescription());
            helper.a(R.id.icon, SubscriptionUtils.getIconRes(item.getCode()));
        }
    }
}
