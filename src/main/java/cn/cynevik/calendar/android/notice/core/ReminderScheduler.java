package cn.cynevik.calendar.android.notice.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.List;

import cn.cynevik.assistant.android.main.WMApplication;
import cn.cynevik.calendar.android.core.Account;
import cn.cynevik.calendar.android.notice.NoticeNotifier;
import cn.cynevik.calendar.android.notice.activity.NoticeClickRouterActivity;
import cn.cynevik.calendar.android.notice.entity.EventReminder;
import cn.cynevik.calendar.android.notice.helper.ReminderDuration;
import cn.cynevik.calendar.android.notice.helper.ReminderListHelper;
import cn.cynevik.calendar.android.util.TimeUtils;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Keeps one alarm set for the next every-day notice time: the current user's every-day reminders
 * (ReminderDataSource, module 1000) whose duration, after midnight, is the time of day. When it
 * goes off, Receiver shows the day's summary (as NoticeScheduler's 21:00 summary does) and sets
 * the alarm for the next time.
 */
public class ReminderScheduler {

    private static final int REQUEST_CODE = ReminderDataSource.MODULE_EVERY_DAY;

    /** Replaces the alarm with one for the next enabled time; with none enabled, no alarm is left. */
    public void reschedule() {
        WMApplication app = WMApplication.getApp();
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        if (am == null) {
            return;
        }
        PendingIntent pi = PendingIntent.getBroadcast(app, REQUEST_CODE, new Intent(app, Receiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        am.cancel(pi);
        List<EventReminder> reminders = new ReminderDataSource(app.getDaoSession())
                .loadEveryDayReminders(TimeUtils.currentUserId());
        long next = nextTime(reminders, System.currentTimeMillis());
        if (next > 0) {
            am.set(AlarmManager.RTC_WAKEUP, next, pi);
        }
    }

    /** The first moment after now at an enabled reminder's time of day; 0 when none is enabled. */
    static long nextTime(List<EventReminder> reminders, long now) {
        long next = 0;
        for (EventReminder reminder : reminders) {
            if (!ReminderListHelper.isEnabled(reminder)) {
                continue;
            }
            ReminderDuration duration = ReminderListHelper.getDuration(reminder);
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(now);
            cal.set(Calendar.HOUR_OF_DAY, duration.getHour());
            cal.set(Calendar.MINUTE, duration.getMinute());
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            if (cal.getTimeInMillis() <= now) {
                cal.add(Calendar.DAY_OF_MONTH, 1);
            }
            if (next == 0 || cal.getTimeInMillis() < next) {
                next = cal.getTimeInMillis();
            }
        }
        return next;
    }

    /** The every-day notice alarm: shows the day's summary, then sets the alarm for the next time. */
    public static class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final Context app = context.getApplicationContext();
            new NoticeService().buildSummary(Account.getCurrentSid())
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(summary -> {
                        PendingIntent contentIntent = PendingIntent.getActivity(app, 108,
                                new Intent(app, NoticeClickRouterActivity.class),
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        NoticeNotifier.show(app, 8, "提醒", summary, contentIntent);
                    }, throwable -> {
                    });
            Schedulers.io().scheduleDirect(() -> new ReminderScheduler().reschedule());
        }
    }
}
