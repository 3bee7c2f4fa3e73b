/*
 * Shows a list of option strings as choice rows that all carry the same subtitle. The row at
 * checkedPosition gets a check mark, and every row except the last gets a divider. A click only
 * reports the row's position through onclick and does not move the check itself, so the caller
 * must set checkedPosition and refresh the list.
 */
package cn.cynevik.calendar.android.plan.adapter

import android.widget.TextView
import cn.cynevik.calendar.android.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import cn.cynevik.calendar.android.util.ViewUtils

class EditPlanRepeatAdapter(
    private val datas: List<String>,
    private val onclick: (Int) -> Unit
) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_plan_properties_choose, datas) {

    var subtitle: String = ""

    /**
     * -1 leaves every row unchecked.
     */
    var checkedPosition: Int = -1

    override fun convert(holder: BaseViewHolder?, item: String?) {
        if (holder == null) return
        holder.getView<TextView>(R.id.title).text = item
        holder.getView<TextView>(R.id.subtitle).text = subtitle
        if (holder.adapterPosition == checkedPosition) {
            ViewUtils.visible(holder.getView(R.id.iv_check))
        } else {
            ViewUtils.gone(holder.getView(R.id.iv_check))
        }
        holder.itemView.setOnClickListener {
            onclick(holder.adapterPosition)
        }
        if (holder.adapterPosition == datas.size - 1) {
            ViewUtils.gone(holder.getView(R.id.divider))
        } else {
            ViewUtils.visible(holder.getView(R.id.divider))
        }
    }
}
