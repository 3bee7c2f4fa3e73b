/*
 * Holds the state of a quick-create dialog that turns one line of input text into either a
 * schedule or a plan, choosing between them by createType. Text passes through detectDateText to a
 * DateTextDetector. Its callback highlights the matched ranges and writes the detected times into
 * the LiveData fields for the active type. commitCreate builds an entity from those LiveData
 * values and the view's input text, then hands it to SchedulePresenter or PlanPresenter. The
 * presenters' callbacks refresh widgets and close the view, which is held only weakly and so may
 * be gone by then.
 */
package cn.cynevik.assistant.android.shortcuts.viewmodel

import android.app.Application
import androidx.annotation.Keep
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import cn.cynevik.assistant.android.main.WMApplication
import cn.cynevik.assistant.android.shortcuts.activity.QuickCreateDialogActivity
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.widget.WMCalendarSchAppWidgetProvider
import cn.cynevik.calendar.android.widget.WMTodoAppWidgetProvider
import cn.cynevik.calendar.android.widget.WMTodoGrade4AppWidgetProvider
import cn.cynevik.calendar.android.util.DateTextDetector
import cn.cynevik.calendar.android.util.DateUtils
import io.reactivex.disposables.Disposable
import java.lang.ref.WeakReference
import java.util.Calendar
import java.util.Date
import cn.cynevik.calendar.android.plan.presenter.CategoryLoadListener
import cn.cynevik.calendar.android.plan.presenter.PlanListeners
import cn.cynevik.calendar.android.plan.presenter.PlanPresenter
import cn.cynevik.calendar.android.plan.entity.CategoryType
import cn.cynevik.calendar.android.plan.entity.PlanCategory
import cn.cynevik.calendar.android.plan.entity.Plan
import cn.cynevik.calendar.android.plan.store.DbPlanStore as CategoryRepositoryImpl
import cn.cynevik.calendar.android.plan.store.ReminderPlanStore as PlanRepository
import cn.cynevik.calendar.android.util.ResourceUtils
import cn.cynevik.calendar.android.core.Account
import cn.cynevik.calendar.android.schedule.callback.ScheduleContract
import cn.cynevik.calendar.android.schedule.callback.SchedulePresenter
import cn.cynevik.calendar.android.schedule.category.CategoryRepository
import cn.cynevik.calendar.android.schedule.category.ScheduleCategoryColors
import cn.cynevik.calendar.android.schedule.model.ScheduleCategory
import cn.cynevik.calendar.android.schedule.model.Schedule as ScheduleEntity
import cn.cynevik.calendar.android.util.CalendarColorUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import cn.cynevik.calendar.android.util.TimeUtils
import cn.cynevik.calendar.android.widget.WidgetUtils

/**
 * 快速创建 ViewModel
 */
