/*
 * Keeps bound CalDAV accounts and ICS calendar subscriptions synced on a repeating schedule taken
 * from the bind-account and subscribe-calendar settings. After init and start, the settings are
 * read on an IO thread and become one sync task per visible entry with a positive sync frequency,
 * and each task is kept in activeTasks under an integer id. An id is enqueued to WorkManager,
 * whose worker looks the task up and runs it. The task syncs, or creates the missing server entry,
 * then sets an alarm that broadcasts its id back to this receiver, which enqueues it again. A
 * CalendarRefresher event reloads the settings, cancelling tasks that no longer match and adding
 * new or changed ones, and stop cancels every task.
 */
package cn.cynevik.calendar.android.bind.sync

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.util.Log
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import cn.cynevik.calendar.android.bind.event.CalendarRefresher
import cn.cynevik.caldav.entity.CalAccount
import cn.cynevik.caldav.CalDavClient
import cn.cynevik.calendar.android.bind.setting.CalendarSetting
import cn.cynevik.caldav.ScheduleSyncStore
import cn.cynevik.assistant.android.main.WMApplication
import cn.cynevik.calendar.android.bind.setting.BindAccount
import cn.cynevik.calendar.android.bind.setting.BindAccountSetting
import cn.cynevik.calendar.android.bind.setting.SubscribeCalendar
import cn.cynevik.calendar.android.bind.setting.SubscribeCalendarSetting
import cn.cynevik.calendar.android.dao.SubscribeIcsCalendarDao
import cn.cynevik.calendar.android.widget.WMCalendarSchAppWidgetProvider
import cn.cynevik.calendar.android.util.AppConfig
import cn.cynevik.calendar.android.util.EventBusUtils
import cn.cynevik.calendar.android.bind.ics.SubscribeIcsCalendar
import cn.cynevik.calendar.android.bind.ics.SubscribeIcsCalendarRepository
import cn.cynevik.calendar.android.bind.ics.IcsSubscribeHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.Subscribe
import cn.cynevik.calendar.android.event.AndroidScheduleChangeEvent
import cn.cynevik.calendar.android.util.TimeUtils

object CalendarDataSynchronizer : BroadcastReceiver() {
    private var initialized = false
    private var started = false
    /**
     * Tracked separately from started because registration happens later, once the first settings
     * load arrives, and stop may run before that.
     */
    private var receiverRegistered = false

    private lateinit var subscribeIcsCalendarRepository: SubscribeIcsCalendarRepository


    private lateinit var appContext: Context
    private var accountDisposable: Disposable? = null
    private var subscribeDisposable: Disposable? = null

    /**
     * The worker resolves task ids only against this set, so a stale alarm or queued work for a
     * removed task finds nothing and does no sync.
     */
    private val activeTasks: MutableSet<SyncTask> = mutableSetOf()
    /**
     * Pre-incremented by nextTaskId, so the first id handed out is 2; elsewhere an id of 0 means
     * the extra or input was missing.
     */
    private var taskIdCounter = 1

    /**
     * Returns false without doing anything before start; otherwise it reads the settings off the
     * main thread and applies them on the main thread.
     */
    @Synchronized
    fun reloadSettings(): Boolean {
        if (!started) return false
        subscribeDisposable = createSettingsObservable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { settings -> applySettings(settings) }
        return true
    }

    private fun applySettings(settingList: List<CalendarSetting>) {
        // Invalid tasks are cancelled first, so scheduleTasks only has to decide whether each
        // still-wanted entry keeps, gains or replaces its task.
        cancelInvalidTasks(settingList)
        scheduleTasks(settingList)
    }

    /**
     * An entry is matched by equality; a syncFreq below 1 means syncing is off, so for example
     * syncFreq 0 cancels the task just as removing or hiding the account does.
     */
    private fun shouldCancelAccountTask(
        task: AccountSyncTask,
        setting: BindAccountSetting
    ): Boolean {
        val bindAccount = setting.bindAccounts.firstOrNull { it == task.bindAccount }
        return bindAccount == null || setting.isHide(bindAccount) || bindAccount.syncFreq < 1
    }

