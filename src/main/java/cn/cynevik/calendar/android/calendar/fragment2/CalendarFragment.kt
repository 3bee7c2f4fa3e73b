/*
 * Shows a calendar pager linked to a pager of per-day schedule lists, and keeps both filled with
 * data from CalendarDataPresenter. Requests go out through loadCalendarRange and loadDay and come
 * back through onRangeLoaded and onDayLoaded. Those callbacks push results into the calendar
 * adapter and into the list page that matches the loaded day. The selected date is held in the
 * shared calendar field, and selection, today, login, schedule-change and data-change events all
 * feed into it, into refreshDates or into a pending reload that onResume runs. Views are lazy
 * lookups on the fragment view, so they are touched only from onActivityCreated onward, and the
 * EventBus subscription spans onActivityCreated to onDestroy.
 */
package cn.cynevik.calendar.android.calendar.fragment2

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
import android.support.design.widget.BackgroundBehavior
import android.support.design.widget.CalendarBehaviorV2
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import androidx.viewpager.widget.ViewPager
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.account.event.LoginInfoEvent
import cn.cynevik.calendar.android.account.event.RegisterEvent
import cn.cynevik.calendar.android.base.TitleBarFragment
import cn.cynevik.calendar.android.calendar.activity.CalendarYearPagerActivity
import cn.cynevik.calendar.android.calendar.activity.DaySchedulesActivity
import cn.cynevik.calendar.android.calendar.activity.WeekSchedulesActivity
import cn.cynevik.calendar.android.calendar.adapter.CalendarAdapter
import cn.cynevik.calendar.android.calendar.contract.CalendarContract
import cn.cynevik.calendar.android.calendar.contract.CalendarDataPresenter
import cn.cynevik.calendar.android.calendar.drawer.DrawerProvider
import cn.cynevik.calendar.android.calendar.drawer.DrawerSlideListener
import cn.cynevik.calendar.android.calendar.fragment.CalendarDrawerFragment
import cn.cynevik.calendar.android.calendar.model.CalendarConstants
import cn.cynevik.calendar.android.calendar.model.CalendarItem
import cn.cynevik.calendar.android.calendar.model.DateSelectedEvent
import cn.cynevik.calendar.android.common.hide
import cn.cynevik.calendar.android.common.postEvent
import cn.cynevik.calendar.android.common.registerEventBus
import cn.cynevik.calendar.android.common.show
import cn.cynevik.calendar.android.common.str
import cn.cynevik.calendar.android.common.unregisterEventBus
import cn.cynevik.calendar.android.more.settings.AppSettings
import cn.cynevik.calendar.android.more.settings.theme.ThemeAttrs
import cn.cynevik.calendar.android.notice.model.NoticeId
import cn.cynevik.calendar.android.plan.util.SoundPlayer
import cn.cynevik.calendar.android.schedule.activity.ScheduleAddActivity
import cn.cynevik.calendar.android.subscription.activity.SubscriptionPagerActivity
import cn.cynevik.calendar.android.util.ActivityUtils
import cn.cynevik.calendar.android.util.DateUtils
import cn.cynevik.calendar.android.util.StateDrawables
import cn.cynevik.calendar.android.util.ToastUtils
import com.wm.calendar.component.AdContainerPagerAdapter
import com.wm.calendar.component.CalendarPagerAdapter
import com.wm.calendar.component.SelectionListener
import com.wm.calendar.component.CalendarViewPager
import com.wm.calendar.model.CalendarDate
import com.wm.calendar.model.CalendarInfo
import com.wm.calendar.model.CalendarStyle
import com.wm.calendar.model.CalendarStore
import com.wm.calendar.util.DateUtils as CalendarDateUtils
import com.wm.calendar.util.CalendarHelper
import com.wm.calendar.util.MonthPosition
import java.util.Calendar
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Serves as the presenter's view for both range and day results and as a drawer provider for its
 * host, and it can also pass scroll offsets to the host through CalendarOffsetListener.
 */
