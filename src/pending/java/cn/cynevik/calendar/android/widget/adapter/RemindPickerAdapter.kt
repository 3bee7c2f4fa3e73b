package cn.cynevik.calendar.android.widget.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.widget.view.PickerDialogView
import g5.RemindEntity

/**
 * Same shape as the category picker: one list, replaced wholesale by setRemindList.
 */
class RemindPickerAdapter(private var remindList: List<RemindEntity> = emptyList()) :
    PickerDialogView.Adapter<RemindEntity, RemindPickerAdapter.ViewHolder>() {

    /**
     * Returns -1 when no reminder has this id; the first match wins on duplicates.
     */
    override fun findPositionById(id: Long): Int {
        return remindList.indexOfFirst {
            it.id == id
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val remind = remindList[position]
        holder.contentView.text = remind.content
        holder.dayView.text = remind.dayText
        // The colour is set on every bind, so a recycled row never keeps the previous reminder's
        // colour.
        holder.dayView.setTextColor(remind.dayTextColor)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_remind_selected, parent, false)
        )
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setRemindList(remindListParam: List<RemindEntity>) {
        this.remindList = remindListParam
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return remindList.size
    }

    override fun getIdAt(position: Int): Long {
        // Throws if the reminder at this position has a null id.
        return remindList[position].id!!
    }

    override fun getItem(position: Int): RemindEntity {
        return remindList[position]
    }

    class ViewHolder(itemView: View) : PickerDialogView.ViewHolder(itemView) {
        val dayView: TextView = itemView.findViewById(R.id.day)
        /**
         * This id comes from com.haibin.calendarview's R, not the app's.
         */
        val contentView: TextView = itemView.findViewById(com.haibin.calendarview.R.id.content)
        private val checkedView: ImageView = itemView.findViewById(R.id.iv_checked)
        private val dayTipView: TextView = itemView.findViewById(R.id.day_tip)

        override fun setSelected(selected: Boolean) {
            checkedView.isSelected = selected
        }
    }

}
