package cn.cynevik.calendar.android.subscription.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import subscriptiondata.SubsEventInfo;

import subscriptions.ImageLoader;

/**
 * Lists the user's subscriptions, each with an unsubscribe button; reuses the category row layout.
 */
public class SubscriptionItemsAdapter extends BaseQuickAdapter<SubsEventInfo, BaseViewHolder> {

    private UnsubscribeListener listener;

    public SubscriptionItemsAdapter() {
        super(R.layout.item_subscription_cate);
    }

    public boolean isDataEmpty() {
        return this.mData == null || this.mData.isEmpty();
    }

    @Override
    protected void convert(BaseViewHolder helper, final SubsEventInfo item) {
        ImageLoader.load((ImageView) helper.getView(R.id.icon), item.getIcon());
        helper.setText(R.id.title, item.getName());
        helper.setText(R.id.btn_handler, "取消订阅");
        helper.getView(R.id.btn_handler).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read when clicked, not when bound, so it follows earlier
                    // removals.
                    listener.onUnsubscribe(item, helper.getLayoutPosition());
                }
            }
        });
        // Hides the separator on the last row only.
        helper.setVisible(R.id.line, helper.getLayoutPosition() != getItemCount() - 1);
    }

    public void setListener(UnsubscribeListener listener) {
        this.listener = listener;
    }

    public interface UnsubscribeListener {
        void onUnsubscribe(SubsEventInfo item, int pos);
    }
}
