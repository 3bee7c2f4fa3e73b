/*
 * Binds a list of category labels into selectable chips and reports which one was tapped.
 * selectedPosition is the only state. A tap stores the tapped row, sends its id and position to
 * onItemClick, and then redraws every row so the highlight moves.
 */
package cn.cynevik.calendar.android.plan.adapter

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.cynevik.calendar.android.R

import cn.cynevik.calendar.android.util.ResourceUtils

class PlanlBottomCategoryAdapter(
    val context: Context,
    val categories: List<String>,
    private val onItemClick: (id: Long, position: Int) -> Unit
) : PlanBaseRecyclerAdapter(context, R.layout.weplan_item_category) {

    /**
     * Starts at 0, so the first chip is highlighted before any tap; only a tap changes it.
     */
    var selectedPosition = 0
        private set

    override fun bindItem(viewHolder: RecyclerView.ViewHolder, viewType: Int, position: Int) {
        val textView = viewHolder.itemView.findViewById<TextView?>(R.id.item_category_title)
        textView?.also {
            it.text = categories[position]
            // Compares against the holder's current adapterPosition, so a recycled holder matches
            // only the row it now shows.
            it.isSelected = selectedPosition == viewHolder.adapterPosition
        }
        viewHolder.itemView.setOnClickListener {
            handleItemClick(viewHolder, position, it)
        }
    }

    private fun handleItemClick(viewHolder: RecyclerView.ViewHolder, position: Int, view: View) {
        selectedPosition = viewHolder.adapterPosition
        // The "all" label (the archive list's first chip) maps to id 0. Every other entry must
        // parse as a Long, or toLong throws NumberFormatException.
        onItemClick(
            if (ResourceUtils.getString(R.string.plan_cate_all) == categories[position]) 0L else categories[position].toLong(),
            viewHolder.adapterPosition
        )
        // Rebinding all rows clears the highlight on the chip that was selected before.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = categories.size
}
