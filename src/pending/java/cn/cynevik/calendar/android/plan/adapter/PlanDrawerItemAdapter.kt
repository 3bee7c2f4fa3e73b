/*
 * Shows plan categories as drawer rows and keeps one highlighted row, tracked by its index in
 * cates. replaceData refills the list, while selectDefaultCategory and row clicks move
 * selectedPosition. On each bind, the row's position is compared with selectedPosition to show or
 * hide the highlight background. A click redraws the old and new rows, then passes the position
 * and category to the listener set through setOnItemClickListener. getSelectedItem reads the same
 * index back and returns null when it is out of range.
 */
package cn.cynevik.calendar.android.plan.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.cynevik.assistant.android.base.KTBaseRecyclerAdapter
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.util.ResourceUtils
import cn.cynevik.calendar.android.util.ViewUtils
import cn.cynevik.calendar.android.plan.entity.CategoryType
import cn.cynevik.calendar.android.plan.entity.PlanCategory

class PlanDrawerItemAdapter(
        val context: Context,
        private val cates: MutableList<PlanCategory>
) : KTBaseRecyclerAdapter(context, R.layout.adapter_plan_drawer_menu_item) {
    /**
     * Index into cates of the highlighted row. It starts at 0 and becomes -1 when
     * selectDefaultCategory finds no ALL category.
     */
    private var selectedPosition: Int = 0
    private var itemClickListener: ((Int, PlanCategory) -> Unit)? = null


    /**
     * Clears and refills the list object given to the constructor, so that list changes too.
     * selectedPosition is left as is, so after a shorter list it may be out of range, which
     * getSelectedItem reports as null.
     */
    fun replaceData(datas: List<PlanCategory>) {
        this.cates.clear()
        this.cates.addAll(datas)
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun selectDefaultCategory() {
        // indexOfFirst gives -1 when no category has the ALL id, and then no row is highlighted.
        selectedPosition = cates.indexOfFirst { it.categoryId == CategoryType.ALL }
        notifyDataSetChanged()
    }

    override fun bindItem(holder: RecyclerView.ViewHolder, viewType: Int, position: Int) {
        val data = cates[position]
        val itemBackgroundView = holder.itemView.findViewById<View>(R.id.item_background_view)
        itemBackgroundView.background = ResourceUtils.createBackground(ResourceUtils.getColor(R.color.bg_secondary))
        // Both branches set visibility because a recycled holder keeps the state of the row it
        // showed before.
        if (position == selectedPosition) {
            ViewUtils.visible(itemBackgroundView)
        } else {
            ViewUtils.invisible(itemBackgroundView)
        }
        val nameView = holder.itemView.findViewById<TextView>(R.id.item_category_name_view)
        nameView.text = data.name
        // Built-in category ids get fixed icons. Any other id falls back to iconType, where a
        // value outside 1 to 4 uses the leaf icon; for example, 0 or 7 both give the leaf.
        val iconResId = when (data.categoryId) {
            CategoryType.ALL -> R.drawable.ic_plan_category_all
            CategoryType.DELETED -> R.drawable.ic_plan_category_deleted
            CategoryType.DONE -> R.drawable.ic_plan_category_done
            CategoryType.DOING -> R.drawable.ic_plan_category_doing
            CategoryType.ATTACH -> R.drawable.ic_plan_category_attach
            else -> {
                when (cates[position].iconType) {
                    1 -> R.drawable.ic_plan_category_list_icon_work_badge
                    2 -> R.drawable.ic_plan_category_list_icon_wish_list
                    3 -> R.drawable.ic_plan_category_list_icon_reading
                    4 -> R.drawable.ic_plan_category_list_icon_food
                    else -> R.drawable.ic_plan_category_list_icon_leaf_badge
                }
            }
        }
        ViewUtils.setDrawableLeft(nameView, iconResId)
        val countView = holder.itemView.findViewById<TextView>(R.id.item_category_plan_count_view)
        countView.text = ResourceUtils.getString(R.string.pl_category_item_count_format, data.planCount.toString())

        // The old row is refreshed before selectedPosition changes and the new row after, so each
        // rebinds against the right index. The position is read from the holder at click time, not
        // taken from the bind.
        holder.itemView.setOnClickListener {
            notifyItemChanged(selectedPosition)
            selectedPosition = holder.adapterPosition
            notifyItemChanged(selectedPosition)
            itemClickListener?.invoke(holder.adapterPosition, cates[holder.adapterPosition])
        }
    }

    override fun getItemCount(): Int = cates.size

    fun setOnItemClickListener(listener: ((Int, PlanCategory) -> Unit)?) {
        this.itemClickListener = listener
    }

    /**
     * Guards both ends, so -1 from selectDefaultCategory and an index past a shrunk list both give
     * null.
     */
    fun getSelectedItem(): PlanCategory? {
        return if (selectedPosition >= 0 && selectedPosition < cates.size) {
            cates[selectedPosition]
        } else null
    }

    /**
     * Only stores the index. No row is redrawn here, so the caller has to notify for the highlight
     * to move.
     */
    fun setSelectedPosition(position: Int) {
        this.selectedPosition = position
    }

}
