/*
 * Shows a bottom-anchored dialog with three wheels for hour, minute and second, starting at the
 * time held in a shared calendar. setTime must be called before the dialog is created, because
 * onCreateDialog reads that calendar only once to place the wheels. The cancel and OK buttons both
 * dismiss the dialog and pass the current wheel positions to the listener, with the last flag
 * false for cancel and true for OK. The close button dismisses the dialog without calling the
 * listener.
 */
package cn.cynevik.calendar.android.reminder.view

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
import java.util.Calendar
import java.util.Date
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter

class SelectTimeDialog : DialogFragment() {
    /**
     * Holds the starting time for the wheels; if setTime is never called it keeps the time at
     * which the fragment was created.
     */
    private val calendar = Calendar.getInstance()
    private var timeSelectedListener: ((hour: Int, min: Int, second: Int, selectTime: Boolean) -> Unit)? = null


    /**
     * Makes the window full width, as tall as its content and anchored to the bottom, with no
     * padding or background, so the layout's own background fills the edge.
     */
    private fun setupWindow(dialog: Dialog) {
        dialog.window?.let { window ->
            window.setWindowAnimations(R.style.dialog_anim_style)
            window.decorView.setPadding(0, 0, 0, 0)
            window.decorView.setBackgroundColor(Color.TRANSPARENT)
            window.attributes = window.attributes.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.WRAP_CONTENT
                gravity = Gravity.BOTTOM
            }
        }
    }

    /**
     * Only hour, minute and second are read later, so the date part of the calendar has no effect
     * on the dialog.
     */
    fun setTime(time: Date?) {
        if (time == null) {
            // No time given: the wheels start at 00:00:00
            calendar.run {
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }
        } else {
            calendar.timeInMillis = time.time
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = LayoutInflater.from(requireActivity())
        // Inflates without a parent because the view is handed straight to the Dialog as its
        // content view.
        val contentView = inflater.inflate(R.layout.dialog_select_time, null, false)
        contentView.findViewById<TextView>(R.id.btn_nav_close).setOnClickListener(this::onCloseClick)
        var wvHour = contentView.findViewById<WheelView>(R.id.wv_hour)
        var wvMin = contentView.findViewById<WheelView>(R.id.wv_min)
        var wvSec = contentView.findViewById<WheelView>(R.id.wv_sec)

        contentView.findViewById<TextView>(R.id.btn_cancel).setOnClickListener { view ->
            onCancelClick(wvHour, wvMin, wvSec, view)
        }
        contentView.findViewById<TextView>(R.id.btn_ok).setOnClickListener { view ->
            onConfirmClick(wvHour, wvMin, wvSec, view)
        }


        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        val min = calendar.get(Calendar.MINUTE)
        val sec = calendar.get(Calendar.SECOND)
        // The labels run from "0" to "23", and from "0" to "59" for the other two wheels, so an
        // item index equals its value; for example, 14:05:30 puts the wheels at items 14, 5 and
        // 30.
        wvHour.adapter = ArrayWheelAdapter(Array(24) { it.toString() }.asList())
        wvHour.currentItem = hour
        wvMin.adapter = ArrayWheelAdapter(Array(60) { it.toString() }.asList())
        wvMin.currentItem = min
        wvSec.adapter = ArrayWheelAdapter(Array(60) { it.toString() }.asList())
        wvSec.currentItem = sec
        val dialog = Dialog(requireActivity())
        dialog.setContentView(contentView)
        dialog.setCanceledOnTouchOutside(true)
        setupWindow(dialog)
        dialog.show()
        return dialog
    }

    private fun onCloseClick(view: View) {
        // Only dismisses; the listener is not told anything.
        dialog?.dismiss()
    }

    private fun onCancelClick(wvHour: WheelView, wvMin: WheelView, wvSec: WheelView, view: View) {
        dialog?.dismiss()
        // Cancel still reports the wheel values, and the false flag lets the listener ignore them.
        timeSelectedListener?.invoke(wvHour.currentItem, wvMin.currentItem, wvSec.currentItem, false)
    }

    private fun onConfirmClick(wvHour: WheelView, wvMin: WheelView, wvSec: WheelView, view: View) {
        dialog?.dismiss()
        // The true flag marks this as a confirmed choice of hour, minute and second.
        timeSelectedListener?.invoke(wvHour.currentItem, wvMin.currentItem, wvSec.currentItem, true)
    }

    /**
     * Passing null removes the listener, so the buttons only dismiss.
     */
    fun setOnTimeSelectedListener(listener: ((hour: Int, min: Int, second: Int, selectTime: Boolean) -> Unit)?) {
        this.timeSelectedListener = listener
    }

}
