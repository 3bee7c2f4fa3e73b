/*
 * Runs a full-width dialog pinned to the top of the screen where the user types one line of text
 * and saves it as either a schedule or a plan. QuickCreateViewModel owns the state as LiveData
 * (type, category, times, all-day flags), and this activity implements its QuickCreateView
 * callbacks for input text, cursor, underline highlights, toasts and closing. Each text change
 * goes to the view model's date detection, which can call back to underline the matched range.
 * Category and time pickers write straight into the LiveData, and the observers redraw the shared
 * time and category views. Each redraw method first checks the current create type.
 */
package cn.cynevik.assistant.android.shortcuts.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.UnderlineSpan
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import cn.cynevik.assistant.android.shortcuts.dialog.PlanCategoryPickerDialog
import cn.cynevik.assistant.android.shortcuts.viewmodel.QuickCreateViewModel
import cn.cynevik.calendar.android.base.BaseDialogActivity
import cn.cynevik.calendar.android.plan.dialog.PlanTimePickerDialog
import cn.cynevik.calendar.android.schedule.view.RoundedColorView

import cn.cynevik.calendar.android.R

import cn.cynevik.calendar.android.util.DateUtils
import cn.cynevik.calendar.android.util.ActivityUtils
import cn.cynevik.calendar.android.util.KeyboardUtils
import cn.cynevik.calendar.android.util.ToastUtils

import cn.cynevik.calendar.android.schedule.model.ScheduleCategory

import cn.cynevik.calendar.android.util.CalendarColorUtils

import cn.cynevik.calendar.android.plan.entity.CategoryType
import cn.cynevik.calendar.android.plan.entity.PlanCategory

import cn.cynevik.calendar.android.schedule.category.ScheduleCategoryColors

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The view model drives the flow through these overrides: it reads inputText and cursorPosition,
 * and it calls highlightRange, showPlanCategories, dismiss and the toasts.
 */
class QuickCreateDialogActivity : BaseDialogActivity(), QuickCreateViewModel.QuickCreateView {

    private lateinit var rootLayout: ConstraintLayout
    private lateinit var tvType: TextView
    private lateinit var tvCategory: TextView
    private lateinit var colorView: RoundedColorView
    private lateinit var timeSelector: View
    private lateinit var tvTime: TextView
    private lateinit var etInput: EditText
    private lateinit var tvCancel: TextView
    private lateinit var tvOk: TextView

    private lateinit var viewModel: QuickCreateViewModel

    private lateinit var contextWrapper: ContextThemeWrapper
    /**
     * Formats such as "03月05日" and "09:30" are combined in refreshScheduleTime and
     * updatePlanTimeText.
     */
    private val dateFormat = SimpleDateFormat("MM月dd日", Locale.getDefault())
    private val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
    /**
     * Kept in a field because the category list comes back later through showPlanCategories, which
     * must reach the open dialog.
     */
    private var categoryPickerDialog: PlanCategoryPickerDialog? = null


    override fun getLayoutId(): Int = R.layout.activity_quick_create_dialog

    override fun getGravity(): Int = Gravity.TOP

    /**
     * Only the width is widened to match the parent; a null params object is left alone.
     */
    override fun adjustLayoutParams(params: WindowManager.LayoutParams?) {
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
    }

    /**
     * Order matters here: the view model must exist before handleCreateTypeIntent, because the
     * switch methods read and write viewModel.createType. The observers are registered before
     * setPlanCategory, so the initial category reaches the UI. The click lambdas bound earlier
     * read viewModel only when they run, after this method returns.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.fade_in, R.anim.quick_create_open_exit)
        setFinishOnTouchOutside(true)
        bindViews()
        initInputFocus()
        bindListeners()
        viewModel = ViewModelProvider(this).get(QuickCreateViewModel::class.java)
        viewModel.setView(this)
        contextWrapper = ContextThemeWrapper(this, R.style.QuickCreatePopupTheme)
        observeViewModel()
        handleCreateTypeIntent()
        // Without an intent or a "plan_category_id" extra, the plan starts in the collect-box
        // category.
        var planCategoryId = CategoryType.ID_COLLECT_BOX
        if (intent != null) {
            planCategoryId = intent!!.getLongExtra("plan_category_id", CategoryType.ID_COLLECT_BOX)
        }
        viewModel.setPlanCategory(planCategoryId)
    }

    /**
     * Extra value 1 selects schedule and 2 selects plan; a missing extra (read as 0) or any other
     * number keeps the view model's current type.
     */
    private fun handleCreateTypeIntent() {
        val createType = intent?.getIntExtra("create_type", 0)
        when (createType) {
            1 -> switchToSchedule()
            2 -> switchToPlan()
        }
    }

