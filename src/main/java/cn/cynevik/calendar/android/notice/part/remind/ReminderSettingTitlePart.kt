/*
 * Shows a section heading with an optional add button, where the title and the button's visibility
 * are fixed at construction. The enabled flag affects only the add button. When it is false, the
 * button is dimmed to half opacity, loses its click listener, and stops being clickable or
 * focusable, while the title stays as it is. Button clicks go through handleClick to whatever
 * clickListener is set at click time.
 */
package cn.cynevik.calendar.android.notice.part.remind

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.cynevik.calendar.android.R
import cn.cynevik.widget.adapter.MultiPartAdapter

class ReminderSettingTitlePart(
    private val title: String,
    private val addVisible: Boolean,
    adapter: MultiPartAdapter
) : MultiPartAdapter.Part(adapter) {

    private var clickListener: View.OnClickListener? = null
    private var enabled: Boolean = true


    override fun getCount(): Int = 1

    override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_reminder_setting_title, parent, false)
        return ViewHolder(view)
    }

    override fun bindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is ViewHolder) {
            return
        }
        holder.titleView.text = title
        // GONE, unlike INVISIBLE, also removes the button's space from the row when it is hidden.
        holder.addButton.visibility = if (addVisible) View.VISIBLE else View.GONE

        if (!enabled) {
            holder.addButton.alpha = 0.5f
            holder.addButton.setOnClickListener(null)
            holder.addButton.isClickable = false
            holder.addButton.isFocusable = false
        } else {
            holder.addButton.alpha = 1f
            holder.addButton.isClickable = true
            holder.addButton.isFocusable = true
            holder.addButton.setOnClickListener { v -> handleClick(v) }
        }
    }

    fun setEnabled(enabled: Boolean) {
        if (enabled == this.enabled) {
            return
        }
        this.enabled = enabled
        // The button's state is applied only in bindViewHolder, so the part's single row is
        // reported changed to get it rebound.
        adapter.notifyPartItemChanged(this, 0)
    }

    private fun handleClick(view: View) {
        clickListener?.onClick(view)
    }

    fun setClickListener(clickListener: View.OnClickListener?) {
        this.clickListener = clickListener
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(R.id.tv_title)
        val addButton: ImageButton = itemView.findViewById(R.id.ib_add)
    }
}
