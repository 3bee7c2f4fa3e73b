/*
 * Lists the given repeat items as rows in a MultiPartAdapter. Each row shows its description, a
 * selected icon when its value equals the stored selected type, and one of two separator views.
 * Clicks hand the row's item to the listener set through setOnItemClickListener. setSelectedType
 * only stores the value, which takes effect on the next bind.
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

class RepeatTypePart(
    adapter: MultiPartAdapter,
    private val items: List<RepeatItem>
) : MultiPartAdapter.Part(adapter) {

    private var selectedType: Int = 0
    private var onItemClickListener: ((RepeatItem) -> Unit)? = null

    override fun bindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val model = items[position]
        holder as ViewHolder
        holder.text.text = model.description
        holder.icon.visibility = if (selectedType == model.value) View.VISIBLE else View.GONE
        // Both separators are set on every bind because holders are recycled. The row whose
        // layoutPosition equals getCount() - 1 shows lineEnd (with 4 items, layout position 3),
        // and all others show line.
        if (holder.layoutPosition != getCount() - 1) {
            holder.lineEnd.visibility = View.GONE
            holder.line.visibility = View.VISIBLE
        } else {
            holder.line.visibility = View.GONE
            holder.lineEnd.visibility = View.VISIBLE
        }
        holder.itemView.setOnClickListener {
            // The item is looked up at click time through getPositionInPart rather than taken from
            // the position argument captured at bind.
            onItemClickListener?.invoke(items[getPositionInPart(holder)])
        }
    }

    override fun getCount(): Int = items.size

    override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_schedule_repeat_type, parent, false))
    }

    fun setOnItemClickListener(listener: ((RepeatItem) -> Unit)?) {
        onItemClickListener = listener
    }

    fun setSelectedType(type: Int) {
        selectedType = type
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val text: TextView = itemView.findViewById(R.id.text)
        val icon: ImageView = itemView.findViewById(R.id.iv_selected)
        val line: View = itemView.findViewById(R.id.line)
        val lineEnd: View = itemView.findViewById(R.id.line_end)
    }
}
