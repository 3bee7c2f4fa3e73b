package cn.cynevik.calendar.android.widget.viewmodel

import cn.cynevik.calendar.android.plan.presenter.CategoryLoadListener
import cn.cynevik.calendar.android.plan.presenter.PlanPresenter
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cn.cynevik.assistant.android.main.WMApplication
import cn.cynevik.calendar.android.dao.PlanCategoryDao
import cn.cynevik.calendar.android.util.ActivityUtils
import cn.cynevik.calendar.android.util.EventBusUtils
import io.reactivex.disposables.Disposable
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import cn.cynevik.calendar.android.util.TimeUtils
import io.reactivex.schedulers.Schedulers
import cn.cynevik.calendar.android.widget.theme.ThemeManager
import cn.cynevik.calendar.android.widget.setting.TodoGrade4WidgetSetting
import org.greenrobot.eventbus.ThreadMode
import cn.cynevik.calendar.android.widget.theme.FontSizeConfig
import org.greenrobot.eventbus.Subscribe
import cn.cynevik.calendar.android.plan.store.DbPlanStore as CategoryRepository
import cn.cynevik.calendar.android.plan.store.ReminderPlanStore as PlanRepository
import kotlin.math.roundToInt
import cn.cynevik.calendar.android.plan.entity.CategoryType
import cn.cynevik.calendar.android.plan.entity.PlanCategory
import cn.cynevik.calendar.android.plan.entity.Plan
import cn.cynevik.calendar.android.plan.event.PlanCategoryDeleteEvent
import cn.cynevik.calendar.android.plan.event.PlanCategoryUpdateEvent
import kotlin.math.max
import kotlin.math.min

/**
 * Implements CategoryLoadListener so the presenter created in init can hand back category lists.
 * The object is registered with EventBus on creation and unregistered in onCleared.
 */
class WMTodoGrade4ConfigurationViewModel : ViewModel(), CategoryLoadListener {
    private val dataLoader: PlanPresenter
    /**
     * Each load disposes its previous Disposable before starting, so only the latest request of
     * that kind can deliver a result.
     */
    private var filterDisposable: Disposable? = null
    private var listDisposable: Disposable? = null
    private var allCategoryDisposable: Disposable? = null
    private var planCategoryDisposable: Disposable? = null
    private var widgetConfigDisposable: Disposable? = null
    /**
     * Zero means no widget has been chosen yet. setWidgetId ignores zero, and emitWidgetConfig
     * rejects it.
     */
    private var widgetId: Int = 0
    /**
     * Stays null until loadWidgetConfig succeeds. setShowExpired and setShowFinished use this to
     * decide whether to reload groups.
     */
    private val widgetConfig = MutableLiveData<TodoGrade4WidgetSetting?>()
    private val planCategories = MutableLiveData<List<PlanCategory>?>()
    /**
     * Holds the presenter's categories minus the archived one, before filtering. A later toggle
     * change can filter this list again with the new flags.
     */
    private var unfilteredCategories: List<PlanCategory>? = null
    private val widgetType = MutableLiveData<Int>()
    /**
     * Holds the alpha pair currently shown for the active type. The default pair below is filled
     * from getDefaultAlphas in applyAlphas.
     */
    private val backgroundAlpha = MutableLiveData<Float>()
    private val defaultBackgroundAlpha = MutableLiveData<Float>()
    private val groupAlpha = MutableLiveData<Float>()
    private val defaultGroupAlpha = MutableLiveData<Float>()
    private val selectedPlanCategory = MutableLiveData<PlanCategory?>()
    private val showFinished = MutableLiveData<Boolean?>()
    private val showTime = MutableLiveData<Boolean?>()
    private val showExpired = MutableLiveData<Boolean?>()
    private val soundEnabled = MutableLiveData<Boolean?>()
    private val fourthGroupItems = MutableLiveData<List<Plan>>()
    private val thirdGroupItems = MutableLiveData<List<Plan>>()
    private val secondGroupItems = MutableLiveData<List<Plan>>()
    private val firstGroupItems = MutableLiveData<List<Plan>>()
    /**
     * The editable alphas start from the FontSizeConfig defaults and are replaced by the stored
     * values in onWidgetConfigLoaded.
     */
    private var lightBackgroundAlpha = FontSizeConfig.lightDefault().backgroundAlpha
    private var lightGroupAlpha = FontSizeConfig.lightDefault().groupAlpha
    private var darkBackgroundAlpha = FontSizeConfig.darkDefault().backgroundAlpha
    private var darkGroupAlpha = FontSizeConfig.darkDefault().groupAlpha
    /**
     * Starts at the collect box id. It is replaced by the stored id, and then by the id of the
     * category actually loaded.
     */
    private var selectedCategoryId = CategoryType.ID_COLLECT_BOX!!
    /**
     * Main-looper handler that moves presenter callbacks onto the main thread, where LiveData
     * values may be set.
     */
    private val handler = Handler(Looper.getMainLooper())

