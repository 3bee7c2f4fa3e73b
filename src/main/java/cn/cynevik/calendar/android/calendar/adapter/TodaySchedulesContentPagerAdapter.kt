/*
 * Supplies ViewPager pages that each show one day's events, mapping a page index to a day offset
 * from baseTimeMillis around centerPosition. Each page holds two alternative layouts: a timeline
 * with an all-day strip and a scrollable time view, and a compact list backed by CompactAdapter.
 * applyMode shows one of them according to the current ScheduleMode. Live pages are kept in
 * pageViews from instantiateItem until destroyItem, so update can push a new EventProvider's lists
 * into them and setMode can switch their layout without rebuilding them. Taps in the compact list
 * open the detail screen that matches the event's data type, and time changes made in the timeline
 * are forwarded to OnEventTimeChangeListener.
 */
package cn.cynevik.calendar.android.calendar.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import com.wm.calendar.model.CalendarDate
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.calendar.view.ScrollViewCompat
import cn.cynevik.calendar.android.calendar.view.TodaySchedulesAllDayView
import cn.cynevik.calendar.android.calendar.view.TodaySchedulesTimeView
import cn.cynevik.calendar.android.plan.activity.PlanDetailActivity2
import cn.cynevik.calendar.android.reminder.activity.ReminderDetailActivity
import cn.cynevik.calendar.android.schedule.activity.ScheduleDetailActivity
import cn.cynevik.calendar.android.subscription.fragment.SubsEventDetailDialogFragment
import cn.cynevik.calendar.android.calendar.event.CalendarEvent
import cn.cynevik.calendar.android.calendar.event.EventProvider
import cn.cynevik.calendar.android.calendar.event.SubscriptEventPair
import cn.cynevik.calendar.android.plan.entity.Plan as PlanEntity
import cn.cynevik.calendar.android.reminder.model.Reminder as RemindEntity
import cn.cynevik.calendar.android.schedule.model.Schedule as ScheduleEntity
import cn.cynevik.calendar.android.calendar.model.ScheduleMode
import cn.cynevik.calendar.android.subscription.model.SubscriptionEvent as SubsEvent
import cn.cynevik.calendar.android.subscription.model.SubscriptionItem as SubsEventInfo
import cn.cynevik.calendar.android.util.ResourceUtils
import cn.cynevik.calendar.android.util.DateUtils
import cn.cynevik.calendar.android.util.ActivityUtils
import java.util.Calendar

/**
 * The default mode is TIMELINE; any mode other than TIMELINE_COMPACT shows the timeline layout.
 */
class TodaySchedulesContentPagerAdapter(val context: Context, private var mode: ScheduleMode = ScheduleMode.TIMELINE) : PagerAdapter() {
    // Each page is one day; the center page is the day of baseTimeMillis
    private val pageCount = 10000
    /**
     * 5000, so positions 0 to 9999 reach 5000 days before the base day and 4999 days after it.
     */
    val centerPosition: Int = pageCount / 2
    private var baseTimeMillis = System.currentTimeMillis()
    private var currentPosition = centerPosition
    private val inflater = LayoutInflater.from(context)
    /**
     * Keyed by page position; it holds only pages that are between instantiateItem and
     * destroyItem.
     */
    private val pageViews = SparseArray<View>()
    private var eventProvider: EventProvider? = null
    private var eventTimeListener: OnEventTimeChangeListener? = null
    /**
     * A shared scratch Calendar used by getTimeForPosition and getPositionForDate; each call
     * overwrites its fields.
     */
    private val calendar = Calendar.getInstance()

    /**
     * Pages that already exist keep the day they were bound with; the new base only affects pages
     * bound or looked up afterwards.
     */
    fun setBaseTimeMillis(baseTimeMillis: Long) {
        this.baseTimeMillis = baseTimeMillis
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun getCount() = pageCount

    /**
     * Removing the entry keeps update and refreshPageModes from touching pages the pager has
     * already removed.
     */
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
        pageViews.remove(position)
    }

