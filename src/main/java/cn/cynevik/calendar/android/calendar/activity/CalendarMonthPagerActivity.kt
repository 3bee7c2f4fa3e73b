/*
 * Shows a paged month calendar that opens through a shared-element transition and returns the
 * month it ends on to its caller. onCreate reads the year and month extras and builds a
 * CalendarPagerAdapter starting at Int.MAX_VALUE / 2. It also wires a day-tap callback that either
 * slides to a neighbouring month or opens that day's schedules. Theme colours are read into fields
 * before the layout exists and applied once in onStart, guarded by themeRefreshPending. EventBus
 * item changes make the presenter load a year, and the result comes back through onRangeLoaded to
 * merge schedules and redraw the pager's weeks.
 */
package cn.cynevik.calendar.android.calendar.activity

import android.app.Activity
import android.app.SharedElementCallback
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import com.google.android.material.floatingactionbutton.FloatingActionButton
import androidx.core.app.ActivityOptionsCompat
import androidx.viewpager.widget.ViewPager
import androidx.appcompat.app.AppCompatActivity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.calendar.adapter.CalendarPagerAdapter
import cn.cynevik.calendar.android.calendar.contract.CalendarContract
import cn.cynevik.calendar.android.calendar.contract.CalendarDataPresenter
import cn.cynevik.calendar.android.calendar.model.CalendarItem
import cn.cynevik.calendar.android.drawable.ActivityViewFinder
import cn.cynevik.calendar.android.common.dpToPx
import cn.cynevik.calendar.android.common.getDrawable
import cn.cynevik.calendar.android.common.getString2
import cn.cynevik.calendar.android.common.hide
import cn.cynevik.calendar.android.common.registerEventBus
import cn.cynevik.calendar.android.common.show
import cn.cynevik.calendar.android.common.unregisterEventBus
import cn.cynevik.calendar.android.more.settings.AppSettings
import cn.cynevik.calendar.android.more.settings.theme.ThemeAttrs
import cn.cynevik.calendar.android.schedule.activity.ScheduleAddActivity
import cn.cynevik.calendar.android.subscription.activity.SubscriptionPagerActivity
import cn.cynevik.calendar.android.util.ActivityUtils
import cn.cynevik.calendar.android.util.StateDrawables
import cn.cynevik.calendar.android.more.settings.theme.ThemeManager
import com.wm.calendar.model.CalendarDate
import com.wm.calendar.model.CalendarInfo
import com.wm.calendar.model.CalendarStore
import com.wm.calendar.util.CalendarHelper
import com.wm.calendar.util.MonthPosition
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Calendar

