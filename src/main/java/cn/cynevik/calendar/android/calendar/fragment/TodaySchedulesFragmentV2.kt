/*
 * Shows a day-by-day schedule screen: a week strip pager at the top, a content pager of single
 * days below it, and a side drawer. The selected day lives in the view model's selected-day
 * LiveData. Week-cell taps, week paging, content paging and the today button all write to it, and
 * observers move both pagers to match and update the title and the today button. Schedule data
 * from the view model feeds both adapters. EventBus change events reload the week's schedules, but
 * while the drawer is open the reload waits in refreshPending and runs when the drawer closes.
 */
package cn.cynevik.calendar.android.calendar.fragment

import cn.cynevik.calendar.android.event.CloseDrawerEvent
import cn.cynevik.calendar.android.event.ShowPlanChangeEvent
import cn.cynevik.calendar.android.event.ShowReminderChangeEvent
import cn.cynevik.calendar.android.event.ShowSubsChangeEvent
import cn.cynevik.calendar.android.event.TodaySchedulesModeChangeEvent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.LifecycleOwner
import androidx.viewpager.widget.ViewPager
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.base.BaseFragment
import cn.cynevik.calendar.android.calendar.adapter.TodaySchedulesContentPagerAdapter
import cn.cynevik.calendar.android.calendar.adapter.TodaySchedulesWeekPagerAdapter
import cn.cynevik.calendar.android.calendar.drawer.AbstractDrawerFragment
import cn.cynevik.calendar.android.calendar.view.TodaySchedulesTimeView
import cn.cynevik.calendar.android.calendar.viewmodel.TodaySchedulesViewModel
import cn.cynevik.calendar.android.schedule.activity.ScheduleAddActivity
import cn.cynevik.calendar.android.schedule.fragment.ScheduleRepeatOptDialog
import com.umeng.umcrash.UMCrash
import com.wm.calendar.model.ThemeColors
import cn.cynevik.calendar.android.schedule.callback.ComputeException
import com.wm.calendar.util.CalendarHelper
import cn.cynevik.calendar.android.util.DateUtils
import cn.cynevik.calendar.android.util.EventBusUtils
import cn.cynevik.calendar.android.util.ToastUtils
import java.util.Calendar
import cn.cynevik.calendar.android.calendar.model.ScheduleMode
import org.greenrobot.eventbus.ThreadMode
import cn.cynevik.calendar.android.schedule.model.Schedule as ScheduleEntity
import cn.cynevik.calendar.android.event.AndroidScheduleChangeEvent
import cn.cynevik.calendar.android.schedule.event.CategoryChangeEvent
import org.greenrobot.eventbus.Subscribe
import cn.cynevik.calendar.android.more.settings.AppSettings
import cn.cynevik.calendar.android.more.settings.theme.ThemeStyles

class TodaySchedulesFragmentV2 : BaseFragment() {

    /**
     * Assigned in onCreate and read by the view setup, so initViews and initContentPager must run
     * after onCreate.
     */
    private lateinit var viewModel: TodaySchedulesViewModel
    /**
     * The open-drawer click writes a view type into this before the drawer slides open.
     */
    private lateinit var drawerViewModel: AbstractDrawerFragment.DrawerViewModel

    private lateinit var weekPagerAdapter: TodaySchedulesWeekPagerAdapter
    private lateinit var contentPagerAdapter: TodaySchedulesContentPagerAdapter

    private lateinit var ivOpenDrawer: ImageView
    private lateinit var contentViewpager: ViewPager
    private lateinit var drawerLayout: DrawerLayout
    private lateinit var drawerView: FrameLayout
    private lateinit var ivAdd: ImageView
    private lateinit var dayBar: View
    private lateinit var commonSettings: AppSettings
    private lateinit var loadEventErrorListener: TodaySchedulesViewModel.ErrorListener
    /**
     * Set when a reload is asked for while the drawer is open, and cleared in onDrawerClosed. Any
     * number of change events during one drawer session collapse into a single loadWeekSchedules
     * call.
     */
    private var refreshPending = false
    /**
     * One instance is reused: each applySkin refills it and hands it to the week adapter.
     */
    private val themeColors = ThemeColors()

