/*
 * Opens a single-fragment screen for one subscription category. start() puts the category id into
 * the launch intent under "id", and the fragment factory reads it back to build the category
 * fragment.
 */
package cn.cynevik.calendar.android.subscription.activity;

import android.app.Activity;
import android.content.Intent;

import cn.cynevik.calendar.android.base.BaseFragment;
import cn.cynevik.calendar.android.base.SingleFragmentActivity;
import cn.cynevik.calendar.android.subscription.fragment.CateSubscriptionFragment;

public class CateSubscriptionActivity extends SingleFragmentActivity {
    @Override
    protected BaseFragment createFragment(Intent intent) {
        return buildFragment(intent);
    }

    protected CateSubscriptionFragment buildFragment(Intent intent) {
        // Reads the extra from getIntent(), the activity's launch intent, and passes -1 on when no
        // "id" extra exists.
        return CateSubscriptionFragment.newInstance(getIntent().getIntExtra("id", -1));
    }

    public static void start(Activity context, int catId) {
        Intent intent = new Intent(context, CateSubscriptionActivity.class);
        intent.putExtra("id", catId);
        context.startActivity(intent);
    }
}
