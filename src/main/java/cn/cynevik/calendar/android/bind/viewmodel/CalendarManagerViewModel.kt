/*
 * Lists and manages two groups of calendars, bound CalDAV accounts and ICS subscriptions, exposed
 * as a two-item list: index 0 is the BindAccountSetting and index 1 the SubscribeCalendarSetting.
 * reloadCalendars reads both from AppConfig on the io scheduler and publishes them on the main
 * thread. Deletes and hide toggles do their work on io. Back on the main thread, they reload or
 * republish the list, notify schedule listeners, and, for visibility changes, post a
 * CalendarVisibilityChangedEvent carrying this screen's key. The instance registers on the event
 * bus when created and unregisters in onCleared. It reloads when another screen changes visibility
 * or a CalendarRefresher event arrives.
 */
package cn.cynevik.calendar.android.bind.viewmodel

import android.annotation.SuppressLint
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cn.cynevik.assistant.android.main.WMApplication
import cn.cynevik.calendar.android.bind.setting.BindAccount
import cn.cynevik.calendar.android.bind.setting.BindAccountSetting
import cn.cynevik.calendar.android.bind.setting.SubscribeCalendar
import cn.cynevik.calendar.android.bind.setting.SubscribeCalendarSetting
import cn.cynevik.calendar.android.bind.sync.CalendarDataSynchronizer
import io.reactivex.schedulers.Schedulers
import cn.cynevik.calendar.android.util.EventBusUtils
import io.reactivex.disposables.Disposable
import io.reactivex.Single
import io.reactivex.SingleEmitter
import cn.cynevik.caldav.CalDavClient
import io.reactivex.android.schedulers.AndroidSchedulers
import cn.cynevik.caldav.entity.CalAccount
import cn.cynevik.calendar.android.bind.event.CalendarRefresher
import cn.cynevik.calendar.android.bind.event.CalendarVisibilityChangedEvent
import cn.cynevik.calendar.android.bind.ics.SubscribeIcsCalendarRepository
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import cn.cynevik.calendar.android.util.AppConfig
import cn.cynevik.calendar.android.bind.setting.CalendarSetting
import cn.cynevik.calendar.android.bind.ics.IcsSubscribeHelper
import cn.cynevik.calendar.android.event.AndroidScheduleChangeEvent

class CalendarManagerViewModel : ViewModel() {

    private var disposable: Disposable? = null
    /**
     * Order matters: updateBindAccountHide casts index 0 and updateSubscribeCalendarHide casts
     * index 1.
     */
    private val calendarsLiveData = MutableLiveData<List<CalendarSetting>>()
    val calendars: LiveData<List<CalendarSetting>>
        get() = calendarsLiveData
    val calDavClient: CalDavClient
    val subscribeCalendarManager: IcsSubscribeHelper
    private val subscribeIcsCalendarRepository: SubscribeIcsCalendarRepository
    /**
     * Stays empty until setVisibleCalendarKey is called.
     */
    private var visibleCalendarKey: String = ""

    init {
        calDavClient = WMApplication.getApp().caldavClient
        subscribeCalendarManager = WMApplication.getApp().icsSubscribeHelper
        subscribeIcsCalendarRepository = SubscribeIcsCalendarRepository(
            WMApplication.getApp().daoSession.subscribeIcsCalendarDao
        )
        // Seeds empty settings objects in the same order, so the value is never null and indexed
        // access works before the first reload returns.
        calendarsLiveData.value = listOf(BindAccountSetting(), SubscribeCalendarSetting())
        reloadCalendars()
        // Registered after all fields are set, because the event handlers call reloadCalendars.
        EventBusUtils.register(this)
    }

