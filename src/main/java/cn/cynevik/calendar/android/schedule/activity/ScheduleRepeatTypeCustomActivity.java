/*
 * Opens a fragment-container screen for editing a custom repeat rule. start packs the request
 * code, time, timezone, rule string and all-day flag into the intent, then starts the screen for a
 * result from the given fragment. createFragment passes those extras on to the custom-repeat
 * fragment.
 */
package cn.cynevik.calendar.android.schedule.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import cn.cynevik.calendar.android.base.BaseFragmentContainerActivity;
import cn.cynevik.calendar.android.schedule.fragment.ScheduleRepeatTypeCustomFragment;

public class ScheduleRepeatTypeCustomActivity extends BaseFragmentContainerActivity<ScheduleRepeatTypeCustomFragment> {


    public static void start(Context context, Fragment fragment, int requestCode,
                             long timeMillis,
                             String timeZoneId,
                             String rule,
                             boolean isAllDay) {
        Intent intent = new Intent(context, ScheduleRepeatTypeCustomActivity.class);
        // The request code is also stored as an extra, so the hosted fragment can read it as well
        // as the caller.
        intent.putExtra("REQUEST_CODE", requestCode);
        intent.putExtra("TIME", timeMillis);
        intent.putExtra("TIMEZONE", timeZoneId);
        intent.putExtra("RULE", rule);
        // The all-day flag travels under the key "SCHEDULE_REPEAT", so readers must use that key.
        intent.putExtra("SCHEDULE_REPEAT", isAllDay);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected ScheduleRepeatTypeCustomFragment createFragment(Intent intent) {
        ScheduleRepeatTypeCustomFragment f = ScheduleRepeatTypeCustomFragment.newInstance();
        // Reads the extras from getIntent() rather than from the intent parameter, and wraps them
        // in a new Bundle, so the fragment's arguments are a separate Bundle from the intent's
        // extras.
        f.setArguments(new Bundle(getIntent().getExtras()));
        return f;
    }
}
