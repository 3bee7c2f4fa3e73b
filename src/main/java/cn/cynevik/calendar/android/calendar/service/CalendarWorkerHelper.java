/*
 * Queues and runs the calendar's background jobs through WorkManager. Each nested Worker pairs a
 * static enqueue with a doWork. enqueue builds a one-time request and passes its integer inputs (a
 * subscription id, an item id, a flag) through Data. doWork reads them back, defaulting to 0, and
 * does the work through a presenter or the backup manager with an empty view. dispatchWork maps
 * numeric type codes to these workers, and schedule and enqueueAddSubEvents are shortcuts that use
 * the application context. The static lastBackupTime is process-wide state that throttles backup
 * enqueues.
 */
package cn.cynevik.calendar.android.calendar.service;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import cn.cynevik.assistant.android.main.WMApplication;

import cn.cynevik.calendar.android.event.DataChangeEvent;

import cn.cynevik.calendar.android.subscription.event.SubscriptionChangeEvent;

import cn.cynevik.calendar.android.calendar.contract.CalendarContract;
import cn.cynevik.calendar.android.calendar.contract.CalendarDataPresenter;

import cn.cynevik.calendar.android.subscription.data.SubscriptionContract;
import cn.cynevik.calendar.android.subscription.data.SubscriptionPresenter;

import cn.cynevik.calendar.android.util.DateUtils;
import cn.cynevik.calendar.android.util.EventBusUtils;

import java.util.Calendar;
import java.util.Objects;

import cn.cynevik.calendar.android.util.TimeUtils;

import cn.cynevik.calendar.android.more.backup.BackupException;
import cn.cynevik.calendar.android.more.backup.BackupManager;

import cn.cynevik.calendar.android.more.backup.model.BackupRecord;

import cn.cynevik.calendar.android.more.settings.AppSettings;

public class CalendarWorkerHelper {

    /**
     * Held in memory only and starts at 0, so the first backup enqueue in each process always
     * passes the throttle.
     */
    private static long lastBackupTime;// 上次检查自动备份的时间

    /**
     * 添加补充item事件
     */
    public static void enqueueAddSubEvents(int itemId, boolean ext, int sid) {
        // The argument order differs from the worker's enqueue, which takes the flag, sid and item
        // id in that order.
        AddSubEventsWorker.enqueue(WMApplication.getInstance().getApplicationContext(), ext, sid, itemId);
    }

    /**
     * 按类型启动对应的后台任务
     */
    public static void dispatchWork(Context context, int type, int sid) {
        // Handled codes are 1, 3, 4, 5 and 6; any other type, 2 included, enqueues nothing. Types
        // 1 and 5 ignore sid.
        if (type == 1) {
            CheckFestivalWorker.enqueue(context);
        } else if (type == 3) {
            CheckSubsItemChangeWorker.enqueue(context, sid);
        } else if (type == 4) {
            AutoBackupCheckWorker.enqueue(context, sid);
        } else if (type == 5) {
            CalAddLocalFestivalWorker.enqueue(context);
        } else if (type == 6) {
            CheckHuangLiSubsWorker.enqueue(context, sid);
        }
    }

