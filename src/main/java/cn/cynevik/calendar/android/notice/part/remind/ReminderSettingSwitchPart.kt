/*
 * Shows one switch row whose state lives in the checked field, so the state survives rebinding,
 * and passes user toggles on to an optional CompoundButton listener. A user toggle updates checked
 * through handleCheckedChange. setChecked changes the state from code and asks the adapter to
 * rebind the row.
 */
package cn.cynevik.calendar.android.notice.part.remind

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.cynevik.calendar.android.R
import cn.cynevik.widget.adapter.MultiPartAdapter
import com.kyleduo.switchbutton.SwitchButton

class ReminderSettingSwitchPart(checked: Boolean, adapter: MultiPartAdapter) : MultiPartAdapter.Part(adapter) {

    private var checked: Boolean = checked

    private var checkedListener: CompoundButton.OnCheckedChangeListener? = null

    override fun getCount(): Int = 1

    override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_reminder_setting_switch, parent, false)
        return ViewHolder(view)
    }

    override fun bindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is ViewHolder) {
            return
        }
        // The listener is removed before the stored value is applied, so applying it does not run
        // handleCheckedChange and call checkedListener as if the user had toggled. It is attached
        // again afterwards.
        holder.switchButton.setOnCheckedChangeListener(null)
        holder.switchButton.setCheckedImmediately(this.checked)
        holder.switchButton.setOnCheckedChangeListener { button, isChecked ->
            handleCheckedChange(
                button,
                isChecked
            )
        }
    }

    fun setCheckedListener(checkedListener: CompoundButton.OnCheckedChangeListener?) {
        this.checkedListener = checkedListener
    }

    fun setChecked(checked: Boolean) {
        if (checked == this.checked) {
            return
        }
        this.checked = checked
        adapter.notifyPartItemChanged(this, 0)
    }

    private fun handleCheckedChange(button: CompoundButton, isChecked: Boolean) {
        // Stored first so that a later rebind shows the new value and a matching setChecked call
        // returns early.
        this.checked = isChecked
        checkedListener?.onCheckedChanged(button, isChecked)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val labelView: TextView = itemView.findViewById(R.id.tv_label)
        val switchButton: SwitchButton = itemView.findViewById(R.id.sw_enabled)
    }
}
