/*
 * Shows plan categories in a RecyclerView and lets the user pick one. Each row shows a check mark
 * when its id matches the category passed in at construction, and a divider unless it is the last
 * row. A tap hands the row's category to the pick listener. The adapter never changes its own
 * selection, so check marks only change when the owner builds a new adapter.
 */
package cn.cynevik.assistant.android.shortcuts.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.cynevik.assistant.android.shortcuts.dialog.PlanCategoryPickerDialog
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.plan.entity.PlanCategory

class PlanCategoryPickerAdapter internal constructor(
    private val planCategory: PlanCategory,
    private val planCategoryList: List<PlanCategory>,
    private val pickListener: PlanCategoryPickerDialog.OnPlanCategoryPickedListener
) : RecyclerView.Adapter<PlanCategoryPickerAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.plan_category_picker_item_layout,
                parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Rows are bound straight from the list passed in, so the list must not change without the
        // adapter being notified.
        val category = planCategoryList[position]
        holder.titleView.text = category.name
        holder.checkedView.visibility =
            if (isSelected(category)) View.VISIBLE else View.GONE
        // No divider below the last item
        val lastPosition = planCategoryList.size - 1
        holder.dividerView.visibility = if (position == lastPosition) View.GONE else View.VISIBLE
        // The click handler captures the category bound at this moment, not a position looked up
        // at click time.
        holder.itemView.setOnClickListener { v: View ->
            onCategoryClicked(category, v)
        }
    }

    private fun isSelected(category: PlanCategory): Boolean {
        // Categories are matched by id, so a different instance with the same id is still shown as
        // checked.
        return category.id == planCategory.id
    }

    private fun onCategoryClicked(category: PlanCategory, v: View) {
        pickListener.onPick(category)
    }

    override fun getItemCount(): Int {
        return planCategoryList.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The item layout must contain all three ids, or creating the holder throws a
         * NullPointerException.
         */
        val titleView: TextView = itemView.findViewById(R.id.tv_title)!!
        val checkedView: ImageView = itemView.findViewById(R.id.iv_checked)!!
        val dividerView: View = itemView.findViewById(R.id.divider)!!

    }

}
