/*
 * Holds the editable state of a calendar widget's configuration screen and writes it back as a
 * CalendarWidgetSetting. At construction, values from the theme groups fill the four alpha and
 * brightness fields. setWidgetId then loads the stored setting off the main thread and overwrites
 * those fields. The background mode chooses which pair of fields the sliders edit and which pair
 * primaryAlpha and secondaryAlpha show; mode 2 decides through ActivityUtils.isPad.
 * buildSaveSingle copies the fields into the loaded setting and saves it, so it reports true only
 * after that load has arrived.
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
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import io.reactivex.android.schedulers.AndroidSchedulers
import cn.cynevik.calendar.android.util.TimeUtils
import cn.cynevik.calendar.android.widget.theme.ThemeManager
import cn.cynevik.calendar.android.widget.setting.CalendarWidgetSetting

class WMCalendarConfigurationViewModel : ViewModel() {
    /**
     * Starts at 0, the same as AppWidgetManager.INVALID_APPWIDGET_ID, so saving reports false
     * until setWidgetId receives a nonzero id.
     */
    private var widgetId = 0
    private val backgroundMode = MutableLiveData<Int>()

    /**
     * Shows whichever background alpha the current mode edits, either defaultAlpha or
     * alternateAlpha; only setAlpha's helpers and reloadBackgroundType write it.
     */
    private val primaryAlpha = MutableLiveData<Float>()

    /**
     * Plays the same role as primaryAlpha but carries the brightness pair, defaultBrightness or
     * alternateBrightness.
     */
    private val secondaryAlpha = MutableLiveData<Float>()

    /**
     * Receives the alpha of the theme config for the current mode, not the user's edited value.
     */
    private val defaultBackgroundAlpha = MutableLiveData<Float>()

    private val defaultImageAlpha = MutableLiveData<Float>()
    private val enabledFlag = MutableLiveData<Boolean>()

    /**
     * Stays null until observeSetting's load succeeds; buildSaveSingle edits this same object in
     * place before saving it.
     */
    private var setting: CalendarWidgetSetting? = null
    private var settingDisposable: Disposable? = null

    /**
     * Default and alternate values are kept side by side, so switching mode and back keeps an
     * edit, and saving writes both pairs.
     */
    private var defaultAlpha: Float = 0.0f
    private var defaultBrightness: Float = 0.0f

    private var alternateAlpha: Float = 0.0f
    private var alternateBrightness: Float = 0.0f

    init {
        defaultAlpha = ThemeManager.calendar().getDefaultGroup().alpha
        defaultBrightness = ThemeManager.calendar().getDefaultGroup().brightness
        alternateAlpha = ThemeManager.calendar().getAlternateGroup().alpha
        alternateBrightness = ThemeManager.calendar().getAlternateGroup().brightness
    }

    private fun observeSetting(widgetId: Int) {
        // Disposes an earlier load so that a late result for a previous widget id cannot overwrite
        // the current state.
        settingDisposable?.dispose()
        settingDisposable = ThemeManager.calendar()
            .getCalendarSetting(TimeUtils.getUserId().toLong(), widgetId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ loaded ->
                this.setting = loaded
                backgroundMode.value = loaded.style
                // The stored image alphas feed the brightness fields, so setBrightness edits what
                // is later saved as imageAlpha and darkImageAlpha.
                defaultAlpha = loaded.backgroundAlpha
                alternateAlpha = loaded.darkBackgroundAlpha
                defaultBrightness = loaded.imageAlpha
                alternateBrightness = loaded.darkImageAlpha
                enabledFlag.value = loaded.showImage

                // Runs after the fields are replaced so the LiveData shows the loaded values
                // instead of the init ones; an error leaves the init values in place and setting
                // stays null.
                reloadBackgroundType(loaded.style)
            }, { })
    }

    fun getDefaultBackgroundAlpha(): LiveData<Float> {
        return defaultBackgroundAlpha
    }

    fun getDefaultImageAlpha(): LiveData<Float> {
        return defaultImageAlpha
    }

    fun setBackgroundMode(type: Int) {
        // Asking for the current mode again does nothing, so the sliders are not reset; the first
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
        // Reports 0 before any mode is published, the same fallback that setAlpha and
        // setBrightness use.
        return backgroundMode.value ?: 0
    }

    fun getPrimaryAlpha(): LiveData<Float> {
        return primaryAlpha
    }

    // Mode 0 uses the default values, 1 the alternate ones, 2 picks by device type.
    fun setAlpha(alpha: Float) {
        when (backgroundMode.value ?: 0) {
            0 -> updateDefaultAlpha(alpha)
            1 -> updateAlternateAlpha(alpha)
            2 -> applyAlpha(alpha)
        }
    }

    private fun updateDefaultAlpha(alpha: Float) {
        // The early return compares the unrounded input with the stored rounded value, so only an
        // exact match is skipped.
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
        // Routes the same way as mode 2 in reloadBackgroundType, so the slider edits the pair that
        // is currently on display.
        if (ActivityUtils.isPad(context)) {
            updateAlternateAlpha(alpha)
        } else {
            updateDefaultAlpha(alpha)
        }
    }

    fun getSecondaryAlpha(): LiveData<Float> {
        return secondaryAlpha
    }

    fun setBrightness(brightness: Float) {
        when (backgroundMode.value ?: 0) {
            0 -> updateDefaultBrightness(brightness)
            1 -> updateAlternateBrightness(brightness)
            2 -> applyBrightness(brightness)
        }
    }

    private fun updateDefaultBrightness(brightness: Float) {
        if (brightness == defaultBrightness) {
            return
        }
        // Applies the same clamp and rounding as the alpha fields; for example, -0.2 becomes 0.0.
        defaultBrightness = (max(0.0f, min(brightness, 1.0f)) * 100).roundToInt() / 100.0F
        secondaryAlpha.value = defaultBrightness
    }

    private fun updateAlternateBrightness(brightness: Float) {
        if (brightness == alternateBrightness) {
            return
        }
        alternateBrightness = (max(0.0f, min(brightness, 1.0f)) * 100).roundToInt() / 100.0F
        secondaryAlpha.value = alternateBrightness
    }

    private fun applyBrightness(brightness: Float) {
        val context = WMApplication.getApp()
        if (ActivityUtils.isPad(context)) {
            updateAlternateBrightness(brightness)
        } else {
            updateDefaultBrightness(brightness)
        }
    }

    /**
     * Only mode 2 depends on ActivityUtils.isPad, so only that mode is re-evaluated; in other
     * modes the LiveData stays unchanged.
     */
    fun reloadCustomType() {
        if (backgroundMode.value == 2) {
            reloadBackgroundType(2)
        }
    }

    private fun reloadBackgroundType(type: Int) {
        // The slider marks come from this mode's defaults. The alpha and brightness come from
        // the fields.
        val backgroundConfig = ThemeManager.calendar().getCalendarConfig(type)
        defaultBackgroundAlpha.value = backgroundConfig.alpha
        defaultImageAlpha.value = backgroundConfig.brightness
        // A type outside 0 to 2 still updates the two slider marks but leaves primaryAlpha and
        // secondaryAlpha as they were.
        when (type) {
            0 -> {
                primaryAlpha.value = defaultAlpha
                secondaryAlpha.value = defaultBrightness
            }
            1 -> {
                primaryAlpha.value = alternateAlpha
                secondaryAlpha.value = alternateBrightness
            }
            2 -> {
                val context = WMApplication.getApp()
                if (ActivityUtils.isPad(context)) {
                    primaryAlpha.value = alternateAlpha
                    secondaryAlpha.value = alternateBrightness
                } else {
                    primaryAlpha.value = defaultAlpha
                    secondaryAlpha.value = defaultBrightness
                }
            }
        }
    }

    fun setWidgetId(appWidgetId: Int) {
        // An id of 0 is ignored, which keeps any earlier id and its load.
        if (appWidgetId == 0) {
            return
        }
        this.widgetId = appWidgetId
        observeSetting(appWidgetId)
    }

    fun buildSaveSingle(): Single<Boolean> {
        // The body runs again on each subscription, on the subscriber's thread, and reads the
        // fields as they are at that moment.
        return Single.create { emitter ->
            if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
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
            // The null check only shows that some mode has published a value; both pairs are then
            // written whatever the mode, so editing in mode 1 still saves the untouched
            // defaultAlpha as backgroundAlpha.
            if (primaryAlpha.value != null) {
                settingTmp.backgroundAlpha = defaultAlpha
                settingTmp.darkBackgroundAlpha = alternateAlpha
            }
            if (secondaryAlpha.value != null) {
                settingTmp.imageAlpha = defaultBrightness
                settingTmp.darkImageAlpha = alternateBrightness
            }
            if (enabledFlag.value != null) {
                settingTmp.showImage = enabledFlag.value!!
            }
            // An exception thrown by saveSetting escapes Single.create and reaches the subscriber
            // as an error rather than as false.
            ThemeManager.calendar().saveSetting(settingTmp)
            emitter.onSuccess(true)
        }
    }

    fun getEnabledFlag(): LiveData<Boolean> {
        return enabledFlag
    }

    fun setEnabledFlag(flag: Boolean) {
        // Passing a flag equal to the current one does not re-emit to observers.
        if (flag == enabledFlag.value) {
            return
        }
        enabledFlag.value = flag
    }

    override fun onCleared() {
        // Stops a pending load so that its callback no longer writes to this ViewModel's LiveData.
        settingDisposable?.dispose()
    }
}
