/*
 * Shows a dialog-style list of to-do categories and either returns the picked category to the
 * caller or stores it in a home-screen widget's settings. onCreate reads the launch extras, builds
 * the presenter and starts a background load. The presenter's callback filters the list, passes it
 * through ThemeManager and hands it to the adapter. A click either sets a result right away or,
 * when a widget id is present, saves the widget config on an IO thread and then asks that widget
 * to refresh. EventBus events reload the list or close the dialog.
 */
package cn.cynevik.calendar.android.widget.activity.picker

import cn.cynevik.calendar.android.plan.presenter.CategoryLoadListener
import cn.cynevik.calendar.android.plan.presenter.PlanPresenter
import android.annotation.SuppressLint
import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.base.BaseDialogActivity
import cn.cynevik.calendar.android.view.MCAlertDialog
import cn.cynevik.calendar.android.widget.WMTodoAppWidgetProvider
import cn.cynevik.calendar.android.widget.WMTodoGrade4AppWidgetProvider
import cn.cynevik.calendar.android.widget.adapter.PlanCategoryPickerAdapter
import cn.cynevik.calendar.android.widget.view.PickerDialogView
import cn.cynevik.calendar.android.util.EventBusUtils
import cn.cynevik.calendar.android.util.TimeUtils
import cn.cynevik.calendar.android.widget.theme.ThemeManager
import cn.cynevik.calendar.android.util.DialogHelper
import cn.cynevik.calendar.android.widget.event.AppWidgetDeleteEvent
import cn.cynevik.calendar.android.widget.view.CancelClickListener
import io.reactivex.disposables.Disposable
import io.reactivex.Single
import io.reactivex.SingleEmitter
import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.Subscribe
import cn.cynevik.calendar.android.plan.store.DbPlanStore as CategoryRepository
import cn.cynevik.calendar.android.plan.store.ReminderPlanStore as PlanRepository
import cn.cynevik.calendar.android.plan.entity.CategoryType
import cn.cynevik.calendar.android.plan.entity.PlanCategory
import cn.cynevik.calendar.android.plan.event.PlanCategoryDeleteEvent
import cn.cynevik.calendar.android.plan.event.PlanCategoryUpdateEvent
import cn.cynevik.calendar.android.more.settings.theme.ThemeStyles
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Desc: 待办类别选择，待办小组件设置类别
 */
class PlanCategoryPickerDialogActivity : BaseDialogActivity(), CategoryLoadListener {

    /**
     * Bound in findViews, which onCreate must call before initPicker because the property is
     * lateinit.
     */
    private lateinit var pickerView: cn.cynevik.calendar.android.widget.view.PickerDialogView
    /**
     * Stays 0 until onCreate reads the extra. INVALID_APPWIDGET_ID selects the plain result mode
     * in onCategoryPicked.
     */
    private var appWidgetId = 0
    private var planCategories = emptyList<PlanCategory>()
    /**
     * Each reload or save disposes the previous subscription first, so only the newest one
     * delivers to the adapter.
     */
    private var loadDisposable: Disposable? = null
    private var saveDisposable: Disposable? = null

    private lateinit var mPickerAdapter: PlanCategoryPickerAdapter

    private lateinit var mPlanPresenter: PlanPresenter

    override fun getLayoutId(): Int = R.layout.activity_plan_category_picker

    override fun applyTheme() {
        setTheme(ThemeStyles.getStyle(21))
    }

    /**
     * Preselects the category id passed in the intent, or -2000 when that extra is absent. Clicks
     * go through onCategoryClicked.
     */
    private fun initPicker() {
        mPickerAdapter = PlanCategoryPickerAdapter()
        mPickerAdapter.setSelectedId(readPlanCategoryId())
        mPickerAdapter.setItemClickListener { onCategoryClicked(it) }
        pickerView.title = "选择待办分类"
        pickerView.pickerAdapter = mPickerAdapter
        pickerView.setOnCancelClickListener(CancelClickListener(this))
    }

