/*
 * Runs the setup screen for a four-group to-do home-screen widget: it reads the widget id, keeps
 * every setting in a ViewModel, and shows a live preview built from preview images, titles and
 * four list adapters. Each control writes its value into the ViewModel, and LiveData observers
 * push values back into the controls and the preview, with equality guards so the round trip
 * settles. The views must be bound and the adapters created before the observers are registered,
 * because the observers style and fill those adapters. Confirming builds the config off the main
 * thread, renders the widget, returns RESULT_OK with the widget id and closes the screen.
 */
package cn.cynevik.calendar.android.widget.activity

import android.annotation.SuppressLint
import android.app.Dialog
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.lifecycle.ViewModelProvider
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.widget.AppWidgetHelper
import cn.cynevik.calendar.android.widget.WMTodoGrade4AppWidgetProvider
import cn.cynevik.calendar.android.widget.adapter.PlanCategoryPickerAdapter
import cn.cynevik.calendar.android.widget.dialog.AppWidgetPickerDialog
import cn.cynevik.calendar.android.widget.view.SeekBarEx
import cn.cynevik.calendar.android.widget.viewmodel.WMTodoGrade4ConfigurationViewModel
import com.kyleduo.switchbutton.SwitchButton
import com.umeng.umcrash.UMCrash
import cn.cynevik.calendar.android.util.ThemeColorHelper
import cn.cynevik.calendar.android.util.ToastUtils
import cn.cynevik.calendar.android.widget.adapter.LevelAdapter
import cn.cynevik.calendar.android.util.ViewUtils
import cn.cynevik.calendar.android.util.TimeUtils
import cn.cynevik.calendar.android.widget.theme.ThemeManager
import kotlin.math.roundToInt
import cn.cynevik.calendar.android.plan.entity.CategoryType
import cn.cynevik.calendar.android.plan.entity.PlanCategory
import cn.cynevik.calendar.android.more.settings.theme.ThemeStyles
import cn.cynevik.calendar.android.util.DialogHelper
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

class WMTodoGrade4ConfigurationActivity : BaseConfigurationActivity() {

    /**
     * Created in onCreate before any view work; every listener and observer reads or writes
     * settings through it.
     */
    private lateinit var mViewModel: WMTodoGrade4ConfigurationViewModel
    /**
     * Stays INVALID_APPWIDGET_ID until onCreate reads the real id; bindWidgetProvider checks it
     * before sending a refresh.
     */
    private var appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID
    /**
     * Non-null only while a category picker is open; cleared on selection and on dismiss, so the
     * observers never touch a closed dialog.
     */
    private var mPickerDialog: AppWidgetPickerDialog<PlanCategory, PlanCategoryPickerAdapter.ViewHolder, PlanCategoryPickerAdapter>? =
        null

    private lateinit var ivWallPaper: ImageView
    private lateinit var ivBackground: ImageView
    private lateinit var ivLevelBar3: ImageView
    private lateinit var ivLevelBar2: ImageView
    private lateinit var ivLevelBar1: ImageView
    private lateinit var ivLevelBar0: ImageView
    private lateinit var ivGroupBackgroundLevel3: ImageView
    private lateinit var ivGroupBackgroundLevel2: ImageView
    private lateinit var ivGroupBackgroundLevel1: ImageView
    private lateinit var ivGroupBackgroundLevel0: ImageView
    private lateinit var tvPlanCategoryName: TextView
    private lateinit var ivAdd: ImageView
    private lateinit var ivOptionMenu: ImageView
    private lateinit var tvTitleLevel3: TextView
    private lateinit var tvTitleLevel2: TextView
    private lateinit var tvTitleLevel1: TextView
    private lateinit var tvTitleLevel0: TextView
    private lateinit var lvLevel3: ListView
    private lateinit var lvLevel2: ListView
    private lateinit var lvLevel1: ListView
    private lateinit var lvLevel0: ListView
    private lateinit var tvTitle: TextView

