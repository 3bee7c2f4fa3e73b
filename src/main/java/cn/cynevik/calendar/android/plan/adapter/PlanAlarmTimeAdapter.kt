/*
 * Lists option strings as single-choice rows with a check mark on the selected row. A click moves
 * the check itself, reports the new position through onClick, and then redraws every row.
 */
package cn.cynevik.calendar.android.plan.adapter

import android.widget.TextView
import cn.cynevik.calendar.android.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import cn.cynevik.calendar.android.util.ViewUtils

class PlanAlarmTimeAdapter protected constructor() :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_plan_properties_choose) {

    /**
     * Must be assigned before the first row is clicked, because reading an unset lateinit property
     * throws.
     */
    lateinit var onClick: (Int) -> Unit

    /**
     * Starting at 0 means the first row shows as checked before any click.
     */
    private var selectedPosition: Int = 0

    override fun convert(holder: BaseViewHolder?, item: String?) {
        if (holder == null) return
        holder.getView<TextView>(R.id.title).text = item
        if (holder.adapterPosition == selectedPosition) {
            ViewUtils.visible(holder.getView(R.id.iv_check))
        } else {
            ViewUtils.gone(holder.getView(R.id.iv_check))
        }
        holder.itemView.setOnClickListener {
            selectedPosition = holder.adapterPosition
            onClick(holder.adapterPosition)
            notifyDataSetChanged()
        }
    }
}
