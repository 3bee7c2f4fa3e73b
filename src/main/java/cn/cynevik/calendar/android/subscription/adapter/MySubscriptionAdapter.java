/*
 * Lists the user's subscribed items, each with an icon chosen by the item's alias, the category as
 * title and a fixed unsubscribe button. Button taps are forwarded to one optional listener, and
 * the adapter itself removes nothing from its data.
 */
package cn.cynevik.calendar.android.subscription.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.subscription.model.SubscriptionItem;
import cn.cynevik.calendar.android.subscription.util.SubscriptionUtils;

/**
 * 我的订阅adapter
 */

public class MySubscriptionAdapter extends BaseQuickAdapter<SubscriptionItem, BaseViewHolder> {
    private OnUnsubscribeListener listener;

    public MySubscriptionAdapter() {
        super(R.layout.item_subscription_cate_item);
    }

    @Override
    protected void convert(final BaseViewHolder helper, final SubscriptionItem item) {
        helper.setImageResource(R.id.icon, SubscriptionUtils.getIconRes(item.getAlias()));
        helper.setText(R.id.title, item.getCategory());
        helper.setText(R.id.btn_subs, "取消订阅");
        helper.getView(R.id.btn_subs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read when the tap happens, so it reflects the row's current
                    // place even if rows above were removed after binding. With no listener set,
                    // taps are ignored.
                    listener.onUnsubscribe(item, helper.getLayoutPosition());
                }
            }
        });
    }

    public void setOnUnsubscribeListener(OnUnsubscribeListener listener) {
        this.listener = listener;
    }

    public interface OnUnsubscribeListener {
        void onUnsubscribe(SubscriptionItem item, int position);
    }

    /**
     * True both when no list was ever set and when the list holds no items.
     */
    public boolean isDataEmpty() {
        return mData == null || mData.isEmpty();
    }
}
