package cn.cynevik.calendar.android.plan.fragment

import a3.DataChangeEvent
import a5.CategoryLoadView
import a5.ErrorListener
import a5.PlanListener
import a5.PlanPresenter
import android.os.Bundle
import android.view.View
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
import io.reactivex.disposables.Disposable
import cn.cynevik.calendar.android.notice.helper.ReminderListHelper
import kotlinx.android.synthetic.main.fragment_plan_edit.*
import cn.cynevik.calendar.android.util.ResourceUtils
import cn.cynevik.calendar.android.util.ViewUtils
import org.greenrobot.eventbus.ThreadMode
import rf.m_2
import cn.cynevik.calendar.android.plan.store.DbPlanStore as CategoryRepository
import cn.cynevik.calendar.android.plan.store.ReminderPlanStore as PlanRepository
import cn.cynevik.calendar.android.plan.entity.Plan as PlanEntity
import cn.cynevik.calendar.android.plan.event.PlanCategoryMoveEvent
import cn.cynevik.calendar.android.plan.event.PlanChangeEvent
import y4.PlanEvents

/**
 * Edits one existing plan. planSource stays null until onPlanLoaded runs, and until then save,
 * delete and reminder binding all do nothing.
 */
class PlanEditFragment : PlanInputBaseFragment(), CategoryLoadView, PlanListener, ErrorListener {

    private val presenter = PlanPresenter(this, PlanRepository(CategoryRepository()))
    private var planSource: PlanEntity? = null
    private var reminders: List<EventReminder> = emptyList()
    private lateinit var eventReminderDataSource: ReminderDataSource
    private var remindersDisposable: Disposable? = null

    companion object {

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
        val daoSession = WMApplication.getApp().daoSession
        eventReminderDataSource = ReminderDataSource(daoSession)
    }

    override fun setupListeners() {
        super.setupListeners()
        delete_btn.setOnClickListener { v -> onDeleteClick(v) }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setTitle(R.string.plan_edit)

        ViewUtils.show(delete_btn)

        val arguments = arguments
        if (arguments != null) {
            val planId = arguments.getLong("plan_id")
            presenter.loadPlan(planId)
        }
    }

    override fun onRightClick(v: View) {
        KeyboardUtils.hideSoftInput(et_content)
        // Whitespace-only content counts as empty and blocks saving.
        if (et_content.text.isNullOrBlank()) {
            ToastUtils.show(activity, "内容不能为空")
            return
        }
        save()
    }

    private fun save() {
        if (planSource != null) {
            // Only plans with a repeat source ask for a scope. A standalone plan is always saved
            // with scope 1.
            if (planSource!!.getRepeatSource() != null) {
                DialogHelper.showChangeScopeDialog(fragmentManager) { update(it) }
            } else {
                update(1)
            }
        }
    }

    /**
     * Reloads the plan after a category move so the form shows the new category.
     */
    @m_2(threadMode = ThreadMode.MAIN)
    fun onPlanCategoryMoveEvent(event: PlanCategoryMoveEvent) {
        planSource?.let {
            presenter.loadPlan(it.id.toLong())
        }
    }

    private fun update(scope: Int) {
        planSource?.let {
            it.setContent(et_content.text.toString())

            // Emergent maps to 1, urgent to 2, important to 3. Anything else, including no
            // selection, maps to 0.
            val remindLevel: Int = when (rg_level.checkedRadioButtonId) {
                R.id.rb_emergent -> 1
                R.id.rb_urgent -> 2
                R.id.rb_important -> 3
                else -> 0
            }

            it.setLevel(remindLevel)
            it.setRemark(et_remark.text.toString())
            if (getDefaultTime() != null) {
                val defaultTime = it.getPlanTime()
                val selectedTime = getDefaultTime()
                // The reminded flag is reset only when the chosen time differs from the stored
                // plan time. An unchanged time keeps the current flag.
                if (selectedTime == null || defaultTime != selectedTime) {
                    it.setReminded(false)
                }
                it.setTimeEnabled(1)
                it.setPlanTime(getDefaultTime()!!)
                it.setHasTimeOfDay(if (isAllDay()) 0 else 1)
            } else {
                it.setTimeEnabled(0)
                it.setPlanTime(0)
                it.setHasTimeOfDay(0)
            }

            it.setTimeId(getTimeId())
            val categorySelect = getCategorySelect()
            it.setCategoryId(categorySelect.id)
            it.setCategoryServerId(categorySelect.getServerId())
            it.setPlanCategory(getCategorySelect())

            it.setCategorySelects(getCategorySelects())

            // The alert position is written only if the loaded reminders contain it. Otherwise the
            // plan keeps its stored position.
            if (ReminderListHelper.containsPosition(reminders, getAlertPosition())) {
                it.setAlertPosition(getAlertPosition())
            }

            // A non-repeating plan with a positive timeId is converted into a repeating one. A
            // timeId of 0 saves it as a single plan.
            if (it.getRepeatSource() == null) {
                if (getTimeId() > 0) {
                    presenter.updateToRepeat(it, it.getPlanTime(), getTimeId())
                } else {
                    presenter.updatePlans(listOf(it), null, 16)
                }
            } else {
                // scope chosen in the change-scope dialog
                when (scope) {
                    // Any scope other than 1 to 4 matches no branch and saves nothing.
                    1 -> {
                        presenter.updatePlans(listOf(it), null, 16)
                    }
                    2 -> {
                        presenter.updateThisAndFuture(it, it.getPlanTime(), getTimeId())
                    }
                    3 -> {
                        presenter.updateAll(it, it.getPlanTime(), getTimeId())
                    }
                    4 -> {
                        presenter.updatePassed(it, it.getPlanTime(), getTimeId())
                    }
                }
            }
        }
    }

