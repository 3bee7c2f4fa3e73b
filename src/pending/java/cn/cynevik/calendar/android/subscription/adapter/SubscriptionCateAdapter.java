package cn.cynevik.calendar.android.subscription.adapter;

import android.view.View;

import com.a.a.a.a.b_2;
import com.a.a.a.a.c_2;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.WMApplication;
import cn.cynevik.calendar.android.subscription.util.SubscriptionNode;
import cn.cynevik.calendar.android.subscription.util.SubscriptionUtils;

/**
 * 订阅分类adapter
 */

public class SubscriptionCateAdapter extends b_2<SubscriptionNode, c_2> {
    /**
     * Optional; clicks are dropped while it is null.
     */
    private OnSubscribeClickListener listener;
    /**
     * Both labels are read once, when the adapter is built.
     */
    private String subscribeLabel = WMApplication.getInstance().getString(R.string.subscription);
    private String cancelLabel = WMApplication.getInstance().getString(R.string.subscription_cancel);

    public SubscriptionCateAdapter() {
        super(R.layout.item_subscription_cate_item);
    }

    @Override
    protected void a(c_2 helper, final SubscriptionNode item) {
        helper.a(R.id.icon, SubscriptionUtils.getIconRes(item.getCode()));
        helper.a(R.id.title, item.getTitle());
        helper.a(R.id.btn_subs, item.isChecked() ? cancelLabel : subscribeLabel);
        helper.d(R.id.btn_subs, item.isChecked() ? 0xff1e82d2 : 0xffffffff);
        helper.c(R.id.btn_subs, item.isChecked() ? R.drawable.selector_subs_btn_rectangle_cancel : R.drawable.selector_subs_btn_rectangle);
        // The click hands on the item bound here, so the listener sees its current checked state.
        helper.a(R.id.btn_subs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSubscribeClick(item);
                }
            }
        });
    }

    public void setOnSubscribeListener(OnSubscribeClickListener listener) {
        this.listener = listener;
    }

    public interface OnSubscribeClickListener {
        void onSubscribeClick(SubscriptionNode item);
    }

    /**
     * Sets the checked state only on the first item with a matching itemId, and refreshes only if
     * one was found. Does nothing when e is null or empty.
     */
    public void updateSubscribed(int itemId, boolean subscribed) {
        if (e == null || e.isEmpty()) {
            return;
        }
        boolean changed = false;
        for (SubscriptionNode item : e) {
            if (item.getItemId() == itemId) {
                item.setChecked(subscribed);
                changed = true;
                break;
            }
        }
        if (changed) {
            notifyDataSetChanged();
        }
    }
}
