/*
 * Lets the user pick either the start or the end time of a schedule, as chosen by a fragment
 * argument, and writes every change into ScheduleConfigDialogViewModel. On activity creation the
 * relevant time is copied from the view model into a private Calendar, the month-day, hour and
 * minute wheels are built, and either those wheels or a date-only picker is shown according to the
 * all-day flag. Both pickers read from and write into that same Calendar, so switching between
 * them keeps the chosen date. Each edit ends in onStartTimeChanged or onEndTimeChanged, which
 * adjust the other bound so the start is never after the end.
 */
package cn.cynevik.assistant.android.shortcuts.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.cynevik.assistant.android.shortcuts.viewmodel.ScheduleConfigDialogViewModel
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.base.BaseFragment
import com.bigkoo.pickerview.lib.WheelViewEx
import com.kyleduo.switchbutton.SwitchButton
import cn.cynevik.widget.picker.TimePickerBase
import cn.cynevik.widget.picker.WheelTimePicker
import java.util.Calendar
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.bigkoo.pickerview.adapter.NumericWheelAdapter
import cn.cynevik.widget.picker.MonthDayLabels

class ScheduleConfigTimePickerFragment : BaseFragment() {

    /**
     * The value is what gets stored in the "time_type" argument; timeType maps it back.
     */
    enum class TimeType(private val value: Int) {
        START_TIME(0),
        END_TIME(1);

        fun getValue() = value
    }

    companion object FragmentFactory {
        fun create(timeType: TimeType): ScheduleConfigTimePickerFragment {
            // This key must match the one read by the timeType getter.
            val args = Bundle().also { it.putInt("time_type", timeType.getValue()) }
            return ScheduleConfigTimePickerFragment().also { it.arguments = args }
        }
    }

    private lateinit var back: View
    private lateinit var tvTitle: TextView
    private lateinit var timePickerDefault: ViewGroup
    private lateinit var monthDayWheel: WheelViewEx
    private lateinit var hourWheel: WheelViewEx
    private lateinit var minuteWheel: WheelViewEx
    private lateinit var switchAllDay: SwitchButton
    private lateinit var timePickerAllDay: ViewGroup
    private var timePicker: WheelTimePicker? = null
    private lateinit var mViewModel: ScheduleConfigDialogViewModel
    /**
     * Holds the time being edited; both pickers and all their listeners read and write it.
     */
    private val calendar = Calendar.getInstance()
    private val wheelCount = 16

    private fun setupTimePicker() {
        // Only year, month and day are shown for all-day events
        val timePicker = WheelTimePicker(
            timePickerAllDay, booleanArrayOf(
                true, true, true,
                false, false, false
            ), Gravity.CENTER, wheelCount
        )
        // Assigned before syncPickerToCalendar, which reads this field and would do nothing while
        // it is still null.
        this.timePicker = timePicker
        timePicker.setCyclic(false)
        syncPickerToCalendar()
        timePicker.setDefaultVisible(true)
        timePicker.setAutoScroll(false)
        timePicker.setTimeChangeListener(object : TimePickerBase.TimeChangeListener {
            override fun onTimeChanged(time: Long) {
                // Keeps the Calendar current, so switching back to the default wheels shows the
                // date picked here.
                calendar.timeInMillis = time
                when (timeType) {
                    TimeType.START_TIME -> onStartTimeChanged(time)
                    TimeType.END_TIME -> onEndTimeChanged(time)
                    else -> {}
                }
            }

            override fun onTimeStringChanged(time: String) {}
        })
    }

    /**
     * If the view model value is null, the Calendar keeps the current time from
     * Calendar.getInstance.
     */
    private fun syncCalendarFromViewModel() {
        when (timeType) {
            TimeType.START_TIME -> mViewModel.startTime.value?.let { calendar.timeInMillis = it }
            TimeType.END_TIME -> mViewModel.endTime.value?.let { calendar.timeInMillis = it }
            else -> {}
        }
    }

    private fun setupWheels() {
        monthDayWheel.adapter = ArrayWheelAdapter(MonthDayLabels())
        // Start in the middle so the day wheel can scroll both ways
        monthDayWheel.currentItem = Int.MAX_VALUE / 2
        monthDayWheel.setTime(calendar.timeInMillis)
        // The day wheel reports a full time, so the hour and minute from their own wheels are
        // applied again. For example, with the wheels at 9 and 30, picking a day gives that day at
        // 09:30.
        monthDayWheel.setOnTimeSelectedListener { time ->
            calendar.timeInMillis = time
            calendar.set(Calendar.HOUR_OF_DAY, hourWheel.currentItem)
            calendar.set(Calendar.MINUTE, minuteWheel.currentItem)
            onTimeChanged(calendar.timeInMillis)
        }
        hourWheel.adapter = NumericWheelAdapter(0, 23)
        // The adapter starts at 0, so the item index equals the hour and can be set directly; the
        // minute wheel below works the same way.
        hourWheel.currentItem = calendar[Calendar.HOUR_OF_DAY]
        hourWheel.setOnItemSelectedListener2 {
            calendar.set(Calendar.HOUR_OF_DAY, hourWheel.currentItem)
            onTimeChanged(calendar.timeInMillis)
        }
        minuteWheel.adapter = NumericWheelAdapter(0, 59)
        minuteWheel.currentItem = calendar[Calendar.MINUTE]
        minuteWheel.setOnItemSelectedListener2 {
            calendar.set(Calendar.MINUTE, minuteWheel.currentItem)
            onTimeChanged(calendar.timeInMillis)
        }
    }

