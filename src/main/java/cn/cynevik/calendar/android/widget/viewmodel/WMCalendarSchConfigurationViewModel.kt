/*
 * Holds the editable background state of a schedule widget's configuration screen and saves it as
 * a CalendarSchWidgetSetting. At construction, the schedule theme groups seed defaultAlpha and
 * alternateAlpha. setWidgetId loads the stored setting off the main thread, replaces both values
 * and republishes the current mode's value. It then fetches the next schedule for a preview. The
 * mode selects which alpha setAlpha edits and primaryAlpha shows. buildSaveSingle writes into the
 * loaded setting, so it reports true only after that load has succeeded.
 */
package cn.cynevik.calendar.android.widget.viewmodel

import android.appwidget.AppWidgetManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cn.cynevik.assistant.android.main.WMApplication
import io.reactivex.schedulers.Schedulers
import cn.cynevik.calendar.android.util.ActivityUtils
import io.reactivex.disposables.Disposable
import io.reactivex.Single
import io.reactivex.SingleEmitter
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import io.reactivex.android.schedulers.AndroidSchedulers
import cn.cynevik.calendar.android.util.TimeUtils
import cn.cynevik.calendar.android.widget.theme.ThemeManager
import cn.cynevik.calendar.android.widget.setting.CalendarSchWidgetSetting
import cn.cynevik.calendar.android.schedule.model.Schedule

class WMCalendarSchConfigurationViewModel : ViewModel() {

    /**
     * Starts at 0, equal to AppWidgetManager.INVALID_APPWIDGET_ID, so buildSaveSingle reports
     * false until setWidgetId receives a nonzero id.
     */
    private var schWidgetId: Int = 0
    private val backgroundMode = MutableLiveData<Int>()

    private val primaryAlpha = MutableLiveData<Float>()

    /**
     * Holds the alpha from the current mode's schedule config, which reloadBackgroundType sets.
     */
    private val defaultBackgroundAlpha = MutableLiveData<Float>()

    /**
     * Holds the next schedule, or null when none was found or the fetch failed.
     */
    private val nextSchedule = MutableLiveData<Schedule>()

    /**
     * Separate handles let a new setting load and a new schedule fetch each cancel only their own
     * earlier request.
     */
    private var schDisposable: Disposable? = null
    private var loadSettingDisposable: Disposable? = null

    private var setting: CalendarSchWidgetSetting? = null

    private var defaultAlpha: Float = 0.0f
    private var alternateAlpha: Float = 0.0f

    init {
        defaultAlpha = ThemeManager.calendarSchedule().getDefaultGroup().alpha
        alternateAlpha = ThemeManager.calendarSchedule().getAlternateGroup().alpha
    }

