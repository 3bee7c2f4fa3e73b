/*
 * Hosts the schedule search screen, which takes no launch arguments.
 */
package cn.cynevik.calendar.android.schedule.activity;

import android.content.Intent;

import cn.cynevik.calendar.android.base.BaseFragment;
import cn.cynevik.calendar.android.base.SingleFragmentActivity;
import cn.cynevik.calendar.android.schedule.fragment.ScheduleSearchFragment;

public class ScheduleSearchActivity extends SingleFragmentActivity {

    @Override
    protected BaseFragment createFragment(Intent intent) {
        return buildFragment(intent);
    }

    /**
     * The intent is not read; each call returns a new ScheduleSearchFragment built with no
     * arguments.
     */
    protected ScheduleSearchFragment buildFragment(Intent intent) {
        return new ScheduleSearchFragment();
    }

}