    /**
     * Checked against the application instance, so it does not depend on the context a worker was
     * given.
     */
    private static boolean lacksStoragePermission() {
        return ContextCompat.checkSelfPermission(WMApplication.getInstance(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED;
    }

    // 校验节日

    public static class CheckFestivalWorker extends Worker {

        public CheckFestivalWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
            super(context, workerParams);
        }

        public static void enqueue(@NonNull Context context) {
            // A null context throws NullPointerException here, before any request is built.
            Objects.requireNonNull(context);
            OneTimeWorkRequest festivalCheckTask = new OneTimeWorkRequest.Builder(CheckFestivalWorker.class)
                    .build();
            // Each call queues a separate request, since plain enqueue is used rather than unique
            // work.
            WorkManager.getInstance(context).enqueue(festivalCheckTask);
        }

        @NonNull
        @Override
        public Result doWork() {
            CalendarDataPresenter festivalManager = new CalendarDataPresenter(new CalendarContract.EmptyViewContract());
            // Loads festivals for each year of the fixed seven-year range. isStopped is checked
            // before every year, so cancelled work skips the remaining years but still reports
            // success.
            for (int year = 2018; year <= 2024; year++) {
                if (isStopped()) {
                    break;
                }
                festivalManager.loadFestivals(year);
            }
            return Result.success();
        }
    }

    // 校验日程订阅

    public static class CheckSubsItemChangeWorker extends Worker {

        public CheckSubsItemChangeWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
            super(context, workerParams);
        }

        public static void enqueue(@NonNull Context context, int sid) {
            Objects.requireNonNull(context);
            Data inputData = new Data.Builder()
                    .putInt("sid", sid)
                    .build();
            OneTimeWorkRequest scheduleSubCheckTask = new OneTimeWorkRequest.Builder(CheckSubsItemChangeWorker.class)
                    .setInputData(inputData).build();
            WorkManager.getInstance(context).enqueue(scheduleSubCheckTask);
        }

        @NonNull
        @Override
        public Result doWork() {
            // Missing input reads as sid 0.
            int sid = getInputData().getInt("sid", 0);
            SubscriptionPresenter scheduleSubsManager = new SubscriptionPresenter(new SubscriptionContract.EmptyView());
            // The sid is passed as its decimal string.
            scheduleSubsManager.updateSubscriptionItems(String.valueOf(sid));
            return Result.success();
        }
    }

    // 检测自动备份

    public static class AutoBackupCheckWorker extends Worker {

        public AutoBackupCheckWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
            super(context, workerParams);
        }

        public static void enqueue(@NonNull Context context, int sid) {
            Objects.requireNonNull(context);
            long now = System.currentTimeMillis();
            // 30 * 60 * 1000 = 1,800,000 ms: a call less than 30 minutes after the last one that
            // got past this check returns at once.
            if (now - lastBackupTime < 30 * 60 * 1000) {
                return;
            }
            // The time is recorded before the settings and skip checks, so a call stopped by them
            // still starts a new 30-minute window.
            lastBackupTime = now;

            AppSettings appSettings = new AppSettings(context);
            if (!appSettings.isAutoBackupEnabled()) {
                return;
            }

            if (TimeUtils.shouldSkipBackup()) {
                return;
            }

            // The sid at enqueue time travels with the request so doWork can compare it with the
            // current one.
            Data inputData = new Data.Builder()
                    .putInt("sid", sid)
                    .build();
            OneTimeWorkRequest backupCheckTask = new OneTimeWorkRequest.Builder(AutoBackupCheckWorker.class)
                    .setInputData(inputData).build();

            WorkManager.getInstance(context).enqueue(backupCheckTask);
        }

