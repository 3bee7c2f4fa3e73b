/*
 * Shows the detail fragment for one subscription entry. start() stores the entry as a Parcelable
 * extra under "model", and the fragment factory reads that extra back and hands it to the detail
 * fragment, so the key must match on both sides.
 */
package cn.cynevik.calendar.android.subscription.activity;

import android.app.Activity;
import android.content.Intent;

import cn.cynevik.calendar.android.base.BaseFragment;
import cn.cynevik.calendar.android.base.SingleFragmentActivity;
import cn.cynevik.calendar.android.subscription.fragment.SubscriptItemDetailFragment;
import cn.cynevik.calendar.android.subscription.util.SubscriptionEntry;

/**
 * 订阅item详情
 */

public class SubscriptionItemDetailActivity extends SingleFragmentActivity {
    @Override
    protected BaseFragment createFragment(Intent intent) {
        return buildFragment(intent);
    }

    protected SubscriptItemDetailFragment buildFragment(Intent intent) {
        // The cast assumes the "model" extra is a SubscriptionEntry; when the extra is absent,
        // getParcelableExtra yields null, which is passed on to the fragment.
        return SubscriptItemDetailFragment.newInstance((SubscriptionEntry) getIntent().getParcelableExtra("model"));
    }

    public static void start(Activity context, SubscriptionEntry entry) {
        Intent intent = new Intent(context, SubscriptionItemDetailActivity.class);
        intent.putExtra("model", entry);
        context.startActivity(intent);
    }
}