    private lateinit var tvConfirm: TextView
    private lateinit var rgStyle: RadioGroup
    private lateinit var sbBackgroundAlpha: SeekBarEx
    private lateinit var sbGroupBackgroundAlpha: SeekBarEx
    private lateinit var tvBackgroundAlpha: TextView
    private lateinit var tvGroupBackgroundAlpha: TextView
    private lateinit var tvPlanCategorySelector: TextView
    private lateinit var ivPlanCategorySelector: ImageView
    private lateinit var swShowFinished: SwitchButton
    private lateinit var swShowTime: SwitchButton
    private lateinit var swShowExpired: SwitchButton
    private lateinit var itemPlanCategory: View

    private lateinit var swSoundEnabled: SwitchButton

    /**
     * One adapter per preview group, created in initLevelLists; applyStyle, the showTime observer
     * and the group-item observers all use them, so they must exist before observeViewModel runs.
     */
    private lateinit var mLevel3Adapter: LevelAdapter
    private lateinit var mLevel2Adapter: LevelAdapter
    private lateinit var mLevel1Adapter: LevelAdapter
    private lateinit var mLevel0Adapter: LevelAdapter

    override fun getLayoutId(): Int = R.layout.activity_wm_todo_grade4_configuration

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.title_configuration_todo_grade4)
        // The id is handed to the ViewModel before any observer is registered, so the values the
        // observers first receive belong to this widget.
        appWidgetId = getAppWidgetId()
        mViewModel = ViewModelProvider(this)[WMTodoGrade4ConfigurationViewModel::class.java]
        mViewModel.setWidgetId(appWidgetId)
        bindViews()
        initNameView()
        loadWallPaper()
        // Must run before observeViewModel, because the type, showTime and group-item observers
        // call methods on these lateinit adapters.
        initLevelLists()
        bindListeners()
        // Runs after bindListeners, so values set here on the radio group, seek bars and switches
        // can reach the listeners. The equality guards in the observers keep that echo from
        // looping.
        observeViewModel()
        // Runs last, once the ViewModel and preview are ready; it does nothing when no valid
        // widget id was supplied.
        bindWidgetProvider()
    }

    private fun initLevelLists() {
        mLevel3Adapter = LevelAdapter(this)
        mLevel2Adapter = LevelAdapter(this)
        mLevel1Adapter = LevelAdapter(this)
        mLevel0Adapter = LevelAdapter(this)
        setupLevelList(lvLevel3, mLevel3Adapter, R.id.tv_empty_content_level3)
        setupLevelList(lvLevel2, mLevel2Adapter, R.id.tv_empty_content_level2)
        setupLevelList(lvLevel1, mLevel1Adapter, R.id.tv_empty_content_level1)
        setupLevelList(lvLevel0, mLevel0Adapter, R.id.tv_empty_content_level0)
    }

    /**
     * Preview lists are display-only: the empty view appears when the adapter has no rows, touches
     * are disabled and the scroll bar is hidden.
     */
    private fun setupLevelList(listView: ListView, adapter: LevelAdapter, @IdRes emptyViewId: Int) {
        listView.emptyView = findViewById<View?>(emptyViewId)
        listView.isEnabled = false
        listView.adapter = adapter
        listView.isVerticalScrollBarEnabled = false
    }

    private fun bindListeners() {
        // The arrow image forwards its click to this text view, so both open the same picker.
        tvPlanCategorySelector.setOnClickListener {
            showCategoryPicker()
        }
        ivPlanCategorySelector.setOnClickListener {
            tvPlanCategorySelector.performClick()
        }
        rgStyle.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                // Radio ids map to widget types 1 and 0, and any other id maps to 2. The type
                // observer maps back the same way, using rb_transparent_style for type 2.
                R.id.rb_simple_style -> mViewModel.setWidgetType(1)
                R.id.rb_default_style -> mViewModel.setWidgetType(0)
                else -> mViewModel.setWidgetType(2)
            }
        }
        sbBackgroundAlpha.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Progress is turned into a 0–1 ratio, so 75 becomes 0.75. Because SeekBar reports
                // changes made in code as well, this also runs when an observer sets the progress.
                mViewModel.setBackgroundAlpha(progress / 100f)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        sbGroupBackgroundAlpha.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                mViewModel.setGroupAlpha(progress / 100f)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        swShowFinished.setOnCheckedChangeListener { _, isChecked -> mViewModel.setShowExpired(isChecked) }
        swShowTime.setOnCheckedChangeListener { _, isChecked -> mViewModel.setShowTime(isChecked) }
        swShowExpired.setOnCheckedChangeListener { _, isChecked -> mViewModel.setShowFinished(isChecked) }
        // Confirm is the only path that saves the config and closes the screen with RESULT_OK.
        tvConfirm.setOnClickListener { saveConfiguration() }
        swSoundEnabled.setOnCheckedChangeListener { _, isChecked -> mViewModel.setSoundEnabled(isChecked) }
    }

    @SuppressLint("SetTextI18n")
    private fun observeViewModel() {
        // The style is applied before the radio button is checked, so the preview already matches
        // the type if the check feeds the value back through the listener.
        mViewModel.getWidgetType().observe(this) { type ->
            type?.let {
                applyStyle(it)
                if (type == 1) {
                    rgStyle.check(R.id.rb_simple_style)
                } else if (type == 0) {
                    rgStyle.check(R.id.rb_default_style)
                } else {
                    rgStyle.check(R.id.rb_transparent_style)
                }
            }
        }
        mViewModel.getBackgroundAlpha().observe(this) { ratio ->
            ratio?.let {
                setBackgroundAlpha(it)
                // Worked example: a ratio of 0.456 gives roundToInt(45.6) = 46 and the label
                // "46%". The progress is set only when it differs. Setting it calls the listener
                // with 0.46, and the next pass finds 46 already set and stops.
                val progress = (it * 100).roundToInt()
                if (progress != sbBackgroundAlpha.progress) {
                    sbBackgroundAlpha.progress = progress
                }
                tvBackgroundAlpha.text = "$progress%"
            }
        }
        mViewModel.getGroupAlpha().observe(this) { ratio ->
            ratio?.let {
                // Uses the same rounding and guard as the background alpha. This one sets the alpha
                // of all four group backgrounds, while the background alpha sets the alpha of the
                // outer background.
                val progress = (it * 100).roundToInt()
                if (progress != sbGroupBackgroundAlpha.progress) {
                    sbGroupBackgroundAlpha.progress = progress
                }
                tvGroupBackgroundAlpha.text = "$progress%"
                ivGroupBackgroundLevel3.alpha = it
                ivGroupBackgroundLevel2.alpha = it
                ivGroupBackgroundLevel1.alpha = it
                ivGroupBackgroundLevel0.alpha = it
            }
        }
        // The default ratio is put on the same 0–100 scale as the progress, so 0.5 becomes 50.
        mViewModel.getDefaultBackgroundAlpha().observe(this) { alpha ->
            alpha?.let {
                sbBackgroundAlpha.dotProgress = (it * 100).roundToInt()
            }
        }
        mViewModel.getDefaultGroupAlpha().observe(this) { alpha ->
            alpha?.let {
                sbGroupBackgroundAlpha.dotProgress = (it * 100).roundToInt()
            }
        }
        // The name shows both in the preview header and on the selector row. An open picker also
        // moves its highlight to the new id.
        mViewModel.getSelectedPlanCategory().observe(this) { category ->
            category?.let {
                tvPlanCategoryName.text = it.name
                tvPlanCategorySelector.text = it.name
                mPickerDialog?.setSelectedId(it.id)
            }
        }
        // Every switch observer changes the switch only when its state differs, and
        // setCheckedImmediately changes it without the usual animation. This keeps the
        // checked-change listener from writing back a value the ViewModel already holds.
        mViewModel.getShowExpired().observe(this) { show ->
            show?.let {
                if (swShowFinished.isChecked != it) {
                    swShowFinished.setCheckedImmediately(it)
                }
            }
        }
        mViewModel.getShowTime().observe(this) { show ->
            show?.let {
                if (swShowTime.isChecked != it) {
                    swShowTime.setCheckedImmediately(it)
                }
                // The showTime flag controls whether the preview rows show times.
                mLevel3Adapter.setShowTime(it)
                mLevel2Adapter.setShowTime(it)
                mLevel1Adapter.setShowTime(it)
                mLevel0Adapter.setShowTime(it)
            }
        }
        mViewModel.getShowFinished().observe(this) { show ->
            show?.let {
                if (swShowExpired.isChecked != it) {
                    swShowExpired.setCheckedImmediately(it)
                }
            }
        }
        // Group items map onto the adapters from the highest index down: fourth to level 3, third
        // to level 2, second to level 1 and first to level 0.
        mViewModel.getFourthGroupItems().observe(this) { plans ->
            plans?.let { mLevel3Adapter.setPlans(it) }
        }
        mViewModel.getThirdGroupItems().observe(this) { plans ->
            plans?.let { mLevel2Adapter.setPlans(it) }
        }
        mViewModel.getSecondGroupItems().observe(this) { plans ->
            plans?.let { mLevel1Adapter.setPlans(it) }
        }
        mViewModel.getFirstGroupItems().observe(this) { plans ->
            plans?.let { mLevel0Adapter.setPlans(it) }
        }
        // The list is pushed only into a picker that is showing. A closed picker is built fresh in
        // showCategoryPicker from the current value.
        mViewModel.getPlanCategories().observe(this) { categories ->
            categories?.let {
                val dialog = mPickerDialog
                if (dialog?.isShowing == true) {
                    dialog.adapter.setPlanCategories(it)
                }
            }
        }
        mViewModel.getSoundEnabled().observe(this) { show ->
            show?.let {
                if (it != swSoundEnabled.isChecked) {
                    swSoundEnabled.setCheckedImmediately(it)
                }
            }
        }
    }

    private fun loadWallPaper() {
        loadWallpaper(ivWallPaper)
    }

    private fun initNameView() {
        // Lifts any width limit on the preview category name, so it takes the width the layout
        // gives it.
        tvPlanCategoryName.maxWidth = Int.MAX_VALUE
    }

    /**
     * One style object, picked by widget type, drives the whole preview. All four groups get the
     * same group background, level-bar alpha and title color, and each adapter receives the style
     * so its rows match.
     */
    private fun applyStyle(type: Int) {
        val style = ThemeManager.todoGrade4().getWidgetStyle(type, 0)
        ivBackground.setImageResource(style.getBackgroundRes())
        ivGroupBackgroundLevel3.setImageResource(style.getGroupBackgroundRes())
        ivGroupBackgroundLevel2.setImageResource(style.getGroupBackgroundRes())
        ivGroupBackgroundLevel1.setImageResource(style.getGroupBackgroundRes())
        ivGroupBackgroundLevel0.setImageResource(style.getGroupBackgroundRes())
        ivLevelBar3.imageAlpha = style.getLevelBarAlpha()
        ivLevelBar2.imageAlpha = style.getLevelBarAlpha()
        ivLevelBar1.imageAlpha = style.getLevelBarAlpha()
        ivLevelBar0.imageAlpha = style.getLevelBarAlpha()
        tvTitleLevel3.setTextColor(style.getTitleTextColor())
        tvTitleLevel2.setTextColor(style.getTitleTextColor())
        tvTitleLevel1.setTextColor(style.getTitleTextColor())
        tvTitleLevel0.setTextColor(style.getTitleTextColor())
        tvPlanCategoryName.setTextColor(style.getCategoryNameTextColor())
        // Whether the category name is shown depends on the style, so changing the type can hide
        // or show it.
        ViewUtils.setVisible(tvPlanCategoryName, style.isCategoryNameVisible())
        ivAdd.setImageResource(style.getAddIconRes())
        ivOptionMenu.setImageResource(style.getOptionMenuIconRes())
        mLevel3Adapter.setStyle(style)
        mLevel2Adapter.setStyle(style)
        mLevel1Adapter.setStyle(style)
        mLevel0Adapter.setStyle(style)
    }

    private fun setBackgroundAlpha(alpha: Float) {
        ivBackground.alpha = alpha
    }

    private fun showCategoryPicker() {
        // Takes a snapshot of the categories loaded so far, or an empty list if none have arrived.
        // The categories observer fills the adapter later while the dialog is open.
        val categories = (mViewModel.getPlanCategories().value ?: emptyList())
        val adapter = PlanCategoryPickerAdapter(categories)
        val listener = object : AppWidgetPickerDialog.ItemSelectListener<PlanCategory> {
            // Dismiss runs first and its listener already clears mPickerDialog. Clearing it here
            // as well leaves the field null after a selection whatever that listener does.
            override fun onItemSelected(dialog: Dialog, item: PlanCategory) {
                dialog.dismiss()
                saveCategory(item.id)
                mPickerDialog = null
            }
        }
        val dialog = AppWidgetPickerDialog(this, "选择待办分类", adapter, listener)
        // Highlights the current category from the start, because the selected-category observer
        // only updates the picker when the selection changes.
        dialog.setSelectedId(mViewModel.getSelectedCategoryId())
        dialog.setOnDismissListener { mPickerDialog = null }
        mPickerDialog = dialog
        dialog.showBoundTo(this)
    }

    @SuppressLint("CheckResult")
    private fun saveCategory(pid: Long) {
        Single.create<Long> { emitter ->
            if (DialogHelper.isCategoryValid(TimeUtils.getUserId(), pid)) {
                emitter.onSuccess(pid)
            } else {
                emitter.onSuccess(CategoryType.ID_ALL_TODO)
            }
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { planId: Long ->
                mViewModel.selectPlanCategory(planId)
            }
    }

    private fun bindWidgetProvider() {
        // With no valid widget id there is no placed widget to refresh, so nothing is sent.
        if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            WMTodoGrade4AppWidgetProvider.sendRefreshBroadcast(appWidgetId)
        }
    }

    @SuppressLint("CheckResult")
    private fun saveConfiguration() {
        // The config is built on the io thread and the result is handled on the main thread. The
        // result pair supplies the two data arguments for rendering the widget.
        mViewModel.createWidgetConfig()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result ->
                    WMTodoGrade4AppWidgetProvider.renderWidget(
                        this,
                        appWidgetId,
                        result.first,
                        result.second,
                        false
                    )
                    // Other grades of the same widget are notified after this widget has been
                    // rendered with the new config.
                    WMTodoGrade4AppWidgetProvider.notifyAllGrades(this, appWidgetId)
                    // The host expects the widget id back in the result. Only success sets
                    // RESULT_OK and finishes.
                    val intent = Intent().apply {
                        putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                    }
                    setResult(RESULT_OK, intent)
                    finish()
                },
                { error ->
                    ToastUtils.show(this, "保存失败")
                    // On failure the screen stays open with its settings unchanged, so the user
                    // can confirm again. The error is also recorded as a custom crash-report log.
                    UMCrash.generateCustomLog(error, "小部件保存失败")
                }
            )

    }

    override fun applySkin(style: ThemeStyles, materialStyle: String): Boolean {
        // Each of the four switches gets a thumb color and a track color derived from the current
        // theme color. The superclass then applies the rest of the skin and gives the return
        // value.
        val ultimateColor = ThemeColorHelper.getThemeColor(this)
        swShowFinished.setThumbColor(ThemeColorHelper.getThumbColor(ultimateColor))
        swShowFinished.setBackColor(ThemeColorHelper.getBackColor(ultimateColor))
        swShowTime.setThumbColor(ThemeColorHelper.getThumbColor(ultimateColor))
        swShowTime.setBackColor(ThemeColorHelper.getBackColor(ultimateColor))
        swShowExpired.setThumbColor(ThemeColorHelper.getThumbColor(ultimateColor))
        swShowExpired.setBackColor(ThemeColorHelper.getBackColor(ultimateColor))
        swSoundEnabled.setThumbColor(ThemeColorHelper.getThumbColor(ultimateColor))
        swSoundEnabled.setBackColor(ThemeColorHelper.getBackColor(ultimateColor))
        return super.applySkin(style, materialStyle)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only type 2 recomputes the alphas and restyles the preview when the configuration
        // changes. The other types are left as they are.
        if (mViewModel.getWidgetType().value == 2) {
            // The alphas are refreshed before the preview is restyled for type 2.
            mViewModel.refreshAlphas()
            applyStyle(2)
        }
    }

    /**
     * Every lateinit view field is assigned here. This must run before any other setup step in
     * onCreate, because each of them reads these fields.
     */
    private fun bindViews() {
        ivWallPaper = findViewById(R.id.iv_wall_paper)
        ivBackground = findViewById(R.id.iv_background)
        ivLevelBar3 = findViewById(R.id.iv_level_bar3)
        ivLevelBar2 = findViewById(R.id.iv_level_bar2)
        ivLevelBar1 = findViewById(R.id.iv_level_bar1)
        ivLevelBar0 = findViewById(R.id.iv_level_bar0)
        ivGroupBackgroundLevel3 = findViewById(R.id.iv_group_background_level3)
        ivGroupBackgroundLevel2 = findViewById(R.id.iv_group_background_level2)
        ivGroupBackgroundLevel1 = findViewById(R.id.iv_group_background_level1)
        ivGroupBackgroundLevel0 = findViewById(R.id.iv_group_background_level0)
        tvPlanCategoryName = findViewById(R.id.tv_plan_category_name)
        ivAdd = findViewById(R.id.iv_add)
        ivOptionMenu = findViewById(R.id.iv_option_menu)
        tvTitleLevel3 = findViewById(R.id.tv_title_level3)
        tvTitleLevel2 = findViewById(R.id.tv_title_level2)
        tvTitleLevel1 = findViewById(R.id.tv_title_level1)
        tvTitleLevel0 = findViewById(R.id.tv_title_level0)
        lvLevel3 = findViewById(R.id.lv_level_3)
        lvLevel2 = findViewById(R.id.lv_level_2)
        lvLevel1 = findViewById(R.id.lv_level_1)
        lvLevel0 = findViewById(R.id.lv_level_0)
        tvTitle = findViewById(R.id.title)
        tvConfirm = findViewById(R.id.tv_confirm)
        rgStyle = findViewById(R.id.rg_style)
        sbBackgroundAlpha = findViewById(R.id.sb_background_alpha)
        sbGroupBackgroundAlpha = findViewById(R.id.sb_group_background_alpha)
        tvBackgroundAlpha = findViewById(R.id.tv_background_alpha)
        tvGroupBackgroundAlpha = findViewById(R.id.tv_group_background_alpha)
        tvPlanCategorySelector = findViewById(R.id.tv_plan_category_selector)
        ivPlanCategorySelector = findViewById(R.id.iv_plan_category_selector)
        swShowFinished = findViewById(R.id.sw_show_finished)
        swShowTime = findViewById(R.id.sw_show_time)
        swShowExpired = findViewById(R.id.sw_show_expired)
        itemPlanCategory = findViewById(R.id.item_plan_category)
        swSoundEnabled = findViewById(R.id.sw_sound_enabled)
    }
}
