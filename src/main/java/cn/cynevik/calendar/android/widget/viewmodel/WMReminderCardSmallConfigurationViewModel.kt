/*
 * Backs the configuration screen of a small reminder card widget by holding each editable value
 * (background mode and image, selected reminder, enabled flag, text color) as LiveData, seeding
 * them from the stored card setting and writing them back on save. setWidgetId loads the setting
 * on an IO thread, and onSettingLoaded then publishes its fields and resolves the stored reminder
 * id. A nonzero id fetches that reminder before the presenter loads the list, while id 0 loads the
 * list at once, and onDataLoaded publishes the list. Data change events re-run the same
 * resolution. createSaveSingle needs a nonzero widget id and a finished setting load, or it emits
 * an error.
 */
package cn.cynevik.calendar.android.widget.viewmodel

import cn.cynevik.calendar.android.event.DataChangeEvent
import android.annotation.SuppressLint
import androidx.annotation.ColorInt
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cn.cynevik.assistant.android.main.WMApplication
import cn.cynevik.calendar.android.widget.WMReminderCardSmallAppWidgetProvider
import cn.cynevik.calendar.android.reminder.repository.AppRepository
import cn.cynevik.calendar.android.reminder.model.Reminder as RemindEntity
import cn.cynevik.calendar.android.util.EventBusUtils
import io.reactivex.disposables.Disposable
import cn.cynevik.calendar.android.reminder.model.RemindListWrapper
import io.reactivex.Single
import cn.cynevik.calendar.android.reminder.presenter.ReminderDataListener
import cn.cynevik.calendar.android.reminder.presenter.ReminderLoader
import cn.cynevik.calendar.android.util.TimeUtils
import cn.cynevik.calendar.android.widget.theme.CardWidgetInfo
import cn.cynevik.calendar.android.widget.theme.ThemeManager
import cn.cynevik.calendar.android.widget.setting.CardSmallSetting
import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.Subscribe
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