    private fun bindViews() {
        rootLayout = findViewById(R.id.rootLayout)
        tvType = findViewById(R.id.tv_type)
        tvCategory = findViewById(R.id.tv_category)
        colorView = findViewById(R.id.colorView)
        timeSelector = findViewById(R.id.time_selector)
        tvTime = findViewById(R.id.tv_time)
        etInput = findViewById(R.id.et_input)
        tvCancel = findViewById(R.id.tv_cancel)
        tvOk = findViewById(R.id.tv_ok)
    }

    private fun initInputFocus() {
        focusInputDelayed()
    }

    private fun bindListeners() {
        tvType.setOnClickListener { showTypePopup() }

        // Swallow key events while voice input is running
        etInput.setOnKeyListener { v, keyCode, event ->
            viewModel.voiceInputting
        }

        // Every edit re-runs date detection on the full text, so typing or deleting a date updates
        // the detected time and its underline.
        etInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                viewModel.detectDateText(s)
            }
            override fun afterTextChanged(s: Editable?) {}
        })

        tvCancel.setOnClickListener { finish() }

        // Blank input is refused with a toast before anything reaches the view model.
        tvOk.setOnClickListener {
            if (etInput.text.isEmpty()) {
                ToastUtils.show(this, "请输入内容")
                return@setOnClickListener
            }
            viewModel.commitCreate()
        }

        // The category label only opens a picker in plan mode; in schedule mode the category is
        // changed in the config screen instead.
        tvCategory.setOnClickListener {
            if (viewModel.createType == CreateType.PLAN) {
                showPlanCategoryPicker()
            }

        }

        timeSelector.setOnClickListener {
            when (viewModel.createType) {
                CreateType.SCHEDULE -> openScheduleConfig()
                CreateType.PLAN -> showPlanTimePicker()
            }
        }

    }

    /**
     * Several sources share tvTime, and each update method returns early unless its own type is
     * active. A change to schedule data therefore never overwrites the plan time text, and the
     * reverse holds too.
     */
    private fun observeViewModel() {
        viewModel.scheduleCategory.observe(this, Observer { category -> updateScheduleColor(category) })
        viewModel.planCategory.observe(this, Observer { category -> updatePlanCategoryText(category) })
        viewModel.scheduleStartTime.observe(this, Observer { startTime -> refreshScheduleTime() })
        viewModel.scheduleEndTime.observe(this, Observer { time -> refreshScheduleTime() })
        viewModel.scheduleAllDay.observe(this, Observer { allDay -> refreshScheduleTime() })
        viewModel.planNoStartTime.observe(this, Observer { flag -> updatePlanTimeText() })
        viewModel.planStartTime.observe(this, Observer { time -> updatePlanTimeText() })
        viewModel.planAllDay.observe(this, Observer { allDay -> updatePlanTimeText() })
    }

    override val inputText: String get() = etInput.text.toString()

    override fun dismiss() = finish()

    override fun highlightRange(start: Int, end: Int) {

        // For example, with text length 6, (2, 6) is underlined, but (6, 6) and (2, 7) are
        // dropped.
        val length = etInput.text.length
        // Only ranges that fit within the current text (exclusive end up to its length) are
        // underlined; any other range is ignored. With INCLUSIVE_EXCLUSIVE, text typed at the
        // start joins the underline and text typed at the end does not.
        if (start < 0 || start >= length || end < 0 || end > length) return
        etInput.text.setSpan(
            UnderlineSpan(),
            start,
            end,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
    }

    /**
     * The selection end is used as the cursor, so with a selected range the view model sees its
     * far edge.
     */
    override val cursorPosition: Int get() = etInput.selectionEnd

    override fun showToast(message: String) = ToastUtils.showMessage(this, message)

    override fun showError(message: String) = ToastUtils.showMessage(this, message)

    /**
     * Needs non-null start, end and all-day values: the !! throws if the view model has not filled
     * them. Same day gives "03月05日 09:00~10:00"; a span over midnight repeats the date: "03月05日
     * 22:00~03月06日 01:00".
     */
    @SuppressLint(value = ["SetTextI18n"])
    private fun refreshScheduleTime() {
        if (viewModel.createType != CreateType.SCHEDULE) return
        val start = viewModel.scheduleStartTime.value!!
        if (viewModel.scheduleAllDay.value!!) {
            tvTime.text = "${dateFormat.format(start)} 全天"
            return
        }
        val end = viewModel.scheduleEndTime.value!!
        if (DateUtils.isSameDay(start, end)) {
            tvTime.text = "${dateFormat.format(start)} ${timeFormat.format(start)}~${timeFormat.format(end)}"
        } else {
            tvTime.text = "${dateFormat.format(start)} ${timeFormat.format(start)}~${dateFormat.format(end)} ${timeFormat.format(end)}"
        }
    }

    /**
     * Hides the keyboard, then waits 100 ms before building the dialog. The dialog starts empty;
     * getAllPlanCategory leads back to showPlanCategories, which fills it. A chosen category is
     * written to the LiveData, and the observer updates tvCategory.
     */
    private fun showPlanCategoryPicker() {
        KeyboardUtils.hideKeyboard(etInput)
        etInput.postDelayed({
            val planCategory = viewModel.planCategory.value!!
            categoryPickerDialog = PlanCategoryPickerDialog(this, planCategory) { category ->
                viewModel.planCategory.value = category
            }
            categoryPickerDialog?.setOnDismissListener { dialog -> focusInputDelayed() }
            categoryPickerDialog?.bindToLifecycle(this)
            viewModel.getAllPlanCategory()
        }, 100)
    }

    override fun showPlanCategories(categories: List<PlanCategory>) {
        categoryPickerDialog?.setItems(categories)
    }

    /**
     * A pick with no start time forces all-day off, so updatePlanTimeText shows "未设置". Any pick
     * sets disableDetectPlanText and clears the date underlines from detection.
     */
    private fun showPlanTimePicker() {
        KeyboardUtils.hideKeyboard(etInput)
        etInput.postDelayed({
            val startTime = viewModel.planStartTime.value
            val allDay = viewModel.planAllDay.value
            val dialog = PlanTimePickerDialog(this, startTime!!, allDay!!,
                PlanTimePickerDialog.TimePickedListener { pickedTime, noStartTime, pickedAllDay ->
                    viewModel.planStartTime.value = pickedTime
                    viewModel.planNoStartTime.setValue(noStartTime)
                    if (noStartTime) {
                        viewModel.planAllDay.setValue(false)
                    } else {
                        viewModel.planAllDay.setValue(pickedAllDay)
                    }
                    viewModel.disableDetectPlanText = true
                    clearUnderlines()
                })
            dialog.setOnDismissListener { dialog -> focusInputDelayed() }
            dialog.bindToLifecycle(this)
        }, 100)
    }

    /**
     * Request code 3 here must match the check in onActivityResult. A missing schedule category is
     * sent as id 0, and a null all-day value is sent as false.
     */
    private fun openScheduleConfig() {
        KeyboardUtils.hideKeyboard(etInput)
        etInput.postDelayed({
            val categoryId = viewModel.scheduleCategory.value?.id ?: 0L
            val startTime = viewModel.scheduleStartTime.value!!
            val endTime = viewModel.scheduleEndTime.value!!
            val allDay = viewModel.scheduleAllDay.value ?: false
            startActivityForResult(
                ScheduleConfigDialogActivity.createIntent(this, categoryId, startTime, endTime, allDay),
                3
            )
        }, 100)
    }

    /**
     * Only a successful result for request 3 with data is applied. An unknown category id keeps
     * the current category. Missing start or end extras fall back to the current values, while a
     * missing all_day becomes false. disableDetectScheduleText follows time_installed on every
     * result, so a later result without it turns detection back on.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == 3 && data != null) {
            val catId = data.getLongExtra("schedule_category_id", 0)
            var category = viewModel.findScheduleCategory(catId)
            if (category != null) {
                viewModel.scheduleCategory.setValue(category)
            }
            viewModel.scheduleStartTime.setValue(data.getLongExtra("start_time", viewModel.scheduleStartTime.value!!))
            viewModel.scheduleEndTime.setValue(data.getLongExtra("end_time", viewModel.scheduleEndTime.value!!))
            viewModel.scheduleAllDay.setValue(data.getBooleanExtra("all_day", false))
            val installed = data.getBooleanExtra("time_installed", false)
            viewModel.disableDetectScheduleText = installed
            if (installed) {
                clearUnderlines()
            }
        }
    }

    /**
     * Fixed at 184×150 dp, the popup marks the current type with a check image and closes before
     * switching.
     */
    private fun showTypePopup() {
        val popupView = LayoutInflater.from(this).inflate(R.layout.popup_quick_create_type, rootLayout, false)
        val popupWindow = PopupWindow(
            popupView, ActivityUtils.dpToPx(184f), ActivityUtils.dpToPx(150f)
        )
        popupWindow.isTouchable = true
        popupWindow.isOutsideTouchable = true

        val scheduleItem = popupView.findViewById<View>(R.id.item_schedule)
        val scheduleSelected = popupView.findViewById<ImageView>(R.id.item_schedule_selected)
        val planItem = popupView.findViewById<View>(R.id.item_plan)
        val planSelected = popupView.findViewById<ImageView>(R.id.item_plan_selected)


        when (viewModel.createType) {
            CreateType.SCHEDULE -> scheduleSelected.visibility = View.VISIBLE
            CreateType.PLAN -> planSelected.visibility = View.VISIBLE
        }

        scheduleItem.setOnClickListener {
            popupWindow.dismiss()
            switchToSchedule()
        }

        planItem.setOnClickListener {
            popupWindow.dismiss()
            switchToPlan()
        }

        popupWindow.animationStyle = R.style.QuickCreatePopupAnimation
        // showAsDropDown places the popup below tvType by default. The y offset lifts it by
        // tvType's height plus 8 dp, so it covers the label and starts 8 dp above its top. For
        // example, a 40 px label at 3× density gives -(40+24) = -64 px.
        popupWindow.showAsDropDown(tvType, -ActivityUtils.dpToPx(8F), -(tvType.height + ActivityUtils.dpToPx(8F)))
    }

    /**
     * The type is set before the views are updated, because updateScheduleColor and
     * refreshScheduleTime return early unless the type is already SCHEDULE. Re-running detection
     * lets the existing text be parsed for the new type.
     */
    private fun switchToSchedule() {
        if (viewModel.createType == CreateType.SCHEDULE) return
        viewModel.createType = CreateType.SCHEDULE
        tvType.text = "日程"
        tvCategory.visibility = View.GONE
        timeSelector.visibility = View.VISIBLE
        colorView.visibility = View.VISIBLE
        viewModel.detectDateText(etInput.text.toString())
        updateScheduleColor(viewModel.scheduleCategory.value)
        refreshScheduleTime()
    }

    /**
     * tvCategory is hidden first, and then updatePlanCategoryText shows it again only if a plan
     * category is set.
     */
    private fun switchToPlan() {
        if (viewModel.createType == CreateType.PLAN) return
        viewModel.createType = CreateType.PLAN
        tvType.text = "待办"
        tvCategory.visibility = View.GONE
        timeSelector.visibility = View.VISIBLE
        colorView.visibility = View.GONE
        viewModel.detectDateText(etInput.text.toString())
        updatePlanCategoryText(viewModel.planCategory.value)
        updatePlanTimeText()
    }

    private fun updateScheduleColor(category: ScheduleCategory?) {
        if (viewModel.createType != CreateType.SCHEDULE) return
        if (category != null) {
            colorView.setBackgroundColor(ScheduleCategoryColors.getColor(category))
        } else {
            // Without a category, the color view falls back to the palette entry at index 0.
            colorView.setBackgroundColor(CalendarColorUtils.getColor(0))
        }
    }

    @SuppressLint(value = ["SetTextI18n"])
    private fun updatePlanCategoryText(category: PlanCategory?) {
        if (viewModel.createType != CreateType.PLAN) return
        if (category != null) {
            tvCategory.visibility = View.VISIBLE
            // Names over four characters are cut: a six-character name shows its first four
            // characters followed by "...".
            if (category.name.length > 4) {
                tvCategory.text = category.name.substring(0, 4) + "..."
            } else {
                tvCategory.text = category.name
            }
        } else {
            tvCategory.visibility = View.GONE
        }
    }

    @SuppressLint(value = ["SetTextI18n"])
    private fun updatePlanTimeText() {
        if (viewModel.createType != CreateType.PLAN) return
        // Compared with true so that a null flag counts as having a start time; then planStartTime
        // and planAllDay must be non-null.
        if (viewModel.planNoStartTime.value == true) {
            tvTime.text = "未设置"
            return
        }
        val startTime = viewModel.planStartTime.value!!
        if (viewModel.planAllDay.value!!) {
            tvTime.text = "${dateFormat.format(startTime)} 全天"
        } else {
            tvTime.text = "${dateFormat.format(startTime)} ${timeFormat.format(startTime)}"
        }
    }

    /**
     * Posted 100 ms later, like the pre-picker keyboard hides, so focus and keyboard requests run
     * after the current dialog or window change.
     */
    private fun focusInputDelayed() {
        etInput.postDelayed({
            etInput.requestFocus()
            KeyboardUtils.showKeyboard(etInput)
        }, 100)
    }

    /**
     * Collects every span but removes only UnderlineSpan instances, so any other spans in the text
     * stay in place.
     */
    private fun clearUnderlines() {
        val spans = etInput.text.getSpans(0, etInput.text.length, Any::class.java)
        for (s in spans) {
            if (s is UnderlineSpan) {
                etInput.text.removeSpan(s)
            }
        }
    }

    override fun clearDateHighlights() {
        clearUnderlines()
    }

    /**
     * The keyboard is hidden before the window goes away, and the close animation is set after
     * super.finish() so it applies to this exit.
     */
    override fun finish() {
        KeyboardUtils.hideKeyboard(etInput)
        super.finish()
        overridePendingTransition(R.anim.quick_create_close_enter, R.anim.quick_create_close_exit)
    }

    companion object {}

    /**
     * Chooses which fields, pickers and time text are active; the view model holds the current
     * value.
     */
    enum class CreateType {
        SCHEDULE,
        PLAN
    }
}
