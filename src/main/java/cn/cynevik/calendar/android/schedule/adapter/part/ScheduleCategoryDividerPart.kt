/*
 * Adds one static row to a MultiPartAdapter that inflates the schedule category divider layout.
 * getCount is fixed at 1 and binding sets nothing.
 */
package cn.cynevik.calendar.android.schedule.adapter.part

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cn.cynevik.calendar.android.R
import cn.cynevik.widget.adapter.MultiPartAdapter

class ScheduleCategoryDividerPart(adapter: MultiPartAdapter) : MultiPartAdapter.Part(adapter) {

    /**
     * Empty because the divider shows no data, so any recycled holder can be reused as is.
     */
    override fun bindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

    }

    override fun getCount(): Int = 1

    override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_schedule_category_divider, parent, false)
        )
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
