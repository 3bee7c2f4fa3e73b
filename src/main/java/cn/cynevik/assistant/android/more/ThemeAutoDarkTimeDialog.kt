/*
 * Shows a bottom-sheet dialog for picking a start and an end time of day with two wheels, hours
 * 00–23 and minutes 00–59, shared by both ends. selectedTime holds start hour, start minute, end
 * hour and end minute at indexes 0 to 3. isStartTimeActive decides which pair the wheels read and
 * write, and tapping the start or end row switches the pair and moves the wheels to its stored
 * values. Confirm dismisses and hands the array plus both formatted times to the listener; cancel
 * calls the cancel listener first, while close only dismisses. Callers must fill selectedTime and
 * set listeners before onCreateDialog runs, since it reads them then.
 */
package cn.cynevik.assistant.android.more

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import cn.cynevik.calendar.android.R
import com.bigkoo.pickerview.lib.WheelView
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter

class ThemeAutoDarkTimeDialog : DialogFragment() {

    private var timeSelectedListener: ((startTime: IntArray, startTimeText: String, endTimeText: String) -> Unit)? = null
    private var cancelListener: (() -> Unit)? = null
    /**
     * Defaults to all zeros, 00:00 to 00:00. Each value doubles as a wheel item index, since item
     * i of each wheel is the value i.
     */
    val selectedTime: IntArray = IntArray(4)
    /**
     * Starts true, so the wheels first edit the start time.
     */
    private var isStartTimeActive: Boolean = true

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialogView = LayoutInflater.from(requireActivity()).inflate(R.layout.v_time_picker, null, false)
        val tvStartTime = dialogView.requireViewById<TextView>(R.id.tv_start_time)
        val tvEndTime = dialogView.requireViewById<TextView>(R.id.tv_end_time)
        val viewStartBg = dialogView.requireViewById<View>(R.id.view_start_time_bg)
        val viewEndBg = dialogView.requireViewById<View>(R.id.view_end_time_bg)
        val hourPickerView = dialogView.requireViewById<WheelView>(R.id.timer_picker_1)
        val minutePickerView = dialogView.requireViewById<WheelView>(R.id.timer_picker_2)
        val tvBtnClose = dialogView.requireViewById<TextView>(R.id.btn_close)
        tvBtnClose.setOnClickListener { this.dialog?.dismiss() }
        val tvBtnCancel = dialogView.requireViewById<TextView>(R.id.btn_cancel)
        tvBtnCancel.setOnClickListener {
            cancelListener?.invoke()
            this.dialog?.dismiss()
        }
        val layoutStartTime = dialogView.requireViewById<View>(R.id.ll_start_time)
        layoutStartTime.setOnClickListener(View.OnClickListener { view: View? ->
            isStartTimeActive = true
            viewStartBg.visibility = View.VISIBLE
            viewEndBg.visibility = View.INVISIBLE
            // Example: with start 07:05 stored, tapping the start row moves the wheels to items 7
            // and 5.
            hourPickerView.currentItem = selectedTime[0]
            minutePickerView.currentItem = selectedTime[1]
        })
        val layoutEndTime = dialogView.requireViewById<View>(R.id.ll_end_time)
        layoutEndTime.setOnClickListener {
            isStartTimeActive = false
            viewStartBg.visibility = View.INVISIBLE
            viewEndBg.visibility = View.VISIBLE
            hourPickerView.currentItem = selectedTime[2]
            minutePickerView.currentItem = selectedTime[3]
        }
        val tvBtnConfirm = dialogView.requireViewById<TextView>(R.id.btn_confirm)
        // The listener gets the live selectedTime array, so any writes it makes land in this
        // dialog's state.
        tvBtnConfirm.setOnClickListener(View.OnClickListener { view: View? ->
            this.dialog?.dismiss()
            if (timeSelectedListener != null) {
                val startTimeText = formatTime(selectedTime[0], selectedTime[1])
                val endTimeText = formatTime(selectedTime[2], selectedTime[3])
                timeSelectedListener
                        ?.invoke(selectedTime, startTimeText, endTimeText)
            }
        })

        tvStartTime.text = formatTime(selectedTime[0], selectedTime[1])
        tvEndTime.text = formatTime(selectedTime[2], selectedTime[3])

        // Item i is the label for value i, zero-padded below 10, so a wheel index maps directly to
        // an hour.
        val hourArr = Array<String>(24) {
            if (it < 10)
                "0$it"
            else
                "$it"
        }
        hourPickerView.adapter = ArrayWheelAdapter(hourArr.toList())
        hourPickerView.currentItem = selectedTime[0]
        // The callback receives the selected index, which is stored as the hour of whichever end
        // is active and mirrored into its text.
        hourPickerView.setOnItemSelectedListener {
            if (isStartTimeActive) {
                selectedTime[0] = it
                tvStartTime.text = formatTime(selectedTime[0], selectedTime[1])
            } else {
                selectedTime[2] = it
                tvEndTime.text = formatTime(selectedTime[2], selectedTime[3])
            }
        }

        val minArr = Array<String>(60) {
            if (it < 10)
                "0$it"
            else
                "$it"
        }
        minutePickerView.adapter = ArrayWheelAdapter(minArr.toList())
        minutePickerView.currentItem = selectedTime[1]
        // The same routing as the hour wheel, writing index 1 or 3.
        minutePickerView.setOnItemSelectedListener {
            if (isStartTimeActive) {
                selectedTime[1] = it
                tvStartTime.text = formatTime(selectedTime[0], selectedTime[1])
            } else {
                selectedTime[3] = it
                tvEndTime.text = formatTime(selectedTime[2], selectedTime[3])
            }
        }

        val dialog = Dialog(requireActivity())
        dialog.setContentView(dialogView)
        // A tap outside dismisses without calling cancelListener.
        dialog.setCanceledOnTouchOutside(true)
        applyDialogWindowStyle(dialog)

        dialog.show()

        return dialog
    }

    /**
     * Pads each part to two digits: (7, 5) gives "07:05" and (13, 45) gives "13:45".
     */
    private fun formatTime(hour: Int, minute: Int): String {
        val hourText = if (hour < 10) "0$hour" else "$hour"
        val minuteText = if (minute < 10) "0$minute" else "$minute"
        return "$hourText:$minuteText"
    }


    /**
     * Makes the window full width, wrap-content height, pinned to the bottom, with no decor
     * padding and a transparent decor background so only the layout's own background shows.
     */
    private fun applyDialogWindowStyle(dialog: Dialog) {
        dialog.window?.apply {
            setWindowAnimations(R.style.PAMS_Animation_DialogAnim)
            decorView.setPadding(0, 0, 0, 0)
            decorView.setBackgroundColor(Color.TRANSPARENT)
            val params = attributes
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            params.gravity = Gravity.BOTTOM
            attributes = params
        }
    }

    fun setOnCancelListener(cancelListener: (() -> Unit)?) {
        this.cancelListener = cancelListener
    }

    fun setOnTimeSelectedListener(listener: ((startTime: IntArray, startTimeText: String, endTimeText: String) -> Unit)?) {
        this.timeSelectedListener = listener
    }
}
