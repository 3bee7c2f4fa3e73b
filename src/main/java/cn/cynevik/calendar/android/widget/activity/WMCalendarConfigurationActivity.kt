/*
 * Configuration screen for the calendar widget: it previews today's solar and lunar date over the
 * wallpaper and lets the user pick a style, two alpha levels and whether the image shows. Each
 * control forwards its value to the view model, whose LiveData observers redraw the preview and
 * set the controls back, skipping values that already match. The onCreate order matters: the
 * widget id goes to the view model before anything observes it, and views are bound before
 * listeners and observers touch them. Confirm saves through an Rx Single on the IO scheduler, then
 * returns RESULT_OK and asks the widget provider to update.
 */
package cn.cynevik.calendar.android.widget.activity

import android.annotation.SuppressLint
import android.appwidget.AppWidgetManager
import android.content.res.Configuration
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.widget.WMCalendarAppWidgetProvider
import cn.cynevik.calendar.android.widget.view.SeekBarEx
import cn.cynevik.calendar.android.widget.viewmodel.WMCalendarConfigurationViewModel
import com.kyleduo.switchbutton.SwitchButton
import com.umeng.umcrash.UMCrash
import com.wm.calendar.util.LunarCalendar
import cn.cynevik.calendar.android.util.DateUtils
import cn.cynevik.calendar.android.util.ActivityUtils
import cn.cynevik.calendar.android.util.ThemeColorHelper
import cn.cynevik.calendar.android.util.ToastUtils
import cn.cynevik.calendar.android.widget.theme.ThemeManager
import cn.cynevik.calendar.android.more.settings.theme.ThemeStyles
import java.util.Calendar
import kotlin.math.roundToInt
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

class WMCalendarConfigurationActivity : BaseConfigurationActivity() {

    private lateinit var mViewModel: WMCalendarConfigurationViewModel

    private lateinit var ivWallPaper: ImageView
    private lateinit var ivBackground: ImageView
    private lateinit var ivImage: ImageView
    private lateinit var tvConfirm: TextView
    private lateinit var rgStyle: RadioGroup
    private lateinit var sbBackgroundAlpha: SeekBarEx
    private lateinit var sbImageAlpha: SeekBarEx
    private lateinit var tvBackgroundAlpha: TextView
    private lateinit var tvImageAlpha: TextView
    private lateinit var swShowImage: SwitchButton
    private lateinit var tvWeek: TextView
    private lateinit var tvMonth: TextView
    private lateinit var tvDay: TextView
    private lateinit var tvLunarInfo: TextView
    private lateinit var tvMonthInfo: TextView

