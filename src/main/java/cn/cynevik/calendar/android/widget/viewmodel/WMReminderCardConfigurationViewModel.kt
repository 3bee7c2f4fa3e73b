/*
 * Holds the editable state of a reminder card widget's configuration screen and builds the
 * rendered state to save. setWidgetId loads the stored CardSmallSetting off the main thread and
 * publishes its background, border and color. It then resolves the saved reminder before asking
 * remindLoader for the list. onDataLoaded fills the list and selects its first item if nothing is
 * selected yet. Data change events from the event bus rerun that reminder lookup. buildSaveSingle
 * writes the edits into the loaded setting, saves it and renders a bitmap, failing with an error
 * when the id or setting is missing.
 */
package cn.cynevik.calendar.android.widget.viewmodel

import cn.cynevik.calendar.android.event.DataChangeEvent
import android.annotation.SuppressLint
import android.appwidget.AppWidgetManager
import androidx.annotation.ColorInt
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cn.cynevik.assistant.android.main.WMApplication
import cn.cynevik.calendar.android.widget.WMReminderCardAppWidgetProvider
import cn.cynevik.calendar.android.reminder.repository.AppRepository
import io.reactivex.schedulers.Schedulers
import cn.cynevik.calendar.android.reminder.model.Reminder as RemindEntity
import cn.cynevik.calendar.android.util.EventBusUtils
import io.reactivex.disposables.Disposable
import cn.cynevik.calendar.android.reminder.model.RemindListWrapper
import io.reactivex.Single
import io.reactivex.SingleEmitter
import cn.cynevik.calendar.android.reminder.presenter.ReminderDataListener
import cn.cynevik.calendar.android.reminder.presenter.ReminderLoader
import io.reactivex.android.schedulers.AndroidSchedulers
import cn.cynevik.calendar.android.util.TimeUtils
import cn.cynevik.calendar.android.widget.theme.CardWidgetInfo
import cn.cynevik.calendar.android.widget.theme.ThemeManager
import cn.cynevik.calendar.android.widget.setting.CardSmallSetting
import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.Subscribe

/**
 * Registers on the event bus at construction and serves as remindLoader's listener, so onCleared
 * has to unregister it and detach the loader.
 */
class WMReminderCardConfigurationViewModel : ViewModel(), ReminderDataListener {

    /**
     * Starts at 0, equal to AppWidgetManager.INVALID_APPWIDGET_ID, so buildSaveSingle fails until
     * setWidgetId receives a nonzero id.
     */
    private var widgetId: Int = 0
    private val backgroundMode = MutableLiveData<Int>()
    private val backgroundUri = MutableLiveData<String>()
    private val selectedRemind = MutableLiveData<RemindEntity>()
    private val remindList = MutableLiveData<List<RemindEntity>>()
    private val showBorder = MutableLiveData<Boolean>()
    private val themeColor = MutableLiveData<Int>()

    /**
     * Reports results through onDataLoaded and onError on this ViewModel, whereas queryRemind uses
     * a separate loader built without a listener.
     */
    private val remindLoader = ReminderLoader(this, AppRepository.getInstance())

    private var setting: CardSmallSetting? = null

    private var loadDisposable: Disposable? = null
    private var remindDisposable: Disposable? = null


    // Set while the first lookup of the selected remind is pending; the remind list loads after it.
    private var firstLoad = true

    init {
        EventBusUtils.register(this)
    }

