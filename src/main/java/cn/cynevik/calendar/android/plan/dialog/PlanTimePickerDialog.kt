/*
 * A bottom dialog for picking a plan's date and time, where every wheel and switch writes into one
 * shared Calendar. onCreate finds the views, renders the header and builds the hour and minute
 * wheels. It then shows either those wheels or a year-month-day picker, depending on the all-day
 * flag. Any wheel change rewrites the calendar, refreshes the header and turns off the
 * no-start-time switch. Confirming hands the calendar's millis and both flags to the listener and
 * closes the dialog.
 */
package cn.cynevik.calendar.android.plan.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.cynevik.assistant.android.dialog.BaseBottomDialog
import cn.cynevik.calendar.android.R
import com.bigkoo.pickerview.lib.WheelViewEx
import com.kyleduo.switchbutton.SwitchButton
import cn.cynevik.widget.picker.TimePickerBase
import cn.cynevik.widget.picker.WheelTimePicker
import cn.cynevik.calendar.android.util.DateUtils
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.bigkoo.pickerview.adapter.NumericWheelAdapter
import cn.cynevik.widget.picker.MonthDayLabels
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class PlanTimePickerDialog(
    context: Context,
    time: Long,
    allDay: Boolean,
    listener: TimePickedListener
) : BaseBottomDialog(context) {

    /**
     * Called only from the OK button, so cancelling never reports a value.
     */
    fun interface TimePickedListener {
        fun onTimeSelected(time: Long, noStartTime: Boolean, allDay: Boolean)
    }

    /**
     * Seeded from the constructor's time and afterwards the only holder of the chosen moment; both
     * pickers read their start position from it and write back into it.
     */
    private val calendar: Calendar = Calendar.getInstance().apply {
        timeInMillis = time
    }

    private val dateFormat = SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault())
    private val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())

    /**
     * Mutable copy of the constructor flag, flipped by the all-day switch; it decides which picker
     * is visible and whether the header includes HH:mm.
     */
    private var allDay: Boolean = allDay
    /**
     * Starts false on every open and is changed only by the no-start-time switch listener.
     */
    private var noStartTime: Boolean = false
    private val listener: TimePickedListener = listener

    // ==================== Views ====================
    private lateinit var tvCancel: TextView
    private lateinit var tvOk: TextView
    private lateinit var tvTime: TextView

    private lateinit var timePickerDefault: ViewGroup
    private lateinit var timePickerAllDay: ViewGroup

    private lateinit var monthDayWheel: WheelViewEx
    private lateinit var hourWheel: WheelViewEx
    private lateinit var minuteWheel: WheelViewEx

    private lateinit var tvLabelNoStartTime: TextView
    private lateinit var switchNoStartTime: SwitchButton
    private lateinit var switchAllDay: SwitchButton

    private var wheelTimePicker: WheelTimePicker? = null

    private val visibleCount = 16

    override fun getLayoutResId() = R.layout.dialog_plan_time_picker

    /**
     * findViews must run first because every later step touches lateinit views; the switches are
     * wired after the pickers exist so their listeners can show either one.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViews()
        updateTimeText()
        setupTimeMode()
        setupAllDaySwitch()
        setupNoStartTime()
        bindButtons()
    }

    // ==================== init ====================

    private fun findViews() {
        tvCancel = findViewById(R.id.tv_cancel)!!
        tvOk = findViewById(R.id.tv_ok)!!
        tvTime = findViewById(R.id.tv_time)!!

        timePickerDefault = findViewById(R.id.time_picker_default)!!
        timePickerAllDay = findViewById(R.id.time_picker_all_day)!!

        monthDayWheel = findViewById(R.id.month_day_wheel)!!
        hourWheel = findViewById(R.id.hour_wheel)!!
        minuteWheel = findViewById(R.id.minute_wheel)!!

        tvLabelNoStartTime = findViewById(R.id.tv_label_no_start_time)!!
        switchNoStartTime = findViewById(R.id.switch_no_start_time)!!
        switchAllDay = findViewById(R.id.switch_all_day)!!
    }

    // ==================== time mode setup ====================

    private fun setupTimeMode() {
        // Both wheel sets are built even in all-day mode, so toggling the switch off later finds
        // the hour and minute wheels ready.
        setupWheels()

        if (allDay) {
            showAllDayPicker()
        } else {
            showDefaultPicker()
        }
    }

    // ==================== all-day picker (WheelTimePicker) ====================

    private fun showAllDayPicker() {
        timePickerDefault.visibility = View.GONE
        timePickerAllDay.visibility = View.VISIBLE

        // The year-month-day picker is created once, on first use; later visits only resync it to
        // the calendar.
        if (wheelTimePicker == null) {
            createAllDayPicker()
        }
        syncAllDayPicker()
    }

    private fun createAllDayPicker() {
        // Only year, month and day columns are shown
        val picker = WheelTimePicker(
            timePickerAllDay,
            booleanArrayOf(true, true, true, false, false, false),
            17,
            visibleCount
        )
        wheelTimePicker = picker
        picker.setLunar(false)
        // This must follow the assignment to wheelTimePicker, because syncAllDayPicker works
        // through that nullable field and would do nothing before it.
        syncAllDayPicker()

        picker.setCyclic(true)
        picker.setCenterLabel(false)

        picker.setTimeChangeListener(object : TimePickerBase.TimeChangeListener {
            override fun onTimeChanged(timestamp: Long) {
                // The picker's timestamp replaces the whole calendar rather than only its date
                // fields.
                calendar.timeInMillis = timestamp
                updateTimeText()
                switchNoStartTime.isChecked = false
            }

            override fun onTimeTextChanged(formattedTime: String) {}
        })
    }

    private fun syncAllDayPicker() {
        // Calendar.MONTH is passed through unchanged, so it is zero-based here.
        wheelTimePicker?.setDateTime(
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH),
            calendar.get(Calendar.HOUR_OF_DAY),
            calendar.get(Calendar.MINUTE),
            calendar.get(Calendar.SECOND)
        )
    }

    // ==================== default wheels (pickerview) ====================

    private fun showDefaultPicker() {
        timePickerDefault.visibility = View.VISIBLE
        timePickerAllDay.visibility = View.GONE
        syncDefaultWheels()
    }

    /**
     * Called on every switch back to this mode, so a date chosen in the all-day picker shows up on
     * these wheels.
     */
    private fun syncDefaultWheels() {
        monthDayWheel.setTime(calendar.timeInMillis)
        hourWheel.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY))
        minuteWheel.setCurrentItem(calendar.get(Calendar.MINUTE))
    }

    private fun setupWheels() {
        // ---- month day ----
        val adapter = ArrayWheelAdapter<String>(MonthDayLabels())
        monthDayWheel.setAdapter(adapter)
        monthDayWheel.currentItem = Int.MAX_VALUE / 2
        monthDayWheel.setTime(calendar.timeInMillis)

        monthDayWheel.setOnTimeSelectedListener { millis ->
            calendar.timeInMillis = millis
            // Item index equals the value because the adapters cover 0..23 and 0..59 starting at
            // zero, so the index is set straight into the calendar.
            calendar.set(Calendar.HOUR_OF_DAY, hourWheel.currentItem)
            calendar.set(Calendar.MINUTE, minuteWheel.currentItem)
            updateTimeText()
            switchNoStartTime.isChecked = false
        }

        // ---- hour ----
        hourWheel.setAdapter(NumericWheelAdapter(0, 23))
        hourWheel.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY))
        hourWheel.setOnItemSelectedListener2 {
            calendar.set(Calendar.HOUR_OF_DAY, hourWheel.currentItem)
            updateTimeText()
            switchNoStartTime.isChecked = false
        }

        // ---- minute ----
        minuteWheel.setAdapter(NumericWheelAdapter(0, 59))
        minuteWheel.setCurrentItem(calendar.get(Calendar.MINUTE))
        minuteWheel.setOnItemSelectedListener2 {
            calendar.set(Calendar.MINUTE, minuteWheel.currentItem)
            updateTimeText()
            switchNoStartTime.isChecked = false
        }
    }

    // ==================== display ====================

    @SuppressLint("SetTextI18n")
    private fun updateTimeText() {
        val millis = calendar.timeInMillis
        val weekday = DateUtils.getWeekdayText(millis, true)

        // In all-day mode the HH:mm part is left out, although the calendar still holds an hour
        // and minute.
        tvTime.text = if (allDay) {
            "${dateFormat.format(millis)} $weekday"
        } else {
            "${dateFormat.format(millis)} $weekday ${timeFormat.format(millis)}"
        }
    }

    // ==================== switches ====================

    private fun setupAllDaySwitch() {
        // Set before the listener is attached, so the initial state does not trigger a mode
        // switch; noStartTime is still false here, so this equals allDay.
        switchAllDay.isChecked = allDay && !noStartTime

        switchAllDay.setOnCheckedChangeListener { _, isChecked ->
            allDay = isChecked
            // Changing the all-day mode always clears no-start-time.
            switchNoStartTime.isChecked = false

            if (isChecked) showAllDayPicker() else showDefaultPicker()
            updateTimeText()
        }
    }

    private fun setupNoStartTime() {
        tvLabelNoStartTime.setOnClickListener {
            // Tapping the label toggles the switch, and its listener below then updates
            // noStartTime.
            switchNoStartTime.isChecked = !switchNoStartTime.isChecked
        }
        switchNoStartTime.setOnCheckedChangeListener { _, isChecked ->
            noStartTime = isChecked
        }
    }

    // ==================== buttons ====================

    private fun bindButtons() {
        tvCancel.setOnClickListener { dismiss() }

        tvOk.setOnClickListener {
            // The calendar's current millis is sent even when noStartTime or allDay is true, so
            // the receiver must check the flags.
            listener.onTimeSelected(
                calendar.timeInMillis,
                noStartTime,
                allDay
            )
            dismiss()
        }
    }
}
