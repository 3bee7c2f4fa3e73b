/*
 * Edits one stored plan. onActivityCreated reads the plan id from the arguments and asks the
 * presenter to load it, and the presenter answers through onPlanChanged or onLoadError.
 * onPlanChanged fills the form, resolves the category and loads the plan's reminders on an IO
 * thread. Saving copies the form values back into the loaded plan and sends it to the presenter as
 * a single update, a new repeat series or a scoped repeat update. Deleting works the same way,
 * through a plain confirmation or a scope choice. The presenter's success callbacks post change
 * events, close the activity and refresh the home-screen widgets.
 */
package cn.cynevik.calendar.android.plan.fragment

import cn.cynevik.calendar.android.event.DataChangeEvent
import cn.cynevik.calendar.android.plan.presenter.PlanListeners
import cn.cynevik.calendar.android.plan.presenter.PlanPresenter
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import cn.cynevik.calendar.android.util.DialogHelper
import cn.cynevik.assistant.android.main.WMApplication
import cn.cynevik.assistant.android.widget.BottomDialog
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.view.MCAlertDialog
import cn.cynevik.calendar.android.widget.WMTodoAppWidgetProvider
import cn.cynevik.calendar.android.widget.WMTodoGrade4AppWidgetProvider
import cn.cynevik.calendar.android.notice.entity.EventReminder
import cn.cynevik.calendar.android.util.KeyboardUtils
import cn.cynevik.calendar.android.util.ToastUtils
import cn.cynevik.calendar.android.notice.core.ReminderDataSource
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import cn.cynevik.calendar.android.notice.helper.ReminderListHelper
import cn.cynevik.calendar.android.util.ResourceUtils
import cn.cynevik.calendar.android.util.ViewUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import cn.cynevik.calendar.android.util.TimeUtils
import cn.cynevik.calendar.android.plan.store.DbPlanStore as CategoryRepository
import cn.cynevik.calendar.android.plan.store.ReminderPlanStore as PlanRepository
import cn.cynevik.calendar.android.plan.entity.Plan as PlanEntity
import cn.cynevik.calendar.android.plan.event.PlanCategoryMoveEvent
import cn.cynevik.calendar.android.plan.event.PlanChangeEvent
import cn.cynevik.calendar.android.plan.entity.PlanCategory
import cn.cynevik.calendar.android.plan.event.PlanRefreshEvent

/**
 * Edits one existing plan. planSource stays null until onPlanChanged runs, and until then save,
 * delete and reminder binding all do nothing.
 */