class CalendarFragment : TitleBarFragment(), CalendarContract.ViewContract,
        CalendarContract.LoadingViewContract, DrawerProvider {

    /**
     * Created at the end of onActivityCreated; calls made through ?. before then are skipped,
     * while refreshDates and onResume use !! and so need it set.
     */
    private var presenter: CalendarDataPresenter? = null
    /**
     * Start year of the last range requested, compared in the week-range listener to skip repeat
     * loads; 0 means no year is recorded.
     */
    private var currentYear: Int = 0
    /**
     * Last date handed to the select-day listener, starting at today. It is compared before it is
     * replaced, which is how a second tap on the same day is told apart from a first tap.
     */
    var selectedDay = CalendarInfo(MonthPosition.CURRENT_MONTH,
            CalendarDate(CalendarDateUtils.getCurrentYear(), CalendarDateUtils.getCurrentMonth(), CalendarDateUtils.getCurrentDay()))
    /**
     * The selected date used for day loads, new schedules, the year page and routing day results
     * to list pages; it is changed in place and never reassigned.
     */
    val calendar = Calendar.getInstance()

    /**
     * Page index given to the calendar adapter; replaced by the saved "calendar_pos" value when
     * state is restored.
     */
    private var initialPosition = 1073741823
    /**
     * Like every view below, looked up on first use through requireView, so reading it before the
     * view exists throws.
     */
    private val listViewPager by lazy {
        requireView().findViewById<ViewPager>(R.id.list_pager)!!
    }
    private val tvDate by lazy {
        requireView().findViewById<TextView>(R.id.tv_date)!!
    }
    private val dayBar by lazy {
        requireView().findViewById<View>(R.id.day_bar)!!
    }
    private val tvSun by lazy {
        requireView().findViewById<TextView>(R.id.tv_sun)!!
    }
    private val tvMon by lazy {
        requireView().findViewById<TextView>(R.id.tv_mon)!!
    }
    private val tvTus by lazy {
        requireView().findViewById<TextView>(R.id.tv_tus)!!
    }
    private val tvWed by lazy {
        requireView().findViewById<TextView>(R.id.tv_wed)!!
    }
    private val tvThu by lazy {
        requireView().findViewById<TextView>(R.id.tv_thu)!!
    }
    private val tvFri by lazy {
        requireView().findViewById<TextView>(R.id.tv_fri)!!
    }
    private val tvSat by lazy {
        requireView().findViewById<TextView>(R.id.tv_sat)!!
    }
    private val appbar by lazy {
        requireView().findViewById<View>(R.id.appbar)!!
    }
    private val calendarViewPager by lazy {
        requireView().findViewById<CalendarViewPager>(R.id.calendar_viewpager)!!
    }
    private val bgImage by lazy {
        requireView().findViewById<ImageView>(R.id.bg)!!
    }
    private val themeCover by lazy {
        requireView().findViewById<ImageView>(R.id.theme_cover)!!
    }
    private val content by lazy {
        requireView().findViewById<CoordinatorLayout>(R.id.content)!!
    }
    private val weekBtn by lazy {
        requireView().findViewById<FloatingActionButton>(R.id.weekBtn)!!
    }
    private val addSchedule by lazy {
        requireView().findViewById<FloatingActionButton>(R.id.add_schedule)!!
    }

    private val topLayout by lazy {
        requireView().findViewById<View>(R.id.top_layout)!!
    }
    private val tvToday by lazy {
        requireView().findViewById<TextView>(R.id.tv_today)!!
    }

    private val tvBook by lazy {
        requireView().findViewById<TextView>(R.id.tv_book)!!
    }

    private val ivBook by lazy {
        requireView().findViewById<ImageView>(R.id.iv_book)!!
    }

    /**
     * Set only when the attached context implements CalendarOffsetListener; both the app bar and
     * the background behaviours report offsets to it.
     */
    private var listener: CalendarOffsetListener? = null
    /**
     * Time of a day whose data changed, set by onDataChange and consumed in onResume; 0 means
     * nothing is pending.
     */
    private var pendingDate: Long = 0
    private var listPagerAdapter: AdContainerPagerAdapter? = null
    private var calendarAdapter: CalendarPagerAdapter? = null
    /**
     * True when the theme brings its own cover image; the cover's alpha is then left alone during
     * background animation.
     */
    private var useThemeCover = false
    /**
     * Makes onResume call refreshDates only on the first resume.
     */
    private var initialized = false

    private var settings: cn.cynevik.calendar.android.more.settings.AppSettings? = null
    /**
     * Tint for the subscription icon, taken from the theme; applyTheme sets it before calling
     * updateSubsIcon.
     */
    private var iconTint = 0
    /**
     * Keeps the host as offset listener if it implements the interface; otherwise offsets from the
     * behaviours go nowhere.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is CalendarOffsetListener) {
            listener = context
        }
    }

    override fun getTitleBarView(): View {
        return topLayout
    }

    /**
     * Wires the page: clears shared CalendarHelper state, builds both pagers, hooks up the
     * behaviours and buttons, creates the presenter and sizes the background images. The presenter
     * is created after the listeners, so a callback that fires in between finds it null and its
     * load is skipped.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        settings = cn.cynevik.calendar.android.more.settings.AppSettings(activity)
        // CalendarHelper holds schedules and the selected date shared with other code, so they are
        // reset before the new adapters read them.
        CalendarHelper.clearSchedules()
        CalendarHelper.selectedDate = CalendarDate()
        // With no saved state, or no saved key, the default position is used.
        initialPosition = savedInstanceState?.getInt("calendar_pos", 1073741823)
                ?: 1073741823
        // Registered here and unregistered in onDestroy, so events that arrive while the fragment
        // is stopped still update state such as pendingDate.
        registerEventBus(this)
        calendarAdapter = CalendarPagerAdapter(context, initialPosition)
        calendarAdapter?.setWeekRangeListener(object : CalendarPagerAdapter.WeekRangeListener {
            override fun onWeekRangeChanged(startYear: Int, endYear: Int) {
                // Reloads only when the start year changes. onRangeLoaded resets currentYear to 0, so
                // the first range change after data arrives always reloads.
                if (currentYear != startYear) {
                    presenter?.loadCalendarRange(startYear, endYear)
                    currentYear = startYear
                }
            }
        })
        // Whether subscription info is drawn follows the stored setting, and defaults to shown
        // when settings are missing.
        calendarAdapter?.setDrawBookInfos(settings?.isCalendarScheduleShowSubs() ?: true)
        calendarViewPager.setAdapter(calendarAdapter)
        // both pagers start in the middle of their page range
        calendarViewPager.setCurrentItem(1073741823)
        calendarViewPager.setOnSelectDayListener(object : CalendarViewPager.OnSelectDayListener {
            override fun onSelectDay(info: CalendarInfo?, nearWay: Int, isLongClick: Boolean) {
                tvDate.text = "${info!!.date.year}年${info.date.month}月"
                // CalendarDate months start at 1 while Calendar months start at 0, so month 3
                // becomes index 2.
                calendar.set(info.date.year, info.date.month - 1, info.date.day)
                presenter?.loadDay(calendar.timeInMillis)
                // With nearWay 2 the neighbouring days are loaded too: for the 10th, adding 1
                // gives the 11th and then adding -2 gives the 9th, so the list pages on either
                // side get data.
                if (nearWay == 2) {
                    val calendar = Calendar.getInstance()
                    calendar.timeInMillis = this@CalendarFragment.calendar.timeInMillis
                    calendar.add(Calendar.DATE, 1)
                    presenter?.loadDay(calendar.timeInMillis)
                    calendar.add(Calendar.DATE, -2)
                    presenter?.loadDay(calendar.timeInMillis)
                }
                // Only a selection with nearWay 2 can open the day's schedule screen.
                if (nearWay == 2) {
                    val dayInfo = CalendarHelper.getDayInfo(info.date)
                    // A long click opens it when the day has details or events, or is already
                    // selected. A plain click opens it only when the tapped day is already
                    // selected, so tapping the 5th twice opens it on the second tap.
                    if (isLongClick) {
                        if (!dayInfo?.details.isNullOrEmpty() || !dayInfo?.events.isNullOrEmpty() ||
                                selectedDay.date.isSameDate(info.date)) {
                            DaySchedulesActivity.Companion.start(activity!!, addSchedule,
                                    R.string.calendar_btn_transition.str(), info)

                        }
                    } else if (selectedDay.date.isSameDate(info.date)) {
                        DaySchedulesActivity.Companion.start(activity!!, addSchedule,
                                R.string.calendar_btn_transition.str(), info)
                    }
                }
                // Stored only after the comparisons above, which must see the previous selection.
                selectedDay = info
            }

        })
        // Each list page gets its own CalendarAdapter. Once a page's views are bound, the days
        // before and after the selected one are reloaded so the side pages hold data.
        listPagerAdapter = AdContainerPagerAdapter(context, object : AdContainerPagerAdapter.AdapterProvider {
            override fun getAdapter(): RecyclerView.Adapter<*> {
                return CalendarAdapter(context!!)
            }

            override fun notifyViewBound() {
                val calendar = Calendar.getInstance()
                calendar.timeInMillis = this@CalendarFragment.calendar.timeInMillis
                calendar.add(Calendar.DATE, 1)
                presenter?.loadDay(calendar.timeInMillis)
                calendar.add(Calendar.DATE, -2)
                presenter?.loadDay(calendar.timeInMillis)
            }
        })
        listViewPager.setAdapter(listPagerAdapter)
        listViewPager.setCurrentItem(1073741823)
        calendarViewPager.setLinkedPager(listViewPager)
        // Shows the starting month in the header before any day has been selected.
        tvDate.text = "${selectedDay.date.year}年${selectedDay.date.month}月"
        (bgImage.layoutParams as? CoordinatorLayout.LayoutParams)?.let {
            (it.behavior as? BackgroundBehavior)?.setOffsetListener(BehaviorCallback(bgImage, this))
            // Tapping the background collapses it; with no BackgroundBehavior the click does
            // nothing.
            bgImage.setOnClickListener(BehaviorClickListener(it.behavior as? BackgroundBehavior))
        }
        (appbar.layoutParams as? CoordinatorLayout.LayoutParams)?.let {
            (it.behavior as? CalendarBehaviorV2)?.setOffsetListener(object : CalendarBehaviorV2.OffsetListener {
                // Every offset goes to the host. The book icon changes only while expanding: it is
                // shown at exactly 1 and hidden at any other value.
                override fun onOffsetChanged(offset: Float, isExpand: Boolean) {
                    listener?.onOffsetChanged(offset)
                    if (isExpand) {
                        if (offset == 1f) {
                            ivBook.show()
                        } else {
                            ivBook.hide()
                        }
                    }
                }

            })
        }
        weekBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                WeekSchedulesActivity.launch(context!!)
            }
        })
        addSchedule.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                ScheduleAddActivity.start(activity, calendar.timeInMillis)
            }
        })
        tvToday.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                scrollToToday()
            }
        })
        tvBook.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                ActivityUtils.startActivity(activity, SubscriptionPagerActivity::class.java)
            }

        })
        tvDate.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                CalendarYearPagerActivity.Companion.start(activity!!, calendar.get(Calendar.YEAR), true)
            }
        })
        ivBook.setOnClickListener {
            // Flips the stored setting. When settings are missing, isShow becomes true, but
            // nothing is saved.
            val isShow = !(settings?.isCalendarScheduleShowSubs() ?: false)
            settings?.setCalendarScheduleShowSubs(isShow)
            // The icon is refreshed from the setting just written, then the calendar redraws using
            // the same value.
            updateSubsIcon()
            calendarAdapter?.setDrawBookInfos(isShow)
            ToastUtils.showToastRes(activity, if (isShow) R.string.schedule_list_subs_show_tip else R.string.schedule_list_subs_close_tip)
        }
        presenter = CalendarDataPresenter(this)
        activity?.let { activity ->
            val point = Point()
            // getRealSize gives the full display height, so both images are made screen-tall,
            // while their width comes from the display metrics.
            activity.windowManager.defaultDisplay.getRealSize(point)
            val coverParams = themeCover.layoutParams
            val resources = activity.resources
            coverParams.width = resources.displayMetrics.widthPixels
            coverParams.height = point.y
            val bgParams = bgImage.layoutParams
            bgParams.width = resources.displayMetrics.widthPixels
            bgParams.height = point.y
        }
        // A page made after its tab was selected hands on its drawer once it is in place.
        view?.post {
            // The != false test also calls onPageSelected when the host does not implement
            // DrawerCallbacks, because the safe call then yields null.
            if ((activity as? DrawerSlideListener.DrawerCallbacks)?.isCurrentDrawerProvider(this) != false) onPageSelected()
        }
    }

    /** The host's drawer shows the calendar drawer (view types, categories, calendars) while this page is shown. */
    override fun onPageSelected() {
        // Does nothing when the host has no drawer; otherwise the factory is set before the
        // provider.
        val host = activity as? DrawerSlideListener ?: return
        host.setFragmentFactory(DrawerSlideListener.DrawerFragmentFactory { CalendarDrawerFragment.createInstance() })
        host.setDrawerProvider(this)
    }

    /**
     * Moves the calendar to today, keeping its expanded or collapsed form, and refreshes the
     * toolbar's minimum height for the new layout. It then selects today with nearWay 1, which
     * keeps the select-day listener from loading neighbours or opening the day screen.
     */
    fun scrollToToday() {
        calendarAdapter?.let {
            val calendarView = it.getCalendarView(calendarViewPager.currentItem)
            it.setToToday(calendarView.isFullyExpanded)
            ((appbar.layoutParams as CoordinatorLayout.LayoutParams).behavior as CalendarBehaviorV2).updateToolbarMinHeight()
        }
        calendarViewPager.onSelectDay(CalendarInfo(CalendarDate()), 1, false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the adapter's position, which onActivityCreated reads back with getInt.
        outState.putSerializable("calendar_pos", calendarAdapter?.currentPosition)
    }

    private fun updateSubsIcon() {
        ivBook.setImageResource( if (settings?.isCalendarScheduleShowSubs() == true) R.drawable.ic_nav_subs_on else R.drawable.ic_nav_subs_off)
        ivBook.setImageTintList( ColorStateList.valueOf(iconTint) )
    }

    /**
     * The first resume loads the current year and the selected days; later resumes act only on a
     * pending change.
     */
    override fun onResume() {
        super.onResume()
        if (!initialized) {
            refreshDates()
            initialized = true
        }
        if (pendingDate > 0) {
            CalendarHelper.clearSchedules()
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = pendingDate
            // Schedules are cleared and the whole year of the changed date is reloaded.
            presenter!!.loadCalendarRange(calendar.get(Calendar.YEAR), calendar.get(Calendar.YEAR))
            // The changed day and its neighbours are reloaded only when its day of month equals
            // that of the selected date.
            if (calendar[Calendar.DAY_OF_MONTH] == this.calendar[Calendar.DAY_OF_MONTH]) {
                presenter?.loadDay(calendar.timeInMillis)
                val calendarTmp = Calendar.getInstance()
                calendarTmp.timeInMillis = calendar.timeInMillis
                calendarTmp.add(Calendar.DATE, 1)
                presenter?.loadDay(calendarTmp.timeInMillis)
                calendarTmp.add(Calendar.DATE, -2)
                presenter?.loadDay(calendarTmp.timeInMillis)
            }
            // Cleared so that the reload runs once per change.
            pendingDate = 0
        }
    }

    /**
     * Tracks setUserVisibleHint; select-day events are ignored while it is false.
     */
    private var userVisible = false

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        userVisible = isVisibleToUser
        super.setUserVisibleHint(isVisibleToUser)
    }

    /**
     * Loads the range for today's year and records that year in currentYear, so the week-range
     * listener does not request it again. It then loads the selected day, the day after and the
     * day before, for example the 10th, 11th and 9th. The presenter must already exist, so this
     * works only after onActivityCreated.
     */
    fun refreshDates() {
        val calendar = Calendar.getInstance()
        val year = calendar[Calendar.YEAR]
        presenter!!.loadCalendarRange(year, year)
        currentYear = year
        presenter?.loadDay(this.calendar.timeInMillis)
        calendar.timeInMillis = this.calendar.timeInMillis
        calendar.add(Calendar.DATE, 1)
        presenter?.loadDay(calendar.timeInMillis)
        calendar.add(Calendar.DATE, -2)
        presenter?.loadDay(calendar.timeInMillis)
    }

    /**
     * A NoticeId event resets today in the adapter and then jumps to it the same way scrollToToday
     * does.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTodayChange(event: NoticeId) {
        calendarAdapter?.let {
            it.resetToday()
            val calendarView = it.getCalendarView(calendarViewPager.currentItem)
            it.setToToday(calendarView.isFullyExpanded)
            val params = appbar.layoutParams as CoordinatorLayout.LayoutParams
            (params.behavior as CalendarBehaviorV2).updateToolbarMinHeight()
        }
        calendarViewPager.onSelectDay(CalendarInfo(CalendarDate()), 1, false)
    }

    /**
     * Moves the selection to the event's date only while the page is visible; event months start
     * at 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectDayChange(event: DateSelectedEvent) {
        if (userVisible) {
            // Kotlin's indexed set calls Calendar.set(year, month, day), so month 3 becomes index
            // 2.
            calendar[event.year, event.month - 1] = event.day
            calendarAdapter?.let {
                val calendarView = it.getCalendarView(calendarViewPager.currentItem)
                it.loadDate(CalendarDate(event.year, event.month, event.day), calendarView.isFullyExpanded)
                val params = appbar.layoutParams as CoordinatorLayout.LayoutParams
                (params.behavior as CalendarBehaviorV2).updateToolbarMinHeight()
            }
            calendarViewPager.onSelectDay(CalendarInfo(CalendarDate(event.year, event.month, event.day)), 1, false)
        }
    }

    /**
     * Only records the date; the reload waits for onResume.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDataChange(event: CalendarItem) {
        pendingDate = event.timeMillis
        // When event.type is 2, the selected date is used instead of the event's own time.
        if (event.type == 2) {
            pendingDate = calendar.timeInMillis
        }
    }

    /**
     * Login, logout and schedule changes all reload today's year and the selected days.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginInfoEvent(event: LoginInfoEvent) {
        refreshDates()
    }

    /** The phone's, a bound or a subscribed calendar's schedules changed: the days show them anew. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAndroidScheduleChangeEvent(event: cn.cynevik.calendar.android.event.AndroidScheduleChangeEvent) {
        refreshDates()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogoutEvent(event: RegisterEvent) {
        refreshDates()
    }

    /**
     * Hands the loaded range to the calendar adapter, clears currentYear so that the next
     * week-range change reloads, and posts a CalendarConstants event to other subscribers.
     */
    override fun onRangeLoaded(wrapper: CalendarStore) {
        calendarAdapter?.setSettings(wrapper)
        currentYear = 0
        postEvent(CalendarConstants())
    }

    /**
     * Routes a day's data by comparing its time with the selected date: the same day goes to the
     * current list page, a later time to the next page and an earlier time to the previous one.
     * With the 10th selected, data for the 11th goes to currentItem + 1. Nothing happens when the
     * page has no RecyclerView or its adapter is not a SelectionListener.
     */
    override fun onDayLoaded(wrapper: CalendarStore) {
        if (listPagerAdapter != null) {
            var recyclerView: RecyclerView? = null
            if (DateUtils.isSameDay(calendar.timeInMillis, wrapper.timeMillis)) {
                recyclerView = listPagerAdapter!!.getRecyclerView(listViewPager.currentItem)
            } else if (calendar.timeInMillis < wrapper.timeMillis) {
                recyclerView = listPagerAdapter!!.getRecyclerView(listViewPager.currentItem + 1)
            } else {
                recyclerView = listPagerAdapter!!.getRecyclerView(listViewPager.currentItem - 1)
            }
            if (recyclerView != null) {
                val adapter = recyclerView.adapter
                if (adapter is SelectionListener) {
                    adapter.onSelectionChanged(wrapper.first)
                }
            }
        }
    }

    /**
     * Pairs with registerEventBus in onActivityCreated.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterEventBus(this)
    }

    /**
     * Copies theme colours into one CalendarStyle shared by both pagers, and themes the bars,
     * weekday labels and background images; returns true after the base call.
     */
    override fun applyTheme(themeStyles: ThemeAttrs, themeName: String?): Boolean {
        super.applyTheme(themeStyles, themeName)
        addSchedule.backgroundTintList = StateDrawables.createColorStateList(themeStyles.floatButtonColor,themeStyles.floatButtonColor)
        val style = CalendarStyle()
        style.backgroundColor = themeStyles.calendarBgColor
        style.mainTextNormalColor = themeStyles.normalDayTextColor
        style.secondTextNormalColor = themeStyles.normalLunarTextColor
        style.mainTextSelectColor = themeStyles.selectDayTextColor
        style.secondTextSelectColor = themeStyles.selectLunarTextColor
        style.mainTextCurrentColor = themeStyles.currentDayTextColor
        style.secondTextCurrentColor = themeStyles.currentLunarTextColor
        style.mainTextWeekendColor = themeStyles.calendarWeekendDayColor
        style.selectCellBgColor = themeStyles.selectBgColor
        style.cardColor = themeStyles.calendarCardBgColor
        style.cardMainTextColor = themeStyles.calendarCardMainTextColor
        style.cardSecondTextColor = themeStyles.calendarCardSecondTextColor
        style.lineColor = themeStyles.calendarCardLineColor
        style.backgroundIsTransparent = themeStyles.isCalendarTransparentTheme
        style.currentCellBgColor = themeStyles.currentDayBgColor
        style.hasShadow = themeStyles.hasShadow()
        style.drawLogo = themeStyles.showBottomLogo()
        style.festivalTextColor = themeStyles.calendarFestivalTextColor
        // Stored before updateSubsIcon runs at the end, which tints the icon with it.
        iconTint = themeStyles.mainTopBarTextColor
        style.bookInfoTextColor = themeStyles.bookInfoColor
        style.secondFestivalTextColor = themeStyles.calendarSecondFestivalColor

        calendarAdapter?.setColorScheme(style)
        listPagerAdapter?.setColorScheme(style)

        // With a theme image, the cover shows it over a transparent page and the default
        // background is cleared; otherwise the default picture shows and the cover is emptied.
        useThemeCover = themeStyles.hasDefaultImage()
        if (useThemeCover) {
            bgImage.setImageResource(0)
            themeCover.setBackgroundResource(0)
            themeCover.setImageResource(themeStyles.defaultImage)
            content.setBackgroundColor(Color.TRANSPARENT)
        } else {
            bgImage.setImageResource(R.drawable.dailypic_default)
            content.setBackgroundColor(themeStyles.calendarPageBgColor)
            themeCover.setImageResource(0)
        }
        topLayout.setBackgroundColor(themeStyles.calendarTopBarBgColor)
        tvDate.setTextColor(themeStyles.calendarTopBarTextColor)
        tvBook.setTextColor(themeStyles.calendarTopBarTextColor)
        tvToday.setTextColor(themeStyles.calendarTopBarTextColor)
        dayBar.setBackgroundColor(themeStyles.calendarDayBarBgColor)

        tvSun.setTextColor(themeStyles.calendarDayBarTextColor)
        tvMon.setTextColor(themeStyles.calendarDayBarTextColor)
        tvTus.setTextColor(themeStyles.calendarDayBarTextColor)
        tvWed.setTextColor(themeStyles.calendarDayBarTextColor)
        tvThu.setTextColor(themeStyles.calendarDayBarTextColor)
        tvFri.setTextColor(themeStyles.calendarDayBarTextColor)
        tvSat.setTextColor(themeStyles.calendarDayBarTextColor)

        updateSubsIcon()
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_calendar
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Receives vertical offsets from both the app bar and the background behaviours.
     */
    interface CalendarOffsetListener {

        fun onOffsetChanged(offset: Float)

    }

    /**
     * Forwards background scrolling to the host, releases the sound player when expanding starts,
     * and fades the cover along with the animation unless the theme provides its own cover.
     */
    private class BehaviorCallback internal constructor(private val view: ImageView, private val fragment: CalendarFragment) : BackgroundBehavior.OffsetListener {

        override fun onScrollProgress(offset: Float) {
            fragment.listener?.onOffsetChanged(offset)
        }

        override fun onExpandStart() {
            SoundPlayer.getInstance().release()
        }

        override fun onExpanded() {
        }

        override fun onAnimationProgress(progress: Float) {
            if (!fragment.useThemeCover){
                // The cover's alpha follows progress directly, so a progress of 0.5 gives a
                // half-transparent cover.
                fragment.themeCover.alpha = progress
            }
        }

    }

    /**
     * Collapses the background on click; a null behaviour leaves it as it is.
     */
    private class BehaviorClickListener internal constructor(private val behavior: BackgroundBehavior?) : View.OnClickListener {
        override fun onClick(v: View) {
            behavior?.collapse()
        }
    }

    // ---- Used by MainActivity (the host of the calendar tab) ----

    /** The host of the calendar page: it moves its content while the calendar is pulled or slid. */
    interface CalendarFragmentListener {

        /** progress: 0 at rest .. 1 fully pulled down. */
        fun onPullSlide(progress: Float)

        /** Horizontal offset in pixels of the sidebar slide. */
        fun setSidebarOffset(offset: Float)
    }

    // ---- Used by CalendarMainActivity (the host of the calendar pages) ----

    /** The host moves its tab bar with the calendar page: vertically (fraction of its height), horizontally and on scroll (pixels). */
    interface DrawerOffsetListener {

        fun onVerticalOffset(v: Float)

        fun onHorizontalOffset(offset: Float)

        fun onScrollOffset(offset: Float)
    }
}
