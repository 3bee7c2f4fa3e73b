/*
 * Opens the repeat-type picker. start puts the current RepeatType under "model" and a tag under
 * "tag", and createFragment reads both back under the same keys for the fragment.
 */
package cn.cynevik.calendar.android.reminder.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.cynevik.calendar.android.base.SingleFragmentActivity;
import cn.cynevik.calendar.android.reminder.fragment.ReminderRepeatTypeFragment;
import cn.cynevik.calendar.android.reminder.type.RepeatType;
import cn.cynevik.calendar.android.util.ActivityUtils;

public class ReminderRepeatTypeActivity extends SingleFragmentActivity {

    @Override
    protected ReminderRepeatTypeFragment createFragment(Intent intent) {
        // A missing extra reaches the fragment as null.
        return ReminderRepeatTypeFragment.newInstance(intent.getParcelableExtra("model"), intent.getStringExtra("tag"));
    }

    /**
     * The model must be Parcelable so that it can be placed in the bundle.
     */
    public static void start(Context context, RepeatType model, String tag) {
        Bundle args = new Bundle();
        args.putParcelable("model", model);
        args.putString("tag", tag);
        ActivityUtils.startActivity(context, ReminderRepeatTypeActivity.class, args);
    }
}