    private fun loadSetting(widgetId: Int) {
        // Disposing the earlier load keeps a late result for a previous widget id from replacing
        // the current state.
        loadSettingDisposable?.dispose()
        loadSettingDisposable = ThemeManager.calendarSchedule()
            .getSchSetting(TimeUtils.getUserId().toLong(), widgetId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ loaded ->
                this.setting = loaded
                backgroundMode.value = loaded.style
                defaultAlpha = loaded.backgroundAlpha
                alternateAlpha = loaded.darkBackgroundAlpha
                // Republishes primaryAlpha from the loaded values; without this call it would keep
                // showing the init values.
                reloadBackgroundType(loaded.style)
                // The schedule fetch starts only after a successful load, so a failed load leaves
                // nextSchedule unset.
                subscribeNextSchedule()
            }, {
                // Without a loaded setting the defaults stay and saving reports false.
            })
    }

    private fun subscribeNextSchedule() {
        schDisposable?.dispose()
        // Single.create calls fetchNextSchedule on each subscription, and subscribeOn moves that
        // work to an io thread.
        schDisposable = Single.create(this::fetchNextSchedule)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ scheduleEntity ->
                nextSchedule.value = scheduleEntity
            }, {
                // Any failure, including the error fetchNextSchedule raises when no entity exists,
                // clears the preview to null.
                nextSchedule.value = null
            })
    }

    private fun fetchNextSchedule(emitter: SingleEmitter<Schedule>) {
        val entity = ThemeManager.calendarSchedule().nextSchedule
        // If the subscription was disposed while the lookup ran, nothing is emitted.
        if (emitter.isDisposed) {
            return
        }
        if (entity != null) {
            emitter.onSuccess(entity)
        } else {
            emitter.onError(Exception("No next schedule"))
        }
    }

    fun getNextSchedule(): LiveData<Schedule> {
        return nextSchedule
    }

    fun getDefaultBackgroundAlpha(): LiveData<Float> {
        return defaultBackgroundAlpha
    }

    fun setBackgroundMode(type: Int) {
        // Asking for the current mode again is skipped so primaryAlpha is not reset; the first
        // call always passes because the value starts out null.
        if (backgroundMode.value == null || type != backgroundMode.value) {
            backgroundMode.value = type
            reloadBackgroundType(type)
        }
    }


    fun getBackgroundModeLive(): LiveData<Int> {
        return backgroundMode
    }

    fun getBackgroundMode(): Int {
        return backgroundMode.value ?: 0
    }

    fun getPrimaryAlpha(): LiveData<Float> {
        return primaryAlpha
    }

    // Mode 0 uses the default value, 1 the alternate one, 2 picks by device type.
    fun setAlpha(alpha: Float) {
        when (backgroundMode.value ?: 0) {
            0 -> updateDefaultAlpha(alpha)
            1 -> updateAlternateAlpha(alpha)
            2 -> applyAlpha(alpha)
        }
    }

    private fun updateDefaultAlpha(alpha: Float) {
        // Only an exact match of the unrounded input is skipped. For example, 0.734 becomes 73.4,
        // rounds to 73 and is stored as 0.73, while 2.0 is first cut to 1.0.
        if (alpha == defaultAlpha) {
            return
        }
        // Clamp to [0, 1] and keep two decimals.
        defaultAlpha = (max(0.0f, min(alpha, 1.0f)) * 100).roundToInt() / 100.0F
        primaryAlpha.value = defaultAlpha
    }

    private fun updateAlternateAlpha(alpha: Float) {
        if (alpha == alternateAlpha) {
            return
        }
        alternateAlpha = (max(0.0f, min(alpha, 1.0f)) * 100).roundToInt() / 100.0F
        primaryAlpha.value = alternateAlpha
    }

    private fun applyAlpha(alpha: Float) {
        val context = WMApplication.getApp()
        // Routes the same way as mode 2 in reloadBackgroundType, so the edited value is the one on
        // display.
        if (ActivityUtils.isPad(context)) {
            updateAlternateAlpha(alpha)
        } else {
            updateDefaultAlpha(alpha)
        }
    }


    fun reloadCustomType() {
        // Only mode 2 depends on the device check, so the other modes need no refresh.
        if (backgroundMode.value == 2) {
            reloadBackgroundType(2)
        }
    }

    private fun reloadBackgroundType(type: Int) {
        val backgroundConfig = ThemeManager.calendarSchedule().getSchConfig(type)
        defaultBackgroundAlpha.value = backgroundConfig.alpha
        // Any other type updates only defaultBackgroundAlpha and leaves primaryAlpha unchanged.
        when (type) {
            0 -> {
                primaryAlpha.value = defaultAlpha
            }
            1 -> {
                primaryAlpha.value = alternateAlpha
            }
            2 -> {
                val context = WMApplication.getApp()
                primaryAlpha.value = if (ActivityUtils.isPad(context)) alternateAlpha else defaultAlpha
            }
        }
    }

    fun setWidgetId(appWidgetId: Int) {
        // An id of 0 is ignored, which keeps the earlier id and any load already in progress.
        if (appWidgetId == 0) {
            return
        }
        this.schWidgetId = appWidgetId
        loadSetting(appWidgetId)
    }

    fun buildSaveSingle(): Single<Boolean> {
        return Single.create { emitter ->
            if (schWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
                emitter.onSuccess(false)
                return@create
            }
            val settingTmp = this.setting
            if (settingTmp == null) {
                emitter.onSuccess(false)
                return@create
            }
            if (backgroundMode.value != null) {
                settingTmp.style = backgroundMode.value!!
            }
            // Both defaultAlpha and alternateAlpha are written whenever any mode has published an
            // alpha, not only the one that was edited.
            if (primaryAlpha.value != null) {
                settingTmp.backgroundAlpha = defaultAlpha
                settingTmp.darkBackgroundAlpha = alternateAlpha
            }
            // An exception thrown by saveSetting escapes Single.create and reaches the subscriber
            // as an error instead of false.
            ThemeManager.calendarSchedule().saveSetting(settingTmp)
            emitter.onSuccess(true)
        }
    }

    override fun onCleared() {
        // Both pending jobs are disposed so that neither callback writes LiveData after the
        // ViewModel is cleared.
        loadSettingDisposable?.dispose()
        schDisposable?.dispose()
    }
}
