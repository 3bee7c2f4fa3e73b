/*
 * Shows schedules one week per page in a ViewPager that starts on a very large middle page, so the
 * user can swipe both back and forward from the current week. A tap on a week item opens either a
 * subscription event dialog or the schedule detail screen. The subscription icon flips a stored
 * setting and tells the adapter whether to draw subscription info. The activity is registered on
 * EventBus from onCreate until onDestroy. A CalendarItem event makes the presenter reload that
 * item's year, and onRangeLoaded passes the result to CalendarHelper and then redraws the pages.
 */
package cn.cynevik.calendar.android.calendar.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.google.android.material.floatingactionbutton.FloatingActionButton
import androidx.viewpager.widget.ViewPager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.base.BaseActivity
import cn.cynevik.calendar.android.calendar.adapter.WeekPagerAdapter
import cn.cynevik.calendar.android.calendar.contract.CalendarContract
import cn.cynevik.calendar.android.calendar.contract.CalendarDataPresenter
import cn.cynevik.calendar.android.calendar.model.CalendarItem
import cn.cynevik.calendar.android.common.registerEventBus
import cn.cynevik.calendar.android.common.unregisterEventBus
import cn.cynevik.calendar.android.more.settings.AppSettings
import cn.cynevik.calendar.android.schedule.activity.ScheduleAddActivity
import cn.cynevik.calendar.android.schedule.activity.ScheduleDetailActivity
import cn.cynevik.calendar.android.schedule.model.Schedule
import cn.cynevik.calendar.android.subscription.activity.SubscriptionPagerActivity
import cn.cynevik.calendar.android.subscription.fragment.SubsEventDetailDialogFragment
import cn.cynevik.calendar.android.subscription.model.SubscriptionEvent
import cn.cynevik.calendar.android.subscription.model.SubscriptionItem
import cn.cynevik.calendar.android.util.ActivityUtils
import cn.cynevik.calendar.android.util.DateUtils
import cn.cynevik.calendar.android.util.ToastUtils
import com.wm.calendar.model.CalendarStore
import com.wm.calendar.util.CalendarHelper
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Calendar
import java.util.Date

/**
 * 周历的Activity
 *
 */
class WeekSchedulesActivity : BaseActivity(), CalendarContract.ViewContract {

    /**
     * Views are looked up on first use, not at construction; the `!!` throws if an id is absent
     * from the inflated layout.
     */
    private val scheduleViewPager: ViewPager by lazy { findViewById<ViewPager>(R.id.schedule_viewPager)!! }
    private val tv_today: TextView by lazy { findViewById<TextView>(R.id.tv_today)!! }
    private val tv_book: TextView by lazy { findViewById<TextView>(R.id.tv_book)!! }
    private val tv_date: TextView by lazy { findViewById<TextView>(R.id.tv_date)!! }
    private val btn_back: ImageButton by lazy { findViewById<ImageButton>(R.id.btn_back)!! }
    private val iv_book: ImageView by lazy { findViewById<ImageView>(R.id.iv_book)!! }
    private val add_schedule: FloatingActionButton by lazy { findViewById<FloatingActionButton>(R.id.add_schedule)!! }

    private var adapter: WeekPagerAdapter? = null
    /**
     * The presenter gets this activity as its view, and loaded data comes back through
     * onRangeLoaded and onDayLoaded.
     */
    private var presenter: CalendarDataPresenter = CalendarDataPresenter(this)
    private var settings: AppSettings? = null

    override fun getLayoutId() = R.layout.activity_week_schedules_layout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registerEventBus(this)
        settings = AppSettings(this)
        cn.cynevik.calendar.android.more.settings.theme.ThemeManager.get().attach(this).apply()

        // An item with a non-null tag is treated as a subscription event: its tag must be a
        // SubscriptionEvent and its payload a SubscriptionItem, or the casts throw
        // ClassCastException.
        adapter = WeekPagerAdapter(this) { item ->
            item.takeIf { it.tag != null }?.let {
                val realEventEntity = item.tag as SubscriptionEvent
                val parent = item.payload as SubscriptionItem
                val detailItem = cn.cynevik.calendar.android.subscription.util.SubscriptionItem()
                        .setTitle(parent.alias)
                        .setEventName(realEventEntity.location)
                        .setTime(realEventEntity.timeMillis)
                        .setImageUrl(parent.subtitle)
                        .setNote(realEventEntity.note)
                        .setAllDay(realEventEntity.isAllDay)
                        .setEventId(realEventEntity.id)
                        .setChecked(realEventEntity.hasReminder())
                val dialog = SubsEventDetailDialogFragment.newInstance(detailItem)
                dialog.show(supportFragmentManager, "event_detail")
            } ?: let {
                val schedule = item.payload as Schedule
                ScheduleDetailActivity.start(this@WeekSchedulesActivity, schedule)
            }
        }
        adapter!!.setDrawBookInfos(settings?.isCalendarScheduleShowSubs ?: true)
        scheduleViewPager.adapter = adapter
        // This is half of Int.MAX_VALUE, so about a billion pages lie on either side of the start
        // page.
        scheduleViewPager.currentItem = 1_073_741_823

