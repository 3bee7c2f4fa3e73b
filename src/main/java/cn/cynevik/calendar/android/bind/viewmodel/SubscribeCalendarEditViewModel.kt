/*
 * Edits or deletes one subscribed calendar kept in the app's subscribe-calendar setting, looked up
 * by its URL. loadCalendar reads the setting on an io thread once per view model, keeps the
 * matching entry as editingCalendar with a baseline in originalCalendar, and fills the colour and
 * frequency LiveData from it. saveEdit writes new values into editingCalendar and then into the
 * setting entry with the same URL; deleteCalendar removes the stored ICS calendar and then the
 * entry. Both report back on the main thread, post refresh events and then run the caller's
 * callback. Until a load has found the calendar, saveEdit and deleteCalendar do nothing and
 * hasChanges returns false.
 */
package cn.cynevik.calendar.android.bind.viewmodel

import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import android.annotation.SuppressLint
import androidx.annotation.ColorInt
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cn.cynevik.assistant.android.main.WMApplication
import cn.cynevik.calendar.android.bind.setting.SubscribeCalendar
import cn.cynevik.calendar.android.bind.setting.SubscribeCalendarSetting
import io.reactivex.disposables.Disposable
import cn.cynevik.calendar.android.bind.event.CalendarRefresher
import cn.cynevik.calendar.android.bind.ics.SubscribeIcsCalendarRepository
import cn.cynevik.calendar.android.util.AppConfig
import cn.cynevik.calendar.android.event.AndroidScheduleChangeEvent
import cn.cynevik.calendar.android.util.CalendarColorUtils

class SubscribeCalendarEditViewModel : ViewModel() {

    private val icsRepository = SubscribeIcsCalendarRepository(
        WMApplication.getApp().daoSession.subscribeIcsCalendarDao
    )
    private val colorData = MutableLiveData<Int>()
    private val syncFreqData = MutableLiveData<Int>()
    /**
     * Baseline taken at load from copy() on the found entry; isChanged and hasChanges compare
     * against it.
     */
    private var originalCalendar: SubscribeCalendar? = null
    /**
     * The entry found in the loaded setting; saveEdit writes the form values into it before
     * saving.
     */
    private var editingCalendar: SubscribeCalendar? = null
    /**
     * Set after the first load delivers; later loadCalendar calls return at once, even for another
     * URL, without calling their callback.
     */
    private var loaded: Boolean = false
    private var loadDisposable: Disposable? = null

    init {
        syncFreqData.value = 1440
        colorData.value = CalendarColorUtils.getColor(0)
    }

    /**
     * Compares the saved values with the loaded baseline; for example, a name changed from Work to
     * Team returns true, and with no baseline the result is false.
     */
    private fun isChanged(calendar: SubscribeCalendar): Boolean {
        val original = originalCalendar ?: return false
        return original.name != calendar.name || original.color != calendar.color || original.syncFreq != calendar.syncFreq
    }