    /**
     * The calendar is reset to the base time before days are added, so earlier use of the shared
     * calendar does not carry over. Example: position 5003 gives the base time plus 3 calendar
     * days at the same clock time, and 4999 gives one day earlier.
     */
    fun getTimeForPosition(position: Int): Long {
        calendar.timeInMillis = baseTimeMillis
        calendar.add(Calendar.DAY_OF_MONTH, position - centerPosition)
        return calendar.timeInMillis
    }

    fun getPositionForDate(date: CalendarDate): Int {
        // Calendar months start at 0, so date.month is lowered by one. Only year, month and day
        // are set, so hour, minute and second stay as the calendar last held them.
        calendar.set(date.year, date.month - 1, date.day)
        val dayOffset = getDayOffset(calendar.timeInMillis)
        return centerPosition + dayOffset
    }

    /**
     * The two layouts are stored as view tags under their own ids, so applyMode can toggle them
     * later without another lookup. Both layouts are bound before applyMode runs, so a later mode
     * switch needs no rebind.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val itemView = inflater.inflate(R.layout.layout_schedule_content_item, container, false)
        val scheduleTimelineLayout = itemView.findViewById<View>(R.id.schedule_timeline_layout)!!
        val listLayout = itemView.findViewById<View>(R.id.list_layout)!!
        itemView.setTag(R.id.schedule_timeline_layout, scheduleTimelineLayout)
        itemView.setTag(R.id.list_layout, listLayout)
        bindTimelinePage(itemView, position)
        bindCompactView(itemView, position)
        applyMode(itemView, mode)
        container.addView(itemView)
        pageViews.put(position, itemView)

        return itemView
    }

    /**
     * Only the page at centerPosition draws the now line, whatever baseTimeMillis is.
     */
    private fun bindTimelinePage(container: View, position: Int) {
        val todaySchedulesAllDayView = container.findViewById<TodaySchedulesAllDayView>(R.id.schedule_view)!!
        val todaySchedulesTimeView = container.findViewById<TodaySchedulesTimeView>(R.id.timeLineContentView)!!
        val scrollView = container.findViewById<ScrollViewCompat>(R.id.scroll_view)!!
        val scrollUpIcon = container.findViewById<ImageView>(R.id.scroll_up_icon)!!
        val scrollDownIcon = container.findViewById<ImageView>(R.id.scroll_down_icon)!!
        val time = getTimeForPosition(position)
        todaySchedulesAllDayView.setEvents(eventProvider?.getList(time))
        todaySchedulesTimeView.setDrawTimeLineNow(position == centerPosition)
        todaySchedulesTimeView.updateEvents(eventProvider?.getList(time), time)
        todaySchedulesTimeView.setScrollView(scrollView)
        todaySchedulesTimeView.setEventTimeChangeListener(object : TodaySchedulesTimeView.EventTimeChangeListener {
            // Only the app's own schedules (source 0) can be moved. onEventTimeChanged below casts
            // event.data to ScheduleEntity on that basis.
            override fun canChangeTime(event: CalendarEvent): Boolean {
                return (event.data as? ScheduleEntity)?.sourceType == 0
            }

            override fun onEventTimeChanged(event: CalendarEvent, startTimeMillis: Long, endTimeMillis: Long, view: TodaySchedulesTimeView) {
                eventTimeListener?.onEventTimeChanged(
                    entity = event.data as ScheduleEntity, startTimeMillis, endTimeMillis, view
                )
            }
        })
        // Recomputes the up and down arrows on every scroll change of this page's scroll view.
        scrollView.setOnScrollChangeListenerCompat { v, _, scrollY, _, _ ->
            updateScrollIndicators(
                todaySchedulesTimeView,
                scrollView,
                scrollUpIcon,
                scrollDownIcon,
                v,
                scrollY,
            )
        }
    }

