/*
 * Shows a schedule list in which day header rows are followed by that day's event rows, and each
 * row type gets its own layout. The list is replaced in one of two ways: at once with a full
 * refresh, or through a diff computed asynchronously whose result is dispatched before the new
 * list is stored. The disposable field lets a newer update cancel an older diff that is still
 * pending. Row clicks and plan check toggles are forwarded to the two public listeners, and
 * timeMillis decides which header is highlighted and which position findTodayPosition returns.
 */
package cn.cynevik.calendar.android.schedule.adapter

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Space
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.schedule.list.DayHeadEventItem
import cn.cynevik.calendar.android.schedule.list.EventItem
import cn.cynevik.calendar.android.schedule.list.EventType
import cn.cynevik.calendar.android.schedule.list.FestivalEventItem
import cn.cynevik.calendar.android.schedule.list.PlanEventItem
import cn.cynevik.calendar.android.schedule.list.ReminderEventItem
import cn.cynevik.calendar.android.schedule.list.ScheduleEventItem
import cn.cynevik.calendar.android.schedule.list.SubscribeEventItem
import cn.cynevik.calendar.android.schedule.view.RoundedColorView
import image.ImageLoader
import util.DateUtils
import io.reactivex.disposables.Disposable
import jc.q_2

class ScheduleListAdapter(
        private var items: List<EventItem> = emptyList(),
) : RecyclerView.Adapter<ScheduleListAdapter.ViewHolder>() {

    companion object {
        private const val TYPE_DEFAULT = 0
        private const val TYPE_HEAD = 1
    }

    /**
     * Holds the diff work that is still pending, if any, so that either path in setItems can
     * cancel it before replacing items.
     */
    private var disposable: Disposable? = null

    var clickListener: OnItemClickListener? = null
    var checkListener: OnPlanCheckListener? = null
    /**
     * Defaults to the construction time and is not refreshed by the adapter. Change it before
     * binding if the highlighted day or the "today" position should move.
     */
    var timeMillis = System.currentTimeMillis()

    private fun updateItemsAsync(items: List<EventItem>, callback: Runnable?) {
        // Cancels any earlier diff, so its result cannot be dispatched or stored after this newer
        // list.
        disposable?.dispose()
        // Diff is computed off the main thread, then applied on the main thread
        disposable = q_2.c<DiffUtil.DiffResult> {
            // this.items is read when the diff actually runs, and it stays the old list until the
            // dispatch step below replaces it.
            val result = DiffUtil.calculateDiff(DiffCallback(this.items, items), false)
            // Skips delivery when the work was cancelled while the diff was being computed.
            if (!it.isDisposed) {
                it.onSuccess(result)
            }
        }
                .l(fd.a_2.b())
                .g(lc.a_2.a())
                .i {
                    // Sends the insert, remove, move and change notifications first, then stores
                    // the new list, and only then runs the caller's callback.
                    it.dispatchUpdatesTo(this)
                    this.items = items
                    callback?.run()
                }
    }

    /**
     * Returns the index of the first item on the same day as the timestamp. For headers [Mon, Tue]
     * with events between them, a Tuesday timestamp gives the Tuesday header's index. When nothing
     * matches or the list is empty the result is 0, which cannot be told apart from a match at
     * index 0.
     */
    fun findPositionForDate(timestamp: Long): Int {
        if (items.isEmpty()) {
            return 0
        }
        items.forEachIndexed { index, item ->
            if (DateUtils.isSameDay(timestamp, item.date)) {
                return index
            }
        }
        return 0
    }

    /**
     * Returns null instead of throwing for any position outside 0 until size.
     */
    fun getItem(position: Int): EventItem? {
        return if (items.isNotEmpty() && position >= 0 && position < items.size) {
            items[position]
        } else null
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Enlarges the off-screen cache and the recycled pools for each view type, so scrolling
        // reuses holders instead of inflating new ones.
        recyclerView.setItemViewCacheSize(8)
        val pool = recyclerView.recycledViewPool
        pool.setMaxRecycledViews(TYPE_DEFAULT, 20)
        pool.setMaxRecycledViews(TYPE_HEAD, 10)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        if (holder is DayHeadViewHolder) {
            holder.bind(item, timeMillis)
        } else if (holder is DefaultViewHolder) {
            holder.bind(item)
            // The click listener is set again on every bind so that it captures this position's
            // current item rather than an item from an earlier bind of the recycled view.
            holder.itemLayout.setOnClickListener {
                clickListener?.onItemClick(item)
            }
            // checkListener is read when the check happens, not when the row is bound, so
            // replacing checkListener later still takes effect for rows already on screen.
            holder.planListener = OnPlanCheckListener { eventItem, checked ->
                checkListener?.onPlanCheck(eventItem, checked)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Any view type other than TYPE_HEAD gets the default row layout.
        return if (viewType == TYPE_HEAD) {
            DayHeadViewHolder(
                    LayoutInflater.from(parent.context)
                            .inflate(R.layout.view_h_list_item_head, parent, false)
            )
        } else {
            DefaultViewHolder(
                    LayoutInflater.from(parent.context)
                            .inflate(R.layout.view_h_list_item_default, parent, false)
            )
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(newItems: List<EventItem>, animation: Boolean, finish: Runnable?) {
        // With animation, the list is swapped only after the async diff finishes, and finish runs
        // then. Without animation, the list changes at once and finish runs right away.
        if (animation) {
            updateItemsAsync(newItems, finish)
        } else {
            // Cancels any pending diff, so it cannot dispatch against the list set here and then
            // overwrite it.
            disposable?.dispose()
            items = newItems
            notifyDataSetChanged()
            finish?.run()
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        // Only DAY_HEAD items use the header layout, and every other event type shares the default
        // row.
        return if (items[position].type == EventType.DAY_HEAD) {
            TYPE_HEAD
        } else {
            TYPE_DEFAULT
        }
    }

    fun findTodayPosition(): Int {
        return findPositionForDate(timeMillis)
    }

    fun isEmpty() = items.isEmpty()
    fun isNotEmpty() = items.isNotEmpty()

    abstract class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class DefaultViewHolder(itemView: View) : ViewHolder(itemView) {

        // Set by the adapter on each bind, and called after the checkbox flips a plan's checked
        // state.
        var planListener: OnPlanCheckListener? = null
        val itemLayout: View = itemView.findViewById(R.id.item)
        private val iconView: ImageView = itemView.findViewById(R.id.iv_icon)
        private val iconTintView: ImageView = itemView.findViewById(R.id.iv_icon_tint)
        private val colorView: RoundedColorView = itemView.findViewById(R.id.color_view)
        private val checkBox: ImageView = itemView.findViewById(R.id.iv_checkbox)
        private val titleView: TextView = itemView.findViewById(R.id.tv_title)
        private val timeView: TextView = itemView.findViewById(R.id.tv_time)
        private val dividerView: View = itemView.findViewById(R.id.divider)
        private val iconParent: View = itemView.findViewById(R.id.icon_parent)
        private val bottomSpace: Space = itemView.findViewById(R.id.bottom_space)

        fun bind(item: EventItem) {
            // Items of any other type are left without a type-specific bind, so those views keep
            // whatever the previous item set. Each bind helper below sets all four indicator
            // visibilities and the icon parent's clickability, so a recycled row does not keep
            // another type's icon or checkbox.
            if (item is ScheduleEventItem) {
                bindSchedule(item)
            } else if (item is FestivalEventItem) {
                bindFestival(item)
            } else if (item is SubscribeEventItem) {
                bindSubscribe(item)
            } else if (item is ReminderEventItem) {
                bindReminder(item)
            } else if (item is PlanEventItem) {
                bindPlan(item)
            }
            // The last item of a group hides its divider and shows the bottom space in its place.
            if (item.isLast) {
                dividerView.visibility = View.GONE
                bottomSpace.visibility = View.VISIBLE
            } else {
                dividerView.visibility = View.VISIBLE
                bottomSpace.visibility = View.GONE
            }
        }

        private fun bindSubscribe(item: SubscribeEventItem) {
            iconView.visibility = View.VISIBLE
            iconTintView.visibility = View.GONE
            colorView.visibility = View.GONE
            checkBox.visibility = View.GONE
            iconParent.isClickable = false
            // Subscribed events are the only rows that load a remote image, with the item's
            // placeholder shown meanwhile.
            ImageLoader.load(iconView, item.imageUrl, item.placeholder)
            titleView.text = item.title
            timeView.text = item.timeText
        }

        private fun bindReminder(item: ReminderEventItem) {
            iconView.visibility = View.GONE
            iconTintView.visibility = View.VISIBLE
            colorView.visibility = View.GONE
            checkBox.visibility = View.GONE
            iconParent.isClickable = false
            iconTintView.setImageResource(R.drawable.ic_reminder_list)
            titleView.text = item.title
            timeView.text = item.timeText
        }

        private fun bindPlan(item: PlanEventItem) {
            iconView.visibility = View.GONE
            iconTintView.visibility = View.GONE
            colorView.visibility = View.GONE
            checkBox.visibility = View.VISIBLE
            // Only plan rows make the icon area clickable, and the other bind helpers turn this
            // off again.
            iconParent.isClickable = true
            checkBox.isSelected = item.isChecked
            titleView.text = item.title
            timeView.text = item.timeText
            checkBox.setOnClickListener {
                // Flips the state shown on screen, writes it back into the item itself, and then
                // notifies. Because the item is mutated, a later diff compares isChecked against
                // this updated value.
                val checked = !checkBox.isSelected
                checkBox.isSelected = checked
                item.isChecked = checked
                planListener?.onPlanCheck(item, checked)
            }
        }

        private fun bindSchedule(item: ScheduleEventItem) {
            iconView.visibility = View.GONE
            iconTintView.visibility = View.GONE
            colorView.visibility = View.VISIBLE
            checkBox.visibility = View.GONE
            iconParent.isClickable = false
            colorView.setBackgroundColor(item.color)
            titleView.text = item.title
            timeView.text = item.timeText
        }

        private fun bindFestival(item: FestivalEventItem) {
            iconView.visibility = View.GONE
            iconTintView.visibility = View.GONE
            colorView.visibility = View.GONE
            checkBox.visibility = View.GONE
            iconParent.isClickable = false
            titleView.text = item.title
            timeView.text = item.timeText
        }
    }

    class DayHeadViewHolder(itemView: View) : ViewHolder(itemView) {
        private val dayTimeView: TextView = itemView.findViewById(R.id.tv_day_time)
        private val lunarDayView: TextView = itemView.findViewById(R.id.tv_lunar_day_time)
        /**
         * Read from the inflated layout once, so that a recycled header can go back to its normal
         * color after it was highlighted.
         */
        private var defaultColor = dayTimeView.textColors.defaultColor
        private val highlightColor = Color.parseColor("#FF5656")

        fun bind(item: EventItem, timeMillis: Long) {
            // Any item that is not a day head is ignored, and the views keep their previous text.
            if (item !is DayHeadEventItem) return
            dayTimeView.text = item.title
            lunarDayView.text = item.lunarText
            // Only the header on the same day as timeMillis is drawn in the highlight color. For
            // example, with timeMillis set to today, only today's header turns red.
            dayTimeView.setTextColor(
                    if (DateUtils.isSameDay(item.date, timeMillis)) {
                        highlightColor
                    } else {
                        defaultColor
                    }
            )
        }

    }

    /**
     * Compares the old and new lists for the async update. Item identity comes from isSameItem,
     * and content equality covers only the fields each row type displays.
     */
    class DiffCallback(
            private val oldList: List<EventItem>,
            private val newList: List<EventItem>,
    ) : DiffUtil.Callback() {

        /**
         * Header contents are compared by text and startTime only, so changing timeMillis alone
         * does not mark a header as changed in an animated update.
         */
        private fun isDayHeadSame(oldItem: DayHeadEventItem, newItem: DayHeadEventItem): Boolean {
            return oldItem.title == newItem.title &&
                    oldItem.lunarText == newItem.lunarText &&
                    oldItem.startTime == newItem.startTime
        }

        private fun isScheduleSame(oldItem: ScheduleEventItem, newItem: ScheduleEventItem): Boolean {
            return oldItem.color == newItem.color &&
                    oldItem.title == newItem.title &&
                    oldItem.timeText == newItem.timeText &&
                    oldItem.isLast == newItem.isLast
        }

        /**
         * Festival rows show no color or icon, so only the title, time text and last flag are
         * compared.
         */
        private fun isFestivalSame(oldItem: FestivalEventItem, newItem: FestivalEventItem): Boolean {
            return oldItem.title == newItem.title &&
                    oldItem.timeText == newItem.timeText &&
                    oldItem.isLast == newItem.isLast
        }

        private fun isReminderSame(oldItem: ReminderEventItem, newItem: ReminderEventItem): Boolean {
            return oldItem.title == newItem.title &&
                    oldItem.timeText == newItem.timeText &&
                    oldItem.isLast == newItem.isLast
        }

        private fun isPlanSame(oldItem: PlanEventItem, newItem: PlanEventItem): Boolean {
            return oldItem.isChecked == newItem.isChecked &&
                    oldItem.title == newItem.title &&
                    oldItem.timeText == newItem.timeText &&
                    oldItem.isLast == newItem.isLast
        }

        /**
         * The placeholder is not compared, so a change to the placeholder alone does not rebind
         * the row.
         */
        private fun isSubscribeSame(oldItem: SubscribeEventItem, newItem: SubscribeEventItem): Boolean {
            return oldItem.imageUrl == newItem.imageUrl &&
                    oldItem.title == newItem.title &&
                    oldItem.timeText == newItem.timeText &&
                    oldItem.isLast == newItem.isLast
        }

        override fun getOldListSize() = oldList.size

        override fun getNewListSize() = newList.size

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldItem = oldList[oldItemPosition]
            val newItem = newList[newItemPosition]
            // The decision about whether two entries are the same item rests entirely on
            // EventItem.isSameItem.
            return oldItem.isSameItem(newItem)
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldItem = oldList[oldItemPosition]
            val newItem = newList[newItemPosition]
            // Items of different types always count as changed. Once the types match, each branch
            // casts newItem to the same subclass as oldItem.
            if (oldItem.type != newItem.type) {
                return false
            }
            // If oldItem is none of the listed subclasses, the result stays false, so the row is
            // always treated as changed and rebound.
            var same = false
            if (oldItem is DayHeadEventItem) {
                same = isDayHeadSame(oldItem, newItem as DayHeadEventItem)
            } else if (oldItem is ScheduleEventItem) {
                same = isScheduleSame(oldItem, newItem as ScheduleEventItem)
            } else if (oldItem is FestivalEventItem) {
                same = isFestivalSame(oldItem, newItem as FestivalEventItem)
            } else if (oldItem is SubscribeEventItem) {
                same = isSubscribeSame(oldItem, newItem as SubscribeEventItem)
            } else if (oldItem is ReminderEventItem) {
                same = isReminderSame(oldItem, newItem as ReminderEventItem)
            } else if (oldItem is PlanEventItem) {
                same = isPlanSame(oldItem, newItem as PlanEventItem)
            }
            return same
        }

    }

    interface OnItemClickListener {
        fun onItemClick(event: EventItem)
    }

    /**
     * Declared as a fun interface so that the adapter can build one from a lambda when it binds
     * each row.
     */
    fun interface OnPlanCheckListener {
        fun onPlanCheck(event: PlanEventItem, checked: Boolean)
    }
}
