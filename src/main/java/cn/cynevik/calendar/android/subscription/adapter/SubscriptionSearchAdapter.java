/*
 * Renders search results of four row types: 0 a category header with title and count text, 1 a
 * subscribable item, 2 a matching event, and 3 a card divider with no binding. Item rows carry a
 * toggle button whose label and action follow the row's enabled flag, and taps are routed to the
 * listener's subscribe or unsubscribe callback. Nothing here alters the flag, so the button only
 * changes once the row data is updated and rebound.
 */
package cn.cynevik.calendar.android.subscription.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import cn.cynevik.calendar.android.R;
import cn.cynevik.assistant.android.main.WMApplication;
import cn.cynevik.calendar.android.subscription.model.SubscriptionItem;
import cn.cynevik.calendar.android.subscription.util.SubscriptionListRow;
import cn.cynevik.calendar.android.subscription.util.SubscriptionUtils;

/**
 * 搜索订阅
 */

public class SubscriptionSearchAdapter extends BaseMultiItemQuickAdapter<SubscriptionListRow, BaseViewHolder> {
    private OnSubscriptionActionListener listener;
    private String subscribeLabel;
    private String cancelLabel;

    public SubscriptionSearchAdapter() {
        super(null);
        addItemType(0, R.layout.item_subscription_search_cate);
        addItemType(1, R.layout.item_subscription_search_item);
        addItemType(2, R.layout.item_subscription_search_event);
        addItemType(3, R.layout.item_subscription_search_card_divider);
        subscribeLabel = WMApplication.getInstance().getString(R.string.subscription);
        cancelLabel = WMApplication.getInstance().getString(R.string.subscription_cancel);
    }

    @Override
    protected void convert(final BaseViewHolder helper, final SubscriptionListRow row) {
        // The checks are separate ifs rather than an else chain, so an event row (type 2) gets
        // both the shared title, divider and icon binding and its own time text.
        if (row.getItemType() == 0) {
            helper.setText(R.id.title, row.getTitle());
            helper.setText(R.id.count, row.getSubtitle());
        }
        if (row.getItemType() == 1 || row.getItemType() == 2) {
            helper.setText(R.id.title, row.getContent());
            // The divider's visibility follows the row's selected flag on every bind, so a
            // recycled view is always reset.
            helper.setVisible(R.id.divider, row.isSelected());
            helper.setImageResource(R.id.icon, SubscriptionUtils.getIconRes(row.getItem().getAlias()));
        }
        if (row.getItemType() == 2) {
            helper.setText(R.id.time, row.getDateText());
        }
        if (row.getItemType() == 1) {
            helper.setText(R.id.btn_subs, row.isItemEnabled() ? cancelLabel : subscribeLabel);
            helper.setTextColor(R.id.btn_subs, row.isItemEnabled() ? 0xff1e82d2 : 0xffffffff);
            helper.setBackgroundRes(R.id.btn_subs, row.isItemEnabled() ? R.drawable.selector_subs_btn_rectangle_cancel : R.drawable.selector_subs_btn_rectangle);
            helper.getView(R.id.btn_subs).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The flag is read at tap time, not at bind time, so the choice of
                        // callback follows the row's current state. The position passed is
                        // likewise the row's current layout position.
                        if (row.isItemEnabled()) {
                            listener.onUnsubscribe(row.getItem(), helper.getLayoutPosition());
                        } else {
                            listener.onSubscribe(row.getItem(), helper.getLayoutPosition());
                        }
                    }
                }
            });
        }
    }

    public void setOnSubscriptionListener(OnSubscriptionActionListener listener) {
        this.listener = listener;
    }

    public interface OnSubscriptionActionListener {
        void onSubscribe(SubscriptionItem item, int position);

        void onUnsubscribe(SubscriptionItem item, int position);
    }
}
