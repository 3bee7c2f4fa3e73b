/*
 * After each layout pass, gives the schedule-add and reminder-add buttons equal side margins
 * derived from their width difference to the category-entry button; nothing is adjusted when the
 * category button is missing, and either other button is skipped when absent.
 */
package cn.cynevik.assistant.android.main.util

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.LinearLayoutCompat
import cn.cynevik.calendar.android.R

class AddFloatMenuLayout(context: Context, attrs: AttributeSet?) : LinearLayoutCompat(context, attrs) {

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        val referenceView = findViewById<View?>(R.id.btn_add_cate_entry) ?: return
        val scheduleAdd = findViewById<View?>(R.id.btn_schedule_add)
        if (scheduleAdd != null) {
            alignToReference(scheduleAdd, referenceView)
        }
        val reminderAdd = findViewById<View?>(R.id.btn_reminder_add)
        if (reminderAdd != null) {
            alignToReference(reminderAdd, referenceView)
        }
    }

    // Splits the width difference into equal side margins
    private fun alignToReference(view: View, reference: View) {
        if (view.width == reference.width) return
        // Integer halving: a 200px button beside a 160px reference gets 20px on each side, and an
        // odd difference of 41 also gives 20.
        val margin = (view.width - reference.width) / 2
        val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.leftMargin = margin
        layoutParams.rightMargin = margin
        view.layoutParams = layoutParams
    }

}
