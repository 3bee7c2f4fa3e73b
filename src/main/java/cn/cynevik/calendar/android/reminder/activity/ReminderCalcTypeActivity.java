/*
 * Opens ReminderCalcTypeFragment inside the fragment-container activity. start packs a calc type
 * and a tag into extras "ext" and "tag", and createFragment reads them back from the intent.
 */
package cn.cynevik.calendar.android.reminder.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.cynevik.calendar.android.base.BaseFragmentContainerActivity;
import cn.cynevik.calendar.android.reminder.fragment.ReminderCalcTypeFragment;

import cn.cynevik.calendar.android.util.ActivityUtils;

public class ReminderCalcTypeActivity extends BaseFragmentContainerActivity<ReminderCalcTypeFragment> {

    @Override
    protected ReminderCalcTypeFragment createFragment(Intent intent) {
        // A missing "ext" yields 0 and a missing "tag" yields null, so the fragment must accept
        // both.
        return ReminderCalcTypeFragment.newInstance(intent.getIntExtra("ext", 0), intent.getStringExtra("tag"));
    }

    /**
     * The bundle keys must match those read in createFragment.
     */
    public static void start(Context context, int calcType, String tag) {
        Bundle bundle = new Bundle();
        bundle.putInt("ext", calcType);
        bundle.putString("tag", tag);
        ActivityUtils.startActivity(context, ReminderCalcTypeActivity.class, bundle);
    }
}
