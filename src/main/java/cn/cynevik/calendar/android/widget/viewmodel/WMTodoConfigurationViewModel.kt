/*
 * Backs a settings screen for a to-do list home-screen widget: it loads the widget's saved
 * setting, exposes each option as LiveData, lets the screen change options with live previews, and
 * builds the updated setting to save. The flow starts at setWidgetId, which loads the setting and
 * the category list; the setting result then fans out to the current category, the task preview
 * and the filtered category list. Loads run on an io thread and deliver on the main thread, and
 * each kind of load keeps one Disposable so a newer request cancels the older one. EventBus events
 * on category delete or update trigger the same reloads, and onCleared stops them.
 */
package cn.cynevik.calendar.android.widget.viewmodel

import android.appwidget.AppWidgetManager
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cn.cynevik.calendar.android.plan.entity.CategoryType
import cn.cynevik.calendar.android.plan.entity.PlanCategory
import cn.cynevik.assistant.android.main.WMApplication
import cn.cynevik.calendar.android.dao.PlanCategoryDao
import cn.cynevik.calendar.android.widget.service.TodoRemoteViewsService
import cn.cynevik.calendar.android.util.TimeUtils
import cn.cynevik.calendar.android.widget.theme.ThemeManager
import cn.cynevik.calendar.android.plan.event.PlanCategoryDeleteEvent
import cn.cynevik.calendar.android.plan.event.PlanCategoryUpdateEvent
import io.reactivex.disposables.Disposable
import io.reactivex.Single
import org.greenrobot.eventbus.ThreadMode
import cn.cynevik.calendar.android.plan.presenter.CategoryLoadListener
import cn.cynevik.calendar.android.plan.presenter.PlanPresenter
import org.greenrobot.eventbus.Subscribe
import cn.cynevik.calendar.android.widget.setting.TodoWidgetSetting
import cn.cynevik.calendar.android.widget.theme.WidgetTheme
import cn.cynevik.calendar.android.util.ActivityUtils
import cn.cynevik.calendar.android.util.EventBusUtils
import cn.cynevik.calendar.android.plan.store.DbPlanStore as CategoryRepository
import cn.cynevik.calendar.android.plan.store.ReminderPlanStore as PlanRepository
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlin.math.roundToInt

class WMTodoConfigurationViewModel : ViewModel(), CategoryLoadListener {
    /**
     * Passes this view model as the listener, so category loads started here come back through
     * loadPlanCategorysComplete.
     */
    private val planCategoryLoader = PlanPresenter(this, PlanRepository(CategoryRepository()))
    private val widgetConfig = MutableLiveData<TodoWidgetSetting>()
    private val planCategoryList = MutableLiveData<List<PlanCategory>>()
    private var settingDisposable: Disposable? = null
    private var currentCategoryDisposable: Disposable? = null
    private val widgetStyle = MutableLiveData<Int>()
    private val alphaLive = MutableLiveData<Float>()
    private val previewAlphaLive = MutableLiveData<Float>()
    private val textAlphaLive = MutableLiveData<Float>()
    private val previewTextAlphaLive = MutableLiveData<Float>()
    private val filterType = MutableLiveData<Int>()
    private val planCategoryLive = MutableLiveData<PlanCategory>()
    private var taskListDisposable: Disposable? = null
    private val showFinished = MutableLiveData<Boolean>()
    private val showTime = MutableLiveData<Boolean>()
    private val showPriority = MutableLiveData<Boolean>()
    private val showExpired = MutableLiveData<Boolean>()
    private val remoteViewItems = MutableLiveData<List<TodoRemoteViewsService.ListItem>>()
    private val sortOrder = MutableLiveData<Int>()
    private val mainHandler = Handler(Looper.getMainLooper())
    private val soundEnabled = MutableLiveData<Boolean>()
    private var filterDisposable: Disposable? = null
    /**
     * Unfiltered category list minus the archived one, cached so that changing the finished or
     * expired flag can refilter without querying again; null until the first load arrives.
     */
    private var allCategories: List<PlanCategory>? = null
    /**
     * The four alpha fields hold light and dark values side by side; they start at the built-in
     * white and dark theme values and are overwritten once the stored setting loads, after which
     * the adjust methods edit them.
     */
    private var backgroundAlpha = WidgetTheme.whiteTheme().backgroundAlpha
    private var textAlpha = WidgetTheme.whiteTheme().textAlpha
    private var backgroundAlphaAlt = WidgetTheme.darkTheme().backgroundAlpha
    private var textAlphaAlt = WidgetTheme.darkTheme().textAlpha