    /**
     * The visible window runs from scrollY to scrollY plus the scroll view's height. Example:
     * scrollY 300 and height 800 give a window of 300 to 1100, and each arrow shows only when the
     * time view reports an event beyond that edge.
     */
    private fun updateScrollIndicators(
        todaySchedulesTimeView: TodaySchedulesTimeView,
        scrollView: ScrollViewCompat,
        scrollUpIcon: ImageView,
        scrollDownIcon: ImageView,
        view: View?,
        scrollY: Int,
    ) = run {
        val scrollTop = scrollY
        val scrollBottom = scrollY + scrollView.height
        val showScrollUp: Boolean = todaySchedulesTimeView.hasEventAbove(scrollTop)
        val showScrollDown: Boolean = todaySchedulesTimeView.hasEventBelow(scrollBottom)
        scrollUpIcon.visibility = if (showScrollUp) View.VISIBLE else View.GONE
        scrollDownIcon.visibility = if (showScrollDown) View.VISIBLE else View.GONE
    }

    /**
     * Replaces the provider and rebinds only the live pages, in place. Each page's day is taken
     * from its time view's dateMs, and a missing list becomes empty so both layouts show no
     * events. Pages created later bind from the new provider in instantiateItem.
     */
    fun update(wrapper: EventProvider) {
        eventProvider = wrapper
        if (wrapper == null) {
            notifyDataSetChanged()
            return
        }

        // Update all active views
        val size = pageViews.size()
        for (i in 0 until size) {
            val view = pageViews.valueAt(i)
            
            if (view != null) {
                val todaySchedulesAllDayView = view.findViewById<TodaySchedulesAllDayView>(R.id.schedule_view)!!
                val todaySchedulesTimeView = view.findViewById<TodaySchedulesTimeView>(R.id.timeLineContentView)!!
                val timeMillis = todaySchedulesTimeView.dateMs
                val events = wrapper.getList(timeMillis) ?: emptyList()
                todaySchedulesAllDayView.setEvents(events)
                todaySchedulesTimeView.setEvents(events)
                updatePageEvents(view, events)
            }
        }
    }
    
    fun setEventTimeListener(listener: OnEventTimeChangeListener?) {
        this.eventTimeListener = listener
    }

    /**
     * Hands the day count to DateUtils.daysBetween, passing the given time first and the base time
     * second.
     */
    private fun getDayOffset(timeMillis: Long): Int {
        return DateUtils.daysBetween(timeMillis, baseTimeMillis)
    }

    /**
     * Returning POSITION_NONE for every page makes notifyDataSetChanged destroy and re-create all
     * live pages, which rebinds them from the current provider.
     */
    override fun getItemPosition(obj: Any): Int {
        return PagerAdapter.POSITION_NONE
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        super.setPrimaryItem(container, position, obj)
        currentPosition = position
    }

    /**
     * Takes effect on live pages now and on new pages through instantiateItem.
     */
    fun setMode(modeValue: ScheduleMode) {
        mode = modeValue
        refreshPageModes()
    }

