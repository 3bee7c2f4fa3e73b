/*
 * Shows one plan's details and lets the user change its priority level, date, reminders, repeat
 * rule, category, done flag and favourite flag. readArguments asks PlanPresenter to load the plan
 * by local id, and the presenter answers through the listener methods this fragment implements.
 * onPlanChanged stores the plan, loads its reminders on an IO thread and binds the views. Each
 * edit first changes fragment fields (level, finishTime, allDay, repeatMode, category,
 * selectedReminders, mode); update() then copies them onto the plan and sends it to the presenter
 * as a plain update, a repeat update or a repeat creation. The repeat and category pickers reply
 * through EventBus events tagged with this fragment's description.
 */
package cn.cynevik.calendar.android.plan.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import cn.cynevik.assistant.android.main.WMApplication
import cn.cynevik.assistant.android.widget.BottomDialog
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.base.BaseFragment
import cn.cynevik.calendar.android.notice.activity.ReminderSettingActivity
import cn.cynevik.calendar.android.plan.activity.PlanEditActivity
import cn.cynevik.calendar.android.plan.activity.PlanMoveCategoryActivity
import cn.cynevik.calendar.android.plan.activity.PlanRepeatActivity
import cn.cynevik.calendar.android.plan.component.CommonSettingView
import cn.cynevik.calendar.android.plan.dialog.PlanTimePickerDialog
import cn.cynevik.calendar.android.view.MCAlertDialog
import cn.cynevik.calendar.android.widget.WMTodoAppWidgetProvider
import cn.cynevik.calendar.android.widget.WMTodoGrade4AppWidgetProvider
import cn.cynevik.calendar.android.notice.core.ReminderDataSource
import cn.cynevik.calendar.android.event.DataChangeEvent
import cn.cynevik.calendar.android.common.array
import cn.cynevik.calendar.android.common.getDrawable
import cn.cynevik.calendar.android.common.gone
import cn.cynevik.calendar.android.common.postEvent
import cn.cynevik.calendar.android.common.registerEventBus
import cn.cynevik.calendar.android.common.str
import cn.cynevik.calendar.android.common.unregisterEventBus
import cn.cynevik.calendar.android.common.visible
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import java.util.Date
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import cn.cynevik.calendar.android.plan.entity.CategoryType
import cn.cynevik.calendar.android.plan.entity.PlanCategory
import cn.cynevik.calendar.android.plan.entity.Plan as PlanEntity
import cn.cynevik.calendar.android.plan.entity.PlanIcons
import cn.cynevik.calendar.android.plan.event.PlanCategoryMoveEvent
import cn.cynevik.calendar.android.plan.event.PlanChangeEvent
import cn.cynevik.calendar.android.plan.event.PlanRefreshEvent
import cn.cynevik.calendar.android.plan.event.PlanMoveEvent
import cn.cynevik.calendar.android.plan.event.RepeatEvent
import cn.cynevik.calendar.android.plan.presenter.PlanListeners
import cn.cynevik.calendar.android.plan.presenter.PlanPresenter
import cn.cynevik.calendar.android.plan.util.SoundPlayer
import cn.cynevik.calendar.android.util.DialogHelper
import cn.cynevik.calendar.android.util.EventBusUtils
import cn.cynevik.calendar.android.util.TimeUtils
import cn.cynevik.calendar.android.notice.entity.EventReminder
import cn.cynevik.calendar.android.notice.helper.ReminderDuration
import cn.cynevik.calendar.android.notice.helper.ReminderListHelper
import cn.cynevik.calendar.android.plan.store.DbPlanStore as CategoryRepository
import cn.cynevik.calendar.android.plan.store.ReminderPlanStore as PlanRepository
import cn.cynevik.calendar.android.util.DateUtils

/**
 * Implements the presenter's listener interfaces, so the presenter built below with `this` can
 * deliver the loaded plan, the outcome of an update and load errors.
 */
