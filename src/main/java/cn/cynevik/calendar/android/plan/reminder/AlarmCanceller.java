/*
 * Cancels a reminder alarm by rebuilding the broadcast PendingIntent for ReminderReceiver with the
 * same action and with index as request code; AlarmManager matches on these and not on extras, so
 * the alarm set for that index is removed.
 */
package cn.cynevik.calendar.android.plan.reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cn.cynevik.assistant.android.main.WMApplication;

public class AlarmCanceller {

    public static void cancelAlarm(int index) {
        AlarmManager am = (AlarmManager) WMApplication.getInstance().getSystemService(Context.ALARM_SERVICE);

        if (am != null) {
            Intent intent = new Intent(WMApplication.getInstance(), ReminderReceiver.class);
            intent.setAction("cn.cynevik.android.notice.action");
            PendingIntent pi = PendingIntent.getBroadcast(WMApplication.getInstance(), index, intent, 0);
            am.cancel(pi);
        }
    }
}
