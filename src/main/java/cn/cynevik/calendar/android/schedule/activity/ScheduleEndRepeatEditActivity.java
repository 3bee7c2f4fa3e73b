/*
 * Opens a fragment-container screen for editing how a repeating schedule ends. Each starter puts
 * the start time, end mode and timezone into the intent. The count starter adds a repeat count,
 * the until starter adds an end value, and the never starter adds nothing more. Each one starts
 * the screen for a result from the given fragment, so that fragment's onActivityResult receives
 * the outcome. createFragment hands every extra to the edit fragment as its arguments, so these
 * key strings must match the ones the fragment reads.
 */
package cn.cynevik.calendar.android.schedule.activity;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import cn.cynevik.calendar.android.base.BaseFragmentContainerActivity;
import cn.cynevik.calendar.android.schedule.fragment.ScheduleEndRepeatEditFragment;

import java.util.Objects;

public class ScheduleEndRepeatEditActivity extends BaseFragmentContainerActivity<ScheduleEndRepeatEditFragment> {

    /**
     * Count mode puts "count" together with "timezone".
     */
    public static void startForCount(@NonNull Context context,
                                     @NonNull Fragment fragment,
                                     int requestCode,
                                     long timeMillis,
                                     int repeatEndType,
                                     int repeatCount,
                                     String timeZoneId) {
        // Only context is checked here. The fragment is still required, because the result is
        // delivered through it.
        Objects.requireNonNull(context);

        Intent intent = new Intent(context, ScheduleEndRepeatEditActivity.class);
        intent.putExtra("start_time", timeMillis);
        // repeatEndType is passed as given. Nothing here checks it against the mode this starter
        // implies.
        intent.putExtra("end_repeat_mode", repeatEndType);
        intent.putExtra("count", repeatCount);
        intent.putExtra("timezone", timeZoneId);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void startForUntil(@NonNull Context context,
                                     @NonNull Fragment fragment,
                                     int requestCode,
                                     long timeMillis,
                                     int repeatEndType,
                                     long until,
                                     String timeZoneId) {
        Objects.requireNonNull(context);

        Intent intent = new Intent(context, ScheduleEndRepeatEditActivity.class);
        intent.putExtra("start_time", timeMillis);
        intent.putExtra("end_repeat_mode", repeatEndType);
        // Until mode sends a long under "until" in place of "count".
        intent.putExtra("until", until);
        intent.putExtra("timezone", timeZoneId);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void startForNever(@NonNull Context context,
                                     @NonNull Fragment fragment,
                                     int requestCode,
                                     long timeMillis,
                                     int repeatEndType,
                                     String timeZoneId) {
        Objects.requireNonNull(context);

        Intent intent = new Intent(context, ScheduleEndRepeatEditActivity.class);
        intent.putExtra("start_time", timeMillis);
        intent.putExtra("end_repeat_mode", repeatEndType);
        // Never mode sends no bound at all, so the fragment receives neither "count" nor "until".
        intent.putExtra("timezone", timeZoneId);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected ScheduleEndRepeatEditFragment createFragment(Intent intent) {
        ScheduleEndRepeatEditFragment f = new ScheduleEndRepeatEditFragment();
        // All launch extras become the fragment's arguments unchanged.
        f.setArguments(intent.getExtras());
        return f;
    }
}
