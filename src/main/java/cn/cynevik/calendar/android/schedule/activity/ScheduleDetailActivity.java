package cn.cynevik.calendar.android.schedule.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.cynevik.calendar.android.base.BaseFragment;
import cn.cynevik.calendar.android.base.SingleFragmentActivity;
import cn.cynevik.calendar.android.schedule.fragment.ScheduleDetailFragment;
import cn.cynevik.calendar.android.schedule.model.Schedule;
import cn.cynevik.calendar.android.util.ActivityUtils;

public class ScheduleDetailActivity extends SingleFragmentActivity {

    @Override
    protected BaseFragment createFragment(Intent intent) {
        return buildFragment(intent);
    }

    protected ScheduleDetailFragment buildFragment(Intent intent) {
        // If the "model" extra is missing, getParcelableExtra returns null and the fragment gets a
        // null Schedule.
        return ScheduleDetailFragment.newInstance((Schedule)intent.getParcelableExtra("model"));
    }

    /**
     * The key "model" must match the one read in buildFragment.
     */
    public static void start(Context context, Schedule m) {
        // A schedule of the phone's, a CalDAV or a subscribed calendar opens its source's screen.
        if (m.getSourceType() == 1) {
            AndroidScheduleDetailActivity.start(context, m);
            return;
        } else if (m.getSourceType() == 2) {
            ICloudScheduleDetailActivity.start(context, m);
            return;
        } else if (m.getSourceType() == 3) {
            SubscribeCalendarScheduleDetailActivity.start(context, m);
            return;
        }
        Bundle b = new Bundle();
        b.putParcelable("model", m);
        ActivityUtils.startActivity(context, ScheduleDetailActivity.class, b);
    }

    // ---- Used by the home schedule list (HomeScheduleFragment opens rows by id) ----

    /** Opens the stored schedule with this local id (ScheduleEntityDao's key); nothing when it is gone. */
    public static void start(Context context, Long id) {
        Schedule m = id == null ? null
                : cn.cynevik.assistant.android.main.WMApplication.getInstance().getDaoSession().getScheduleEntityDao().load(id);
        if (m != null) {
            start(context, m);
        }
    }

    /**
     * Opens the stored schedule with this local id at its occurrence starting at occurrenceStart
     * (ms; 0 or a one-off schedule: its own times), as a notice of that occurrence opens it.
     */
    public static void start(Context context, long id, long occurrenceStart) {
        Schedule m = cn.cynevik.assistant.android.main.WMApplication.getInstance().getDaoSession().getScheduleEntityDao().load(id);
        if (m != null && m.isRepeating() && occurrenceStart > 0) {
            m.setAlarmStartTime(occurrenceStart);
            m.setAlarmEndTime(occurrenceStart + m.getEndMillis() - m.getStartMillis());
        }
        if (m != null) {
            start(context, m);
        }
    }

    /** The same with the id as text; nothing when it is empty or no number. */
    public static void start(Context context, String id) {
        if (id != null && id.matches("\\d+")) {
            start(context, Long.valueOf(id));
        }
    }
}
