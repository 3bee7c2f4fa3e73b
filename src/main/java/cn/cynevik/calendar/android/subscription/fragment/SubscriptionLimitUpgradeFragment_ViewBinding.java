/*
 * Sends taps on the upgrade button of SubscriptionLimitUpgradeFragment to onUpgradeClick; it binds
 * no fields, so unbind removes only that listener before the base class clears its own.
 */
package cn.cynevik.calendar.android.subscription.fragment;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseFragment_ViewBinding;

public class SubscriptionLimitUpgradeFragment_ViewBinding extends BaseFragment_ViewBinding {
    private SubscriptionLimitUpgradeFragment target;

    private View upgradeView;

    public SubscriptionLimitUpgradeFragment_ViewBinding(final SubscriptionLimitUpgradeFragment target, View source) {
        super(target, source);
        this.target = target;

        // The lookup fails with the quoted method name if the layout has no btn_upgrade view.
        upgradeView = Utils.findRequiredView(source, R.id.btn_upgrade, "method 'onUpgradeClick'");
        upgradeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onUpgradeClick();
            }
        });
    }

    @Override
    public void unbind() {
        // A second unbind throws, because the first one has already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        // Removing the listener drops the reference it holds to the fragment.
        upgradeView.setOnClickListener(null);
        upgradeView = null;

        super.unbind();
    }
}