    init {
        // The presenter reports back to this object through loadPlanCategorysComplete.
        dataLoader = PlanPresenter(this, PlanRepository(CategoryRepository()))
        EventBusUtils.register(this)
    }

    override fun onCleared() {
        // Disposing keeps pending results from reaching LiveData after the ViewModel is cleared.
        // Unregistering ends event delivery.
        listDisposable?.dispose()
        planCategoryDisposable?.dispose()
        filterDisposable?.dispose()
        allCategoryDisposable?.dispose()
        widgetConfigDisposable?.dispose()
        EventBusUtils.unregister(this)
    }

    fun getFourthGroupItems(): LiveData<List<Plan>> {
        return fourthGroupItems
    }

    fun getSelectedPlanCategory(): LiveData<PlanCategory?> {
        return selectedPlanCategory
    }

    fun getSelectedCategoryId(): Long {
        return selectedCategoryId
    }

    fun getPlanCategories(): LiveData<List<PlanCategory>?> {
        return planCategories
    }

    fun getBackgroundAlpha(): LiveData<Float> {
        return backgroundAlpha
    }

    fun getDefaultBackgroundAlpha(): LiveData<Float> {
        return defaultBackgroundAlpha
    }

    /**
     * Gives callers a list they can use immediately. It is empty until the first filter result
     * arrives.
     */
    val planCategoriesOrEmpty: List<PlanCategory>
        get() = planCategories.value ?: listOf<PlanCategory>()

    fun getShowExpired(): LiveData<Boolean?> {
        return showExpired
    }

    fun getShowFinished(): LiveData<Boolean?> {
        return showFinished
    }

    fun getShowTime(): LiveData<Boolean?> {
        return showTime
    }

    fun getSoundEnabled(): LiveData<Boolean?> {
        return soundEnabled
    }

    fun getWidgetType(): LiveData<Int> {
        return widgetType
    }

    /**
     * Falls back to zero, the light type, when no type has been set yet.
     */
    val widgetTypeValue: Int
        get() = widgetType.value ?: 0

    fun getDefaultGroupAlpha(): LiveData<Float> {
        return defaultGroupAlpha
    }

    fun getGroupAlpha(): LiveData<Float> {
        return groupAlpha
    }

    fun getFirstGroupItems(): LiveData<List<Plan>> {
        return firstGroupItems
    }

    fun getSecondGroupItems(): LiveData<List<Plan>> {
        return secondGroupItems
    }

    fun getThirdGroupItems(): LiveData<List<Plan>> {
        return thirdGroupItems
    }

    fun setWidgetId(widgetId: Int) {
        // A zero id is ignored and leaves all earlier state untouched. Otherwise the setting load
        // and the full category load start side by side, and either can finish first.
        if (widgetId == 0) {
            return
        }
        this.widgetId = widgetId
        // Only the fourth group is cleared here. The other three keep their values until the group
        // load replaces all four.
        fourthGroupItems.value = listOf<Plan>()
        loadWidgetConfig(widgetId)
        loadAllPlanCategory()
    }

