/*
 * Shows one plan in an editable form and writes the user's changes back through PlanPresenter. The
 * plan is loaded by the id in the fragment arguments. The presenter callbacks onPlanChanged and
 * onPlansMoved store the plan and call bindPlan, which fills the views and the working fields.
 * Edits to date, repeat, alarm and priority are held in planDate, repeatMode, alarmMode, priority
 * and resetRepeat until savePlan copies them into the plan in one pass. EventBus events
 * PlanPosition, PlanIndex, PlanCategoryHolder and PlanTitle update those fields or reload the
 * plan, so the fragment must stay registered between onActivityCreated and onDestroy.
 */
package cn.cynevik.calendar.android.plan.detail

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatCheckBox
import android.text.InputFilter
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.base.BaseFragment
import cn.cynevik.calendar.android.common.array
import cn.cynevik.calendar.android.common.getColor
import cn.cynevik.calendar.android.common.hide
import cn.cynevik.calendar.android.common.makeInvisible
import cn.cynevik.calendar.android.common.postEvent
import cn.cynevik.calendar.android.common.registerEventBus
import cn.cynevik.calendar.android.common.roundRectDrawable
import cn.cynevik.calendar.android.common.setOnTextChanged
import cn.cynevik.calendar.android.common.show
import cn.cynevik.calendar.android.common.showToast
import cn.cynevik.calendar.android.common.str
import cn.cynevik.calendar.android.common.toEditable
import cn.cynevik.calendar.android.common.unregisterEventBus
import cn.cynevik.calendar.android.more.settings.theme.ThemeAttrs
import cn.cynevik.calendar.android.plan.activity.PlanAlarmActivity
import cn.cynevik.calendar.android.plan.activity.PlanMoveCategoryActivity
import cn.cynevik.calendar.android.plan.activity.PlanRepeatActivity
import cn.cynevik.calendar.android.plan.reminder.AlarmCanceller
import cn.cynevik.calendar.android.plan.component.CommonSettingView
import cn.cynevik.calendar.android.plan.entity.SpecialCategoryIds.ID_ALL
import cn.cynevik.calendar.android.plan.entity.SpecialCategoryIds.ID_ARCHIVED
import cn.cynevik.calendar.android.plan.entity.SpecialCategoryIds.ID_DEFAULT
import cn.cynevik.calendar.android.plan.entity.SpecialCategoryIds.ID_DRAFT
import cn.cynevik.calendar.android.plan.entity.SpecialCategoryIds.ID_UNCATEGORIZED
import cn.cynevik.calendar.android.plan.entity.Plan
import cn.cynevik.calendar.android.plan.entity.PlanCategory
import cn.cynevik.calendar.android.plan.event.PlanCategoryHolder
import cn.cynevik.calendar.android.plan.event.PlanIndex
import cn.cynevik.calendar.android.plan.event.PlanPosition
import cn.cynevik.calendar.android.plan.event.PlanRefreshEvent
import cn.cynevik.calendar.android.plan.event.PlanTitle
import cn.cynevik.calendar.android.plan.util.DateCalculator
import cn.cynevik.calendar.android.plan.util.SoundPlayer
import cn.cynevik.calendar.android.plan.presenter.PlanListeners.OnPlanChangedListener
import cn.cynevik.calendar.android.plan.presenter.PlanListeners.OnPlanSelectedListener
import cn.cynevik.calendar.android.plan.presenter.PlanListeners.OnPlansMovedListener
import cn.cynevik.calendar.android.plan.presenter.PlanListeners.OnPlansUpdatedListener
import cn.cynevik.calendar.android.plan.presenter.PlanPresenter
import cn.cynevik.calendar.android.plan.store.DbPlanStore
import cn.cynevik.calendar.android.plan.store.ReminderPlanStore
import cn.cynevik.calendar.android.util.TimeUtils
import cn.cynevik.calendar.android.util.ActivityUtils
import com.bigkoo.pickerview.TimePickerView
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The presenter gets this instance as its listener, so the results of presenter calls come back
 * through the four callback methods below.
 */