    /**
     * Copied from the launching intent once in onCreate; later used for the view model and for the
     * OK result.
     */
    private var appWidgetId: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.wm_calendar_widget_title)

        appWidgetId = getAppWidgetId()
        mViewModel = ViewModelProvider(this).get(WMCalendarConfigurationViewModel::class.java)
        mViewModel.setWidgetId(appWidgetId)

        // Must run before the following calls, which all dereference the lateinit views and would
        // throw if they were unset.
        bindViews()
        initWallpaper()
        showDateInfo()
        setupListeners()
        // Observers are attached after the listeners, so restoring a control from LiveData also
        // fires its listener back into the view model.
        observeViewModel()
    }

    private fun bindViews() {
        // The !! makes a layout missing any of these ids fail right here instead of later.
        ivWallPaper = findViewById(R.id.iv_wall_paper)!!
        ivBackground = findViewById(R.id.iv_background)!!
        ivImage = findViewById(R.id.iv_animal)!!
        tvConfirm = findViewById(R.id.tv_confirm)!!
        rgStyle = findViewById(R.id.rg_style)!!
        sbBackgroundAlpha = findViewById(R.id.sb_background_alpha)!!
        sbImageAlpha = findViewById(R.id.sb_image_alpha)!!
        tvBackgroundAlpha = findViewById(R.id.tv_background_alpha)!!
        tvImageAlpha = findViewById(R.id.tv_image_alpha)!!
        swShowImage = findViewById(R.id.sw_show_image)!!
        tvWeek = findViewById(R.id.tv_week)!!
        tvMonth = findViewById(R.id.tv_month)!!
        tvDay = findViewById(R.id.tv_day)!!
        tvLunarInfo = findViewById(R.id.tv_lunar_info)!!
        tvMonthInfo = findViewById(R.id.tv_month_info)!!
    }

    private fun setupListeners() {
        tvConfirm.setOnClickListener { saveConfiguration() }

        // Any other checked id, including the auto button, maps to STYLE_SYSTEM.
        rgStyle.setOnCheckedChangeListener { _, id ->
            when (id) {
                R.id.rb_style_light -> mViewModel.setBackgroundMode(ThemeManager.STYLE_LIGHT)
                R.id.rb_style_dark -> mViewModel.setBackgroundMode(ThemeManager.STYLE_DARK)
                else -> mViewModel.setBackgroundMode(ThemeManager.STYLE_SYSTEM)
            }
        }

        sbBackgroundAlpha.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Scales bar progress to a fraction, e.g. 35 becomes 0.35.
                mViewModel.setAlpha(progress.toFloat() / 100)
            }
        })

        sbImageAlpha.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Same scaling as the background bar, but sent as brightness, e.g. 80 becomes 0.8.
                mViewModel.setBrightness(progress.toFloat() / 100)
            }
        })

        swShowImage.setOnCheckedChangeListener { _, isChecked ->
            mViewModel.setEnabledFlag(isChecked)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showDateInfo() {
        val now = Calendar.getInstance()
        val year = now.get(Calendar.YEAR)
        // Calendar.MONTH is zero-based, so January, 0, becomes 1.
        val month = now.get(Calendar.MONTH) + 1
        val day = now.get(Calendar.DAY_OF_MONTH)
        val weekStr = DateUtils.formatWeek(now.timeInMillis, false)
        val lunarCalendar = LunarCalendar()
        val lunarDate = lunarCalendar.getLunarDate(year, month, day)
        val ganZhi = LunarCalendar.solarToLunar(year, month, day)
        // Index 0 of the returned array is the year passed to getGanZhi and getAnimal below.
        val chinaYear = ganZhi[0]
        val tianGan = lunarCalendar.getGanZhi(chinaYear)
        val animal = lunarCalendar.getAnimal(chinaYear)

        tvWeek.text = weekStr
        tvMonth.text = "$month" + "月"
        tvDay.text = "$day"
        tvLunarInfo.text = lunarDate
        tvMonthInfo.text = "$tianGan" + "$animal" + "年"

        // The image follows the same animal value that is shown in the year text.
        ivImage.setImageResource(ThemeManager.calendar().getAnimalImage(animal))
    }

    @SuppressLint("SetTextI18n")
    private fun observeViewModel() {
        mViewModel.getBackgroundModeLive().observe(this) { mode ->
            mode ?: return@observe
            // Colors are applied before the radio check, so the preview is restyled even when the
            // button is already checked.
            applyStyleColors(mode)
            when (mode) {
                ThemeManager.STYLE_DARK -> rgStyle.check(R.id.rb_style_dark)
                ThemeManager.STYLE_LIGHT -> rgStyle.check(R.id.rb_style_light)
                else -> rgStyle.check(R.id.rb_style_auto)
            }
        }
        // Null emissions are skipped by the let, leaving the preview unchanged.
        mViewModel.getPrimaryAlpha().observe(this) { it?.let { applyBackgroundAlpha(it) } }
        mViewModel.getSecondaryAlpha().observe(this) { it?.let { applyImageAlpha(it) } }
        mViewModel.getDefaultBackgroundAlpha().observe(this) { it?.let {
            // The defaults appear as dot markers on the same 0 to 100 scale as the bars.
            sbBackgroundAlpha.dotProgress = (it * 100).roundToInt()
        } }
        mViewModel.getDefaultImageAlpha().observe(this) { it?.let {
            sbImageAlpha.dotProgress = (it * 100).roundToInt()
        } }
        mViewModel.getEnabledFlag().observe(this) { it?.let {
            // The switch is only set when it differs, and set without animation.
            if (it != swShowImage.isChecked) swShowImage.setCheckedImmediately(it)
            // GONE also removes the image from layout, not just hides it.
            ivImage.visibility = if (it) View.VISIBLE else View.GONE
        } }
    }

    private fun applyBackgroundAlpha(alpha: Float) {
        ivBackground.alpha = alpha
        // Rounds to the bar's scale, e.g. 0.356 gives 36 and the label "36%".
        val progress = (alpha * 100).roundToInt()
        // Skipping an equal value avoids setting the bar again when the change came from the bar
        // itself.
        if (progress != sbBackgroundAlpha.progress) {
            sbBackgroundAlpha.progress = progress
        }
        tvBackgroundAlpha.text = "$progress%"
    }

    private fun applyImageAlpha(brightness: Float) {
        ivImage.alpha = brightness
        val progress = (brightness * 100).roundToInt()
        if (progress != sbImageAlpha.progress) {
            // Same guard as for the background bar.
            sbImageAlpha.progress = progress
        }
        tvImageAlpha.text = "$progress%"
    }

    @SuppressLint("CheckResult")
    private fun saveConfiguration() {
        // The save runs on the IO scheduler and the result is handled on the main thread, because
        // both branches touch the UI.
        mViewModel.buildSaveSingle()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                val resultValue = Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                // Replaces the canceled result set by the base class, so the host sees the
                // configuration as accepted.
                setResult(RESULT_OK, resultValue)
                // The provider is updated before finish so the widget reflects the saved settings.
                WMCalendarAppWidgetProvider.update()
                finish()
            }, {
                // On failure the screen stays open and the canceled result remains; the error is
                // also sent to UMCrash.
                ToastUtils.show(this, "保存失败")
                UMCrash.generateCustomLog(it, "小部件保存失败")
            })
    }

    private fun applyStyleColors(style: Int) {
        // Style 2 follows the system night mode
        val isDark = style == ThemeManager.STYLE_DARK || (style != ThemeManager.STYLE_LIGHT && ActivityUtils.isNightMode(this))
        ivBackground.setImageResource(if (isDark) R.drawable.shape_widget_bg_dark else R.drawable.shape_calendar_widget_bg)
        // Text colors come from the style value itself, not from isDark.
        val colors = ThemeManager.calendar().getCalendarStyle(style)
        tvWeek.setTextColor(colors.getWeekColor())
        tvMonth.setTextColor(colors.getMonthColor())
        tvDay.setTextColor(colors.getPrimaryColor())
        tvLunarInfo.setTextColor(colors.getSecondaryColor())
        tvMonthInfo.setTextColor(colors.getSecondaryColor())
    }

    private fun initWallpaper() {
        loadWallpaper(ivWallPaper)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_wm_calendar_configuration
    }

    override fun applySkin(styles: ThemeStyles, themeName: String): Boolean {
        val themeColor = ThemeColorHelper.getThemeColor(this)
        // Switch colors are derived from the current theme color before the base class applies its
        // skin.
        swShowImage.setThumbColor(ThemeColorHelper.createThumbColor(themeColor))
        swShowImage.setBackColor(ThemeColorHelper.createBackColor(themeColor))
        return super.applySkin(styles, themeName)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only the mode that tracks night mode is reloaded and restyled here, since a
        // configuration change can flip night mode without the chosen style changing.
        if (mViewModel.getBackgroundMode() == 2) {
            mViewModel.reloadCustomType()
            applyStyleColors(mViewModel.getBackgroundMode())
        }
    }
}
