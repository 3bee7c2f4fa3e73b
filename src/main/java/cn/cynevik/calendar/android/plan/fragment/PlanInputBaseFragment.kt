/*
 * Base screen for entering a plan: a text field for its content, plus rows for date, repeat,
 * reminders and category, with the chosen values kept in fields that subclasses read. The date row
 * opens a time picker whose answer goes through applyDateTime. That method rewrites dateMillis,
 * allDay, repeatMode, defaultTime and reminders together and shows or hides the repeat and
 * reminder rows. Repeat and category are picked in other activities that answer over EventBus with
 * the tag from EventBusUtils.describe, while reminders come back through an activity-result
 * launcher registered in onCreate. fillPlan loads an existing entity into the same fields and
 * rows, and every row lookup goes through a view cache that is cleared in onDestroyView.
 */
package cn.cynevik.calendar.android.plan.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import cn.cynevik.calendar.android.util.DialogHelper
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.base.BaseFragment
import cn.cynevik.calendar.android.notice.activity.ReminderSettingActivity
import cn.cynevik.calendar.android.plan.activity.PlanMoveCategoryActivity
import cn.cynevik.calendar.android.plan.activity.PlanRepeatActivity
import cn.cynevik.calendar.android.plan.component.CommonSettingView
import cn.cynevik.calendar.android.plan.dialog.PlanTimePickerDialog
import cn.cynevik.calendar.android.notice.entity.EventReminder
import cn.cynevik.calendar.android.util.DateUtils
import cn.cynevik.calendar.android.util.EventBusUtils
import cn.cynevik.calendar.android.util.KeyboardUtils
import cn.cynevik.calendar.android.notice.helper.ReminderDuration
import cn.cynevik.calendar.android.notice.helper.ReminderListHelper
import cn.cynevik.calendar.android.util.ResourceUtils
import cn.cynevik.calendar.android.util.ViewUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import cn.cynevik.calendar.android.plan.entity.CategoryType
import cn.cynevik.calendar.android.plan.entity.PlanCategory
import cn.cynevik.calendar.android.plan.entity.Plan as PlanEntity
import cn.cynevik.calendar.android.plan.event.PlanMoveEvent
import cn.cynevik.calendar.android.plan.event.RepeatEvent
import java.util.Calendar

/**
 * Subclasses get the hooks onReminderAdded, onRemindersChanged and releaseDateDetector, all empty
 * here, and may override isDateNotSet.
 */
open class PlanInputBaseFragment : BaseFragment() {
    protected lateinit var etContent: EditText
    /**
     * Working calendar for the picked time; showTimePicker opens the picker at its value, which is
     * the creation time until applyDateTime sets a date.
     */
    private val calendar: Calendar = Calendar.getInstance()
    /**
     * View cache keyed by id; its entries belong to the current view hierarchy, so clearViewCache
     * must run when that hierarchy is destroyed.
     */
    private val views = mutableMapOf<Int, View>()
    /**
     * Replaced whole, never changed in place; emptied when the date is cleared and given one
     * default reminder when a date is first set.
     */
    protected var reminders: List<EventReminder> = emptyList()
    /**
     * Index into the plan_repeat_item array, used directly as such in onReceivePlanRepeatEvent and
     * fillPlan; reset to 0 when the date is cleared.
     */
    var repeatMode: Int = 0
        private set
    var allDay: Boolean = false
        private set
    /**
     * Null means the plan has no date; once set it is kept to the minute, and to midnight for
     * all-day plans.
     */
    var dateMillis: Long? = null
        private set
    var category: PlanCategory = PlanCategory(ResourceUtils.string(R.string.default_category), CategoryType.ID_COLLECT_BOX)
        set(cate) {
            field = cate
            findViewCached<TextView>(R.id.tv_cate)!!.setCompoundDrawablesRelativeWithIntrinsicBounds(
                DialogHelper.getCategoryIcon(
                    cate.id,
                    cate.type
                ), 0, R.drawable.ic_keyboard_arrow_right_grey_24dp, 0
            )
            findViewCached<TextView>(R.id.tv_cate)!!.text = cate.name
        }

    /**
     * Passed with the reminders to ReminderListHelper.formatSummary and ReminderSettingActivity;
     * applyDateTime and ensureDefaultReminder reset it to 32400, and fillPlan takes it from the
     * entity's remindMode.
     */
    protected var defaultTime: Int = 32400