class PlanDetailFragment : BaseFragment(), PlanListeners.OnPlanChangedListener, PlanListeners.OnPlansMovedListener,
    PlanListeners.OnLoadErrorListener {

    companion object {

        /**
         * The plan is loaded by its local id; serverId is kept in the arguments only.
         */
        fun newInstance(id: Long, serverId: Long): PlanDetailFragment {
            val f = PlanDetailFragment()
            val b = Bundle()
            // These keys must match the ones readArguments reads; a missing "id" would load id 0.
            b.putLong("id", id)
            b.putLong("server_id", serverId)
            f.arguments = b
            return f
        }

    }

    /**
     * Null until the presenter delivers a plan; every handler that needs it returns early while it
     * is null.
     */
    private var plan: PlanEntity? = null
    /**
     * Placeholder category until refreshPlan calls setCategory with the plan's real category.
     */
    private var category = PlanCategory(R.string.default_plan_category_name.str(), CategoryType.ID_COLLECT_BOX)

    /**
     * bindPlan never writes this calendar. The date picker therefore opens at the time last set
     * through setDateTime, or at the moment the fragment was created.
     */
    private val calendar = Calendar.getInstance()
    /**
     * Mirrors plan.color, from 0 to 3, one value per level radio button.
     */
    private var level = 0
    /**
     * Mirrors plan.status and is used as an index into the plan_repeat_item string array, so it
     * must stay within that array's bounds.
     */
    private var repeatMode = 0
    /**
     * The plan's alarm time, or null when the plan has no date; update() turns null into alarm
     * time 0.
     */
    private var finishTime: Long? = null
    /**
     * True for a date-only plan, which the entity stores as repeatInterval == 0.
     */
    private var allDay = false
    /**
     * Scope code for edits to a repeating plan, set from the scope dialogs and the picker events
     * and read only by update().
     */
    private var mode = 1

    /**
     * Built during construction with this fragment as listener.
     */
    private val planPresenter = PlanPresenter(this, PlanRepository(CategoryRepository()))

    /**
     * reminders holds the list as loaded; selectedReminders holds the pending edits. update()
     * writes reminders back only when ReminderListHelper reports that the two differ.
     */
    private var reminders: List<EventReminder> = emptyList()
    private var selectedReminders: List<EventReminder> = emptyList()
    private lateinit var eventReminderDataSource: ReminderDataSource
    private lateinit var pickReminderLauncher: ActivityResultLauncher<Intent>
    /**
     * The in-flight reminder load, kept so it can be disposed on reload or when the view is
     * destroyed.
     */
    private var loadDisposable: Disposable? = null

    override fun getLayoutId(): Int = R.layout.fragment_plan_detail

    /**
     * Binds every lateinit view field; any code that touches those fields must run after this
     * method.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        icon = findViewByIdNoNull(R.id.icon)
        tvContent = findViewByIdNoNull(R.id.tv_content)
        tvTimeCreate = findViewByIdNoNull(R.id.tv_time_create)
        ivTimeArrow = findViewByIdNoNull(R.id.iv_time_arrow)
        tvTimePeriod = findViewByIdNoNull(R.id.tv_time_period)
        clFinishTime = findViewByIdNoNull(R.id.cl_finish_time)
        tvTimeFinish = findViewByIdNoNull(R.id.tv_time_finish)
        llCate = findViewByIdNoNull(R.id.ll_cate)
        tvCate = findViewByIdNoNull(R.id.tv_cate)
        csDate = findViewByIdNoNull(R.id.cs_date)
        divider1 = findViewByIdNoNull(R.id.divider1)
        csAlert = findViewByIdNoNull(R.id.cs_alert)
        divider2 = findViewByIdNoNull(R.id.divider2)
        csRepeat = findViewByIdNoNull(R.id.cs_repeat)
        level0 = findViewByIdNoNull(R.id.level0)
        level1 = findViewByIdNoNull(R.id.level1)
        level2 = findViewByIdNoNull(R.id.level2)
        level3 = findViewByIdNoNull(R.id.level3)
        tvRemark = findViewByIdNoNull(R.id.tv_remark)
        llBtnFinish = findViewByIdNoNull(R.id.ll_btn_finish)
        ivCheck = findViewByIdNoNull(R.id.iv_check)
        llBtnFav = findViewByIdNoNull(R.id.ll_btn_fav)
        ivFav = findViewByIdNoNull(R.id.iv_fav)
    }

    /**
     * Runs after onViewCreated, so the views exist before clicks are bound and before a loaded
     * plan can be bound. The EventBus registration here is undone in onDestroy.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setTitleRes(R.string.title_activity_plan_detail)
        setRightTextRes(R.string.edit)
        registerEventBus(this)
        readArguments()
        bindClicks()
        bindLevelClicks()
        // Lets long plan content scroll inside the TextView.
        tvContent.movementMethod = ScrollingMovementMethod.getInstance()
    }

    /**
     * The result launcher is registered during creation because the Activity Result API requires
     * registration before the fragment is started.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        eventReminderDataSource = ReminderDataSource(WMApplication.getApp().daoSession)
        registerReminderLauncher()
    }

    private fun bindLevelClicks() {
        level0.setOnClickListener { setLevel(0) }
        level1.setOnClickListener { setLevel(1) }
        level2.setOnClickListener { setLevel(2) }
        level3.setOnClickListener { setLevel(3) }
    }

    /**
     * Ignores a click on the level already set. When the scope dialog is cancelled it calls
     * setLevel(orig) with skipNextUpdate set: the radios revert, and showLevelPicker clears the
     * flag without saving.
     */
    private fun setLevel(newLevel: Int) {
        if (newLevel == level) return
        level = newLevel
        updateLevelRadios()
        showLevelPicker { update() }
    }

    /**
     * Checks exactly one radio for levels 0 to 3; any other value leaves the radios as they are.
     */
    private fun updateLevelRadios() {
        when (level) {
            0 -> {
                level0.isChecked = true; level1.isChecked = false; level2.isChecked = false; level3.isChecked = false
            }

            1 -> {
                level0.isChecked = false; level1.isChecked = true; level2.isChecked = false; level3.isChecked = false
            }

            2 -> {
                level0.isChecked = false; level1.isChecked = false; level2.isChecked = true; level3.isChecked = false
            }

            3 -> {
                level0.isChecked = false; level1.isChecked = false; level2.isChecked = false; level3.isChecked = true
            }
        }
    }

    /**
     * Non-cancelable dialog whose only button closes the host activity. Does nothing if the
     * fragment is detached.
     */
    private fun showNotFoundDialog() {
        val activity = activity ?: return
        MCAlertDialog.create(activity)
            .setMessageText("未找到待办")
            .setSingleButton(true)
            .setNotCancelable()
            .setPositiveButton("确定") { dialog, _ ->
                dialog.dismiss()
                activity.finish()
            }.show()
    }

    private fun bindClicks() {
        csDate.setOnClickListener { openDatePicker() }
        csRepeat.setOnClickListener { openRepeatPicker() }
        csAlert.setOnClickListener { openReminderPicker() }
        llCate.setOnClickListener { openCategoryPicker() }
        // Flips the done flag, plays the completion sound when the plan becomes done, then saves
        // the plan through update().
        llBtnFinish.setOnClickListener {
            plan?.let { p ->
                p.done = !p.done
                if (p.done) {
                    SoundPlayer.getInstance().playDone()
                    p.setRepeatType(0)
                } else {
                    p.setRepeatType(1)
                }
                update()
            }
        }
        // The entity's allDay flag serves as the favourite flag here, as the ivFav icon in
        // bindPlan shows. Removing a favourite asks for confirmation first; adding one saves at
        // once.
        llBtnFav.setOnClickListener {
            plan?.let { p ->
                if (p.allDay) {
                    MCAlertDialog.create(requireActivity())
                        .setMessageRes(R.string.plan_cancel_fav_dialog_content)
                        .setPositiveButtonRes(R.string.action_ok) { dialog, _ ->
                            dialog.dismiss()
                            p.setAllDay(!p.allDay)
                            planPresenter.updatePlans(listOf(p), null, 4)
                        }
                        .show()
                } else {
                    p.setAllDay(!p.allDay)
                    planPresenter.updatePlans(listOf(p), null, 4)
                }
            }
        }
    }

    /**
     * Presenter callback after loadPlan; each reload also reloads the reminders and rebinds all
     * views.
     */
    override fun onPlanChanged(plan: PlanEntity) {
        this.plan = plan
        subscribeReminders(plan)
        refreshPlan()
    }

    /**
     * Disposes any earlier load first, so an older, slower query cannot overwrite a newer result.
     * Both lists get the same value, so isChanged reports no change until the user edits the
     * reminders.
     */
    private fun subscribeReminders(plan: PlanEntity) {
        loadDisposable?.dispose()
        loadDisposable = Single.create<List<EventReminder>> { emitter ->
            emitter.onSuccess(eventReminderDataSource.getReminders(plan))
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { value ->
                reminders = value
                selectedReminders = value
                updateAlertSummary()
            }
    }

    /**
     * When the plan has no category object, builds one from categoryId, with the name looked up
     * through DialogHelper for the current user.
     */
    private fun refreshPlan() {
        val p = plan ?: return
        bindPlan(p)
        val cat = p.category ?: PlanCategory(DialogHelper.getCategoryName(TimeUtils.getUserId(), p.categoryId), p.categoryId)
        setCategory(cat)
    }

    /**
     * Derives all visible state from the entity and resets the fragment's edit fields (finishTime,
     * allDay, level, repeatMode) from it, which discards edits that were not saved.
     */
    private fun bindPlan(plan: PlanEntity) {
        tvContent.text = plan.content
        val remark = plan.remark
        if (!remark.isNullOrBlank()) {
            tvRemark.visible()
            tvRemark.text = plan.remark
        } else {
            tvRemark.gone()
        }
        // An iconIndex of -1 or less means no icon, so the icon view is hidden.
        if (plan.iconIndex > -1) {
            icon.visible()
            icon.setImageResource(PlanIcons.getIconRes(plan.iconIndex))
            icon.background = PlanIcons.getIconBgRes(plan.iconIndex).getDrawable()
        } else {
            icon.gone()
        }
        csAlert.setChecked(plan.hasDate())
        if (plan.hasDate()) {
            csAlert.visible()
            divider1.visible()
            divider2.visible()
            csRepeat.visible()
            val c = Calendar.getInstance()
            c.timeInMillis = plan.alarmTime
            val date = DateUtils.formatDay(c, false, true)
            val time = DateUtils.formatTime(c)
            // A date-only plan shows just the date. A timed plan shows the date and the time, for
            // example the date text followed by its time text.
            if (plan.repeatInterval == 0) {
                csDate.setSecondTitleText(date)
            } else {
                csDate.setSecondTitleText("$date $time")
            }
            finishTime = plan.alarmTime
        } else {
            csDate.setSecondTitleText(R.string.plan_date_not_set.str())
            finishTime = null
        }
        // Example: repeatInterval 0 gives allDay = true, and any other value gives false.
        allDay = plan.repeatInterval == 0
        level = plan.color
        updateLevelRadios()
        repeatMode = plan.status
        // plan.status is used directly as the array index; a status outside the array throws.
        csRepeat.setSecondTitleText(R.array.plan_repeat_item.array()[plan.status])
        tvTimeCreate.text = DateUtils.getFormat("yyyy-M-d HH:mm").format(plan.createTime)
        val f = plan.completeTime
        // The completion row appears only when the plan is done and has a completion time. The
        // duration shown is measured from createTime to completeTime. Every rebind of a done plan
        // replays the 500 ms fade-in.
        if (plan.done && null != f) {
            clFinishTime.visible()
            ivTimeArrow.visible()
            tvTimePeriod.visible()
            tvTimeFinish.text = DateUtils.getFormat("yyyy-M-d HH:mm").format(f)
            tvTimePeriod.text = DateUtils.formatDuration(plan.createTime.time, f.time)
            val arrowAnimation = AlphaAnimation(0.0f, 1.0f)
            arrowAnimation.setDuration(500)
            ivTimeArrow.startAnimation(arrowAnimation)
            val periodAnimation = AlphaAnimation(0.0f, 1.0f)
            periodAnimation.setDuration(500)
            tvTimePeriod.startAnimation(periodAnimation)
            val finishTimeAnimation = AlphaAnimation(0.0f, 1.0f)
            finishTimeAnimation.setDuration(500)
            clFinishTime.startAnimation(finishTimeAnimation)
        } else {
            clFinishTime.gone()
            ivTimeArrow.gone()
            tvTimePeriod.gone()
        }
        ivCheck.setImageResource(if (plan.done) R.drawable.ic_check_box_white_24dp else R.drawable.ic_check_box_outline_blank_white_24dp)
        ivFav.setImageResource(if (plan.allDay) R.drawable.plan_icon_fav_white else R.drawable.plan_icon_fav_outline_white)
        updateAlertSummary()
    }

    /**
     * Builds the summary from selectedReminders rather than the saved list, so the row shows
     * pending edits before they are saved.
     */
    private fun updateAlertSummary() {
        val p = plan ?: return
        csAlert.setSecondTitleText(ReminderListHelper.getSummary(p.repeatInterval == 0, p.remindMode, selectedReminders))
    }

    private fun setCategory(cate: PlanCategory) {
        category = cate
        // Shows the category icon at the start of the text and a forward arrow at the end.
        tvCate.setCompoundDrawablesRelativeWithIntrinsicBounds(DialogHelper.getCategoryIcon(cate.id, cate.type), 0, R.drawable.ic_arrow_forward_ios_white_24dp, 0)
        tvCate.text = cate.name
    }

    /**
     * Expects at least one plan and uses the first; indexing an empty list throws. The "self_ud"
     * tag makes onPlanUpdateEvent ignore this fragment's own change event, so a save does not
     * trigger a second load.
     */
    override fun onPlansMoved(plans: List<PlanEntity>, list: List<Int>?, i: Int) {
        postEvent(PlanChangeEvent("self_ud", false))
        DataChangeEvent.post(4, 2, plans[0].id, plans[0].alarmTime)
        plan = plans[0]
        // An extra refresh event is posted only for repeating plans.
        if (plan?.isRepeating == true) {
            postEvent(PlanRefreshEvent())
        }
        refreshPlan()
        val context = WMApplication.getApp()
        // Home-screen widgets are refreshed so they show the saved change.
        WMTodoAppWidgetProvider.refreshList(context)
        WMTodoGrade4AppWidgetProvider.sendUpdateForAllGrades(context)
    }

    /**
     * Any load error is shown as "not found", and that dialog closes the activity.
     */
    override fun onLoadError(throwable: Throwable) {
        showNotFoundDialog()
    }

    /**
     * The title bar's right button opens the editor for the loaded plan and does nothing until a
     * plan has loaded.
     */
    override fun onRightClick(v: View?) {
        val p = plan ?: return
        PlanEditActivity.start(requireActivity(), p.id)
    }

    /**
     * Mirrors the registration in onActivityCreated and releases the presenter's work.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterEventBus(this)
        planPresenter.dispose()
    }

    // Set when the scope dialog is cancelled, so restoring the old level does not ask again
    private var skipNextUpdate = false

    /**
     * Non-repeating plans save at once through the callback. Repeating plans first ask for an edit
     * scope, and the chosen index maps 0→1, 1→2, 2→4 and 3→3, with any other index giving 2.
     * Example: picking the third row sets mode 4, which update() sends as updateRepeats(p, 5).
     */
    private fun showLevelPicker(callback: () -> Unit) {
        if (skipNextUpdate) {
            skipNextUpdate = false
            return
        }
        val p = plan ?: return
        if (p.isRepeating) {
            val bottomDialog = BottomDialog()
            bottomDialog.datas.addAll(R.array.plan_effective_scopes.array())
            bottomDialog.title = R.string.plan_edit_mode.str()
            bottomDialog.setOnItemClick { index, _ ->
                mode = when (index) {
                    0 -> 1
                    1 -> 2
                    2 -> 4
                    3 -> 3
                    else -> 2
                }
                callback()
            }
            // Captured before the dialog opens, because cancelling restores the level the plan had
            // when the dialog appeared.
            val orig = p.color
            bottomDialog.setOnCancel {
                skipNextUpdate = true
                setLevel(orig)
            }
            bottomDialog.show(requireFragmentManager(), "")
            return
        }
        callback()
    }

    /**
     * Copies the edit fields onto the plan and chooses how to save it. The repeat type becomes 0
     * with no date; with a date it becomes 1, or 0 when the plan is done. The alarm time becomes 0
     * when there is no date.
     */
    private fun update() {
        val p = plan ?: return
        p.setColor(level)
        val fin = finishTime
        if (fin != null) {
            // A changed time clears the notified flag, except on a finished plan.
            p.setRepeatType(if (p.done) 0 else 1)
            p.setAlarmTime(fin)
        } else {
            p.setRepeatType(0)
            p.setAlarmTime(0L)
        }
        // Stores timed plans as 1 and date-only plans as 0, the inverse of how bindPlan reads the
        // value.
        p.setRepeatInterval(if (allDay.not()) 1 else 0)
        p.setStatus(repeatMode)
        p.setCategory(category)
        // Reminders and the alarm level are rewritten only when the user changed the reminder
        // list.
        if (ReminderListHelper.isChanged(reminders, selectedReminders)) {
            p.setReminders(selectedReminders)
            p.setLevel(planPresenter.repository.alarmLevel(selectedReminders, p.getAlarmTime()))
        }

        // For a repeating plan, mode 1 updates this plan alone, modes 2 and 3 pass through to
        // updateRepeats, and mode 4 becomes code 5; any other mode sends nothing.
        if (p.isRepeating) {
            when (mode) {
                1 -> planPresenter.updatePlans(listOf(p), null, 16)

                2, 3 -> planPresenter.updateRepeats(p, mode)

                4 -> planPresenter.updateRepeats(p, 5)

            }
        } else {
            // A plan that was not repeating but now has a repeat rule is saved through
            // createRepeats instead.
            if (repeatMode > 0) {
                planPresenter.createRepeats(p)
            } else {
                planPresenter.updatePlans(listOf(p), null, 16)
            }
        }
    }

    /**
     * Loads by the local id (getLong returns 0 for a missing key). The tree's plans carry no server
     * id, so "server_id" is not read.
     */
    private fun readArguments() {
        arguments?.let {
            val id = it.getLong("id")
            // The presenter answers through onPlanChanged or onLoadError.
            planPresenter.loadPlan(id)
        }
    }

    /**
     * Passes an empty list, the current category, whether the plan repeats, and a tag describing
     * this fragment. The reply arrives as a PlanMoveEvent, which onPlanCategoryChooseEvent accepts
     * only when the tag matches.
     */
    private fun openCategoryPicker() {
        val p = plan ?: return
        PlanMoveCategoryActivity.start(
            requireActivity(),
            ArrayList(),
            p.categoryId,
            plan?.isRepeating == true,
            EventBusUtils.describe(this)
        )
    }

    private fun openDatePicker() {
        showDatePickerDialog()
    }

    /**
     * Opens the reminder screen with the pending selection, not the saved one; its result comes
     * back through pickReminderLauncher.
     */
    private fun openReminderPicker() {
        val p = plan ?: return
        pickReminderLauncher.launch(
            ReminderSettingActivity.buildIntent(
                requireContext(),
                p.alarmTime,
                allDay,
                p.remindMode,
                selectedReminders
            )
        )
    }

    /**
     * View fields bound in onViewCreated; reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var icon: ImageView
    private lateinit var tvContent: TextView
    private lateinit var tvTimeCreate: TextView
    private lateinit var ivTimeArrow: ImageView
    private lateinit var tvTimePeriod: TextView
    private lateinit var clFinishTime: ConstraintLayout
    private lateinit var tvTimeFinish: TextView
    private lateinit var llCate: ViewGroup
    private lateinit var tvCate: TextView
    private lateinit var csDate: CommonSettingView
    private lateinit var divider1: View
    private lateinit var csAlert: CommonSettingView
    private lateinit var divider2: View
    private lateinit var csRepeat: CommonSettingView
    private lateinit var level0: android.widget.RadioButton
    private lateinit var level1: android.widget.RadioButton
    private lateinit var level2: android.widget.RadioButton
    private lateinit var level3: android.widget.RadioButton
    private lateinit var tvRemark: TextView
    private lateinit var llBtnFinish: ViewGroup
    private lateinit var ivCheck: ImageView
    private lateinit var llBtnFav: ViewGroup
    private lateinit var ivFav: ImageView

    /**
     * The callback's isAllDay flag means the date was cleared. The repeat and alert rows are then
     * hidden, the repeat rule resets to index 0 and finishTime becomes null, so update() writes
     * alarm time 0. For a repeating plan the hidden rows and emptied reminders take effect before
     * the scope is chosen. bindToLifecycle ties the dialog to this fragment.
     */
    private fun showDatePickerDialog() {
        PlanTimePickerDialog(requireContext(), calendar.timeInMillis, allDay) { time, isAllDay, isDateOnly ->
            if (isAllDay) {
                csDate.setSecondTitleText(getString(R.string.plan_date_not_set))
                csRepeat.gone()
                csAlert.gone()
                divider1.gone()
                divider2.gone()
                selectedReminders = emptyList()
                val p = plan ?: return@PlanTimePickerDialog
                if (p.isRepeating) {
                    DialogHelper.showChangeScopeDialog(parentFragmentManager) { brs ->
                        mode = brs
                        repeatMode = 0
                        finishTime = null
                        allDay = false
                        selectedReminders = emptyList()
                        csRepeat.setSecondTitleText(R.array.plan_repeat_item.array()[0])
                        updateAlertSummary()
                        update()
                    }
                } else {
                    repeatMode = 0
                    finishTime = null
                    allDay = false
                    selectedReminders = emptyList()
                    csRepeat.setSecondTitleText(R.array.plan_repeat_item.array()[0])
                    updateAlertSummary()
                    update()
                }
            } else {
                plan?.let { p ->
                    if (selectedReminders.isEmpty()) {
                        this.buildAlertReminders(p)
                        updateAlertSummary()
                    }
                    // Example: a date-only plan (allDay true) given a time (isDateOnly false) has
                    // its reminders converted to the timed form.
                    if (allDay != isDateOnly) {
                        selectedReminders = ReminderListHelper.convertAllDay(4, selectedReminders)
                    }
                    if (p.isRepeating) {
                        DialogHelper.showChangeScopeDialog(parentFragmentManager) { brs ->
                            mode = brs
                            setDateTime(Date(time), isDateOnly)
                            update()
                        }
                    } else {
                        setDateTime(Date(time), isDateOnly)
                        update()
                    }
                }
            }
        }.bindToLifecycle(this)
    }

    /**
     * The calendar indices are Calendar.SECOND (13), MILLISECOND (14), HOUR_OF_DAY (11) and MINUTE
     * (12). Example: 14:37:22.500 picked as date-only becomes 00:00:00.000 on the same day, and
     * finishTime stores that value.
     */
    private fun setDateTime(date: Date, dateOnly: Boolean) {
        calendar.timeInMillis = date.time
        calendar[13] = 0
        calendar[14] = 0
        if (dateOnly) {
            calendar[11] = 0
            calendar[12] = 0
            allDay = true
        } else {
            allDay = false
        }
        finishTime = calendar.timeInMillis

        val dateText = DateUtils.formatDay(calendar, false, true)
        val timeText = DateUtils.formatTime(calendar)
        if (dateOnly) {
            csDate.setSecondTitleText(dateText)
        } else {
            csDate.setSecondTitleText("$dateText $timeText")
        }
        // Having a date makes the repeat and alert rows available again.
        csRepeat.visible()
        csAlert.visible()
        divider1.visible()
        divider2.visible()
    }

    /**
     * Binds the returned reminders to this plan under module 4 before storing them. A repeating
     * plan asks for the scope first. A non-repeating plan sets mode 4, which update() does not
     * read for non-repeating plans.
     */
    private fun applyReminders(
        reminderType: Int,
        reminderData: List<EventReminder>
    ) {
        val p = plan ?: return
        ReminderListHelper.bindEvents(
            reminderData,
            TimeUtils.getUserId(),
            4,
            0L,
            p.id
        )
        if (p.isRepeating) {
            DialogHelper.showChangeScopeDialog(parentFragmentManager) { brs ->
                mode = brs
                p.setRemindMode(reminderType)
                selectedReminders = reminderData
                updateAlertSummary()
                update()
            }
        } else {
            mode = 4
            p.setRemindMode(reminderType)
            selectedReminders = reminderData
            updateAlertSummary()
            update()
        }
    }

    /**
     * Replaces the selection with a single enabled default reminder that uses a fresh
     * ReminderDuration and is bound to this plan under module 4.
     */
    private fun buildAlertReminders(plan: PlanEntity) {
        val builtin = EventReminder()
        builtin.setModuleId(4)
        ReminderListHelper.setDuration(builtin, ReminderDuration())
        ReminderListHelper.setEnabled(builtin, true)
        ReminderListHelper.setDefault(builtin, true)
        ReminderListHelper.bindEvent(
            builtin,
            TimeUtils.getUserId(),
            4,
            0L,
            plan.id
        )
        selectedReminders = listOf(builtin)
    }

    /**
     * Sends the current repeat rule and this fragment's tag; the choice returns as a RepeatEvent
     * handled in onReceivePlanRepeatEvent.
     */
    private fun openRepeatPicker() {
        PlanRepeatActivity.start(
            requireActivity(),
            repeatMode,
            plan?.isRepeating == true,
            EventBusUtils.describe(this)
        )
    }

    /**
     * Only a RESULT_OK result with data is parsed; a cancelled screen leaves the selection
     * unchanged.
     */
    private fun registerReminderLauncher() {
        pickReminderLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                result.data?.let { data ->
                    ReminderSettingActivity.parseResult(data) { type, reminders ->
                        applyReminders(type, reminders)
                    }
                }
            }
        }
    }

    /**
     * Skips this fragment's own "self_ud" events. A deletion event closes the screen whatever plan
     * id it carries; any other change reloads the plan only when the ids match.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPlanUpdateEvent(event: PlanChangeEvent) {
        if ("self_ud" == event.tag) return
        if (event.deleted) {
            activity?.finish()
        } else {
            val p = plan ?: return
            val id = event.planId
            if (id == p.id) {
                planPresenter.loadPlan(id)
            }
        }
    }

    /**
     * Any category move reloads the current plan, whichever plans were moved.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPlanCategoryMoveEvent(e: PlanCategoryMoveEvent) {
        val p = plan ?: return
        planPresenter.loadPlan(p.id)
    }

    /**
     * The tag check makes sure only the picker this fragment opened can change its category and
     * scope.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPlanCategoryChooseEvent(e: PlanMoveEvent) {
        if (EventBusUtils.matchesDescription(this, e.tag)) {
            mode = e.mode
            setCategory(e.category)
            update()
        }
    }

    /**
     * The received repeatMode is used as an array index at once, so it must be a valid index into
     * plan_repeat_item.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivePlanRepeatEvent(e: RepeatEvent) {
        if (EventBusUtils.matchesDescription(this, e.tag)) {
            mode = e.mode
            repeatMode = e.repeatMode
            csRepeat.setSecondTitleText(R.array.plan_repeat_item.array()[repeatMode])
            update()
        }
    }

    /**
     * Stops a pending reminder load, so its callback cannot write to views after they are
     * destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        loadDisposable?.dispose()
    }
}
