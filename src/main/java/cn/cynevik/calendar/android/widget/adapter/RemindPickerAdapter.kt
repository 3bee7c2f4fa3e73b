/*
 * Adapts reminders to PickerDialogView, showing each one's wording and its day count without sign,
 * coloured to tell future from past. Positions and ids are matched through reminderId against the
 * list that setRemindList replaces before a full rebind. The view holder's setSelected only flips
 * the selected state of its check mark.
 */
package cn.cynevik.calendar.android.widget.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.widget.view.PickerDialogView
import androidx.core.content.ContextCompat
import cn.cynevik.calendar.android.reminder.model.Reminder as RemindEntity

class RemindPickerAdapter(private var remindList: List<RemindEntity> = emptyList()) :
    PickerDialogView.Adapter<RemindEntity, RemindPickerAdapter.ViewHolder>() {

    override fun findPositionById(id: Long): Int {
        // Returns -1 when no reminder has this id.
        return remindList.indexOfFirst {
            it.reminderId == id
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val remind = remindList[position]
        // As in the reminder list: the wording, the number of days without its sign, coloured by
        // future or past.
        val days = remind.displayDays
        holder.contentView.text = remind.contentSuffix
        // Example: displayDays of -3 shows "3" in the past colour and 5 shows "5" in the future
        // colour; 0 is not above zero, so it also takes the past colour.
        holder.dayView.text = Math.abs(days).toString()
        holder.dayView.setTextColor(
            ContextCompat.getColor(
                holder.itemView.context,
                if (days > 0) R.color.reminder_future_color else R.color.reminder_past_color
            )
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_remind_selected, parent, false)
        )
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setRemindList(remindListParam: List<RemindEntity>) {
        this.remindList = remindListParam
        // The whole list rebinds because no per-item change is computed.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return remindList.size
    }

    override fun getIdAt(position: Int): Long {
        // Throws NullPointerException for a reminder whose reminderId is null; position must be in
        // range.
        return remindList[position].reminderId!!
    }

    override fun getItem(position: Int): RemindEntity {
        return remindList[position]
    }

    class ViewHolder(itemView: View) : PickerDialogView.ViewHolder(itemView) {
        val dayView: TextView = itemView.findViewById(R.id.day)
        val contentView: TextView = itemView.findViewById(R.id.content)
        private val checkedView: ImageView = itemView.findViewById(R.id.iv_checked)
        private val dayTipView: TextView = itemView.findViewById(R.id.day_tip)

        override fun setSelected(selected: Boolean) {
            checkedView.isSelected = selected
        }
    }

}
