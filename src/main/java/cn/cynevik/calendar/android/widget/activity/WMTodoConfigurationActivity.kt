/*
 * Lets the user configure one to-do app widget, with a preview that mirrors the chosen settings.
 * Each control writes its change into WMTodoConfigurationViewModel. Observers registered in
 * observeViewModel push the resulting LiveData values back into the controls and the preview, so
 * the view model holds the state and the views only reflect it. onCreate binds the views and
 * builds the sort spinner and preview adapter before it attaches listeners and observers, because
 * observers can fire at once and touch those fields. Confirm builds the setting on an IO thread,
 * hands it to the widget provider, returns RESULT_OK with the widget id and finishes.
 */
package cn.cynevik.calendar.android.widget.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider

import cn.cynevik.calendar.android.R

import cn.cynevik.calendar.android.widget.AppWidgetHelper
import cn.cynevik.calendar.android.widget.WMTodoAppWidgetProvider
import cn.cynevik.calendar.android.widget.adapter.PlanCategoryPickerAdapter
import cn.cynevik.calendar.android.widget.dialog.AppWidgetPickerDialog
import cn.cynevik.calendar.android.widget.view.SeekBarEx
import cn.cynevik.calendar.android.widget.viewmodel.WMTodoConfigurationViewModel

import com.kyleduo.switchbutton.SwitchButton
import com.umeng.umcrash.UMCrash

import cn.cynevik.calendar.android.util.ThemeColorHelper
import cn.cynevik.calendar.android.util.ToastUtils
import cn.cynevik.calendar.android.util.ActivityUtils

import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import cn.cynevik.calendar.android.widget.adapter.TodoPreviewAdapter

import cn.cynevik.calendar.android.widget.theme.ThemeManager

import cn.cynevik.calendar.android.widget.setting.TodoWidgetSetting

import cn.cynevik.calendar.android.widget.theme.WidgetTheme

import cn.cynevik.calendar.android.plan.entity.CategoryType
import cn.cynevik.calendar.android.plan.entity.PlanCategory

import cn.cynevik.calendar.android.more.settings.theme.ThemeStyles

import cn.cynevik.calendar.android.util.DialogHelper
import cn.cynevik.calendar.android.util.TimeUtils
import cn.cynevik.calendar.android.util.ViewUtils

import kotlin.math.roundToInt

/**
 * Controls and the preview are kept in step through the view model in both directions; each
 * write-back is guarded by an equality check so the listener and observer cycle stops after one
 * round.
 */
class WMTodoConfigurationActivity : BaseConfigurationActivity() {

    /**
     * Starts at 0, the value of AppWidgetManager.INVALID_APPWIDGET_ID, until onCreate reads the
     * real id; refreshWidget does nothing while it stays invalid.
     */
    private var appWidgetId = 0
    private lateinit var mViewModel: WMTodoConfigurationViewModel
    private lateinit var mPreviewAdapter: TodoPreviewAdapter
    /**
     * Full list of sort labels from resources, never changed, so the label at index 2 can be taken
     * out of and put back into mSortOrderAdapter by value.
     */
    private lateinit var mSortOrderArray: Array<String>
    /**
     * Holds either all labels from mSortOrderArray or all but the one at index 2;
     * updateSortOrderItems tells the two states apart by comparing its count with the array size.
     */
    private lateinit var mSortOrderAdapter: ArrayAdapter<String>
    /**
     * Non-null only while the category picker is open; both the dismiss listener and the item
     * listener clear it. While set, it receives new category lists and the selected id.
     */
    private var mPlanCategoryDialog: AppWidgetPickerDialog<PlanCategory, PlanCategoryPickerAdapter.ViewHolder, PlanCategoryPickerAdapter>? =
        null

    private lateinit var ivWallPaper: ImageView

    private lateinit var widgetBackground: ImageView

    private lateinit var tvPlanCategoryName: TextView
    private lateinit var ivAdd: ImageView
    private lateinit var ivOptionMenu: ImageView
    private lateinit var lvPlanList: ListView

    private lateinit var tvTitle: TextView
    private lateinit var tvConfirm: TextView

    private lateinit var rgStyle: RadioGroup

    /**
     * Progress is read as a percentage: the listener passes progress / 100f as the alpha, so a
     * progress of 65 becomes 0.65.
     */
    private lateinit var sbBackgroundAlpha: SeekBarEx

    private lateinit var sbGroupTitleAlpha: SeekBarEx