    @SuppressLint("CheckResult")
    private fun updateCalendar(calendar: SubscribeCalendar, callback: () -> Unit) {
        Single.create<Boolean> { emitter -> updateSettings(calendar, emitter) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { updated -> onCalendarUpdated(calendar, callback, updated) }
    }

    private fun updateSettings(subscribeCalendar: SubscribeCalendar, emitter: SingleEmitter<Boolean>) {
        // The setting is fetched again and its entry matched by URL; with no match nothing
        // changes, yet saveChanges still runs and true is still emitted.
        val setting = AppConfig.getSubscribeCalendarSetting()
        val calendar = setting.subscribeCalendars.find { it.url == subscribeCalendar.url }
        if (calendar != null) {
            calendar.name = subscribeCalendar.name
            calendar.color = subscribeCalendar.color
            calendar.syncFreq = subscribeCalendar.syncFreq
        }
        setting.saveChanges()
        emitter.onSuccess(true)
    }

    private fun onCalendarUpdated(
        calendar: SubscribeCalendar,
        callback: () -> Unit,
        updated: Boolean
    ) {
        // Refresh events go out only when a value differs from the baseline; the callback runs
        // either way.
        if (isChanged(calendar)) {
            CalendarRefresher.post()
            AndroidScheduleChangeEvent.post()
        }
        callback()
    }

    private fun refreshSubscription(calendar: SubscribeCalendar) {
        val subscribeCalendarManager = WMApplication.getApp().icsSubscribeHelper
        // Removes the stored ICS calendar with this URL through icsSubscribeHelper; when none is
        // stored, nothing happens.
        val icsCalendar = icsRepository.findByUrl(calendar.url)
        if (icsCalendar != null) {
            subscribeCalendarManager.removeCalendar(icsCalendar)
        }
    }

    fun saveEdit(name: String, color: Int, syncFreq: Int, callback: () -> Unit) {
        val calendar = editingCalendar
        if (calendar != null) {
            calendar.name = name
            calendar.color = color
            calendar.syncFreq = syncFreq
            // editingCalendar is already updated in memory before the background save starts.
            updateCalendar(calendar, callback)
        }
    }

    private fun loadSettings(emitter: SingleEmitter<SubscribeCalendarSetting>) {
        val setting = AppConfig.getSubscribeCalendarSetting()
        if (emitter.isDisposed) return
        emitter.onSuccess(setting)
    }

    private fun onSettingsLoaded(
        callback: (Boolean) -> Unit,
        url: String,
        setting: SubscribeCalendarSetting
    ) {
        // When no entry has this URL, editingCalendar stays null, the LiveData keep their defaults
        // and the callback receives false.
        editingCalendar = setting.subscribeCalendars.find { it.url == url }
        originalCalendar = editingCalendar?.copy()
        editingCalendar?.let {
            syncFreqData.value = it.syncFreq
            colorData.value = it.color
        }
        loaded = true
        callback.invoke(editingCalendar != null)
    }

    fun loadCalendar(url: String, callback: (Boolean) -> Unit) {
        if (loaded) return
        loadDisposable = Single.create<SubscribeCalendarSetting> { emitter -> loadSettings(emitter) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { setting -> onSettingsLoaded(callback, url, setting) }
    }

    private fun removeCalendar(subscribeCalendar: SubscribeCalendar, emitter: SingleEmitter<Boolean>) {
        // The stored ICS calendar is removed first, then the setting entry.
        refreshSubscription(subscribeCalendar)
        val setting = AppConfig.getSubscribeCalendarSetting()
        setting.remove(subscribeCalendar)
        setting.saveChanges()
        emitter.onSuccess(true)
    }

    fun deleteCalendar(callback: () -> Unit) {
        val calendar = editingCalendar
        if (calendar != null) {
            Single.create<Boolean> { emitter -> removeCalendar(calendar, emitter) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { removed -> onCalendarRemoved(callback, removed) }
        }
    }

    private fun onCalendarRemoved(callback: () -> Unit, removed: Boolean) {
        // Deleting always posts both refresh events, unlike saving.
        CalendarRefresher.post()
        AndroidScheduleChangeEvent.post()
        callback()
    }

    /**
     * Compares the form values directly with the baseline: the same name and colour but syncFreq
     * 60 against 1440 returns true; before a successful load it returns false.
     */
    fun hasChanges(name: String, @ColorInt color: Int, syncFreq: Int): Boolean {
        val original = originalCalendar ?: return false
        return original.name != name || original.color != color || original.syncFreq != syncFreq
    }

    fun getColorLiveData(): LiveData<Int> = colorData

    @ColorInt
    fun getColor(): Int {
        return colorData.value ?: CalendarColorUtils.getColor(0)
    }

    fun getEditingCalendar(): SubscribeCalendar? = editingCalendar

    fun getSyncFreqLiveData(): LiveData<Int> = syncFreqData

    /**
     * Only the LiveData changes; saveEdit takes its values as arguments, so the colour and
     * frequency set here reach the calendar only if the caller passes them on.
     */
    fun setColor(@ColorInt color: Int) {
        colorData.value = color
    }

    fun setSyncFreq(syncFreq: Int) {
        syncFreqData.value = syncFreq
    }

    fun getSyncFreq(): Int {
        return syncFreqData.value ?: 1440
    }

    override fun onCleared() {
        // Disposing the load keeps onSettingsLoaded from running after the view model is cleared.
        loadDisposable?.dispose()
    }
}
