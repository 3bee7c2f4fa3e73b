/*
 * Opens the reminder-type picker. start packs a RemindType under "model" and a caller-chosen tag
 * under "tag", and buildFragment reads both keys back into ScheduleRemindTypeFragment.newInstance.
 * The key strings must match in both methods, or the fragment gets null for the missing value.
 */
package cn.cynevik.calendar.android.schedule.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.cynevik.calendar.android.base.BaseFragment;
import cn.cynevik.calendar.android.base.SingleFragmentActivity;
import cn.cynevik.calendar.android.schedule.display.RemindType;
import cn.cynevik.calendar.android.schedule.fragment.ScheduleRemindTypeFragment;
import cn.cynevik.calendar.android.util.ActivityUtils;

public class ScheduleRemindTypeActivity extends SingleFragmentActivity {

    @Override
    protected BaseFragment createFragment(Intent intent) {
        return buildFragment(intent);
    }

    protected ScheduleRemindTypeFragment buildFragment(Intent intent) {
        // The tag is not interpreted here; it reaches the fragment unchanged, and a missing extra
        // arrives as null.
        return ScheduleRemindTypeFragment.newInstance((RemindType) intent.getParcelableExtra("model"), intent.getStringExtra("tag"));
    }

    public static void start(Context c, RemindType m, String tag) {
        Bundle b = new Bundle();
        b.putParcelable("model", m);
        b.putString("tag", tag);
        ActivityUtils.startActivity(c, ScheduleRemindTypeActivity.class, b);
    }

}