class PlanOperateDetailFragment : BaseFragment(), OnPlansUpdatedListener, OnPlanSelectedListener,
    OnPlanChangedListener, OnPlansMovedListener {

    /**
     * Saves go through a ReminderPlanStore that wraps a DbPlanStore.
     */
    private val presenter = PlanPresenter(this, ReminderPlanStore(DbPlanStore()))

    /**
     * The plan being shown. It is null until a presenter callback delivers one, and most handlers
     * return early while it is null.
     */
    private var plan: Plan? = null

    /**
     * Working date for the date row. Null means no date was picked in this session and the plan
     * had no alarm time, and savePlan then resets the date fields. The picker's clear action keeps
     * the object but sets it to 0 ms, so savePlan takes the non-null branch with alarmTime 0.
     */
    private var planDate: Calendar? = null

    /**
     * Index into the plan_repeat_item array. It is loaded from plan.status and written back to it
     * by savePlan.
     */
    private var repeatMode: Int = 0

    /**
     * Index into the plan_alarm_time array. It is loaded from plan.level and written back to it by
     * savePlan.
     */
    private var alarmMode: Int = 0

    /**
     * Stored as plan.repeatInterval on save. The picker sets 0 when no time of day is chosen and 1
     * when one is.
     */
    private var priority: Int = 0

    /**
     * Set by the confirm dialogs of the repeat and alarm rows. When true, savePlan hands the plan
     * to presenter.attachToParent instead of updatePlans.
     */
    private var resetRepeat: Boolean = false

    /**
     * Background colour of the move button. applyTheme replaces it with the theme's top bar
     * colour.
     */
    private var themeColor = getColor(R.color.colorPrimary)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Pairs with the unregistration in onDestroy, so the Subscribe handlers below receive
        // events while the fragment exists.
        registerEventBus(this)
        // Only starts the load; the form stays empty until a presenter callback binds the plan.
        loadArguments(savedInstanceState)
        // Form listeners are attached once here. bindPlan only fills values and wires the move
        // button.
        bindListeners()
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterEventBus(this)
    }

    override fun getLayoutId(): Int = R.layout.fragment_plan_operate_detail_layoutv2

    override fun getTitleBarView(): View? = titleBar

    override fun applyTheme(theme: ThemeAttrs, themeName: String?): Boolean {
        // Falls back to the primary colour when the theme gives no top bar colour, then restyles
        // the move button if the view exists.
        themeColor = theme?.pageTopBarColor ?: getColor(R.color.colorPrimary)
        view?.findViewById<TextView>(R.id.move_btn)?.let {
            it.background = roundRectDrawable(themeColor, 4.0f)
        }
        return super.applyTheme(theme, themeName)
    }

    override fun onRightClick(view: View) {
        // The text button saves. Any other right-side view is the favourite icon, which toggles
        // allDay.
        if (view.id == R.id.tv_right) {
            (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                view.windowToken,
                0
            )
            val content = requireView().findViewById<EditText>(R.id.et_content).text
            // Blank content blocks the save with a toast and leaves the form open.
            if (content.isNullOrBlank()) {
                showToast("内容不能为空！")
                return
            }
            savePlan()
        } else {
            val current = plan ?: return
            // Flips allDay, and a null value counts as false so it becomes true. Flag 4 is the
            // value onPlansMoved checks before refreshing the favourite icon and showing the
            // matching toast.
            current.allDay = current.allDay != true
            presenter.updatePlans(listOf(current), null, 4)
        }
    }

    private fun loadArguments(savedInstanceState: Bundle?) {
        // Uses the saved state only when it carries plan_id, otherwise the arguments set by
        // newInstance. Bundle.getLong returns 0 for a missing key, so id is null only when no
        // bundle exists at all.
        val args = savedInstanceState?.takeIf { it.containsKey("plan_id") } ?: arguments
        val id = args?.getLong("plan_id")
        if (id != null) presenter.loadPlanDetail(id)
    }

    /**
     * Runs after every load or move. The delete and move buttons are styled even when plan is
     * null.
     */
    private fun bindPlan() {
        setTitleRes(R.string.plan_detail_check)
        setRightIcon(R.drawable.nav_favor_off)
        setRightTextRes(R.string.ok)

        if (plan != null) {
            hideSoftInput()
            requireView().findViewById<View>(R.id.delete_btn).show()
            plan?.let { fillPlan(it) }
            // Places the cursor at the end of the loaded content.
            requireView().findViewById<EditText>(R.id.et_content).setSelection(
                requireView().findViewById<EditText>(
                    R.id.et_content
                ).text.length
            )
            // Requires a non-null categoryId once a plan is bound.
            updateCategoryLabel(plan?.category, plan!!.categoryId!!)
        }

        requireView()
            .findViewById<View>(R.id.delete_btn)
            .background = roundRectDrawable(getColor(R.color.color_plan_delete_btn), 4.0f)

        view?.findViewById<TextView>(R.id.move_btn)?.let {
            it.background = roundRectDrawable(themeColor, 4.0f)
            it.setOnClickListener {
                val current = plan ?: return@setOnClickListener
                // Opens the category mover with this plan as the only item.
                PlanMoveCategoryActivity.launcher.start(
                    requireActivity(),
                    arrayListOf(current),
                    current.categoryId!!,
                    false
                )
            }
        }
    }

    /**
     * Copies the stored plan into the views and into the working fields planDate, priority,
     * alarmMode and repeatMode, so a later savePlan starts from the stored values.
     */
    private fun fillPlan(plan: Plan) {
        requireView().findViewById<EditText>(R.id.et_content).text =
            plan.content.toEditable()
        // A null or blank remark leaves whatever text the remark field already holds.
        if (!plan.remark.isNullOrBlank()) {
            requireView().findViewById<EditText>(R.id.et_remark).text =
                plan.remark!!.toEditable()
        }
        // The alert row's check state follows repeatType > 0.
        requireView().findViewById<CommonSettingView>(R.id.cs_alert)
            .setChecked(plan.repeatType > 0)

        val alarmTime = Calendar.getInstance()
        alarmTime.timeInMillis = plan.alarmTime

        // Only the colour chosen here lasts, because the block below replaces the text with date
        // plus time. For example, repeatType 0 with an alarm time set gives the main-text colour
        // but the full date and time text.
        if (plan.repeatType > 0 && plan.alarmTime > 0) {
            requireView().findViewById<CommonSettingView>(R.id.cs_date).tvSecondTitle.setTextColor(
                getColor(R.color.colorPrimary)
            )
            requireView().findViewById<CommonSettingView>(R.id.cs_date)
                .setSecondTitleText(TimeUtils.getFormatDateStr(alarmTime, false, true))
        } else {
            requireView().findViewById<CommonSettingView>(R.id.cs_date).tvSecondTitle.setTextColor(
                getColor(R.color.color_item_main_text)
            )
            requireView().findViewById<CommonSettingView>(R.id.cs_date)
                .setSecondTitleText(R.string.plan_date_not_set.str())
        }

        // planDate comes from the plan only when it has an alarm time. The repeat and alert rows
        // are shown then; otherwise they keep their current visibility.
        if (plan.alarmTime > 0) {
            planDate = alarmTime
            requireView().findViewById<CommonSettingView>(R.id.cs_alert).show()
            requireView().findViewById<View>(R.id.divider2).show()
            requireView().findViewById<CommonSettingView>(R.id.cs_repeat).show()
        }
        priority = plan.repeatInterval
        // plan.color holds the priority level 0 to 3. 0 makes the marker invisible but keeps its
        // space, 1 to 3 colour it, and any other value leaves it as it was.
        when (plan.color) {
            0 -> requireView().findViewById<View>(R.id.level_view).makeInvisible()
            1 -> {
                requireView().findViewById<View>(R.id.level_view).show()
                requireView().findViewById<View>(R.id.level_view)
                    .setBackgroundColor(getColor(R.color.plan_priority_low))
            }
            2 -> {
                requireView().findViewById<View>(R.id.level_view).show()
                requireView().findViewById<View>(R.id.level_view)
                    .setBackgroundColor(getColor(R.color.plan_priority_middle))
            }
            3 -> {
                requireView().findViewById<View>(R.id.level_view).show()
                requireView().findViewById<View>(R.id.level_view)
                    .setBackgroundColor(getColor(R.color.plan_priority_high))
            }
        }

        // Any color outside 1 to 3 checks level0.
        requireView().findViewById<RadioGroup>(R.id.rg_level).check(
            when (plan.color) {
                1 -> R.id.level1
                2 -> R.id.level2
                3 -> R.id.level3
                else -> R.id.level0
            }
        )

        requireView()
            .findViewById<AppCompatCheckBox>(R.id.abc_finish).isChecked = plan.done

        titleBarRightIv?.setImageResource(if (plan.allDay) R.drawable.nav_favor_on else R.drawable.nav_favor_off)

        // plan.level indexes plan_alarm_time and plan.status indexes plan_repeat_item. A value
        // past the end of either array throws.
        alarmMode = plan.level
        requireView().findViewById<CommonSettingView>(R.id.cs_alert)
            .setSecondTitleText(R.array.plan_alarm_time.array()[plan.level])

        if (plan.alarmTime > 0) {
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = plan.alarmTime
            val date = TimeUtils.getFormatDateStr(calendar, false, true)
            val time = TimeUtils.formatTimeOfDay(calendar)
            requireView().findViewById<CommonSettingView>(R.id.cs_date)
                .setSecondTitleText("$date $time")
        } else {
            requireView().findViewById<CommonSettingView>(R.id.cs_date)
                .setSecondTitleText(getString(R.string.plan_date_not_set))
        }

        repeatMode = plan.status
        requireView().findViewById<CommonSettingView>(R.id.cs_repeat)
            .setSecondTitleText(R.array.plan_repeat_item.array()[plan.status])
    }

    private fun bindListeners() {
        requireView().findViewById<EditText>(R.id.et_content).filters = arrayOf(
            InputFilter { source, start, end, dest, dstart, dend ->
                // 限制长度，并屏蔽换行
                if (dest.length - (dend - dstart) + (end - start) > 50)
                    // Rejects the whole insertion once the resulting length goes past 50.
                    // For example, 48 chars plus a 3-char paste gives 51, so nothing is inserted
                    // rather than a truncated part.
                    return@InputFilter ""
                // Only a source that is exactly one line break is blocked. Returning the replaced
                // range of dest keeps the text unchanged. Pasted text with a break among other
                // characters passes through.
                if ("\n" == source.toString() || "\r" == source.toString()) {
                    return@InputFilter dest.subSequence(dstart, dend)
                }
                source
            }
        )
        // Any edit of content, remark or priority reveals the save text in the title bar.
        // onPlansMoved hides it again.
        requireView().findViewById<EditText>(R.id.et_content).setOnTextChanged {
            titleBarRightTv?.show()
        }

        requireView().findViewById<EditText>(R.id.et_remark).setOnTextChanged {
            titleBarRightTv?.show()
        }
        requireView().findViewById<RadioGroup>(R.id.rg_level)
            .setOnCheckedChangeListener { _, _ ->
                titleBarRightTv?.show()
            }

        requireView().findViewById<TextView>(R.id.delete_btn).setOnClickListener {
            // The plan is deleted only after the dialog is confirmed.
            AlertDialog.Builder(requireActivity())
                .setTitle(R.string.plan_detail_dialog_delete_title)
                .setPositiveButton(R.string.plan_detail_dialog_delete) { _: DialogInterface, _: Int ->
                    presenter.deletePlans(listOf(plan!!), null)
                }
                .setNegativeButton(R.string.cancel, null)
                .show()
        }

        requireView().findViewById<CommonSettingView>(R.id.cs_date).setOnClickListener {
            hideSoftInput()
            // Creating planDate on first use opens the picker at the current time. The selection
            // then updates that same object in place.
            if (planDate == null)
                planDate = Calendar.getInstance()
            val calendar = planDate!!
            val listener = object : TimePickerView.OnTimeSelectListener {
                override fun onTimeSelect(date: Date, v: View?, timeNotSet: Boolean) {
                    // Zeroing seconds and milliseconds makes the stored alarm time fall on a whole
                    // minute.
                    val calendar = planDate!!
                    calendar.timeInMillis = date.time
                    calendar.set(Calendar.SECOND, 0)
                    calendar.set(Calendar.MILLISECOND, 0)
                    // 未设置时间时取当日0点
                    if (timeNotSet) {
                        calendar.set(Calendar.HOUR_OF_DAY, 0)
                        calendar.set(Calendar.MINUTE, 0)
                        // priority 0 marks a date without a time of day, and 1 marks a date with
                        // one. savePlan stores the value in repeatInterval.
                        priority = 0
                    } else {
                        plan?.repeatInterval = 1
                        priority = 1
                    }
                    // The label also drives saving, because savePlan compares it with the not-set
                    // text to decide repeatType.
                    val dateText = TimeUtils.getFormatDateStr(planDate, false, true)
                    val timeText = TimeUtils.formatTimeOfDay(planDate)
                    if (timeNotSet) {
                        requireView().findViewById<CommonSettingView>(R.id.cs_date)
                            .setSecondTitleText(dateText)
                    } else {
                        requireView().findViewById<CommonSettingView>(R.id.cs_date)
                            .setSecondTitleText("$dateText $timeText")
                    }

                    requireView().findViewById<CommonSettingView>(R.id.cs_date)
                        .setSecondTitleColor(getColor(R.color.colorPrimary))
                    // Choosing a date shows the repeat and alert rows that the clear action hides.
                    requireView().findViewById<CommonSettingView>(R.id.cs_repeat).show()
                    requireView().findViewById<CommonSettingView>(R.id.cs_alert).show()
                    requireView().findViewById<View>(R.id.divider2).show()
                    titleBarRightTv?.show()
                }
            }
            buildDatePicker(calendar, listener)
        }

        // With no plan loaded, the repeat screen opens without a dialog and the handler stops.
        // onReceivePlanRepeatEvent applies a PlanPosition event to repeatMode.
        requireView().findViewById<CommonSettingView>(R.id.cs_repeat).setOnClickListener {
            hideSoftInput()
            if (plan == null) {
                ActivityUtils.startActivity(
                    activity,
                    PlanRepeatActivity::class.java
                )
            }
            val current = plan ?: return@setOnClickListener

            val remindId = current.remindId
            // A plan with a remindId asks first. Either answer opens the repeat screen, and the
            // answer only sets resetRepeat for the next save.
            if (remindId != null) {
                val dialog = AlertDialog.Builder(requireActivity())
                    .setMessage(R.string.plan_reset_repeat_tip)
                    .setPositiveButton(R.string.ok) { _, _ ->
                        resetRepeat = true
                        ActivityUtils.startActivity(
                            activity,
                            PlanRepeatActivity::class.java
                        )
                    }
                    .setNegativeButton(R.string.cancel) { _, _ ->
                        resetRepeat = false
                        ActivityUtils.startActivity(
                            activity,
                            PlanRepeatActivity::class.java
                        )
                    }
                dialog.show()
            } else {
                ActivityUtils.startActivity(
                    activity,
                    PlanRepeatActivity::class.java
                )
            }
        }

        requireView().findViewById<CommonSettingView>(R.id.cs_alert).setOnClickListener {
            hideSoftInput()
            if (plan == null) {
                ActivityUtils.startActivity(
                    activity,
                    PlanAlarmActivity::class.java
                )
            }
            val current = plan ?: return@setOnClickListener

            // Same confirm flow as the repeat row, with the alarm tip, and it sets the same
            // resetRepeat flag. onReceivePlanAlarmEvent applies a PlanIndex event to alarmMode.
            if (current.remindId != null) {
                val dialog = AlertDialog.Builder(requireActivity())
                    .setMessage(R.string.plan_reset_alarm_tip)
                    .setPositiveButton(R.string.ok) { _, _ ->
                        resetRepeat = true
                        ActivityUtils.startActivity(
                            activity,
                            PlanAlarmActivity::class.java
                        )
                    }
                    .setNegativeButton(R.string.cancel) { _, _ ->
                        resetRepeat = false
                        ActivityUtils.startActivity(
                            activity,
                            PlanAlarmActivity::class.java
                        )
                    }
                dialog.show()
            } else {
                ActivityUtils.startActivity(
                    activity,
                    PlanAlarmActivity::class.java
                )
            }
        }

        requireView().findViewById<LinearLayout>(R.id.ll_cate).setOnClickListener {
            val current = plan ?: return@setOnClickListener
            // Unlike the move button, this passes an empty list with the current category id.
            PlanMoveCategoryActivity.launcher.start(
                requireActivity(),
                ArrayList<Plan>(),
                current.categoryId!!,
                false
            )
        }

        requireView().findViewById<AppCompatCheckBox>(R.id.abc_finish).setOnClickListener {
            val current = plan ?: return@setOnClickListener

            // Flips done, with null counting as false, plays the matching sound and saves at once
            // without the save button. savePlan then gives a done plan repeatType 0, whatever the
            // date label says.
            current.done = current.done != true
            if (current.done == true) {
                SoundPlayer.getInstance().playDone()
                current.repeatType = 0
            } else {
                current.repeatType = 1
                SoundPlayer.getInstance().playCancel()
            }
            savePlan()
        }
    }

    /**
     * Opens a dialog picker that starts at calendar, whose no-time choice reaches the listener as
     * timeNotSet.
     */
    private fun buildDatePicker(calendar: Calendar, listener: TimePickerView.OnTimeSelectListener) {
        TimePickerView.Builder(activity, listener).setDate(calendar).setType(
            booleanArrayOf(
                true,
                true,
                true,
                true,
                true,
                false
            )
        )
            .setContentSize(12)
            .setCancelText(getString(R.string.cancel))
            .setSubmitText(getString(R.string.ok))
            .setTitleText("选择日期")
            .setTextColorOut(-0x4d4d4e)
            .setTextColorCenter(-0xb5b5b6)
            .isDialog(true).isCyclic(false).showNoTimeOption(true)
            .setNoTimeText(R.string.plan_not_set_time.str())
            .setOnClearListener(object : TimePickerView.OnClearListener {
                // Resets the date label, hides the repeat and alert rows, and sets both indexes to
                // 0. It zeroes plan.alarmTime and planDate without nulling planDate. Example:
                // clear and then save gives a label equal to the not-set text, so repeatType
                // becomes 0 and alarmTime stays 0.
                override fun onClear() {
                    requireView().findViewById<CommonSettingView>(R.id.cs_date).tvSecondTitle.setTextColor(
                        getColor(R.color.color_item_main_text)
                    )
                    requireView().findViewById<CommonSettingView>(R.id.cs_date)
                        .setSecondTitleText(getString(R.string.plan_date_not_set))
                    requireView().findViewById<CommonSettingView>(R.id.cs_repeat).hide()
                    requireView().findViewById<CommonSettingView>(R.id.cs_alert).hide()
                    requireView().findViewById<View>(R.id.divider2).hide()
                    requireView().findViewById<CommonSettingView>(R.id.cs_repeat)
                        .setSecondTitleText(R.array.plan_repeat_item.array()[0])
                    requireView().findViewById<CommonSettingView>(R.id.cs_alert)
                        .setSecondTitleText(R.array.plan_alarm_time.array()[0])
                    repeatMode = 0
                    alarmMode = 0
                    plan?.alarmTime = 0
                    planDate?.timeInMillis = 0
                }
            })
            .build().show()
    }

    /**
     * Copies the form and the working fields into plan and sends it to the presenter. It does
     * nothing when no plan is loaded.
     */
    private fun savePlan() {
        val current = plan ?: return
        current.content = requireView().findViewById<EditText>(
            R.id.et_content
        ).text.toString()
        // Maps the checked radio button back to the 0 to 3 level stored in color.
        current.color = requireView().findViewById<RadioGroup>(
            R.id.rg_level
        ).let {
            when (it.checkedRadioButtonId) {
                R.id.level1 -> 1
                R.id.level2 -> 2
                R.id.level3 -> 3
                else -> 0
            }
        }
        current.remark = requireView().findViewById<EditText>(
            R.id.et_remark
        ).text.toString()
        // With a planDate, alarmTime and repeatInterval come from the working fields; without one,
        // all three date fields are reset to 0. Example: a date picked with a time sets alarmTime
        // to that minute and repeatInterval to 1.
        planDate?.let {
            current.alarmTime = it.timeInMillis
            val dateStr = requireView().findViewById<CommonSettingView>(
                R.id.cs_date
            ).secondTitle
            // repeatType is derived from the date label, not from planDate. It is 1 only when the
            // label is non-blank and differs from the not-set text, and the plan is not done.
            if (dateStr.isBlank()
                || getString(R.string.plan_date_not_set) == dateStr
            )
                current.repeatType = 0
            else
                current.repeatType = if (current.done) 0 else 1
            current.repeatInterval = priority
        } ?: run {
            current.alarmTime = 0
            current.repeatType = 0
            current.repeatInterval = 0
        }

        current.status = repeatMode
        current.level = alarmMode
        // repeatId is computed only for plans with no remindId and a positive alarm time, from
        // that time and the repeat index.
        if (current.remindId == null && current.alarmTime > 0) {
            current.repeatId = DateCalculator.computeDate(
                current.alarmTime,
                repeatMode
            )
        }
        // resetRepeat picks the save path. updatePlans gets flag 16 here, not the 4 used by the
        // favourite toggle.
        if (resetRepeat)
            presenter.attachToParent(current)
        else presenter.updatePlans(
            listOf(current),
            null,
            16
        )
    }

    /**
     * Fixed category ids get a built-in icon and label. Any other id takes both from cat, and a
     * null cat leaves the label unchanged.
     */
    private fun updateCategoryLabel(cat: PlanCategory?, categoryId: Long) {
        when (categoryId) {
            ID_DRAFT -> {
                requireView().findViewById<TextView>(R.id.tv_cate)
                    .setCompoundDrawablesRelativeWithIntrinsicBounds(
                        R.drawable.todo_icon_inbox,
                        0,
                        0,
                        0
                    )
                requireView().findViewById<TextView>(R.id.tv_cate)
                    .text = R.string.plan_belong_type_collect.str()
            }
            ID_ARCHIVED -> {
                requireView().findViewById<TextView>(R.id.tv_cate)
                    .setCompoundDrawablesRelativeWithIntrinsicBounds(
                        R.drawable.todo_icon_next,
                        0,
                        0,
                        0
                    )
                requireView().findViewById<TextView>(R.id.tv_cate)
                    .text = R.string.plan_belong_type_next.str()
            }
            ID_UNCATEGORIZED -> {
                requireView().findViewById<TextView>(R.id.tv_cate)
                    .setCompoundDrawablesRelativeWithIntrinsicBounds(
                        R.drawable.todo_icon_someday,
                        0,
                        0,
                        0
                    )
                requireView().findViewById<TextView>(R.id.tv_cate)
                    .text = R.string.plan_belong_type_future.str()
            }
            ID_DEFAULT -> {
                requireView().findViewById<TextView>(R.id.tv_cate)
                    .setCompoundDrawablesRelativeWithIntrinsicBounds(
                        R.drawable.todo_icon_stars,
                        0,
                        0,
                        0
                    )
                requireView().findViewById<TextView>(R.id.tv_cate)
                    .text = R.string.plan_has_collect.str()
            }
            ID_ALL -> {
                requireView().findViewById<TextView>(R.id.tv_cate)
                    .setCompoundDrawablesRelativeWithIntrinsicBounds(
                        R.drawable.todo_icon_archives,
                        0,
                        0,
                        0
                    )
                requireView().findViewById<TextView>(R.id.tv_cate)
                    .text = R.string.plan_belong_type_time.str()
            }
            else -> {
                cat?.let { updateCategoryByType(it) }
            }
        }
    }

    private fun updateCategoryByType(cat: PlanCategory) {
        // sortOrder 1 to 4 picks a matching icon, while 0 and any other value use the custom icon.
        val res = when (cat.sortOrder) {
            0 -> R.drawable.todo_icon_custom
            1 -> R.drawable.todo_icon_book
            2 -> R.drawable.todo_icon_shopping
            3 -> R.drawable.todo_icon_film
            4 -> R.drawable.todo_icon_music
            else -> R.drawable.todo_icon_custom
        }
        requireView().findViewById<TextView>(R.id.tv_cate)
            .setCompoundDrawablesRelativeWithIntrinsicBounds(res, 0, 0, 0)
        requireView().findViewById<TextView>(R.id.tv_cate).text = cat.name
    }

    /**
     * Does nothing once the view is gone.
     */
    private fun hideSoftInput() {
        view?.let {
            (it.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                it.windowToken,
                0
            )
        }
    }

    /**
     * Tells the list to reload, then closes this screen.
     */
    override fun onPlanSelected(plan: Plan) {
        postEvent(PlanRefreshEvent("", false, true))
        activity?.finish()
    }

    /**
     * Each load result replaces the plan and rebinds the whole form, which also resets the working
     * fields to the stored values.
     */
    override fun onPlanChanged(plan: Plan) {
        this.plan = plan
        bindPlan()
    }

    /**
     * Same as onPlanSelected: reload the list and close.
     */
    override fun onPlansUpdated(plans: List<Plan>, categoryIds: List<Int>?) {
        postEvent(PlanRefreshEvent("", false, true))
        activity?.finish()
    }

    /**
     * Rebinds from the first plan, so plans must not be empty. It then clears focus and hides the
     * save text because the form now matches the stored plan.
     */
    override fun onPlansMoved(plans: List<Plan>, repeatId: List<Int>?, flag: Int) {
        postEvent(PlanRefreshEvent("", false, true))
        hideSoftInput()
        this.plan = plans[0]
        bindPlan()
        requireView().findViewById<EditText>(R.id.et_content).clearFocus()
        requireView().findViewById<EditText>(R.id.et_remark).clearFocus()
        titleBarRightTv?.hide()

        // Flag 4 refreshes the favourite icon and shows a toast. Otherwise, a done plan has its
        // alarm cancelled by its id narrowed to Int.
        if (flag == 4) {
            titleBarRightIv?.setImageResource(
                if (plans[0].allDay == true) R.drawable.nav_favor_on else R.drawable.nav_favor_off
            )
            if (plans[0].allDay == true)
                showToast(R.string.plan_has_collect)
            else
                showToast(R.string.plan_not_collect)
        } else if (true == plans[0].done) {
            AlarmCanceller.cancelAlarm(plans[0].id!!.toInt())
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPlanCategoryMoveEvent(event: PlanTitle) {
        plan?.let { it ->
            presenter.loadPlanDetail(it.id!!)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivePlanRepeatEvent(event: PlanPosition) {
        // event.position must be a valid plan_repeat_item index, or the label lookup throws.
        repeatMode = event.position
        requireView().findViewById<CommonSettingView>(R.id.cs_repeat)
            .setSecondTitleText(R.array.plan_repeat_item.array()[repeatMode])
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivePlanAlarmEvent(event: PlanIndex) {
        // event.index must be a valid plan_alarm_time index, or the label lookup throws.
        alarmMode = event.index
        requireView().findViewById<CommonSettingView>(R.id.cs_alert)
            .setSecondTitleText(R.array.plan_alarm_time.array()[alarmMode])
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPlanCategoryChooseEvent(event: PlanCategoryHolder) {
        // Changes the category only in memory and shows the save text, so the change is stored on
        // the next savePlan. event.category.id must be non-null.
        plan?.let {
            it.categoryId = event.category.id
            it.category = event.category
        }
        titleBarRightTv?.show()
        updateCategoryLabel(event.category, event.category.id!!)
    }

    override fun onBackClick() {
        // Hides the keyboard before the base class handles back.
        hideSoftInput()
        super.onBackClick()
    }

    companion object {

        /**
         * Stores the id under plan_id, the key loadArguments reads.
         */
        fun newInstance(id: Long): PlanOperateDetailFragment {
            val fragment = PlanOperateDetailFragment()
            val bundle = Bundle()
            bundle.putLong("plan_id", id)
            fragment.arguments = bundle
            return fragment
        }
    }
}