    override fun onPlanLoaded(plan: PlanEntity) {
        planSource = plan
        planSource?.let {
            KeyboardUtils.hideSoftInput(et_content)
            fillPlan(it)

            // When the plan carries no category object, it is looked up, or created, from
            // categoryId.
            val category = it.planCategory ?: DialogHelper.getCategoryOrCreateSysSafe(it.categoryId.toLong())

            setCategory(category)
            setDefaultTime(it.getTimeId())
            loadReminders(it)
        }
    }

    override fun onPlanLoadError(throwable: Throwable) {
        showNotFoundDialog()
    }

    private fun loadReminders(planEntity: PlanEntity) {
        // Disposing the earlier load stops a slower, older query from overwriting reminders from a
        // newer reload.
        remindersDisposable?.dispose()
        remindersDisposable = jc.q_2.c<List<EventReminder>> { emitter ->
            emitter.onSuccess(eventReminderDataSource.getPlanReminders(planEntity))
        }.l(fd.a_2.b()).g(lc.a_2.a()).i { data ->
            reminders = data
            // This list is kept so update() can check the alert position against it.
            setReminders(data)
            updateAlertSummary()
        }
    }

    private fun onDeleteClick(v: View) {
        val plan = planSource ?: return
        // A timeId of 0 marks a non-repeating plan, which only needs a plain confirmation.
        // Repeating plans get a scope choice.
        if (getTimeId() == 0) {
            MCAlertDialog.create(requireActivity())
                    .setMessageRes(R.string.sure_delete_this_plan)
                    .setPositiveButtonRes(R.string.delete) { dialog, _ ->
                        dialog.dismiss()
                        presenter.deletePlans(listOf(plan))
                    }
                    .setNegativeButtonRes(R.string.cancel, null)
                    .show()
        } else {
            val bottomDialog = BottomDialog()
            bottomDialog.datas.addAll(ResourceUtils.getStringArray(R.array.plan_repeat_delete_scope_arrays))
            bottomDialog.setTitle(ResourceUtils.getString(R.string.delete_scope))
            // The index order must match plan_repeat_delete_scope_arrays: 0 this plan, 1 passed, 2
            // this and future, 3 all.
            bottomDialog.setOnItemSelected { index, _ ->
                when(index) {
                    0 -> {
                        presenter.deletePlans(listOf(plan))
                    }
                    1 -> {
                        presenter.deletePassed(plan)
                    }
                    2 -> {
                        presenter.deleteThisAndFuture(plan)
                    }
                    3 -> {
                        presenter.deleteAll(plan)
                    }
                }
            }
            bottomDialog.show(requireFragmentManager(), "")
        }
    }

    /**
     * Reminders are bound to the plan's user, server id and local id. With no plan loaded they are
     * still shown, but unbound.
     */
    override fun onRemindersChanged(planTimeId: Int, reminders: List<EventReminder>) {
        planSource?.let {
            setDefaultTime(planTimeId)
            ReminderListHelper.bindReminders(reminders, it.getUserId(), 4, it.getServerId(), it.id.toLong())
        }
        setReminders(reminders)
        updateAlertSummary()
    }

    override fun onReminderAdded(reminder: EventReminder) {
        planSource?.let {
            ReminderListHelper.bindReminder(reminder, it.getUserId(), 4, it.getServerId(), it.id.toLong())
        }
    }

    override fun onPlansUpdated(plans: List<PlanEntity>, ids: List<Int>, pos: Int) {
        fun refreshWidget() {
            val applicationContext = WMApplication.getApp()
            WMTodoAppWidgetProvider.refreshList(applicationContext)
            WMTodoGrade4AppWidgetProvider.sendUpdateForAllGrades(applicationContext)
        }

        // Expects a non-empty list. Only the first plan's id and time go into the notifications.
        ResourceUtils.postEvent(PlanChangeEvent(isSwipe = false, planId = plans[0].id.toLong()))
        DataChangeEvent.notifyDataChange(4, 2, plans[0].id, plans[0].getPlanTime())
        KeyboardUtils.hideSoftInput(et_content)
        if (plans[0].getRepeatSource() != null) PlanEvents.notifyRepeatPlanChanged()
        activity?.finish()
        // The widget refresh uses the application context, so it still runs after the activity is
        // finished.
        refreshWidget()
    }

    override fun onPlansDeleted(plans: List<PlanEntity>, ids: List<Int>) {
        fun refreshWidget() {
            val applicationContext = WMApplication.getApp()
            WMTodoAppWidgetProvider.refreshList(applicationContext)
            WMTodoGrade4AppWidgetProvider.sendUpdateForAllGrades(applicationContext)
        }

        ResourceUtils.postEvent(PlanChangeEvent(isSwipe = false, isAdd = true))
        // Only the first deleted plan is reported, so the list must not be empty.
        DataChangeEvent.notifyDataChange(4, 3,
                plans[0].id, plans[0].getPlanTime())
        activity?.finish()
        refreshWidget()
    }

    private fun showNotFoundDialog() {
        val context = activity ?: return
        MCAlertDialog.create(context)
                .setMessageText("未找到待办")
                .setSingleButton(true)
                .setNotCancelable()
                .setPositiveButton("确定") { dialog, which ->
                    dialog.dismiss()
                    // With no plan to edit, the whole screen is closed.
                    context.finish()
                }
                .show()
    }
}
