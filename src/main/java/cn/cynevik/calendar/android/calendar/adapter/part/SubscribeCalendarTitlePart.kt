/*
 * Supplies exactly one row, inflated from the subscribe-calendar title layout. Tapping it opens
 * CalendarManagerActivity using the context given to the part rather than the row view's own
 * context.
 */
package cn.cynevik.calendar.android.calendar.adapter.part

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.bind.activity.CalendarManagerActivity
import cn.cynevik.widget.adapter.MultiPartAdapter

/**
 * @description 订阅日历
 */
class SubscribeCalendarTitlePart(
    private val context: Context,
    adapter: MultiPartAdapter
) : MultiPartAdapter.Part(adapter) {
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * The position is ignored because getCount fixes the part at one row. The click listener is
     * set again on each bind.
     */
    override fun bindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        if (holder !is ViewHolder) return
        holder.itemView.setOnClickListener {
            CalendarManagerActivity.start(context)
        }
    }

    override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_item_subscribe_calendar_title, parent, false)
        return ViewHolder(view)
    }

    override fun getCount(): Int {
        return 1
    }
}