    private fun shouldCancelSubscribeTask(
        task: SubscribeCalendarSyncTask,
        setting: SubscribeCalendarSetting
    ): Boolean {
        val subscribeCalendar = setting.subscribeCalendars.firstOrNull { task.subscribeCalendar == it }
        return subscribeCalendar == null || setting.isHide(subscribeCalendar) || subscribeCalendar.syncFreq < 1
    }

    @Synchronized
    private fun cancelInvalidTasks(settingList: List<CalendarSetting>) {
        settingList.forEach { setting ->
            when (setting) {
                is BindAccountSetting -> {
                    cancelInvalidAccountTasks(setting)
                }
                is SubscribeCalendarSetting -> {
                    cancelInvalidSubscribeTasks(setting)
                }
            }
        }
    }

    @Synchronized
    private fun scheduleTasks(settingList: List<CalendarSetting>) {
        settingList.forEach { setting ->
            when (setting) {
                is BindAccountSetting -> {
                    scheduleAccountTasks(setting)
                }
                is SubscribeCalendarSetting -> {
                    scheduleSubscribeTasks(setting)
                }
            }
        }
    }

    private fun cancelInvalidAccountTasks(setting: BindAccountSetting) {
        // The matching tasks are collected into a list before removal, so the set is not changed
        // while it is being filtered.
        val tasksToRemove = activeTasks.filterIsInstance<AccountSyncTask>()
            .filter { shouldCancelAccountTask(it, setting) }
            .onEach { it.cancel() }
        activeTasks.removeAll(tasksToRemove.toSet())
    }

    private fun cancelInvalidSubscribeTasks(setting: SubscribeCalendarSetting) {
        val tasksToRemove = activeTasks.filterIsInstance<SubscribeCalendarSyncTask>()
            .filter { shouldCancelSubscribeTask(it, setting) }
            .onEach { it.cancel() }
        activeTasks.removeAll(tasksToRemove.toSet())
    }

    /**
     * For each visible entry with syncFreq above 0, a new task is made when none exists, when the
     * existing one's isActive is true, or when the frequency changed (say 15 to 30); otherwise the
     * old task and its pending alarm stay as they are.
     */
    private fun scheduleAccountTasks(setting: BindAccountSetting) {
        setting.bindAccounts.asSequence()
            .filter { it.syncFreq > 0 && !setting.isHide(it) }
            .forEach { account ->
                val existingTask = findAccountTask(account)
                if (existingTask == null || existingTask.isActive() || existingTask.syncFreq != account.syncFreq) {
                    // The old task's alarm and any running sync are stopped and it leaves the set
                    // before its replacement is added.
                    existingTask?.let { it.cancel(); activeTasks.remove(it) }
                    addTask(createAccountTask(account))
                }
            }
    }

    private fun scheduleSubscribeTasks(setting: SubscribeCalendarSetting) {
        setting.subscribeCalendars.asSequence()
            .filter { it.syncFreq > 0 && !setting.isHide(it) }
            .forEach { subscribeCalendar ->
                val existingTask = findSubscribeTask(subscribeCalendar)
                if (existingTask == null || existingTask.isActive() || existingTask.syncFreq != subscribeCalendar.syncFreq) {
                    existingTask?.let { it.cancel(); activeTasks.remove(it) }
                    addTask(createSubscribeTask(subscribeCalendar))
                }
            }
    }

    private fun findTaskById(taskId: Int): SyncTask? {
        return activeTasks.firstOrNull { it.taskId == taskId }
    }


    @Synchronized
    private fun createAccountTask(account: BindAccount): SyncTask {
        // Each task gets a fresh id, which is also its alarm's PendingIntent request code, so the
        // replacement's alarm never overwrites the old one.
        return AccountSyncTask(nextTaskId(), appContext, account)
    }

    @Synchronized
    private fun createSubscribeTask(subscribeCalendar: SubscribeCalendar): SyncTask {
        return SubscribeCalendarSyncTask(nextTaskId(), appContext, subscribeCalendar)
    }


    private fun findAccountTask(account: BindAccount): SyncTask? {
        return activeTasks.firstOrNull { it is AccountSyncTask && it.bindAccount == account }
    }

    private fun findSubscribeTask(subscribeCalendar: SubscribeCalendar): SyncTask? {
        return activeTasks.firstOrNull { it is SubscribeCalendarSyncTask && it.subscribeCalendar == subscribeCalendar }
    }

