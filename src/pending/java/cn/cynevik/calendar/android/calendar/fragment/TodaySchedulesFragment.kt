/*
 * Shows a week strip pager above a day-by-day content pager, keeps the two in step, and loads the
 * displayed week's schedules through SchedulePresenter. onCreate fixes the starting date, and
 * onActivityCreated wires both pagers, runs the first load and registers for EventBus. Results
 * come back in onScheduleUpdate and are pushed into both adapters. Swiping the week strip moves
 * the content pager and reloads that week. Swiping the content pager selects the day in the strip,
 * which reloads only when the strip changes page. Data-change events just set a flag, and the
 * reload runs on the next onResume.
 */
package cn.cynevik.calendar.android.calendar.fragment

import a3.DataChangeEvent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import c3.EventProvider
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.base.BaseActivity
import cn.cynevik.calendar.android.base.BaseFragment
import cn.cynevik.calendar.android.calendar.adapter.TodaySchedulesContentPagerAdapter
import cn.cynevik.calendar.android.calendar.adapter.TodaySchedulesWeekPagerAdapter
import com.wm.calendar.view.WeekView
import d3.ScheduleListener
import com.wm.calendar.model.CalendarInfo as CalendarDay
import ec.DateFilter
import f1.SchedulePresenter
import f1.ScheduleView
import cn.cynevik.calendar.android.util.DateUtils
import cn.cynevik.calendar.android.util.EventBusUtils
import cn.cynevik.calendar.android.util.ToastUtils
import k1.BookMenuPopup
import kotlinx.android.synthetic.main.frag_today_schedules.*
import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.Subscribe
import cn.cynevik.calendar.android.more.settings.AppSettings
import cn.cynevik.calendar.android.more.settings.theme.ThemeStyles
import java.util.Calendar

class TodaySchedulesFragment : BaseFragment(), WeekView.OnDayClickListener, ScheduleListener, ScheduleView {

    override fun getLayoutRes(): Int = R.layout.frag_today_schedules

    private var weekPagerAdapter: TodaySchedulesWeekPagerAdapter? = null
    private var contentPagerAdapter: TodaySchedulesContentPagerAdapter? = null
    private var appSettings: AppSettings? = null

    private var needsRefresh = false

    private var date: Long = 0

