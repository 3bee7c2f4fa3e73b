package cn.cynevik.calendar.android.bind.sync;

import static cn.cynevik.assistant.android.main.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import cn.cynevik.assistant.android.main.AppStart;
import cn.cynevik.assistant.android.main.WMApplication;
import cn.cynevik.calendar.android.bind.event.CalendarRefresher;
import cn.cynevik.calendar.android.bind.ics.SubscribeIcsCalendar;
import cn.cynevik.calendar.android.bind.setting.SubscribeCalendar;
import cn.cynevik.calendar.android.bind.setting.SubscribeCalendarSetting;
import cn.cynevik.calendar.android.util.AppConfig;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** The sync interval is in minutes: a calendar synced recently waits out the rest of it. */
@RunWith(RobolectricTestRunner.class)
public class CalendarDataSynchronizerTest {
    @Rule
    public final AppStart app = new AppStart();

    /** The synchronizer is process-wide and keeps the first Application it got; each test has a new one. */
    @Test
    public void aCalendarSyncedWithinItsIntervalWaitsTheRestAndALaterOneSyncsNow() throws Exception {
        app.toMain();
        // synced 20 s ago with a 1-minute interval: the next sync is due in about 40 s
        assertEquals(40, secondsToNextSync("http://127.0.0.1:9/a.ics", 20_000L), 3);
        // synced 2 minutes ago: syncs now, then waits a whole minute
        assertEquals(60, secondsToNextSync("http://127.0.0.1:9/b.ics", 120_000L), 3);
    }

    private static double secondsToNextSync(String url, long syncedAgo) throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        List<ShadowAlarmManager.ScheduledAlarm> before = alarms.getScheduledAlarms();
        SubscribeIcsCalendar ics = new SubscribeIcsCalendar();
        ics.setUrl(url);
        ics.setLastSyncTime(System.currentTimeMillis() - syncedAgo);
        WMApplication.getInstance().getDaoSession().getSubscribeIcsCalendarDao().insert(ics);
        SubscribeCalendarSetting setting = AppConfig.getSubscribeCalendarSetting();
        SubscribeCalendar calendar = new SubscribeCalendar("Feed", 0, url, 1);
        setting.add(calendar);
        setting.setHide(calendar, false);
        setting.saveChanges();
        CalendarRefresher.post();
        List<ShadowAlarmManager.ScheduledAlarm> next = new ArrayList<>();
        waitFor(() -> {
            for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
                if (!before.contains(a) && a.operation != null
                        && shadowOf(a.operation).getSavedIntent().getAction().endsWith(".SYNC_ACCOUNT")) next.add(a);
            }
            return !next.isEmpty();
        });
        return (next.get(0).getTriggerAtMs() - System.currentTimeMillis()) / 1000.0;
    }
}