    @Synchronized
    private fun addTask(task: SyncTask) {
        activeTasks.add(task)
        // Adding a task runs it at once through WorkManager instead of waiting a full interval.
        scheduleWork(task.taskId)
    }

    private fun createSettingsObservable(): Single<List<CalendarSetting>> {
        return Single.create { emitter -> emitSettings(emitter) }
    }

    private fun emitSettings(emitter: SingleEmitter<List<CalendarSetting>>) {
        val bindAccountSetting = AppConfig.getBindAccountSetting()
        val subscribeCalendarSetting = AppConfig.getSubscribeCalendarSetting()

        // The settings are read first; if the subscription was disposed meanwhile, nothing is
        // emitted and no tasks are applied.
        if (emitter.isDisposed) {
            return
        }
        emitter.onSuccess(listOf(bindAccountSetting, subscribeCalendarSetting))
    }

    @Synchronized
    fun start() {
        // init must run first; a second start while running is ignored.
        if (!initialized) {
            Log.w("日历数据同步器", "CalendarDataSynchronizer 尚未初始化, 忽略调用 start 方法。")
            return
        }

        if (started) return
        // Set before the settings arrive, so reloadSettings is accepted from this point on.
        started = true

        accountDisposable = createSettingsObservable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { settings -> startListening(settings) }
    }

    private fun startListening(settingList: List<CalendarSetting>) {
        // Runs on the main thread after the first load; tasks are scheduled before the receiver is
        // registered, which is fine because each alarm fires at least 3 s later.
        scheduleTasks(settingList)
        val intentFilter = IntentFilter("cn.cynevik.calendar.android.bind.setting.bind.action.SYNC_ACCOUNT")
        appContext.registerReceiver(this, intentFilter)
        receiverRegistered = true

        // From here, CalendarRefresher events reach onCalendarBindSettingChangedEvent.
        EventBusUtils.register(this)
    }

    @Synchronized
    fun stop() {
        if (!started) return
        started = false

        // Disposing a load that has not emitted yet also keeps startListening from running later,
        // which is why the receiver may be unregistered here.
        accountDisposable?.dispose()
        subscribeDisposable?.dispose()

        if (receiverRegistered) {
            appContext.unregisterReceiver(this)
            receiverRegistered = false
        }

        EventBusUtils.unregister(this)
        // Cancels every task's alarm and running sync, then empties the registry.
        cancelAllTasks()
    }

    private fun cancelAllTasks() {
        activeTasks.forEach { it.cancel() }
        activeTasks.clear()
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // A missing or null intent gives id 0, which is skipped; the sync itself is handed to
        // WorkManager rather than done in the receiver.
        val taskId = intent?.getIntExtra(SyncTaskWorker.TASK_ID_KEY, 0) ?: 0
        if (taskId >= 1) {
            scheduleWork(taskId)
        }
    }


    @Synchronized
    fun init(context: Context, subscribeIcsCalendarDao: SubscribeIcsCalendarDao) {
        // A later call (the database reopened after a restore) only swaps in its DAO, so the first
        // context stays in use.
        subscribeIcsCalendarRepository = SubscribeIcsCalendarRepository(subscribeIcsCalendarDao)
        if (initialized) return

        initialized = true
        appContext = context.applicationContext
    }

    private fun scheduleWork(taskId: Int) {
        SyncTaskWorker.enqueueTask(appContext, taskId)
    }

    private fun nextTaskId() = ++taskIdCounter