    /**
     * Holds the widget id given to setWidgetId; buildConfigSingle refuses to build while it equals
     * the invalid widget id.
     */
    private var categoryId = 0
    /**
     * Tracks the category shown in the preview; it is set ahead of each load and corrected to the
     * id actually loaded, so a missing category turns into the collect box.
     */
    private var currentCategoryId: Long = CategoryType.ID_COLLECT_BOX
    private var allCategoriesDisposable: Disposable? = null

    init {
        EventBusUtils.register(this)
    }

    private fun filterAndPost(list: List<PlanCategory>) {
        // Cancels any earlier filter run so a slower, older result cannot overwrite the list
        // posted by the latest call.
        val disposable = filterDisposable
        if (disposable != null) {
            disposable.dispose()
        }
        // Unset flags count as true and an unset sort order as 0, the same defaults used by the
        // other loaders in this class.
        filterDisposable = ThemeManager.todo().filterCategories(
            TimeUtils.getUserId().toLong(), list,
            showFinished.value ?: true, showExpired.value ?: true, sortOrder.value ?: 0
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { value ->
                planCategoryList.value = value
            }
    }

    /**
     * Delivered on the main thread, so the LiveData writes below can set value directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPlanCategoryDeleteEvent(event: PlanCategoryDeleteEvent) {
        if (event.categoryId == currentCategoryId) {
            setCurrentCategory(CategoryType.ID_COLLECT_BOX)
        } else if (currentCategoryId == CategoryType.ID_COLLECT_BOX || currentCategoryId == CategoryType.ID_ALL_TODO) {
            loadTasks(currentCategoryId, showFinished.value ?: true, showExpired.value ?: true, sortOrder.value ?: 0)
        }
        loadAllPlanCategory()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPlanCategoryUpdateEvent(event: PlanCategoryUpdateEvent) {
        val categoryId = event.category.id
        // The event id may be null; only an update of the shown category reloads it, so its new
        // data reaches planCategoryLive.
        if (categoryId != null && categoryId == currentCategoryId) {
            loadCurrentCategory(currentCategoryId)
        }
        loadAllPlanCategory()
    }

    private fun applyStyle(style: Int, type: Int) {
        // Preview alphas come from the theme's defaults for this style and type, while the
        // editable alphas come from the stored fields, light or dark by style. A style outside the
        // three known values updates only the preview.
        val theme = ThemeManager.todo().getTheme(style, type)
        previewAlphaLive.value = theme.backgroundAlpha
        previewTextAlphaLive.value = theme.textAlpha
        when (style) {
            ThemeManager.STYLE_LIGHT -> {
                alphaLive.value = backgroundAlpha
                textAlphaLive.value = textAlpha
            }
            ThemeManager.STYLE_DARK -> {
                alphaLive.value = backgroundAlphaAlt
                textAlphaLive.value = textAlphaAlt
            }
            ThemeManager.STYLE_SYSTEM -> {
                // For the system style the choice follows the app's current dark mode, which is
                // why refreshStyleAlpha calls this again.
                if (ActivityUtils.isDarkMode(WMApplication.getInstance())) {
                    alphaLive.value = backgroundAlphaAlt
                    textAlphaLive.value = textAlphaAlt
                } else {
                    alphaLive.value = backgroundAlpha
                    textAlphaLive.value = textAlpha
                }
            }
        }
    }

    private fun loadCurrentCategory(categoryId: Long) {
        currentCategoryDisposable?.dispose()
        // The built-in ids answer at once; any other id is looked up by its key, and an unknown id
        // falls back to the collect box.
        currentCategoryDisposable = Single.create<PlanCategory> { emitter ->
            when (categoryId) {
                // Built-in categories are built in memory and never queried. return@create skips the
                // lookup below.
                CategoryType.ID_COLLECT_BOX -> { emitter.onSuccess(PlanCategory("收集箱", CategoryType.ID_COLLECT_BOX)); return@create }
                CategoryType.ID_NEXT_STEP -> { emitter.onSuccess(PlanCategory("下一步", CategoryType.ID_NEXT_STEP)); return@create }
                CategoryType.ID_FUTURE -> { emitter.onSuccess(PlanCategory("将来处理", CategoryType.ID_FUTURE)); return@create }
                CategoryType.ID_COLLECTED -> { emitter.onSuccess(PlanCategory("已收藏", CategoryType.ID_COLLECTED)); return@create }
                CategoryType.ID_ARCHIVED -> { emitter.onSuccess(PlanCategory("归档", CategoryType.ID_ARCHIVED)); return@create }
                CategoryType.ID_ALL_TODO -> { emitter.onSuccess(PlanCategory("全部待办", CategoryType.ID_ALL_TODO)); return@create }
            }
            // Categories are not stored per user and not marked deleted: the id alone finds it.
            val list = WMApplication.getInstance().daoSession.planCategoryDao.queryBuilder()
                .where(
                    PlanCategoryDao.Properties.Id.eq(categoryId)
                ).limit(1).list()
            // A newer call may have disposed this one while the query ran; skipping the emit then
            // drops the stale result.
            if (emitter.isDisposed) return@create
            if (list.isEmpty()) {
                emitter.onSuccess(PlanCategory("收集箱", CategoryType.ID_COLLECT_BOX))
            } else {
                emitter.onSuccess(list[0])
            }
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { category ->
                planCategoryLive.value = category
                // Updating the id from the result keeps it in step with a fallback, so after a
                // missing category both the LiveData and the id say collect box.
                currentCategoryId = category.id
            }
    }

    private fun loadTasks(categoryId: Long, showFinished: Boolean, showExpired: Boolean, sortOrder: Int) {
        taskListDisposable?.dispose()
        // Takes all filter values as arguments instead of reading the LiveData, so callers can
        // pass a new value before or in place of its stored one.
        taskListDisposable = Single.create<List<TodoRemoteViewsService.ListItem>> { emitter ->
            val list = ThemeManager.todo().loadTodoItems(
                TimeUtils.getUserId().toLong(),
                10, categoryId,
                showFinished, showExpired, sortOrder
            )
            // Same stale-result guard as in loadCurrentCategory.
            if (emitter.isDisposed) return@create
            emitter.onSuccess(list)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { items: List<TodoRemoteViewsService.ListItem> ->
                remoteViewItems.value = items
            }
    }

    /**
     * Applies a loaded setting in a fixed order: the alpha fields are written before applyStyle
     * reads them, and currentCategoryId is set before the category and task loads start.
     */
    private fun observeSettings(categoryId: Int) {
        settingDisposable?.dispose()
        settingDisposable = ThemeManager.todo().loadWidgetSetting(TimeUtils.getUserId().toLong(), categoryId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ config ->
                widgetConfig.value = config
                widgetStyle.value = config.style
                backgroundAlpha = config.backgroundAlpha
                textAlpha = config.groupTitleAlpha
                backgroundAlphaAlt = config.darkBackgroundAlpha
                textAlphaAlt = config.darkGroupTitleAlpha
                filterType.value = config.textStyle
                showFinished.value = config.showFinished
                showTime.value = config.showTime
                showPriority.value = config.showPriority
                showExpired.value = config.showExpired
                currentCategoryId = config.planCategoryId
                sortOrder.value = config.sortOrder
                soundEnabled.value = config.soundEnabled
                applyStyle(config.style, config.textStyle)
                loadCurrentCategory(config.planCategoryId)
                loadTasks(config.planCategoryId, config.showFinished, config.showExpired, config.sortOrder)
                // The category list is refiltered only if it has already arrived; if it comes
                // later, loadPlanCategorysComplete filters with the flags set here.
                allCategories?.let { filterAndPost(it) }
            }, { })
    }