    /**
     * Tags the empty view and the list under their ids. updatePageEvents reads these tags with
     * hard casts, so it only works on pages that were bound here.
     */
    private fun bindCompactView(pageView: View, position: Int) {
        val emptyView = pageView.findViewById<View>(R.id.empty_view)!!
        val listView = pageView.findViewById<RecyclerView>(R.id.rv_compact_view)!!
        pageView.setTag(R.id.empty_view, emptyView)
        pageView.setTag(R.id.rv_compact_view, listView)
        val time = getTimeForPosition(position)
        val events = eventProvider?.getList(time) ?: emptyList()
        listView.layoutManager = LinearLayoutManager(pageView.context)
        listView.visibility = View.VISIBLE
        val adapter = CompactAdapter(events)
        // Routes a tap by the type of event.data. Subscription events need the context to be a
        // FragmentActivity to show the dialog, and any other data type is ignored.
        adapter.setOnItemClick { event ->
            when (val content = event.data) {
                is PlanEntity -> PlanDetailActivity2.start(context, content.id)
                is ScheduleEntity -> ScheduleDetailActivity.start(context, content)
                is SubscriptEventPair -> {
                    val subsEvent = content.event as SubsEvent
                    val subsEventInfo = content.item as SubsEventInfo
                    SubsEventDetailDialogFragment.show(
                        subsEvent,
                        subsEventInfo,
                        (context as FragmentActivity).supportFragmentManager
                    )
                }

                is RemindEntity -> ReminderDetailActivity.start(context, content.id)
                else -> Unit
            }
        }
        listView.adapter = adapter
        // Exactly one of the empty view and the list is visible, depending on whether the day has
        // events.
        if (events.isEmpty()) {
            emptyView.visibility = View.VISIBLE
            listView.visibility = View.GONE
        } else {
            emptyView.visibility = View.GONE
            listView.visibility = View.VISIBLE
        }
    }

    /**
     * Uses the same visibility rule as bindCompactView; if the list's adapter is not a
     * CompactAdapter, only the visibility changes.
     */
    private fun updatePageEvents(pageView: View, events: List<CalendarEvent>) {
        val emptyView = pageView.getTag(R.id.empty_view) as View
        val listView = pageView.getTag(R.id.rv_compact_view) as RecyclerView
        (listView.adapter as? CompactAdapter)?.setEvents(events)
        if (events.isEmpty()) {
            emptyView.visibility = View.VISIBLE
            listView.visibility = View.GONE
        } else {
            emptyView.visibility = View.GONE
            listView.visibility = View.VISIBLE
        }
    }

    private fun refreshPageModes() {
        val size = pageViews.size()
        for (i in 0 until size) {
            val view = pageViews.valueAt(i)
            if (view != null) applyMode(view, mode)
        }
    }

    /**
     * Only TIMELINE_COMPACT shows the list layout; every other mode shows the timeline. The safe
     * casts skip any tag that is missing.
     */
    private fun applyMode(pageView: View, modeValue: ScheduleMode) {
        if (modeValue == ScheduleMode.TIMELINE_COMPACT) {
            (pageView.getTag(R.id.schedule_timeline_layout) as? View)?.visibility = View.GONE
            (pageView.getTag(R.id.list_layout) as? View)?.visibility = View.VISIBLE
        } else {
            (pageView.getTag(R.id.schedule_timeline_layout) as? View)?.visibility = View.VISIBLE
            (pageView.getTag(R.id.list_layout) as? View)?.visibility = View.GONE
        }
    }

    /**
     * Holds one day's events; setEvents replaces the whole list and rebinds every row.
     */
    class CompactAdapter(private var events: List<CalendarEvent>) : RecyclerView.Adapter<CompactAdapter.ViewHolder>() {
        private var onItemClick: ((CalendarEvent) -> Unit)? = null

        @SuppressLint("NotifyDataSetChanged")
        fun setEvents(events: List<CalendarEvent>) {
            this.events = events
            notifyDataSetChanged()
        }

        fun setOnItemClick(listener: ((CalendarEvent) -> Unit)?) {
            onItemClick = listener
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_today_schedules_compact, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val event = events[position]
            holder.bindTime(event.startTime, event.endTime, event.isAllDay)
            holder.setSelectedState(event.isAllDay, event.endTime)
            holder.setIcon(event.iconColor, event.iconRes)
            holder.updateDividers(position, events.size)
            val displayName = event.content
            holder.setName(displayName, event.color)
            // The click listener is set again on each bind, so a recycled row reports its current
            // event.
            holder.itemView.setOnClickListener { handleClick(event, it) }
            // Reminder icons get 8 dp padding on every side. Other rows get back the padding saved
            // before the first such change, so recycled holders do not keep the reminder padding.
            if (event.data is RemindEntity) {
                val padding = ActivityUtils.dpToPx(8.0f)
                holder.applyPadding(padding)
            } else {
                holder.restorePadding()
            }
        }

