/*
 * Shows a confirmation dialog for deleting one schedule category. It offers two outcomes: delete
 * all of the category's schedules, or move them into another category. onCreate inflates the
 * layout, styles the window, looks up the views, then fills the title and wires the buttons; the
 * lookups must come first because the later steps read those lateinit fields. Delete reports
 * straight to the listener, while merge opens a ScheduleCategoryMergeDialog that gets the same
 * listener, so both outcomes reach one CategoryActionListener.
 */
package cn.cynevik.calendar.android.schedule.dialog

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.WindowManager
import android.widget.TextView
import cn.cynevik.calendar.android.R
import cn.cynevik.widget.dialog.CyneVikBaseDialog
import cn.cynevik.calendar.android.util.ActivityUtils
import cn.cynevik.calendar.android.schedule.model.ScheduleCategory

class ScheduleCategoryDeleteDialog(
    context: Context,
    private val deleteCategory: ScheduleCategory,
    private val allCategory: List<ScheduleCategory>,
    private val actionListener: CategoryActionListener
) :
    CyneVikBaseDialog(context) {

    private lateinit var tvTitle: TextView
    private lateinit var tvDeleteAllSchedule: TextView
    private lateinit var tvScheduleMergeTo: TextView
    private lateinit var tvCancel: TextView

    private fun bindListeners() {
        // Each button dismisses this dialog before calling the listener or opening the next
        // dialog.
        tvDeleteAllSchedule.setOnClickListener {
            dismiss()
            actionListener.onDeleteAll(deleteCategory)
        }
        tvScheduleMergeTo.setOnClickListener {
            dismiss()
            showMergeDialog()
        }
        tvCancel.setOnClickListener {
            dismiss()
        }
    }

    private fun findViews() {
        tvTitle = findViewById(R.id.tv_title)!!
        tvDeleteAllSchedule = findViewById(R.id.tv_delete_all_schedule)!!
        tvScheduleMergeTo = findViewById(R.id.tv_schedule_merge_to)!!
        tvCancel = findViewById(R.id.tv_cancel)!!
    }

    private fun showTitle() {
        val string = SpannableString("删除分类“${deleteCategory.name}”")
        val colorSpan = ForegroundColorSpan(context.resources.getColor(R.color.red))
        // The prefix before the name is five characters, so the name spans index 5 to 5 + length;
        // for a two-character name the red span covers 5 up to 7, which leaves the closing quote
        // uncoloured.
        string.setSpan(colorSpan, 5, 5 + deleteCategory.name.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        tvTitle.text = string
    }

    private fun showMergeDialog() {
        // Categories are compared by id, so the merge list holds every other category in its
        // original order.
        val otherCategories = ArrayList<ScheduleCategory>()
        for (category in allCategory) {
            if (category.id != deleteCategory.id) {
                otherCategories.add(category)
            }
        }
        // With a lifecycle owner the merge dialog is shown through showBoundTo with that owner;
        // without one it falls back to plain show().
        val owner = this.lifecycleOwner
        if (owner == null) {
            val dialog =
                ScheduleCategoryMergeDialog(context, deleteCategory, otherCategories, actionListener)
            dialog.show()
        } else {
            val dialog =
                ScheduleCategoryMergeDialog(
                    context,
                    deleteCategory,
                    otherCategories,
                    actionListener
                )
            dialog.showBoundTo(owner)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_schedule_category_delete)
        initWindow()
        findViews()
        showTitle()
        bindListeners()
    }

    private fun initWindow() {
        val window = window ?: return
        // 24dp of padding on each side of a full-width window leaves a side margin, and the
        // transparent background keeps the default dialog frame out of that margin.
        window.decorView.setPadding(ActivityUtils.dpToPx(24f), 0, ActivityUtils.dpToPx(24f), 0)
        window.decorView.setBackgroundColor(Color.TRANSPARENT)
        val attributes = window.attributes
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT
        window.attributes = attributes
    }

    /**
     * The delete dialog calls onDeleteAll, and the merge dialog it opens calls onMerge with the
     * chosen target.
     */
    interface CategoryActionListener {
        /**
         * 日程分类合并到
         */
        fun onMerge(deleteCategory: ScheduleCategory, targetCategory: ScheduleCategory)

        /**
         * 删除全部日程
         */
        fun onDeleteAll(deleteCategory: ScheduleCategory)
    }
}