    /**
     * The Single only triggers the presenter on an IO thread. The categories come back through
     * loadPlanCategorysComplete, not through this subscription.
     */
    private fun reloadPlanCategories() {
        loadDisposable?.dispose()
        loadDisposable = Single.create<Boolean> {
            refreshPlanCategories(it)
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe()
    }

    private fun refreshPlanCategories(emitter: SingleEmitter<Boolean>) {
        mPlanPresenter.loadPlanCategories(true)
    }

    /**
     * findViews must run before initPicker, and the adapter and presenter must exist before
     * reloadPlanCategories, because results are delivered into the adapter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFinishOnTouchOutside(true)
        findViews()
        initPicker()
        appWidgetId = readAppWidgetId()
        mPlanPresenter = PlanPresenter(this, PlanRepository(CategoryRepository()))
        reloadPlanCategories()
        EventBusUtils.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        releaseResources()
    }

    /**
     * Releases resources as soon as the activity is known to be finishing. onDestroy calls
     * releaseResources again.
     */
    override fun onPause() {
        super.onPause()
        if (isFinishing) {
            releaseResources()
        }
    }

    private fun releaseResources() {
        mPlanPresenter.dispose()
        loadDisposable?.dispose()
        saveDisposable?.dispose()
        EventBusUtils.unregister(this)
    }

    private fun onCategoryClicked(category: PlanCategory) {
        onCategoryPicked(category)
    }

    @SuppressLint("CheckResult")
    private fun onCategoryPicked(category: PlanCategory) {
        // Without a widget id, the caller only receives the category id as the result and nothing
        // is saved.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            val intent = Intent()
            intent.putExtra("select_plan_category_id", category.id)
            setResult(Activity.RESULT_OK, intent)
            finish()
        } else {
            // The widget config is written off the main thread. The activity finishes only after
            // the save emits.
            Single.create<Boolean> {
                saveCategoryForWidget(category, it)
            }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { saved: Boolean ->
                    finishWithCategory(category, saved)
                }
        }
    }

    /**
     * Type 0 updates the standard to-do widget config and type 1 updates the grade-4 one. Any
     * other value, including the -1 default, saves nothing but still emits true, so the dialog
     * closes.
     */
    private fun saveCategoryForWidget(category: PlanCategory, emitter: SingleEmitter<Boolean>) {
        val appWidgetType =
                intent?.getIntExtra("appwidget_type", -1)
        when (appWidgetType) {
            0 -> {
                updateWidgetCategory(category.id)
            }
            1 -> {
                updateGrade4WidgetCategory(category.id)
            }
            else -> {
            }
        }
        emitter.onSuccess(true)
    }

