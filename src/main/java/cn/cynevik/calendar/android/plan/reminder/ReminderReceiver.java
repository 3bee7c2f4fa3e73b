/*
 * Turns a reminder broadcast into a notification. It reads the text and plan id from the intent,
 * tells the app to refresh plans through EventBus, and posts a notification whose tap opens
 * NoticeClickRouterActivity with module 4 and the plan id. On Android O and above it first
 * registers a high-importance channel and uses the platform builder; below that it uses
 * NotificationCompat and requests the default sound on the notification.
 */
package cn.cynevik.calendar.android.plan.reminder;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.os.Build;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.notice.activity.NoticeClickRouterActivity;
import cn.cynevik.calendar.android.plan.event.PlanRefreshEvent;

import org.greenrobot.eventbus.EventBus;

public class ReminderReceiver extends BroadcastReceiver {

    /**
     * Never changed within this class, so every channel id built from it is the same string.
     */
    private int channelSeed = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored; this string matches the action AlarmCanceller puts on the
        // intents it cancels.
        if ("cn.cynevik.android.notice.action".equals(intent.getAction())) {
            String text = intent.getStringExtra("text");
            // A missing plan_id extra yields 0, which is still passed on to the router activity.
            long planId = intent.getLongExtra("plan_id", 0);
            // A fixed notification id, so a new reminder replaces any earlier one still shown
            // instead of stacking beside it.
            int requestCode = 12;

            String channelId = "plan" + channelSeed;
            Intent ntIntent = new Intent(context, NoticeClickRouterActivity.class);
            ntIntent.putExtra("module", 4);
            ntIntent.putExtra("id", planId);

            // Posted on every matching broadcast, before the version branch, so both paths trigger
            // the refresh.
            EventBus.getDefault().post(new PlanRefreshEvent());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build();
                NotificationChannel notificationChannel = new NotificationChannel(channelId, "提醒", NotificationManager.IMPORTANCE_HIGH);
                // Channel settings such as sound only take effect if set before
                // createNotificationChannel; once a channel id exists the system keeps its first
                // settings.
                notificationChannel.setSound(notificationChannel.getSound(), audioAttributes);

                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.createNotificationChannel(notificationChannel);


                // Request code 0 with FLAG_UPDATE_CURRENT means every reminder shares one
                // PendingIntent. The latest plan id overwrites the extras of earlier ones.
                Notification notification = new Notification.Builder(context, channelId)
                        .setTicker(text)
                        .setShowWhen(true)
                        .setContentTitle(text)
                        .setContentText("提醒")
                        .setContentIntent(PendingIntent.getActivity(context, 0, ntIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                        .setSmallIcon(R.mipmap.ic_launcher).build();
                // Auto-cancel removes the notification once the user taps it.
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                manager.notify(requestCode, notification);
            } else {

                Notification notification = new NotificationCompat.Builder(context, channelId)
                        .setContentTitle(text)
                        .setContentText("提醒")
                        .setTicker(text)
                        .setShowWhen(true)
                        .setContentIntent(PendingIntent.getActivity(context, 0, ntIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .build();
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                // Devices before O have no channels, so sound is requested on the notification
                // itself.
                notification.defaults |= Notification.DEFAULT_SOUND;

                NotificationManagerCompat.from(context).notify(requestCode, notification);
            }
        }
    }
}
