/*
 * Runs queued background calendar work on a JobIntentService, choosing the task from the integer
 * "id" extra and requiring a non-empty "sid" extra. Callers go through enqueueSync or
 * enqueueSubscriptionItem, which build the intent and pass it to enqueueWork under one shared job
 * id. onHandleWork then dispatches to the festival loader, the subscription presenter or a backup
 * manager. Id 4 is throttled when it is enqueued by a process-wide timestamp, and checked against
 * the current account when it runs.
 */
package cn.cynevik.calendar.android.calendar.service;

import android.content.Context;
import android.content.Intent;
import androidx.core.app.JobIntentService;
import android.text.TextUtils;

import cn.cynevik.assistant.android.main.WMApplication;
import cn.cynevik.calendar.android.core.Account;
import cn.cynevik.calendar.android.calendar.contract.CalendarContract;
import cn.cynevik.calendar.android.calendar.contract.CalendarDataPresenter;
import cn.cynevik.calendar.android.calendar.model.CalendarItem;
import cn.cynevik.calendar.android.more.backup.BackupException;
import cn.cynevik.calendar.android.more.backup.BackupManager;
import cn.cynevik.calendar.android.more.backup.model.BackupRecord;
import cn.cynevik.calendar.android.more.settings.AppSettings;
import cn.cynevik.calendar.android.subscription.data.SubscriptionContract;
import cn.cynevik.calendar.android.subscription.data.SubscriptionPresenter;
import cn.cynevik.calendar.android.subscription.event.SubscriptionChangeEvent;
import cn.cynevik.calendar.android.util.DateUtils;
import cn.cynevik.calendar.android.util.EventBusUtils;

import android.util.Log;

import java.util.Calendar;

public class CalendarJobService extends JobIntentService {

    /**
     * Both presenters are built in onCreate, before any work is handled, and reused by every
     * onHandleWork call on this instance.
     */
    private CalendarDataPresenter calendarLoader;
    private SubscriptionPresenter subscriptionManager;

    /**
     * Time in ms of the last accepted id-4 enqueue; being static it is shared by all callers in
     * the process and starts at 0, so the first check passes.
     */
    private static long lastBackupCheck;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("CalendarJobService", "CalendarJobService onCreate...");
        calendarLoader = new CalendarDataPresenter(new CalendarContract.EmptyViewContract());
        subscriptionManager = new SubscriptionPresenter(new SubscriptionContract.EmptyView());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("CalendarJobService", "CalendarJobService onDestroy...");
    }

    @Override
    protected void onHandleWork(Intent intent) {
        int id = intent.getIntExtra("id", 0);
        String sid = intent.getStringExtra("sid");
        Log.d("CalendarJobService", "CalendarJobService onHandleWork...id=" + id + ", sid=" + sid);
        // A null or empty sid drops the work before any case runs; ids matched by no case,
        // including the default 0, do nothing.
        if (TextUtils.isEmpty(sid)) return;
        switch (id) {
            case 1: {
                int startYear = 2015;
                int endYear = 2020;
                // Exclusive bound: festivals load for 2015 through 2019, five calls.
                for (int i = startYear; i < endYear; i++) {
                    calendarLoader.loadFestivals(i);
                }
                break;
            }

            case 2: {
                boolean isExtField = intent.getBooleanExtra("ext", false);
                int itemId = intent.getIntExtra("item_id", 0);
                if (isExtField) {
                    int startYear = 2015;
                    int endYear = 2020;
                    // Inclusive bound here: loadHuangLiEvents runs for 2015 through 2020, six
                    // calls.
                    for (int i = startYear; i <= endYear; i++) {
                        subscriptionManager.loadHuangLiEvents(sid, itemId, i, 0);
                    }
                } else
                    subscriptionManager.loadSubscriptionEvents(sid, itemId);
                // Both notices are posted whichever branch loaded the events.
                SubscriptionChangeEvent.post(itemId, true);
                EventBusUtils.post(new CalendarItem(3, 1, 0L, DateUtils.currentDate().getTime()));
                break;
            }

            case 3: {
                subscriptionManager.updateSubscriptionItems(sid);
                break;
            }

            // automatic backup check
            case 4: {
                // Work queued for a sid other than the current account's is ignored.
                if (!sid.equals(Account.getCurrentSid())) return;
                Log.d("CalendarJobService", "backup_auto check...");
                BackupManager backupManager = new BackupManager(getApplicationContext());
                BackupRecord record = backupManager.getLastInfo();
                // A missing record counts like an expired one, so a device with no record backs up
                // on its first check.
                if (record == null || record.isExpired()) {
                    try {
                        backupManager.backup(true);
                        Log.d("CalendarJobService", "backup_auto finish...");
                    } catch (BackupException e) {
                        Log.d("CalendarJobService", "backup_auto error...");
                        e.printStackTrace();
                    }
                }
                break;
            }

            case 5: {
                int year = Calendar.getInstance().get(Calendar.YEAR);
                // The range spans one year before to two years after the current year: a current
                // year Y gives Y-1 and Y+2.
                calendarLoader.notifyFestivalRangeUpdated(year - 1, year + 2);
                break;
            }

            case 6: {
                subscriptionManager.addHuangLiSubscription(sid);
                break;
            }
        }
    }

    public static void enqueueSync(Context context, int id, String sid) {
        if (id == 4) {
            // at most one automatic backup check every 30 minutes
            long now = System.currentTimeMillis();
            // 30 * 60 * 1000 = 1,800,000 ms; a call within that span of the last accepted one
            // returns without enqueuing. Other ids skip this block and are always enqueued.
            if (now - lastBackupCheck < 30 * 60 * 1000) return;
            // The timestamp is stored before the settings check, so a call with automatic backup
            // off still starts a new 30-minute window.
            lastBackupCheck = now;
            if (!new AppSettings(context).isBackupAutoOpen()) return;
        }
        Intent intent = new Intent();
        intent.putExtra("id", id);
        intent.putExtra("sid", sid);
        // Both enqueue methods use job id 18008; JobIntentService expects one id for all work of
        // the same service class.
        enqueueWork(context, CalendarJobService.class, 18008, intent);
    }

    /**
     * The item id goes in as "item_id"; the work id is always 2. The application context is used,
     * so callers need no Context.
     */
    public static void enqueueSubscriptionItem(int itemId, boolean ext, String sid) {
        Context context = WMApplication.getInstance().getApplicationContext();
        Intent intent = new Intent();
        intent.putExtra("id", 2);
        intent.putExtra("item_id", itemId);
        intent.putExtra("ext", ext);
        intent.putExtra("sid", sid);
        enqueueWork(context, CalendarJobService.class, 18008, intent);
    }
}