    /**
     * Sets the same result extra as the no-widget path, then notifies the matching provider for
     * this widget id so it redraws with the new category.
     */
    private fun finishWithCategory(category: PlanCategory, b: Boolean) {
        val intent = Intent()
        intent.putExtra("select_plan_category_id", category.id)
        setResult(Activity.RESULT_OK, intent)

        if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            val appWidgetType =
                    getIntent()?.getIntExtra("appwidget_type", -1)
            when (appWidgetType) {
                0 -> {
                    WMTodoAppWidgetProvider.sendUpdate(appWidgetId)
                }
                1 -> {
                    WMTodoGrade4AppWidgetProvider.sendRefreshBroadcast(appWidgetId)
                }
                else -> {
                }
            }

        }
        finish()
    }

    // Falls back to the collect box when the picked category is no longer valid.
    private fun updateGrade4WidgetCategory(categoryId: Long) {
        // Settings are keyed by the current user id and this widget id. They are read, changed and
        // then written back whole with saveSetting.
        val config = ThemeManager.todoGrade4().getSetting(TimeUtils.getUserId().toLong(), appWidgetId)
        config.setPlanCategoryId(
            if (DialogHelper.isCategoryValid(TimeUtils.getUserId(), categoryId)) {
                categoryId
            } else {
                CategoryType.ID_COLLECT_BOX
            }
        )
        ThemeManager.todoGrade4().saveSetting(config)
    }

    // Falls back to the collect box when the picked category is no longer valid.
    private fun updateWidgetCategory(categoryId: Long) {
        // Same read-modify-save pattern as the grade-4 method, but on the standard to-do settings
        // store.
        val config = ThemeManager.todo().getSetting(TimeUtils.getUserId().toLong(), appWidgetId)
        config.setPlanCategoryId(
            if (DialogHelper.isCategoryValid(TimeUtils.getUserId(), categoryId)) {
                categoryId
            } else {
                CategoryType.ID_COLLECT_BOX
            }
        )
        ThemeManager.todo().saveSetting(config)
    }

    /**
     * Runs the filtered list through ThemeManager on an IO thread and stores the emitted list in
     * planCategories before showing it.
     */
    private fun saveCategories(list: List<PlanCategory>) {
        saveDisposable?.dispose()
        saveDisposable =
            ThemeManager.todo().loadCategories(TimeUtils.getUserId().toLong(), list, appWidgetId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { loaded: List<PlanCategory> ->
                    planCategories = loaded
                    // The check uses the filtered input list, not the loaded one. For example,
                    // with an extra of 5 and list ids [1, 2, 3], indexOfFirst returns -1, so the
                    // selection moves to the collect box.
                    val categoryMissing = isCategoryIdMissing(list, readPlanCategoryId())
                    if (categoryMissing) {
                        mPickerAdapter.setSelectedId(CategoryType.ID_COLLECT_BOX)
                    }
                    mPickerAdapter.setPlanCategories(loaded)
                }
    }

    /**
     * Returns true for an empty list, because indexOfFirst then yields -1.
     */
    private fun isCategoryIdMissing(list: List<PlanCategory>, id: Long): Boolean {
        return list.indexOfFirst { it.id == id } == -1
    }

    private fun findViews() {
        // Throws if the layout has no picker_view.
        pickerView = findViewById(R.id.picker_view)!!
    }

    /**
     * A missing extra or a null intent both give INVALID_APPWIDGET_ID, which selects result-only
     * mode.
     */
    private fun readAppWidgetId(): Int {
        return intent?.getIntExtra(
            "appWidgetId",
            AppWidgetManager.INVALID_APPWIDGET_ID
        )
            ?: AppWidgetManager.INVALID_APPWIDGET_ID
    }

    private fun readPlanCategoryId(): Long = intent?.getLongExtra(
        "plan_category_id", -2000L
    ) ?: -2000L


    /**
     * Switches to the UI thread before touching the adapter. Categories with ID_WIDGET_EXCLUDED
     * are dropped before display.
     */
    override fun loadPlanCategorysComplete(cates: List<PlanCategory>) {
        runOnUiThread {
            val filterList = cates.filter {
                it.id != CategoryType.ID_WIDGET_EXCLUDED
            }.toList()
            saveCategories(filterList)
        }
    }

    /**
     * Stretches the dialog window to the full screen width. Height is left as the base class set
     * it.
     */
    override fun adjustLayoutParams(params: WindowManager.LayoutParams?) {
        params?.let {
            it.width = WindowManager.LayoutParams.MATCH_PARENT
        }
    }

    companion object {

        /**
         * NEW_TASK lets a non-Activity context start this activity. The extra keys must match
         * those read by readAppWidgetId, readPlanCategoryId and the appwidget_type lookups.
         */
        @JvmStatic
        fun createIntent(
            context: Context,
            planCategoryId: Long,
            appWidgetId: Int,
            appWidgetType: Int
        ): Intent {
            val intent = Intent(context, PlanCategoryPickerDialogActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("plan_category_id", planCategoryId)
            intent.putExtra("appWidgetId", appWidgetId)
            intent.putExtra("appwidget_type", appWidgetType)
            return intent
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAppWidgetDeleteEvent(event: AppWidgetDeleteEvent) {
        // Reacts only to removal of this dialog's own widget. An id of 0 is ignored.
        if (event.appWidgetId != 0 && event.appWidgetId == appWidgetId) {
            // The dialog cannot be cancelled, so its single button is the only way out. That
            // button finishes the activity with RESULT_CANCELED.
            MCAlertDialog.create(this).setSingleButton(true).setMessageText("桌面小组件已被移除！")
                .setGravity(Gravity.CENTER)
                .setNotCancelable()
                .setPositiveTextColorRes(R.color.common_blue).setPositiveButton("退出") {
                    dialog, _ ->
                    cancelAndFinish(dialog)
                }.show()
        }
    }

    private fun cancelAndFinish(dialog: DialogInterface) {
        dialog.dismiss()
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    /**
     * Reloads so a deleted category disappears from the open list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPlanCategoryDeleteEvent(event: PlanCategoryDeleteEvent) {
        reloadPlanCategories()
    }

    /**
     * Reloads so renamed or changed categories show their current data.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPlanCategoryUpdateEvent(event: PlanCategoryUpdateEvent) {
        reloadPlanCategories()
    }

}
