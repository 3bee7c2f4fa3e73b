/*
 * Loads the schedule list for a time range on a background thread and publishes the resulting plan
 * categories through planList. start() must run first: it builds the debounced reload stream,
 * loads the default range and registers for event-bus events. Each change event calls
 * requestReload(), which goes through the 100 ms debounce and then re-runs loadRange with the
 * range, hidden flag and display settings last used. A loading flag is raised only if a query
 * takes longer than 300 ms, and publishing results cancels that pending flag.
 */
package cn.cynevik.calendar.android.schedule.viewmodel

import android.annotation.SuppressLint
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cn.cynevik.assistant.android.main.WMApplication
import io.reactivex.schedulers.Schedulers
import cn.cynevik.calendar.android.util.DateUtils
import cn.cynevik.calendar.android.util.EventBusUtils
import cn.cynevik.calendar.android.reminder.event.ReminderUpdateEvent
import cn.cynevik.calendar.android.reminder.event.ReminderChangedEvent
import io.reactivex.disposables.Disposable
import io.reactivex.Emitter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import org.greenrobot.eventbus.ThreadMode
import cn.cynevik.calendar.android.schedule.event.ScheduleEvent
import org.greenrobot.eventbus.Subscribe
import cn.cynevik.calendar.android.more.settings.AppSettings
import cn.cynevik.calendar.android.plan.entity.PlanCategory
import cn.cynevik.calendar.android.schedule.callback.ScheduleLoader
import cn.cynevik.calendar.android.plan.store.DbPlanStore
import cn.cynevik.calendar.android.plan.store.ReminderPlanStore
import cn.cynevik.calendar.android.plan.entity.Plan
import cn.cynevik.calendar.android.plan.event.PlanChangeEvent
import java.util.Calendar
import java.util.concurrent.TimeUnit
import cn.cynevik.calendar.android.event.LocalFestivalChangeEvent
import cn.cynevik.calendar.android.subscription.event.SubscriptionChangeEvent
import cn.cynevik.calendar.android.util.AppConfig

class ScheduleListViewModel : ViewModel() {

    private val appSettings: AppSettings = AppSettings(WMApplication.getInstance())

    private val _planList = MutableLiveData<List<PlanCategory>>()

    private val loadingLiveData = MutableLiveData<Boolean>()

    /**
     * The last requested range and hidden flag are kept so that a debounced reload repeats exactly
     * the same query.
     */
    private var startTime: Long = 0L
    private var endTime: Long = 0L
    private var includeHidden: Boolean = false

    private val scheduleLoader = ScheduleLoader()
    /**
     * Assigned inside subscribeReloadTrigger, so requestReload() throws if it is called before
     * start().
     */
    private lateinit var mReloadDataEmitter: Emitter<Int>
    private var reloadDisposable: Disposable? = null
    private val planStore = ReminderPlanStore(DbPlanStore())
    private var queryDisposable: Disposable? = null
    private var loadingDisposable: Disposable? = null
    private var started: Boolean = false

    val planList: LiveData<List<PlanCategory>>
        get() = _planList

    fun getStartTime() = startTime

    val isIncludeHidden get() = includeHidden

    // Reload requests are throttled before reloading the current range
    private fun subscribeReloadTrigger() {
        // Observable.create runs this lambda as soon as subscribe() is called, so the emitter is
        // captured at once. With debounce, three requests 30 ms apart cause one reload, 100 ms
        // after the last request.
        reloadDisposable = Observable.create<Int> {
            this.mReloadDataEmitter = it
        }.debounce(100, TimeUnit.MILLISECONDS)
            .subscribe {
                this.loadRange(startTime, endTime, includeHidden)
            }
    }

    private fun publishPlans(list: List<PlanCategory>) {
        // The pending 300 ms loading timer is cancelled first, so the loading flag cannot turn
        // true after the data has arrived.
        hideLoading()
        _planList.value = list
    }