    /**
     * Created with this fragment as its view and detached in onDestroyView.
     */
    private val presenter = SchedulePresenter(this)
    /**
     * Scratch calendar shared by loadSchedules, syncWeekWithDay and updateTitle; each one sets it
     * before reading it, so no value carries over between calls.
     */
    private val calendar = Calendar.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Null arguments or a missing key give 0, which falls back to the current time.
        date = arguments?.getLong("date") ?: 0
        if (date == 0L) {
            date = System.currentTimeMillis()
        }
    }

    /**
     * Builds the range for the week containing timeMillis, from Sunday 00:00 to Saturday end of
     * day. For a Wednesday, DAY_OF_WEEK is 4, so it adds 1-4 = -3 days to reach Sunday
     * (DAY_OF_WEEK 1), then adds 6 days for Saturday. The locale's first day of week is not
     * consulted.
     */
    private fun loadSchedules(timeMillis: Long) {
        calendar.timeInMillis = timeMillis
        calendar.add(Calendar.DAY_OF_MONTH, 1 - calendar.get(Calendar.DAY_OF_WEEK))
        DateUtils.toStartOfDay(calendar)
        val startMillis = calendar.timeInMillis
        calendar.add(Calendar.DAY_OF_MONTH, 6)
        DateUtils.toEndOfDay(calendar)
        val endMillis = calendar.timeInMillis
        // The book flag is read on every load, so a change made in the book menu applies from the
        // next reload.
        presenter.load(startMillis, endMillis, appSettings?.isBookShown == true, true, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Set before loadSchedules runs below, so the first load sees the saved book flag.
        appSettings = AppSettings(activity)
        updateTitle(date)
        updateBookIcon()

        // Moves the strip to today's week, selects today and moves the content pager through
        // onWeekChanged. A reload comes from onPageSelected only if the strip actually changes
        // page.
        tv_today.setOnClickListener {
            weekPagerAdapter?.let { adapter ->
                val today = System.currentTimeMillis()
                val position = adapter.getPositionForDate(today)
                adapter.selectDate(today)
                week_viewpager.currentItem = position
                onWeekChanged(adapter.getDayAt(position))
            }
        }

        tv_book.setOnClickListener { anchor ->
            showBookMenu(anchor)
        }

        // 周视图 pager
        weekPagerAdapter = TodaySchedulesWeekPagerAdapter(requireActivity(), this).also {
            it.currentDate = date
            week_viewpager.adapter = it
            week_viewpager.currentItem = it.getInitialPosition()
        }
        week_viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            // A new week page both repositions the content pager and reloads that week's
            // schedules.
            override fun onPageSelected(position: Int) {
                weekPagerAdapter?.getDayAt(position)?.let { day ->
                    onWeekChanged(day)
                    syncWeekWithDay(day)
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageScrollStateChanged(state: Int) {}
        })

        // 日内容 pager
        contentPagerAdapter = TodaySchedulesContentPagerAdapter(requireActivity()).also {
            it.setBaseTimeMillis(date)
            content_viewpager.adapter = it
            content_viewpager.currentItem = it.getCenterPosition()
        }
        content_viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            // Moving the strip to another position here fires its own onPageSelected, which is
            // where the week reload happens.
            override fun onPageSelected(position: Int) {
                contentPagerAdapter?.getTimeForPosition(position)?.let { timeMillis ->
                    weekPagerAdapter?.let { adapter ->
                        adapter.selectDate(timeMillis)
                        week_viewpager?.currentItem = adapter.getPositionForMillis(timeMillis)
                    }
                    updateTitle(timeMillis)
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageScrollStateChanged(state: Int) {}
        })

        // First load for the starting week; the EventBus registration pairs with the unregister in
        // onDestroyView.
        loadSchedules(date)
        EventBusUtils.register(this)
    }

    override fun applyTheme(themeStyles: ThemeStyles, hexColor: String?): Boolean {
        // Style value 20 selects icon_book_light; any other style uses icon_book.
        iv_book?.setImageResource(if (themeStyles.style == 20) R.mipmap.icon_book_light else R.mipmap.icon_book)
        return super.applyTheme(themeStyles, hexColor)
    }

    private fun updateBookIcon() {
        iv_book?.isSelected = appSettings?.isBookShown == true
    }

    private fun showBookMenu(anchor: View) {
        val popup = BookMenuPopup(
            activity,
            0,
            isFullFeature = (activity as? BaseActivity)?.isFullFeature == true,
            isChecked = appSettings?.isBookShown == true
        ).setOnCheckedChangeListener { _, isChecked ->
            appSettings?.isBookShown = isChecked
            // After saving the new flag, reloads the week currently shown in the strip so the
            // change takes effect.
            weekPagerAdapter?.let { adapter ->
                adapter.getDayAt(week_viewpager.currentItem)?.let { syncWeekWithDay(it) }
            }
        }
        popup.show(anchor)
    }

    override fun onError(e: Throwable) {
        ToastUtils.show(activity, e.message)
    }

    private fun syncWeekWithDay(day: CalendarDay?) {
        day?.let {
            // CalendarInfo months are 1-based and Calendar's are 0-based, so month 3 becomes 2.
            // Time of day is left over, but loadSchedules normalizes it.
            calendar.set(it.date.year, it.date.month - 1, it.date.day)
            loadSchedules(calendar.timeInMillis)
        }
    }

    private fun updateTitle(timeMillis: Long) {
        calendar.timeInMillis = timeMillis
        // Adds 1 back for display, so Calendar month 0 prints as 1.
        setTitle("${calendar.get(Calendar.YEAR)}年${calendar.get(Calendar.MONTH) + 1}月")
    }

    override fun onWeekChanged(day: CalendarDay?) {
        System.out.println("week_day: ${day?.date}")
        day?.let {
            // A null day does nothing. The page change is posted so it runs after work already
            // queued on the view.
            val rootView = view?.findViewById<ViewGroup>(R.id.content_viewpager)!!
            rootView?.post {
                contentPagerAdapter?.getPositionForDate(it.date)
                    ?.let { content_viewpager.setCurrentItem(it) }
            }
        }
    }

    override fun onScheduleUpdate(eventProvider: EventProvider) {
        // Both pagers get the same provider, so the strip and the day pages show the same data.
        contentPagerAdapter?.update(eventProvider)
        weekPagerAdapter?.update(eventProvider)
    }

    override fun onEmptyUpdate(dateFilter: DateFilter?) {
    }

    override fun onScheduleRefresh(dateFilter: DateFilter?) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDataChangeEvent(event: DataChangeEvent) {
        val type = event.type
        // Only types 1, 3, 4 and 5 mark the data stale. The reload waits for onResume, so changes
        // made while another screen was in front are picked up on return.
        if (type == 1 || type == 3 || type == 4 || type == 5) {
            needsRefresh = true
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBusUtils.unregister(this)
        // Stops the presenter from calling back into views that have been destroyed.
        presenter.detach()
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared first, so a batch of events causes a single reload of the week
        // currently shown in the strip.
        if (needsRefresh) {
            needsRefresh = false
            (view?.findViewById<ViewPager>(R.id.week_viewpager))?.let { vp ->
                weekPagerAdapter?.let { adapter ->
                    adapter.getDayAt(vp.currentItem)?.let { syncWeekWithDay(it) }
                }
            }
        }
    }

}
