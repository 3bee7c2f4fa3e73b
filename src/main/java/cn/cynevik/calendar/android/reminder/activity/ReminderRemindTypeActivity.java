/*
 * Opens the remind-type picker. start puts the list under "model" and the caller's tag under
 * "tag", and createFragment reads both keys back and hands them to the fragment unchanged.
 */
package cn.cynevik.calendar.android.reminder.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.cynevik.calendar.android.base.SingleFragmentActivity;
import cn.cynevik.calendar.android.reminder.fragment.ReminderRemindTypeFragment;
import cn.cynevik.calendar.android.reminder.type.RemindType;
import cn.cynevik.calendar.android.util.ActivityUtils;

import java.util.ArrayList;

public class ReminderRemindTypeActivity extends SingleFragmentActivity {

    @Override
    protected ReminderRemindTypeFragment createFragment(Intent intent) {
        // A missing extra reaches the fragment as null.
        return ReminderRemindTypeFragment.newInstance(intent.getParcelableArrayListExtra("model"), intent.getStringExtra("tag"));
    }

    /**
     * The list elements must be Parcelable so that they can be placed in the bundle.
     */
    public static void start(Context context, ArrayList<RemindType> model, String tag) {
        Bundle args = new Bundle();
        args.putParcelableArrayList("model", model);
        args.putString("tag", tag);
        ActivityUtils.startActivity(context, ReminderRemindTypeActivity.class, args);
    }
}