    fun reloadCalendars() {
        // Each call replaces the stored Disposable, so onCleared cancels only the most recent
        // reload.
        disposable = Single.create<List<CalendarSetting>> { emitter ->
            loadSetting(emitter)
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { settings ->
                applyCalendars(settings)
            }
    }

    /**
     * 加载设置信息
     */
    private fun loadSetting(emitter: SingleEmitter<List<CalendarSetting>>) {
        val bindAccountSetting: BindAccountSetting = AppConfig.getBindAccountSetting()
        val subscribeCalendarSetting: SubscribeCalendarSetting = AppConfig.getSubscribeCalendarSetting()
        // Skips the emit if the reload was disposed while the settings were being read.
        if (emitter.isDisposed) return
        emitter.onSuccess(listOf(bindAccountSetting, subscribeCalendarSetting))
    }

    /**
     * 应用日历设置
     */
    private fun applyCalendars(settings: List<CalendarSetting>) {
        calendarsLiveData.value = settings
    }

    /**
     * 删除绑定账户
     */
    @SuppressLint("CheckResult")
    fun deleteBindAccount(account: BindAccount, callback: (() -> Unit)?) {
        Single.create<Boolean> { emitter ->
            removeBindAccount(
                account,
                emitter
            )
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { deleted ->
                onBindAccountDeleted(
                    callback,
                    deleted
                )
            }
    }

    /**
     * 执行删除绑定账户的操作
     */
    private fun removeBindAccount(account: BindAccount, emitter: SingleEmitter<Boolean>) {
        // The CalDAV account is looked up before anything is removed. It is deleted only if found,
        // but the settings entry is removed either way.
        val calAccount = findCalDavAccount(account)
        val bindAccountSetting: BindAccountSetting = AppConfig.getBindAccountSetting()
        if (calAccount != null) {
            calDavClient.deleteAccount(calAccount)
        }
        bindAccountSetting.remove(account)
        bindAccountSetting.saveChanges()
        emitter.onSuccess(true)
    }

    /**
     * 处理删除绑定账户后的操作
     */
    private fun onBindAccountDeleted(callback: (() -> Unit)?, deleted: Boolean) {
        // Reloads from AppConfig rather than editing the published list, so the removed account
        // disappears from the list.
        reloadCalendars()
        if (callback != null) {
            callback.invoke()
        }
        AndroidScheduleChangeEvent.notifyChanged()
    }

    /**
     * 设置绑定账户隐藏状态
     */
    @SuppressLint("CheckResult")
    fun setBindAccountHidden(bindAccount: BindAccount, hide: Boolean) {
        Single.create<List<CalendarSetting>> { emitter ->
            updateBindAccountHide(
                bindAccount,
                hide,
                emitter
            )
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { settings ->
                onCalendarsUpdated(settings)
            }
    }

    /**
     * 更新绑定账户隐藏状态
     */
    private fun updateBindAccountHide(
        bindAccount: BindAccount,
        hide: Boolean,
        emitter: SingleEmitter<List<CalendarSetting>>
    ) {
        // Works on the published in-memory list rather than a fresh AppConfig read. The !! relies
        // on init having seeded a value.
        val settings = calendarsLiveData.value!!
        val bindAccountSetting: BindAccountSetting =
            settings[0] as BindAccountSetting
        bindAccountSetting.setHide(bindAccount, hide)
        bindAccountSetting.saveChanges()
        // Lets the synchronizer pick up the new hidden state.
        CalendarDataSynchronizer.reloadSettings()
        // Emits the same list instance that was mutated in place. CalendarSetting it on the LiveData again
        // still notifies observers, because setValue dispatches even when the reference is
        // unchanged.
        emitter.onSuccess(settings)
    }

    /**
     * 处理日历更新后的操作
     */
    private fun onCalendarsUpdated(settings: List<CalendarSetting>) {
        calendarsLiveData.value = settings
        AndroidScheduleChangeEvent.notifyChanged()
        // Posts this screen's own key. This instance's handler sees a matching key and skips the
        // reload, while instances with a different non-empty key reload.
        CalendarVisibilityChangedEvent.post(visibleCalendarKey)
    }

    /**
     * 设置订阅日历隐藏状态
     */
    @SuppressLint("CheckResult")
    fun setSubscribeCalendarHidden(subscribeCalendar: SubscribeCalendar, hide: Boolean) {
        Single.create<List<CalendarSetting>> { emitter ->
            updateSubscribeCalendarHide(
                subscribeCalendar,
                hide,
                emitter
            )
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { settings ->
                onSubscribeCalendarsUpdated(settings)
            }
    }

    /**
     * 更新订阅日历隐藏状态
     */
    private fun updateSubscribeCalendarHide(
        subscribeCalendar: SubscribeCalendar,
        hide: Boolean,
        emitter: SingleEmitter<List<CalendarSetting>>
    ) {
        // Same in-place pattern as updateBindAccountHide, but on the subscription setting at index
        // 1.
        val settings = calendarsLiveData.value!!
        val subscribeCalendarSetting: SubscribeCalendarSetting =
            settings[1] as SubscribeCalendarSetting
        subscribeCalendarSetting.setHide(subscribeCalendar, hide)
        subscribeCalendarSetting.saveChanges()
        // Makes the synchronizer read the updated hidden state of subscriptions.
        CalendarDataSynchronizer.reloadSettings()
        emitter.onSuccess(settings)
    }

    /**
     * 处理订阅日历更新后的操作
     */
    private fun onSubscribeCalendarsUpdated(settings: List<CalendarSetting>) {
        calendarsLiveData.value = settings
        AndroidScheduleChangeEvent.notifyChanged()
        CalendarVisibilityChangedEvent.post(visibleCalendarKey)
    }

    /**
     * 删除订阅日历
     */
    @SuppressLint("CheckResult")
    fun deleteSubscribeCalendar(subscribeCalendar: SubscribeCalendar, callback: (() -> Unit)?) {
        Single.create<Boolean> { emitter ->
            deleteSubscribeCalendarTask(
                subscribeCalendar,
                emitter
            )
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { deleted ->
                onSubscribeCalendarDeleted(
                    callback,
                    deleted
                )
            }
    }

    /**
     * 执行删除订阅日历的任务
     */
    private fun deleteSubscribeCalendarTask(
        subscribeCalendar: SubscribeCalendar,
        emitter: SingleEmitter<Boolean>
    ) {
        // Order: remove the entry from settings, remove the stored ICS calendar from the client,
        // then persist.
        val subscribeCalendarSetting: SubscribeCalendarSetting = AppConfig.getSubscribeCalendarSetting()
        subscribeCalendarSetting.remove(subscribeCalendar)
        removeSubscribeCalendarFromClient(subscribeCalendar)
        subscribeCalendarSetting.saveChanges()
        emitter.onSuccess(true)
    }

    /**
     * 处理删除订阅日历后的操作
     */
    private fun onSubscribeCalendarDeleted(callback: (() -> Unit)?, deleted: Boolean) {
        // Reloads so the deleted subscription leaves the published list, then runs the optional
        // callback.
        reloadCalendars()
        if (callback != null) {
            callback.invoke()
        }
        AndroidScheduleChangeEvent.notifyChanged()
    }

    /**
     * 从客户端移除订阅日历
     */
    private fun removeSubscribeCalendarFromClient(subscribeCalendar: SubscribeCalendar) {
        val subscribeCalendarManager = WMApplication.getApp().icsSubscribeHelper
        val existingCalendar =
            subscribeIcsCalendarRepository.findByUrl(subscribeCalendar.url)
        if (existingCalendar != null) {
            subscribeCalendarManager.removeCalendar(existingCalendar)
        }
    }

    /**
     * 查找指定绑定账户对应的 CalDav 账户
     */
    fun findCalDavAccount(bindAccount: BindAccount): CalAccount? {
        // Returns null when the account manager has no account for this account and server pair.
        return calDavClient.accountManager().findAccount(bindAccount.account, bindAccount.server)
    }

    /**
     * Set this before toggling visibility, so events this instance posts itself are ignored by its
     * own handler.
     */
    fun setVisibleCalendarKey(key: String) {
        visibleCalendarKey = key
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCalendarVisibilityChangedEvent(event: CalendarVisibilityChangedEvent) {
        // Example: an event key of "" is ignored, and a key equal to visibleCalendarKey is
        // ignored. Any other key triggers a reload.
        if (event.key().length > 0 && event.key() != visibleCalendarKey) {
            reloadCalendars()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCalendarSettingChangedEvent(event: CalendarRefresher) {
        // Every CalendarRefresher event, including those posted by the edit screen, reloads the
        // list.
        reloadCalendars()
    }

    override fun onCleared() {
        // Cancels only the latest reload, then stops receiving bus events.
        disposable?.dispose()
        EventBusUtils.unregister(this)
    }
}