    /**
     * Registered in onCreate, because activity-result launchers must be registered before the
     * fragment is started.
     */
    private lateinit var pickReminderLauncher: ActivityResultLauncher<Intent>

    override fun getLayoutId(): Int {
        return R.layout.fragment_plan_input
    }

    override fun initViews() {
        etContent = findViewByIdNoNull(R.id.et_content)
    }

    open fun clearViewCache() {
        views.clear()
    }

    fun <T : View> findViewCached(viewId: Int): T? {
        @Suppress("UNCHECKED_CAST")
        return views.getOrPut(viewId) { view?.findViewById(viewId) ?: return null } as? T
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPlanCategoryChooseEvent(event: PlanMoveEvent) {
        // Events reach every subscriber; the tag from EventBusUtils.describe limits handling to the fragment that
        // opened the picker.
        if (EventBusUtils.matchesDescription(this, event.tag)) {
            category = event.category
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivePlanRepeatEvent(event: RepeatEvent) {
        // Answers from PlanRepeatActivity; the new mode also picks the label from
        // plan_repeat_item, so it must be a valid index there.
        if (EventBusUtils.matchesDescription(this, event.tag)) {
            repeatMode = event.repeatMode
            val res = ResourceUtils.array(R.array.plan_repeat_item)
            findViewCached<CommonSettingView>(R.id.cs_repeat)!!.setSecondTitleText(res[repeatMode])
        }
    }

    protected open val isDateNotSet: Boolean
        get() = dateMillis == null

    protected open fun onReminderAdded(reminder: EventReminder) {}

    /**
     * Does nothing here; a subclass must store the picker's defaultTime and reminders itself,
     * because the result handler changes no field of this class.
     */
    protected open fun onRemindersChanged(defaultTime: Int, reminders: List<EventReminder>) {}

    private fun registerResultLauncher() {
        pickReminderLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (result.resultCode != Activity.RESULT_OK) return@registerForActivityResult
                val intent = result.data ?: return@registerForActivityResult
                ReminderSettingActivity.parseResult(intent) { defaultTime, reminders ->
                    onRemindersChanged(defaultTime, reminders)
                }
            }
    }

    protected fun updateAlertSummary() {
        findViewCached<CommonSettingView>(R.id.cs_alert)!!.setSecondTitleText(
            ReminderListHelper.formatSummary(allDay, defaultTime, reminders)
        )
    }

    /**
     * Called only when a date goes from unset to set. It adds a default reminder only when the
     * list is empty, after showing it to the subclass through onReminderAdded; defaultTime is
     * reset in either case.
     */
    private fun ensureDefaultReminder() {
        defaultTime = 32400
        if (reminders.isEmpty()) {
            val defaultReminder = EventReminder().apply {
                // Module id 4 is the same id that applyDateTime passes to
                // ReminderListHelper.convertReminders.
                setModuleId(4)
                ReminderListHelper.setDuration(this, ReminderDuration())
                ReminderListHelper.setDefault(this, true)
                ReminderListHelper.setEnabled(this, true)
            }
            onReminderAdded(defaultReminder)
            reminders = listOf(defaultReminder)
            updateAlertSummary()
        }
    }

    private fun launchReminderPicker() {
        pickReminderLauncher.launch(
            ReminderSettingActivity.createIntent(
                requireContext(),
                dateMillis ?: 0L,
                allDay,
                defaultTime,
                reminders
            )
        )
    }

    /**
     * noDate takes precedence over timeMillis and allDay: it hides the repeat row, the reminder
     * row and both dividers, resets their labels to the first array entries and clears every
     * date-related field. Otherwise the time is kept to the minute and the rows are shown.
     */
    protected fun applyDateTime(timeMillis: Long, noDate: Boolean, allDay: Boolean) {
        // Read before any field changes, so it reflects the state before this call.
        val wasNotSet = isDateNotSet
        if (noDate) {
            findViewCached<CommonSettingView>(R.id.cs_date)!!.setSecondTitleText(getString(R.string.plan_date_not_set))
            findViewCached<CommonSettingView>(R.id.cs_repeat)!!.also { repeatView ->
                ViewUtils.gone(repeatView)
                repeatView.setSecondTitleText(ResourceUtils.array(R.array.plan_repeat_item)[0])
            }
            findViewCached<CommonSettingView>(R.id.cs_alert)!!.also { alertView ->
                ViewUtils.gone(alertView)
                alertView.setSecondTitleText(ResourceUtils.array(R.array.plan_alarm_time)[0])
            }
            findViewCached<View>(R.id.divider1)!!.also { ViewUtils.gone(it) }
            findViewCached<View>(R.id.divider2)!!.also { ViewUtils.gone(it) }
            dateMillis = null
            repeatMode = 0
            this.allDay = false
            defaultTime = 32400
            reminders = emptyList()
            updateAlertSummary()
        } else {
            calendar.timeInMillis = timeMillis
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)
            // Reminders are converted only when the all-day flag flips, for example from a timed
            // plan to all-day; picking again with the same flag leaves them as they are.
            val allDayChange = this.allDay != allDay
            this.allDay = allDay
            if (allDayChange) {
                reminders = ReminderListHelper.convertReminders(4, reminders)
            }
            if (allDay) {
                // An all-day plan is stored at 00:00 of its day, so 14:35 on a date becomes 00:00
                // of that same date.
                calendar[Calendar.HOUR_OF_DAY] = 0
                calendar[Calendar.MINUTE] = 0
            }
            dateMillis = calendar.timeInMillis
            val dateStr = DateUtils.formatDay(calendar, false, true)
            val timeStr = DateUtils.formatTime(calendar)
            if (allDay) {
                findViewCached<CommonSettingView>(R.id.cs_date)!!.setSecondTitleText(dateStr)
            } else {
                findViewCached<CommonSettingView>(R.id.cs_date)!!.setSecondTitleText("$dateStr $timeStr")
            }
            findViewCached<CommonSettingView>(R.id.cs_date)!!.setSecondTitleColor(ResourceUtils.color(R.color.app_text_info))
            findViewCached<CommonSettingView>(R.id.cs_repeat)!!.also { ViewUtils.visible(it) }
            findViewCached<CommonSettingView>(R.id.cs_alert)!!.also { ViewUtils.visible(it) }
            findViewCached<View>(R.id.divider1)!!.also { ViewUtils.visible(it) }
            findViewCached<View>(R.id.divider2)!!.also { ViewUtils.visible(it) }

            // Only the first date after none gets the default reminder; the summary below is
            // refreshed in either case.
            if (wasNotSet) {
                ensureDefaultReminder()
            }
            updateAlertSummary()
        }
    }

    /**
     * The picker starts from the calendar's last applied time and all-day flag, and its answer,
     * including a choice of no date, goes through applyDateTime.
     */
    private fun showTimePicker() {
        val timePickerDialog =
            PlanTimePickerDialog(
                requireContext(),
                calendar.timeInMillis,
                allDay
            ) { millis, noDate, allDay -> applyDateTime(millis, noDate, allDay) }
        timePickerDialog.bindToLifecycle(this)
    }

    open fun setupListeners() {
        // Limits the content length and keeps line breaks out of it
        etContent.filters = arrayOf(InputFilter { source, start, end, dest, dstart, dend ->
            if (dest?.length == 0) {
                return@InputFilter source
            }
            // An insertion that would push the resulting text past 256 characters is dropped
            // whole, not truncated.
            if (dest.length - (dend - dstart) + (end - start) > 256) {
                // For example, 250 characters with 3 of them selected and 10 pasted gives 250 - 3
                // + 10 = 257, so the paste is dropped.
                return@InputFilter ""
            } else if (source.toString()
                    .contentEquals("\n") || source.toString().contentEquals("\r")
            ) {
                // Returning the replaced range leaves dest unchanged, so a lone newline or
                // carriage return is refused; only a source that is exactly that one character is
                // caught here.
                return@InputFilter dest.subSequence(dstart, dend)
            }
            source
        })

        findViewCached<CommonSettingView>(R.id.cs_date)!!.setOnClickListener {
            KeyboardUtils.hideKeyboard(etContent)
            // The picker opens 100 ms after the keyboard hide request, not within the same click.
            findViewCached<CommonSettingView>(R.id.cs_date)!!.postDelayed({
                showTimePicker()
            }, 100)
        }

        findViewCached<CommonSettingView>(R.id.cs_repeat)!!.setOnClickListener {
            KeyboardUtils.hideKeyboard(etContent)
            // The answer arrives as a RepeatEvent carrying this tag and is handled in
            // onReceivePlanRepeatEvent.
            PlanRepeatActivity.start(
                requireActivity(),
                repeatMode,
                false,
                EventBusUtils.describe(this)
            )
        }

        findViewCached<CommonSettingView>(R.id.cs_alert)!!.setOnClickListener {
            KeyboardUtils.hideKeyboard(etContent)
            launchReminderPicker()
        }

        findViewCached<LinearLayout>(R.id.ll_cate)!!.setOnClickListener {
            // The chosen category comes back as a PlanMoveEvent with this tag and is applied
            // through the category setter.
            PlanMoveCategoryActivity.start(
                requireActivity(),
                mutableListOf(),
                this.category.id,
                false,
                EventBusUtils.describe(this)
            )
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Unregistered in onDestroy; setupListeners needs the view to exist, because it asserts
        // its rows non-null.
        ResourceUtils.registerEventBus(this)
        setupToolbar()
        setupListeners()
    }

    fun setupToolbar() {
        setTitleRes(R.string.new_plan)
        setLeftBack()
    }

    override fun onBackClick() {
        KeyboardUtils.hideKeyboard(etContent)
        super.onBackClick()
    }

    override fun onRightClick(view: View) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registerResultLauncher()
    }

    override fun onDestroy() {
        super.onDestroy()
        ResourceUtils.unregisterEventBus(this)
        releaseDateDetector()
    }

    /** A screen that detects dates in the typed text releases its detector here. */
    protected open fun releaseDateDetector() {}

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the destroyed hierarchy; dropping them makes a recreated view be
        // looked up again.
        clearViewCache()
    }

