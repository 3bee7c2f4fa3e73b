/*
 * Binds a single-layout list of subscribed categories, each showing an icon, a name and an
 * unsubscribe button with a fixed label. A button click goes to the optional UnsubscribeListener
 * with the item and its current layout position. With no listener set, the click does nothing. A
 * divider line is hidden on the last row.
 */
package cn.cynevik.calendar.android.subscription.adapter;

import android.view.View;
import android.widget.ImageView;

import cn.cynevik.calendar.android.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import cn.cynevik.calendar.android.subscription.model.SubscriptionItem;

import cn.cynevik.calendar.android.others.glide.ImageLoader;

public class SubscriptionItemsAdapter extends BaseQuickAdapter<SubscriptionItem, BaseViewHolder> {

    /**
     * May stay null. The click handler reads it at click time, so a listener set after binding
     * still takes effect.
     */
    private UnsubscribeListener listener;

    public SubscriptionItemsAdapter() {
        super(R.layout.item_subscription_cate);
    }

    public boolean isDataEmpty() {
        return this.mData == null || this.mData.isEmpty();
    }

    @Override
    protected void convert(BaseViewHolder helper, final SubscriptionItem item) {
        ImageLoader.load((ImageView) helper.getView(R.id.icon), item.getIcon());
        helper.setText(R.id.title, item.getName());
        helper.setText(R.id.btn_handler, "取消订阅");
        // A new click listener is attached on every bind, replacing the one from the view's
        // previous item.
        helper.getView(R.id.btn_handler).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read at click time, not bind time, so it reflects the row's
                    // current place.
                    listener.onUnsubscribe(item, helper.getLayoutPosition());
                }
            }
        });
        // Only the final row hides the line. With 3 items, positions 0 and 1 show it and position
        // 2 hides it.
        helper.setVisible(R.id.line, helper.getLayoutPosition() != getItemCount() - 1);
    }

    public void setListener(UnsubscribeListener listener) {
        this.listener = listener;
    }

    public interface UnsubscribeListener {
        void onUnsubscribe(SubscriptionItem item, int pos);
    }
}