    private lateinit var tvBackgroundAlpha: TextView
    private lateinit var tvGroupTitleAlpha: TextView
    private lateinit var rgTextStyle: RadioGroup

    private lateinit var tvPlanCategorySelector: TextView

    private lateinit var ivPlanCategorySelector: ImageView

    private lateinit var swShowFinished: SwitchButton

    private lateinit var swShowTime: SwitchButton
    private lateinit var swShowPriority: SwitchButton
    private lateinit var swShowExpired: SwitchButton

    private lateinit var itemPlanCategory: View

    private lateinit var spSortOrder: Spinner

    private lateinit var swSoundEnabled: SwitchButton

    override fun getLayoutId() = R.layout.layout_wm_todo_appwidget_configuration

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTitle(R.string.app_widget_title_todo)

        appWidgetId = getAppWidgetId()
        // Scoped to this activity, so the view model and its state outlive a configuration change.
        mViewModel = ViewModelProvider(this)[WMTodoConfigurationViewModel::class.java]
        // The id is set before any observer is registered, so the first values the observers get
        // are for this widget.
        mViewModel.setWidgetId(appWidgetId)
        mSortOrderArray = resources.getStringArray(R.array.appwidget_todo_sort_order)

        // Order matters: views must be bound and the spinner adapter and preview adapter built
        // before bindListeners and observeViewModel, since observer callbacks use
        // mSortOrderAdapter and mPreviewAdapter right away.
        bindViews()
        limitCategoryNameWidth()
        setupSortOrderSpinner()
        setupWallPaper()
        setupPlanList()
        bindListeners()
        observeViewModel()
        refreshWidget()
    }

    private fun bindViews() {
        ivWallPaper = findViewById(R.id.iv_wall_paper)
        widgetBackground = findViewById(R.id.background)
        tvPlanCategoryName = findViewById(R.id.tv_plan_category_name)
        ivAdd = findViewById(R.id.iv_add)
        ivOptionMenu = findViewById(R.id.iv_option_menu)
        lvPlanList = findViewById(R.id.lv_plan_list)
        tvTitle = findViewById(R.id.title)
        tvConfirm = findViewById(R.id.tv_confirm)
        rgStyle = findViewById(R.id.rg_style)
        sbBackgroundAlpha = findViewById(R.id.sb_background_alpha)
        sbGroupTitleAlpha = findViewById(R.id.sb_group_title_alpha)
        tvBackgroundAlpha = findViewById(R.id.tv_background_alpha)
        tvGroupTitleAlpha = findViewById(R.id.tv_group_title_alpha)
        rgTextStyle = findViewById(R.id.rg_text_style)
        tvPlanCategorySelector = findViewById(R.id.tv_plan_category_selector)
        ivPlanCategorySelector = findViewById(R.id.iv_plan_category_selector)
        swShowFinished = findViewById(R.id.sw_show_finished)
        swShowTime = findViewById(R.id.sw_show_time)
        swShowPriority = findViewById(R.id.sw_show_priority)
        swShowExpired = findViewById(R.id.sw_show_expired)
        itemPlanCategory = findViewById(R.id.item_plan_category)
        spSortOrder = findViewById(R.id.sp_sort_order)
        swSoundEnabled = findViewById(R.id.sw_sound_enabled)
    }

    private fun limitCategoryNameWidth() {
        // Lifts any width cap set in the layout, so the category name in the preview is never
        // limited by a maximum width.
        tvPlanCategoryName.maxWidth = Integer.MAX_VALUE
    }

    private fun setupWallPaper() {
        loadWallpaper(ivWallPaper)
    }

    private fun setupPlanList() {
        mPreviewAdapter = TodoPreviewAdapter(this)
        // The empty view is shown in place of the list whenever the preview adapter has no items.
        lvPlanList.emptyView = findViewById(R.id.text_view_empty)
        // The preview list is disabled, so it does not respond to touches.
        lvPlanList.isEnabled = false
        lvPlanList.adapter = mPreviewAdapter
        lvPlanList.isVerticalScrollBarEnabled = false
    }

    private fun setupSortOrderSpinner() {
        // Built without a backing array and filled through addAll, so the adapter owns a growable
        // list and updateSortOrderItems can remove and add entries.
        mSortOrderAdapter = ArrayAdapter(this, R.layout.simple_spinner_item)
        mSortOrderAdapter.addAll(mSortOrderArray.asList())
        mSortOrderAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item)
        spSortOrder.adapter = mSortOrderAdapter
        spSortOrder.setPopupBackgroundResource(R.drawable.framey_background_spinner_popup)
        spSortOrder.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?, view: View?, position: Int, id: Long
            ) {
                // Positions 0 to 2 map to the same sort codes; while the third label is removed
                // only 0 and 1 can be chosen.
                when (position) {
                    0 -> mViewModel.setSortOrder(0)
                    1 -> mViewModel.setSortOrder(1)
                    2 -> mViewModel.setSortOrder(2)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }

    private fun refreshWidget() {
        // Only a valid id is sent to the provider; with the invalid id nothing is updated.
        if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            WMTodoAppWidgetProvider.sendUpdate(appWidgetId)
        }
    }

    private fun bindListeners() {
        tvPlanCategorySelector.setOnClickListener { showPlanCategoryPicker(this, it) }
        ivPlanCategorySelector.setOnClickListener { onSelectorIconClick(it) }
        rgStyle.setOnCheckedChangeListener { _, checkedId -> onWidgetStyleChecked(checkedId) }
        sbBackgroundAlpha.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // fromUser is ignored, so a progress set in code by onBackgroundAlphaChanged also
                // lands here; that observer sets progress only when it differs, which ends the
                // loop.
                mViewModel.adjustBackgroundAlpha(progress / 100f)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })
        sbGroupTitleAlpha.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                mViewModel.adjustTextAlpha(progress / 100f)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })
        // Only rdStyleCn selects filter type 1; every other id, including -1 when the group is
        // cleared, selects 0.
        rgTextStyle.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rdStyleCn -> mViewModel.setFilterType(1)
                else -> mViewModel.setFilterType(0)
            }
        }
        swShowFinished.setOnCheckedChangeListener { _, isChecked -> onShowFinishedChanged(isChecked) }
        swShowTime.setOnCheckedChangeListener { _, isChecked -> onShowTimeChanged(isChecked) }
        swShowPriority.setOnCheckedChangeListener { _, isChecked -> onShowPriorityChanged(isChecked) }
        swShowExpired.setOnCheckedChangeListener { _, isChecked -> onShowExpiredChanged(isChecked) }
        tvConfirm.setOnClickListener { onConfirmClick(it) }
        swSoundEnabled.setOnCheckedChangeListener { _, isChecked ->
            onSoundEnabledChanged(isChecked)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun observeViewModel() {
        // Observers are tied to this activity's lifecycle and receive the current value once
        // started, which fills every control with the stored settings on open.
        mViewModel.getWidgetStyleLive().observe(this) {
            onWidgetStyleChanged(it)
        }
        mViewModel.getAlphaLive().observe(this) {
            onBackgroundAlphaChanged(it)
        }
        mViewModel.getTextAlphaLive().observe(this) {
            onGroupTitleAlphaChanged(it)
        }
        mViewModel.getPreviewAlphaLive().observe(this) {
            onBackgroundAlphaUpdated(it)
        }
        mViewModel.getPreviewTextAlphaLive().observe(this) {
            onGroupTitleAlphaUpdated(it)
        }
        mViewModel.getFilterTypeLive().observe(this) {
            onTextStyleChanged(it)
        }
        mViewModel.getPlanCategoryLive().observe(this) {
            onPlanCategoryChanged(it)
        }
        mViewModel.getShowFinished().observe(this) {
            syncShowFinished(it)
        }
        mViewModel.getShowTime().observe(this) {
            syncShowTime(it)
        }
        mViewModel.getShowPriority().observe(this) {
            syncShowPriority(it)
        }
        mViewModel.getShowExpired().observe(this) {
            syncShowExpired(it)
        }
        mViewModel.getRemoteViewItems().observe(this) {
            onPlanListChanged(it)
        }
        mViewModel.getPlanCategoryListLive().observe(this) {
            onPlanCategoriesChanged(it)
        }
        mViewModel.getSortOrderLive().observe(this) {
            onSortOrderChanged(it)
        }
        mViewModel.getSoundEnabled().observe(this) {
            syncSoundEnabled(it)
        }
    }

    private fun onWidgetStyleChanged(v: Int?) {
        // Null values are ignored here and in every other observer callback below.
        v ?: return
        // The background and theme are applied before the radio check; the check then fires
        // onWidgetStyleChecked, which writes the same style back to the view model.
        updateWidgetStyle(v)
        when (v) {
            ThemeManager.STYLE_DARK -> rgStyle.check(R.id.rdStyleDark)
            ThemeManager.STYLE_LIGHT -> rgStyle.check(R.id.rdStyleLight)
            else -> rgStyle.check(R.id.rdStyleSystemFollow)
        }
    }

    private fun onBackgroundAlphaChanged(v: Float?) {
        v ?: return
        setBackgroundAlpha(v)
        // The alpha is turned into a whole percentage, for example 0.654 gives 65.4, rounded to
        // 65.
        val progress = (v * 100).roundToInt()
        // Setting progress only when it differs keeps the seek bar listener from writing the same
        // alpha back again.
        if (progress != sbBackgroundAlpha.progress) {
            sbBackgroundAlpha.progress = progress
        }
        tvBackgroundAlpha.text = "$progress%"
    }

    private fun onGroupTitleAlphaChanged(v: Float?) {
        v ?: return
        val progress = (100 * v).roundToInt()
        if (progress != sbGroupTitleAlpha.progress) {
            sbGroupTitleAlpha.progress = progress
        }
        tvGroupTitleAlpha.text = "$progress%"

        // Unlike the background alpha, the group title alpha is applied through the preview
        // adapter to the list view rather than to a single view.
        mPreviewAdapter.setGroupTitleAlpha(lvPlanList, v)
    }

    private fun onBackgroundAlphaUpdated(v: Float?) {
        v ?: return
        // The preview alpha feeds the bar's dotProgress on the same percentage scale as progress,
        // separate from the progress itself.
        sbBackgroundAlpha.dotProgress = (v * 100).roundToInt()
    }

    private fun onGroupTitleAlphaUpdated(v: Float?) {
        v ?: return
        sbGroupTitleAlpha.dotProgress = (v * 100).roundToInt()
    }

    private fun syncShowFinished(v: Boolean?) {
        v ?: return
        // The switch is set only when its state differs from the stored value.
        if (swShowFinished.isChecked != v) {
            swShowFinished.setCheckedImmediately(v)
        }
    }

    private fun syncShowTime(v: Boolean?) {
        v ?: return
        if (swShowTime.isChecked != v) {
            swShowTime.setCheckedImmediately(v)
        }
        // The preview adapter is updated even when the switch already matched, so the preview
        // always follows the stored value.
        mPreviewAdapter.setShowTime(v)
    }

    private fun syncShowPriority(v: Boolean?) {
        v ?: return
        if (swShowPriority.isChecked != v) {
            swShowPriority.setCheckedImmediately(v)
        }
        mPreviewAdapter.setShowPriority(v)
    }

    private fun syncShowExpired(v: Boolean?) {
        v ?: return
        if (swShowExpired.isChecked != v) {
            swShowExpired.setCheckedImmediately(v)
        }
    }

    private fun syncSoundEnabled(v: Boolean?) {
        v ?: return
        if (v != swSoundEnabled.isChecked) {
            swSoundEnabled.setCheckedImmediately(v)
        }
    }

    private fun onTextStyleChanged(v: Int?) {
        v ?: return
        updateTextStyle(v)
        // Filter type 1 checks rdStyleCn; any other value checks rdStyleOnlyTitle. The check fires
        // the group's listener, which stores a matching value.
        if (v == 1) {
            rgTextStyle.check(R.id.rdStyleCn)
        } else {
            rgTextStyle.check(R.id.rdStyleOnlyTitle)
        }
    }

    private fun onPlanCategoryChanged(v: PlanCategory?) {
        v ?: return
        tvPlanCategoryName.text = v.name
        tvPlanCategorySelector.text = v.name
        mPlanCategoryDialog?.setSelectedId(v.id.toLong())
        // Passes true only for ID_ALL_TODO (no list order to sort by), and true removes the third
        // sort entry.
        updateSortOrderItems(v.id == CategoryType.ID_ALL_TODO)
    }

    // Hides or restores the third sort order entry
    private fun updateSortOrderItems(show: Boolean) {

        // With 3 labels and ID_ALL_TODO chosen, the count is 3, equal to the array size, so the
        // third label is removed and the count drops to 2.
        if (show && mSortOrderAdapter.count == mSortOrderArray.size) {
            mSortOrderAdapter.remove(mSortOrderArray[2])
        }

        // Going back to any other category, a count of 2 is below 3, so the label is appended;
        // being the only one ever removed, it returns to index 2.
        if (!show && mSortOrderAdapter.count < mSortOrderArray.size) {
            mSortOrderAdapter.add(mSortOrderArray[2])
        }
    }

    private fun updateWidgetStyle(v: Int) {
        // Style 1 picks the dark background and 0 the light one; any other value follows the
        // system dark mode.
        val backgroundId = when (v) {
            1 -> R.drawable.bg_win_todo_dark_widget
            0 -> R.drawable.bg_win_todo_light_widget
            else -> {
                if (ActivityUtils.isDarkMode(this)) R.drawable.bg_win_todo_dark_widget else R.drawable.bg_win_todo_light_widget
            }
        }
        widgetBackground.setImageResource(backgroundId)

        // The preview theme depends on both style and filter type, so the filter type is read from
        // the view model, with 0 used before it has a value.
        val filterType = mViewModel.getFilterTypeLive().value ?: 0
        applyPreviewStyle(ThemeManager.todo().getWidgetTheme(v, filterType))
    }

    private fun updateTextStyle(v: Int) {
        val widgetStyle = mViewModel.getWidgetStyleLive().value ?: 0
        // The widget style likewise falls back to 0 before the view model has a value, so the
        // theme is always built from both settings.
        applyPreviewStyle(ThemeManager.todo().getWidgetTheme(widgetStyle, v))
    }

    private fun applyPreviewStyle(themeSetting: WidgetTheme) {
        tvPlanCategoryName.setTextColor(themeSetting.titleColor)
        ViewUtils.applyTextStyle(tvPlanCategoryName, themeSetting.titleStyle)
        ivAdd.setImageResource(themeSetting.addIcon)
        ivOptionMenu.setImageResource(themeSetting.menuIcon)
        // Title color, title text style, both header icons and the list rows all come from the
        // same WidgetTheme.
        mPreviewAdapter.applyTheme(themeSetting)
    }

    private fun onPlanListChanged(v: List<*>?) {
        v ?: return
        mPreviewAdapter.setItems(v)
    }

    private fun onPlanCategoriesChanged(planCategories: List<PlanCategory>?) {
        planCategories ?: return
        // The new list reaches the picker only while it is showing; a closed picker is built fresh
        // on the next open.
        mPlanCategoryDialog?.let {
            if (it.isShowing) {
                (it.adapter).setPlanCategories(planCategories)
            }
        }
    }

    private fun onSortOrderChanged(v: Int?) {
        v ?: return
        // Values outside 0 to 2 select the first spinner entry.
        val index = when (v) {
            0 -> 0
            1 -> 1
            2 -> 2
            else -> 0
        }
        spSortOrder.setSelection(index)
    }

    private fun setBackgroundAlpha(v: Float) {
        widgetBackground.alpha = v
    }

    @SuppressLint("CheckResult")
    private fun saveConfiguration() {
        // The setting is built on an IO thread, and both the success and error callbacks run on
        // the main thread, where views and the provider can be touched.
        mViewModel.buildConfigSingle().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(
                { onSaveSuccess(it) },
                { onSaveError(it) },
            )
    }

    private fun onWidgetStyleChecked(checkedId: Int) {
        when (checkedId) {
            R.id.rdStyleDark -> mViewModel.setWidgetStyle(ThemeManager.STYLE_DARK)
            R.id.rdStyleLight -> mViewModel.setWidgetStyle(ThemeManager.STYLE_LIGHT)
            else -> mViewModel.setWidgetStyle(ThemeManager.STYLE_SYSTEM)
        }
    }

    private fun onSaveSuccess(it: Pair<TodoWidgetSetting, String>) {
        WMTodoAppWidgetProvider.updateWidgetViews(this, appWidgetId, it.first, it.second, false)
        WMTodoAppWidgetProvider.notifyDataChanged(this, appWidgetId)
        // RESULT_OK with EXTRA_APPWIDGET_ID tells the host the configuration finished, so the
        // widget is kept.
        setResult(Activity.RESULT_OK, Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId))
        finish()
    }

    private fun onSaveError(throwable: Throwable) {
        // On failure the activity stays open, so the user can press confirm again; the error is
        // also sent to the UMCrash custom log.
        ToastUtils.show(this, "保存失败")
        UMCrash.generateCustomLog(throwable, "小部件保存失败")
    }

    private fun onConfirmClick(v: View) {
        saveConfiguration()
    }

    private fun onShowFinishedChanged(isChecked: Boolean) {
        mViewModel.setShowFinished(isChecked)
    }

    private fun onShowTimeChanged(isChecked: Boolean) {
        mViewModel.setShowTime(isChecked)
    }

    private fun onShowPriorityChanged(isChecked: Boolean) {
        mViewModel.setShowPriority(isChecked)
    }

    private fun onShowExpiredChanged(isChecked: Boolean) {
        mViewModel.setShowExpired(isChecked)
    }

    private fun onSoundEnabledChanged(isChecked: Boolean) {
        mViewModel.setSoundEnabled(isChecked)
    }

    private fun onSelectorIconClick(v: View) {
        // Clicking the icon goes through the selector text, so both open the same picker.
        tvPlanCategorySelector.performClick()
    }

    private fun showPlanCategoryPicker(activity: WMTodoConfigurationActivity, it: View) {
        // The picker is built from the categories the view model holds at the moment of opening.
        val planCategories = mViewModel.getPlanCategories()
        val adapter = PlanCategoryPickerAdapter(planCategories)
        val listener = object : AppWidgetPickerDialog.ItemSelectListener<PlanCategory> {
            override fun onItemSelected(dialog: Dialog, item: PlanCategory) {
                // The dialog is dismissed before the selection is applied, and the field is
                // cleared here as well as in the dismiss listener.
                dialog.dismiss()
                onCategorySelected(item.id.toLong())
                mPlanCategoryDialog = null
            }
        }
        val dialog = AppWidgetPickerDialog(
            activity,
            "选择待办分类",
            adapter, listener
        )
        // Marks the category currently in use as selected when the picker opens.
        dialog.setSelectedId(mViewModel.getCurrentCategoryId())
        dialog.setOnDismissListener {
            mPlanCategoryDialog = null
        }
        // Stored before showing, so category list updates and the selected id reach the dialog
        // while it is open.
        mPlanCategoryDialog = dialog
        dialog.showBoundTo(activity)
    }

    @SuppressLint("CheckResult")
    private fun onCategorySelected(categoryId: Long) {
        // resolveCategoryId runs on an IO thread and the resolved id is applied on the main
        // thread.
        Single
            .create<Long> { resolveCategoryId(categoryId, it) }
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe { id: Long ->
                onCategoryIdChanged(id)
            }
    }

    private fun onCategoryIdChanged(it: Long?) {
        // resolveCategoryId always emits a Long, either the chosen id or ID_COLLECT_BOX, so the value
        // reaching here is never null.
        mViewModel.setCurrentCategory(it!!)
    }

    // Falls back to the default category when the chosen one no longer exists
    private fun resolveCategoryId(it: Long, emitter: SingleEmitter<Long>) {
        // Validity is checked for the current user's id together with the chosen category id.
        if (DialogHelper.isCategoryValid(TimeUtils.currentUserId(), it)) {
            emitter.onSuccess(it)
        } else {
            emitter.onSuccess(CategoryType.ID_COLLECT_BOX)
        }
    }

    override fun applySkin(styles: ThemeStyles, s: String): Boolean {
        // The palette is read once, and each of the five switches gets the same thumb and back
        // colors from it before the base class applies the rest of the skin.
        val palette = ThemeColorHelper.getThemeColor(this)
        swShowFinished.thumbColor = ThemeColorHelper.getThumbColor(palette)
        swShowFinished.backColor = ThemeColorHelper.getBackColor(palette)

        swShowTime.thumbColor = ThemeColorHelper.getThumbColor(palette)
        swShowTime.backColor = ThemeColorHelper.getBackColor(palette)

        swShowPriority.thumbColor = ThemeColorHelper.getThumbColor(palette)
        swShowPriority.backColor = ThemeColorHelper.getBackColor(palette)

        swShowExpired.thumbColor = ThemeColorHelper.getThumbColor(palette)
        swShowExpired.backColor = ThemeColorHelper.getBackColor(palette)

        swSoundEnabled.thumbColor = ThemeColorHelper.getThumbColor(palette)
        swSoundEnabled.backColor = ThemeColorHelper.getBackColor(palette)

        return super.applySkin(styles, s)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val widgetStyle = mViewModel.getWidgetStyle()
        // Only the system-following style depends on the day/night setting, so the fixed dark and
        // light styles need no change here.
        if (widgetStyle == ThemeManager.STYLE_SYSTEM) {
            mViewModel.refreshStyleAlpha()
            // The stored style stays the same, so the background and theme are recomputed
            // directly; updateWidgetStyle reads the new dark mode state for this style.
            updateWidgetStyle(ThemeManager.STYLE_SYSTEM)
        }
    }

}
