/*
 * Hosts editing of an existing reminder. start passes the id under "reminder_id" and
 * createFragment reads it back under that key. onCreate applies the theme and attaches the
 * soft-input adjuster to the root content view.
 */
package cn.cynevik.calendar.android.reminder.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.cynevik.calendar.android.base.SingleFragmentActivity;
import cn.cynevik.calendar.android.reminder.fragment.ReminderUpdateFragment;
import cn.cynevik.calendar.android.util.ActivityUtils;
import cn.cynevik.calendar.android.util.SoftInputLayoutAdjuster;

public class ReminderUpdateActivity extends SingleFragmentActivity {
    @Override
    protected ReminderUpdateFragment createFragment(Intent intent) {
        // A missing id reaches the fragment as -1.
        return ReminderUpdateFragment.newInstance(getIntent().getLongExtra("reminder_id", -1));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Theme and adjuster setup wait for the base class, so the content view exists when it is
        // looked up.
        super.onCreate(savedInstanceState);
        cn.cynevik.calendar.android.more.settings.theme.ThemeManager.get().attach(this).apply();
        SoftInputLayoutAdjuster.attach(findViewById(android.R.id.content));
    }

    public static void start(Context context, long reminderId) {
        Bundle args = new Bundle();
        args.putLong("reminder_id", reminderId);
        ActivityUtils.startActivity(context, ReminderUpdateActivity.class, args);
    }
}
