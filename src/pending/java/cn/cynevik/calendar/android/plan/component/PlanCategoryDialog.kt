/*
 * Shows a dialog where the user types a category name and picks one of four levels, then hands
 * both to onConfirm. The layout is inflated in onCreateView and its buttons are wired in
 * onViewCreated. Once the dialog is shown, the keyboard opens on the name field after a short
 * delay. Confirm dismisses and calls the callback, cancel only dismisses, and views is emptied
 * when the view is destroyed.
 */
package cn.cynevik.calendar.android.plan.component

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import cn.cynevik.calendar.android.R

import cn.cynevik.calendar.android.util.ResourceUtils

import cn.cynevik.calendar.android.util.KeyboardUtils

class PlanCategoryDialog : DialogFragment() {

    val views: MutableMap<Int, View> = mutableMapOf()
    private val themeColor: Int = ResourceUtils.getColor(R.color.weplan_theme)
    /**
     * Must be set before confirm is tapped; when it is null, confirm just closes the dialog.
     */
    var onConfirm: ((categoryName: String, level: Int) -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.weplan_dialog_plan_category, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.plan_category_cancel).setOnClickListener {
            handleCancelClick(it)
        }
        view.findViewById<TextView>(R.id.plan_category_confirm).setOnClickListener {
            handleConfirmClick(view, it)
        }
        // When dialog is null the show listener is not set and the keyboard never opens.
        dialog?.setOnShowListener {
            onDialogShown(view, it)
        }
    }

    private fun onDialogShown(view: View, di: DialogInterface) {
        // Waits 300 ms after the show event, posted on the view, before asking for the keyboard.
        view.postDelayed({ showKeyboard(view) }, 300)
    }

    private fun showKeyboard(view: View) {
        KeyboardUtils.showKeyboard(context, view.findViewById<View>(R.id.plan_category_name))
    }

    private fun handleConfirmClick(view: View, v: View?) {
        dismiss()
        onConfirm?.also {
            val cateName = view.findViewById<EditText>(R.id.plan_category_name).text.toString()
            // Radio ids map to levels 1 (low) through 4 (urgent); with nothing checked,
            // checkedRadioButtonId is -1 and the level is 0.
            val cateLevel =
                when (view.findViewById<RadioGroup>(R.id.plan_category_level).checkedRadioButtonId) {
                    R.id.plan_category_low -> 1
                    R.id.plan_category_middle -> 2
                    R.id.plan_category_high -> 3
                    R.id.plan_category_urgent -> 4
                    else -> 0
                }
            it(cateName, cateLevel)
        }
    }

    private fun handleCancelClick(v: View) {
        dismiss()
    }

    fun clearViews() {
        views.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }
}
