/*
 * Hosts a new ReminderListFragment in the fragment-container activity and ignores the intent's
 * contents.
 */
package cn.cynevik.calendar.android.reminder.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import cn.cynevik.calendar.android.base.BaseFragmentContainerActivity;
import cn.cynevik.calendar.android.reminder.fragment.ReminderListFragment;

/**
 * 日程列表
 */
public class ReminderListActivity extends BaseFragmentContainerActivity<ReminderListFragment> {

    @Override
    protected ReminderListFragment createFragment(Intent intent) {
        return new ReminderListFragment();
    }

    /**
     * Does nothing beyond the base class setup.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
