/*
 * Bottom-sheet dialog for picking a weight on two wheels, an integer part from 0 to 200 and a
 * two-digit fraction from 0 to 99, which posts the result with a tag over the event bus on
 * confirm. The constructor splits the starting float into weightInteger and weightFraction.
 * setupWheels then selects the matching rows, and each wheel's selection callback updates one part
 * and refreshes the summary text. An integer part of 0 means "无": it disables the fraction wheel
 * and the unit label, and confirming then posts 0 whatever fraction is selected.
 */
package cn.cynevik.calendar.android.calendar.dialog

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import cn.cynevik.calendar.android.R
import cn.cynevik.widget.dialog.CyneVikBaseDialog
import com.bigkoo.pickerview.lib.WheelViewEx
import cn.cynevik.calendar.android.util.ActivityUtils
import cn.cynevik.calendar.android.util.EventBusUtils
import cn.cynevik.calendar.android.view.WheelItemAdapter

class WeightPickerDialog(context: Context, weight: Float, private val tag: String) :
    CyneVikBaseDialog(context) {
    /**
     * Truncates toward zero, so a weight of 72.5 gives 72.
     */
    private var weightInteger = weight.toInt()
    /**
     * Hundredths of the weight: 72.5 × 100 = 7250, and 7250 % 100 = 50. toInt truncates, so any
     * digits past the hundredths are dropped.
     */
    private var weightFraction = ((weight * 100).toInt() % 100)
    private lateinit var weightAdapter: WeightAdapter
    private lateinit var weightPointAdapter: WeightAdapter
    private lateinit var tvCancel: TextView
    private lateinit var tvOK: TextView
    private lateinit var tvWeight: TextView
    private lateinit var tvUnit:TextView
    private lateinit var wheelViewWeight: WheelViewEx
    private lateinit var wheelViewWeightPoint: WheelViewEx
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_weight_picker)
        setDecorBackgroundColor(Color.TRANSPARENT)
        setWindowSize(WindowManager.LayoutParams.MATCH_PARENT, ActivityUtils.dp(317f))
        setWindowGravity(Gravity.BOTTOM)
        setWindowAnimation(R.style.Animation_Bottom_Up_Down)
        val padding = 0
        setDecorPadding(padding, 0, padding, 0)
        bindViews()
        setupWheels()
        bindListeners()
    }

    private fun bindListeners() {
        tvCancel.setOnClickListener { onCancelClick(this@WeightPickerDialog, it) }
        tvOK.setOnClickListener { onConfirmClick(this@WeightPickerDialog, it) }
        // Each wheel callback stores its own part only; the two parts are combined only when the
        // text is shown or the weight is posted.
        wheelViewWeight.setOnItemSelectedListener2 { index -> onWeightSelected(this@WeightPickerDialog, index) }
        wheelViewWeightPoint.setOnItemSelectedListener2 { index -> onWeightPointSelected(this@WeightPickerDialog, index) }
    }

    private fun onConfirmClick(dialog: WeightPickerDialog, view: View) {
        // An integer part of 0 posts 0f and ignores the fraction; otherwise integer 72 and
        // fraction 5 post 72 + 5/100 = 72.05.
        if (dialog.weightInteger == 0) {
            WeightEvent.post(0f, dialog.tag)
        } else {
            WeightEvent.post(dialog.weightInteger + dialog.weightFraction / 100f, dialog.tag)
        }

        dialog.dismiss()
    }

    private fun onWeightSelected(dialog: WeightPickerDialog, index: Int) {
        // Row values are built in order from 0, so the stored value equals the selected index.
        dialog.weightInteger = dialog.weightAdapter.getItem(index).value
        dialog.updateWeightText()
        // The same rule as the initial state in setupWheels: the fraction wheel and unit label are
        // enabled only when the integer part is positive.
        if (weightInteger <= 0) {
            wheelViewWeightPoint.setEnabled(false)
            tvUnit.setEnabled(false)
        } else {
            wheelViewWeightPoint.setEnabled(true)
            tvUnit.setEnabled(true)
        }
    }

    private fun onWeightPointSelected(dialog: WeightPickerDialog, index: Int) {
        dialog.weightFraction = dialog.weightPointAdapter.getItem(index).value
        dialog.updateWeightText()
    }

    private fun createWeightAdapter(): WeightAdapter {
        val items = mutableListOf<WeightItem>()
        // 201 rows with values 0..200; row 0 shows "无" instead of a number.
        for (i in 0 until 201) {
            if (i == 0) {
                items.add(WeightItem(i, "无"))
            } else {
                val formatted = String.format("%d", i)
                items.add(WeightItem(i, formatted))
            }
        }
        return WeightAdapter(items)
    }

    private fun createWeightPointAdapter(): WeightAdapter {
        val items = mutableListOf<WeightItem>()
        for (i in 0 until 100) {
            // Zero-padded to two digits so that a fraction of 5 reads as "05", the hundredths
            // place.
            val formatted = String.format("%02d", i)
            items.add(WeightItem(i, formatted))
        }
        return WeightAdapter(items)
    }

    private fun bindViews() {
        tvCancel = findViewById<TextView>(R.id.tv_cancel)!!
        tvOK = findViewById<TextView>(R.id.tv_ok)!!
        tvWeight = findViewById<TextView>(R.id.tv_weight)!!
        wheelViewWeight = findViewById<WheelViewEx>(R.id.wheel_view_weight)!!
        wheelViewWeightPoint = findViewById<WheelViewEx>(R.id.wheel_view_weight_point)!!
        tvUnit=findViewById<TextView>(R.id.tv_unit)!!
    }

    private fun setupWheels() {
        wheelViewWeight.setCyclic(false)
        wheelViewWeightPoint.setCyclic(false)
        // The enabled state is set from the starting weight before any selection callback has run.
        wheelViewWeightPoint.setEnabled(weightInteger > 0)
        tvUnit.setEnabled(weightInteger > 0)
        weightAdapter = createWeightAdapter()
        weightPointAdapter = createWeightPointAdapter()

        wheelViewWeight.setAdapter(weightAdapter)
        wheelViewWeightPoint.setAdapter(weightPointAdapter)
        // Because each value equals its position, this finds the row for weightInteger without
        // assuming that.
        val weightIndex = weightAdapter.items.indexOfFirst { it.value == weightInteger }
        wheelViewWeight.setCurrentItem(weightIndex)

        val index = weightPointAdapter.items.indexOfFirst { it.value == weightFraction }
        wheelViewWeightPoint.setCurrentItem(index)

        updateWeightText()
    }

    private fun updateWeightText() {
        // Row 0 holds value 0, so this is true exactly when no weight has been chosen.
        if (weightInteger == weightAdapter.getItem(0).value) {
            tvWeight.text = "无"
        } else {
            // For example, 72 and 5 display as "72.05 kg".
            tvWeight.text = String.format("%.2f kg", (weightInteger + weightFraction / 100f))
        }
    }

    private fun onCancelClick(dialog: WeightPickerDialog, view: View) {
        dialog.dismiss()
    }


    /**
     * Wraps a fixed list; items are looked up by index, while getItemId always returns 0 and
     * setSelectedId does nothing, so the ids carry no selection.
     */
    private class WeightAdapter(val items: List<WeightItem>) : WheelItemAdapter<WeightItem> {
        override fun getItem(index: Int): WeightItem {
            return items[index]
        }

        override fun getItemsCount(): Int {
            return items.size
        }

        public override fun indexOf(o: WeightItem?): Int {
            return items.indexOf(o)
        }


        override fun getItemId(index: Int): Long {
            return 0L
        }

        override fun setSelectedId(id: Long) {

        }
    }

    /**
     * toString supplies the label the wheel shows; equality uses both value and text, which is
     * what indexOf relies on.
     */
    private class WeightItem(val value: Int, val text: String) {
        override fun toString(): String {
            return text
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is WeightItem) return false
            if (value != other.value) return false
            if (text != other.text) return false
            return true
        }

        override fun hashCode(): Int {
            var result = value
            result = 31 * result + text.hashCode()
            return result
        }

    }

    /**
     * Event payload posted on confirm; a weight of 0f means no weight was chosen.
     */
    class WeightEvent(val weight: Float, val tag: String) {
        companion object {
            fun post(weight: Float, tag: String) {
                EventBusUtils.post(WeightEvent(weight, tag))
            }
        }
    }
}
