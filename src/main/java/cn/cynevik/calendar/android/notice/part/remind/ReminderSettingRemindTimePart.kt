/*
 * Shows one row with a label and a reminder time, rendered from an Int through formatTime, and
 * passes row clicks to an optional listener. The enabled and active flags gate the row together.
 * Only when both are true is it full opacity, clickable and focusable. Otherwise the label and
 * time drop to half opacity and the click listener is removed. setActive and setEnabled store the
 * new state and notify the adapter so bindViewHolder applies it again, while setRemindTime writes
 * the new text straight into the bound holder.
 */
package cn.cynevik.calendar.android.notice.part.remind

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.cynevik.calendar.android.R
import cn.cynevik.widget.adapter.MultiPartAdapter
import cn.cynevik.calendar.android.notice.helper.formatTime

class ReminderSettingRemindTimePart(
    remindTime: Int,
    adapter: MultiPartAdapter
) : MultiPartAdapter.Part(adapter) {

    /**
     * Both this and active must be true for the row to take clicks. They are kept apart so either
     * one can dim the row without losing the other's value.
     */
    private var enabled: Boolean = true
    private var active: Boolean = true
    private var remindTime: Int = remindTime
    private var clickListener: View.OnClickListener? = null

    override fun getCount(): Int = 1

    override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_reminder_setting_remind_time, parent, false)
        return ViewHolder(view)
    }

    override fun bindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is ViewHolder) {
            return
        }
        holder.timeView.text = remindTime.formatTime()
        if (enabled && active) {
            holder.labelView.alpha = 1f
            holder.timeView.alpha = 1f
            holder.itemView.isClickable = true
            holder.itemView.isFocusable = true
            // The lambda goes through handleClick, which reads clickListener at click time, so a
            // listener set after binding still gets clicks without a rebind.
            holder.itemView.setOnClickListener { v -> handleClick(v) }
        } else {
            holder.labelView.alpha = 0.5f
            holder.timeView.alpha = 0.5f
            holder.itemView.setOnClickListener(null)
            holder.itemView.isClickable = false
            holder.itemView.isFocusable = false
        }

    }

    fun setClickListener(clickListener: View.OnClickListener?) {
        this.clickListener = clickListener
    }

    fun setActive(active: Boolean) {
        if (active == this.active) {
            return
        }
        this.active = active
        adapter.notifyPartItemChanged(this, 0)
    }

    fun setEnabled(enabled: Boolean) {
        if (enabled == this.enabled) {
            return
        }
        this.enabled = enabled
        adapter.notifyPartItemChanged(this, 0)
    }

    fun setRemindTime(remindTime: Int) {
        if (remindTime == this.remindTime) {
            return
        }
        // The text goes onto the bound holder directly rather than through the adapter. If row 0
        // has no holder of this type, only the field changes and the next bind shows it.
        this.remindTime = remindTime
        (getViewHolder(0) as? ViewHolder)?.timeView?.text = remindTime.formatTime()
    }

    private fun handleClick(view: View) {
        clickListener?.onClick(view)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val itemContainer: View = itemView.findViewById(R.id.item_remind_time)
        val labelView: TextView = itemView.findViewById(R.id.tv_label)
        val timeView: TextView = itemView.findViewById(R.id.tv_remind_time)

    }
}
