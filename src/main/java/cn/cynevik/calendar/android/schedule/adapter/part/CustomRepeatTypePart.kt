/*
 * Supplies one row for a MultiPartAdapter that shows the repeat model's description and an icon.
 * The icon is the checked drawable when the stored selected type is 7 and the arrow drawable
 * otherwise. Clicks go to a no-argument listener set through setOnRepeatClickListener.
 */
package cn.cynevik.calendar.android.schedule.adapter.part

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.cynevik.calendar.android.R
import cn.cynevik.widget.adapter.MultiPartAdapter
import cn.cynevik.calendar.android.schedule.display.RepeatType as RepeatItem

class CustomRepeatTypePart(
    adapter: MultiPartAdapter,
    private val repeatModel: RepeatItem
) : MultiPartAdapter.Part(adapter) {

    private var selectedType: Int = 0
    private var onRepeatClickListener: (() -> Unit)? = null

    override fun bindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as ViewHolder
        holder.text.text = repeatModel.description
        holder.selectedIcon.setImageResource(
            if (selectedType == 7) R.drawable.schedule_repeat_custom_checked else R.drawable.schedule_repeat_custom_arrow
        )
        holder.itemView.setOnClickListener {
            // The listener is read when the click happens, so it may be set or replaced after the
            // row is bound. With none set, the click does nothing.
            onRepeatClickListener?.invoke()
        }
    }

    override fun getCount(): Int = 1

    override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_schedule_repeat_type_custom, parent, false))
    }

    fun setOnRepeatClickListener(listener: (() -> Unit)?) {
        onRepeatClickListener = listener
    }

    /**
     * Only stores the type. The icon reflects it on the next bindViewHolder call.
     */
    fun setSelectedType(type: Int) {
        selectedType = type
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val text: TextView = itemView.findViewById(R.id.text)
        val selectedIcon: ImageView = itemView.findViewById(R.id.selected)
    }
}
