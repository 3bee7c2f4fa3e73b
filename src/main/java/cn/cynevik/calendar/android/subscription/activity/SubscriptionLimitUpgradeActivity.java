/*
 * Hosts a SubscriptionLimitUpgradeFragment in a single-fragment screen. The factory creates it
 * with no arguments and does not read the intent, so the screen needs no extras when launched.
 */
package cn.cynevik.calendar.android.subscription.activity;

import android.content.Intent;

import cn.cynevik.calendar.android.base.BaseFragment;
import cn.cynevik.calendar.android.base.SingleFragmentActivity;
import cn.cynevik.calendar.android.subscription.fragment.SubscriptionLimitUpgradeFragment;

/**
 * 订阅个数超出升级
 */

public class SubscriptionLimitUpgradeActivity extends SingleFragmentActivity {
    @Override
    protected BaseFragment createFragment(Intent intent) {
        return buildFragment(intent);
    }

    protected SubscriptionLimitUpgradeFragment buildFragment(Intent intent) {
        return new SubscriptionLimitUpgradeFragment();
    }
}
