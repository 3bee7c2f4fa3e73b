/*
 * Feeds a RecyclerView with a day's detail page: a header with solar, lunar, week-number and
 * festival text, the day's merged schedules, subscription entries, reminders and plans, optional
 * ad rows, a fixed block of rows that open web pages, and a horizontal theme picker at the end.
 * Every list change goes through buildItems, which reads dayInfo, the three show flags, the ad
 * fields and the VIP and ad-free checks, so setters that change these rebuild the list and notify.
 * Binding dispatches on the holder class picked from each item's integer type. While the shown day
 * is within one day of today's day of month, the adapter listens for time ticks on the event bus
 * to refresh relative-time labels, and it unregisters on detach.
 */
package cn.cynevik.calendar.android.calendar.adapter

import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.cynevik.assistant.android.more.web.CommonWebActivity
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.ad.view.CustomAdView
import cn.cynevik.calendar.android.plan.activity.PlanDetailActivity2
import cn.cynevik.calendar.android.plan.entity.Plan as PlanEntity
import cn.cynevik.calendar.android.reminder.activity.ReminderDetailActivity
import cn.cynevik.calendar.android.reminder.model.Reminder as RemindEntity
import cn.cynevik.calendar.android.schedule.activity.ScheduleDetailActivity
import cn.cynevik.calendar.android.schedule.model.Schedule as ScheduleEntity
import cn.cynevik.calendar.android.schedule.view.RoundedColorView
import cn.cynevik.calendar.android.subscription.model.SubscriptionItem as SubscriptItemEntity
import cn.cynevik.calendar.android.subscription.model.SubscriptionEvent as SubscriptItemEventEntity
import cn.cynevik.calendar.android.subscription.fragment.SubsEventDetailDialogFragment
import com.qq.e.ads.nativ.NativeUnifiedADData
import adconfig.AdManager
import cn.cynevik.calendar.android.util.CalendarUtils
import cn.cynevik.calendar.android.util.ResourceUtils
import cn.cynevik.calendar.android.common.hide
import cn.cynevik.calendar.android.common.makeVisible
import cn.cynevik.calendar.android.common.show
import cn.cynevik.calendar.android.util.AppConfig
import dayinfo.DayInfoHost
import dayview.AdSlotAdapter
import com.wm.calendar.model.DayDetail as BookInfo
import dayview.ConfigurableAdapter
import com.wm.calendar.model.MonthData2 as DayInfo
import com.wm.calendar.model.PlanInfo
import com.wm.calendar.model.Reminder as ReminderInfo
import com.wm.calendar.model.EventData as ScheduleInfo
import com.wm.calendar.model.ThemeColors
import dayview.ThemedAdapter
import cn.cynevik.calendar.android.event.SecondaryEntry
import cn.cynevik.calendar.android.event.TimeTickEvent
import cn.cynevik.calendar.android.others.glide.ImageLoader
import com.wm.calendar.util.LunarCalendar
import cn.cynevik.calendar.android.others.glide.GlideApp
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import cn.cynevik.calendar.android.core.ServiceLocator
import cn.cynevik.assistant.android.main.tab.HomeTabId as HomeTab
import cn.cynevik.calendar.android.more.settings.theme.ThemeItem as ThemeStyleOption
import cn.cynevik.calendar.android.util.TimeUtils
import cn.cynevik.calendar.android.util.ActivityUtils
import cn.cynevik.calendar.android.util.EventBusUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Calendar
import java.util.Locale

/**
 * The three show flags seed the fields of the same names and only decide whether subscription
 * entries, reminders and plans join the event rows; schedules are always included by
 * mergeDayEvents. The interfaces listed here are implemented through the setters and ad methods
 * below.
 */