        @NonNull
        @Override
        public Result doWork() {
            int sid = getInputData().getInt("sid", 0);
            // If the current sid changed since enqueue, or storage write permission is not
            // granted, the job ends as success without backing up, so WorkManager does not retry
            // it.
            if (sid != TimeUtils.getCurrentSid() || lacksStoragePermission()) {
                return Result.success();
            }
            final BackupManager syncClient = new BackupManager(getApplicationContext());
            final BackupRecord syncStatus = syncClient.getLastInfo();
            // A missing status counts as needing a backup. A BackupException is only printed, and
            // the work still reports success.
            if (syncStatus == null || syncStatus.isExpired()) {
                try {
                    syncClient.backup(true);
                } catch (BackupException e) {
                    e.printStackTrace();
                }
            }
            return Result.success();
        }
    }

    // 添加本地节日

    public static class CalAddLocalFestivalWorker extends Worker {

        public CalAddLocalFestivalWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
            super(context, workerParams);
        }

        public static void enqueue(@NonNull Context context) {
            Objects.requireNonNull(context);

            OneTimeWorkRequest calAddFestivalTask = new OneTimeWorkRequest.Builder(CalAddLocalFestivalWorker.class)
                    .build();
            WorkManager.getInstance(context).enqueue(calAddFestivalTask);
        }

        @NonNull
        @Override
        public Result doWork() {
            CalendarDataPresenter festivalManager = new CalendarDataPresenter(new CalendarContract.EmptyViewContract());
            Calendar calendar = Calendar.getInstance();
            // Uses the current year from a Calendar in the default time zone.
            int year = calendar.get(Calendar.YEAR);
            // The range runs from the year before the current one to two years after it.
            festivalManager.notifyFestivalRangeUpdated(year - 1, year + 2);
            return Result.success();
        }
    }

    // 校验黄历订阅

    public static class CheckHuangLiSubsWorker extends Worker {

        public CheckHuangLiSubsWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
            super(context, workerParams);
        }

        public static void enqueue(@NonNull Context context, int sid) {
            Objects.requireNonNull(context);
            Data inputData = new Data.Builder()
                    .putInt("sid", sid)
                    .build();
            OneTimeWorkRequest huangLiSubCheckTask = new OneTimeWorkRequest.Builder(CheckHuangLiSubsWorker.class)
                    .setInputData(inputData).build();
            WorkManager.getInstance(context).enqueue(huangLiSubCheckTask);
        }

        @NonNull
        @Override
        public Result doWork() {
            int sid = getInputData().getInt("sid", 0);
            SubscriptionPresenter scheduleSubsManager = new SubscriptionPresenter(new SubscriptionContract.EmptyView());
            // The sid is passed as its decimal string, with no year loop or stop check, unlike
            // AddSubEventsWorker.
            scheduleSubsManager.addHuangLiSubscription(String.valueOf(sid));
            return Result.success();
        }
    }

    // 添加补充Item的事件

    public static class AddSubEventsWorker extends Worker {

        public AddSubEventsWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
            super(context, workerParams);
        }

        public static void enqueue(@NonNull Context context, boolean ext, int sid, int itemId) {
            Objects.requireNonNull(context);
            // The flag is stored as int 1 or 0 and decoded in doWork by comparing with 1, so a
            // missing value reads as false.
            Data inputData = new Data.Builder()
                    .putInt("ext", ext ? 1 : 0)
                    .putInt("sid", sid)
                    .putInt("item_id", itemId)
                    .build();

            OneTimeWorkRequest addSubEventTask = new OneTimeWorkRequest.Builder(AddSubEventsWorker.class)
                    .setInputData(inputData).build();

            WorkManager.getInstance(context).enqueue(addSubEventTask);
        }

        @NonNull
        @Override
        public Result doWork() {
            boolean ext = getInputData().getInt("ext", 0) == 1;
            int sid = getInputData().getInt("sid", 0);
            int itemId = getInputData().getInt("item_id", 0);
            SubscriptionPresenter scheduleSubsManager = new SubscriptionPresenter(new SubscriptionContract.EmptyView());
            if (ext) {
                // With the flag set, loadHuangLiEvents runs for the item once per year over the
                // same fixed seven-year range, checking isStopped before each year. Otherwise a
                // single call loads the item's subscription events.
                for (int year = 2018; year <= 2024; year++) {
                    if (isStopped()) {
                        break;
                    }
                    scheduleSubsManager.loadHuangLiEvents(String.valueOf(sid), itemId, year, 0);
                }
            } else {
                scheduleSubsManager.loadSubscriptionEvents(String.valueOf(sid), itemId);
            }
            // Stopped work returns before the change events, so listeners are not told about a
            // partial load.
            if (isStopped()) {
                return Result.success();
            }
            // Announces the change for this item, then posts a data change event stamped with the
            // current time.
            SubscriptionChangeEvent.post(itemId, true);
            EventBusUtils.post(new DataChangeEvent(3, 1, 0L, DateUtils.now().getTime()));
            return Result.success();
        }
    }


    /** Queues the automatic backup check for the current user (the backup directory changed). */
    public static void schedule() {
        // Goes through type 4, so the call is subject to the same 30-minute throttle, auto backup
        // setting and skip check in AutoBackupCheckWorker.enqueue.
        dispatchWork(WMApplication.getInstance().getApplicationContext(), 4, TimeUtils.getCurrentSid());
    }
}