    /**
     * Must run after the view exists. It loads the content with the cursor at its end, the remark
     * only when it is not blank, and the date, level, reminder summary and repeat label from the
     * entity; the reminder list itself is left as it is.
     */
    fun PlanEntity.fillPlan() {
        etContent.setText(ResourceUtils.toDisplayText(content))
        etContent.setSelection(etContent.text.length)
        if (!remark.isNullOrBlank()) {
            findViewCached<EditText>(R.id.et_remark)!!.setText(ResourceUtils.toDisplayText(remark))
        }

        val csAlert = findViewCached<CommonSettingView>(R.id.cs_alert)
        csAlert!!.also {
            // The reminder row's checked state follows whether the entity has a date.
            it.setChecked(hasDate())
            if (hasDate()) {
                ViewUtils.visible(it)
                findViewCached<View>(R.id.divider1)!!.also { divider -> ViewUtils.visible(divider) }
                findViewCached<View>(R.id.divider2)!!.also { divider -> ViewUtils.visible(divider) }
                findViewCached<CommonSettingView>(R.id.cs_repeat)!!.also { repeatView ->
                    ViewUtils.visible(repeatView)
                }

                // This local calendar hides the field of the same name, so showTimePicker does not
                // start from the loaded alarm time.
                val calendar = Calendar.getInstance().apply {
                    timeInMillis = this@fillPlan.alarmTime
                }
                val dateStr = DateUtils.formatDay(calendar, false, true)
                val timeStr = DateUtils.formatTime(calendar)
                // A repeatInterval of 0 marks an all-day plan, as the allDay assignment below also
                // reads it, so only the date is shown.
                if (repeatInterval == 0) {
                    findViewCached<CommonSettingView>(R.id.cs_date)!!.setSecondTitleText(dateStr)
                } else {
                    findViewCached<CommonSettingView>(R.id.cs_date)!!.setSecondTitleText("$dateStr $timeStr")
                }
                dateMillis = alarmTime

            } else {
                // Row visibility is not changed here; only the label and dateMillis are.
                findViewCached<CommonSettingView>(R.id.cs_date)!!.setSecondTitleText(ResourceUtils.string(R.string.plan_date_not_set))
                dateMillis = null
            }
        }

        // Qualified: inside this extension a bare allDay is the entity's (its favourite flag).
        this@PlanInputBaseFragment.allDay = repeatInterval == 0

        findViewCached<RadioGroup>(R.id.rg_level)!!.check(
            when (color) {
                1 -> R.id.rb_low_level
                2 -> R.id.rb_mid_level
                3 -> R.id.rb_high_level
                else -> R.id.rb_no_level
            }
        )

        defaultTime = remindMode
        // The summary is built after allDay is set above, because formatSummary takes the all-day
        // flag.
        updateAlertSummary()

        // The entity keeps its repeat mode in status.
        this@PlanInputBaseFragment.repeatMode = status

        findViewCached<CommonSettingView>(R.id.cs_repeat)!!.also { repeatView ->
            val repeatArr = ResourceUtils.array(R.array.plan_repeat_item)
            // The entity's repeat mode (status) must also be a valid index into plan_repeat_item.
            repeatView.setSecondTitleText(repeatArr[status])
        }

    }
}