class CalendarMonthPagerActivity :
    AppCompatActivity(),
    CalendarContract.ViewContract {

    /**
     * Presenter callback for loadCalendarRange; schedules are merged into CalendarHelper before
     * refreshWeeks so the redrawn weeks include them.
     */
    override fun onRangeLoaded(store: CalendarStore) {
        CalendarHelper.addSchedule(store)
        monthAdapter?.refreshWeeks()
    }

    override fun onDayLoaded(day: CalendarStore) {

    }

    /**
     * Last tapped or chosen day. A day with no details and no events opens its schedule screen
     * only when tapped while it already equals this value, that is, on the second tap.
     */
    private var selectedDay: CalendarInfo? = null
    private val calendarPresenter = CalendarDataPresenter(this)
    /**
     * Holds bit flags: it starts at modeFirst (1), and once or'ed with modeSecond it becomes 3, so
     * the equality check in the enter callback fails from then on.
     */
    private var currentMode = 1 // 状态位，共享元素动画结束后加上 modeSecond
    private val modeFirst = 1
    private val modeSecond = 2
    private val modeThird = 4

    /**
     * Start month from the intent extras, 1-based as the title text and CalendarDate(year, month,
     * 1) use it; both are 0 when the extra is absent.
     */
    private var calendarYear: Int = 0
    private var calendarMonth: Int = 0

    /**
     * Each view is looked up on first access, so none of these may be read before setContentView
     * in onCreate.
     */
    private val monthPagerLazy: ViewPager by lazy {
        ActivityViewFinder(this, R.id.monthPager).findView<ViewPager>()
    }

    private val todayTextLazy: TextView by lazy {
        ActivityViewFinder(this, R.id.tv_today).findView<TextView>()
    }

    private val bookTextLazy: TextView by lazy {
        ActivityViewFinder(this, R.id.tv_book).findView<TextView>()
    }

    private val tvDateLazy: TextView by lazy {
        ActivityViewFinder(this, R.id.tv_date).findView<TextView>()
    }

    private val topRootLazy: View by lazy {
        ActivityViewFinder(this, R.id.top_root).findView<View>()
    }

    private val topLayoutLazy: View by lazy {
        ActivityViewFinder(this, R.id.top_layout).findView<View>()
    }


    private val dayBarLazy: View by lazy {
        ActivityViewFinder(this, R.id.day_bar).findView<View>()
    }

    private val tvDateLabelLazy: TextView by lazy {
        ActivityViewFinder(this, R.id.tv_date).findView<TextView>()
    }

    private val sunTextLazy: TextView by lazy {
        ActivityViewFinder(this, R.id.tv_sun).findView<TextView>()
    }

    private val monTextLazy: TextView by lazy {
        ActivityViewFinder(this, R.id.tv_mon).findView<TextView>()
    }

    private val tueTextLazy: TextView by lazy {
        ActivityViewFinder(this, R.id.tv_tus).findView<TextView>()
    }

    private val wedTextLazy: TextView by lazy {
        ActivityViewFinder(this, R.id.tv_wed).findView<TextView>()
    }

    private val thuTextLazy: TextView by lazy {
        ActivityViewFinder(this, R.id.tv_thu).findView<TextView>()
    }

    private val friTextLazy: TextView by lazy {
        ActivityViewFinder(this, R.id.tv_fri).findView<TextView>()
    }

    private val satTextLazy: TextView by lazy {
        ActivityViewFinder(this, R.id.tv_sat).findView<TextView>()
    }

    private val bookIconLazy: ImageView by lazy {
        ActivityViewFinder(this, R.id.iv_book).findView<ImageView>()
    }

    private val addScheduleLazy: FloatingActionButton by lazy {
        ActivityViewFinder(this, R.id.add_schedule).findView<FloatingActionButton>()
    }

    /**
     * Readable from outside but set only in onCreate; it is null until then, which is why
     * callbacks reach it through ?. calls.
     */
    var monthAdapter: CalendarPagerAdapter? = null
        private set
    private var settings: AppSettings? = null

    companion object {
        /**
         * Starts this screen with a scene transition from shareView under elementName, passing
         * year and month under the same keys that onCreate reads and finishAfterTransition writes
         * back.
         */
        fun startWithSharedElement(
            activity: Activity,
            shareView: View,
            elementName: String,
            year: Int,
            month: Int
        ) {
            val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                activity,
                shareView,
                elementName
            ).toBundle()
            val intent = Intent(activity, CalendarMonthPagerActivity::class.java)
            intent.putExtra("calendar_month", month)
            intent.putExtra("calendar_year", year)
            activity.startActivity(intent, options)
        }
    }

    /**
     * Filled by loadThemeColors before any view exists and held until onStart can apply them.
     */
    private var topLayoutColor: Int = 0
    private var dayBarColor: Int = 0
    private var titleTextColor: Int = 0
    private var dayTextColor: Int = 0
    private var fabTintList: ColorStateList? = null
    private var themeRefreshPending: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate and touches no views, only reading the theme into fields,
        // since the layout is not set yet.
        loadThemeColors()
        super.onCreate(savedInstanceState)
        // Paired with unregisterEventBus in onDestroy; onDataChange receives events only between
        // the two.
        registerEventBus(this)
        settings = AppSettings(this)
        setContentView(R.layout.activity_calendar_month_pager_layout)
        // Toolbar height is status bar plus 44 dp, truncated by toInt: a 63 px status bar plus 44
        // dp at density 2.625 (115.5 px) gives 178.
        topLayout.layoutParams.height = (ActivityUtils.getStatusBarHeight(this) + 44.dpToPx()).toInt()
        val fl = monthPager.layoutParams as FrameLayout.LayoutParams
        // The pager starts 70 dp below the status bar, 26 dp lower than the 44 dp toolbar ends.
        fl.topMargin = (ActivityUtils.getStatusBarHeight(this) + 70.dpToPx()).toInt()
        ThemeManager.get().attach(this).apply()
        // With exclude set to false, these calls take the button off the children-exclusion lists
        // of the return and reenter transitions.
        window.returnTransition.excludeChildren(addScheduleButton, false)
        window.reenterTransition?.excludeChildren(addScheduleButton, false)
        calendarYear = intent.getIntExtra("calendar_year", 0)
        calendarMonth = intent.getIntExtra("calendar_month", 0)
        // Title is the year followed by 年 and the unpadded month followed by 月.
        tvDate.text = "$calendarYear" + "年$calendarMonth" + "月"
        // The adapter gets the first day of the start month, the top colour, and the
        // show-subscriptions flag, which is true when settings is null.
        monthAdapter = CalendarPagerAdapter(
            this,
            CalendarDate(calendarYear, calendarMonth, 1),
            topLayoutColor,
            settings?.isCalendarScheduleShowSubs() ?: true,
            { info: CalendarInfo ->
                if (info.monthPosition == MonthPosition.NEXT_MONTH) {
                    // This local shadows the field and is read from the pager itself.
                    val monthAdapter = monthPager.adapter as CalendarPagerAdapter
                    val currentDate = monthAdapter.calendarViews[monthPager.currentItem]
                    // Day 1 is selected on the page being left, and the tapped day is preselected
                    // on the neighbouring page before scrolling, so the selection is already there
                    // when that page arrives.
                    currentDate?.selectDay(1, false)
                    val nextDate = monthAdapter.calendarViews[monthPager.currentItem + 1]
                    nextDate?.selectDay(info.date.day, false)
                    monthPager.setCurrentItem(monthPager.currentItem + 1, true)
                } else if (info.monthPosition == MonthPosition.PAST_MONTH) {
                    val monthAdapter = monthPager.adapter as CalendarPagerAdapter
                    val currentDate = monthAdapter.calendarViews[monthPager.currentItem]
                    currentDate?.selectDay(1, false)
                    val nextDate = monthAdapter.calendarViews[monthPager.currentItem - 1]
                    nextDate?.selectDay(info.date.day, true)
                    monthPager.setCurrentItem(monthPager.currentItem - 1, true)
                } else {
                    // For a tap in the shown month, a day with neither details nor events that
                    // differs from selectedDay only becomes selected. A day with data, or one
                    // tapped again, opens DaySchedulesActivity.
                    val dayInfo = CalendarHelper.getDayInfo(info.date)
                    if ((dayInfo?.details.isNullOrEmpty() && dayInfo?.events.isNullOrEmpty()) &&
                        info.date.isSameDate(selectedDay?.date).not()
                    ) {
                        selectedDay = info
                        // Leaves only the lambda; selectedDay was already set just above.
                        return@CalendarPagerAdapter
                    }
                    val addScheduleButton = addScheduleButton
                    // The add button is the shared element, under the transition name from
                    // calendar_btn_transition.
                    DaySchedulesActivity.Companion.start(
                        this,
                        addScheduleButton,
                        getString2(R.string.calendar_btn_transition),
                        info
                    )
                }
                // Records the day for neighbour-month taps and for days whose schedule screen was
                // opened.
                selectedDay = info
            }
        )
        monthPager.adapter = monthAdapter
        // Position 1073741823 is the start page, leaving room to page far in both directions.
        monthPager.currentItem = Int.MAX_VALUE / 2
        monthPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // Pages are looked up by pager position; a null entry leaves the title unchanged.
                monthAdapter?.calendarViews?.let {
                    it[monthPager.currentItem]?.let {
                        tvDate.text = "${it.currentCalendarDate.year}年${it.currentCalendarDate.month}月"
                    }
                }
            }
        })
        bookText.setOnClickListener {
            ActivityUtils.startActivity(this, SubscriptionPagerActivity::class.java)
        }
        todayText.setOnClickListener {
            // Redraws the pages and sets the title and selectedDay from the system clock;
            // Calendar.MONTH is zero-based, hence the + 1. The pager position is not changed here.
            monthAdapter?.notifyDataSetChanged()
            val calendar = Calendar.getInstance()
            tvDate.text = "${calendar.get(Calendar.YEAR)}年${calendar.get(Calendar.MONTH) + 1}月"
            selectedDay = CalendarInfo(
                CalendarDate(
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH)
                )
            )
        }
        addScheduleButton.setOnClickListener {
            ActivityUtils.startActivity(this, ScheduleAddActivity::class.java)
        }
        // onSharedElementEnd can run more than once; the flag check shows the toolbar and button
        // only on the first run.
        setEnterSharedElementCallback(object : SharedElementCallback() {
            override fun onSharedElementEnd(
                sharedElementNames: MutableList<String>?,
                sharedElements: MutableList<View>?,
                sharedElementSnapshots: MutableList<View>?
            ) {
                if (currentMode == modeFirst) {
                    show(addScheduleButton)
                    show(topRoot)
                    currentMode = currentMode or modeSecond
                }
            }
        })
        // Flips the stored show-subscriptions flag, treating missing settings as off, then passes
        // the new state to the adapter and refreshes the icon.
        bookIcon.setOnClickListener {
            val showSubs = settings?.isCalendarScheduleShowSubs() ?: false
            val newState = !showSubs
            settings?.setCalendarScheduleShowSubs(newState)
            monthAdapter?.setHighlightToday(newState)
            updateSubscriptionIcon()
        }
        // Sets the icon from the stored flag once at creation.
        updateSubscriptionIcon()
    }

    /**
     * Each getter forwards to its lazy field, so the first read performs the lookup.
     */
    private val topRoot: View
        get() = topRootLazy

    private val monthPager: ViewPager
        get() = monthPagerLazy
    private val todayText: TextView
        get() = todayTextLazy
    private val bookText: TextView
        get() = bookTextLazy
    private val tvDate: TextView
        get() = tvDateLazy

    private val topLayout: View
        get() = topLayoutLazy
    private val dayBar: View
        get() = dayBarLazy
    private val tvDateLabel: TextView
        get() = tvDateLabelLazy
    private val sunText: TextView
        get() = sunTextLazy
    private val monText: TextView
        get() = monTextLazy
    private val tueText: TextView
        get() = tueTextLazy
    private val wedText: TextView
        get() = wedTextLazy
    private val thuText: TextView
        get() = thuTextLazy
    private val friText: TextView
        get() = friTextLazy
    private val satText: TextView
        get() = satTextLazy
    private val bookIcon: ImageView
        get() = bookIconLazy
    private val addScheduleButton: FloatingActionButton
        get() = addScheduleLazy

    /**
     * Builds a fresh Theme from resources, applies the style for the saved app theme without
     * forcing, and reads AppThemeAttrs by fixed index. A missing attribute falls back to
     * colorPrimary or white. The top layout and day bar read the same index, so they get the same
     * colour.
     */
    private fun loadThemeColors() {
        val themeMode = AppSettings(this).appTheme
        val resources = resources
        val theme = resources.newTheme()
        val themeStyle = ThemeAttrs.getThemeStyle(themeMode)
        theme.applyStyle(themeStyle, false)
        val typedArray = theme.obtainStyledAttributes(R.styleable.AppThemeAttrs)
        val primaryColor = typedArray.getColor(
            18,
            cn.cynevik.calendar.android.common.getColor(R.color.colorPrimary)
        )
        // The FAB tint uses the primary colour for both states.
        fabTintList = StateDrawables.createColorStateList(primaryColor, primaryColor)
        topLayoutColor = typedArray.getColor(
            33,
            cn.cynevik.calendar.android.common.getColor(R.color.colorPrimary)
        )
        dayBarColor = typedArray.getColor(
            33,
            cn.cynevik.calendar.android.common.getColor(R.color.colorPrimary)
        )
        titleTextColor = typedArray.getColor(
            13,
            cn.cynevik.calendar.android.common.getColor(R.color.white)
        )
        dayTextColor = typedArray.getColor(
            7,
            cn.cynevik.calendar.android.common.getColor(R.color.white)
        )
        // Recycle after the last read; reading the array after this is not allowed.
        typedArray.recycle()
        // Marks the colours as waiting for onStart, which is the first point where the views
        // exist.
        themeRefreshPending = true
    }

    override fun onStart() {
        super.onStart()
        // The flag is cleared after applying, so later onStart calls, such as returning from
        // another screen, skip this block.
        if (themeRefreshPending) {
            addScheduleButton.backgroundTintList = fabTintList
            topLayout.setBackgroundColor(topLayoutColor)
            dayBar.setBackgroundColor(dayBarColor)
            tvDateLabel.setTextColor(titleTextColor)
            todayText.setTextColor(titleTextColor)
            bookText.setTextColor(titleTextColor)
            monText.setTextColor(dayTextColor)
            tueText.setTextColor(dayTextColor)
            thuText.setTextColor(dayTextColor)
            wedText.setTextColor(dayTextColor)
            friText.setTextColor(dayTextColor)
            satText.setTextColor(dayTextColor)
            sunText.setTextColor(dayTextColor)
            themeRefreshPending = false
        }
    }

    /**
     * Shows the on or off icon from the stored flag; null settings shows off.
     */
    private fun updateSubscriptionIcon() {
        bookIcon.setImageDrawable(
            getDrawable(
                if (settings?.isCalendarScheduleShowSubs() == true) {
                    R.drawable.ic_nav_subs_on
                } else {
                    R.drawable.ic_nav_subs_off
                },
                null
            )
        )
    }

    /**
     * The result carries the pager's current month under the launch keys and is set before super
     * starts the return transition, so the caller receives it.
     */
    override fun finishAfterTransition() {
        monthAdapter?.also {
            var date = it.currentCalendarDate
            val intent = Intent()
            intent.putExtra("calendar_year", date.year)
            intent.putExtra("calendar_month", date.month)
            setResult(Activity.RESULT_OK, intent)
        }
        super.finishAfterTransition()
    }

    /**
     * A fragment back stack entry is popped first. Only when nothing was popped are the toolbar
     * and button hidden before the activity goes back.
     */
    override fun onBackPressed() {
        if (!supportFragmentManager.popBackStackImmediate()) {
            hide(addScheduleButton)
            hide(topRoot)
            super.onBackPressed()
        }
    }

    /**
     * Runs on the main thread. A change to any item reloads its whole year, and the loaded data
     * comes back through onRangeLoaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDataChange(event: CalendarItem) {
        // Converts the item's millis to a year in the default time zone; the range passed is that
        // single year at both ends.
        val date = Calendar.getInstance().also {
            it.timeInMillis = event.timeMillis
        }
        date.get(Calendar.YEAR).also { year ->
            calendarPresenter.loadCalendarRange(year, year)
        }
    }

    /**
     * Unregisters the subscriber registered in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterEventBus(this)
    }


}