    @SuppressLint("CheckResult")
    fun setWidgetId(appWidgetId: Int) {
        if (appWidgetId == 0) {
            return
        }
        widgetId = appWidgetId
        loadDisposable?.dispose()
        // The lookup runs inside Single.create on an io thread; if getCardSetting throws, the
        // error goes to the empty handler and setting stays null.
        loadDisposable = Single.create { emitter: SingleEmitter<CardSmallSetting> ->
            emitter.onSuccess(ThemeManager.getInstance().getCardSetting(TimeUtils.getUserId().toLong(), appWidgetId))
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result: CardSmallSetting ->
                setting = result
                backgroundMode.value = result.backgroundMode
                backgroundUri.value = result.backgroundUri
                showBorder.value = result.isShowBorder
                themeColor.value = result.themeColor
                // A remindId of 0 goes straight to the list load; any other id is looked up first.
                applyRemindId(result.remindId)
            }, { })
    }

    fun setBackgroundUri(uri: String) {
        backgroundUri.value = uri
        // Picking an image switches to the custom image mode.
        backgroundMode.value = CardWidgetInfo.MODE_CUSTOM_IMAGE
    }

    fun getBackgroundModeLive(): LiveData<Int> {
        return backgroundMode
    }

    fun getBackgroundMode(): Int {
        return backgroundMode.value ?: 0
    }

    fun setBackgroundMode(type: Int) {
        // Unlike setBackgroundUri, this leaves backgroundUri alone, so the last picked image is
        // still saved.
        if (backgroundMode.value == null || type != backgroundMode.value) {
            backgroundMode.value = type
        }
    }

    fun getBackgroundUriLive(): LiveData<String> {
        return backgroundUri
    }

    fun getSelectedRemindLive(): LiveData<RemindEntity> {
        return selectedRemind
    }

    fun getRemindListLive(): LiveData<List<RemindEntity>> {
        return remindList
    }

    fun getRemindList(): List<RemindEntity> {
        return remindList.value ?: emptyList()
    }

    fun setThemeColor(@ColorInt color: Int) {
        // Passing a color equal to the current one does not re-emit to observers.
        if (themeColor.value == null || themeColor.value != color) {
            themeColor.value = color
        }
    }

    fun getThemeColorLive(): LiveData<Int> {
        return themeColor
    }

    fun getShowBorderLive(): LiveData<Boolean> {
        return showBorder
    }

    fun setShowBorder(flag: Boolean) {
        if (flag == showBorder.value) {
            return
        }
        showBorder.value = flag
    }

    fun buildSaveSingle(): Single<WMReminderCardAppWidgetProvider.CardWidgetState> {
        return Single.create { emitter ->
            if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
                // A missing id or a missing setting fails with an error rather than a value, so
                // the subscriber has to handle onError.
                emitter.onError(IllegalArgumentException("无效的小部件 ID"))
                return@create
            }
            val settingTmp = this.setting ?: run {
                emitter.onError(IllegalArgumentException("没有找到小部件配置"))
                return@create
            }

            if (backgroundMode.value != null) {
                settingTmp.backgroundMode = backgroundMode.value!!
            }
            if (backgroundUri.value != null) {
                settingTmp.backgroundUri = backgroundUri.value!!
            }
            // With no reminder selected, the stored remindId is left as it was.
            selectedRemind.value?.let {
                settingTmp.remindId = it.reminderId
            }

            if (showBorder.value != null) {
                settingTmp.isShowBorder = showBorder.value!!
            }
            if (themeColor.value != null) {
                settingTmp.themeColor = themeColor.value!!
            }
            ThemeManager.getInstance().saveCardSetting(settingTmp)

            val context = WMApplication.getApp()
            // The theme and bitmap are derived from the setting after the edits and the save, so
            // the bitmap matches what was just stored.
            val cardWidgetInfo = ThemeManager.getInstance().getTheme(settingTmp)
            val backgroundUri = settingTmp.backgroundUri
            val bitmap = WMReminderCardAppWidgetProvider.renderWidgetBitmap(context, widgetId, cardWidgetInfo, backgroundUri)
            // The state carries the currently selected reminder, which may be null.
            emitter.onSuccess(WMReminderCardAppWidgetProvider.CardWidgetState(settingTmp, selectedRemind.value, bitmap))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDataChangeEvent(event: DataChangeEvent) {
        // Events of any other type are ignored; on a match, the current reminder is looked up
        // again and, through applyRemindId, the list is reloaded as well.
        if (event.type == 2) {
            applyRemindId(remindId)
        }
    }

    /**
     * Uses 0 for no selection, which applyRemindId treats as nothing to look up.
     */
    private val remindId: Long
        get() = selectedRemind.value?.reminderId ?: 0L

    private fun applyRemindId(remindId: Long) {
        // With no reminder to look up, the list loads at once; otherwise firstLoad makes
        // queryRemind load the list after its result arrives.
        if (remindId == 0L) {
            firstLoad = false
            refreshRemindList()
        } else {
            firstLoad = true
            queryRemind(remindId)
        }
    }

    private fun queryRemind(remindId: Long) {
        // Disposing the earlier query keeps its late result from replacing a newer selection.
        remindDisposable?.dispose()
        remindDisposable = ReminderLoader(AppRepository.getInstance())
            .loadReminder(remindId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ entity ->
                selectedRemind.value = entity
                if (firstLoad) {
                    firstLoad = false
                    refreshRemindList()
                }
            }, {
                // On failure the selection is cleared, so the list load that follows lets
                // onDataLoaded pick the first item. For example, a saved id that no longer loads,
                // followed by a list of [a, b], ends with a selected.
                selectedRemind.value = null
                if (firstLoad) {
                    firstLoad = false
                    refreshRemindList()
                }
            })
    }

    private fun refreshRemindList() {
        // Passes the current time in milliseconds; the result arrives later through onDataLoaded
        // or onError.
        remindLoader.load(System.currentTimeMillis())
    }

    override fun onCleared() {
        EventBusUtils.unregister(this)
        loadDisposable?.dispose()
        remindDisposable?.dispose()
        remindLoader.detach()
    }

    override fun onDataLoaded(wrapper: RemindListWrapper) {
        val list = arrayListOf<RemindEntity>()
        // Builds the list as today's reminders, then the top reminder, then the rest. For example,
        // two items for today, one top reminder and three others give six entries, with the top
        // one at index 2.
        list.addAll(wrapper.todayList)
        wrapper.topReminder?.let {
            list.add(it)
        }
        wrapper.reminders?.let {
            list.addAll(it)
        }
        remindList.value = list
        // An existing selection is kept even when it is not in the new list.
        if (selectedRemind.value == null && list.isNotEmpty()) {
            selectedRemind.value = list[0]
        }
    }

    override fun onError(throwable: Throwable?) {
        // A failed list load empties the list but keeps the current selection.
        remindList.value = emptyList()
    }

    fun setSelectedRemind(remindEntity: RemindEntity) {
        // There is no equality check, so every call re-emits to observers.
        selectedRemind.value = remindEntity
    }
}