class CalendarDayInfoAdapterV2(
        private val activity: FragmentActivity,
        showBookInfo: Boolean,
        showReminder: Boolean,
        showPlan: Boolean,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), DayInfoHost, ConfigurableAdapter, AdSlotAdapter, ThemedAdapter {
    /**
     * Flat row model that getItemCount, getItemViewType and every bind method index into.
     * buildItems replaces it whole and removeItemAt drops one entry. Each replacement here is
     * followed by a notify call, and a change made without one leaves RecyclerView out of step
     * with the list.
     */
    private var items: List<ListItem>
    private var showBookInfo = showBookInfo
    private var showReminder = showReminder
    private var showPlan = showPlan
    /**
     * Null until setDayInfo. While null, collectDayEvents yields nothing, so the list shows the
     * empty-events row, and bindDayInfo fills the header from the current date instead.
     */
    private var dayInfo: DayInfo? = null
    /**
     * While null, bindDayInfo skips the whole styled block, so root visibility, the header click,
     * text colours, elevation and the header ad view stay as the layout left them.
     */
    private var theme: ThemeColors? = null

    private var titleFormat = "M月d日"
    private var hourMinuteFormat = "HH:mm"
    private val timeFormat = "HH:mm"
    private var dateFormat = "M月d日"

    /**
     * Used as a scratch calendar: bindDayInfo overwrites its time with the shown day's start and
     * sets its minimal days in first week to four, and both changes carry over into later binds.
     */
    private val today: Calendar = Calendar.getInstance()
    private val todayDayOfYear: Int = today.get(Calendar.DAY_OF_YEAR)

    private val lunarCalendar: LunarCalendar = LunarCalendar()
    /**
     * Day of month of the shown day, parsed in setDayInfo, or 0 without a day. isNearToday
     * compares it with the current day, and formatScheduleText and the other format helpers treat
     * an item whose own day of month is larger as running past the shown day.
     */
    private var dayOfMonth: Int = 0

    /**
     * Container handed in by attachAdView. While it is non-null and the user is not VIP,
     * buildItems adds an AdItem whose row hosts this view; takeAdView detaches it, returns it and
     * nulls the field.
     */
    private var adView: View? = null

    /**
     * Bound into the header's ad view by bindDayInfo only when non-null and reporting itself
     * valid.
     */
    private var nativeAd: NativeUnifiedADData? = null

    /**
     * Both row backgrounds are resolved once in init against the activity theme and reused by
     * every event row: the last-event shape for the highlighted row, the other for all the rest.
     */
    private val infoEventsBackground: Drawable
    private val lastEventBackground: Drawable

    /**
     * Receives the option tapped in the theme picker; while null, taps on options do nothing.
     */
    private var listener: OnThemeSelectedListener? = null

    /**
     * True between the register and unregister calls. It stops registerEventBus, called from both
     * setDayInfo and onAttachedToRecyclerView, from registering twice, and stops detach from
     * unregistering an adapter that never registered.
     */
    private var registered: Boolean = false
    /**
     * Set on attach and kept afterwards; removeItemAt and clearAdViewAt return without effect
     * while it is still null.
     */
    private var recyclerView: RecyclerView? = null
    /**
     * Whether the in-house ad row may appear. setAdEnabled only stores it, so a change shows at
     * the next rebuild.
     */
    private var adEnabled = false

    /**
     * buildItems runs here while dayInfo and adView are null and adEnabled is false, so the first
     * list is the header, the empty-events row, the fixed web rows unless the ad manager reports
     * ad-free, and the theme selector.
     */
    init {
        this.items = buildItems()
        val resources: Resources = activity.resources
        // Passing the activity theme lets the drawables resolve theme attributes.
        infoEventsBackground = resources.getDrawable(R.drawable.shape_bk_day_info_events_item, activity.theme)
        lastEventBackground = resources.getDrawable(R.drawable.shape_bk_day_info_events_item_last, activity.theme)
    }

    /**
     * Implemented by the screen that applies themes; the adapter only forwards the option the user
     * tapped.
     */
    interface OnThemeSelectedListener {
        fun onThemeSelected(option: ThemeStyleOption)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].itemType
    }

    /**
     * Drops the time-tick subscription so a detached adapter stops receiving bus events; resetting
     * the flag lets a later attach or setDayInfo register again.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        if (registered) {
            registered = false
            EventBusUtils.unregister(this)
        }
    }

    /**
     * Delivered on the main thread because it triggers adapter notifications, which must run
     * there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("NotifyDataSetChanged")
    fun onTimeTickEvent(event: TimeTickEvent) {
        refreshTimeItems()
    }

    /**
     * The footer must hold three dash-separated numbers with the day third; a footer ending in -08
     * gives 8. A missing third part or a non-numeric one throws. Registration follows the parse
     * because isNearToday reads dayOfMonth, and refreshItems then rebuilds the rows for the new
     * day.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun setDayInfo(dayInfo: DayInfo?) {
        this.dayInfo = dayInfo
        this.dayOfMonth = dayInfo?.footer?.split("-")?.get(2)?.toInt() ?: 0
        registerEventBus()
        refreshItems()
    }

    /**
     * Only rebinds: the row set does not depend on the theme, so no rebuild is needed, and
     * bindDayInfo reads the stored colours.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun setTheme(theme: ThemeColors) {
        this.theme = theme
        notifyDataSetChanged()
    }

    /**
     * Rebuilds instead of inserting one row, because the AdItem's position depends on what came
     * before it; a VIP user still gets no AdItem.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun attachAdView(container: View) {
        adView = container
        items = buildItems()
        notifyDataSetChanged()
    }

    /**
     * Clears the field first so later rebuilds leave the row out, then removes only the first
     * AdItem with an item-removed notification through removeItemAt.
     */
    override fun removeAdView() {
        adView = null
        val index = items.indexOfFirst { it is AdItem }
        if (index > -1) {
            removeItemAt(index)
        }
    }

    fun setListener(listener: OnThemeSelectedListener?) {
        this.listener = listener
    }

    /**
     * Keeps the RecyclerView for later lookups and subscribes to time ticks when the shown day is
     * near today; if setDayInfo already registered, the flag absorbs the second call.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
        registerEventBus()
    }

    /**
     * Maps the ListItem type codes back to layouts. Type 1, the event rows, has no case of its own
     * and reaches the else branch, as would any unlisted code.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            0 -> DayInfoViewHolder(inflater.inflate(R.layout.item_day_info_v2, parent, false))
            2 -> DayEventTitleViewHolder(inflater.inflate(R.layout.item_day_event_title, parent, false))
            3 -> DayEventEmptyViewHolder(inflater.inflate(R.layout.item_day_event_empty, parent, false))
            4 -> AdViewHolder(inflater.inflate(R.layout.item_day_ad, parent, false))
            5 -> CynevikAdViewHolder(inflater.inflate(R.layout.item_day_cynevik_ad, parent, false))
            6 -> ThemeSelectorViewHolder(inflater.inflate(R.layout.item_day_theme_selector, parent, false))
            7 -> ReviewAdCardViewHolder(inflater.inflate(R.layout.item_day_review_ad_card, parent, false))
            8 -> ReviewAdListHeaderViewHolder(inflater.inflate(R.layout.item_day_review_ad_list_header, parent, false))
            9 -> ReviewAdListFooterViewHolder(inflater.inflate(R.layout.item_day_review_ad_list_footer, parent, false))
            10 -> ReviewAdListItemViewHolder(inflater.inflate(R.layout.item_day_review_ad_list_item, parent, false))
            else -> DayEventViewHolder(inflater.inflate(R.layout.item_day_event, parent, false))
        }
    }

    /**
     * The first three checks return early; the rest are plain ifs, but every holder class is
     * distinct, so at most one branch applies. The empty row and the review card, header and
     * footer rows have nothing to bind.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is DayInfoViewHolder) {
            bindDayInfo(holder)
            return
        }
        if (holder is DayEventTitleViewHolder) {
            bindEventTitle(holder)
            return
        }
        if (holder is DayEventViewHolder) {
            bindDayEvent(holder, position)
            return
        }
        if (holder is AdViewHolder) {
            bindAdContainer(holder)
        }
        if (holder is CynevikAdViewHolder) {
            bindCynevikAd(holder)
        }
        if (holder is ThemeSelectorViewHolder) {
            bindThemeSelector(holder)
        }
        if (holder is ReviewAdListItemViewHolder) {
            bindReviewAdItem(holder, position)
        }
    }

    /**
     * Rebinds every position before the first row of type 4, 5 or 6 so relative-time labels are
     * recomputed. With header, title, three events and an AdItem at position 5, positions 0 to 4
     * are rebound.
     */
    private fun refreshTimeItems() {
        val index = items.indexOfFirst { isSpecialItem(it) }
        notifyItemRangeChanged(0, index)
    }

    /**
     * Stores the flag without rebuilding; the in-house ad row appears or goes at the next
     * buildItems call.
     */
    override fun setAdEnabled(enabled: Boolean) {
        this.adEnabled = enabled
    }

    /**
     * Turns the in-house ad off and rebuilds at once so its row disappears right away.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun disableAd() {
        adEnabled = false
        items = buildItems()
        notifyDataSetChanged()
    }

    /**
     * VIP users never get the container row; otherwise it depends only on a container being
     * attached.
     */
    private fun canShowContainerAd(): Boolean {
        if (TimeUtils.isVip()) {
            return false
        }
        return adView != null
    }

    /**
     * Same VIP check as the container row, gated on adEnabled instead.
     */
    private fun canShowEnabledAd(): Boolean {
        if (TimeUtils.isVip()) {
            return false
        }
        return adEnabled
    }

    /**
     * Empties the row that hosts the container, if one is bound, so the returned view has no
     * parent and the caller can add it elsewhere, since an Android view can have only one parent.
     * The AdItem itself stays in the list until a rebuild or removeAdView.
     */
    override fun takeAdView(): View? {
        val index = items.indexOfFirst { it is AdItem }
        if (index > -1) {
            clearAdViewAt(index)
        }
        val container: View? = adView
        adView = null
        return container
    }

    /**
     * Rebinds only the theme selector row, found by its type code 6.
     */
    override fun refreshThemeSelector() {
        val index = items.indexOfFirst { it.itemType == 6 }
        if (index > -1) {
            notifyItemChanged(index)
        }
    }

    /**
     * Changes which kinds join the event rows and rebuilds; schedules are not affected by these
     * flags.
     */
    fun updateDisplayFlags(showBookInfo: Boolean, showReminder: Boolean, showPlan: Boolean) {
        this.showBookInfo = showBookInfo
        this.showReminder = showReminder
        this.showPlan = showPlan
        refreshItems()
    }

    /**
     * True for the position directly before the first row of type 4, 5 or 6, or for the final
     * position when no such row exists. With header at 0, title at 1, events at 2 to 4 and an
     * AdItem at 5, only position 4 gives true.
     */
    private fun isLastEventItem(position: Int): Boolean {
        val index = items.indexOfFirst { isSpecialItem(it) }
        if (index == -1) {
            return position == items.size - 1
        }
        return position == index - 1
    }

    /**
     * Types 4, 5 and 6 are the container ad, the in-house ad and the theme selector; the first of
     * them ends the range refreshTimeItems rebinds.
     */
    private fun isSpecialItem(item: ListItem): Boolean {
        return item.itemType == 4 || item.itemType == 5 || item.itemType == 6
    }

    /**
     * Order is fixed: header, then a title plus the sorted event rows or a single empty row, then
     * the container ad, the in-house ad, the fixed web rows and, always last, the theme selector.
     * The position searches elsewhere depend on this order.
     */
    private fun buildItems(): List<ListItem> {
        val result = mutableListOf<ListItem>()
        result += DayInfoItem()
        val dayEvents = collectDayEvents()
        if (dayEvents.isNotEmpty()) {
            result += DayEventTitleItem()
            result += dayEvents
        } else {
            result += DayEventEmptyItem()
        }
        if (canShowContainerAd()) {
            result += AdItem()
        }
        if (canShowEnabledAd()) {
            result += CynevikAdItem()
        }
        if (!ServiceLocator.get(AdManager::class.java).isAdFree) {
            addFixedItems(result)
        }
        result += ThemeSelectorItem()
        return result
    }

    /**
     * Full rebuild plus a full notify, for data or flag changes that can shift any row.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun refreshItems() {
        items = buildItems()
        notifyDataSetChanged()
    }

    /**
     * Changing adapter data while RecyclerView is computing a layout is not allowed, so the
     * removal is retried every 100 ms until a pass is free. Without an attached RecyclerView
     * nothing is removed.
     */
    private fun removeItemAt(position: Int) {
        val recycler: RecyclerView = recyclerView ?: return
        if (recycler.isComputingLayout) {
            // Retry once the current layout pass has finished
            recycler.postDelayed({ removeItemAt(position) }, 100L)
            return
        }
        // items is typed as a read-only list, so a copy is edited and swapped in before notifying.
        val mutable = items.toMutableList()
        mutable.removeAt(position)
        items = mutable
        notifyItemRemoved(position)
    }

    /**
     * Returns without change when no holder is bound at that position, for example when the row is
     * off screen.
     */
    private fun clearAdViewAt(position: Int) {
        val holder: RecyclerView.ViewHolder = recyclerView?.findViewHolderForAdapterPosition(position) ?: return
        if (holder is AdViewHolder) {
            holder.adContainer.removeAllViews()
        }
    }

    /**
     * Compares day-of-month values only: with today the 10th, days 9 to 11 count as near. A
     * dayOfMonth of 0, meaning no day set, passes only on the 1st.
     */
    private fun isNearToday(): Boolean {
        val currentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
        return dayOfMonth in (currentDay - 1)..(currentDay + 1)
    }

    /**
     * Both guards must pass: subscribe once, and only for a day near today.
     */
    private fun registerEventBus() {
        if (registered) {
            return
        }
        if (!isNearToday()) {
            return
        }
        registered = true
        EventBusUtils.register(this)
    }

    /**
     * A bannerOnly entry hides the normal row and shows its drawable as a full banner; other
     * entries show title and icon. Either kind opens its URL in the in-app web activity on tap.
     */
    private fun bindReviewAdItem(holder: ReviewAdListItemViewHolder, position: Int) {
        val item = items[position] as? ReviewAdListItem ?: return
        if (item.bannerOnly) {
            holder.root.visibility = View.GONE
            holder.bannerView.visibility = View.VISIBLE
            holder.bannerView.setImageResource(item.iconRes)
        } else {
            holder.root.visibility = View.VISIBLE
            holder.bannerView.visibility = View.GONE
            holder.titleText.text = item.title
            holder.imageView.setImageResource(item.iconRes)
        }
        holder.itemView.setOnClickListener {
            CommonWebActivity.start(activity, item.url)
        }
    }

    /**
     * Appends the review card, its header, fourteen link rows in fixed order, two of them banners,
     * and the footer.
     */
    private fun addFixedItems(result: MutableList<ListItem>) {
        result += ReviewAdCardItem()
        result += ReviewAdListHeaderItem()
        result += ReviewAdListItem("情侣关系型鉴定", R.drawable.img_ad_1, "http://ad.quiz.example/sc/CHANNEL_ID/qinglvguanxi/")
        result += ReviewAdListItem("他的心里有我吗？", R.drawable.img_ad_5, "http://ad.quiz.example/sc/CHANNEL_ID/love_heart/")
        result += ReviewAdListItem("你距离爱情有多远？", R.drawable.img_ad_6, "http://ad.quiz.example/sc/CHANNEL_ID/fpt_tuodan/")
        result += ReviewAdListItem("他对我还是真心的吗？", R.drawable.img_ad_7, "http://ad.quiz.example/sc/CHANNEL_ID/lovestill/")
        result += ReviewAdListItem("脱单探测仪", R.drawable.img_ad_banner_1, "http://ad.quiz.example/sc/CHANNEL_ID/tuodan/", true)
        result += ReviewAdListItem("MBTI职业性格测评", R.drawable.img_ad_8, "http://ad.quiz.example/sc/CHANNEL_ID/zhiyexingge4/")
        result += ReviewAdListItem("测一测你是高情商的人吗？", R.drawable.img_ad_9, "http://ad.quiz.example/sc/CHANNEL_ID/qingshang/")
        result += ReviewAdListItem("看一看你都有哪些性格弱点", R.drawable.img_ad_10, "http://ad.quiz.example/sc/CHANNEL_ID/xinggeruodian/")
        result += ReviewAdListItem("心理健康综合评估", R.drawable.img_ad_11, "http://ad.quiz.example/sc/CHANNEL_ID/xinlijiankang/")
        result += ReviewAdListItem("测一测你的抑郁程度有多深？", R.drawable.img_ad_banner_2, "http://ad.quiz.example/sc/CHANNEL_ID/yiyuzheng/", true)
        result += ReviewAdListItem("FPT14型人格测试", R.drawable.img_ad_12, "http://ad.quiz.example/sc/CHANNEL_ID/fpt14/")
        result += ReviewAdListItem("FPT职业潜能测评", R.drawable.img_ad_2, "http://ad.quiz.example/sc/CHANNEL_ID/fpt_jobs/")
        result += ReviewAdListItem("儿童天赋潜能测评", R.drawable.img_ad_3, "http://ad.quiz.example/sc/CHANNEL_ID/children_talent/")
        result += ReviewAdListItem("经典人格色彩测评", R.drawable.img_ad_4, "http://ad.quiz.example/sc/CHANNEL_ID/rengesecai/")
        result += ReviewAdListFooterItem()
    }

    /**
     * Null lists from the day model count as empty; without a day there are no event rows.
     */
    private fun collectDayEvents(): List<ListItem> {
        val info = dayInfo ?: return emptyList()
        val schedules = info.events ?: emptyList()
        val books = info.details ?: emptyList()
        val reminders = info.reminders ?: emptyList()
        val plans = info.planInfos() ?: emptyList()
        return mergeDayEvents(schedules, books, reminders, plans)
    }

    /**
     * Wraps each model in a DayEventItem keyed by its own time field, so all kinds can be sorted
     * together; schedules always join, the other three only when their show flag is on.
     */
    private fun mergeDayEvents(
            schedules: List<ScheduleInfo>,
            books: List<BookInfo>,
            reminders: List<ReminderInfo>,
            plans: List<PlanInfo>,
    ): List<ListItem> {
        val combined = mutableListOf<DayEventItem>()
        combined += schedules.map { DayEventItem(it.start, it) }
        if (showBookInfo) {
            combined += books.map { DayEventItem(it.timestamp, it) }
        }
        if (showReminder) {
            combined += reminders.map { DayEventItem(it.time, it) }
        }
        if (showPlan) {
            combined += plans.map { DayEventItem(it.timeMillis, it) }
        }
        // Ascending by time. Equal times keep their incoming order, schedules first, then entries,
        // reminders and plans, because the list sort is stable.
        combined.sortWith { left, right ->
            when {
                left.time < right.time -> -1
                left.time > right.time -> 1
                else -> 0
            }
        }
        // Only the latest row is flagged; bindDayEvent gives it the bottom spacer and the closing
        // background.
        if (combined.isNotEmpty()) {
            combined.last().highlighted = true
        }
        return combined
    }

    /**
     * Both times are cut to whole minutes first. Now at 10:00:30 and an event at 12:00:59 are 120
     * minutes apart and still count; events already past never count.
     */
    private fun isWithinTwoHours(now: Long, eventTime: Long): Boolean {
        val nowMinutes = now / 60000L
        val eventMinutes = eventTime / 60000L
        return eventMinutes in nowMinutes..(nowMinutes + 120L)
    }

    /**
     * Works on the whole-minute difference: 0 gives the text for now, 30 minutes only, 60 hours
     * only, 75 one hour and 15 minutes. The caller only passes events within the next two hours,
     * so the difference stays between 0 and 120.
     */
    private fun formatRelativeTime(now: Long, eventTime: Long): String {
        val minutes = eventTime / 60000L
        val diff = minutes - now / 60000L
        val hours = diff / 60L
        val remainder = diff % 60L
        return when {
            hours < 1L && remainder < 1L -> "现在"
            hours < 1L -> "${remainder}分钟后"
            remainder < 1L -> "${hours}小时后"
            else -> "${hours}小时${remainder}分钟后"
        }
    }

    /**
     * Holders are reused across kinds, so every visibility and background is set on both branches
     * rather than left from a previous bind.
     */
    private fun bindDayEvent(holder: DayEventViewHolder, position: Int) {
        val item = items[position] as? DayEventItem ?: return
        val now = System.currentTimeMillis()
        val eventTime = item.time
        // Shown only for events starting within the coming two hours, and recomputed at each
        // rebind, which time ticks trigger.
        holder.timePrefixText.visibility = if (isWithinTwoHours(now, eventTime)) {
            holder.timePrefixText.text = formatRelativeTime(now, eventTime)
            View.VISIBLE
        } else {
            View.GONE
        }
        // The highlighted flag comes from mergeDayEvents and marks the latest row only.
        if (item.highlighted) {
            holder.bottomSpace.visibility = View.VISIBLE
            holder.itemView.background = lastEventBackground
        } else {
            holder.bottomSpace.visibility = View.GONE
            holder.itemView.background = infoEventsBackground
        }
        // Each kind shows one of three leading visuals: a colour block from the schedule level, a
        // loaded icon for subscription entries, or a built-in tinted icon for reminders and plans.
        when (val extra = item.extra) {
            is ScheduleInfo -> {
                holder.iconView.visibility = View.GONE
                holder.iconTintView.visibility = View.GONE
                holder.colorBlock.visibility = View.VISIBLE
                holder.colorBlock.setBackgroundColor(extra.level)
                holder.titleText.text = extra.title
                holder.timeText.text = formatScheduleText(extra)
            }
            is BookInfo -> {
                holder.iconView.visibility = View.VISIBLE
                holder.iconTintView.visibility = View.GONE
                holder.colorBlock.visibility = View.GONE
                ImageLoader.load(holder.iconView, extra.iconUrl, extra.placeholderRes)
                holder.titleText.text = extra.note
                holder.timeText.text = formatBookText(extra)
            }
            is ReminderInfo -> {
                holder.iconView.visibility = View.GONE
                holder.iconTintView.visibility = View.VISIBLE
                holder.colorBlock.visibility = View.GONE
                holder.iconTintView.setImageResource(R.drawable.ic_reminder)
                holder.titleText.text = extra.contentNoSuffix
                holder.timeText.text = formatReminderText(extra)
            }
            is PlanInfo -> {
                holder.iconView.visibility = View.GONE
                holder.iconTintView.visibility = View.VISIBLE
                holder.colorBlock.visibility = View.GONE
                holder.iconTintView.setImageResource(R.drawable.ic_plan_list)
                holder.titleText.text = extra.content
                holder.timeText.text = formatPlanText(extra)
            }
        }
        // Hides the divider on the position isLastEventItem picks.
        holder.divider.visibility = if (isLastEventItem(position)) {
            View.GONE
        } else {
            View.VISIBLE
        }
        // Looks the item up again at click time, then opens the detail screen for its kind. Each
        // cast assumes the model wraps the matching entity type and throws otherwise.
        holder.root.setOnClickListener {
            val clicked = items[position] as? DayEventItem ?: return@setOnClickListener
            when (val extra = clicked.extra) {
                is ScheduleInfo -> ScheduleDetailActivity.start(activity, extra.payload as ScheduleEntity)
                is BookInfo -> SubsEventDetailDialogFragment.show(
                        extra.extra as SubscriptItemEventEntity,
                        extra.payload as SubscriptItemEntity,
                        activity.supportFragmentManager
                )
                is ReminderInfo -> ReminderDetailActivity.start(activity, (extra.data as RemindEntity).id)
                is PlanInfo -> PlanDetailActivity2.start(activity, (extra.entity as PlanEntity).id)
            }
        }
    }

    /**
     * A start whose day of month exceeds the shown day picks the multi-day text; otherwise all-day
     * events get their own text, and timed ones the morning or afternoon text by the start's AM/PM
     * field, where 0 is AM. With dayOfMonth 15, a start on the 16th is multi-day, and a 14:00
     * start on the 15th gives the afternoon form.
     */
    private fun formatScheduleText(info: ScheduleInfo): String {
        val startCalendar = Calendar.getInstance().apply { timeInMillis = info.start }
        val startAmPm = startCalendar[Calendar.AM_PM]
        return if (startCalendar[Calendar.DAY_OF_MONTH] > dayOfMonth) {
            ResourceUtils.getString(R.string.day_view_event_time_multi_day, ResourceUtils.formatTime(info.start, timeFormat), ResourceUtils.formatTime(info.end, timeFormat))
        } else {
            if (info.isAllDay) {
                ResourceUtils.getString(R.string.day_view_event_time_all_day)
            } else if (startAmPm == 0) {
                ResourceUtils.getString(R.string.day_view_event_time_morning_from_to, ResourceUtils.formatTime(info.start, timeFormat), ResourceUtils.formatTime(info.end, timeFormat))
            } else {
                ResourceUtils.getString(R.string.day_view_event_time_afternoon_from_to, ResourceUtils.formatTime(info.start, timeFormat), ResourceUtils.formatTime(info.end, timeFormat))
            }
        }
    }

    /**
     * Without a positive timestamp the note itself is shown; otherwise the multi-day or single-day
     * time text, chosen by comparing days of month as formatScheduleText does.
     */
    private fun formatBookText(book: BookInfo): String {
        return if (book.timestamp > 0) {
            val cal = Calendar.getInstance().apply { timeInMillis = book.timestamp }
            if (cal[Calendar.DAY_OF_MONTH] > dayOfMonth) {
                ResourceUtils.getString(R.string.day_view_item_time_multi_day, book.bookTimeStr())
            } else {
                ResourceUtils.getString(R.string.day_view_item_time, book.bookTimeStr())
            }
        } else {
            book.note
        }
    }

    /**
     * Same rule as formatBookText, falling back to the reminder content when no positive time is
     * set.
     */
    private fun formatReminderText(reminder: ReminderInfo): String {
        return if (reminder.time > 0) {
            val cal = Calendar.getInstance().apply { timeInMillis = reminder.time }
            if (cal[Calendar.DAY_OF_MONTH] > dayOfMonth) {
                ResourceUtils.getString(R.string.day_view_item_time_multi_day, reminder.timeText)
            } else {
                ResourceUtils.getString(R.string.day_view_item_time, reminder.timeText)
            }
        } else {
            reminder.contentNoSuffix
        }
    }

    /**
     * Same rule again, falling back to the plan content when no positive time is set.
     */
    private fun formatPlanText(plan: PlanInfo): String {
        return if (plan.timeMillis > 0) {
            val cal = Calendar.getInstance().apply { timeInMillis = plan.timeMillis }
            if (cal[Calendar.DAY_OF_MONTH] > dayOfMonth) {
                ResourceUtils.getString(R.string.day_view_item_time_multi_day, plan.timeText)
            } else {
                ResourceUtils.getString(R.string.day_view_item_time, plan.timeText)
            }
        } else {
            plan.content
        }
    }

    /**
     * Each bind builds a fresh horizontal layout manager and adapter over all theme options and
     * adds an indicator decoration; taps are passed on to the listener.
     */
    private fun bindThemeSelector(holder: ThemeSelectorViewHolder) {
        holder.themeList.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        val data = ThemeStyleOption.getAllThemes()
        val adapter = ThemeSelectorAdapter(data) {
            listener?.onThemeSelected(it)
        }
        holder.themeList.adapter = adapter
        val overlayDecoration = OverlayDecoration(holder.themeList)
        holder.themeList.addItemDecoration(overlayDecoration)
    }

    /**
     * Styling runs only when a theme is set; text filling always runs. With a day, the header is
     * built from its start time and footer parts; without one, from the current moment.
     */
    private fun bindDayInfo(holder: DayInfoViewHolder) {
        theme?.let {
            // Style type 1 hides the header; the text below is still written into it.
            if (it.styleType == 1) {
                holder.rootView.hide()
            } else {
                holder.rootView.show()
                holder.rootView.setOnClickListener {
                    // 打开黄历二级页面
                    SecondaryEntry.open(HomeTab.HUANG_LI, true, true, Bundle().apply {
                        putLong("date", dayInfo?.startMillis ?: System.currentTimeMillis())
                    })
                }
                holder.solarDateText.setTextColor(it.primaryTextColor)
                holder.weekdayText.setTextColor(it.primaryTextColor)
                holder.ganzhiText.setTextColor(it.secondaryTextColor)
                holder.lunarDateText.setTextColor(it.secondaryTextColor)
                holder.separatorView.setBackgroundColor(it.dividerColor)
                holder.holidayText.setTextColor(it.secondaryTextColor)
                holder.solarTermText.setTextColor(it.secondaryTextColor)
                if (it.hasElevation) {
                    holder.rootView.elevation = ResourceUtils.dp(1)
                } else {
                    holder.rootView.elevation = 0F
                }
                // adClosed lives in the companion, so once any header ad is closed, every later
                // bind in any instance clears and hides the ad view.
                if (adClosed) {
                    holder.adView.clear()
                    holder.adView.visibility = View.GONE
                } else {
                    val ad = nativeAd
                    if (ad != null && ad.isValid) {
                        holder.adView.visibility = View.VISIBLE
                        holder.adView.bind(activity, ad)
                        holder.adView.setOnAdCloseListener { adClosed = true }
                    }
                }
            }
        }
        dayInfo?.let { dayInfo ->
            holder.solarDateText.text = ResourceUtils.formatTime(dayInfo.startMillis, dateFormat)
            // Points the shared calendar at the shown day; the later year, month, day and week
            // reads come from it.
            today.timeInMillis = dayInfo.startMillis
            holder.weekdayText.text = CalendarUtils.formatWeekday(dayInfo.startMillis) + CalendarUtils.formatLunarDate(today.timeInMillis)
            // Footer parts are year, month and day in that order and feed the lunar lookups.
            val splitArr = dayInfo.footer.split("-")
            val lunar = LunarCalendar.solarToLunar(splitArr[0].toInt(), splitArr[1].toInt(), splitArr[2].toInt())
            val animal = lunarCalendar.getAnimal(lunar[0])
            setZodiacIcons(animal, holder.zodiacIcon, holder.zodiacTintIcon, true)
            val ganzhi = lunarCalendar.getGanZhi(lunar[0])
            val lunarDateStr = lunarCalendar.getLunarDate(splitArr[0].toInt(), splitArr[1].toInt(), splitArr[2].toInt())
            holder.ganzhiText.text = ganzhi + "年" + lunarDateStr + " " + LunarCalendar.findSolarTerm(today[Calendar.YEAR], today[Calendar.MONTH] + 1, today[Calendar.DAY_OF_MONTH])

            // Week 1 becomes the first week holding at least four days of the new year; the
            // setting stays on this calendar for later binds.
            today.minimalDaysInFirstWeek = 4
            var dateStr = ResourceUtils.getString(R.string.day_title_week_of_year_format, today[Calendar.WEEK_OF_YEAR].toString())
            val festival = dayInfo.locale
            val lunarFestivalStr = if (CalendarUtils.isLunarEnabled()) lunarCalendar.getFestival(splitArr[0].toInt(), splitArr[1].toInt(), splitArr[2].toInt()) else ""
            // Merges the locale festival with the lunar festival. Locale 国庆节 with lunar 中秋 shows
            // both; locale 春节 with lunar 春节 shows only the lunar one, since 春 occurs in the lunar
            // text.
            if (festival.isNullOrBlank()) {
                if (!lunarFestivalStr.isNullOrBlank()) {
                    dateStr += " $lunarFestivalStr"
                }
            } else {
                dateStr += if (lunarFestivalStr.isNullOrBlank()) {
                    " $festival"
                } else {
                    if (!lunarFestivalStr.contains(festival.replace("节", ""))) {
                        " $festival $lunarFestivalStr"
                    } else {
                        " $lunarFestivalStr"
                    }
                }
            }

            holder.lunarDateText.text = dateStr
            holder.separatorView.makeVisible()

            // A holiday shows both the holiday and festival views; without one, both hide.
            val holiday = dayInfo.holiday
            if (holiday.isNullOrBlank()) {
                holder.festivalText.hide()
                holder.holidayText.hide()
            } else {
                holder.separatorView.show()
                holder.festivalText.show()
                holder.holidayText.show()
                holder.holidayText.text = dayInfo.holiday
            }

            val solarTerm = dayInfo.solarTerm
            if (solarTerm.isNullOrBlank()) {
                holder.zodiacText.hide()
                holder.solarTermText.hide()
                // Bottom padding of 12 dp is added only when a holiday shows and no solar term
                // does; every other case pads the start edge only.
                if (holiday.isNullOrBlank()) {
                    holder.rootView.setPadding(ResourceUtils.dp(12).toInt(), 0, 0, 0)
                } else {
                    holder.rootView.setPadding(ResourceUtils.dp(12).toInt(), 0, 0, ResourceUtils.dp(12).toInt())
                }
            } else {
                holder.separatorView.show()
                holder.zodiacText.show()
                holder.solarTermText.show()
                holder.solarTermText.text = dayInfo.solarTerm
                holder.rootView.setPadding(ResourceUtils.dp(12).toInt(), 0, 0, 0)
            }
        } ?: let {
            val calendar = Calendar.getInstance()
            holder.solarDateText.text = ResourceUtils.formatTime(calendar.timeInMillis, dateFormat)
            holder.weekdayText.text = CalendarUtils.formatWeekday(calendar.timeInMillis) + CalendarUtils.formatLunarDate(calendar.timeInMillis)
            val lunar = LunarCalendar.solarToLunar(calendar[Calendar.YEAR], calendar[Calendar.MONTH] + 1, calendar[Calendar.DAY_OF_MONTH])
            val animal = lunarCalendar.getAnimal(lunar[0])
            setZodiacIcons(animal, holder.zodiacIcon, holder.zodiacTintIcon, true)
            val ganzhi = lunarCalendar.getGanZhi(lunar[0])
            val lunarDateStr = lunarCalendar.getLunarDate(calendar[Calendar.YEAR], calendar[Calendar.MONTH] + 1, calendar[Calendar.DAY_OF_MONTH])
            holder.ganzhiText.text = ganzhi + "年" + lunarDateStr + " " + LunarCalendar.findSolarTerm(calendar[Calendar.YEAR], calendar[Calendar.MONTH] + 1, calendar[Calendar.DAY_OF_MONTH])

            val dateStr = ResourceUtils.getString(R.string.day_title_week_of_year_format, calendar[Calendar.WEEK_OF_YEAR].toString())
            val lunarFestivalStr = if (CalendarUtils.isLunarEnabled()) {
                lunarCalendar.getFestival(calendar[Calendar.YEAR], calendar[Calendar.MONTH] + 1, calendar[Calendar.DAY_OF_MONTH])
            } else {
                ""
            }
            holder.lunarDateText.text = if (!lunarFestivalStr.isNullOrBlank()) {
                "${dateStr} $lunarFestivalStr"
            } else {
                dateStr
            }

            holder.festivalText.hide()
            holder.holidayText.hide()
            holder.zodiacText.hide()
            holder.solarTermText.hide()
            holder.rootView.setPadding(ResourceUtils.dp(12).toInt(), 0, 0, 0)
        }
    }

    /**
     * Title style 1 shows the day's date and weekday; any other value shows the fixed events
     * heading.
     */
    private fun bindEventTitle(holder: DayEventTitleViewHolder) {
        if (AppConfig.titleStyle == 1) {
            holder.titleText.text = formatTodayTitle()
        } else {
            holder.titleText.setText(R.string.day_events)
        }
    }

    /**
     * Clears the row first because an earlier bind may have left the container in it, and a view
     * cannot be added twice. Without a container the row stays empty.
     */
    private fun bindAdContainer(holder: AdViewHolder) {
        holder.adContainer.removeAllViews()
        val container: View = adView ?: return
        val layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            topMargin = ActivityUtils.dp2px(8.0f)
        }
        adView?.setBackgroundResource(R.drawable.shape_bg_card_r8_1)
        holder.adContainer.addView(container, layoutParams)
    }

    /**
     * The close icon only posts an AdActions event through the bus; it does not remove the row
     * itself.
     */
    private fun bindCynevikAd(holder: CynevikAdViewHolder) {
        holder.closeIcon.setOnClickListener { onCynevikAdClick(it) }
        holder.itemView.setOnClickListener {
            // These vendors get the app market page, everyone else the website
            if (listOf("HUAWEI", "HONOR", "XIAOMI", "OPPO", "VIVO", "REDMI").contains(getManufacturerUpper())) {
                openAppMarket()
            } else {
                openWebsite()
            }
        }
    }

    /**
     * Starting an activity for the market URI throws when no app handles it, and the catch falls
     * back to the website.
     */
    private fun openAppMarket() {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.app"))
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.startActivity(intent)
        } catch (e: Exception) {
            openWebsite()
        }
    }

    /**
     * Starts the browser only when some activity resolves the intent, so with none the tap does
     * nothing.
     */
    private fun openWebsite() {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse("https://app.example/")
        if (intent.resolveActivity(activity.packageManager) != null) {
            activity.startActivity(intent)
        }
    }

    /**
     * Uses the day's dateMillis when a day is set, else the current time.
     */
    private fun formatTodayTitle(): String {
        val calendar = Calendar.getInstance()
        dayInfo?.let {
            calendar.timeInMillis = it.dateMillis
        }
        return "${CalendarUtils.formatDate(calendar.timeInMillis)} ${CalendarUtils.formatWeekday(calendar.timeInMillis)}"
    }

    /**
     * Upper-cases with a fixed English locale so the match does not depend on the device language.
     */
    private fun getManufacturerUpper(): String {
        return Build.MANUFACTURER.uppercase(Locale.ENGLISH)
    }

    /**
     * Maps the animal name from the lunar lookup to a plain icon on the left and a sun or moon
     * variant on the right; an unlisted name leaves both images unchanged. Both callers pass day
     * as true.
     */
    private fun setZodiacIcons(animal: String, left: ImageView, right: ImageView, day: Boolean) {
        when (animal) {
            "鼠" -> {
                left.setImageResource(R.drawable.ic_rat)
                if (day) right.setImageResource(R.drawable.ic_sun_rat) else right.setImageResource(R.drawable.ic_moon_rat)
            }
            "牛" -> {
                left.setImageResource(R.drawable.ic_ox)
                if (day) right.setImageResource(R.drawable.ic_sun_ox) else right.setImageResource(R.drawable.ic_moon_ox)
            }
            "虎" -> {
                left.setImageResource(R.drawable.ic_tiger)
                if (day) right.setImageResource(R.drawable.ic_sun_tiger) else right.setImageResource(R.drawable.ic_moon_tiger)
            }
            "兔" -> {
                left.setImageResource(R.drawable.ic_rabbit)
                if (day) right.setImageResource(R.drawable.ic_sun_rabbit) else right.setImageResource(R.drawable.ic_moon_rabbit)
            }
            "龙" -> {
                left.setImageResource(R.drawable.ic_dragon)
                if (day) right.setImageResource(R.drawable.ic_sun_dragon) else right.setImageResource(R.drawable.ic_moon_dragon)
            }
            "蛇" -> {
                left.setImageResource(R.drawable.ic_snake)
                if (day) right.setImageResource(R.drawable.ic_sun_snake) else right.setImageResource(R.drawable.ic_moon_snake)
            }
            "马" -> {
                left.setImageResource(R.drawable.ic_horse)
                if (day) right.setImageResource(R.drawable.ic_sun_horse) else right.setImageResource(R.drawable.ic_moon_horse)
            }
            "羊" -> {
                left.setImageResource(R.drawable.ic_sheep)
                if (day) right.setImageResource(R.drawable.ic_sun_sheep) else right.setImageResource(R.drawable.ic_moon_sheep)
            }
            "猴" -> {
                left.setImageResource(R.drawable.ic_monkey)
                if (day) right.setImageResource(R.drawable.ic_sun_monkey) else right.setImageResource(R.drawable.ic_moon_monkey)
            }
            "鸡" -> {
                left.setImageResource(R.drawable.ic_rooster)
                if (day) right.setImageResource(R.drawable.ic_sun_rooster) else right.setImageResource(R.drawable.ic_moon_rooster)
            }
            "狗" -> {
                left.setImageResource(R.drawable.ic_dog)
                if (day) right.setImageResource(R.drawable.ic_sun_dog) else right.setImageResource(R.drawable.ic_moon_dog)
            }
            "猪" -> {
                left.setImageResource(R.drawable.ic_pig)
                if (day) right.setImageResource(R.drawable.ic_sun_pig) else right.setImageResource(R.drawable.ic_moon_pig)
            }
        }
    }

    /**
     * Posts a fresh AdActions instance; the clicked view is not used.
     */
    private fun onCynevikAdClick(view: View) {
        AdActions.showAd()
    }

    /**
     * Draws one inflated indicator view over the theme list at the list's top-left corner, so it
     * stays in place while the options scroll beneath it.
     */
    private class OverlayDecoration(recyclerView: RecyclerView) : RecyclerView.ItemDecoration() {
        /**
         * Inflated with the list as parent only to get layout params; it is never attached, so it
         * has to be measured and laid out by hand.
         */
        private val overlayView: View = LayoutInflater.from(recyclerView.context).inflate(R.layout.layout_theme_selector_indicator, recyclerView, false)
        /**
         * Measurement happens once, at the first draw.
         */
        private var needsMeasure: Boolean = true

        override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            super.onDrawOver(c, parent, state)
            if (needsMeasure) {
                needsMeasure = false
                measureOverlay()
            }
            overlayView.draw(c)
        }

        /**
         * The layout params width and height are used as exact pixel sizes, so the indicator
         * layout must give fixed dimensions rather than match-parent or wrap-content.
         */
        private fun measureOverlay() {
            val widthSpec = View.MeasureSpec.makeMeasureSpec(overlayView.layoutParams.width, View.MeasureSpec.EXACTLY)
            val heightSpec = View.MeasureSpec.makeMeasureSpec(overlayView.layoutParams.height, View.MeasureSpec.EXACTLY)
            overlayView.measure(widthSpec, heightSpec)
            overlayView.layout(0, 0, overlayView.measuredWidth, overlayView.measuredHeight)
        }

    }

    /**
     * Horizontal adapter over the theme options; spacing also serves as the corner radius of each
     * preview.
     */
    private class ThemeSelectorAdapter(
            private val items: List<ThemeStyleOption>,
            private val spacing: Int = ActivityUtils.dp2px(4.0f),
            private val onItemClick: (ThemeStyleOption) -> Unit,
    ) : RecyclerView.Adapter<ThemeSelectorAdapter.ViewHolder>() {

        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val imageView: ImageView = itemView.findViewById(R.id.image)!!
            val markView: ImageView = itemView.findViewById(R.id.iv_mark)!!
            val rightSpaceView: View = itemView.findViewById(R.id.right_space)!!
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_theme_style_selector, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val itemData = items[position]
            // Premium outranks new when both are set; resource 0 clears the mark image.
            holder.markView.visibility = if (itemData.isPremium || itemData.isNew) View.VISIBLE else View.GONE
            if (itemData.isPremium) {
                holder.markView.setImageResource(R.drawable.ic_mark_premium)
            } else if (itemData.isNew) {
                holder.markView.setImageResource(R.drawable.ic_mark_new)
            } else {
                holder.markView.setImageResource(0)
            }
            // Local options load from a drawable resource and others from a URL, both
            // center-cropped with rounded corners.
            if (itemData.isLocal) {
                GlideApp.with(holder.imageView.context)
                        .load(itemData.resId)
                        .transform(CenterCrop(), RoundedCorners(spacing))
                        .into(holder.imageView)
            } else {
                GlideApp.with(holder.imageView.context)
                        .load(itemData.url)
                        .transform(CenterCrop(), RoundedCorners(spacing))
                        .into(holder.imageView)
            }
            // The last option drops its trailing gap.
            holder.rightSpaceView.visibility = if (position == items.size - 1) View.GONE else View.VISIBLE
            // Reads the holder's current position at tap time, so a moved row does not use the
            // position from binding; NO_POSITION means the row is no longer in the adapter.
            holder.itemView.setOnClickListener {
                val adapterPosition = holder.bindingAdapterPosition
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                onItemClick(items[adapterPosition])
            }
        }

        override fun getItemCount(): Int = items.size
    }

    /**
     * Views are looked up once per holder; each !! throws at creation if the layout lacks that id.
     */
    class DayInfoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rootView: View = itemView.findViewById<View>(R.id.root_view)!!
        val adView: CustomAdView = itemView.findViewById<CustomAdView>(R.id.ad_view)!!
        val separatorView: View = itemView.findViewById<View>(R.id.divider)!!
        val zodiacIcon: ImageView = itemView.findViewById<ImageView>(R.id.zodiac_icon)!!
        val zodiacTintIcon: ImageView = itemView.findViewById<ImageView>(R.id.zodiac_tint_icon)!!
        val solarDateText: TextView = itemView.findViewById<TextView>(R.id.solar_date_text)!!
        val weekdayText: TextView = itemView.findViewById<TextView>(R.id.weekday_text)!!
        val lunarDateText: TextView = itemView.findViewById<TextView>(R.id.lunar_date_text)!!
        val ganzhiText: TextView = itemView.findViewById<TextView>(R.id.ganzhi_text)!!
        val holidayText: TextView = itemView.findViewById<TextView>(R.id.tv_holiday)!!
        val festivalText: TextView = itemView.findViewById<TextView>(R.id.tv_festival)!!
        val solarTermText: TextView = itemView.findViewById<TextView>(R.id.tv_solar_term)!!
        val zodiacText: TextView = itemView.findViewById<TextView>(R.id.tv_zodiac)!!
    }

    class DayEventViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val root: View = itemView.findViewById(R.id.item_root)!!
        val iconView: ImageView = itemView.findViewById(R.id.iv_icon)!!
        val iconTintView: ImageView = itemView.findViewById(R.id.iv_icon_tint)!!
        val colorBlock: RoundedColorView = itemView.findViewById(R.id.color_block)!!
        val titleText: TextView = itemView.findViewById(R.id.tv_title)!!
        val timeText: TextView = itemView.findViewById(R.id.tv_time)!!
        val divider: View = itemView.findViewById(R.id.divider)!!
        val timePrefixText: TextView = itemView.findViewById(R.id.tv_time_prefix)!!
        val bottomSpace: View = itemView.findViewById(R.id.bottom_space)!!
    }

    class DayEventEmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class DayEventTitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleText: TextView = itemView.findViewById(R.id.tv_title)!!
    }

    class AdViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val adContainer: FrameLayout = itemView.findViewById(R.id.ad_container)!!
    }

    class CynevikAdViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val closeIcon: ImageView = itemView.findViewById(R.id.iv_close)!!
    }

    class ThemeSelectorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val themeList: RecyclerView = itemView.findViewById(R.id.rv_theme_selector)!!
    }

    class ReviewAdCardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class ReviewAdListHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class ReviewAdListFooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class ReviewAdListItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val root: View = itemView.findViewById(R.id.item_root)!!
        val bannerView: ImageView = itemView.findViewById(R.id.iv_banner)!!
        val titleText: TextView = itemView.findViewById(R.id.tv_item_title)!!
        val imageView: ImageView = itemView.findViewById(R.id.iv_item_image)!!
    }

    /**
     * Carries no data; its type alone is the bus signal.
     */
    class AdActions {
        companion object {
            fun showAd() {
                EventBusUtils.post(AdActions())
            }
        }
    }

    /**
     * Type codes are shared with onCreateViewHolder, isSpecialItem and the position searches, so a
     * changed code must change there too.
     */
    private abstract class ListItem(val itemType: Int)
    private class DayInfoItem : ListItem(0)
    /**
     * time is the sort key and the source of the relative label; extra holds the model whose class
     * decides icon, text and click target; highlighted is set on the latest row only.
     */
    private class DayEventItem(
            val time: Long,
            val extra: Any,
            var highlighted: Boolean = false,
    ) : ListItem(1)

    private class DayEventTitleItem : ListItem(2)
    private class DayEventEmptyItem : ListItem(3)
    private class AdItem : ListItem(4)
    private class CynevikAdItem : ListItem(5)
    private class ThemeSelectorItem : ListItem(6)
    private class ReviewAdCardItem : ListItem(7)
    private class ReviewAdListHeaderItem : ListItem(8)
    private class ReviewAdListFooterItem : ListItem(9)
    /**
     * bannerOnly swaps the title-and-icon row for a full banner image.
     */
    private class ReviewAdListItem(
            val title: String,
            @param:DrawableRes val iconRes: Int,
            val url: String,
            val bannerOnly: Boolean = false,
    ) : ListItem(10)

    /**
     * Held at class level, so its value is shared by all adapter instances for the life of the
     * process.
     */
    companion object {
        private var adClosed: Boolean = false
    }
}