    fun setWidgetId(widgetId: Int) {
        // An invalid id returns early, so no setting loads and buildConfigSingle later fails.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) return
        categoryId = widgetId
        // 清空旧数据
        remoteViewItems.value = emptyList()
        // The setting load and the category load run side by side; either may finish first.
        observeSettings(widgetId)
        loadAllPlanCategory()
    }

    fun adjustBackgroundAlpha(alpha: Float) {
        // Style 0 edits the light value, 1 the dark value, and 2 picks by the current dark mode; a
        // null style counts as 0 and any other value changes nothing.
        when (widgetStyle.value ?: 0) {
            0 -> setBackgroundAlphaValue(alpha)
            1 -> setBackgroundAlphaAlt(alpha)
            2 -> if (ActivityUtils.isDarkMode(WMApplication.getInstance())) setBackgroundAlphaAlt(alpha) else setBackgroundAlphaValue(alpha)
        }
    }

    private fun setBackgroundAlphaValue(alpha: Float) {
        // The raw input is compared with the stored, already rounded value, so an input that
        // rounds to the stored value still posts it again.
        if (alpha == backgroundAlpha) return
        // Input is clamped to 0..1 and scaled by 100 before roundToInt, then divided by 100f. For
        // example, 1.3 becomes 1 and -0.2 becomes 0 before scaling. The same steps repeat in the
        // three setters below.
        val value = (Math.max(0f, Math.min(alpha, 1f)) * 100).roundToInt() / 100f
        backgroundAlpha = value
        alphaLive.value = value
    }