    private fun setupAllDaySwitch(allDay: Boolean) {
        switchAllDay.isChecked = allDay
        switchAllDay.setOnCheckedChangeListener { _, isChecked ->
            val isOldAllDay = mViewModel.allDay.value ?: false
            mViewModel.allDay.value = isChecked
            if (isOldAllDay == isChecked) return@setOnCheckedChangeListener
            if (isChecked) {
                showAllDayPicker()
            } else {
                showDefaultPicker()
            }
        }
    }

    private fun applyAllDay(allDay: Boolean) {
        // Only onActivityCreated calls this, so the default wheels are ready even when the
        // fragment opens in all-day mode.
        setupWheels()
        if (allDay) {
            showAllDayPicker()
        } else {
            showDefaultPicker()
        }
    }

    private fun updateTitle() {
        when (timeType) {
            TimeType.START_TIME -> tvTitle.text = "开始时间"
            TimeType.END_TIME -> tvTitle.text = "结束时间"
            else -> {}
        }
    }

    private fun onTimeChanged(time: Long) {
        when (timeType) {
            TimeType.START_TIME -> onStartTimeChanged(time)
            TimeType.END_TIME -> onEndTimeChanged(time)
            else -> {}
        }
    }

    private fun showAllDayPicker() {
        timePickerDefault.visibility = View.GONE
        timePickerAllDay.visibility = View.VISIBLE
        // The date-only picker is created the first time all-day mode is shown.
        if (timePicker == null) {
            setupTimePicker()
        }
        syncPickerToCalendar()
    }

    private fun showDefaultPicker() {
        timePickerDefault.visibility = View.VISIBLE
        timePickerAllDay.visibility = View.GONE
        syncWheelsToCalendar()
    }

    /**
     * Does nothing until the date-only picker exists. The month is passed zero-based, as Calendar
     * stores it.
     */
    private fun syncPickerToCalendar() {
        timePicker?.setTime(
            calendar[Calendar.YEAR],
            calendar[Calendar.MONTH],
            calendar[Calendar.DAY_OF_MONTH],
            calendar[Calendar.HOUR_OF_DAY],
            calendar[Calendar.MINUTE],
            calendar[Calendar.SECOND]
        )
    }

    private fun syncWheelsToCalendar() {
        monthDayWheel.setTime(calendar.timeInMillis)
        hourWheel.currentItem = calendar[Calendar.HOUR_OF_DAY]
        minuteWheel.currentItem = calendar[Calendar.MINUTE]
    }

    private fun onEndTimeChanged(timeInMillis: Long) {
        // Requires startTime to be set. An end before the start drags the start along. For
        // example, with start 10:00 and end 11:00, moving the end to 09:30 sets both to 09:30.
        if (timeInMillis < mViewModel.startTime.value!!) {
            mViewModel.startTime.value = timeInMillis
        }
        mViewModel.endTime.value = timeInMillis
        mViewModel.timeInstalled = true
    }

    // Moving the start keeps the current duration of the event
    private fun onStartTimeChanged(timeInMillis: Long) {
        // Requires both bounds to be set. With start 10:00 and end 11:30, endOff is 90 minutes, so
        // a new start of 14:00 gives an end of 15:30.
        val endOff = mViewModel.endTime.value!! - mViewModel.startTime.value!!
        mViewModel.startTime.value = timeInMillis
        mViewModel.endTime.value = timeInMillis + endOff
        mViewModel.timeInstalled = true
    }

    /**
     * Read from the arguments on each access. Missing arguments, or any value other than
     * END_TIME's, give START_TIME.
     */
    val timeType: TimeType
        get() = arguments?.getInt("time_type", 0)?.let {
            if (it == TimeType.END_TIME.getValue()) TimeType.END_TIME else TimeType.START_TIME
        } ?: TimeType.START_TIME

    override fun getLayoutId(): Int {
        return R.layout.fragment_schedule_config_time_picker
    }

    override fun initViews() {
        // These lateinit fields must be bound before onActivityCreated uses them.
        back = findViewByIdNoNull<View>(R.id.top_bar_left_close)!!
        tvTitle = findViewByIdNoNull<View>(R.id.top_bar_title_text)!! as TextView
        timePickerDefault = findViewByIdNoNull<View>(R.id.time_picker_default)!! as ViewGroup
        timePickerAllDay = findViewByIdNoNull<View>(R.id.time_picker_all_day)!! as ViewGroup
        monthDayWheel = findViewByIdNoNull<View>(R.id.month_day)!! as WheelViewEx
        hourWheel = findViewByIdNoNull<View>(R.id.hour)!! as WheelViewEx
        minuteWheel = findViewByIdNoNull<View>(R.id.minute)!! as WheelViewEx
        switchAllDay = findViewByIdNoNull<View>(R.id.all_day_switch)!! as SwitchButton
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Throws if the fragment has no activity.
        mViewModel = ScheduleConfigDialogViewModel.newInstance(activity!!)
        val allDay = mViewModel.allDay.value ?: false
        updateTitle()
        // The Calendar is loaded before the wheels are built so that they start at the stored
        // time. The switch listener is attached last, after the initial isChecked has been set.
        syncCalendarFromViewModel()
        applyAllDay(allDay)
        setupAllDaySwitch(allDay)

        back.setOnClickListener { activity?.supportFragmentManager?.popBackStack() }
    }
}
