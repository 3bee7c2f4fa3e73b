/*
 * Shows the schedule's calendar, start time and end time, keeping each row in step with the view
 * model's LiveData, and routes taps elsewhere. After initViews binds the views, onActivityCreated
 * fetches the view model from the host activity, wires the click handlers, then registers the
 * observers. Each observer ignores its argument and re-reads current view model values to rewrite
 * its text. Row taps ask the host ScheduleConfigDialogActivity to open a picker, while Cancel and
 * OK only notify CancelTracker and ConfirmTracker.
 */
package cn.cynevik.assistant.android.shortcuts.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import cn.cynevik.calendar.android.util.CalendarColorUtils
import cn.cynevik.calendar.android.schedule.category.ScheduleCategoryColors
import cn.cynevik.assistant.android.shortcuts.activity.ScheduleConfigDialogActivity
import cn.cynevik.assistant.android.shortcuts.viewmodel.ScheduleConfigDialogViewModel
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.base.BaseFragment
import cn.cynevik.calendar.android.schedule.view.RoundedColorView
import cn.cynevik.calendar.android.schedule.model.ScheduleCategory
import cn.cynevik.calendar.android.event.CancelTracker
import cn.cynevik.calendar.android.event.ConfirmTracker
import java.text.SimpleDateFormat
import java.util.Locale

class ScheduleConfigDetailFragment : BaseFragment() {
    override fun getLayoutId() = R.layout.schedule_config_fragment_detail

    private lateinit var tvCancel: TextView
    private lateinit var tvOk: TextView
    private lateinit var rowCalendar: View
    private lateinit var calendarColor: RoundedColorView
    private lateinit var tvCalendar: TextView
    private lateinit var rowStartTime: View
    private lateinit var tvStartTime: TextView
    private lateinit var rowEndTime: View
    private lateinit var tvEndTime: TextView
    private lateinit var mViewModel: ScheduleConfigDialogViewModel

    override fun initViews() {
        tvCancel = findViewByIdNoNull<View>(R.id.tv_cancel)!! as TextView
        tvOk = findViewByIdNoNull<View>(R.id.tv_ok)!! as TextView
        rowCalendar = findViewByIdNoNull<View>(R.id.row_calendar)!!
        calendarColor = findViewByIdNoNull<View>(R.id.calendar_color)!! as RoundedColorView
        tvCalendar = findViewByIdNoNull<View>(R.id.tv_calendar)!! as TextView
        rowStartTime = findViewByIdNoNull<View>(R.id.row_start_time)!!
        tvStartTime = findViewByIdNoNull<View>(R.id.tv_start_day)!! as TextView
        rowEndTime = findViewByIdNoNull<View>(R.id.row_end_time)!!
        tvEndTime = findViewByIdNoNull<View>(R.id.tv_end_time)!! as TextView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mViewModel = ScheduleConfigDialogViewModel.newInstance(activity!!)
        setupClicks()
        observeViewModel()
    }

    private fun setupClicks() {
        tvCancel.setOnClickListener { onCancelClicked(it) }
        tvOk.setOnClickListener { onOkClicked(it) }
        rowCalendar.setOnClickListener { onCalendarRowClicked(it) }
        rowStartTime.setOnClickListener { onStartTimeRowClicked(it) }
        rowEndTime.setOnClickListener { onEndTimeRowClicked(it) }
    }

    private fun onCancelClicked(view: View) {
        // Nothing here closes or pops anything; any reaction to cancel or confirm comes from
        // CancelTracker.
        CancelTracker.cancel()
    }

    private fun onOkClicked(view: View) {
        // As with cancel, the outcome of confirming is left to ConfirmTracker.
        ConfirmTracker.confirm()
    }

    private fun onCalendarRowClicked(view: View) {
        (activity as? ScheduleConfigDialogActivity)?.showCalendarPicker()
    }

    private fun onStartTimeRowClicked(view: View) {
        (activity as? ScheduleConfigDialogActivity)?.showStartTimePicker()
    }

    private fun onEndTimeRowClicked(view: View) {
        (activity as? ScheduleConfigDialogActivity)?.showEndTimePicker()
    }

    private fun observeViewModel() {
        // Observers are bound to this fragment's lifecycle, and each one fires with the current
        // value once the fragment starts, which fills the rows initially.
        mViewModel.scheduleCategory.observe(this, ::onCategoryChanged)
        mViewModel.startTime.observe(this, ::onStartTimeChanged)
        mViewModel.endTime.observe(this, ::onEndTimeChanged)
        mViewModel.allDay.observe(this, ::onAllDayChanged)
    }

    /**
     * Both time rows are re-rendered because the chosen format depends on the all-day flag.
     */
    private fun onAllDayChanged(allDay: Boolean?) {
        updateStartTimeText()
        updateEndTimeText()
    }

    private fun onCategoryChanged(scheduleCategory: ScheduleCategory?) {
        updateCalendarInfo()
    }

    private fun onStartTimeChanged(time: Long?) {
        updateStartTimeText()
    }

    private fun onEndTimeChanged(time: Long?) {
        updateEndTimeText()
    }

    private fun updateCalendarInfo() {
        val category = mViewModel.scheduleCategory.value
        // With no category, the row falls back to the colour CalendarColorUtils gives for 0 and a
        // fixed label.
        if (category == null) {
            calendarColor.setBackgroundColor(CalendarColorUtils.getColor(0))
            tvCalendar.text = "日历"
        } else {
            calendarColor.setBackgroundColor(ScheduleCategoryColors.getColor(category))
            tvCalendar.text = category.getName()
        }
    }

    private fun updateStartTimeText() {
        // Only an all-day value of true picks the date-only pattern. A false or unset flag shows
        // the date with hour and minute.
        if (mViewModel.allDay.value == true) {
            tvStartTime.text = allDayFormat.format(mViewModel.startTime.value)
        } else {
            tvStartTime.text = dateTimeFormat.format(mViewModel.startTime.value)
        }
    }

    private fun updateEndTimeText() {
        // Mirrors updateStartTimeText, so the two rows always share one format.
        if (mViewModel.allDay.value == true) {
            tvEndTime.text = allDayFormat.format(mViewModel.endTime.value)
        } else {
            tvEndTime.text = dateTimeFormat.format(mViewModel.endTime.value)
        }
    }

    /**
     * These are initialised at construction, before onActivityCreated registers the observers that
     * use them. Each fragment keeps its own formatter, used from LiveData observers on the main
     * thread.
     */
    private val dateTimeFormat = SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault())
    private val allDayFormat = SimpleDateFormat("yyyy年MM月dd日 全天", Locale.getDefault())
}
