/*
 * Builds a dialog anchored at the bottom, with two category actions and a cancel row, and reports
 * the chosen action to a listener. onCreateDialog inflates the layout, wires the three rows, then
 * styles the window to span the screen width at the bottom with a slide animation. The listener
 * set through setActionListener gets 1 or 2. Cancel, a tap outside, and either option all close
 * the dialog.
 */
package cn.cynevik.calendar.android.plan.component

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import cn.cynevik.calendar.android.R

class PlanDeleteCategoryDialog : androidx.fragment.app.DialogFragment() {

    val views: MutableMap<Int, View> = mutableMapOf()
    /**
     * When this is null, option taps only close the dialog.
     */
    private var actionListener: ((type: Int) -> Unit)? = null

    private fun onCancelClick(v: View) {
        dialog?.dismiss()
    }

    fun clearViews() {
        views.clear()
    }

    fun setActionListener(listener: ((type: Int) -> Unit)?) {
        actionListener = listener
    }

    private fun onFirstOptionClick(v: View) {
        // The listener runs before dismiss, so it is called while the dialog is still showing.
        actionListener?.invoke(1)
        dialog?.dismiss()
    }

    private fun onSecondOptionClick(v: View) {
        actionListener?.invoke(2)
        dialog?.dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val rootView = LayoutInflater.from(activity)
            .inflate(R.layout.weplan_dialog_plan_delete_category, null, false)
        rootView.findViewById<TextView>(R.id.category_manage_option_1).also {
            it.setOnClickListener { v ->
                onFirstOptionClick(v)
            }
        }
        rootView.findViewById<TextView>(R.id.category_manage_option_2).also {
            it.setOnClickListener { v ->
                onSecondOptionClick(v)
            }
        }
        rootView.findViewById<TextView>(R.id.category_manage_option_cancel).also {
            it.setOnClickListener { v ->
                onCancelClick(v)
            }
        }
        val dialog = Dialog(requireActivity())
        dialog.setContentView(rootView)
        dialog.setCanceledOnTouchOutside(true)
        applyDialogWindow(dialog)
        dialog.show()
        return dialog
    }

    private fun applyDialogWindow(dialog: Dialog) {
        // Without a window the dialog keeps its default look and position.
        val window = dialog.window ?: return
        with(window) {
            setWindowAnimations(R.style.BottomDialogAnimation)
            // Zero padding and a transparent decor let the layout's own background reach the
            // screen edges.
            decorView.setPadding(0, 0, 0, 0)
            decorView.setBackgroundColor(Color.TRANSPARENT)
            val attr = attributes
            with(attr) {
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.WRAP_CONTENT
                gravity = Gravity.BOTTOM
            }
            // Assigning the attributes back makes the window apply the new width, height and
            // gravity.
            attributes = attr
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }
}
