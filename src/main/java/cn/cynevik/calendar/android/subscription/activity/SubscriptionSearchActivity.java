/*
 * Hosts the subscription search fragment in a single-fragment screen. The factory does not read
 * the intent and creates the fragment with no arguments, so launching it needs no extras.
 */
package cn.cynevik.calendar.android.subscription.activity;

import android.content.Intent;

import cn.cynevik.calendar.android.base.BaseFragment;
import cn.cynevik.calendar.android.base.SingleFragmentActivity;
import cn.cynevik.calendar.android.subscription.fragment.SubscriptionSearchFragment;

/**
 * 订阅搜索
 */

public class SubscriptionSearchActivity extends SingleFragmentActivity {
    @Override
    protected BaseFragment createFragment(Intent intent) {
        return buildFragment(intent);
    }

    protected SubscriptionSearchFragment buildFragment(Intent intent) {
        return new SubscriptionSearchFragment();
    }
}
