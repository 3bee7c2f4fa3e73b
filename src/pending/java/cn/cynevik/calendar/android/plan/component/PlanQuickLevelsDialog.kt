/*
 * Shows a dialog anchored at the bottom for picking a plan's level: none, low, middle or high. The
 * caller passes the current level with setLevel before the dialog is created, and that level
 * decides which radio button starts checked. Checking another button maps it back to a number,
 * passes it to the listener and closes the dialog. Cancel closes without calling the listener.
 */
package cn.cynevik.calendar.android.plan.component

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.RadioGroup
import android.widget.TextView

import androidx.annotation.IdRes
import androidx.fragment.app.DialogFragment

import cn.cynevik.calendar.android.R

class PlanQuickLevelsDialog : androidx.fragment.app.DialogFragment() {

    val views: MutableMap<Int, View> = mutableMapOf()
    /**
     * 0 means none; 1 to 3 are low, middle and high.
     */
    private var level = 0
    private var levelListener: ((Int) -> Unit)? = null

    /**
     * Takes effect only if called before onCreateDialog, because the initial check is read there.
     */
    fun setLevel(level: Int) {
        this.level = level
    }

    fun setLevelListener(levelListener: ((Int) -> Unit)?) {
        this.levelListener = levelListener
    }

    private fun onLevelChecked(
        levelGroup: RadioGroup,
        group: RadioGroup?,
        @IdRes checkedId: Int
    ) {
        // Reads the group's checked id rather than checkedId; an unmatched id gives 0.
        level = when (levelGroup.checkedRadioButtonId) {
            R.id.plan_level_low -> 1
            R.id.plan_level_middle -> 2
            R.id.plan_level_high -> 3
            else -> 0
        }
        levelListener?.invoke(level)
        // Picking a level always closes the dialog, so one tap both chooses and confirms.
        dialog?.dismiss()
    }

    private fun onCancelClick(v: View) {
        dialog?.dismiss()
    }

    fun clearViews() {
        views.clear()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val rootView = LayoutInflater.from(activity)
            .inflate(R.layout.weplan_dialog_plan_quick_levels, null, false)
        rootView.findViewById<RadioGroup>(R.id.plan_level).also {
            // Any level outside 1 to 3, such as 0 or 7, checks the none button.
            it.check(
                when (level) {
                    1 -> R.id.plan_level_low
                    2 -> R.id.plan_level_middle
                    3 -> R.id.plan_level_high
                    else -> R.id.plan_level_none
                }
            )
            // The listener is attached after the initial check, so presetting the level neither
            // reports it back nor closes the dialog.
            it.setOnCheckedChangeListener { group, checkedId ->
                onLevelChecked(it, group, checkedId)
            }
        }
        rootView.findViewById<TextView>(R.id.category_manage_option_cancel)
            .setOnClickListener { v ->
                onCancelClick(v)
            }
        val dialog = Dialog(requireActivity())
        dialog.setContentView(rootView)
        dialog.setCanceledOnTouchOutside(true)
        applyDialogWindow(dialog)
        dialog.show()
        return dialog
    }

    private fun applyDialogWindow(dialog: Dialog) {
        val window = dialog.window ?: return
        with(window) {
            setWindowAnimations(R.style.BottomDialogAnimation)
            decorView.setPadding(0, 0, 0, 0)
            decorView.setBackgroundColor(Color.TRANSPARENT)
            val attr = attributes
            with(attr) {
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.WRAP_CONTENT
                gravity = Gravity.BOTTOM
            }
            attributes = attr
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }
}
