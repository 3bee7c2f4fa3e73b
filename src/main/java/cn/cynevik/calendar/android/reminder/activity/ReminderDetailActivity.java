/*
 * Shows one reminder's details. start stores the id in a bundle under "reminder_id", and
 * createFragment reads it back under the same key, so the two key strings must stay identical.
 */
package cn.cynevik.calendar.android.reminder.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.cynevik.calendar.android.base.SingleFragmentActivity;
import cn.cynevik.calendar.android.reminder.fragment.ReminderDetailFragment;
import cn.cynevik.calendar.android.util.ActivityUtils;

public class ReminderDetailActivity extends SingleFragmentActivity {

    @Override
    protected ReminderDetailFragment createFragment(Intent intent) {
        // If the extra is missing, the fragment receives -1 as the id.
        return ReminderDetailFragment.newInstance(getIntent().getLongExtra("reminder_id", -1));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied after the base setup.
        cn.cynevik.calendar.android.more.settings.theme.ThemeManager.get().attach(this).apply();
    }

    /**
     * Callers pass only the reminder id.
     */
    public static void start(Context context, long reminderId) {
        Bundle args = new Bundle();
        args.putLong("reminder_id", reminderId);
        ActivityUtils.startActivity(context, ReminderDetailActivity.class, args);
    }
}