class PlanEditFragment : PlanInputBaseFragment(), PlanListeners.OnPlanChangedListener, PlanListeners.OnPlansMovedListener,
    PlanListeners.OnPlansUpdatedListener, PlanListeners.OnLoadErrorListener {

    /**
     * The presenter is built with this fragment as its callback target, and update() also reads
     * its repository to work out the alarm level.
     */
    private val presenter = PlanPresenter(this, PlanRepository(CategoryRepository()))
    private var planSource: PlanEntity? = null
    /**
     * Holds the reminders from the last completed load and is empty until a load finishes.
     */
    private var storedReminders: List<EventReminder> = emptyList()
    /**
     * This is assigned in onCreate, which must run before loadReminders reads it.
     */
    private lateinit var eventReminderDataSource: ReminderDataSource
    /**
     * Holds the subscription of the latest reminder load, so a newer load can cancel the older one
     * before it overwrites the lists.
     */
    private var remindersDisposable: Disposable? = null

    companion object {

        /**
         * The id is stored under "plan_id", the key onActivityCreated reads back.
         */
        fun newInstance(planId: Long): PlanEditFragment {
            val fragment = PlanEditFragment()
            val bundle = Bundle()
            bundle.putLong("plan_id", planId)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The data source is built from the application's shared DAO session.
        val daoSession = WMApplication.getApp().daoSession
        eventReminderDataSource = ReminderDataSource(daoSession)
    }

    override fun setupListeners() {
        super.setupListeners()
        // The !! throws if the inflated layout has no delete_btn.
        findViewCached<View>(R.id.delete_btn)!!.setOnClickListener { v -> onDeleteClick(v) }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setTitleRes(R.string.plan_edit)

        // The delete button is made visible here, and onDeleteClick handles its taps.
        ViewUtils.show(findViewCached<View>(R.id.delete_btn))

        val arguments = arguments
        if (arguments != null) {
            // getLong returns 0 when "plan_id" is absent, so the presenter is then asked for id 0.
            val planId = arguments.getLong("plan_id")
            presenter.loadPlan(planId)
        }
    }

    override fun onRightClick(v: View) {
        KeyboardUtils.hideSoftInput(etContent)
        // Null, empty or whitespace-only content shows a toast and nothing is saved.
        if (etContent.text.isNullOrBlank()) {
            ToastUtils.show(activity, "内容不能为空")
            return
        }
        save()
    }

    private fun save() {
        // Nothing is saved before a plan has loaded.
        if (planSource != null) {
            if (planSource!!.isRepeating) {
                // For a repeating plan, the scope the user picks in the dialog is passed on to
                // update.
                DialogHelper.showChangeScopeDialog(parentFragmentManager) { update(it) }
            } else {
                // A non-repeating plan passes 1, but update() checks isRepeating first, so its
                // non-repeating branch never reads the scope.
                update(1)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPlanCategoryMoveEvent(event: PlanCategoryMoveEvent) {
        // The plan is reloaded by id after a category move, so the form and planSource show the
        // stored state again.
        planSource?.let {
            presenter.loadPlan(it.id.toLong())
        }
    }

    private fun update(scope: Int) {
        planSource?.let {
            // The loaded entity is changed in place, so planSource holds the edited values even if
            // the save fails.
            it.setContent(etContent.text.toString())

            // Low maps to 1, middle to 2, high to 3 (the radios fillPlan checks). Anything else, including no
            // selection, maps to 0.
            val priority: Int = when (findViewCached<RadioGroup>(R.id.rg_level)!!.checkedRadioButtonId) {
                R.id.rb_low_level -> 1
                R.id.rb_mid_level -> 2
                R.id.rb_high_level -> 3
                else -> 0
            }

            it.setColor(priority)
            it.setRemark(findViewCached<EditText>(R.id.et_remark)!!.text.toString())
            // With a date set, the plan gets repeatType 1, that alarm time and repeatInterval 0
            // when all-day or 1 otherwise. For example, an all-day date gives (1, dateMillis, 0).
            // Without a date, all three are 0.
            if (dateMillis != null) {
                it.setRepeatType(1)
                it.setAlarmTime(dateMillis!!)
                it.setRepeatInterval(if (allDay) 0 else 1)
            } else {
                it.setRepeatType(0)
                it.setAlarmTime(0)
                it.setRepeatInterval(0)
            }

            // The status field takes the current repeatMode value.
            it.setStatus(repeatMode)
            it.setCategory(category)

            // The reminders are written only when they differ from the loaded ones.
            it.setRemindMode(defaultTime)
            if (ReminderListHelper.isChanged(storedReminders, reminders)) {
                it.setReminders(reminders)
                // The alarm time is set above before this call, so the level is computed from the
                // new time and the new reminders.
                it.setLevel(presenter.repository.alarmLevel(reminders, it.getAlarmTime()))
            }

            // A non-repeating plan with a positive repeat mode is converted into a repeating one. A
            // repeat mode of 0 saves it as a single plan.
            if (!it.isRepeating) {
                if (repeatMode > 0) {
                    // A repeatMode above 0 sends the plan to createRepeats instead of updatePlans.
                    presenter.createRepeats(it)
                } else {
                    presenter.updatePlans(listOf(it), null, 16)
                }
            } else {
                // scope chosen in the change-scope dialog
                when (scope) {
                    1 -> {
                        presenter.updatePlans(listOf(it), null, 16)
                    }
                    2, 3, 4 -> {
                        // Scopes 2, 3 and 4 go to updateRepeats, and any other value besides 1
                        // saves nothing.
                        presenter.updateRepeats(it, scope)
                    }
                }
            }
        }
    }

    /**
     * This runs for each load, including the reload after a category move, and it replaces
     * planSource and the form state each time.
     */
    override fun onPlanChanged(plan: PlanEntity) {
        planSource = plan
        planSource?.let {
            KeyboardUtils.hideSoftInput(etContent)
            it.fillPlan()

            // If the plan has no category object, one is built from its categoryId and a name
            // looked up for the current user.
            val category = it.category ?: PlanCategory(DialogHelper.getCategoryName(TimeUtils.getUserId(), it.categoryId), it.categoryId)

            this.category = category
            // defaultTime starts as the plan's remindMode, and update() writes it back with
            // setRemindMode.
            defaultTime = it.remindMode
            loadReminders(it)
        }
    }

    override fun onLoadError(throwable: Throwable) {
        // Any load failure shows a dialog that can only close the activity.
        showNotFoundDialog()
    }

    private fun loadReminders(planEntity: PlanEntity) {
        // Disposing the previous subscription keeps an older, slower load from overwriting the
        // results of a newer one.
        remindersDisposable?.dispose()
        remindersDisposable = Single.create<List<EventReminder>> { emitter ->
            emitter.onSuccess(eventReminderDataSource.getReminders(planEntity))
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe { data ->
            storedReminders = data
            // This list is kept so update() can tell whether the reminders changed.
            reminders = data
            // Both lists are set before the summary is redrawn.
            updateAlertSummary()
        }
    }

    private fun onDeleteClick(v: View) {
        // Taps before the plan has loaded are ignored.
        val plan = planSource ?: return
        // A repeat mode of 0 marks a non-repeating plan, which only needs a plain confirmation.
        // Repeating plans get a scope choice.
        if (repeatMode == 0) {
            MCAlertDialog.create(requireActivity())
                    .setMessageRes(R.string.sure_delete_this_plan)
                    .setPositiveButtonRes(R.string.delete) { dialog, _ ->
                        dialog.dismiss()
                        presenter.deletePlans(listOf(plan), null)
                    }
                    .setNegativeButtonRes(R.string.cancel, null)
                    .show()
        } else {
            val bottomDialog = BottomDialog()
            // Menu index 0 deletes only this plan through deletePlans, and indexes 1, 2 and 3 go
            // to deleteRepeats with scopes 1, 2 and 3.
            bottomDialog.datas.addAll(ResourceUtils.getStringArray(R.array.plan_repeat_delete_scope_arrays))
            bottomDialog.setTitle(ResourceUtils.getString(R.string.delete_scope))
            bottomDialog.setOnItemClick { index, _ ->
                when(index) {
                    0 -> {
                        presenter.deletePlans(listOf(plan), null)
                    }
                    1 -> {
                        presenter.deleteRepeats(plan, 1)
                    }
                    2 -> {
                        presenter.deleteRepeats(plan, 2)
                    }
                    3 -> {
                        presenter.deleteRepeats(plan, 3)
                    }
                }
            }
            bottomDialog.show(requireFragmentManager(), "")
        }
    }

    /**
     * Reminders are bound to the plan's id only once a plan is loaded, but the list and summary
     * are replaced in every case.
     */
    override fun onRemindersChanged(planTimeId: Int, reminders: List<EventReminder>) {
        planSource?.let {
            defaultTime = planTimeId
            ReminderListHelper.bindReminders(reminders, TimeUtils.getUserId(), 4, 0L, it.id)
        }
        this.reminders = reminders
        updateAlertSummary()
    }

    /**
     * The reminder is only bound here and is not added to reminders.
     */
    override fun onReminderAdded(reminder: EventReminder) {
        planSource?.let {
            ReminderListHelper.bindReminder(reminder, TimeUtils.getUserId(), 4, 0L, it.id)
        }
    }

    /**
     * This expects at least one plan, because plans[0] throws on an empty list.
     */
    override fun onPlansMoved(plans: List<PlanEntity>, ids: List<Int>?, pos: Int) {
        fun refreshWidget() {
            val applicationContext = WMApplication.getApp()
            WMTodoAppWidgetProvider.refreshList(applicationContext)
            WMTodoGrade4AppWidgetProvider.sendUpdateForAllGrades(applicationContext)
        }

        // The widget refresh uses the application context, so it still works after the activity is
        // finishing.
        ResourceUtils.postEvent(PlanChangeEvent(isSwipe = false, planId = plans[0].id.toLong()))
        DataChangeEvent.post(4, 2, plans[0].id, plans[0].alarmTime)
        KeyboardUtils.hideSoftInput(etContent)
        // A refresh event is posted as well, but only when the first plan is repeating.
        if (plans[0].isRepeating) ResourceUtils.postEvent(PlanRefreshEvent())
        activity?.finish()
        refreshWidget()
    }

    override fun onPlansUpdated(plans: List<PlanEntity>, ids: List<Int>?) {
        fun refreshWidget() {
            val applicationContext = WMApplication.getApp()
            WMTodoAppWidgetProvider.refreshList(applicationContext)
            WMTodoGrade4AppWidgetProvider.sendUpdateForAllGrades(applicationContext)
        }

        // This posts the change event with isAdd set and carries no plan id, unlike onPlansMoved.
        ResourceUtils.postEvent(PlanChangeEvent(isSwipe = false, isAdd = true))
        DataChangeEvent.post(4, 3,
                plans[0].id, plans[0].alarmTime)
        activity?.finish()
        refreshWidget()
    }

    private fun showNotFoundDialog() {
        // Nothing is shown if the fragment is no longer attached to an activity.
        val context = activity ?: return
        // The dialog cannot be cancelled, so its single button, which finishes the activity, is
        // the only way out.
        MCAlertDialog.create(context)
                .setMessageText("未找到待办")
                .setSingleButton(true)
                .setNotCancelable()
                .setPositiveButton("确定") { dialog, which ->
                    dialog.dismiss()
                    context.finish()
                }
                .show()
    }
}