    /**
     * One sync pass per subscribe call, each ending with an alarm for the next pass; the current
     * run's disposable and the pending alarm are kept so cancel can stop both.
     */
    private abstract class SyncTask(
        val taskId: Int,
        private val applicationContext: Context,
        val syncFreq: Int
    ) : SingleOnSubscribe<Boolean> {

        private var disposable: Disposable? = null
        private var pendingIntent: PendingIntent? = null

        fun cancel() {
            // Disposing calls the cancellable that subclasses set on the emitter, which cancels an
            // in-flight sync request.
            disposable?.dispose()
            pendingIntent?.let {
                (appContext.getSystemService(Context.ALARM_SERVICE) as? AlarmManager)?.cancel(it)
            }
            disposable = null
            pendingIntent = null
        }

        // True only once a running sync has been disposed.
        fun isActive() = disposable?.isDisposed == true

        /**
         * delay is time already spent since the last sync; the alarm is set for the rest of the
         * interval.
         */
        protected fun startDelayTask(delay: Long = 0L) {
            val alarmManager = applicationContext.getSystemService(Context.ALARM_SERVICE) as? AlarmManager
            alarmManager?.let { alarm ->
                val intent = Intent("cn.cynevik.calendar.android.bind.setting.bind.action.SYNC_ACCOUNT")
                intent.putExtra(SyncTaskWorker.TASK_ID_KEY, taskId)
                val flag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                } else {
                    PendingIntent.FLAG_UPDATE_CURRENT
                }
                // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the
                // same request code, so rescheduling one task keeps one alarm.
                pendingIntent = PendingIntent.getBroadcast(applicationContext, taskId, intent, flag)
                // Example: syncFreq 15 and delay 300000 give 900000 - 300000 = 600000, so the
                // alarm fires in 10 minutes; a delay of 900000 or more gives under 1, and the
                // fallback of 3000 ms is used.
                val updateTime = syncFreq * 60000L - delay
                val targetTime = System.currentTimeMillis() + if (updateTime < 1) 3000 else updateTime
                // RTC does not wake the device; the alarm is delivered when it next wakes past
                // targetTime.
                alarm.set(AlarmManager.RTC, targetTime, pendingIntent!!)
            }
        }

