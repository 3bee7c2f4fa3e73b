package cn.cynevik.calendar.android.schedule.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.cynevik.calendar.android.base.BaseFragment;
import cn.cynevik.calendar.android.base.SingleFragmentActivity;
import cn.cynevik.calendar.android.schedule.fragment.ScheduleAddFragment;
import cn.cynevik.calendar.android.util.ActivityUtils;
import cn.cynevik.calendar.android.util.SoftInputLayoutAdjuster;

public class ScheduleAddActivity extends SingleFragmentActivity {

    @Override
    protected BaseFragment createFragment(Intent intent) {
        return buildFragment(intent);
    }

    protected ScheduleAddFragment buildFragment(Intent intent) {
        // When the "date" extra is absent the fragment receives 0. The key must match the one used
        // in start().
        return ScheduleAddFragment.newInstance(intent.getLongExtra("date", 0));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cn.cynevik.calendar.android.more.settings.theme.ThemeManager.get().attach(this).apply();
        // Attached to the root content view so the adjustment covers the whole fragment layout.
        SoftInputLayoutAdjuster.attach(findViewById(android.R.id.content));
    }

    public static void start(Activity activity, long date) {
        Bundle b = new Bundle();
        b.putLong("date", date);
        ActivityUtils.startActivity(activity, ScheduleAddActivity.class, b);
    }


    // ---- Used by the day timeline (TodaySchedulesTimeView creates a schedule in a time block) ----

    /**
     * Opens the add screen at startTime (ms). The add fragment takes one start time (its default
     * length applies), so endTime is not passed on.
     */
    public static void start(Context context, long startTime, long endTime) {
        Bundle b = new Bundle();
        b.putLong("date", startTime);
        ActivityUtils.startActivity(context, ScheduleAddActivity.class, b);
    }
}
