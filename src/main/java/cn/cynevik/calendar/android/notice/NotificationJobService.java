/*
 * Keeps a per-minute TimeTickReceiver alive through a persisted periodic JobScheduler job.
 * scheduleJob registers the job, and each start of the job registers the receiver at most once per
 * process. resetReceiver forwards to that receiver if one exists.
 */
package cn.cynevik.calendar.android.notice;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import cn.cynevik.assistant.android.main.Logger;

public class NotificationJobService extends JobService {

    /**
     * Static, so it outlives individual service instances within the process. The null check keeps
     * it to one receiver.
     */
    private static TimeTickReceiver timeTickReceiver;

    public NotificationJobService() {
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Logger.d("NotificationJobService：onStartJob...");
        NoticeLogger.writeLog("NotificationJobService", "onStartJob...");
        if (timeTickReceiver == null) {
            timeTickReceiver = new TimeTickReceiver();
            timeTickReceiver.register(getApplicationContext());
        }
        // Returning true reports the job as still running.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Logger.d("NotificationJobService：onStopJob...");
        NoticeLogger.writeLog("NotificationJobService", "onStopJob...");
        // Returning true asks the scheduler to reschedule the job.
        return true;
    }

    public static void scheduleJob(Context context) {
        JobScheduler js = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (js != null) {
            // A fixed id means scheduling again replaces the existing job with this id instead of
            // adding another. setPersisted requires the RECEIVE_BOOT_COMPLETED permission.
            int jobId = 100;
            // JobInfo wrapper creator
            JobInfo.Builder builder = new JobInfo.Builder(jobId, new ComponentName(
                    context.getPackageName(), NotificationJobService.class.getName()))
                    .setRequiresCharging(false)
                    .setRequiresDeviceIdle(false)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE)
                    .setPersisted(true);
            // From N onward, periods below getMinPeriodMillis, which is 15 minutes, are raised to
            // it. Earlier versions use 60 seconds.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setPeriodic(JobInfo.getMinPeriodMillis());
            } else {
                builder.setPeriodic(60 * 1000);
            }
            // schedule returns RESULT_SUCCESS (1) or RESULT_FAILURE (0), so result > 0 means the
            // job was accepted.
            int result = js.schedule(builder.build());
            Logger.d("NotificationJobService：start..." + "result=" + result + (result > 0 ? "，成功" : "失败"));
            NoticeLogger.writeLog("NotificationJobService", "start..." + "result=" + result + (result > 0 ? "，成功" : "失败"));
        }
    }

    public static void resetReceiver() {
        if (timeTickReceiver != null) {
            timeTickReceiver.reset();
        }
    }
}
