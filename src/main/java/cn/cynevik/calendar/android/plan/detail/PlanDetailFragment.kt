/*
 * Provides one form for adding a plan or editing an existing one; a Plan in the arguments or saved
 * state selects edit mode. onActivityCreated registers for bus events, restores plan and category,
 * installs the content filter, then runs initMode, which reads the restored fields and so must
 * come after them. Date, repeat, alarm and category choices live in calendar, repeatMode,
 * alarmMode, remindOffset and category, updated by the date picker and by bus events. The right
 * title-bar button writes them into a Plan for PlanPresenter, whose listener callbacks post a
 * refresh event and then finish the activity or notify the host.
 */
package cn.cynevik.calendar.android.plan.detail

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import android.text.InputFilter
import android.text.Spanned
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.core.Account
import cn.cynevik.calendar.android.base.BaseFragment
import cn.cynevik.calendar.android.common.bindView
import cn.cynevik.calendar.android.common.getColor
import cn.cynevik.calendar.android.common.getString2
import cn.cynevik.calendar.android.common.getStringArray2
import cn.cynevik.calendar.android.common.hide
import cn.cynevik.calendar.android.common.postEvent
import cn.cynevik.calendar.android.common.registerEventBus
import cn.cynevik.calendar.android.common.roundRectDrawable
import cn.cynevik.calendar.android.common.show
import cn.cynevik.calendar.android.common.showToast
import cn.cynevik.calendar.android.common.toEditable
import cn.cynevik.calendar.android.common.unregisterEventBus
import cn.cynevik.calendar.android.more.settings.theme.ThemeAttrs
import cn.cynevik.calendar.android.plan.activity.PlanAlarmActivity
import cn.cynevik.calendar.android.plan.activity.PlanMoveCategoryActivity
import cn.cynevik.calendar.android.plan.activity.PlanRepeatActivity
import cn.cynevik.calendar.android.plan.component.CommonSettingView
import cn.cynevik.calendar.android.plan.entity.Plan
import cn.cynevik.calendar.android.plan.entity.PlanCategory
import cn.cynevik.calendar.android.plan.entity.SpecialCategoryIds
import cn.cynevik.calendar.android.plan.event.PlanCategoryHolder
import cn.cynevik.calendar.android.plan.event.PlanIndex
import cn.cynevik.calendar.android.plan.event.PlanPosition
import cn.cynevik.calendar.android.plan.event.PlanRefreshEvent
import cn.cynevik.calendar.android.plan.event.PlanTitle
import cn.cynevik.calendar.android.plan.util.DateCalculator
import cn.cynevik.calendar.android.plan.presenter.PlanListeners
import cn.cynevik.calendar.android.plan.presenter.PlanPresenter
import cn.cynevik.calendar.android.plan.store.DbPlanStore
import cn.cynevik.calendar.android.plan.store.ReminderPlanStore
import cn.cynevik.calendar.android.util.ActivityUtils
import cn.cynevik.calendar.android.util.DateUtils
import java.util.Calendar
import java.util.Date
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements four PlanListeners interfaces so the presenter, built with this fragment as its first
 * argument, can report results back to this screen.
 */
