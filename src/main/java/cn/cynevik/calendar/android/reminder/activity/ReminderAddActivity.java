/*
 * Hosts the fragment for adding a reminder. After the base setup, it applies the current theme to
 * the activity and attaches the soft-input adjuster to the root content view.
 */
package cn.cynevik.calendar.android.reminder.activity;

import android.content.Intent;
import android.os.Bundle;

import cn.cynevik.calendar.android.base.SingleFragmentActivity;
import cn.cynevik.calendar.android.reminder.fragment.ReminderAddFragment;
import cn.cynevik.calendar.android.util.SoftInputLayoutAdjuster;

public class ReminderAddActivity extends SingleFragmentActivity {

    @Override
    protected ReminderAddFragment createFragment(Intent intent) {
        return ReminderAddFragment.newInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the base class has already set up the activity that the
        // theme is applied to.
        cn.cynevik.calendar.android.more.settings.theme.ThemeManager.get().attach(this).apply();
        SoftInputLayoutAdjuster.attach(findViewById(android.R.id.content));
    }
}
