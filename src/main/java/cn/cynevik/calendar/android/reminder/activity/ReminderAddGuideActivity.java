/*
 * Hosts a ReminderAddGuideFragment in the shared fragment-container activity, building a fresh
 * fragment whatever the launch intent holds.
 */
package cn.cynevik.calendar.android.reminder.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.Nullable;

import compat.BackCompat;

import cn.cynevik.calendar.android.base.BaseFragmentContainerActivity;
import cn.cynevik.calendar.android.reminder.fragment.ReminderAddGuideFragment;

public class ReminderAddGuideActivity extends BaseFragmentContainerActivity<ReminderAddGuideFragment> {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BackCompat is registered only on API 33 (TIRAMISU) and above; on older versions nothing
        // is registered here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            BackCompat.register(this);
        }
    }

    @Override
    protected ReminderAddGuideFragment createFragment(Intent intent) {
        return new ReminderAddGuideFragment();
    }
}