class WMReminderCardSmallConfigurationViewModel :
    ViewModel(), ReminderDataListener {

    /**
     * Stays 0 until setWidgetId receives a nonzero id, and createSaveSingle fails while it is 0.
     */
    private var widgetId = 0
    private val backgroundMode = MutableLiveData<Int>()
    private val backgroundUri = MutableLiveData<String>()
    private val selectedRemind = MutableLiveData<RemindEntity>()
    private val remindList = MutableLiveData<List<RemindEntity>>()
    private val enabled = MutableLiveData<Boolean>()
    private val textColor = MutableLiveData<Int>()

    /**
     * Only onSettingLoaded assigns this, and createSaveSingle changes and saves this same object.
     */
    private var setting: CardSmallSetting? = null
    private var settingDisposable: Disposable? = null
    private var remindDisposable: Disposable? = null
    /**
     * The loader gets this ViewModel as its listener, so list results come back through
     * onDataLoaded or onError until onCleared detaches it.
     */
    private val presenter = ReminderLoader(this, AppRepository.getInstance())

    // The reminder list is loaded once, after the selected reminder has been resolved
    private var loadPending = true

    init {
        // The ViewModel stays registered for its whole life so onDataChangeEvent receives events,
        // and onCleared unregisters it.
        EventBusUtils.register(this)
    }

    @SuppressLint("CheckResult")
    private fun loadSetting(id: Int) {
        // Disposing the earlier request means only the setting for the latest widget id reaches
        // onSettingLoaded.
        settingDisposable?.dispose()
        settingDisposable = Single.create<CardSmallSetting> {
            it.onSuccess(ThemeManager.getInstance().getCardSetting(TimeUtils.getUserId().toLong(), id))
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ loaded: CardSmallSetting ->
                onSettingLoaded(loaded)
            }, { })
    }

    private fun reloadReminder() {
        // Results come back asynchronously to onDataLoaded or onError, not to the caller.
        presenter.load(System.currentTimeMillis())
    }

    private fun onReminderId(reminderId: Long) {
        // Id 0 means no stored reminder, so the list loads right away, while any other id first
        // goes through loadRemind.
        if (reminderId == 0L) {
            loadPending = false
            reloadReminder()
        } else {
            loadPending = true
            loadRemind(reminderId)
        }
    }

    private fun loadRemind(reminderId: Long) {
        remindDisposable?.dispose()
        // A separate loader built without this listener is used for the single lookup, so it does
        // not call onDataLoaded.
        this.remindDisposable =
            ReminderLoader(AppRepository.getInstance())
                .loadReminder(reminderId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        selectedRemind.value = it
                        // The flag makes each onReminderId call with a nonzero id request the list
                        // only once.
                        if (loadPending) {
                            loadPending = false
                            reloadReminder()
                        }
                    },
                    {
                        // A failed lookup still loads the list, so onDataLoaded can fall
                        // back to the first entry.
                        selectedRemind.value = null
                        if (loadPending) {
                            loadPending = false
                            reloadReminder()
                        }
                    }
                )
    }

    /**
     * Entries are merged as today's reminders, then the top reminder, then the rest. For example,
     * 2 today, 1 top and 3 others give 6 entries with the top one at index 2.
     */
    override fun onDataLoaded(wrapper: RemindListWrapper) {
        val remindList = ArrayList<RemindEntity>()
        remindList.addAll(wrapper.todayList)
        wrapper.topReminder?.let {
            remindList.add(it)
        }

        wrapper.reminders?.let {
            remindList.addAll(it)
        }
        this.remindList.value = remindList
        // A reminder already resolved or chosen by the user is kept, and on an empty list the
        // selection stays null.
        if (selectedRemind.value == null && remindList.isNotEmpty()) {
            selectedRemind.value = remindList[0]
        }
    }

    override fun onError(e: Throwable) {
        // Only the list is cleared on failure, and the selection is left as it was.
        remindList.value = emptyList()
    }

    fun setWidgetId(id: Int) {
        // A 0 id is ignored, so the earlier widgetId and setting stay in place.
        if (id == 0) return
        widgetId = id
        loadSetting(id)
    }

    fun setSelectedRemind(remindEntity: RemindEntity) {
        selectedRemind.value = remindEntity
    }

    fun setBackgroundUri(uri: String) {
        backgroundUri.value = uri
        // A new background switches to the custom image mode.
        backgroundMode.value = CardWidgetInfo.MODE_CUSTOM_IMAGE
    }

    fun setBackgroundMode(mode: Int) {
        // When the mode is unchanged, no value is written and observers are not notified, but
        // while the value is still null the first call always writes.
        backgroundMode.value?.let {
            if (mode == it) return
        }
        backgroundMode.value = mode
    }

    fun setTextColor(@ColorInt color: Int) {
        val current = textColor.value
        // This follows the same rule as setBackgroundMode: only a changed or first color is
        // published.
        if (current == null || current != color) {
            textColor.value = color
        }
    }

    fun setEnabled(isEnabled: Boolean) {
        // A null value never equals a Boolean, so the first call always publishes.
        if (enabled.value == isEnabled)
            return
        enabled.value = isEnabled
    }

    fun getEnabledLiveData(): LiveData<Boolean> {
        return enabled
    }

    fun getBackgroundUriLiveData(): LiveData<String> {
        return backgroundUri
    }

    fun getSelectedRemindLiveData(): LiveData<RemindEntity> {
        return selectedRemind
    }

    fun getRemindListLiveData(): LiveData<List<RemindEntity>> {
        return remindList
    }

    override fun onCleared() {
        EventBusUtils.unregister(this)
        settingDisposable?.dispose()
        remindDisposable?.dispose()
        presenter.detach()
    }

    fun getBackgroundModeLiveData(): LiveData<Int> {
        return backgroundMode
    }

    fun getBackgroundMode(): Int {
        // Before any setting loads, this returns 0.
        return backgroundMode.value ?: 0
    }

    fun getTextColorLiveData(): LiveData<Int> {
        return textColor
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDataChangeEvent(event: DataChangeEvent) {
        if (event.type == 2) {
            // The current selection's id is reused, so after a data change the selected reminder
            // is fetched again and the list reloads, and with no selection the id is 0 and the
            // list loads directly.
            onReminderId(getSelectedRemindId())
        }
    }

    private fun getSelectedRemindId(): Long {
        return selectedRemind.value?.reminderId ?: 0L
    }

    fun getRemindList(): List<RemindEntity> {
        return remindList.value ?: emptyList()
    }

    fun createSaveSingle(): Single<WMReminderCardSmallAppWidgetProvider.SmallWidgetState> {
        // The body runs on each subscription, on whatever scheduler the caller chooses.
        return Single.create {
            if (widgetId == 0) {
                it.onError(IllegalArgumentException("无效的小部件 ID"))
                return@create
            }
            val current = setting
            if (current == null) {
                it.onError(IllegalArgumentException("没有找到小部件配置"))
                return@create
            }
            // Only non-null values overwrite the setting, so fields that were never set keep their
            // stored values.
            backgroundMode.value?.let { current.backgroundMode = it }
            backgroundUri.value?.let { current.backgroundUri = it }
            selectedRemind.value?.let { current.remindId = it.reminderId }
            enabled.value?.let { current.enabled = it }
            textColor.value?.let { current.textColor = it }
            // The setting is saved first, and the bitmap is then drawn from the theme of the
            // updated setting and its background uri.
            ThemeManager.getInstance().saveCardSetting(current)
            val bitmap =
                WMReminderCardSmallAppWidgetProvider.renderWidgetBitmap(
                    WMApplication.getApp(),
                    widgetId,
                    ThemeManager.getInstance().getTheme(current),
                    current.backgroundUri
                )
            // The result carries the updated setting, the current selection, which may be null,
            // and the bitmap.
            it.onSuccess(
                WMReminderCardSmallAppWidgetProvider.SmallWidgetState(
                    current,
                    selectedRemind.value,
                    bitmap
                )
            )
        }
    }

    private fun onSettingLoaded(setting: CardSmallSetting) {
        this.setting = setting
        // Assigning the values directly skips the setters' equality checks, so observers are
        // notified even when a value is unchanged.
        backgroundMode.value = setting.backgroundMode
        backgroundUri.value = setting.backgroundUri
        enabled.value = setting.enabled
        textColor.value = setting.textColor
        // The reminder is resolved only after the fields are published, which starts the reminder
        // and list loading described in onReminderId.
        onReminderId(setting.remindId)
    }

}
