/*
 * Lists a day's subscription entries in a RecyclerView, one row per DayDetail with an icon, a note
 * and a start-time label. onCreateViewHolder inflates rows through createBookViewHolder, and
 * onBindViewHolder hands each row to bindBook. bindBook applies the optional style colors, picks
 * the time label by comparing the entry's day of month with dayOfMonth, and hides the divider on
 * the last row. Tapping a row rebuilds a SubscriptionItem from the entry's extra and payload and
 * shows it in SubsEventDetailDialogFragment, so context must be a FragmentActivity.
 */
package cn.cynevik.calendar.android.calendar.adapter

import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.common.hide
import cn.cynevik.calendar.android.common.getStringWithArg
import cn.cynevik.calendar.android.common.show
import cn.cynevik.calendar.android.subscription.model.SubscriptionItem as SubscriptItemEntity
import cn.cynevik.calendar.android.subscription.model.SubscriptionEvent as SubscriptItemEventEntity
import cn.cynevik.calendar.android.subscription.fragment.SubsEventDetailDialogFragment
import cn.cynevik.calendar.android.subscription.util.SubscriptionItem
import cn.cynevik.calendar.android.subscription.util.SubscriptionUtils
import com.wm.calendar.model.CalendarStyle
import com.wm.calendar.model.DayDetail
import java.util.Calendar

/**
 * dayOfMonth is the day the list is shown for. When style is null, no colors are set and rows keep
 * those of the inflated layout. books is read by index, so its order is the row order.
 */
class BookInfoAdapter(val context: Context,
                      private val dayOfMonth: Int,
                      private val style: CalendarStyle?,
                      val books: List<DayDetail>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val inflater = LayoutInflater.from(context)
    /**
     * One Calendar is reused for every bind, and bindBook sets its time before each read, so no
     * value carries over between rows.
     */
    private val calendar = Calendar.getInstance()
    private var timeFormat = ""

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only creates BookViewHolder instances.
        bindBook(holder as BookViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createBookViewHolder(parent, viewType)
    }

    override fun getItemCount(): Int {
        return books.size
    }

    fun createBookViewHolder(parent: ViewGroup, viewType: Int): BookViewHolder {
        // attachToRoot is false so that RecyclerView attaches the row itself, while the parent
        // still supplies the layout params.
        return BookViewHolder(inflater.inflate(R.layout.adapter_book_info_item_layout, parent, false))
    }

    fun bindBook(holder: BookViewHolder, position: Int) {
        val book = books[position]
        if (style != null) {
            holder.divider.setBackgroundColor(style.lineColor)
            holder.infoView.setTextColor(style.cardMainTextColor)
            holder.timeView.setTextColor(style.cardSecondTextColor)
        }
        // Entries with a timestamp of zero or less get neither a time label nor a note assigned
        // here.
        if (book.timestamp > 0) {
            calendar.timeInMillis = book.timestamp
            // a subscription entry's getColor() is its time text (SubscriptionCalendarItem)
            // the list holds the shown day and the next morning, so another day of month than the
            // shown day (a 1st after the 31st too) means the item starts on the next day
            if (calendar.get(Calendar.DAY_OF_MONTH) != dayOfMonth) {
                holder.timeView.text = getStringWithArg(R.string.tomorrow_start_time2, book.color)
            } else {
                holder.timeView.text = getStringWithArg(R.string.tomorrow_start_time1, book.color)
            }
            holder.infoView.text = book.note
        }
        // Only the final row hides its divider: with three books, positions 0 and 1 show it and
        // position 2 does not. The show() call is needed because a recycled holder may arrive with
        // its divider hidden.
        if (position == books.size - 1) {
            holder.divider.hide()
        } else {
            holder.divider.show()
        }
        holder.icon.setImageResource(SubscriptionUtils.getIconRes(book.title))
        holder.itemView.setOnClickListener {
            // The position is read at click time rather than captured at bind, so the tap still
            // maps to the right entry after items shift. NO_POSITION means the row is being
            // removed, and the tap is ignored.
            if (holder.adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
            books[holder.adapterPosition].run {
                // Both casts throw if the entry's extra is not a SubscriptionEvent or its payload
                // is not a SubscriptionItem.
                val event = this.extra as SubscriptItemEventEntity
                val item = this.payload as SubscriptItemEntity
                val subsItem = SubscriptionItem()
                        .setTitle(item.alias)
                        .setEventName(event.location)
                        .setTime(event.timeMillis)
                        .setImageUrl(item.subtitle)
                        .setNote(event.note)
                        .setAllDay(event.isAllDay)
                SubsEventDetailDialogFragment
                        .newInstance(subsItem.setEventId(event.id ?: 0L).setChecked(event.hasReminder()))
                        .show((context as FragmentActivity).supportFragmentManager, "event_detail")
            }
        }
    }

    class BookViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon = itemView.findViewById<ImageView>(R.id.iv_book)!!
        val infoView = itemView.findViewById<TextView>(R.id.tv_book_info)!!
        val timeView = itemView.findViewById<TextView>(R.id.tv_book_time)!!
        val divider = itemView.findViewById<View>(R.id.divider1)!!
    }
}
