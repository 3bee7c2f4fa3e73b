/*
 * Posts an auto-cancelling notification with a title, text and tap intent under a fixed
 * notification id. On Android O and later it first creates a high-importance channel with light
 * and vibration. Earlier versions get the default sound through the notification defaults instead.
 */
package cn.cynevik.calendar.android.notice;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.media.AudioAttributes;
import android.os.Build;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.util.ActivityUtils;

public class NoticeNotifier {

    public static void show(Context context, int noticeId, String title, String txt, PendingIntent piEvent) {
        // The channel id "123" must match the id used in createChannel, or the notification has no
        // channel on O and later.
        Notification notification = new NotificationCompat.Builder(context, "123")
                .setTicker(title)
                .setContentTitle(title)
                .setContentText(txt)
                .setContentIntent(piEvent)
                .setShowWhen(true)
                .setSmallIcon(R.mipmap.ic_launcher)
                .build();
        // FLAG_AUTO_CANCEL removes the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Recreating a channel that already exists leaves its importance and sound as they are, so
        // this can run on every call. If the manager is null, nothing is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                NotificationChannel channel = createChannel();
                manager.createNotificationChannel(channel);
                manager.notify(noticeId, notification);
            }
        } else {
            // Devices below O have no channels, so the sound is requested on the notification
            // itself.
            notification.defaults |= Notification.DEFAULT_SOUND;
            NotificationManagerCompat.from(context).notify(noticeId, notification);
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static NotificationChannel createChannel() {
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build();
        NotificationChannel channel = new NotificationChannel("123", "提醒", NotificationManager.IMPORTANCE_HIGH);
        // Keeps the channel's current sound URI and only attaches notification-usage audio
        // attributes.
        channel.setSound(channel.getSound(), audioAttributes);
        channel.enableLights(true);
        channel.enableVibration(true);
        return channel;
    }

    public static void initWindow(Activity activity) {
        ActivityUtils.setupWindow(activity);
    }
}