class PlanDetailFragment : BaseFragment(),
    PlanListeners.OnPlansUpdatedListener,
    PlanListeners.OnPlanSelectedListener,
    PlanListeners.OnPlanChangedListener,
    PlanListeners.OnPlansMovedListener {

    private val rootLayout by bindView<LinearLayout>(R.id.root)
    private val contentRoot by bindView<LinearLayout>(R.id.content_root)
    private val etContent by bindView<EditText>(R.id.et_content)
    private val levelRoot by bindView<LinearLayout>(R.id.level_root)
    private val notifyRoot by bindView<LinearLayout>(R.id.notify_root)
    private val rgLevel by bindView<RadioGroup>(R.id.rg_level)
    private val tvLevel by bindView<TextView>(R.id.tv_level)
    private val etRemark by bindView<EditText>(R.id.et_remark)
    private val deleteBtn by bindView<TextView>(R.id.delete_btn)
    private val csDate by bindView<CommonSettingView>(R.id.cs_date)
    private val csAlert by bindView<CommonSettingView>(R.id.cs_alert)
    private val csRepeat by bindView<CommonSettingView>(R.id.cs_repeat)
    private val divider1 by bindView<View>(R.id.divider1)
    private val divider2 by bindView<View>(R.id.divider2)
    private val tvCate by bindView<TextView>(R.id.tv_cate)
    private val llCate by bindView<View>(R.id.ll_cate)

    /**
     * Null means add mode and non-null means edit mode; initMode, onRightClick and the repeat and
     * alarm row handlers all branch on it.
     */
    private var plan: Plan? = null
    /**
     * Category whose id is passed to addPlan for a new plan and shown in the category label;
     * replaced by onPlanCategoryChooseEvent.
     */
    private var category: PlanCategory? = null
    /**
     * Chosen date and time. It stays null until the date row is tapped or fillPlan sees a positive
     * alarmTime. Clearing the picker sets it to 0 millis rather than null, so a later save writes
     * alarmTime 0.
     */
    private var calendar: Calendar? = null

    /**
     * Set only when the hosting context implements OnPlanSavedListener; otherwise onPlansMoved
     * reports nothing.
     */
    private var listener: OnPlanSavedListener? = null

    /**
     * Index into the plan_repeat_item array; saved in Plan.status and passed to
     * DateCalculator.computeDate.
     */
    private var repeatMode: Int = 0
    /**
     * Index into the plan_alarm_time array; saved in Plan.level.
     */
    private var alarmMode: Int = 0
    /**
     * Saved in Plan.repeatInterval. The date picker sets it to 1 when a time was chosen and to 0
     * when the no-time option was used.
     */
    private var remindOffset: Int = 0
    /**
     * When true, updatePlan saves through attachToParent instead of updatePlans. Only the OK and
     * cancel buttons of the reset dialogs change it, and those dialogs appear only for plans that
     * already have a remindId.
     */
    private var resetOnSave: Boolean = false
    /**
     * Background color for the move button; applyTheme replaces it with the theme's top bar color.
     */
    private var themeColor: Int = getColor(R.color.colorPrimary)

    /**
     * Presenter over a ReminderPlanStore that wraps a DbPlanStore.
     */
    private val presenter = PlanPresenter(this, ReminderPlanStore(DbPlanStore()))

    companion object Factory {
        // Both arguments are optional, and leaving out plan gives the add screen. The "plan" and
        // "category" keys must match the ones restoreArguments reads and onSaveInstanceState
        // writes.
        fun newInstance(
            plan: Plan? = null,
            category: PlanCategory? = null
        ): PlanDetailFragment {
            val fragment = PlanDetailFragment()
            val bundle = Bundle()
            bundle.apply {
                if (plan != null) {
                    putParcelable("plan", plan)
                }
                if (category != null) {
                    putParcelable("category", category)
                }
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getTitleBarView(): View {
        return titleBar
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnPlanSavedListener) {
            this.listener = context
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Registered before anything else so that the repeat, alarm and category events handled
        // below can reach this fragment; onDestroy unregisters it.
        registerEventBus()
        // Must run before initMode, which picks add or edit mode from the restored plan.
        restoreArguments(savedInstanceState)
        initContentFilter()
        initMode()
        bindClickListeners()
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterEventBus()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the possibly edited plan and category under the argument keys; after recreation
        // restoreArguments prefers these over the original arguments.
        plan?.let { outState.putParcelable("plan", it) }
        category?.let { outState.putParcelable("category", it) }
    }

    private fun initContentFilter() {
        applyContentFilter(etContent)
    }

    private fun applyContentFilter(text: EditText) {
        // Assigning the array replaces any filters the field already had with the single length
        // and line-break filter.
        text.filters = arrayOf(ContentLengthFilter(text))
    }

    private fun bindClickListeners() {
        // Deletion asks for confirmation first. The button is reachable only in edit mode, because
        // initMode hides it when plan is null.
        deleteBtn.setOnClickListener {
            AlertDialog.Builder(activity!!).apply {
                setTitle(R.string.plan_detail_dialog_delete_title)
                setPositiveButton(R.string.plan_detail_dialog_delete) { _, _ ->
                    presenter.deletePlans(listOf(plan!!), null)
                }
                setNegativeButton(R.string.cancel, null)
            }.show()
        }
        csDate.setOnClickListener {
            hideKeyboard()
            // A first tap with no stored date opens the picker at the current time.
            if (calendar == null) {
                calendar = Calendar.getInstance()
            }
            showDatePicker(calendar!!, object : com.bigkoo.pickerview.TimePickerView.OnTimeSelectListener {
                override fun onTimeSelect(date: Date, v: View?, isClear: Boolean) {
                    calendar!!.run {
                        // Seconds and milliseconds are zeroed, so the stored alarmTime always
                        // falls on a whole minute.
                        timeInMillis = date.time
                        set(Calendar.SECOND, 0)
                        set(Calendar.MILLISECOND, 0)
                        var dateTitle: String
                        // The time text is taken before the isClear branch can reset the hour and
                        // minute to midnight.
                        var timeTitle = DateUtils.formatTimeOfDay(this)

                        // isClear is the picker's no-time choice. The time becomes 00:00, only the
                        // date is shown and remindOffset becomes 0. Otherwise the row shows the
                        // date plus the time, for example the date followed by 08:30, and
                        // remindOffset becomes 1.
                        if (isClear) {
                            set(Calendar.HOUR_OF_DAY, 0)
                            set(Calendar.MINUTE, 0)
                            dateTitle = DateUtils.formatRelativeCalendar(this, false, true)
                            remindOffset = 0
                        } else {
                            plan?.repeatInterval = 1
                            dateTitle = DateUtils.formatRelativeCalendar(this, false, true)
                            remindOffset = 1
                        }
                        if (isClear) {
                            csDate.setSecondTitleText("$dateTitle")
                        } else {
                            csDate.setSecondTitleText("$dateTitle ${timeTitle}")
                        }
                        // Any pick marks the date row as set and shows the repeat and alarm rows
                        // again after onClear hid them.
                        csDate.secondTitleColor = getColor(R.color.colorPrimary)
                        show(csRepeat)
                        show(csAlert)
                        show(divider2)
                    }
                }

            })
        }
        csRepeat.setOnClickListener {
            hideKeyboard()
            // In add mode there is no remindId to check, so the repeat screen opens directly.
            if (plan == null) {
                ActivityUtils.startActivity(activity, PlanRepeatActivity::class.java)
            }
            plan?.apply {
                // When the plan already has a remindId, the user is asked whether to reset it.
                // Both answers open the repeat screen; the answer only sets resetOnSave for the
                // later save.
                if (remindId != null) {
                    AlertDialog.Builder(activity!!).apply {
                        setMessage(R.string.plan_reset_repeat_tip)
                        setPositiveButton(R.string.ok) { _, _ ->
                            resetOnSave = true
                            ActivityUtils.startActivity(activity, PlanRepeatActivity::class.java)
                        }
                        setNegativeButton(R.string.cancel) { _, _ ->
                            resetOnSave = false
                            ActivityUtils.startActivity(activity, PlanRepeatActivity::class.java)
                        }
                    }.show()
                } else {
                    ActivityUtils.startActivity(activity, PlanRepeatActivity::class.java)
                }
            }
        }
        // Works like the repeat row, with the same add and edit split and the same resetOnSave
        // choice, but opens the alarm screen.
        csAlert.setOnClickListener {
            hideKeyboard()
            if (plan == null) {
                ActivityUtils.startActivity(activity, PlanAlarmActivity::class.java)
            }
            plan?.apply {
                if (remindId != null) {
                    AlertDialog.Builder(activity!!).apply {
                        setMessage(R.string.plan_reset_alarm_tip)
                        setPositiveButton(R.string.ok) { _, _ ->
                            resetOnSave = true
                            ActivityUtils.startActivity(activity, PlanAlarmActivity::class.java)
                        }
                        setNegativeButton(R.string.cancel) { _, _ ->
                            resetOnSave = false
                            ActivityUtils.startActivity(activity, PlanAlarmActivity::class.java)
                        }
                    }.show()
                } else {
                    ActivityUtils.startActivity(activity, PlanAlarmActivity::class.java)
                }
            }
        }
        llCate.setOnClickListener {
            // Uses the plan's categoryId in edit mode, then the fragment's category, then the
            // draft id. An empty plan list is passed, so the screen is only used to pick a
            // category.
            val currentCategoryId = plan?.run { categoryId } ?: category?.id ?: SpecialCategoryIds.ID_DRAFT
            PlanMoveCategoryActivity.launcher.start(
                activity!!,
                ArrayList<Plan>(),
                currentCategoryId,
                false
            )

        }
    }

    /**
     * Builds a dialog picker with year, month, day, hour and minute columns but no seconds, plus a
     * no-time option; a selection goes to the given listener.
     */
    private fun showDatePicker(calendar: Calendar, listener: com.bigkoo.pickerview.TimePickerView.OnTimeSelectListener) {
        com.bigkoo.pickerview.TimePickerView.Builder(activity, listener)
            .setDate(calendar)
            .setType(booleanArrayOf(true, true, true, true, true, false))
            .setContentSize(12)
            .setCancelText(getString(R.string.cancel))
            .setSubmitText(getString(R.string.ok))
            .setTitleText("选择日期")
            .setTextColorOut(-5066062)
            .setTextColorCenter(-11908534)
            .isDialog(true)
            .isCyclic(false)
            .showNoTimeOption(true)
            .setNoTimeText(getString2(R.string.plan_not_set_time))
            .setOnClearListener(object : com.bigkoo.pickerview.TimePickerView.OnClearListener {
                // Puts the form back into the no-date state: repeat and alarm rows are hidden,
                // both reset to the first array entry, and alarmTime is zeroed on an existing
                // plan.
                override fun onClear() {
                    csDate.tvSecondTitle.setTextColor(
                        getColor(
                            R.color
                                .color_item_main_text
                        )
                    )
                    csDate.setSecondTitleText(getString(R.string.plan_date_not_set))
                    hide(csRepeat)
                    hide(csAlert)
                    hide(divider2)
                    csRepeat.setSecondTitleText(getStringArray2(R.array.plan_repeat_item)[0])
                    csAlert.setSecondTitleText(getStringArray2(R.array.plan_alarm_time)[0])
                    repeatMode = 0
                    alarmMode = 0
                    plan?.alarmTime = 0

                    this@PlanDetailFragment.calendar?.timeInMillis = 0
                }
            })
            .build()
            .show()
    }

    /**
     * Builds a fresh Plan from the form and the mode fields and passes it to addPlan with the
     * category id, which is null when no category was given.
     */
    private fun saveNewPlan() {
        val newPlan = Plan()
        newPlan.location = Account.getCurrentSid()
        newPlan.name = etContent.text.toString()
        // Maps the checked level radio button to 0 to 3; when none is checked the value is 0.
        val color = when (rgLevel.checkedRadioButtonId) {
            R.id.level0 -> 0
            R.id.level1 -> 1
            R.id.level2 -> 2
            R.id.level3 -> 3
            else -> 0
        }
        newPlan.color = color
        newPlan.done = false
        newPlan.remark = etRemark.text.toString()
        newPlan.status = repeatMode
        newPlan.level = alarmMode
        calendar?.apply {
            newPlan.alarmTime = timeInMillis
            // repeatType is 1 only when the date row shows something other than blank or the
            // not-set text. After onClear the row holds the not-set text, so the value is 0.
            newPlan.repeatType = if (csDate.secondTitle.isNotBlank() && csDate.secondTitle !=
                getString(R.string.plan_date_not_set)
            ) {
                1
            } else {
                0
            }
            newPlan.repeatInterval = remindOffset
        }
        // repeatId is computed from the alarm time and repeat index only for a positive alarmTime;
        // a cleared date skips this step.
        if (newPlan.alarmTime > 0) {
            newPlan.repeatId = DateCalculator.computeDate(newPlan.alarmTime, repeatMode)
        }
        presenter.addPlan(newPlan, category?.id)
    }

    /**
     * Copies the form back into the held plan. Unlike saveNewPlan, a null calendar explicitly
     * zeroes alarmTime, repeatType and repeatInterval.
     */
    private fun updatePlan() {
        val plan = this.plan
        if (plan != null) {
            plan.name = etContent.text.toString()
            val color = when (rgLevel.checkedRadioButtonId) {
                R.id.level0 -> 0
                R.id.level1 -> 1
                R.id.level2 -> 2
                R.id.level3 -> 3
                else -> 0
            }
            plan.color = color
            plan.remark = etRemark.text.toString()
            calendar?.apply {
                plan.alarmTime = this.timeInMillis
                plan.repeatType = if (csDate.secondTitle.isNotBlank() && csDate.secondTitle !=
                    getString(R.string.plan_date_not_set)
                ) {
                    1
                } else {
                    0
                }
                plan.repeatInterval = remindOffset
            } ?: kotlin.run {
                plan.alarmTime = 0
                plan.repeatType = 0
                plan.repeatInterval = 0
            }
            plan.status = repeatMode
            plan.level = alarmMode
            // 增加未提醒的日程设置提醒，计算重复
            if (plan.remindId == null && plan.alarmTime > 0) {
                plan.repeatId = DateCalculator.computeDate(plan.alarmTime, repeatMode)
            }
            // resetOnSave, set by the reset dialogs, sends the plan through attachToParent.
            // Otherwise updatePlans gets the single plan, a null argument and the mode value 16.
            if (resetOnSave) {
                presenter.attachToParent(plan)
            } else {
                presenter.updatePlans(listOf(plan), null, 16)
            }
        }
    }

    private fun restoreArguments(savedInstanceState: Bundle?) {
        // Saved state takes precedence over the arguments. With neither, both fields stay null and
        // the screen opens in add mode.
        if (savedInstanceState != null) {
            plan = savedInstanceState.getParcelable("plan")
            category = savedInstanceState.getParcelable("category")
        } else {
            plan = arguments?.getParcelable("plan")
            category = arguments?.getParcelable("category")
        }
    }

    /**
     * Sets up the screen for edit or add mode. onPlanChanged runs it again after a plan is
     * reloaded, so these steps also repeat on a screen that is already filled.
     */
    private fun initMode() {
        if (plan != null) {
            hideKeyboard()
            setTitleRes(R.string.plan_detail_edit_title)
            this.setRightTextRes(R.string.ok)
            show(deleteBtn)
            plan?.let { fillPlan(it) }
            // Puts the cursor after the loaded name.
            etContent.setSelection(etContent.text.length)
            // Edit mode needs a non-null categoryId on the plan. plan.category may be null, and
            // then a non-special id leaves the label unchanged.
            updateCategoryLabel(plan?.category, plan!!.categoryId!!)

        } else {
            setTitleRes(R.string.plan_detail_add)
            this.setRightTextRes(R.string.ok)
            hide(deleteBtn)
            if (category != null) {
                // Each of the five special ids maps to a fixed icon and string; any other category
                // gets its icon by sortOrder in updateCategoryIcon.
                when {
                    category!!.id == SpecialCategoryIds.ID_DRAFT -> {
                        tvCate.setCompoundDrawablesRelativeWithIntrinsicBounds(
                            R.drawable.todo_icon_inbox, 0, 0, 0
                        )
                        tvCate.text = getString2(R.string.plan_belong_type_collect)
                    }
                    category!!.id == SpecialCategoryIds.ID_ARCHIVED -> {
                        tvCate.setCompoundDrawablesRelativeWithIntrinsicBounds(
                            R.drawable.todo_icon_next, 0, 0, 0
                        )
                        tvCate.text = getString2(R.string.plan_belong_type_next)
                    }
                    category!!.id == SpecialCategoryIds.ID_UNCATEGORIZED -> {
                        tvCate.setCompoundDrawablesRelativeWithIntrinsicBounds(
                            R.drawable.todo_icon_someday, 0, 0, 0
                        )
                        tvCate.text = getString2(R.string.plan_belong_type_future)
                    }
                    category!!.id == SpecialCategoryIds.ID_DEFAULT -> {
                        tvCate.setCompoundDrawablesRelativeWithIntrinsicBounds(
                            R.drawable.todo_icon_stars, 0, 0, 0
                        )
                        tvCate.text = getString2(R.string.plan_has_collect)
                    }
                    category!!.id == SpecialCategoryIds.ID_ALL -> {
                        tvCate.setCompoundDrawablesRelativeWithIntrinsicBounds(
                            R.drawable.todo_icon_archives, 0, 0, 0
                        )
                        tvCate.text = getString2(R.string.plan_belong_type_time)
                    }
                    else -> updateCategoryIcon(category!!)
                }
            }
            // Hides the move button in add mode, because there is no saved plan to move yet.
            view?.findViewById<TextView>(R.id.move_btn)?.let { hide(it) }
            etContent.requestFocus()
            showKeyboard()
        }
        deleteBtn.background = roundRectDrawable(
            getColor(R.color.color_plan_delete_btn),
            4f
        )
        // When the button exists, it opens the move screen with this plan as the only item and its
        // current category id; with plan null the click does nothing.
        view?.findViewById<TextView>(R.id.move_btn)?.apply {
            this.background = roundRectDrawable(themeColor, 4f)
            this.setOnClickListener {
                plan?.run {
                    PlanMoveCategoryActivity.launcher.start(
                        activity!!,
                        arrayListOf(this),
                        categoryId!!,
                        false
                    )
                }
            }
        }
    }

    /**
     * Uses the same special-id table as the add branch of initMode, but keyed by id. A custom id
     * with a null category leaves the label as it was.
     */
    private fun updateCategoryLabel(category: PlanCategory?, categoryId: Long) {
        if (categoryId == SpecialCategoryIds.ID_DRAFT) {
            tvCate.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.todo_icon_inbox,
                0,
                0,
                0
            )
            tvCate.text = getString2(R.string.plan_belong_type_collect)
        } else if (categoryId == SpecialCategoryIds.ID_ARCHIVED) {
            tvCate.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.todo_icon_next, 0, 0, 0)
            tvCate.text = getString2(R.string.plan_belong_type_next)
        } else if (categoryId == SpecialCategoryIds.ID_UNCATEGORIZED) {
            tvCate.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.todo_icon_someday,
                0,
                0,
                0
            )
            tvCate.text = getString2(R.string.plan_belong_type_future)
        } else if (categoryId == SpecialCategoryIds.ID_DEFAULT) {
            tvCate.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.todo_icon_stars, 0, 0, 0)
            tvCate.text = getString2(R.string.plan_has_collect)
        } else if (categoryId == SpecialCategoryIds.ID_ALL) {
            tvCate.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.todo_icon_archives,
                0,
                0,
                0
            )
            tvCate.text = getString2(R.string.plan_belong_type_time)
        } else if (category != null) {
            updateCategoryIcon(category)
        }
    }

    private fun updateCategoryIcon(category: PlanCategory) {
        // Picks the icon by sortOrder: 1 to 4 have their own icons, while 0 and any other value
        // get the custom icon. The text is always the category name.
        when (category.sortOrder) {
            // 自定义分类
            0 -> {
                tvCate.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.todo_icon_custom, 0, 0, 0)
                tvCate.text = category.name
            }
            // 阅读
            1 -> {
                tvCate.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.todo_icon_book, 0, 0, 0)
                tvCate.text = category.name
            }
            // 购物
            2 -> {
                tvCate.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.todo_icon_shopping, 0, 0, 0)
                tvCate.text = category.name
            }
            // 电影
            3 -> {
                tvCate.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.todo_icon_film, 0, 0, 0)
                tvCate.text = category.name
            }
            // 音乐
            4 -> {
                tvCate.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.todo_icon_music, 0, 0, 0)
                tvCate.text = category.name
            }
            else -> {
                tvCate.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.todo_icon_custom, 0, 0, 0)
                tvCate.text = category.name
            }
        }
    }

    override fun applyTheme(themeAttrs: ThemeAttrs, themeName: String?): Boolean {
        // Uses the theme's top bar color, falling back to colorPrimary, and repaints the move
        // button at once; initMode uses the stored color for later draws.
        themeColor = themeAttrs?.pageTopBarColor ?: getColor(R.color.colorPrimary)
        view?.findViewById<TextView>(R.id.move_btn)?.background = roundRectDrawable(themeColor, 4f)
        return super.applyTheme(themeAttrs, themeName)
    }

    override fun onRightClick(view: View?) {
        // Hides the keyboard, rejects blank or whitespace-only content with a toast, then updates
        // in edit mode or adds in add mode.
        view?.apply {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(windowToken, 0)
        }
        if (etContent.text.isNullOrBlank()) {
            showToast("内容不能为空！")
        } else {
            if (plan != null) {
                updatePlan()
            } else {
                saveNewPlan()
            }
        }
    }

    /**
     * Copies a stored plan into the form and mode fields. Only a positive alarmTime sets calendar
     * and shows the alarm, divider and repeat rows.
     */
    private fun fillPlan(plan: Plan) {
        etContent.text = toEditable(plan.name)
        if (!plan.remark.isNullOrBlank()) {
            etRemark.text = toEditable(plan.remark)
        }
        // The alarm checkbox reflects repeatType, not alarmTime.
        csAlert.checkBox.isChecked = plan.repeatType > 0
        val calendar = Calendar.getInstance().apply { timeInMillis = plan.alarmTime }
        // The date text is written twice. It first gets the date only, colored by whether
        // repeatType and alarmTime are both set. Below, it is replaced by date plus time whenever
        // alarmTime is positive, so the final text depends only on alarmTime.
        if (plan.repeatType > 0 && plan.alarmTime > 0) {
            csDate.tvSecondTitle.setTextColor(getColor(R.color.colorPrimary))
            csDate.setSecondTitleText(DateUtils.formatRelativeCalendar(calendar, false, true))
        } else {
            csDate.tvSecondTitle.setTextColor(getColor(R.color.color_item_main_text))
            csDate.setSecondTitleText(getString2(R.string.plan_date_not_set))
        }
        if (plan.alarmTime > 0) {
            this.calendar = calendar
            show(csAlert)
            show(divider2)
            show(csRepeat)
        }
        remindOffset = plan.repeatInterval
        rgLevel.check(
            when (this.plan?.color) {
                0 -> R.id.level0
                1 -> R.id.level1
                2 -> R.id.level2
                3 -> R.id.level3
                else -> R.id.level0
            }
        )
        alarmMode = plan.level
        // plan.level and plan.status are used directly as array indexes, so they must lie within
        // the bounds of plan_alarm_time and plan_repeat_item.
        csAlert.setSecondTitleText(getStringArray2(R.array.plan_alarm_time)[plan.level])
        if (plan.alarmTime > 0) {
            val alarmTime = Calendar.getInstance().apply { timeInMillis = plan.alarmTime }
            val dateTitle = DateUtils.formatRelativeCalendar(alarmTime, false, true)
            val timeTitle = DateUtils.formatTimeOfDay(alarmTime)
            csDate.setSecondTitleText("$dateTitle ${timeTitle}")
        } else {
            csDate.setSecondTitleText(getString(R.string.plan_date_not_set))
        }
        repeatMode = plan.status
        csRepeat.setSecondTitleText(getStringArray2(R.array.plan_repeat_item)[plan.status])
    }

    private fun showKeyboard() {
        // Posts a forced showSoftInput for etContent with a 200 ms delay.
        val imm: InputMethodManager =
            activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        etContent.postDelayed(
            { imm.showSoftInput(etContent, InputMethodManager.SHOW_FORCED) },
            200
        )
    }

    private fun hideKeyboard() {
        // Does nothing when the fragment has no view yet.
        view?.apply {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(windowToken, 0)
        }
    }

    override fun onPlanSelected(plan: Plan) {
        // Posts a PlanRefreshEvent, then closes the hosting activity.
        postEvent(PlanRefreshEvent("", true, false))
        activity?.finish()
    }

    override fun onPlanChanged(plan: Plan) {
        // Replaces the held plan and runs initMode again; fillPlan then overwrites any unsaved
        // edits in the form with the plan's values.
        this.plan = plan
        initMode()
    }

    override fun onPlansUpdated(plans: List<Plan>, updateModes: List<Int>) {
        postEvent(PlanRefreshEvent("", true, false))
        activity?.finish()
    }

    override fun onPlansMoved(plans: List<Plan>, categories: List<Int>, moveMode: Int) {
        // Posts the refresh event and reports the id of the first moved plan to the host, if there
        // is one. Unlike the other callbacks, it leaves the activity open.
        postEvent(PlanRefreshEvent("", true, false))
        if (plans.isNotEmpty()) {
            val plan = plans[0]
            listener?.onPlanSaved(plan.id!!)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPlanCategoryMoveEvent(event: PlanTitle) {
        // The event's contents are not read; it only reloads the current plan by id, and in add
        // mode nothing happens.
        plan?.let { presenter.loadPlanDetail(it.id) }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivePlanRepeatEvent(event: PlanPosition) {
        // Takes the repeat index chosen on the repeat screen; it is saved with the next save.
        repeatMode = event.position
        csRepeat.setSecondTitleText(getStringArray2(R.array.plan_repeat_item)[repeatMode])
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivePlanAlarmEvent(event: PlanIndex) {
        // Takes the alarm index chosen on the alarm screen.
        alarmMode = event.index
        csAlert.setSecondTitleText(getStringArray2(R.array.plan_alarm_time)[alarmMode])
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPlanCategoryChooseEvent(event: PlanCategoryHolder) {
        // Keeps the chosen category for add mode and moves the held plan's categoryId in edit
        // mode; the change reaches storage only on the next save. The event's category id must be
        // non-null.
        category = event.category
        plan?.categoryId = event.category.id
        updateCategoryLabel(event.category, event.category.id!!)
    }

    override fun onBackClick() {
        // Hides the keyboard before the default back handling closes the screen.
        hideKeyboard()
        super.onBackClick()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_plan_operate_detail_layout
    }

    /**
     * Implemented by the host to receive the id of a plan after a move.
     */
    interface OnPlanSavedListener {
        fun onPlanSaved(planId: Long)
    }

    // Limits the content length and swallows line breaks
    private class ContentLengthFilter(private val editText: EditText) : InputFilter {
        /**
         * Allows at most 50 characters and turns a single typed line break into a no-op.
         */
        override fun filter(
            source: CharSequence?,
            start: Int,
            end: Int,
            dest: Spanned?,
            dstart: Int,
            dend: Int
        ): CharSequence {
            // Rejects the whole insertion when the resulting length exceeds 50. For example, with
            // 45 characters already typed, pasting 6 characters gives 45 + 6 = 51 > 50, so "" is
            // returned and nothing is inserted.
            if (dest!!.length - (dend - dstart) + (end - start) > 50) {
                return ""
            } else {
                val input = source.toString()
                // A lone newline or carriage return is replaced by the text it would overwrite,
                // dest from dstart to dend. With no selection that range is empty, so nothing is
                // inserted. Longer input that contains line breaks is not filtered here.
                if (input == "\n" || input == "\r") {
                    return dest!!.subSequence(dstart, dend)
                } else {
                    Log.d("registerEtContent", "end:$end")
                }
            }
            // Returning source unchanged accepts the input as typed.
            return source!!
        }
    }
}
