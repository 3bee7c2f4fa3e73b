/*
 * Shows a list of display options as rows with a title and a checkbox, inside a multi-part
 * adapter. Each bind fills a row from its CalendarConfigItem and passes box changes to the
 * registered OnItemCheckedListener. The part never writes the new state back into the item. A
 * caller that keeps the state calls setChecked on the item, then notifyItemChangedById to redraw
 * the row.
 */
package cn.cynevik.calendar.android.calendar.adapter.part

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.cynevik.calendar.android.R
import cn.cynevik.widget.adapter.MultiPartAdapter

/**
 * @description 展示项设置
 */
class CalendarViewConfigPart(adapter: MultiPartAdapter, private var items: List<CalendarConfigItem>) :
    MultiPartAdapter.Part(adapter) {
    private var checkedListener: OnItemCheckedListener? = null

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val checkBox: CheckBox = itemView.findViewById(androidx.appcompat.R.id.checkbox)!!
        val titleView: TextView = itemView.findViewById(R.id.tv_title)!!
    }

    override fun bindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        if (holder !is ViewHolder) return
        val item = items[i]
        // 去除监听防止回调
        val checkBox = holder.checkBox
        // A recycled holder still carries the listener of the row it showed before, which would
        // otherwise report the assignment below for that old item.
        checkBox.setOnCheckedChangeListener(null)

        checkBox.isChecked = item.getChecked()
        holder.titleView.text = item.name

        // The item is captured at bind time, so a later rebind of this holder replaces this
        // listener rather than adding a second one.
        checkBox.setOnCheckedChangeListener { _, b ->

            checkedListener?.onItemChecked(item, b)
        }

        // Tapping anywhere on the row toggles the box, which fires the listener above.
        holder.itemView.setOnClickListener {
            checkBox.isChecked = !checkBox.isChecked
        }
    }

    override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_item_view_config, parent, false)
        return ViewHolder(view)
    }

    override fun getCount(): Int {
        return items.size
    }

    fun setCheckedListener(checkedListener: OnItemCheckedListener?) {
        this.checkedListener = checkedListener
    }

    fun notifyItemChangedById(id: Int) {
        // When no item has the id, indexOfFirst gives -1, and that value is passed on as is.
        val position = items.indexOfFirst { it.id == id }
        adapter.notifyPartItemChanged(this, position)
    }

    interface OnItemCheckedListener {
        fun onItemChecked(item: CalendarConfigItem, checked: Boolean)
    }

    class CalendarConfigItem(val id: Int, val name: String, private var checked: Boolean) {

        fun getChecked() = checked
        fun setChecked(checked: Boolean) {
            this.checked = checked
        }
    }
}
