/*
 * Holds the state of a reminder picker for one event: the event time, whether it is all-day, a
 * time of day, a list of default reminders and a capped list of custom ones, most of them exposed
 * as LiveData for observers. setup must run first; until then the custom list is null, so adding,
 * containment and count checks return false. Defaults and custom reminders are kept in separate
 * lists, and every match between reminders compares only type and default-ness. Custom-list edits
 * go through ReminderListHelper callbacks and set changedLiveData, while check toggles notify
 * observers by re-posting the same list.
 */
package cn.cynevik.calendar.android.notice.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cn.cynevik.calendar.android.notice.entity.EventReminder
import cn.cynevik.calendar.android.notice.helper.ReminderListHelper
import cn.cynevik.calendar.android.notice.helper.toEventMillis
import cn.cynevik.calendar.android.notice.helper.toTimeOfDay
import java.util.Calendar

class ReminderPickerViewModel : ViewModel() {

    private var isAllDay = false
    /**
     * Cap on the number of custom reminders, set only by setup.
     */
    private var maxCount = 0
    private val timeMillisLiveData = MutableLiveData<Long>()
    private val enabledLiveData = MutableLiveData<Boolean>()
    private val timeOfDayLiveData = MutableLiveData<Int>()
    private val defaultReminderLiveData = MutableLiveData<List<EventReminder>>()
    private val reminderLiveData = MutableLiveData<List<EventReminder>>()
    /**
     * Set to true after a custom reminder is added or removed; check toggles and setup never set
     * it, and nothing here resets it to false.
     */
    private val changedLiveData = MutableLiveData<Boolean>()

    /**
     * A default-type remote overwrites the freshly built default of the same type, so its saved
     * state wins, and a remote default with no matching fresh entry is dropped; every other remote
     * becomes a custom reminder. For example, remotes [default A checked, custom B] give the
     * defaults with A replaced, and a custom list of [B].
     */
    private fun mergeReminders(remotes: List<EventReminder>) {
        val localReminders = getDefaultReminders(isAllDay)
        remotes.filter { ReminderListHelper.isDefault(it) }.forEach {
            val index = localReminders.indexOfFirst { element -> element.isSameReminder(it) }
            if (index >= 0) {
                localReminders[index] = it
            }
        }
        val reminders = remotes.filter { !ReminderListHelper.isDefault(it) }
        // If nothing in either list is checked, the first default is checked so the picker starts
        // with one reminder selected.
        if (localReminders.hasNoneChecked(reminders)) {
            ReminderListHelper.setChecked(localReminders[0], true)
        }
        defaultReminderLiveData.value = localReminders
        reminderLiveData.value = reminders
    }

    /**
     * Other fields are ignored, so a second reminder of the same type counts as a duplicate even
     * if the rest of its data differs.
     */
    private fun EventReminder.isSameReminder(other: EventReminder): Boolean {
        return this.type == other.type
                && (ReminderListHelper.isDefault(this) == ReminderListHelper.isDefault(other))
    }

    private fun List<EventReminder>.hasNoneChecked(
        reminders: List<EventReminder>
    ): Boolean {
        return this.none { ReminderListHelper.isChecked(it) }
                && reminders.none { ReminderListHelper.isChecked(it) }
    }

    fun containsReminder(reminder: EventReminder): Boolean {
        val reminders = reminderLiveData.value ?: return false
        val index = reminders.indexOfFirst {
            it.isSameReminder(reminder)
        }
        return index != -1
    }

    /**
     * False before setup, when there is no list yet; otherwise true once the custom list has
     * reached maxCount.
     */
    fun isEnoughCount(): Boolean {
        val reminders = reminderLiveData.value ?: return false
        return reminders.size >= maxCount
    }

    /**
     * Returns false only when setup has not run or the list is full; a matching reminder is not
     * added again but checked in place, which returns true without setting changedLiveData.
     */
    fun addReminder(reminder: EventReminder): Boolean {
        // Works on a copy, so observers receive a new list instance rather than a changed old one.
        val list = reminderLiveData.value?.toMutableList() ?: return false
        if (list.size >= maxCount) {
            return false
        }
        val index = list.indexOfFirst {
            it.isSameReminder(reminder)
        }
        // 跟已选的 reminder 重复
        if (index >= 0) {
            setReminderChecked(reminder, true)
            return true
        }
        ReminderListHelper.onAdded(reminder)
        list.add(reminder)
        reminderLiveData.value = list
        changedLiveData.value = true
        return true
    }

    fun removeReminder(reminder: EventReminder) {
        // Removes every entry that matches by type and default-ness, and calls onRemoved with the
        // argument even when nothing matches.
        val reminders = reminderLiveData.value?.toMutableList() ?: return
        ReminderListHelper.onRemoved(reminder)
        reminders.removeAll {
            it.isSameReminder(reminder)
        }
        reminderLiveData.value = reminders
        changedLiveData.value = true
    }

