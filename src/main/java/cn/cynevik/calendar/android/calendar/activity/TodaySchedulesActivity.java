/*
 * Opens the day's schedules screen. start packs a date, a suspend-view flag and a drawer host type
 * into the launch extras, and createFragment copies the date and drawer host type into the
 * fragment's arguments under the same keys.
 */
package cn.cynevik.calendar.android.calendar.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.cynevik.calendar.android.base.BaseFragmentContainerActivity;
import cn.cynevik.calendar.android.calendar.fragment.TodaySchedulesFragmentV2;

import cn.cynevik.calendar.android.util.ActivityUtils;

public class TodaySchedulesActivity extends BaseFragmentContainerActivity<TodaySchedulesFragmentV2> {

    private static final String EXTRA_DATE = "date";
    private static final String EXTRA_DRAWER_HOST_TYPE = "DRAWER_HOST_TYPE";

    /**
     * The key string differs from the constant's name; start stores the flag under it as int 1 or
     * 0.
     */
    private static final String FROM_WHERE_VIEW_CALENDAR = "FINISH_ACTIVITY_ON_SWITCH_VIEW_TYPE";

    public static void start(Context context, long date, boolean suspendView, int drawerHostType) {
        final Bundle bundle = new Bundle();
        bundle.putLong(EXTRA_DATE, date);
        bundle.putInt(FROM_WHERE_VIEW_CALENDAR, suspendView ? 1 : 0);
        bundle.putInt(EXTRA_DRAWER_HOST_TYPE, drawerHostType);
        ActivityUtils.startActivity(context, TodaySchedulesActivity.class, bundle);
    }

    @Override
    protected TodaySchedulesFragmentV2 createFragment(Intent intent) {
        TodaySchedulesFragmentV2 todaySchedulesFragment = new TodaySchedulesFragmentV2();

        Bundle arguments = new Bundle();
        // A missing date extra is passed on to the fragment as 0 rather than omitted.
        arguments.putLong(EXTRA_DATE, intent.getLongExtra(EXTRA_DATE, 0));
        arguments.putInt(EXTRA_DRAWER_HOST_TYPE, getDrawerHostType(intent));
        todaySchedulesFragment.setArguments(arguments);
        return todaySchedulesFragment;
    }

    private int getDrawerHostType(Intent intent) {
        // An absent extra gives 0.
        return intent.getIntExtra(EXTRA_DRAWER_HOST_TYPE, 0);
    }

}
