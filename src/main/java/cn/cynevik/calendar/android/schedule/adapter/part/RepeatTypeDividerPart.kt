/*
 * Adds a single row to a MultiPartAdapter that inflates the repeat-type divider layout and binds
 * no data.
 */
package cn.cynevik.calendar.android.schedule.adapter.part

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cn.cynevik.calendar.android.R
import cn.cynevik.widget.adapter.MultiPartAdapter

class RepeatTypeDividerPart(adapter: MultiPartAdapter) : MultiPartAdapter.Part(adapter) {

    /**
     * Nothing to bind: the divider has no views set from data, so a recycled holder needs no
     * reset.
     */
    override fun bindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

    }

    override fun getCount(): Int = 1

    override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_schedule_repeat_type_divider, parent, false))
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
