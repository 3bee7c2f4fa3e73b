/*
 * Shows a bottom sheet, 317dp tall, with a cyclic wheel listing every integer from minValue to
 * maxValue, plus a label that shows the current number and the unit. Wheel selection updates
 * selectedNumber and the label. OK posts a NumberPickerResult with that number and the caller's
 * tag through EventBusUtils before dismissing; Cancel only dismisses. onCreate must bind the views
 * before updateUnit and setupWheelView touch them.
 */
package cn.cynevik.calendar.android.calendar.dialog

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.cynevik.calendar.android.R
import cn.cynevik.widget.dialog.CyneVikBaseDialog
import com.bigkoo.pickerview.lib.WheelViewEx
import cn.cynevik.calendar.android.util.ActivityUtils
import cn.cynevik.calendar.android.util.EventBusUtils
import cn.cynevik.calendar.android.view.WheelItemAdapter

class NumberPickerDialog(
    context: Context,
    private val minValue: Int,
    private val maxValue: Int,
    private var selectedNumber: Int,
    private val unit: String,
    private val tag: String
) : CyneVikBaseDialog(context) {

    // Event posted when the user confirms the picked number
    class NumberPickerResult(
        val selectedNumber: Int,
        val tag: String
    ) {
        companion object {
            /**
             * Wraps the number and tag in a new event and posts it through EventBusUtils.
             */
            fun post(selectedNumber: Int, tag: String) {
                EventBusUtils.post(NumberPickerResult(selectedNumber, tag))
            }
        }
    }

    private lateinit var tvCancel: TextView
    private lateinit var tvOK: TextView
    private lateinit var tvNumber: TextView
    private lateinit var tvNumberUnit: TextView
    private lateinit var wheelView: WheelViewEx

    /**
     * Kept so a wheel position can be mapped back to its numeric value.
     */
    private lateinit var mNumberAdapter: NumberAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_number_picker)
        setDecorBackgroundColor(Color.TRANSPARENT)
        setWindowSize(ViewGroup.LayoutParams.MATCH_PARENT, ActivityUtils.dpToPx(317f))
        setWindowGravity(Gravity.BOTTOM)
        setWindowAnimation(R.style.ExpandAnimation)
        setDecorPadding(0, 0, 0, 0)
        bindViews()
        // Also writes the initial number text, so the label matches the caller's value before the
        // wheel moves.
        updateUnit()
        setupWheelView()
        bindClickListeners()
    }

    private fun bindViews() {
        tvCancel = findViewById<TextView>(R.id.tv_cancel)!!
        tvOK = findViewById<TextView>(R.id.tv_ok)!!
        tvNumber = findViewById<TextView>(R.id.tv_number)!!
        tvNumberUnit = findViewById<TextView>(R.id.tv_number_unit)!!
        wheelView = findViewById<WheelViewEx>(R.id.wheel_view)!!
    }

    private fun updateUnit() {
        tvNumberUnit.text = unit
        updateNumberText()
    }

    private fun setupWheelView() {
        // Cyclic, so scrolling past maxValue wraps to minValue.
        wheelView.setCyclic(true)
        mNumberAdapter = createNumberAdapter()
        wheelView.setAdapter(mNumberAdapter)
        // For example, min 5, max 30 and selected 12 give entries "5".."30" and index 7;
        // indexOfFirst returns -1 when no entry equals selectedNumber.
        val currentItem = mNumberAdapter.items.indexOfFirst { it.toInt() == selectedNumber }
        wheelView.setCurrentItem(currentItem)
    }

    private fun bindClickListeners() {
        // The listener reports a wheel position, not a value.
        wheelView.setOnItemSelectedListener2 { position ->
            onNumberSelected(position)
        }
        tvCancel.setOnClickListener(this::onCancelClicked)
        tvOK.setOnClickListener(this::onOkClicked)
    }

    private fun onNumberSelected(position: Int) {
        // Every entry came from Int.toString, so toInt parses it back to the same number.
        selectedNumber = mNumberAdapter.items[position].toInt()
        updateNumberText()
    }

    /**
     * Exposes the list to the wheel by position; indexOf matches by string equality.
     */
    private class NumberAdapter(val items: List<String>) : WheelItemAdapter<String> {

        override fun getItemsCount(): Int = items.size

        override fun getItem(index: Int): String {
            return items[index]
        }

        override fun indexOf(o: String): Int {
            return items.indexOf(o)
        }

        override fun getItemId(index: Int): Long {
            return 0
        }

        override fun setSelectedId(id: Long) {
        }
    }

    /**
     * Inclusive range: min 1 and max 3 give ["1","2","3"]; if minValue exceeds maxValue, the list
     * stays empty.
     */
    private fun createNumberAdapter(): NumberAdapter {
        val numbers = mutableListOf<String>()
        for (i in minValue..maxValue) {
            numbers.add(i.toString())
        }
        return NumberAdapter(numbers)
    }

    private fun onOkClicked(view: View) {
        // Posts the value last set by the wheel, or the constructor value if the wheel never
        // moved.
        NumberPickerResult.post(selectedNumber, tag)
        dismiss()
    }

    private fun onCancelClicked(view: View) {
        // Closes without posting, so wheel changes are not reported.
        dismiss()
    }

    private fun updateNumberText() {
        // The number and unit are joined by one space, for example 12 and unit u give "12 u".
        tvNumber.text = "$selectedNumber $unit"
    }
}
