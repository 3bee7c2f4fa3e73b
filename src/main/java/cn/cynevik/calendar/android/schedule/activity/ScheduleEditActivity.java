/*
 * Opens the schedule editor. start puts the Schedule into the launch extras under "model", and
 * buildFragment reads that same key back for ScheduleEditFragment.newInstance. After
 * super.onCreate, the current theme is applied and the soft-input adjuster is attached to the
 * window's content view.
 */
package cn.cynevik.calendar.android.schedule.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.cynevik.calendar.android.base.BaseFragment;
import cn.cynevik.calendar.android.base.SingleFragmentActivity;
import cn.cynevik.calendar.android.schedule.fragment.ScheduleEditFragment;
import cn.cynevik.calendar.android.schedule.model.Schedule;
import cn.cynevik.calendar.android.util.ActivityUtils;
import cn.cynevik.calendar.android.util.SoftInputLayoutAdjuster;

public class ScheduleEditActivity extends SingleFragmentActivity {

    @Override
    protected BaseFragment createFragment(Intent intent) {
        return buildFragment(intent);
    }

    protected ScheduleEditFragment buildFragment(Intent intent) {
        // If the intent has no "model" extra, getParcelableExtra returns null and the fragment is
        // built with a null schedule.
        return ScheduleEditFragment.newInstance((Schedule) intent.getParcelableExtra("model"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cn.cynevik.calendar.android.more.settings.theme.ThemeManager.get().attach(this).apply();
        SoftInputLayoutAdjuster.attach(findViewById(android.R.id.content));
    }

    public static void start(Context context, Schedule m) {
        Bundle b = new Bundle();
        b.putParcelable("model", m);
        ActivityUtils.startActivity(context, ScheduleEditActivity.class, b);
    }

}
