/*
 * Lists the subscription nodes of a category, each with a toggle button whose look follows the
 * node's checked flag. Taps only hand the node to the listener. The state changes only when
 * updateSubscribed is called, which flips the flag on the matching node and redraws the list.
 */
package cn.cynevik.calendar.android.subscription.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import cn.cynevik.calendar.android.R;
import cn.cynevik.assistant.android.main.WMApplication;
import cn.cynevik.calendar.android.subscription.util.SubscriptionNode;
import cn.cynevik.calendar.android.subscription.util.SubscriptionUtils;

/**
 * 订阅分类adapter
 */

public class SubscriptionCateAdapter extends BaseQuickAdapter<SubscriptionNode, BaseViewHolder> {
    private OnSubscribeClickListener listener;
    /**
     * Both button labels are loaded once, at construction, from the application instance and
     * reused for every row.
     */
    private String subscribeLabel = WMApplication.getInstance().getString(R.string.subscription);
    private String cancelLabel = WMApplication.getInstance().getString(R.string.subscription_cancel);

    public SubscriptionCateAdapter() {
        super(R.layout.item_subscription_cate_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, final SubscriptionNode item) {
        helper.setImageResource(R.id.icon, SubscriptionUtils.getIconRes(item.getCode()));
        helper.setText(R.id.title, item.getTitle());
        // Checked nodes show the cancel label in 0xff1e82d2 text on the cancel background.
        // Unchecked nodes show the subscribe label in opaque white text on the plain background.
        // Label, color and background are all set on every bind, so a recycled view never keeps
        // the previous row's style.
        helper.setText(R.id.btn_subs, item.isChecked() ? cancelLabel : subscribeLabel);
        helper.setTextColor(R.id.btn_subs, item.isChecked() ? 0xff1e82d2 : 0xffffffff);
        helper.setBackgroundRes(R.id.btn_subs, item.isChecked() ? R.drawable.selector_subs_btn_rectangle_cancel : R.drawable.selector_subs_btn_rectangle);
        helper.getView(R.id.btn_subs).setOnClickListener(new View.OnClickListener() {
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
     * one was found. Does nothing when mData is null or empty.
     */
    public void updateSubscribed(int itemId, boolean subscribed) {
        if (mData == null || mData.isEmpty()) {
            return;
        }
        // A node whose flag already equals the new value still counts as a match and triggers a
        // full redraw.
        boolean changed = false;
        for (SubscriptionNode item : mData) {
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
