/*
 * Configuration screen for a schedule home-screen widget: the user picks a light, dark or
 * system-following style and a background transparency, sees a live preview with today's date and
 * the next schedule, and confirms to save. onCreate reads the widget id, hands it to the view
 * model, binds the views, and then wires listeners and LiveData observers. User input goes only to
 * view model setters, and the observers redraw the preview from the view model's LiveData.
 * Confirming runs the view model's save off the main thread, then returns the widget id, refreshes
 * the widget provider and closes.
 */
package cn.cynevik.calendar.android.widget.activity

import android.annotation.SuppressLint
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.widget.WMCalendarSchAppWidgetProvider
import cn.cynevik.calendar.android.widget.view.SeekBarEx
import cn.cynevik.calendar.android.widget.viewmodel.WMCalendarSchConfigurationViewModel
import com.umeng.umcrash.UMCrash
import java.util.Calendar
import kotlin.math.roundToInt
import cn.cynevik.calendar.android.widget.theme.ThemeManager
import cn.cynevik.calendar.android.util.DateUtils
import cn.cynevik.calendar.android.util.ActivityUtils
import cn.cynevik.calendar.android.util.ToastUtils
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

class WMCalendarSchConfigurationActivity : BaseConfigurationActivity() {
    private lateinit var ivWallPaper: ImageView
    private lateinit var ivBackground: ImageView
    private lateinit var tvConfirm: TextView
    private lateinit var rgStyle: RadioGroup
    private lateinit var sbBackgroundAlpha: SeekBarEx
    private lateinit var tvBackgroundAlpha: TextView
    private lateinit var tvWeek: TextView
    private lateinit var tvMonth: TextView
    private lateinit var tvDay: TextView
    private lateinit var llSchContent: ViewGroup
    private lateinit var tvEmpty: TextView
    private lateinit var ivSchColor: ImageView
    private lateinit var tvSchTitle: TextView
    private lateinit var tvSchTime: TextView

    /**
     * Stays 0 until onCreate reads the real id. The same value goes to the view model and into the
     * result intent.
     */
    private var appWidgetId: Int = 0
    private lateinit var mViewModel: WMCalendarSchConfigurationViewModel

    override fun getLayoutId(): Int {
        return R.layout.wm_calendar_sch_configuration
    }