        override fun getItemCount(): Int = events.size

        private fun handleClick(event: CalendarEvent, view: View) {
            onItemClick?.invoke(event)
        }

        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val startTimeView: TextView = itemView.findViewById(R.id.tv_start_time)!!
            private val endTimeView: TextView = itemView.findViewById(R.id.tv_end_time)!!
            private val nameView: TextView = itemView.findViewById(R.id.tv_name)!!
            private val iconView: ImageView = itemView.findViewById(R.id.iv_icon)!!
            private val timeDivider: View = itemView.findViewById(R.id.time_divider)!!
            private val startDivider: View = itemView.findViewById(R.id.vertical_divider_start)!!
            private val endDivider: View = itemView.findViewById(R.id.vertical_divider_end)!!
            private var originalPadding: IntArray? = null

            fun setName(eventName: String, @ColorInt color: Int) {
                nameView.text = eventName
                nameView.background = ResourceUtils.createRoundRectDrawable(color, 15.0f)
            }

            fun setIcon(@ColorInt color: Int, @DrawableRes icon: Int) {
                iconView.background = ResourceUtils.createOvalDrawable(color)
                iconView.setImageResource(icon)
            }

            /**
             * All-day events show only the start field, holding the label text, and hide the end
             * time and divider; timed events show both times as HH:mm.
             */
            fun bindTime(startTime: Long, endTime: Long, isAllDay: Boolean) {
                if (isAllDay) {
                    endTimeView.visibility = View.GONE
                    timeDivider.visibility = View.GONE
                    startTimeView.text = "全天"
                    return
                }
                endTimeView.visibility = View.VISIBLE
                timeDivider.visibility = View.VISIBLE
                startTimeView.text = ResourceUtils.formatTime(startTime, "HH:mm")
                endTimeView.text = ResourceUtils.formatTime(endTime, "HH:mm")
            }

            fun setSelectedState(isAllDay: Boolean, endTime: Long) {
                // Selected unless the event ended before the current minute
                val isActive = isAllDay || endTime / 60000 >= System.currentTimeMillis() / 60000
                startTimeView.isSelected = isActive
                endTimeView.isSelected = isActive
                timeDivider.isSelected = isActive
            }

            /**
             * The start divider is hidden on the first row and the end divider on the last, so a
             * single row (total 1) shows neither; INVISIBLE keeps their space.
             */
            fun updateDividers(position: Int, total: Int) {
                startDivider.visibility = if (position < 1) View.INVISIBLE else View.VISIBLE
                endDivider.visibility = if (position < total - 1) View.VISIBLE else View.INVISIBLE
            }

            /**
             * The original padding is captured only on the first call, so later calls never save
             * the 8 dp reminder padding as the original.
             */
            fun applyPadding(padding: Int) {
                if (originalPadding == null) {
                    originalPadding = intArrayOf(
                        iconView.paddingLeft,
                        iconView.paddingTop,
                        iconView.paddingRight,
                        iconView.paddingBottom
                    )
                }
                iconView.setPadding(padding, padding, padding, padding)
            }

            /**
             * Does nothing if applyPadding was never called on this holder, since the icon then
             * still has the layout's own padding.
             */
            fun restorePadding() {
                originalPadding?.let {
                    iconView.setPadding(it[0], it[1], it[2], it[3])
                }
            }
        }
    }

    /**
     * Receives the schedule whose time was changed in the timeline view, with the new start and
     * end in milliseconds.
     */
    fun interface OnEventTimeChangeListener {
        fun onEventTimeChanged(entity: ScheduleEntity, startTimeMillis: Long, endTimeMillis: Long, view: TodaySchedulesTimeView)
    }
}