    /**
     * Changes the matching element in place and re-posts the same list so observers run; an
     * unknown reminder or an unchanged state returns early without calling onChanged.
     */
    fun setReminderChecked(reminder: EventReminder, isChecked: Boolean) {
        val reminders = reminderLiveData.value ?: return
        val index = reminders.indexOfFirst { it.isSameReminder(reminder) }
        if (index < 0) return
        if (ReminderListHelper.isChecked(reminders[index]) == isChecked) {
            return
        }
        ReminderListHelper.setChecked(reminders[index], isChecked)
        ReminderListHelper.onChanged(reminders[index])
        reminderLiveData.value = reminders
    }

    /**
     * All-day events combine the stored date with the chosen time of day through toEventMillis;
     * timed events use the stored time as it is.
     */
    fun getEventTimeMillis(): Long {
        return if (isAllDay()) toEventMillis(
            getTimeMillis(),
            getTimeOfDay()
        ) else getTimeMillis()
    }

    fun getEnabledLiveData(): LiveData<Boolean> {
        return enabledLiveData
    }

    fun setEnabled(enabled: Boolean) {
        // Skips setting the current value so observers are not notified again; before setup the
        // value is null, so either argument is posted.
        if (enabled == enabledLiveData.value) {
            return
        }
        this.enabledLiveData.value = enabled
    }

    fun isAllDay(): Boolean {
        return isAllDay
    }

    fun getTimeMillis(): Long {
        // Falls back to the current clock time when setup has not run.
        return timeMillisLiveData.value ?: System.currentTimeMillis()
    }

    fun isEnabled(): Boolean {
        return enabledLiveData.value ?: false
    }

    fun getDefaultReminderLiveData(): LiveData<List<EventReminder>> {
        return defaultReminderLiveData
    }

    fun getDefaultReminders(): List<EventReminder> {
        return defaultReminderLiveData.value ?: emptyList()
    }

    /**
     * Builds a fresh list on each call from the current time of day, so it has to be read after
     * the time of day is set.
     */
    fun getDefaultReminders(isAllDay: Boolean): MutableList<EventReminder> {
        return ReminderListHelper.createDefaults(isAllDay, getTimeOfDay())
    }

    fun getTimeOfDay(): Int {
        // Uses 32400 when no time of day has been posted yet.
        return timeOfDayLiveData.value ?: 32400
    }

    fun getTimeOfDayLiveData(): LiveData<Int> {
        return timeOfDayLiveData
    }

    fun setTimeOfDay(timeOfDay: Int) {
        // Ignored for timed events, whose time of day is taken from timeMillis in setup.
        if (!isAllDay()) {
            return
        }
        val old = timeOfDayLiveData.value
        if (old == null || timeOfDay != old) {
            timeOfDayLiveData.value = timeOfDay
        }
    }

    fun getMaxCount(): Int {
        return maxCount
    }

    fun getReminderLiveData(): LiveData<List<EventReminder>> {
        return reminderLiveData
    }

    fun getReminders(): List<EventReminder> {
        return reminderLiveData.value ?: emptyList()
    }

    /**
     * Checked defaults come first, followed by every custom reminder whether or not it is checked.
     */
    fun getAllReminders(): List<EventReminder> {
        val reminders = mutableListOf<EventReminder>()
        getDefaultReminders().filter { ReminderListHelper.isChecked(it) }.forEach {
            reminders.add(it)
        }
        reminders.addAll(getReminders())
        return reminders
    }

    fun getChangedLiveData(): LiveData<Boolean> {
        return changedLiveData
    }

    /**
     * isAllDay and the time of day must be stored before mergeReminders, because the defaults it
     * builds read both; the LiveData values are set directly, so this has to run on the main
     * thread.
     */
    fun setup(
        timeMillis: Long,
        isAllDay: Boolean,
        timeOfDay: Int,
        reminders: List<EventReminder>,
        maxCount: Int
    ) {
        this.timeMillisLiveData.value = timeMillis
        this.isAllDay = isAllDay
        // The reminder switch starts on only when the event already has reminders.
        this.enabledLiveData.value = reminders.isNotEmpty()
        val initialTimeOfDay = if (isAllDay) {
            timeOfDay
        } else {
            // For a timed event, the time of day is the hour and minute of timeMillis in the
            // device's default time zone; for example, 14:30 gives toTimeOfDay(14, 30).
            val cal = Calendar.getInstance()
            cal.timeInMillis = timeMillis
            toTimeOfDay(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE))
        }
        this.timeOfDayLiveData.value = initialTimeOfDay
        this.maxCount = maxCount
        mergeReminders(reminders)
    }
}
