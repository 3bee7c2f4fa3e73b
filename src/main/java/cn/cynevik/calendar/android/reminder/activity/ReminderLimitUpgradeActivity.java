/*
 * Hosts the reminder limit upgrade fragment and reads no extras from the launching intent.
 */
package cn.cynevik.calendar.android.reminder.activity;

import android.content.Intent;

import cn.cynevik.calendar.android.base.SingleFragmentActivity;
import cn.cynevik.calendar.android.reminder.fragment.ReminderLimitUpgradeFragment;

public class ReminderLimitUpgradeActivity extends SingleFragmentActivity {
    @Override
    protected ReminderLimitUpgradeFragment createFragment(Intent intent) {
        // A new fragment is built on each call.
        return new ReminderLimitUpgradeFragment();
    }
}