    private fun setBackgroundAlphaAlt(alpha: Float) {
        if (alpha == backgroundAlphaAlt) return
        // Rounding example: 0.456 becomes 45.6, rounds to 46 and ends as 0.46.
        val value = (Math.max(0f, Math.min(alpha, 1f)) * 100).roundToInt() / 100f
        backgroundAlphaAlt = value
        alphaLive.value = value
    }

    /**
     * Same routing as adjustBackgroundAlpha, applied to the text alpha pair.
     */
    fun adjustTextAlpha(alpha: Float) {
        when (widgetStyle.value ?: 0) {
            0 -> setTextAlphaValue(alpha)
            1 -> setTextAlphaAlt(alpha)
            2 -> if (ActivityUtils.isDarkMode(WMApplication.getInstance())) setTextAlphaAlt(alpha) else setTextAlphaValue(alpha)
        }
    }

    private fun setTextAlphaValue(alpha: Float) {
        if (alpha == textAlpha) return
        val value = (Math.max(0f, Math.min(alpha, 1f)) * 100).roundToInt() / 100f
        textAlpha = value
        textAlphaLive.value = value
    }

    private fun setTextAlphaAlt(alpha: Float) {
        if (alpha == textAlphaAlt) return
        val value = (Math.max(0f, Math.min(alpha, 1f)) * 100).roundToInt() / 100f
        textAlphaAlt = value
        textAlphaLive.value = value
    }

    fun setCurrentCategory(categoryId: Long) {
        // Picking the shown category again does nothing.
        if (currentCategoryId == categoryId) return
        currentCategoryId = categoryId
        if (categoryId == CategoryType.ID_ALL_TODO && sortOrder.value == 2) {
            sortOrder.value = 0
        }
        loadCurrentCategory(categoryId)
        loadTasks(categoryId, showFinished.value ?: true, showExpired.value ?: true, sortOrder.value ?: 0)
    }

    fun setShowExpired(value: Boolean) {
        if (value == showExpired.value) return
        showExpired.value = value
        // Tasks reload only once a setting has loaded, using the shown category or the collect box
        // if none has arrived yet; the category list is refiltered either way.
        if (widgetConfig.value != null) {
            loadTasks(planCategoryLive.value?.id ?: CategoryType.ID_COLLECT_BOX, showFinished.value ?: true, value, sortOrder.value ?: 0)
        }
        allCategories?.let { filterAndPost(it) }
    }

    fun setShowFinished(value: Boolean) {
        if (value == showFinished.value) return
        showFinished.value = value
        // Same as setShowExpired, with the new value passed as the finished flag.
        if (widgetConfig.value != null) {
            loadTasks(planCategoryLive.value?.id ?: CategoryType.ID_COLLECT_BOX, value, showExpired.value ?: true, sortOrder.value ?: 0)
        }
        allCategories?.let { filterAndPost(it) }
    }

