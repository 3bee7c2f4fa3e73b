/*
 * Bottom-anchored dialog fragment with two wheels for hour (00–23) and minute (00–59) that opens
 * at the hour and minute held by its Calendar. Turning either wheel rebuilds the preview text from
 * both wheels' current items. Confirm dismisses the dialog and passes the two zero-padded strings
 * to the listener set through setOnTimeSelectedListener, and cancel only dismisses. Each wheel
 * index also serves as the numeric value, because each adapter lists its values in order starting
 * from zero.
 */
package cn.cynevik.assistant.android.goals.view

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import cn.cynevik.calendar.android.R
import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.bigkoo.pickerview.lib.WheelView
import java.util.Calendar

class SelectHourMinDialog : DialogFragment() {

    private var onTimeSelectedListener: ((String, String) -> Unit)? = null
    /**
     * Captured when the fragment is constructed. getCalendar returns this same instance and
     * onCreateDialog reads hour and minute from it, so changing it before the dialog is built
     * moves the initial wheel positions.
     */
    private val calendar = Calendar.getInstance()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = LayoutInflater.from(requireActivity())
        val layout = inflater.inflate(R.layout.dialog_select_time, null, false)
        layout.requireViewById<TextView>(R.id.btn_select_cancel).setOnClickListener(::onCancelClick)
        val wvHour: WheelView = layout.requireViewById(R.id.wv_hour)
        val wvMin: WheelView = layout.requireViewById(R.id.wv_min)
        layout.requireViewById<TextView>(R.id.btn_select_confirm).setOnClickListener {
            dialog?.dismiss()
            // Indices below 10 get a leading zero: hour index 7 and minute index 5 pass ("07",
            // "05").
            onTimeSelectedListener?.invoke(
                if (wvHour.currentItem < 10) "0${wvHour.currentItem}" else wvHour.currentItem.toString(),
                if (wvMin.currentItem < 10) "0${wvMin.currentItem}" else wvMin.currentItem.toString())
        }
        val tvTime: TextView = layout.requireViewById(R.id.tv_time)
        // HOUR_OF_DAY is 0–23, which matches the 24 hour entries, so it can be used directly as a
        // wheel index.
        val hour: Int = calendar.get(Calendar.HOUR_OF_DAY)
        val min: Int = calendar.get(Calendar.MINUTE)
        tvTime.text = "${if (hour < 10) "0$hour" else "$hour"}:${if (min < 10) "0$min" else "$min"}"
        wvHour.adapter = ArrayWheelAdapter<String>((0 until 24).map { if (it < 10) "0$it" else "$it" })
        // The index equals the hour, so 14 selects the item "14".
        wvHour.currentItem = hour
        // Each wheel's listener reads the other wheel's currentItem, so the preview always shows
        // both values; with minute 30 on the wheel, selecting hour 9 shows "09:30".
        wvHour.setOnItemSelectedListener { index ->
            tvTime.text = "${if (index < 10) "0$index" else "$index"}:" +
                    "${if (wvMin.currentItem < 10) "0${wvMin.currentItem}" else "${wvMin.currentItem}"}"
        }
        wvMin.adapter = ArrayWheelAdapter<String>((0 until 60).map { if (it < 10) "0$it" else "$it" })
        wvMin.currentItem = min
        wvMin.setOnItemSelectedListener { index ->
            tvTime.text = "${if (wvHour.currentItem < 10) "0${wvHour.currentItem}" else "${wvHour.currentItem}"}:" +
                    "${if (index < 10) "0$index" else "$index"}"
        }
        val dialog = Dialog(requireActivity())
        dialog.setContentView(layout)
        dialog.setCanceledOnTouchOutside(true)
        dialog.window?.apply {
            // bottom window animation style
            setWindowAnimations(R.style.dialog_anim_bottom_enter)
            decorView.setPadding(0, 0, 0, 0)
            decorView.setBackgroundColor(Color.TRANSPARENT)
            val params = this.attributes
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            // Bottom gravity combined with full width and wrapped height places the picker along
            // the lower edge of the screen.
            params.gravity = Gravity.BOTTOM
            this.attributes = params
        }
        dialog.show()
        return dialog
    }

    private fun onCancelClick(v: View) {
        dialog?.dismiss()
    }

    fun getCalendar(): Calendar {
        return calendar
    }

    fun setOnTimeSelectedListener(listener: ((String, String) -> Unit)?) {
        onTimeSelectedListener = listener
    }
}
