/*
 * Adapts a list of plan categories to PickerDialogView, showing each one with an icon, its name
 * and its plan count formatted through a string resource. Every lookup (position by id, id or item
 * by position, row count) reads the same list reference, which setPlanCategories replaces
 * wholesale before a full rebind. Icons are chosen by id first and by type only for categories
 * that match no built-in id. Selection display is left to the view holder's setSelected, which
 * flips the selected state of the check mark.
 */
package cn.cynevik.calendar.android.widget.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.widget.view.PickerDialogView
import cn.cynevik.calendar.android.util.ResourceUtils
import cn.cynevik.calendar.android.plan.entity.CategoryType
import cn.cynevik.calendar.android.plan.entity.PlanCategory

class PlanCategoryPickerAdapter(private var planCategories: List<PlanCategory> = emptyList()) :
    PickerDialogView.Adapter<PlanCategory, PlanCategoryPickerAdapter.ViewHolder>() {

    // Built-in categories have a fixed icon, the others pick one by their icon type
    @DrawableRes
    private fun getIconRes(planCategory: PlanCategory): Int {
        // Example: a category whose id matches none of the constants and whose type is 3 gets
        // category_default_icon_5, while one with type 7 gets category_default_icon_2.
        return when (planCategory.id) {
            CategoryType.ID_ALL_TODO -> R.drawable.category_default_icon_0
            CategoryType.ID_COLLECT_BOX -> R.drawable.category_default_icon_3
            CategoryType.ID_NEXT_STEP -> R.drawable.category_default_icon_8
            CategoryType.ID_FUTURE -> R.drawable.category_default_icon_9
            CategoryType.ID_COLLECTED -> R.drawable.category_default_icon_1
            CategoryType.ID_ARCHIVED -> R.drawable.category_default_icon_2
            else -> {
                // Any icon type other than 1 to 4 falls back to the same drawable ID_ARCHIVED uses.
                when (planCategory.type) {
                    1 -> R.drawable.category_default_icon_4
                    2 -> R.drawable.category_default_icon_7
                    3 -> R.drawable.category_default_icon_5
                    4 -> R.drawable.category_default_icon_6
                    else -> R.drawable.category_default_icon_2
                }
            }
        }
    }

    override fun findPositionById(id: Long): Int {
        // Returns -1 when no category carries this id, including on an empty list.
        return planCategories.indexOfFirst {
            it.id == id
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The base class bind runs first, then this row's icon, title and count are filled from
        // the category at this position.
        super.onBindViewHolder(holder, position)
        val planCategory = planCategories[position]
        holder.iconView.setImageResource(getIconRes(planCategory))
        holder.titleView.text = planCategory.name
        // The count is turned into a string before formatting, so category_size receives a string
        // argument rather than a number.
        holder.countView.text = ResourceUtils.getString(R.string.category_size, "${planCategory.planCount}")
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_plan_category_selected, parent, false)
        )
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setPlanCategories(planCategoryList: List<PlanCategory>) {
        this.planCategories = planCategoryList
        // No diff is computed, so every row rebinds after the list is swapped.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return planCategories.size
    }

    override fun getIdAt(position: Int): Long {
        // Position must lie in 0 until getItemCount(), and a category with a null id throws
        // NullPointerException here.
        return planCategories[position].id!!
    }

    override fun getItem(position: Int): PlanCategory {
        return planCategories[position]
    }

    class ViewHolder(itemView: View) : PickerDialogView.ViewHolder(itemView) {
        /**
         * These !! checks make inflation fail at once if the item layout lacks any of the four
         * ids.
         */
        val iconView: ImageView = itemView.findViewById(R.id.iv_icon)!!
        val titleView: TextView = itemView.findViewById(R.id.tv_title)!!
        val countView: TextView = itemView.findViewById(R.id.tv_count)!!
        private val checkedView: ImageView = itemView.findViewById(R.id.iv_checked)!!

        override fun setSelected(selected: Boolean) {
            // Only the check mark's View.isSelected changes, so its look for each state comes from
            // the drawable or layout behind iv_checked.
            checkedView.isSelected = selected
        }
    }

}