    private fun loadWidgetConfig(widgetId: Int) {
        widgetConfigDisposable?.dispose()
        // The setting is looked up by the current user id and the widget id. If the load fails,
        // widgetConfig stays null and the screen keeps its defaults.
        widgetConfigDisposable = ThemeManager.todoGrade4().loadWidgetSetting(TimeUtils.getUserId().toLong(), widgetId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ widgetEntity: TodoGrade4WidgetSetting? ->
                this.onWidgetConfigLoaded(
                    widgetEntity!!
                )
            }, { })
    }

    /**
     * The four alpha fields must be assigned before applyAlphas, because it publishes them to
     * backgroundAlpha and groupAlpha. selectedCategoryId is set before the loads that follow.
     */
    private fun onWidgetConfigLoaded(widgetEntity: TodoGrade4WidgetSetting) {
        widgetConfig.value = widgetEntity
        widgetType.value = widgetEntity.style
        lightBackgroundAlpha = widgetEntity.backgroundAlpha
        lightGroupAlpha = widgetEntity.groupBackgroundAlpha
        darkBackgroundAlpha = widgetEntity.darkBackgroundAlpha
        darkGroupAlpha = widgetEntity.darkGroupBackgroundAlpha
        showFinished.value = widgetEntity.showFinished
        showTime.value = widgetEntity.showTime
        showExpired.value = widgetEntity.showExpired
        // The stored id is set first. onPlanCategoryLoaded later replaces it with the found
        // category's id, which differs when the stored category no longer exists.
        selectedCategoryId = widgetEntity.planCategoryId
        soundEnabled.value = widgetEntity.soundEnabled
        // Passes the stored textStyle for the defaults, unlike setWidgetType and refreshAlphas,
        // which pass 0.
        applyAlphas(widgetEntity.style, widgetEntity.textStyle)
        loadSelectedPlanCategory(widgetEntity.planCategoryId)
        // Groups are loaded with the stored flags directly. At this point those flags equal the
        // values just published.
        loadCategoryGroups(widgetEntity.planCategoryId, widgetEntity.showFinished, widgetEntity.showExpired)
        // Refilters only when the category list arrived before the setting. Otherwise
        // excludeArchivedCategories filters later and picks up these flags then.
        unfilteredCategories?.let { filterPlanCategories(it) }
    }


    /**
     * Runs at setup and after every category delete or update event, so the list reflects changes
     * made elsewhere.
     */
    private fun loadAllPlanCategory() {
        this.allCategoryDisposable?.dispose()
        this.allCategoryDisposable = Single.create<Any?> { emitter: SingleEmitter<Any?> ->
            this.refreshPlanCategories(
                emitter
            )
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe()
    }

    /**
     * The emitter is never signalled. Category results arrive through loadPlanCategorysComplete
     * instead, so this Single exists only to run the load on Schedulers.io().
     */
    private fun refreshPlanCategories(emitter: SingleEmitter<Any?>) {
        emitter.let { this.planCategoryRefresh() }
    }

    private fun planCategoryRefresh() {
        // The results come back through loadPlanCategorysComplete, not through this call.
        dataLoader.loadPlanCategories(true)
    }

    private fun loadSelectedPlanCategory(categoryId: Long) {
        planCategoryDisposable?.dispose()
        planCategoryDisposable =
            Single.create<PlanCategory?> { emitter: SingleEmitter<PlanCategory?> ->
                this.queryPlanCategory(
                    categoryId,
                    emitter
                )
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { planCategory: PlanCategory? ->
                    this.onPlanCategoryLoaded(
                        planCategory
                    )
                }
    }

    /**
     * Built-in ids map to fixed categories without a database query. Any other id is looked up
     * (categories are not stored per user). If no row matches, the collect box is emitted, so a
     * deleted id falls back to the collect box.
     */
    private fun queryPlanCategory(categoryId: Long, emitter: SingleEmitter<PlanCategory?>) {
        if (CategoryType.ID_COLLECT_BOX == categoryId) {
            emitter.onSuccess(PlanCategory("收集箱", CategoryType.ID_COLLECT_BOX))
        } else if (CategoryType.ID_NEXT_STEP == categoryId) {
            emitter.onSuccess(PlanCategory("下一步", CategoryType.ID_NEXT_STEP))
        } else if (CategoryType.ID_FUTURE == categoryId) {
            emitter.onSuccess(PlanCategory("将来处理", CategoryType.ID_FUTURE))
        } else if (CategoryType.ID_COLLECTED == categoryId) {
            emitter.onSuccess(PlanCategory("已收藏", CategoryType.ID_COLLECTED))
        } else if (CategoryType.ID_ARCHIVED == categoryId) {
            emitter.onSuccess(PlanCategory("归档", CategoryType.ID_ARCHIVED))
        } else if (CategoryType.ID_ALL_TODO == categoryId) {
            emitter.onSuccess(PlanCategory("全部待办", CategoryType.ID_ALL_TODO))
        } else {
            // This branch runs on the io scheduler, so the blocking DAO query stays off the main
            // thread.
            val planCategoryDao = WMApplication.getInstance().daoSession.planCategoryDao
            val list = planCategoryDao.queryBuilder()
                .where(
                    PlanCategoryDao.Properties.Id.eq(categoryId)
                )
                .limit(1)
                .list()
            // If the subscription was replaced during the query, the result is dropped.
            if (emitter.isDisposed) {
                return
            }
            if (list.isEmpty()) {
                emitter.onSuccess(PlanCategory("收集箱", CategoryType.ID_COLLECT_BOX))
            } else {
                emitter.onSuccess(list.get(0))
            }
        }
    }

    private fun onPlanCategoryLoaded(planCategory: PlanCategory?) {
        selectedPlanCategory.value = planCategory
        // The id is taken from the loaded category. A fallback to the collect box therefore also
        // resets the selection id.
        selectedCategoryId = planCategory!!.id.toLong()
    }

    private fun loadCategoryGroups(categoryId: Long, showFinished: Boolean, showExpired: Boolean) {
        // Disposing the previous load stops it at its next isDisposed check between group queries.
        listDisposable?.dispose()
        listDisposable =
            Single.create<List<List<Plan>>> { emitter: SingleEmitter<List<List<Plan>>> ->
                this.queryCategoryGroups(
                    categoryId,
                    showFinished,
                    showExpired,
                    emitter
                )
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe { entities: List<List<Plan>> ->
                    this.onCategoryGroupsLoaded(
                        entities
                    )
                }
    }

    // One list per group, each holding at most 10 plans.
    private fun queryCategoryGroups(
        categoryId: Long,
        showFinished: Boolean,
        showExpired: Boolean,
        emitter: SingleEmitter<List<List<Plan>>>
    ) {
        val list = ArrayList<List<Plan>>()
        // Group indexes 0 to 3 feed the first through fourth group LiveData, in that order.
        for (i in intArrayOf(0, 1, 2, 3)) {
            // Checked before each query, so a superseded load stops early without emitting.
            if (emitter.isDisposed) {
                return
            }
            list.add(
                ThemeManager.todoGrade4().queryPlans(
                    TimeUtils.getUserId().toLong(), categoryId, i,
                    10,
                    showFinished,
                    showExpired
                )
            )
        }
        // On success the list has exactly four entries, which onCategoryGroupsLoaded relies on
        // when it indexes 0 to 3.
        emitter.onSuccess(list)
    }

    private fun onCategoryGroupsLoaded(group: List<List<Plan>>) {
        this.firstGroupItems.value = group[0]
        this.secondGroupItems.value = group[1]
        this.thirdGroupItems.value = group[2]
        this.fourthGroupItems.value = group[3]
    }

    /**
     * Type 0 edits the light alpha and type 1 the dark alpha. Type 2 edits dark in dark mode and
     * light otherwise, and any other type changes nothing. setGroupAlpha and applyAlphas use
     * the same mapping.
     */
    fun setBackgroundAlpha(ratio: Float) {
        val type = widgetType.value ?: 0
        if (type == 0) {
            setLightBackgroundAlpha(ratio)
        } else if (type == 1) {
            setDarkBackgroundAlpha(ratio)
        } else if (type == 2) {
            if (ActivityUtils.isDarkMode(WMApplication.getInstance())) {
                setDarkBackgroundAlpha(ratio)
            } else {
                setLightBackgroundAlpha(ratio)
            }
        }
    }

    fun setShowTime(show: Boolean) {
        // A null current value never equals the argument, so the first call always publishes.
        if (show == showTime.value) {
            return
        }
        showTime.value = show
    }

    fun setWidgetType(type: Int) {
        val currentType = widgetType.value
        // A null current type never matches, so the first call always publishes and applies
        // alphas.
        if (currentType != null && type == currentType) {
            return
        }
        widgetType.value = type
        // Text style 0 is passed here rather than the setting's stored textStyle.
        applyAlphas(type, 0)
    }

    /**
     * The value is clamped to [0, 1] and kept to hundredths. For example, 1.3 becomes 1.0, and
     * 0.456 becomes 45.6 before roundToInt and is then divided by 100. The early return
     * compares the raw argument with the stored, already-rounded value.
     */
    private fun setDarkBackgroundAlpha(ratio: Float) {
        if (ratio == darkBackgroundAlpha) {
            return
        }
        val value = max(0.0f, min(ratio, 1.0f))
        darkBackgroundAlpha = ((100 * value).roundToInt() / 100.0f)
        this.backgroundAlpha.value = darkBackgroundAlpha
    }

    /**
     * Uses the same clamping and rounding as the dark background setter but publishes to
     * groupAlpha. For example, -0.2 becomes 0.0 and 0.333 becomes 0.33.
     */
    private fun setDarkGroupAlpha(ratio: Float) {
        if (ratio == darkGroupAlpha) {
            return
        }
        val value = max(0.0f, min(ratio, 1.0f))
        this.darkGroupAlpha = ((100 * value).roundToInt() / 100.0f)
        this.groupAlpha.value = darkGroupAlpha
    }

    /**
     * Light counterpart of the dark setter. Whichever pair changes, the result goes to the single
     * backgroundAlpha LiveData.
     */
    private fun setLightBackgroundAlpha(ratio: Float) {
        if (ratio == lightBackgroundAlpha) {
            return
        }
        val value = max(0.0f, min(ratio, 1.0f))
        this.lightBackgroundAlpha = ((100 * value).roundToInt() / 100.0f)
        this.backgroundAlpha.value = lightBackgroundAlpha
    }

    /**
     * Light group counterpart; it clamps and rounds the same way and publishes to groupAlpha.
     */
    private fun setLightGroupAlpha(ratio: Float) {
        if (ratio == lightGroupAlpha) {
            return
        }
        val value = max(0.0f, min(ratio, 1.0f))
        this.lightGroupAlpha = ((100 * value).roundToInt() / 100.0f)
        this.groupAlpha.value = lightGroupAlpha
    }

    /**
     * Routes the same way as setBackgroundAlpha. For type 2, dark mode is read at call time, so a
     * mode change between edits switches which pair is edited.
     */
    fun setGroupAlpha(ratio: Float) {
        val type = widgetType.value ?: 0
        if (type == 0) {
            setLightGroupAlpha(ratio)
        } else if (type == 1) {
            setDarkGroupAlpha(ratio)
        } else if (type == 2) {
            if (ActivityUtils.isDarkMode(WMApplication.getInstance())) {
                setDarkGroupAlpha(ratio)
            } else {
                setLightGroupAlpha(ratio)
            }
        }
    }

    fun selectPlanCategory(categoryId: Long) {
        // A repeat of the current id is ignored. Otherwise the category and its groups reload, and
        // each flag defaults to true when it is unset.
        if (selectedCategoryId == categoryId) {
            return
        }
        selectedCategoryId = categoryId
        loadSelectedPlanCategory(categoryId)
        val finished = showFinished.value ?: true
        val expired = showExpired.value ?: true
        loadCategoryGroups(categoryId, finished, expired)
    }

    fun setShowExpired(show: Boolean) {
        if (show == showExpired.value) {
            return
        }
        showExpired.value = show
        // No group load runs without a loaded setting, because the widget's category and flags are
        // not known yet.
        if (widgetConfig.value != null) {
            // Uses the loaded category's id, falling back to the collect box before any category
            // has loaded.
            val categoryId = selectedPlanCategory.value?.id ?: CategoryType.ID_COLLECT_BOX
            val finished = showFinished.value ?: true
            loadCategoryGroups(categoryId, finished, show)
        }
        // The category list is refiltered with the new flag, since filterCategories receives both
        // flags.
        unfilteredCategories?.let { filterPlanCategories(it) }
    }

    private fun filterPlanCategories(cates: List<PlanCategory>) {
        filterDisposable?.dispose()
        // Each unset flag defaults to true. The last argument is passed as 0, and the result
        // replaces planCategories on the main thread.
        filterDisposable = ThemeManager.todoGrade4()
            .filterCategories(
                TimeUtils.getUserId().toLong(),
                cates,
                showFinished.value ?: true,
                showExpired.value ?: true,
                0
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { list: List<PlanCategory> ->
                this.setPlanCategories(
                    list
                )
            }
    }

    fun setShowFinished(show: Boolean) {
        if (show == showFinished.value) {
            return
        }
        // Mirrors setShowExpired with the finished flag: groups reload only after the setting has
        // loaded, and the categories are refiltered.
        showFinished.value = show
        if (widgetConfig.value != null) {
            val categoryId = selectedPlanCategory.value?.id ?: CategoryType.ID_COLLECT_BOX
            val expired = showExpired.value ?: true
            loadCategoryGroups(categoryId, show, expired)
        }
        unfilteredCategories?.let { filterPlanCategories(it) }
    }

    fun setSoundEnabled(show: Boolean) {
        if (show == soundEnabled.value) {
            return
        }
        // The value is only recorded here; it is written out in emitWidgetConfig.
        soundEnabled.value = show
    }

    fun refreshAlphas() {
        // Only type 2 depends on dark mode, so it is the only type whose alphas need reapplying.
        if (this.widgetTypeValue == 2) {
            applyAlphas(2, 0)
        }
    }

    /**
     * The default alphas come from the store for the type. The alphas published are the
     * pair chosen by the same type mapping as setBackgroundAlpha.
     */
    private fun applyAlphas(type: Int, textStyle: Int) {
        // The defaults are published first, so observers receive them even when the type matches
        // none of the three branches.
        val defaults = ThemeManager.todoGrade4().getDefaultAlphas(type, textStyle)
        defaultGroupAlpha.value = defaults.groupAlpha
        defaultBackgroundAlpha.value = defaults.backgroundAlpha
        if (type == 0) {
            backgroundAlpha.value = lightBackgroundAlpha
            groupAlpha.value = lightGroupAlpha
        } else if (type == 1) {
            backgroundAlpha.value = darkBackgroundAlpha
            groupAlpha.value = darkGroupAlpha
        } else if (type == 2) {
            if (ActivityUtils.isDarkMode(WMApplication.getInstance())) {
                backgroundAlpha.value = darkBackgroundAlpha
                groupAlpha.value = darkGroupAlpha
            } else {
                backgroundAlpha.value = lightBackgroundAlpha
                groupAlpha.value = lightGroupAlpha
            }
        }
    }

    fun createWidgetConfig(): Single<Pair<TodoGrade4WidgetSetting, String>> {
        // No scheduler is applied here, so the work runs on the subscribing thread at subscription
        // time.
        return Single.create { emitter: SingleEmitter<Pair<TodoGrade4WidgetSetting, String>> ->
            emitWidgetConfig(
                emitter
            )
        }
    }

    private fun emitWidgetConfig(emitter: SingleEmitter<Pair<TodoGrade4WidgetSetting, String>>) {
        // Fails with IllegalArgumentException when there is no widget id or no loaded setting.
        if (widgetId == 0) {
            emitter.onError(IllegalArgumentException("无效的小部件ID"))
            return
        }

        // The loaded setting object is changed in place, so widgetConfig holds the saved values
        // afterwards.
        val value = widgetConfig.value
        if (value == null) {
            emitter.onError(IllegalArgumentException("没有找到小部件配置"))
            return
        }

        // Each field is copied only when its LiveData holds a value; unset fields keep their
        // stored values.
        widgetType.value?.let { value.style = it }
        // Both light and dark alphas are written whichever type is active, so edits made under
        // another type are kept.
        if (backgroundAlpha.value != null) {
            value.backgroundAlpha = lightBackgroundAlpha
            value.darkBackgroundAlpha = darkBackgroundAlpha
        }
        if (groupAlpha.value != null) {
            value.groupBackgroundAlpha = lightGroupAlpha
            value.darkGroupBackgroundAlpha = darkGroupAlpha
        }
        // The saved category id comes from the loaded category, not from selectedCategoryId.
        selectedPlanCategory.value?.let { value.planCategoryId = it.id.toLong() }
        showFinished.value?.let { value.showFinished = it }
        showTime.value?.let { value.showTime = it }
        showExpired.value?.let { value.showExpired = it }
        soundEnabled.value?.let { value.soundEnabled = it }
        // Saved synchronously before success is emitted.
        ThemeManager.todoGrade4().saveSetting(value)

        // A fixed fallback name is used when no category has loaded.
        val categoryName = selectedPlanCategory.value?.name ?: "未知"
        emitter.onSuccess(Pair(value, categoryName))
    }

    override fun loadPlanCategorysComplete(cates: List<PlanCategory>) {
        // The callback can arrive off the main thread, so processing is posted to the main looper
        // before any LiveData is set.
        handler.post { excludeArchivedCategories(cates) }
    }

    private fun excludeArchivedCategories(cates: List<PlanCategory>) {
        // Only the archived category is removed, matched by id; all others pass through in their
        // order.
        val list = cates.filterNot { it.id == CategoryType.ID_ARCHIVED }
        unfilteredCategories = list
        // A copy is filtered, while unfilteredCategories keeps the list for later refiltering.
        filterPlanCategories(list.toList())
    }

    private fun setPlanCategories(cates: List<PlanCategory>?) {
        planCategories.value = cates
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPlanCategoryDeleteEvent(event: PlanCategoryDeleteEvent) {
        if (event.categoryId == selectedCategoryId) {
            selectPlanCategory(CategoryType.ID_COLLECT_BOX!!)
        } else if (CategoryType.ID_COLLECT_BOX == selectedCategoryId || CategoryType.ID_ALL_TODO == selectedCategoryId) {
            loadCategoryGroups(
                selectedCategoryId,
                showFinished.value ?: true,
                showExpired.value ?: true
            )
        }
        // The category list is refreshed in every case.
        loadAllPlanCategory()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPlanCategoryUpdateEvent(event: PlanCategoryUpdateEvent) {
        val id: Long? = event.category.id
        // Only an update to the selected category reloads its details, so a change such as a
        // rename shows in selectedPlanCategory.
        if (id != null && id == selectedCategoryId) {
            loadSelectedPlanCategory(selectedCategoryId)
        }
        loadAllPlanCategory()
    }
}