@Keep
class QuickCreateViewModel(application: Application) : AndroidViewModel(application),
    ScheduleContract.AddView, CategoryLoadListener, PlanListeners.OnPlanSelectedListener, PlanListeners.OnTodoChangedListener {

    // 是否屏蔽解析日程文本
    var disableDetectScheduleText = false
    // 是否屏蔽解析待办文本
    var disableDetectPlanText = false

    /**
     * Kept so that a repeated load or onCleared can dispose the running category query.
     */
    private var mLoadAllScheduleCategoryDisposable: Disposable? = null
    /**
     * Set once loadPlanCategorysComplete runs, after which getAllPlanCategory serves the cached
     * list instead of asking the presenter again.
     */
    private var mAllPlanCategoryLoaded = false
    private var mAllNoteCategoryLoaded = false
    private var mAllScheduleCategoryLoaded = false
    /**
     * The presenter receives this view model as its AddView, so save results come back through
     * onScheduleSaved and onSaveError.
     */
    private val mSchedulePresenter = SchedulePresenter(this)
    private var mScheduleCategoryHelper = CategoryRepository(
        application,
        WMApplication.getApp().daoSession
    )
    /**
     * The presenter reports back to this object through loadPlanCategorysComplete, onTodoChanged
     * and onPlanSelected.
     */
    private var mPlanPresenter = PlanPresenter(this, PlanRepository(CategoryRepositoryImpl()))
    /**
     * Assigned in init by initDateTextDetector, before detectDateText or onCleared can run.
     */
    private lateinit var mDateTextDetector: DateTextDetector
    /**
     * Null until setView is called, and every view call below is skipped while it is null or
     * collected.
     */
    private var mViewReference: WeakReference<QuickCreateView>? = null
    private var mInputTextBackup = ""
    private var mInputCursorPosition = 0
    private var mShouldBackupInput = false
    private var mVoiceOutPath: String? = null
    var isVoiceInputStarted = false
    // 是否正在使用语音输入
    var voiceInputting = false

    /**
     * Stays empty until the category query delivers, so findScheduleCategory returns null before
     * then.
     */
    private var mAllScheduleCategory = emptyList<ScheduleCategory>()
    private var mAllPlanCategory = emptyList<PlanCategory>()

    /**
     * Empty until the first loaded category arrives, and createSchedule uses colour index 0 while
     * it is null.
     */
    val scheduleCategory = MutableLiveData<ScheduleCategory>()
    val scheduleStartTime = MutableLiveData<Long>()
    val scheduleEndTime = MutableLiveData<Long>()
    val scheduleAllDay = MutableLiveData<Boolean>()

    val planCategory = MutableLiveData<PlanCategory>()
    /**
     * While true, createPlan stores 0 for repeatType and alarmTime, whatever planStartTime holds.
     */
    val planNoStartTime = MutableLiveData<Boolean>()
    val planStartTime = MutableLiveData<Long>()
    val planAllDay = MutableLiveData<Boolean>()

    /**
     * Chooses which entity commitCreate builds and which LiveData fields the detector callback
     * updates.
     */
    var createType = QuickCreateDialogActivity.CreateType.SCHEDULE


    init {
        val scheduleStartTime = computeStartTime()
        this.scheduleStartTime.value = scheduleStartTime
        // The default schedule lasts one hour, so a start of 14:00 gives an end of 15:00.
        this.scheduleEndTime.value = scheduleStartTime + (1000 * 60 * 60).toLong()
        this.scheduleAllDay.value = false

        this.planCategory.value = PlanCategory(ResourceUtils.getString(R.string.plan_category_inbox_name), CategoryType.ID_COLLECT_BOX)
        this.planNoStartTime.value = true
        // Filled with the current time, but planNoStartTime is true, so the value is not stored
        // unless detection clears that flag.
        this.planStartTime.value = System.currentTimeMillis()
        this.planAllDay.value = false
        initDateTextDetector()
        loadAllScheduleCategory()
    }

    // 备份输入框状态
    private fun backupInputState() {
        mInputTextBackup = mViewReference?.get()?.inputText ?: ""
        mInputCursorPosition = mViewReference?.get()?.cursorPosition ?: 0
    }

    /**
     * Disposing keeps the category callback from writing LiveData after clearing, and release
     * frees the detector.
     */
    override fun onCleared() {
        mLoadAllScheduleCategoryDisposable?.dispose()
        mDateTextDetector.release()
    }

    /*
     * 根据当前时间计算得到开始时间
     */
    private fun computeStartTime(): Long {
        val calendar = Calendar.getInstance()
        // The minute is read before it is zeroed, so the rounding below uses the real minute.
        val minute = calendar[Calendar.MINUTE]
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0

        // 半小时以后的时间设置到下一小时去
        if (minute > 30) {
            calendar.add(Calendar.HOUR_OF_DAY, 1)
        }
        return calendar.timeInMillis
    }

    private fun createSchedule() {
        val schedule = ScheduleEntity()
        // The schedule table keeps the account in SID (the title field) and the category as its
        // colour type (COLOR); it has no time-zone column.
        schedule.title = Account.getCurrentSid()
        // The content is the raw input text, or empty when the view is gone.
        schedule.content = mViewReference?.get()?.inputText ?: ""

        val schCategory = scheduleCategory.value
        if (schCategory == null) {
            schedule.colorIndex = 0
        } else {
            // coerceAtLeast(0) maps any negative colour type to index 0, the same index used when
            // no category is set.
            schedule.colorIndex = CalendarColorUtils.getColorType(ScheduleCategoryColors.getColor(schCategory)).coerceAtLeast(0)
        }

        schedule.isAllDay = scheduleAllDay.value ?: false
        // The LiveData hold milliseconds but the entity stores seconds. The !! relies on init
        // having set both values.
        schedule.startTime = scheduleStartTime.value!! / 1000
        schedule.endTime = scheduleEndTime.value!! / 1000
        schedule.location = ""
        val currentTime = Date().time / 1000
        schedule.syncTime = currentTime
        schedule.modifyTime = currentTime
        // For all-day entries both bounds are recomputed from the millisecond values, moving the
        // start to the start of its day and the end to the end of its day, then divided by 1000 as
        // in the timed case.
        if (schedule.isAllDay) {
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = scheduleStartTime.value!!
            DateUtils.startOfDay(calendar)
            schedule.startTime = calendar.timeInMillis / 1000

            calendar.timeInMillis = scheduleEndTime.value!!
            DateUtils.endOfDay(calendar)
            schedule.endTime = calendar.timeInMillis / 1000
        }
        mSchedulePresenter.addSchedule(schedule)
    }


    private fun loadAllScheduleCategory() {
        // Disposing the previous subscription means only the latest load's result is ever applied.
        mLoadAllScheduleCategoryDisposable?.dispose()
        // The query runs on the io scheduler and delivers on the main thread, so the LiveData
        // value can be set directly.
        mLoadAllScheduleCategoryDisposable = mScheduleCategoryHelper.loadCategories(TimeUtils.getLoginUserId())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { it: List<ScheduleCategory> ->
                mAllScheduleCategoryLoaded = true
                // The first category becomes the default selection. An empty list keeps the
                // current selection but still marks the load as done.
                mAllScheduleCategory = it.toList()
                if (it.isNotEmpty()) {
                    this.scheduleCategory.value = it[0]
                }
            }
    }

    // 更新日程的时间
    private fun updateScheduleTime(startTime: Long?, endTime: Long?, allDay: Boolean) {
        // A null from the detector falls back to the rounded current time for the start and start
        // plus one hour for the end, so a start of 9:00 with a null end gives 10:00.
        this.scheduleStartTime.value = startTime ?: computeStartTime()
        this.scheduleEndTime.value = endTime ?: (this.scheduleStartTime.value!! + (1 * 60 * 60 * 1000))
        this.scheduleAllDay.value = allDay
    }

    private fun updatePlanStartTime(startTime: Long?, allDay: Boolean) {
        // A null or non-positive start only raises the flag, and planStartTime and planAllDay keep
        // their previous values.
        if (startTime == null || startTime <= 0) {
            this.planNoStartTime.value = true
            return
        }
        this.planNoStartTime.value = false
        this.planStartTime.value = startTime
        this.planAllDay.value = allDay
    }

    private fun createPlan() {

        val planEntity = Plan()
        // The plan table keeps the account in SID (the location field); it has no default
        // reminder time (9 hours) or show-in-today flag, so those two settings have no place.
        planEntity.location = Account.getCurrentSid()
        planEntity.createTime = Date()
        // 如果没有待办的内容，那么显示为（未知待办）
        planEntity.name = mViewReference?.get()?.inputText ?: "（未知待办）"
        planEntity.priority = 0
        planEntity.done = false
        planEntity.remark = ""
        val noStartTime = planNoStartTime.value ?: false
        val planStartAt = planStartTime.value ?: 0L
        // A time is stored only when the flag is off and the start is positive. Otherwise both
        // type and value are 0.
        // The date flag is repeatType and the time alarmTime.
        if (!noStartTime && planStartAt > 0) {
            planEntity.repeatType = 1
            planEntity.alarmTime = planStartAt
        } else {
            planEntity.repeatType = 0
            planEntity.alarmTime = 0L
        }
        // The time-of-day flag (repeatInterval) is 0 for all-day and 1 for timed.
        planEntity.repeatInterval = if (planAllDay.value ?: false) 0 else 1
        // Without a chosen category the plan goes to the collect box id.
        val planCate = planCategory.value?.id ?: CategoryType.ID_COLLECT_BOX
        mPlanPresenter.addPlan(planEntity, planCate)
    }

    fun commitCreate() {
        // Any other create type does nothing.
        when (createType) {
            QuickCreateDialogActivity.CreateType.SCHEDULE -> createSchedule()
            QuickCreateDialogActivity.CreateType.PLAN -> createPlan()
            else -> {
            }
        }
    }

    override fun onScheduleSaved(schedule: ScheduleEntity?) {
        mViewReference?.get()?.showToast("日程创建成功")
        // 通知小部件
        WMCalendarSchAppWidgetProvider.update()
        // 通知小组件
        WidgetUtils.updateAll()
        // The dialog closes after success, and onSaveError also closes it after showing the error.
        mViewReference?.get()?.dismiss()
    }

    /**
     * Success and failure both dismiss the view, and only the message shown differs.
     */
    override fun onSaveError(e: Throwable?) {
        mViewReference?.get()?.showError("日程创建失败")
        mViewReference?.get()?.dismiss()
    }

    override fun onTodoChanged(cate: PlanCategory) {
        planCategory.value = cate
    }


    private fun initDateTextDetector() {
        mDateTextDetector =
            DateTextDetector { positions: List<Pair<Int, Int>>?, startTime: Long?, endTime: Long?, allDay: Boolean ->
                // 清除其他高亮区域
                mViewReference?.get()?.clearDateHighlights()
                // Detection can finish after further typing, so a result whose text no longer
                // matches the input is dropped, with highlights already cleared above.
                if (mDateTextDetector.text != mViewReference?.get()?.inputText) return@DateTextDetector

                // 给匹配到文本的高亮部分
                positions?.forEach { it ->
                    if (it.first < 0) return@forEach
                    // Each pair is a start and a length, so (3, 5) highlights the range 3 to 8.
                    mViewReference?.get()?.highlightRange(it.first, it.first + it.second)
                }
                // Detected times go only to the fields of the active create type.
                if (createType == QuickCreateDialogActivity.CreateType.SCHEDULE) {
                    updateScheduleTime(startTime, endTime, allDay)
                } else if (createType == QuickCreateDialogActivity.CreateType.PLAN) {
                    updatePlanStartTime(startTime, allDay)
                }

            }
    }

    fun getAllPlanCategory() {
        // On the first call nothing is shown here, and the list appears later through
        // loadPlanCategorysComplete.
        if (mAllPlanCategoryLoaded) mViewReference?.get()?.showPlanCategories(this.mAllPlanCategory)
        else loadAllPlanCategory()
    }

    private fun loadAllPlanCategory() {
        mPlanPresenter.loadPlanCategories()
    }

    fun findScheduleCategory(categoryId: Long): ScheduleCategory? {
        // A linear search of the cached list, returning null when nothing is loaded or the id is
        // absent.
        return mAllScheduleCategory.firstOrNull { it.id == categoryId }
    }

    override fun loadPlanCategorysComplete(cates: List<PlanCategory>) {
        mAllPlanCategoryLoaded = true
        // Replaces the cache and shows it each time the presenter reports.
        this.mAllPlanCategory = cates
        mViewReference?.get()?.showPlanCategories(mAllPlanCategory)
    }

    override fun onPlanSelected(plan: Plan) {
        mViewReference?.get()?.showToast("待办创建成功")
        // 通知小部件
        val context = WMApplication.getApp()
        WMTodoAppWidgetProvider.refreshList(context)
        WMTodoGrade4AppWidgetProvider.sendUpdateForAllGrades(context)
        // 通知小组件
        WidgetUtils.updateAll()
        mViewReference?.get()?.dismiss()

    }

    fun setPlanCategory(categoryId: Long) {
        // The built-in ids get fixed local names without a lookup, and only the collect box name
        // in init comes from resources.
        if (categoryId == CategoryType.ID_COLLECT_BOX) {
            planCategory.value = PlanCategory("收集箱", CategoryType.ID_COLLECT_BOX)
        } else if (categoryId == CategoryType.ID_NEXT_STEP) {
            planCategory.value = PlanCategory("下一步", CategoryType.ID_NEXT_STEP)
        } else if (categoryId == CategoryType.ID_FUTURE) {
            planCategory.value = PlanCategory("将来处理", CategoryType.ID_FUTURE)
        } else if (categoryId == CategoryType.ID_COLLECTED) {
            planCategory.value = PlanCategory("已收藏", CategoryType.ID_COLLECTED)
        } else if (categoryId == CategoryType.ID_ARCHIVED) {
            planCategory.value = PlanCategory("归档", CategoryType.ID_ARCHIVED)
        } else {
            // Categories outside the built-in ids are resolved asynchronously, and the result
            // arrives in onTodoChanged.
            mPlanPresenter.loadCategory(categoryId)
        }
    }

    fun detectDateText(text: CharSequence?) {
        // Each flag suppresses detection only while its own type is active.
        if (createType == QuickCreateDialogActivity.CreateType.SCHEDULE && disableDetectScheduleText) return
        if (createType == QuickCreateDialogActivity.CreateType.PLAN && disableDetectPlanText) return
        // Null, empty or whitespace-only text never reaches the detector, so earlier highlights
        // and times remain in place.
        if ((text == null) || text.isEmpty() || text.isBlank()) return
        mDateTextDetector.detect(text.toString())
    }

    /**
     * Implemented by the hosting dialog and reached only through the weak reference.
     */
    interface QuickCreateView {
        fun highlightRange(start: Int, end: Int)
        fun clearDateHighlights()
        val inputText: String?
        val cursorPosition: Int
        fun showToast(message: String)
        fun showError(text: String)
        fun dismiss()
        fun showPlanCategories(cates: List<PlanCategory>)
    }

    /**
     * Replaces any earlier view. Without a view, commits use empty content or the fallback name,
     * and toasts and dismiss are skipped.
     */
    fun setView(view: QuickCreateView) {
        mViewReference = WeakReference(view)
    }
}
