/*
 * Manages the user's every-day reminders for a settings screen: it loads them from the reminder
 * data source on an IO thread and publishes the list and a master switch as LiveData. Edits update
 * the LiveData on the caller's thread first, then save the whole list and reschedule reminders in
 * the background. The switch reads as on when any loaded reminder is on, and toggling it sets
 * every reminder to that same state.
 */
package cn.cynevik.calendar.android.more.settings.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import cn.cynevik.assistant.android.main.WMApplication

import cn.cynevik.calendar.android.notice.entity.EventReminder

import cn.cynevik.calendar.android.util.EventBusUtils

import cn.cynevik.calendar.android.dao.DaoSession

import cn.cynevik.calendar.android.notice.core.ReminderDataSource
import cn.cynevik.calendar.android.notice.core.ReminderScheduler

import io.reactivex.disposables.Disposable

import cn.cynevik.calendar.android.notice.helper.ReminderDuration
import cn.cynevik.calendar.android.notice.helper.ReminderListHelper

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import cn.cynevik.calendar.android.util.TimeUtils

class EveryDayNotificationViewModel : ViewModel() {

    private val enabled: MutableLiveData<Boolean> = MutableLiveData()
    private val reminders: MutableLiveData<List<EventReminder>> = MutableLiveData()
    private val reminderDao: ReminderDataSource
    private val reminderScheduler: ReminderScheduler
    /**
     * Holds the current load subscription so that a new load or onCleared can cancel it.
     */
    private var disposable: Disposable? = null

    init {
        val daoSession: DaoSession = WMApplication.getApp().daoSession
        reminderDao = ReminderDataSource(daoSession)
        reminderScheduler = ReminderScheduler()
        reminders.value = emptyList()
        loadReminders()
    }

    private fun loadReminders() {
        // Cancels any earlier load so that a stale result cannot overwrite a newer one.
        disposable?.dispose()
        disposable = Single.create<List<EventReminder>> { emitter ->
            val result = reminderDao.loadEveryDayReminders(TimeUtils.currentUserId())
            // Skips delivery if the load was cancelled while the query ran.
            if (emitter.isDisposed) {
                return@create
            }
            emitter.onSuccess(result)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { result ->
                reminders.value = result
                // The switch is on when at least one reminder is on
                val enable = result.any {
                    ReminderListHelper.isEnabled(it)
                }
                enabled.value = enable
            }
    }

    private fun pushEnabledState() {
        val enable = enabled.value
        if (enable != null) {
            // Runs on the IO thread and is not kept in disposable, so onCleared does not cancel
            // it.
            Single.create<Boolean> { emitter ->
                val remindList = reminders.value
                if (remindList != null) {
                    // Each reminder takes the switch state; turning the switch off disables all of
                    // them before they are saved and rescheduled.
                    remindList.forEach {
                        ReminderListHelper.setEnabled(it, enable)
                    }
                    reminderDao.saveEveryDayReminders(remindList)
                    reminderScheduler.reschedule()
                }
                emitter.onSuccess(true)
            }.subscribeOn(Schedulers.io()).subscribe()
        }
    }

    private fun isEnabled(): Boolean {
        // Before the first load the switch counts as on, so setEnabled(true) does nothing at that
        // point.
        return enabled.value ?: true
    }

    private fun createReminder(hour: Int, minute: Int): EventReminder {
        val reminder = EventReminder()
        ReminderListHelper.setEnabled(reminder, true)
        ReminderListHelper.initReminder(reminder, TimeUtils.currentUserId(), ReminderDataSource.MODULE_EVERY_DAY, 0, 0)
        // The time is stored as a duration holding hour and minute, which hasReminderAt later
        // compares.
        ReminderListHelper.setDuration(reminder, ReminderDuration(false, hour = hour, minute = minute))
        return reminder
    }

    private fun saveReminders() {
        Single.create<Boolean> { emitter ->
            reminderDao.saveEveryDayReminders(reminders.value ?: emptyList())
            reminderScheduler.reschedule()
            emitter.onSuccess(true)
        }.subscribeOn(Schedulers.io()).subscribe()
    }

    fun getEnabled(): LiveData<Boolean> {
        return enabled
    }

    fun getReminders(): LiveData<List<EventReminder>> {
        return reminders
    }

    fun hasNoReminders(): Boolean {
        // A missing list counts as empty.
        return reminders.value?.isEmpty() ?: true
    }

    fun hasReminderAt(hour: Int, minute: Int): Boolean {
        // Before any list exists, no time matches.
        val remindList = reminders.value ?: return false
        return remindList.any {
            val duration = ReminderListHelper.getDuration(it)
            // Matches on hour and minute only, so an existing 8:00 reminder matches whether it is
            // on or off.
            return@any duration.hour == hour && duration.minute == minute
        }
    }

    fun setEnabled(isOn: Boolean) {
        // An unchanged state skips the background write.
        if (isOn == isEnabled()) {
            return
        }
        enabled.value = isOn
        pushEnabledState()
    }

    fun removeReminder(index: Int) {
        val remindList = reminders.value?.toMutableList() ?: return
        // index must lie within the current list; removeAt throws otherwise.
        remindList.removeAt(index)
        reminders.value = remindList
        if (remindList.isEmpty()) {
            // An empty list turns the switch off; nothing is pushed to the reminders because none
            // remain.
            enabled.value = false
        }
        saveReminders()
    }

    fun addReminder(hour: Int, minute: Int) {
        val reminder = createReminder(hour, minute)
        val remindList = reminders.value?.toMutableList() ?: mutableListOf()
        remindList.add(reminder)
        reminders.value = remindList
        // createReminder marks the new reminder enabled, so a switch that is off or unset turns on
        // here without pushing that state to the other reminders.
        if (ReminderListHelper.isEnabled(reminder) != enabled.value) {
            enabled.value = true
        }
        saveReminders()
    }

    override fun onCleared() {
        disposable?.dispose()
        EventBusUtils.unregister(this)
    }
}