    private fun loadAllPlanCategory() {
        allCategoriesDisposable?.dispose()
        // The Single runs the presenter's load on an io thread and its emitter is not called; the
        // categories arrive through loadPlanCategorysComplete.
        allCategoriesDisposable = Single.create<Unit> { planCategoryLoader.loadPlanCategories(true) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe()
    }

    override fun loadPlanCategorysComplete(cates: List<PlanCategory>) {
        // The callback may come from the io thread used by loadAllPlanCategory, so the work is
        // posted to the main thread before touching the cache and the LiveData.
        mainHandler.post {
            val filtered = java.util.ArrayList<PlanCategory>()
            for (c in cates) {
                // The archived category is dropped here, so it is never offered in the list.
                if (c.id != CategoryType.ID_ARCHIVED) filtered.add(c)
            }
            val all = filtered.toList()
            allCategories = all
            filterAndPost(all)
        }
    }

    /**
     * Returns an empty list rather than null before the first filter result.
     */
    fun getPlanCategories(): List<PlanCategory> = planCategoryList.value ?: emptyList()

    fun getRemoteViewItems(): LiveData<List<TodoRemoteViewsService.ListItem>> = remoteViewItems

    fun getShowExpired(): LiveData<Boolean> = showExpired

    fun getShowFinished(): LiveData<Boolean> = showFinished

    fun getAlphaLive(): LiveData<Float> = alphaLive

    fun getPreviewAlphaLive(): LiveData<Float> = previewAlphaLive

    fun getShowPriority(): LiveData<Boolean> = showPriority

    fun getShowTime(): LiveData<Boolean> = showTime

    /**
     * Only stores the flag; unlike the finished and expired flags it triggers no reload.
     */
    fun setShowPriority(value: Boolean) {
        if (value == showPriority.value) return
        showPriority.value = value
    }

    fun setShowTime(value: Boolean) {
        if (value == showTime.value) return
        showTime.value = value
    }

    fun getSortOrderLive(): LiveData<Int> = sortOrder

    /**
     * A new order reloads the task preview; the category list is not refiltered until another
     * trigger runs filterAndPost.
     */
    fun setSortOrder(value: Int) {
        if (value == sortOrder.value) return
        sortOrder.value = value
        loadTasks(planCategoryLive.value?.id ?: CategoryType.ID_COLLECT_BOX, showFinished.value ?: true, showExpired.value ?: true, value)
    }

    fun getSoundEnabled(): LiveData<Boolean> = soundEnabled

    fun setSoundEnabled(value: Boolean) {
        if (value == soundEnabled.value) return
        soundEnabled.value = value
    }

    fun getWidgetStyleLive(): LiveData<Int> = widgetStyle

    fun getWidgetStyle(): Int = widgetStyle.value ?: 0

    /**
     * Changing style re-applies alphas so the sliders show the stored value for the new style.
     */
    fun setWidgetStyle(value: Int) {
        if (value == widgetStyle.value) return
        widgetStyle.value = value
        applyStyle(value, filterType.value ?: 0)
    }

    fun getFilterTypeLive(): LiveData<Int> = filterType

    /**
     * Stored only; it takes effect when the setting is built or when applyStyle next runs.
     */
    fun setFilterType(value: Int) {
        if (value == filterType.value) return
        filterType.value = value
    }

    fun getPreviewTextAlphaLive(): LiveData<Float> = previewTextAlphaLive

    fun getTextAlphaLive(): LiveData<Float> = textAlphaLive

    fun getPlanCategoryLive(): LiveData<PlanCategory> = planCategoryLive

    fun getPlanCategoryListLive(): LiveData<List<PlanCategory>> = planCategoryList

    fun getCurrentCategoryId(): Long = currentCategoryId

    /**
     * Only the system style depends on dark mode, so other styles need no refresh.
     */
    fun refreshStyleAlpha() {
        if (getWidgetStyle() == ThemeManager.STYLE_SYSTEM) {
            applyStyle(ThemeManager.STYLE_SYSTEM, filterType.value ?: 0)
        }
    }

    fun buildConfigSingle(): Single<Pair<TodoWidgetSetting, String>> {
        // Runs on whichever thread subscribes, including the saveSetting call; it fails when no
        // widget id was set or no setting has loaded.
        return Single.create { emitter ->
            if (categoryId == AppWidgetManager.INVALID_APPWIDGET_ID) {
                emitter.onError(IllegalArgumentException("无效的小部件ID"))
                return@create
            }
            val config = widgetConfig.value ?: run {
                emitter.onError(IllegalArgumentException("没有找到小部件配置"))
                return@create
            }
            // Copies each option into the loaded setting object only if its LiveData holds a
            // value, so untouched options keep the stored values.
            widgetStyle.value?.let { config.style = it }
            // Light and dark alphas are written together, and only after applyStyle or a setter
            // has filled the matching LiveData.
            if (alphaLive.value != null) {
                config.backgroundAlpha = backgroundAlpha
                config.darkBackgroundAlpha = backgroundAlphaAlt
            }
            if (textAlphaLive.value != null) {
                config.groupTitleAlpha = textAlpha
                config.darkGroupTitleAlpha = textAlphaAlt
            }
            filterType.value?.let { config.textStyle = it }
            planCategoryLive.value?.let { config.planCategoryId = it.id }
            showFinished.value?.let { config.showFinished = it }
            showTime.value?.let { config.showTime = it }
            showPriority.value?.let { config.showPriority = it }
            showExpired.value?.let { config.showExpired = it }
            sortOrder.value?.let { config.sortOrder = it }
            soundEnabled.value?.let { config.soundEnabled = it }
            ThemeManager.todo().saveSetting(config)
            // The emitted name falls back to a fixed string when no category has loaded.
            val categoryName = planCategoryLive.value?.name ?: "未知"
            emitter.onSuccess(Pair(config, categoryName))
        }
    }

    override fun onCleared() {
        // Disposing every pending load and unregistering balances the registration in init, so no
        // events or results reach a cleared view model.
        settingDisposable?.dispose()
        currentCategoryDisposable?.dispose()
        taskListDisposable?.dispose()
        allCategoriesDisposable?.dispose()
        filterDisposable?.dispose()
        EventBusUtils.unregister(this)
    }
}
