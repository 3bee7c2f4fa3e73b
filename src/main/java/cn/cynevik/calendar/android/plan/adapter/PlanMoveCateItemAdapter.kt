/*
 * Shows a list of plan categories as rows, each with an icon, a name and a check mark, and passes
 * the tapped category to the onItemClick callback. PlanBaseRecyclerAdapter calls bindItem to draw
 * each row; the check mark follows selectedCateId, which setSelectedId sets.
 */
package cn.cynevik.calendar.android.plan.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.util.ResourceUtils
import cn.cynevik.calendar.android.util.ViewUtils
import cn.cynevik.calendar.android.plan.entity.CategoryType
import cn.cynevik.calendar.android.plan.entity.PlanCategory

class PlanMoveCateItemAdapter(
    private val context: Context,
    private val itemType: Int,
    private val cates: List<PlanCategory>,
    private val onItemClick: (PlanCategory) -> Unit
) : PlanBaseRecyclerAdapter(context, R.layout.adapter_plan_move_cate_item) {

    /**
     * Id of the category drawn with the check mark. It starts at 0, so until setSelectedId is
     * called only a category whose id is 0 gets the mark.
     */
    private var selectedCateId: Long = 0

    override fun bindItem(holder: RecyclerView.ViewHolder, viewType: Int, position: Int) {
        // built-in categories have their own icon, the others pick one by icon type
        holder.itemView.findViewById<ImageView>(R.id.icon).setImageDrawable(
            ResourceUtils.getDrawable(
                when (cates[position].getId()) {
                    CategoryType.ID_COLLECT_BOX -> R.drawable.plan_move_cate_icon_collect_box
                    CategoryType.ID_NEXT_STEP -> R.drawable.plan_move_cate_icon_next_step
                    CategoryType.ID_FUTURE -> R.drawable.plan_move_cate_icon_future
                    CategoryType.ID_COLLECTED -> R.drawable.plan_move_cate_icon_collected
                    else -> when (cates[position].getSortOrder()) {
                        1 -> R.drawable.plan_move_cate_icon_type1
                        2 -> R.drawable.plan_move_cate_icon_type2
                        3 -> R.drawable.plan_move_cate_icon_type3
                        4 -> R.drawable.plan_move_cate_icon_type4
                        else -> R.drawable.plan_move_cate_icon_other
                    }
                }
            )
        )
        holder.itemView.findViewById<TextView>(R.id.content).text = cates[position].getName()
        val checkImage = holder.itemView.findViewById<ImageView>(R.id.checkbox)
        if (selectedCateId == cates[position].getId()) {
            ViewUtils.show(checkImage)
        } else {
            ViewUtils.hide(checkImage)
        }
        // The position is read at tap time, not captured at bind time, so the reported category
        // matches where the row sits now.
        holder.itemView.setOnClickListener {
            onItemClick.invoke(cates[holder.adapterPosition])
        }
    }

    fun getContext(): Context {
        return context
    }

    override fun getItemCount(): Int {
        return cates.size
    }

    fun getCates(): List<PlanCategory> {
        return cates
    }

    /**
     * Only stores the id; rows already on screen keep their old check mark until they are bound
     * again, so the caller has to trigger a refresh.
     */
    fun setSelectedId(cateId: Long) {
        this.selectedCateId = cateId
    }
}
