/*
 * Shows a list, anchored at the bottom of the screen, of the categories that a deleted category
 * can be merged into, and reports the chosen one. onCreate styles the window, looks up the views,
 * and builds a MultiPartAdapter from two parts: a one-row title part, then a single-choice part
 * over the candidate categories. It then wires the buttons. The single-choice part holds the
 * selected index, which is the only state the OK button reads. OK dismisses the dialog and passes
 * the deleted and selected categories to onMerge.
 */
package cn.cynevik.calendar.android.schedule.dialog

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.cynevik.calendar.android.R
import cn.cynevik.widget.adapter.MultiPartAdapter
import cn.cynevik.widget.dialog.CyneVikBaseDialog
import cn.cynevik.calendar.android.schedule.model.ScheduleCategory
import cn.cynevik.calendar.android.schedule.category.ScheduleCategoryColors

class ScheduleCategoryMergeDialog(
    context: Context,
    private val deleteCategory: ScheduleCategory,
    private val otherCategory: List<ScheduleCategory>,
    private val actionListener: ScheduleCategoryDeleteDialog.CategoryActionListener
) :
    CyneVikBaseDialog(context) {
    private lateinit var tvCancel: TextView
    private lateinit var tvOk: TextView
    private lateinit var rvList: RecyclerView

    /**
     * Kept as a field because the OK handler asks it for the selection after the adapter is built.
     */
    private lateinit var singleChoicePart: SingleChoicePart

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_schedule_category_merge)
        configureWindow()
        findViews()
        setupList()
        bindListeners()
    }

    private fun setWindowGravity() {
        window?.setGravity(Gravity.BOTTOM)
    }

    private fun setWindowAnimation() {
        window?.setWindowAnimations(R.style.dialog_anim_bottom_enter)
    }

    /**
     * Anchors the window at the bottom with a bottom-entry animation, then removes the decor
     * padding and widens the window to full width on a transparent background.
     */
    private fun configureWindow() {
        setWindowGravity()
        setWindowAnimation()
        applyWindowStyle()
    }

    private fun findViews() {
        tvCancel = findViewById(R.id.tv_cancel)!!
        tvOk = findViewById(R.id.tv_ok)!!
        rvList = findViewById(R.id.rv_list)!!
    }

    private fun setupList() {
        initAdapter()
    }

    private fun initAdapter() {
        rvList.layoutManager = LinearLayoutManager(context)
        val adapter = MultiPartAdapter()
        val titlePart = TitlePart(adapter)
        singleChoicePart = SingleChoicePart(adapter, otherCategory)
        // Parts are added in order, so the title row sits above the category rows.
        adapter.addPart(titlePart)
        adapter.addPart(singleChoicePart)
        rvList.adapter = adapter
    }

    private fun bindListeners() {
        tvCancel.setOnClickListener {
            dismiss()
        }
        // OK sends whatever is selected; since the index starts at 0, the first candidate is sent
        // if the user never taps a row.
        tvOk.setOnClickListener {
            dismiss()
            actionListener.onMerge(deleteCategory, singleChoicePart.getSelectedCategory())
        }
    }

    private fun applyWindowStyle() {
        val window = window ?: return
        window.decorView.setPadding(0, 0, 0, 0)
        window.decorView.setBackgroundColor(Color.TRANSPARENT)
        val attributes = window.attributes
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT
        window.attributes = attributes
    }

    private class TitlePart(adapter: MultiPartAdapter) : MultiPartAdapter.Part(adapter) {

        /**
         * A single fixed header row whose layout needs no binding.
         */
        override fun getCount(): Int {
            return 1
        }

        override fun bindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        }

        override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
            val root = LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_item_schedule_category_merge_title, parent, false)
            return ViewHolder(root)

        }

        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    }

    private class SingleChoicePart(
        adapter: MultiPartAdapter,
        private val otherCategories: List<ScheduleCategory>
    ) : MultiPartAdapter.Part(adapter) {

        /**
         * Index into otherCategories of the checked row. It starts at 0, so the first category is
         * preselected, and the list must be non-empty for getSelectedCategory to return anything.
         */
        private var selectedPosition: Int = 0

        override fun getCount(): Int {
            return otherCategories.size
        }

        override fun bindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder !is ViewHolder) {
                return
            }
            val category = otherCategories[position]
            // Checked state is re-derived from selectedPosition on every bind, so recycled or
            // newly scrolled-in rows show the right state even when the tap handler could not
            // reach their holder.
            holder.checkBox.isChecked = position == selectedPosition
            // Tints the checkbox with the category's colour from ScheduleCategoryColors.
            holder.checkBox.buttonTintList = ColorStateList.valueOf(ScheduleCategoryColors.getColor(category))
            holder.titleView.text = category.name
            // The handler captures this bind's position. Tapping the selected row does nothing.
            // Otherwise the old row is unchecked, the index moves and the new row is checked; for
            // example, tapping row 2 while row 0 is selected unchecks 0 and checks 2.
            holder.itemView.setOnClickListener {
                if (position == selectedPosition) {
                    return@setOnClickListener
                }
                uncheckItem(selectedPosition)
                selectedPosition = position
                checkItem(selectedPosition)
            }
        }

        override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
            val root =
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.layout_item_schedule_category_merge, parent, false)
            return ViewHolder(root)
        }

        private fun checkItem(position: Int) {
            if (position < 0) {
                return
            }
            // When getViewHolder returns null, only selectedPosition changes, and the next bind
            // shows the new state.
            val viewHolder = getViewHolder(position)
            if (viewHolder != null) {
                (viewHolder as ViewHolder).checkBox.isChecked = true
            }
        }

        /**
         * 取消勾选复选框
         */
        private fun uncheckItem(position: Int) {
            // No negative check is needed here because selectedPosition only ever holds positions
            // passed to bindViewHolder.
            val viewHolder = getViewHolder(position)
            if (viewHolder != null) {
                (viewHolder as ViewHolder).checkBox.isChecked = false
            }
        }


        /**
         * Reads the current index directly, so it reflects the last tap even if that row is off
         * screen.
         */
        fun getSelectedCategory(): ScheduleCategory {
            return otherCategories[selectedPosition]
        }

        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            /**
             * Both views are looked up once when the holder is created; the non-null assertions
             * fail at once if the item layout lacks either id.
             */
            val checkBox: CheckBox = itemView.findViewById(androidx.appcompat.R.id.checkbox)!!
            val titleView: TextView = itemView.findViewById(R.id.tv_title)!!
        }

    }

}
