package cn.cynevik.calendar.android.subscription.adapter;

import android.view.View;

import com.a.a.a.a.c_2;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.WMApplication;
import cn.cynevik.calendar.android.subscription.model.SubscriptionItem;
import cn.cynevik.calendar.android.subscription.util.SubscriptionListRow;
import cn.cynevik.calendar.android.subscription.util.SubscriptionUtils;

/**
 * 搜索订阅
 */

public class SubscriptionSearchAdapter extends com.a.a.a.a.a_2<SubscriptionListRow, c_2> {
    private OnSubscriptionActionListener listener;
    private String subscribeLabel;
    private String cancelLabel;

    /**
     * Types: 0 category header, 1 subscribable item, 2 event, 3 card divider. Type 3 binds
     * nothing.
     */
    public SubscriptionSearchAdapter() {
        super(null);
        b(0, R.layout.item_subscription_search_cate);
        b(1, R.layout.item_subscription_search_item);
        b(2, R.layout.item_subscription_search_event);
        b(3, R.layout.item_subscription_search_card_divider);
        subscribeLabel = WMApplication.getInstance().getString(R.string.subscription);
        cancelLabel = WMApplication.getInstance().getString(R.string.subscription_cancel);
    }

    @Override
    protected void a(final c_2 helper, final SubscriptionListRow row) {
        if (row.getType() == 0) {
            helper.a(R.id.title, row.getTitle());
            helper.a(R.id.count, row.getSubtitle());
        }
        // Types 1 and 2 share the title, divider and icon. Type 2 adds a time, and only type 1
        // gets a button.
        if (row.getType() == 1 || row.getType() == 2) {
            helper.a(R.id.title, row.getContent());
            helper.a(R.id.divider, row.isSelected());
            helper.a(R.id.icon, SubscriptionUtils.getIconRes(row.getItem().getAlias()));
        }
        if (row.getType() == 2) {
            helper.a(R.id.time, row.getDateText());
        }
        if (row.getType() == 1) {
            // isItemEnabled picks the label, the value at 310 and the drawable; keep the three
            // ternaries in step.
            helper.a(R.id.btn_subs, row.isItemEnabled() ? cancelLabel : subscribeLabel);
            helper.d(R.id.btn_subs, row.isItemEnabled() ? 0xff1e82d2 : 0xffffffff);
            helper.c(R.id.btn_subs, row.isItemEnabled() ? R.drawable.selector_subs_btn_rectangle_cancel : R.drawable.selector_subs_btn_rectangle);
            helper.a(R.id.btn_subs).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isItemEnabled and the position are read again when the click happens, so
                    // they reflect the row's state at that moment.
                    if (listener != null) {
                        if (row.isItemEnabled()) {
                            listener.onSubscribe(row.getItem(), helper.getLayoutPosition());
                        } else {
                            listener.onUnsubscribe(row.getItem(), helper.getLayoutPosition());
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