    override fun getLayoutId(): Int = R.layout.fragment_today_schedules_v2

    override fun initViews() {
        super.initViews()
        // The !! and the casts throw if the layout lacks these ids or they are of another view
        // type.
        ivOpenDrawer = findView(R.id.iv_open_drawer)!! as ImageView
        contentViewpager = findView(R.id.content_viewpager)!! as ViewPager
        drawerLayout = findView(R.id.drawer_layout)!! as DrawerLayout
        drawerView = findView(R.id.content_drawer)!! as FrameLayout
        ivAdd = findViewByIdNoNull(R.id.iv_add) as ImageView
        dayBar = findViewByIdNoNull(R.id.day_bar)

        // Must come after the lookups above, because it installs the adapter on contentViewpager.
        initContentPager()

        // Runs the reload that was deferred while the drawer was open
        drawerLayout.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
            override fun onDrawerClosed(drawerView: View) {
                if (refreshPending) {
                    refreshPending = false
                    viewModel.loadWeekSchedules()
                }
            }
        })

        ivOpenDrawer.setOnClickListener {
            // The drawer view type is set before openDrawer so that the drawer opens with that
            // view type already in place.
            drawerViewModel.viewTypeLiveData.value = 5
            drawerLayout.openDrawer(drawerView)
        }
        ivAdd.setOnClickListener {
            val day = viewModel.getSelectedDayLiveData().value
            // Keeps the current clock time and moves only the date to the selected day.
            // Calendar.MONTH is zero-based, so a day.date.month of 3 is stored as 2.
            val timeMillis = if (day != null) {
                Calendar.getInstance().apply {
                    set(Calendar.YEAR, day.date.year)
                    set(Calendar.MONTH, day.date.month - 1)
                    set(Calendar.DAY_OF_MONTH, day.date.day)
                }.timeInMillis
            } else {
                // Used when no day has been selected yet.
                System.currentTimeMillis()
            }
            // Opens the add screen with the computed time.
            ScheduleAddActivity.start(activity, timeMillis)
        }
    }

    private fun initContentPager() {
        contentPagerAdapter = TodaySchedulesContentPagerAdapter(
            requireActivity(),
            commonSettings.todaySchedulesMode
        )
        // The adapter maps pager positions to times relative to this base, so it is set before the
        // adapter is attached.
        contentPagerAdapter.setBaseTimeMillis(viewModel.getSelectedMillis())

        // A drag that changes a schedule's time ends here. Repeating events first ask which
        // occurrences to change. Other events are updated at once with the fixed option value 2.
        contentPagerAdapter.setEventTimeListener { event, startTime, endTime, view ->
            if (event.isRepeat) {
                showRepeatOptionDialog(event, startTime, endTime, view)
            } else {
                viewModel.updateScheduleTime(event, startTime, endTime, 2)
            }
        }

        contentViewpager.adapter = contentPagerAdapter

        // Opening at the adapter's centre position makes the page there match the base time set
        // above.
        contentViewpager.setCurrentItem(contentPagerAdapter.centerPosition)

        contentViewpager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            // Paging the content converts the page's time to a day and publishes it. The
            // selected-day observers then sync the week strip and the today button.
            override fun onPageSelected(position: Int) {
                val c = Calendar.getInstance().apply {
                    timeInMillis = contentPagerAdapter.getTimeForPosition(position)
                }
                viewModel.getSelectedDayLiveData().value = CalendarHelper.toDay(c)
            }
        })

        // Observed with the fragment itself as owner, so it lives for the fragment's lifecycle
        // rather than the view's.
        viewModel.getSchedulesLiveData().observe(this) { data ->
            if (data != null) {
                contentPagerAdapter.update(data)
            }
        }

        viewModel.getSelectedDayLiveData().observe(this) { day ->
            if (day != null) {
                // The same date conversion as the add button, keeping the current time of day.
                val c = Calendar.getInstance().apply {
                    set(Calendar.YEAR, day.date.year)
                    set(Calendar.MONTH, day.date.month - 1)
                    set(Calendar.DAY_OF_MONTH, day.date.day)
                }
                updateTodayButton(c.timeInMillis)
            }
        }
    }

    override fun handleBackPressed(): Boolean {
        // A back press closes an open drawer first and is consumed; only a closed drawer lets the
        // base class handle it.
        if (drawerLayout.isDrawerOpen(drawerView)) {
            drawerLayout.closeDrawer(drawerView)
            return true
        }
        return super.handleBackPressed()
    }

    /**
     * The week pager and the today button need the created view, hence this callback. The EventBus
     * registration made here is paired with the unregister in onDestroyView.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initWeekPager()
        requireView().findViewById<AppCompatTextView>(R.id.tv_today).setOnClickListener { jumpToToday() }
        attachDrawerFragment()

        EventBusUtils.register(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        commonSettings = AppSettings(activity)
        viewModel = TodaySchedulesViewModel.obtainViewModel(requireActivity())
        drawerViewModel =
            AbstractDrawerFragment.DrawerViewModel.getInstance(activity as AppCompatActivity)
        // A missing "date" argument or a value of 0 both mean "now".
        var initialMillis = arguments?.getLong("date") ?: 0L
        if (initialMillis == 0L) {
            initialMillis = System.currentTimeMillis()
        }
        viewModel.initialize(requireContext(), initialMillis)

        // Every load failure is shown as a toast of throwable.toString(). ComputeException
        // failures are also sent to UMCrash as a custom log.
        loadEventErrorListener = object : TodaySchedulesViewModel.ErrorListener {
            override fun onLoadFailed(throwable: Throwable) {
                if (throwable is ComputeException) {
                    UMCrash.generateCustomLog(throwable, "加载事件")
                }
                ToastUtils.show(context, throwable.toString())
            }
        }

        viewModel.setErrorListener(loadEventErrorListener)

        // Runs again for each new view, and binds those observers to that view's lifecycle, so
        // they stop when the view is destroyed.
        viewLifecycleOwnerLiveData.observe(this) { viewLifecycleOwner ->
            if (viewLifecycleOwner != null) {
                observeViewModel(viewLifecycleOwner)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBusUtils.unregister(this)
    }

    private fun initWeekPager() {
        // A tap on a day cell publishes that day as the selection.
        weekPagerAdapter = TodaySchedulesWeekPagerAdapter(requireActivity()) { selectedDay ->
            viewModel.getSelectedDayLiveData().value = selectedDay
        }
        // Seeds the adapter with the view model's selected time before getInitialPosition is read.
        weekPagerAdapter.setCurrentDate(viewModel.getSelectedMillis())
        val weekViewpager = requireView().findViewById<ViewPager>(R.id.week_viewpager)!!
        weekViewpager.adapter = weekPagerAdapter
        weekViewpager.setCurrentItem(weekPagerAdapter.getInitialPosition())
        // Swiping to another week selects the day the adapter gives for that page and reloads
        // schedules. If getDayAt returns null, nothing changes.
        weekViewpager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                val selectedDay = weekPagerAdapter.getDayAt(position)
                if (selectedDay != null) {
                    viewModel.getSelectedDayLiveData().value = selectedDay
                    viewModel.loadWeekSchedules()
                }
            }
        })
    }

    override fun applySkin(themeStyles: ThemeStyles, uri: String?): Boolean {
        // The book icon is looked up null-safely. Skin 20 uses its own drawable and every other
        // skin shares the default.
        view?.findViewById<ImageView>(R.id.iv_book)?.setImageResource(
            if (themeStyles.skinId == 20) R.drawable.vector_menu_book_skin_20
            else R.drawable.vector_menu_book_skin
        )
        dayBar.setBackgroundColor(themeStyles.dayBarBackgroundColor)
        // Order matters in this block: textColor, secondaryTextColor and the weekend and
        // other-month colours are overwritten further down.
        themeColors.apply {
            backgroundColor = themeStyles.weekBackgroundColor
            textColor = themeStyles.weekTextColor
            secondaryTextColor = themeStyles.weekSecondaryTextColor
            selectedTextColor = themeStyles.weekSelectedTextColor
            selectedBackgroundColor = themeStyles.weekSelectedBackgroundColor
            todayTextColor = themeStyles.weekTodayTextColor
            lunarTextColor = themeStyles.weekLunarTextColor
            weekendTextColor = themeStyles.weekendTextColor
            todayBackgroundColor = themeStyles.todayBackgroundColor
            holidayTextColor = themeStyles.holidayTextColor
            holidayBackgroundColor = themeStyles.holidayBackgroundColor
            workdayTextColor = themeStyles.workdayTextColor
            workdayBackgroundColor = themeStyles.workdayBackgroundColor
            festivalTextColor = themeStyles.festivalTextColor
            solarTermTextColor = themeStyles.solarTermTextColor
            eventDotColor = themeStyles.eventDotColor
            otherMonthTextColor = themeStyles.otherMonthTextColor
            selectedLunarTextColor = themeStyles.selectedLunarTextColor
            todayLunarTextColor = themeStyles.todayLunarTextColor
            weekHeaderTextColor = themeStyles.weekHeaderTextColor
            weekendLunarTextColor = themeStyles.weekendLunarTextColor
            dividerColor = themeStyles.dividerColor
            otherMonthLunarTextColor = themeStyles.otherMonthLunarTextColor
            // These later assignments replace the week colours set above with the schedule-week
            // colours, so the schedule-week values win.
            textColor = themeStyles.scheduleWeekTextColor
            secondaryTextColor = themeStyles.scheduleWeekSecondaryTextColor
            // Weekend and other-month lunar text follow the final colours just assigned, not the
            // theme's weekend values.
            weekendTextColor = textColor
            weekendLunarTextColor = secondaryTextColor
            otherMonthLunarTextColor = secondaryTextColor
            styleType = 1
        }
        // The adapter is given the finished colours only after every field is set.
        weekPagerAdapter.setTheme(themeColors)
        return super.applySkin(themeStyles, uri)
    }

    private fun showRepeatOptionDialog(
        event: ScheduleEntity,
        startTime: Long,
        endTime: Long,
        view: TodaySchedulesTimeView
    ) {
        // Choosing an option closes the dialog and applies the new times with that option.
        // Cancelling calls revertEditingTimes so the time view drops the dragged times.
        val dialog = ScheduleRepeatOptDialog()
        dialog
            .setListener { repeatOpt ->
                dialog.close()
                viewModel.updateScheduleTime(event, startTime, endTime, repeatOpt)
            }
            .setOnCanceledListener {
                view.revertEditingTimes()
            }
            .show(requireActivity().supportFragmentManager)
    }

    private fun attachDrawerFragment() {
        activity?.supportFragmentManager?.apply {
            // Replaces the drawer only when the container does not already hold a
            // TodaySchedulesDrawerFragment, so a second call leaves the existing drawer in place.
            // It uses the activity's fragment manager.
            if (findFragmentById(R.id.content_drawer) !is TodaySchedulesDrawerFragment) {
                beginTransaction().replace(
                    R.id.content_drawer,
                    TodaySchedulesDrawerFragment.createWithHostType(getDrawerHostType()),
                    "drawer"
                ).commit()
            }
        }
    }

    private fun jumpToToday() {
        val weekViewpager = requireView().findViewById<ViewPager>(R.id.week_viewpager)!!
        // Today is selected in the adapter and the strip is moved to today's week. The day at that
        // position then becomes the selection, which also moves the content pager.
        val nowMillis = System.currentTimeMillis()
        val position = weekPagerAdapter.getPositionForDate(nowMillis)
        weekPagerAdapter.selectDate(nowMillis)
        weekViewpager.setCurrentItem(position)
        weekPagerAdapter.getDayAt(position)?.let {
            viewModel.getSelectedDayLiveData().value = it
        }
    }

    private fun observeViewModel(owner: LifecycleOwner) {
        // Two selected-day observers are registered below: one syncs the week strip and one syncs
        // the content pager, both for every non-null day.
        viewModel.getSelectedDayTitle().observe(owner) { title -> setTitle(title) }
        viewModel.getSelectedDayLiveData().observe(owner) { selected ->
            if (selected != null) {
                // The day is turned back into millis so the week adapter can highlight it and find
                // its page.
                val syncMillis = CalendarHelper.dayToCalendar(selected).timeInMillis
                weekPagerAdapter.selectDate(syncMillis)
                // Looked up null-safely because the view may already be gone when the value
                // arrives.
                val weekViewpager = view?.findViewById<ViewPager?>(R.id.week_viewpager)
                if (weekViewpager != null) {
                    weekViewpager.setCurrentItem(weekPagerAdapter.getPositionForMillis(syncMillis))
                }
            }
        }
        // The week strip gets the same schedule data as the content pager.
        viewModel.getSchedulesLiveData().observe(owner) { data ->
            if (data != null) {
                weekPagerAdapter.update(data)
            }
        }
        viewModel.getSelectedDayLiveData().observe(owner) { selected ->
            if (selected != null) {
                // Position is derived from the date, and the pager scrolls there even when paging
                // produced the change.
                val position = contentPagerAdapter.getPositionForDate(selected.date)
                requireView().findViewById<ViewPager>(R.id.content_viewpager)!!
                    .setCurrentItem(position)
            }
        }
    }

    private fun updateTodayButton(selectedMillis: Long) {
        // The today button is hidden while today is selected and shown for any other day.
        requireView().findViewById<AppCompatTextView>(R.id.tv_today).visibility =
            if (DateUtils.isToday(selectedMillis)) View.GONE else View.VISIBLE
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onScheduleCategoryChangeEvent(event: CategoryChangeEvent) {
        // Every CategoryChangeEvent is posted after a change of the categories.
        refreshIfDrawerClosed()
    }

    /**
     * The five change subscribers all go through refreshIfDrawerClosed, so they share the
     * drawer-deferral rule.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAndroidScheduleChangeEvent(event: AndroidScheduleChangeEvent) {
        refreshIfDrawerClosed()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowPlanChangeEvent(event: ShowPlanChangeEvent) {
        refreshIfDrawerClosed()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowReminderChangeEvent(event: ShowReminderChangeEvent) {
        refreshIfDrawerClosed()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowSubsChangeEvent(event: ShowSubsChangeEvent) {
        refreshIfDrawerClosed()
    }

    // While the drawer is open the reload waits until it closes
    private fun refreshIfDrawerClosed() {
        // Only flags the reload here; onDrawerClosed performs it once.
        if (drawerLayout.isDrawerOpen(drawerView)) {
            refreshPending = true
        } else {
            viewModel.loadWeekSchedules()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTodaySchedulesModeChangeEvent(event: TodaySchedulesModeChangeEvent) {
        // The mode is saved to settings first, so a content adapter built later starts in it, and
        // is then applied to the live adapter.
        commonSettings.setTodaySchedulesMode(event.mode)
        applyTodaySchedulesMode(event.mode)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCloseDrawerEvent(event: CloseDrawerEvent) {
        // The drawer closes only when the event's target string equals this class's fully
        // qualified name; other targets are ignored.
        if (event.target == "cn.cynevik.calendar.android.calendar.fragment.TodaySchedulesFragmentV2") {
            drawerLayout.closeDrawer(drawerView)
        }
    }

    /**
     * Missing arguments or a missing key both give 0.
     */
    private fun getDrawerHostType(): Int = arguments?.getInt("DRAWER_HOST_TYPE", 0) ?: 0

    private fun applyTodaySchedulesMode(mode: ScheduleMode) {
        contentPagerAdapter.setMode(mode)
    }

    companion object
}
