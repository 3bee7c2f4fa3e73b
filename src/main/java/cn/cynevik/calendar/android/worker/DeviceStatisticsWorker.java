package cn.cynevik.calendar.android.worker;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

// Plain analytics stand-in: the device statistics (activation, next-day retention) are only logged
// on this device; nothing is sent anywhere.

/** Reports one device statistic (event name and the device's OAID) in the background. */
public class DeviceStatisticsWorker extends Worker {

    private static final String KEY_EVENT = "event";
    private static final String KEY_DEVICE_ID = "device_id";

    public DeviceStatisticsWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    /** Queues one report of the event ("APP_ACTIVE", "APP_RETENTION") for the device id. */
    public static void enqueue(Context context, String event, String deviceId) {
        Data data = new Data.Builder()
                .putString(KEY_EVENT, event)
                .putString(KEY_DEVICE_ID, deviceId)
                .build();
        WorkManager.getInstance(context.getApplicationContext())
                .enqueue(new OneTimeWorkRequest.Builder(DeviceStatisticsWorker.class).setInputData(data).build());
    }

    @NonNull
    @Override
    public Result doWork() {
        Log.i("DeviceStatistics", getInputData().getString(KEY_EVENT) + " " + getInputData().getString(KEY_DEVICE_ID));
        return Result.success();
    }
}