        tv_book.setOnClickListener {
            ActivityUtils.startActivity(this@WeekSchedulesActivity, SubscriptionPagerActivity::class.java)
        }

        tv_today.setOnClickListener {
            // Returns the pager to the starting page, which holds the current week.
            scheduleViewPager.currentItem = 1_073_741_823
            // Rebinds the pages after the jump so each one redraws from the adapter's current
            // data.
            this@WeekSchedulesActivity.adapter?.notifyDataSetChanged()
        }

        btn_back.setOnClickListener { this@WeekSchedulesActivity.finish() }

        scheduleViewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // Reads the cached week view at the current item. If no view is cached for that
                // position the header stays unchanged. The month is printed as stored, so month 3
                // shows as "3月".
                adapter?.weekViews?.get(scheduleViewPager.currentItem)?.let {
                    tv_date.text = "${it.week.days[0].date.year}年${it.week.days[0].date.month}月"
                }
            }
        })
        // Sets the header from today's date before any page change has fired.
        tv_date.text = DateUtils.formatYearMonth(Date())

        iv_book.setOnClickListener {
            // A null settings reads as off, so the value would flip to on, but the safe-call write
            // below is then skipped.
            val nextOpen = !(settings?.isCalendarScheduleShowSubs ?: false)
            settings?.isCalendarScheduleShowSubs = nextOpen
            updateSubsIcon()
            adapter?.setDrawBookInfos(nextOpen)
            ToastUtils.showToastRes(this,
                    if (nextOpen) R.string.schedule_list_subs_show_tip
                    else R.string.schedule_list_subs_close_tip)
        }
        add_schedule.setOnClickListener {
            // Does nothing when the adapter has no selected day.
            adapter?.getSelectedDay()?.let {
                val calendar = Calendar.getInstance()
                // The day model's month is 1-based and Calendar's is 0-based, so March (3) becomes
                // 2. The hour and minute keep the current time, because only year, month and day
                // are set.
                calendar.set(it.date.year, it.date.month - 1, it.date.day)
                ScheduleAddActivity.start(this, calendar.timeInMillis)
            }
        }
        updateSubsIcon()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the registration in onCreate, so events stop reaching this activity once it is
        // destroyed.
        unregisterEventBus(this)
    }

    private fun updateSubsIcon() {
        iv_book.setImageDrawable(cn.cynevik.calendar.android.common.getDrawable(
                if (settings?.isCalendarScheduleShowSubs ?: false) {
                    R.drawable.ic_nav_subs_on
                } else {
                    R.drawable.ic_nav_subs_off
                }
        ))
    }

    /**
     * Receives the result of loadCalendarRange, including reloads triggered from onDataChange, and
     * refreshes the pages after CalendarHelper has taken the store.
     */
    override fun onRangeLoaded(calendarStore: CalendarStore) {
        CalendarHelper.addSchedule(calendarStore)
        adapter?.refreshPages()
    }

    /**
     * Day-level loads are not used by the week view.
     */
    override fun onDayLoaded(calendarStore: CalendarStore) {
    }

    companion object {

        fun launch(context: Context) {
            context.startActivity(Intent(context, WeekSchedulesActivity::class.java))
        }

        // ---- Used by the calendar drawers: the extras their view-type switch reads ----

        /** finishOnSwitchViewType travels as int 1 or 0 ("FINISH_ACTIVITY_ON_SWITCH_VIEW_TYPE"), as TodaySchedulesActivity.start writes it. */
        fun start(context: Context, finishOnSwitchViewType: Boolean, drawerHostType: Int) {
            val intent = Intent(context, WeekSchedulesActivity::class.java)
            // The flag is stored as an int, 1 for true and 0 for false, not as a boolean extra.
            intent.putExtra("FINISH_ACTIVITY_ON_SWITCH_VIEW_TYPE", if (finishOnSwitchViewType) 1 else 0)
            intent.putExtra("DRAWER_HOST_TYPE", drawerHostType)
            context.startActivity(intent)
        }
    }

    /**
     * MAIN delivery runs the handler on the UI thread, so the reload starts from there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDataChange(event: CalendarItem) {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = event.timeMillis
        val year = calendar.get(Calendar.YEAR)
        // The start year and end year are the same, so only the year containing the changed item
        // is reloaded.
        presenter.loadCalendarRange(year, year)
    }
}