    /**
     * bindViews must run before bindDateViews, bindListeners and observeViewModel, because they
     * all touch lateinit view fields that would otherwise throw. The view model also gets the
     * widget id before any observer attaches.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.wm_calendar_sch_widget_text1)
        appWidgetId = getAppWidgetId()
        mViewModel = ViewModelProvider(this)[WMCalendarSchConfigurationViewModel::class.java]
        mViewModel.setWidgetId(appWidgetId)

        bindViews()
        initWallPaper()
        bindDateViews()
        bindListeners()
        observeViewModel()
    }

    private fun bindViews() {
        // Each !! throws if the layout has no view with that id.
        ivWallPaper = findViewById(R.id.iv_wall_paper)!!
        ivBackground = findViewById(R.id.iv_background)!!
        tvConfirm = findViewById(R.id.tv_confirm)!!
        rgStyle = findViewById(R.id.rg_style)!!
        sbBackgroundAlpha = findViewById(R.id.sb_background_alpha)!!
        tvBackgroundAlpha = findViewById(R.id.tv_background_alpha)!!
        tvWeek = findViewById(R.id.tv_week)!!
        tvMonth = findViewById(R.id.tv_month)!!
        tvDay = findViewById(R.id.tv_day)!!
        llSchContent = findViewById(R.id.ll_sch_content)!!
        tvEmpty = findViewById(R.id.tv_empty)!!
        ivSchColor = findViewById(R.id.iv_sch_color)!!
        tvSchTitle = findViewById(R.id.tv_sch_title)!!
        tvSchTime = findViewById(R.id.tv_sch_time)!!
    }

    private fun initWallPaper() {
        loadWallpaper(ivWallPaper)
    }

    @SuppressLint("SetTextI18n")
    private fun bindDateViews() {
        val calendar = Calendar.getInstance()
        // Calendar.MONTH is zero-based, so March reads 2 and shows as "3月".
        val month = calendar.get(Calendar.MONTH) + 1
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        val weekText = DateUtils.formatWeek(calendar.timeInMillis, false)
        tvWeek.text = weekText
        tvMonth.text = "${month}月"
        tvDay.text = day.toString()
    }

    @SuppressLint("SetTextI18n")
    private fun observeViewModel() {
        // A null mode is ignored. Otherwise the preview colours are applied first and the matching
        // radio button is then checked, with any unknown code falling back to the system option.
        mViewModel.getBackgroundModeLive().observe(this) { mode ->
            if (mode == null) {
                return@observe
            }
            applyStyleColors(mode)
            when (mode) {
                ThemeManager.STYLE_LIGHT -> rgStyle.check(R.id.rb_style_light)
                ThemeManager.STYLE_DARK -> rgStyle.check(R.id.rb_style_dark)
                else -> rgStyle.check(R.id.rb_style_auto)
            }
        }
        // Alpha is a 0..1 fraction shown on a 0..100 scale. For example, 0.456 rounds to 46, so
        // the bar moves to 46 and the label reads "46%".
        mViewModel.getPrimaryAlpha().observe(this) { alpha ->
            if (alpha == null) return@observe
            ivBackground.alpha = alpha
            val alphaValue = (alpha * 100).roundToInt()
            // Writing progress fires onProgressChanged, which calls setAlpha again with the
            // rounded value. Skipping the write when the bar already matches avoids that extra
            // round trip.
            if (alphaValue != sbBackgroundAlpha.progress) {
                sbBackgroundAlpha.progress = alphaValue
            }
            tvBackgroundAlpha.text = "${alphaValue}%"
        }
        mViewModel.getDefaultBackgroundAlpha().observe(this) { alpha ->
            if (alpha == null) return@observe
            // The dot marks the default alpha on the same 0..100 scale as the alpha bar.
            sbBackgroundAlpha.dotProgress = (alpha * 100).roundToInt()
        }
        // With no next schedule, the content row is hidden and the empty text is shown in its
        // place.
        mViewModel.getNextSchedule().observe(this) { sch ->
            if (sch == null) {
                llSchContent.visibility = View.GONE
                tvEmpty.visibility = View.VISIBLE
            } else {
                llSchContent.visibility = View.VISIBLE
                tvEmpty.visibility = View.GONE
                ivSchColor.setBackgroundColor(sch.getColor())
                tvSchTitle.text = sch.getContent()
                tvSchTime.text = DateUtils.formatTime(sch.getStartMillis(), true, false, true)
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun saveWidget() {
        // The save work subscribes on the IO scheduler and its callbacks are observed on the main
        // thread, so the views and finish() are touched only there. On success, RESULT_OK with
        // EXTRA_APPWIDGET_ID tells the widget host that configuration succeeded. On failure, the
        // screen stays open, a toast is shown and the error is logged to UMCrash.
        mViewModel.buildSaveSingle()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                val data = Intent()
                data.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                setResult(RESULT_OK, data)
                // The provider is refreshed before finish() so the widget redraws with the saved
                // settings.
                WMCalendarSchAppWidgetProvider.update()
                finish()
            }, {
                ToastUtils.show(this, "保存失败")
                UMCrash.generateCustomLog(it, "小部件保存失败")
            })
    }

    /**
     * For example, mode 2 while the system is in dark mode is neither 0 nor light, so the dark
     * drawable is chosen.
     */
    private fun applyStyleColors(mode: Int) {
        // Style 0 always uses the light background, 1 the dark one, any other follows the system
        ivBackground.setImageResource(
            if (mode == 0 || (mode != 1 && ActivityUtils.isLightMode(this))) {
                R.drawable.bg_wm_widget_month_image_light
            } else {
                R.drawable.bg_wm_widget_month_image_dark
            }
        )
        // Text colours come from the per-mode widget config, so the preview text matches the
        // chosen background.
        val config = ThemeManager.calendarSchedule().getSchWidgetConfig(mode)
        tvWeek.setTextColor(config.getWeekColor())
        tvMonth.setTextColor(config.getMonthColor())
        tvDay.setTextColor(config.getPrimaryColor())
        tvEmpty.setTextColor(config.getSecondaryColor())
        tvSchTitle.setTextColor(config.getPrimaryColor())
        tvSchTime.setTextColor(config.getSecondaryColor())
    }

    private fun bindListeners() {
        tvConfirm.setOnClickListener {
            saveWidget()
        }

        rgStyle.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                // Mode codes must match the mapping in observeViewModel and the provider: 0 light,
                // 1 dark, 2 follows the system.
                R.id.rb_style_light -> mViewModel.setBackgroundMode(ThemeManager.STYLE_LIGHT)
                R.id.rb_style_dark -> mViewModel.setBackgroundMode(ThemeManager.STYLE_DARK)
                else -> mViewModel.setBackgroundMode(ThemeManager.STYLE_SYSTEM)
            }
        }

        sbBackgroundAlpha.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Maps bar progress 0..100 to an alpha fraction, for example 75 to 0.75. It also
                // fires on programmatic changes, because fromUser is not checked.
                mViewModel.setAlpha(progress / 100f)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }

        })
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only mode 2 depends on the system light/dark setting, so only then is the view model
        // asked to reload and the preview recoloured. The light and dark modes look the same after
        // a configuration change.
        if (mViewModel.getBackgroundMode() == 2) {
            mViewModel.reloadCustomType()
            applyStyleColors(mViewModel.getBackgroundMode())
        }
    }
}