        fun setDisposable(d: Disposable?) {
            disposable = d
        }
    }

    private class SubscribeCalendarSyncTask(
        taskId: Int,
        applicationContext: Context,
        val subscribeCalendar: SubscribeCalendar
    ) :
        SyncTask(taskId, applicationContext, subscribeCalendar.syncFreq) {
        /**
         * Used when there is no local record for the URL: a record carrying the creation time and
         * URL is handed to the helper, and the next pass after a full interval finds it.
         */
        private fun createSubscribeOnServer(
            helper: IcsSubscribeHelper,
            subscribeCalendar: SubscribeCalendar
        ) {
            val icsCalendar = SubscribeIcsCalendar()
            icsCalendar.setCreateTime(TimeUtils.now())
            icsCalendar.setUrl(subscribeCalendar.url)
            helper.subscribe(
                icsCalendar
            )
            AndroidScheduleChangeEvent.post()
        }

        private fun scheduleIfNotDisposed(emitter: SingleEmitter<Boolean>, baseTime: Long) {
            if (emitter.isDisposed) return
            startDelayTask(baseTime)
        }

        private fun syncSubscribeCalendar(
            helper: IcsSubscribeHelper,
            icsCalendar: SubscribeIcsCalendar,
            emitter: SingleEmitter<Boolean>
        ) {
            // Example: syncFreq 60 and a last sync 20 minutes ago give time 1200000, below
            // 3600000, so the next alarm is 40 minutes away.
            val time = System.currentTimeMillis() - subscribeIcsCalendarRepository.getLastSyncTime(icsCalendar)
            // Synced recently: only wait for the rest of the interval.
            if (time < subscribeCalendar.syncFreq * 60000L) {
                scheduleIfNotDisposed(emitter, time)
                return
            }

            // The sync is only started here; the next alarm is set right after, at a full
            // interval, without waiting for completion.
            helper.sync(icsCalendar, object : IcsSubscribeHelper.IcsSyncListener {
                override fun onSyncComplete(calendar: SubscribeIcsCalendar) {
                    AndroidScheduleChangeEvent.post()
                }
            })

            scheduleIfNotDisposed(emitter, 0L)
        }

        override fun subscribe(emitter: SingleEmitter<Boolean>) {
            val helper = WMApplication.getInstance().icsSubscribeHelper
            // Looked up by URL; a record found here is the one the cancellable and sync use.
            val icsCalendar = subscribeIcsCalendarRepository.findByUrl(subscribeCalendar.url)
            if (emitter.isDisposed) return

            // The cancellable is not set on this path, so cancel only clears the alarm.
            if (icsCalendar == null) {
                createSubscribeOnServer(helper, subscribeCalendar)
                startDelayTask()
                return
            }

            emitter.setCancellable { cancelRequest(helper, icsCalendar) }
            syncSubscribeCalendar(helper, icsCalendar, emitter)
        }

        private fun cancelRequest(helper: IcsSubscribeHelper, icsCalendar: SubscribeIcsCalendar) {
            helper.cancel(icsCalendar)
        }
    }

    /**
     * Same pass as the subscription task, but the server entry is a CalDAV account found by
     * account name and server.
     */
    private class AccountSyncTask(
        taskId: Int,
        applicationContext: Context,
        val bindAccount: BindAccount
    ) : SyncTask(taskId, applicationContext, bindAccount.syncFreq) {

        /**
         * The new account carries the bound credentials and server; the next pass finds it through
         * the account manager.
         */
        private fun createAccountOnServer(client: CalDavClient, bindAccount: BindAccount) {
            val account = CalAccount()
            account.setAccount(bindAccount.account)
            account.setPassword(bindAccount.password)
            account.setServer(bindAccount.server)
            client.addAccount(account)
            AndroidScheduleChangeEvent.post()
        }

        private fun scheduleIfNotDisposed(emitter: SingleEmitter<Boolean>, baseTime: Long) {
            if (emitter.isDisposed) return
            startDelayTask(baseTime)
        }

        private fun syncAccount(
            client: CalDavClient,
            account: CalAccount,
            emitter: SingleEmitter<Boolean>
        ) {
            // Elapsed time since the account's last sync, used as the alarm delay as in
            // startDelayTask's example.
            val time = System.currentTimeMillis() - account.getLastSyncTime()
            // Synced recently: only wait for the rest of the interval.
            if (time < bindAccount.syncFreq * 60000L) {
                startDelayTask(time)
                return
            }

            client.sync(account, object : CalDavClient.SyncListener {
                override fun onSyncComplete(
                    calAccount: CalAccount,
                    success: Boolean,
                    time: Long,
                    store: ScheduleSyncStore
                ) {
                    // The change event is posted only on a successful sync.
                    if (success) AndroidScheduleChangeEvent.post()
                }
            })

            scheduleIfNotDisposed(emitter, 0L)
        }

        override fun subscribe(emitter: SingleEmitter<Boolean>) {
            val calDAVClient = WMApplication.getInstance().caldavClient
            val calAccount = calDAVClient.accountManager().findAccount(bindAccount.account, bindAccount.server)
            if (emitter.isDisposed) return

            if (calAccount == null) {
                createAccountOnServer(calDAVClient, bindAccount)
                startDelayTask()
                return
            }

            emitter.setCancellable { cancelRequest(calDAVClient, calAccount) }
            syncAccount(calDAVClient, calAccount, emitter)
        }

        private fun cancelRequest(client: CalDavClient, calAccount: CalAccount) {
            client.cancelSync(calAccount)
        }
    }


    /**
     * Delivered on the main thread for every CalendarRefresher posted while registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCalendarBindSettingChangedEvent(event: CalendarRefresher) {
        reloadSettings()
    }


    /**
     * Runs one task pass in the background; it finds tasks through the in-memory registry, so work
     * that outlives the process or its task does nothing but update the widget.
     */
    class SyncTaskWorker(context: Context, workerParams: WorkerParameters) :
        Worker(context, workerParams) {

        companion object {
            const val TASK_ID_KEY = "task_id"

            /**
             * Each call enqueues a separate one-time request with no unique name, so two quick
             * triggers give two runs.
             */
            fun enqueueTask(context: Context, taskId: Int) {
                val work = OneTimeWorkRequest.Builder(SyncTaskWorker::class.java)
                    .setInputData(Data.Builder().putInt(TASK_ID_KEY, taskId).build())
                    .build()

                WorkManager.getInstance(context)
                    .enqueue(work)
            }
        }

        override fun doWork(): Result {
            val taskId = inputData.getInt(TASK_ID_KEY, 0)
            // An id below 1 means the input had no task id.
            if (taskId < 1) return Result.success()
            val task = findTaskById(taskId)
            if (task != null && !task.isActive()) {
                // With no scheduler given, subscribe runs the task's subscribe on this worker
                // thread before doWork returns, and the returned Disposable is what cancel later
                // disposes.
                task.setDisposable(
                    Single.create(task).subscribe()
                )
            }
            // The widget is refreshed after every run, even when no task was found.
            WMCalendarSchAppWidgetProvider.update()
            return Result.success()
        }

        override fun onStopped() {
            super.onStopped()
        }
    }

}
