/*
 * Lists subscription day entries with an icon, a title and a time labelled as today or tomorrow.
 * The label depends on dayOfMonth. One Calendar instance is reused across binds to read each
 * entry's day of month, so binds share that state and must not run at once. Tapping a row shows a
 * dialog fragment. The dialog gets the entry's extra and payload cast to subscription types, and
 * the fragment manager of the context, which must be a FragmentActivity.
 */
package cn.cynevik.calendar.android.calendar.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import cn.cynevik.calendar.android.subscription.model.SubscriptionEvent as SubsEvent
import cn.cynevik.calendar.android.subscription.model.SubscriptionItem as SubsEventInfo
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.subscription.fragment.SubsEventDetailDialogFragment
import cn.cynevik.calendar.android.others.glide.ImageLoader
import com.wm.calendar.model.DayDetail as BookInfo
import com.wm.calendar.model.ThemeColors
import java.util.Calendar
import cn.cynevik.calendar.android.util.ResourceUtils
import cn.cynevik.calendar.android.util.ViewUtils

/**
 * dayOfMonth is the day the list is shown for. An item whose day of month differs from it is
 * labelled tomorrow.
 */
class CalendarBookInfoAdapter(
    val context: Context,
    private val dayOfMonth: Int,
    private val theme: ThemeColors?,
    private val books: List<BookInfo>
) : RecyclerView.Adapter<CalendarBookInfoAdapter.ViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Shared scratch calendar. Each bind overwrites its time before reading the day, so no value
     * carries over between rows.
     */
    private val calendar = Calendar.getInstance()
    private var timePattern = "HH:mm"

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iconView: ImageView = itemView.findViewById(R.id.iv_icon)!!
        val titleView: TextView = itemView.findViewById(R.id.tv_book_title)
        val timeView: TextView = itemView.findViewById(R.id.tv_book_time)
        val divider: View = itemView.findViewById(R.id.divider)!!
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = books[position]

        theme?.let {
            holder.divider.setBackgroundColor(it.dividerColor)
            holder.titleView.setTextColor(it.titleColor)
            holder.timeView.setTextColor(it.subTextColor)
        }

        // With a timestamp of zero or less, neither the title nor the time is set here, so the row
        // keeps whatever text its views already held.
        if (item.getTimestamp() > 0) {
            calendar.timeInMillis = item.getTimestamp()
            // Only the day of month is compared. With dayOfMonth 15, a time on the 16th reads as
            // tomorrow, and one on the 15th reads as today; after the 31st, the 1st reads as tomorrow.
            if (calendar.get(Calendar.DAY_OF_MONTH) != dayOfMonth) {
                // Both branches pass the entry's bookTimeStr into a string resource format, so
                // only the today or tomorrow wording differs.
                holder.timeView.text = ResourceUtils.getString(R.string.clr_cd_reminder_tomorrow_format, item.bookTimeStr())
            } else {
                holder.timeView.text = ResourceUtils.getString(R.string.clr_cd_reminder_today_format, item.bookTimeStr())
            }
            holder.titleView.text = item.getTitle()
        }

        // Hides the divider only under the last entry and shows it again on other rows, since
        // holders are recycled.
        if (position == books.size - 1) {
            ViewUtils.hide(holder.divider)
        } else {
            ViewUtils.show(holder.divider)
        }
        // The icon is loaded on every bind, whatever the timestamp.
        ImageLoader.load(holder.iconView, item.getIconUrl())
        holder.itemView.setOnClickListener {
            // Looked up at tap time so the tapped entry matches the row's current position; taps
            // on a row being removed are ignored.
            val pos = holder.adapterPosition
            if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
            val book = books[pos]
            // getExtra must hold a SubsEvent and getPayload a SubsEventInfo, or these casts throw.
            val event = book.getExtra() as SubsEvent
            val eventInfo = book.getPayload() as SubsEventInfo
            // The cast needs the adapter's context to be a FragmentActivity for its fragment
            // manager.
            SubsEventDetailDialogFragment.show(
                event,
                eventInfo,
                (context as FragmentActivity).supportFragmentManager
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = inflater.inflate(R.layout.clr_item_book_info, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return books.size
    }
}