    private fun hideLoading() {
        loadingDisposable?.dispose()
        loadingLiveData.value = false
    }

    private fun showLoadingDelayed() {
        // A query that finishes within 300 ms calls hideLoading and disposes this timer before it
        // fires, so the loading flag never turns true.
        loadingDisposable = Observable.timer(300, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe { loadingLiveData.value = true }
    }

    @SuppressLint("CheckResult")
    fun updatePlanDone(plan: Plan, done: Boolean) {
        // The passed plan is changed in place before it is stored, and its modified time is set to
        // the current moment.
        plan.setDone(done)
        plan.setModifiedTime(System.currentTimeMillis())
        planStore.updatePlans(listOf(plan)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe {
            // The event carries this class's name as its tag, so onPlanUpdateEvent ignores it and
            // the change does not trigger a reload here.
            postPlanUpdateEvent(it.first())
        }
    }

    private fun postPlanUpdateEvent(plan: Plan) {
        PlanChangeEvent.post(ScheduleListViewModel::class.java.name, planId = plan.id.toLong())
    }

    fun loadRange(startTimestamp: Long, endTimestamp: Long, includeHidden: Boolean) {
        showLoadingDelayed()
        startTime = startTimestamp
        endTime = endTimestamp
        this.includeHidden = includeHidden
        // Disposing the previous query stops a slower, older result from overwriting the list for
        // the new range.
        queryDisposable?.dispose()
        val showLunar = appSettings.isShowLunar()
        // Holidays are shown only when they are enabled in the global config and also turned on in
        // the user settings.
        val showHoliday = AppConfig.isHolidayEnabled() && appSettings.isShowHoliday()
        val showBirthday = appSettings.isShowBirthday()
        val showSubscribe = appSettings.isScheduleShowSubs()
        queryDisposable = scheduleLoader.load(startTimestamp, endTimestamp, includeHidden, showLunar, showHoliday, showBirthday, showSubscribe)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { plans -> publishPlans(plans) }
    }

    /**
     * The range starts one year before the start of today and ends at the end of the same day two
     * years ahead, because the year goes -1 and then +3. Hidden items are not included.
     */
    fun loadDefaultRange() {
        val calendar = Calendar.getInstance()
        DateUtils.setDayStart(calendar)
        calendar.add(Calendar.YEAR, -1)
        val startTime = calendar.timeInMillis
        calendar.add(Calendar.YEAR, 3)
        DateUtils.setDayEnd(calendar)
        loadRange(startTime, calendar.timeInMillis, false)
    }

    override fun onCleared() {
        reloadDisposable?.dispose()
        queryDisposable?.dispose()
        EventBusUtils.unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPlanUpdateEvent(event: PlanChangeEvent) {
        // Events tagged by this class come from updatePlanDone and are skipped. Plan changes from
        // any other source schedule a reload.
        if (event.tag != ScheduleListViewModel::class.java.name) {
            requestReload()
        }
    }

    fun start() {
        // Repeated calls do nothing, so the stream, the first load and the event-bus registration
        // each happen once.
        if (started) return
        started = true
        loadingLiveData.value = false
        // The reload trigger is created before registering for events, so any event that arrives
        // can safely call requestReload().
        subscribeReloadTrigger()
        loadDefaultRange()
        EventBusUtils.register(this)
    }

    fun requestReload() {
        mReloadDataEmitter.onNext(1)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLocalFestivalChangeEvent(localFestivalChangeEvent: LocalFestivalChangeEvent) {
        requestReload()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReminderAddEvent(reminderAddEvent: ReminderChangedEvent) {
        requestReload()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReminderUpdateEvent(reminderUpdateEvent: ReminderUpdateEvent) {
        requestReload()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onScheduleChangeEvent(scheduleChangeEvent: ScheduleEvent) {
        requestReload()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSubscriptChangeEvent(subscriptionChangeEvent: SubscriptionChangeEvent) {
        requestReload()
    }
}
