/*
 * Builds a side drawer as one RecyclerView driven by a shared MultiPartAdapter. The list stacks an
 * optional view-type section, schedule categories, calendar display switches, and the phone, bound
 * and subscribed calendars. Setup runs in a fixed order: onCreate creates the settings, the ICS
 * repository and the view models, then observes the models whenever a view lifecycle exists;
 * initViews binds the views; onActivityCreated builds the permission helper, builds the parts once
 * per fragment instance and registers for EventBus. Toggles and menu actions write into the view
 * models, CalendarSwitches and AppSettings, while LiveData and EventBus push changes back into the
 * parts. Subclasses supply the tag, title and page name, and may react to view-type choices and
 * agenda switches.
 */
package cn.cynevik.calendar.android.calendar.drawer

import cn.cynevik.calendar.android.event.CloseDrawerEvent
import cn.cynevik.calendar.android.event.ShowFestivalChangeEvent
import cn.cynevik.calendar.android.event.ShowPlanChangeEvent
import cn.cynevik.calendar.android.event.ShowReminderChangeEvent
import cn.cynevik.calendar.android.event.ShowSubsChangeEvent
import android.Manifest
import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.cynevik.assistant.android.main.WMApplication
import cn.cynevik.assistant.android.main.viewmodel.NavigationBarViewModel
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.base.BaseFragment
import cn.cynevik.calendar.android.bind.activity.BindAccountEditActivity
import cn.cynevik.calendar.android.bind.activity.SubscribeCalendarEditActivity
import cn.cynevik.calendar.android.bind.fragment.CalendarManagerFragment
import cn.cynevik.calendar.android.bind.setting.BindAccount
import cn.cynevik.calendar.android.bind.setting.BindAccountSetting
import cn.cynevik.calendar.android.bind.setting.SubscribeCalendar
import cn.cynevik.calendar.android.bind.setting.SubscribeCalendarSetting
import cn.cynevik.calendar.android.bind.viewmodel.CalendarManagerViewModel
import cn.cynevik.calendar.android.calendar.adapter.part.CalendarViewConfigPart
import cn.cynevik.calendar.android.calendar.adapter.part.SubscribeCalendarPart
import cn.cynevik.calendar.android.calendar.adapter.part.SubscribeCalendarTitlePart
import cn.cynevik.calendar.android.more.settings.activity.CalendarSettingsActivity
import cn.cynevik.calendar.android.schedule.activity.ScheduleSearchActivity
import cn.cynevik.calendar.android.schedule.adapter.part.ScheduleCategoryDividerPart
import cn.cynevik.calendar.android.schedule.adapter.part.ScheduleCategoryPart
import cn.cynevik.calendar.android.schedule.adapter.part.ScheduleCategoryTitlePart
import cn.cynevik.calendar.android.schedule.dialog.ScheduleCategoryDeleteDialog
import cn.cynevik.calendar.android.schedule.dialog.ScheduleCategoryEditDialog
import cn.cynevik.calendar.android.schedule.viewmodel.ScheduleCategoryViewModel
import cn.cynevik.calendar.android.view.MCAlertDialog
import cn.cynevik.widget.adapter.MultiPartAdapter
import com.kyleduo.switchbutton.SwitchButton
import cn.cynevik.calendar.android.more.settings.CalendarSwitches
import io.reactivex.schedulers.Schedulers
import cn.cynevik.calendar.android.util.ActivityUtils
import cn.cynevik.calendar.android.util.EventBusUtils
import cn.cynevik.calendar.android.util.PermissionHelper
import cn.cynevik.calendar.android.util.ToastUtils
import cn.cynevik.calendar.android.util.ViewHelper
import io.reactivex.Single
import io.reactivex.SingleEmitter
import cn.cynevik.calendar.android.view.MenuPopup
import cn.cynevik.calendar.android.bind.ics.SubscribeIcsCalendar
import io.reactivex.android.schedulers.AndroidSchedulers
import cn.cynevik.caldav.entity.CalAccount
import cn.cynevik.calendar.android.util.TimeUtils
import cn.cynevik.calendar.android.bind.ics.SubscribeIcsCalendarRepository
import cn.cynevik.caldav.CalDavServer
import cn.cynevik.calendar.android.bind.setting.CalendarSetting
import cn.cynevik.calendar.android.schedule.model.ScheduleCategory
import cn.cynevik.calendar.android.event.AndroidScheduleChangeEvent
import org.greenrobot.eventbus.Subscribe
import cn.cynevik.calendar.android.more.settings.AppSettings
import cn.cynevik.calendar.android.util.CalendarColorUtils
import cn.cynevik.calendar.android.schedule.category.ScheduleCategoryColors
import org.greenrobot.eventbus.ThreadMode
import java.util.concurrent.TimeUnit
import kotlin.math.max

/**
 * Implements PermissionHelper.Host so the read-calendar permission helper can use this fragment,
 * returned by getHostFragment, to request the permission and receive the result.
 */
abstract class AbstractDrawerFragment : BaseFragment(), PermissionHelper.Host {

    private lateinit var topFitStatusBarView: View
    private lateinit var tvDrawerTitle: TextView
    private lateinit var rvList: RecyclerView
    private lateinit var calendarSettings: View
    private lateinit var ivSearch: ImageView
    private lateinit var tvFinished: TextView
    private lateinit var drawerBottomSpace: View

    private lateinit var drawerViewModel: DrawerViewModel
    private lateinit var scheduleCategoryViewModel: ScheduleCategoryViewModel
    private lateinit var calendarManagerViewModel: CalendarManagerViewModel
    private lateinit var navigationBarViewModel: NavigationBarViewModel

    /**
     * Stays null when isViewTypeEnabled returns false, because setupViewTypePart then never runs;
     * the LiveData observer and the listeners check for null for that reason.
     */
    private var viewTypePart: ViewTypePart? = null
    private lateinit var scheduleCategoryPart: ScheduleCategoryPart
    private lateinit var calendarViewConfigPart: CalendarViewConfigPart
    /**
     * The list order must match the item ids 0 to 3 (holiday, subscribed events, reminders,
     * to-dos), because the EventBus handlers below reach an item by list index, not by id.
     */
    private lateinit var calendarViewConfigItems: List<CalendarViewConfigPart.CalendarConfigItem>
    private lateinit var subscribeCalendarPart: SubscribeCalendarPart
    private lateinit var commonSettingsSharePrefs: AppSettings
    private lateinit var readCalendarPermissionHelper: PermissionHelper<Fragment>
    private lateinit var subscribeIcsCalendarRepository: SubscribeIcsCalendarRepository

    /**
     * Every part is built on this one adapter, and each part's block of rows appears in the order
     * of the addPart calls in setupPartAdapter.
     */
    private val partAdapter = MultiPartAdapter()

    /**
     * Read in onCreate to scope the category view model and the visible-calendar key, so it must
     * not depend on views or on arguments set later.
     */
    protected abstract fun getDrawerTag(): String
    protected abstract fun getDrawerTitle(): String

    protected fun getCommonSettings(): AppSettings = commonSettingsSharePrefs

    /**
     * When false, neither the view-type title nor the view-type rows are added and viewTypePart
     * stays null.
     */
    protected open fun isViewTypeEnabled(): Boolean = true

    /**
     * This hook and the three below give the initial visibility and checked state of the daily and
     * weekly agenda switches; they are read only once, when ViewTypePart is built.
     */
    protected open fun isDailyAgendaSwitchVisible(): Boolean = false

    protected open fun isDailyAgendaChecked(): Boolean = false

    protected open fun isWeeklyAgendaSwitchVisible(): Boolean = false

    protected open fun isWeeklyAgendaChecked(): Boolean = false

    /**
     * Final because initViews looks up fixed ids that must exist in this layout.
     */
    final override fun getLayoutId(): Int {
        return R.layout.fragment_schedule_drawer_frame
    }

    /**
     * Returns the status-bar spacer, which exists only after initViews has run.
     */
    override fun getTitleBarView(): View {
        return topFitStatusBarView
    }

    /**
     * Looks up all views first, because initDrawerViews uses the lateinit fields assigned here.
     */
    override fun initViews() {
        topFitStatusBarView = findViewByIdNoNull(R.id.top_fit_status_bar_view)
        tvDrawerTitle = findViewByIdNoNull(R.id.tv_drawer_title)
        ivSearch = findViewByIdNoNull(R.id.iv_search)
        tvFinished = findViewByIdNoNull(R.id.tv_finished)
        rvList = findViewByIdNoNull(R.id.rv_list)
        calendarSettings = findViewByIdNoNull(R.id.calendar_settings)
        drawerBottomSpace = findViewByIdNoNull(R.id.drawer_bottom_space)
        initDrawerViews()
    }

    /**
     * The 500 ms timer emits on the main thread and then posts the page event; the returned
     * subscription is not kept.
     */
    @SuppressLint("CheckResult")
    protected fun trackPageEventDelayed() {
        Single.timer(500L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { _ -> trackPageEvent() }
    }

    /**
     * Posts CloseDrawerEvent with the subclass page name; it is called after the drawer starts
     * another activity.
     */
    protected fun trackPageEvent() {
        CloseDrawerEvent.post(getPageName())
    }

    protected abstract fun getPageName(): String

    /**
     * Runs after initViews. The permission helper is built before the parts because its callbacks
     * touch subscribeCalendarPart. EventBus registration comes last because the handlers read
     * calendarViewConfigItems, which only exists after setupPartAdapter.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupPermissionHelper()
        // When the view is recreated for the same fragment instance, the existing parts and their
        // state are kept, and initDrawerViews reattaches the same adapter to the new RecyclerView.
        if (!::scheduleCategoryPart.isInitialized) {
            setupPartAdapter()
        }
        setupCalendarSettings()
        // Paired with the unregister in onDestroyView, so events only arrive while a view exists.
        EventBusUtils.register(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Settings, repository and view models are created before any view, so initViews and
        // onActivityCreated can rely on them.
        this.commonSettingsSharePrefs = AppSettings(context)
        val dao = WMApplication.getApp().daoSession.subscribeIcsCalendarDao
        subscribeIcsCalendarRepository = SubscribeIcsCalendarRepository(dao)
        initViewModels()
        // Uses the fragment as the owner of this outer observer. Each new view lifecycle installs
        // fresh observers bound to that view, and the null value seen while no view exists is
        // skipped.
        viewLifecycleOwnerLiveData.observe(this) { viewLifecycleOwner ->
            if (viewLifecycleOwner != null) {
                observeViewModels(viewLifecycleOwner)
            }
        }
    }

    /**
     * Undoes the registration from onActivityCreated and clears viewCache; the parts themselves
     * survive for the next view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        EventBusUtils.unregister(this)
        clearViewCache()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The helper checks the request code itself, so results meant for other requests pass
        // through without effect.
        readCalendarPermissionHelper.handleRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * This handler and the three below keep the switches in step with changes made elsewhere. They
     * rebind a row only when the event differs from the current state: for example, if item 0 is
     * already checked and the event is true, nothing happens.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowFestivalChangeEvent(event: ShowFestivalChangeEvent) {
        if (calendarViewConfigItems[0].getChecked() != event.isChecked) {
            calendarViewConfigItems[0].setChecked(event.isChecked)
            calendarViewConfigPart.notifyItemChangedById(calendarViewConfigItems[0].id)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowSubsChangeEvent(event: ShowSubsChangeEvent) {
        if (calendarViewConfigItems[1].getChecked() != event.isChecked) {
            calendarViewConfigItems[1].setChecked(event.isChecked)
            calendarViewConfigPart.notifyItemChangedById(calendarViewConfigItems[1].id)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowReminderChangeEvent(event: ShowReminderChangeEvent) {
        if (calendarViewConfigItems[2].getChecked() != event.isChecked) {
            calendarViewConfigItems[2].setChecked(event.isChecked)
            calendarViewConfigPart.notifyItemChangedById(calendarViewConfigItems[2].id)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowPlanChangeEvent(event: ShowPlanChangeEvent) {
        if (calendarViewConfigItems[3].getChecked() != event.isChecked) {
            calendarViewConfigItems[3].setChecked(event.isChecked)
            calendarViewConfigPart.notifyItemChangedById(calendarViewConfigItems[3].id)
        }
    }

    /**
     * Must run before setupPartAdapter, which reads scheduleCategoryViewModel; both the category
     * model and the visible calendar key are keyed by the same drawer tag.
     */
    private fun initViewModels() {
        // The drawer tag is read here in onCreate, so subclasses must provide it before any view exists.
        drawerViewModel = getActivityViewModel(DrawerViewModel::class.java)
        scheduleCategoryViewModel = getActivityViewModel(ScheduleCategoryViewModel::class.java)
        scheduleCategoryViewModel.initTag(getDrawerTag())
        calendarManagerViewModel = getActivityViewModel(CalendarManagerViewModel::class.java)
        calendarManagerViewModel.setVisibleCalendarKey(getDrawerTag())
        navigationBarViewModel = NavigationBarViewModel.obtain(requireActivity())
    }

    /**
     * Called once per view lifecycle; every observer uses that owner, so the observers are removed
     * when the view is destroyed.
     */
    private fun observeViewModels(viewLifecycleOwner: LifecycleOwner) {
        // View types: 0 = month, 5 = daily agenda, 4 = weekly agenda
        drawerViewModel.viewTypeLiveData.observe(viewLifecycleOwner) { viewType ->
            if (viewType != null && viewTypePart != null) {
                // Maps a view type to a row: 0 goes to row 0, 5 to row 1 and 4 to row 2, which is
                // the inverse of the click mapping in setupViewTypePart. Any other value leaves
                // the selection unchanged; for example, a value of 5 highlights the daily agenda
                // row.
                when (viewType) {
                    0 -> {
                        viewTypePart!!.selectPosition(0)
                    }

                    4 -> {
                        viewTypePart!!.selectPosition(2)
                    }

                    5 -> {
                        viewTypePart!!.selectPosition(1)
                    }
                }
            }
        }
        scheduleCategoryViewModel.categories.observe(viewLifecycleOwner) {
            // A null list is turned into an empty one, so the category rows are cleared rather
            // than left stale.
            scheduleCategoryPart.updateData(it ?: listOf())
        }
        // A null list is ignored, so the previous calendar rows stay visible.
        calendarManagerViewModel.calendars.observe(viewLifecycleOwner) { accounts ->
            if (accounts != null) {
                subscribeCalendarPart.updateItems(buildSubscribeCalendarItems(accounts))
            }
        }
        navigationBarViewModel.getBottomInsetLiveData().observe(viewLifecycleOwner) {
            // Passes the bottom inset to ViewHelper so the spacer at the end of the drawer follows
            // the navigation bar height.
            ViewHelper.setBottomSpace(drawerBottomSpace, it)
        }
    }

    /**
     * Runs on every view creation, so each new RecyclerView gets a layout manager and the same
     * shared adapter.
     */
    private fun initDrawerViews() {
        tvDrawerTitle.text = getDrawerTitle()
        ivSearch.setOnClickListener {
            ActivityUtils.start(activity, ScheduleSearchActivity::class.java)
            trackPageEventDelayed()
        }
        rvList.layoutManager = LinearLayoutManager(requireContext())
        rvList.adapter = partAdapter
    }

    /**
     * The phone calendar row is added first and built without a tag, so it is always at position
     * 0; the checked listener and setPhoneCalendarSync depend on that. The other rows follow the
     * order of the settings. For example, one BindAccountSetting with two accounts and one
     * SubscribeCalendarSetting with one calendar gives 4 rows: phone, account, account,
     * subscription. Settings of any other type are skipped.
     */
    private fun buildSubscribeCalendarItems(calendarSettings: List<CalendarSetting>): List<SubscribeCalendarPart.SubscribeCalendarItem> {
        val subscribeCalendarItems: MutableList<SubscribeCalendarPart.SubscribeCalendarItem> =
            ArrayList()
        // 手机日程
        subscribeCalendarItems.add(
            SubscribeCalendarPart.SubscribeCalendarItem(
                "手机日程", CalendarColorUtils.toColor(0),
                getCommonSettings().isPhoneCalendarEnabled
            )
        )
        // 绑定的帐号、日历
        for (calendarSetting in calendarSettings) {
            if (calendarSetting is BindAccountSetting) {
                addBindAccountItems(calendarSetting, subscribeCalendarItems)
            } else if (calendarSetting is SubscribeCalendarSetting) {
                addSubscribeCalendarItems(calendarSetting, subscribeCalendarItems)
            }
        }
        return subscribeCalendarItems
    }

    /**
     * Each account becomes a row that is checked when the setting does not hide it; the account
     * object is kept as the tag so toggles and the long-press menu know their target.
     */
    private fun addBindAccountItems(
        setting: BindAccountSetting,
        subscribeCalendarItems: MutableList<SubscribeCalendarPart.SubscribeCalendarItem>
    ) {
        val bindAccounts = setting.bindAccounts
        val items: MutableList<SubscribeCalendarPart.SubscribeCalendarItem> = java.util.ArrayList()
        for (bindAccount in bindAccounts) {
            items.add(
                SubscribeCalendarPart.SubscribeCalendarItem(
                    bindAccount.name,
                    bindAccount.color,
                    !setting.isHide(bindAccount),
                    bindAccount
                )
            )
        }
        subscribeCalendarItems.addAll(items)
    }

    /**
     * Same as addBindAccountItems but for subscribed calendars: the checked state is the inverse
     * of isHide, and the calendar object is kept as the tag.
     */
    private fun addSubscribeCalendarItems(
        setting: SubscribeCalendarSetting,
        subscribeCalendarItems: MutableList<SubscribeCalendarPart.SubscribeCalendarItem>
    ) {
        val subscribeCalendars = setting.subscribeCalendars
        val items: MutableList<SubscribeCalendarPart.SubscribeCalendarItem> = ArrayList()
        for (subscribeCalendar in subscribeCalendars) {
            items.add(
                SubscribeCalendarPart.SubscribeCalendarItem(
                    subscribeCalendar.name,
                    subscribeCalendar.color,
                    !setting.isHide(subscribeCalendar),
                    subscribeCalendar
                )
            )
        }
        subscribeCalendarItems.addAll(items)
    }

    /**
     * Initial states come from CalendarSwitches. The listener first updates the item so it matches
     * the switch, then writes the new value back to the switch selected by the item id.
     */
    private fun setupCalendarViewConfigPart() {
        val showFestival = CalendarSwitches.holiday
        val showSubs = CalendarSwitches.subscribe
        val showReminder = CalendarSwitches.reminder
        val showPlan = CalendarSwitches.todo
        calendarViewConfigItems = listOf(
            CalendarViewConfigPart.CalendarConfigItem(0, "节假日", showFestival),
            CalendarViewConfigPart.CalendarConfigItem(1, "订阅事件", showSubs),
            CalendarViewConfigPart.CalendarConfigItem(2, "提醒日", showReminder),
            CalendarViewConfigPart.CalendarConfigItem(3, "待办", showPlan),
        )
        calendarViewConfigPart = CalendarViewConfigPart(partAdapter, calendarViewConfigItems)
        calendarViewConfigPart.setCheckedListener(object : CalendarViewConfigPart.OnItemCheckedListener {
            override fun onItemChecked(item: CalendarViewConfigPart.CalendarConfigItem, isChecked: Boolean) {
            item.setChecked(isChecked)
            // Ids 0 to 3 match the order used in calendarViewConfigItems and in the EventBus
            // handlers.
            when (item.id) {
                0 -> {
                    CalendarSwitches.holiday = isChecked
                }

                1 -> {
                    CalendarSwitches.subscribe = isChecked
                }

                2 -> {
                    CalendarSwitches.reminder = isChecked
                }

                3 -> {
                    CalendarSwitches.todo = isChecked
                }
            }
            }
        })
    }

    /**
     * The rows are month, daily agenda and weekly agenda. The agenda rows take their switch
     * visibility and state from the subclass hooks, while the month row keeps the default of no
     * switch.
     */
    private fun setupViewTypePart() {
        viewTypePart = ViewTypePart(
            partAdapter, listOf(
                ViewTypePart.ViewTypeItem(R.drawable.ic_month_view, "月历视图"),
                ViewTypePart.ViewTypeItem(R.drawable.ic_daily_agenda, "每日安排", isDailyAgendaSwitchVisible(), isDailyAgendaChecked()),
                ViewTypePart.ViewTypeItem(R.drawable.ic_weekly_agenda, "每周安排", isWeeklyAgendaSwitchVisible(), isWeeklyAgendaChecked())
            )
        )
        viewTypePart?.setOnItemClickListener { position ->
            viewTypePart?.selectPosition(position)
            when (position) {
                0 -> onViewTypeSelected(0)
                1 -> onViewTypeSelected(5)
                2 -> onViewTypeSelected(4)
            }
        }
        // Only positions 1 and 2 are forwarded; a switch event from any other row is ignored.
        viewTypePart?.setOnSwitchCheckedListener { position, isChecked ->
            if (position == 1) {
                onDailyAgendaSwitched(isChecked)
            } else if (position == 2) {
                onWeeklyAgendaSwitched(isChecked)
            }
        }
    }

    /**
     * Receives the view type value (0, 5 or 4) from a row click; the default does nothing.
     */
    protected open fun onViewTypeSelected(viewType: Int) {
        // Override in subclass if needed
    }

    /**
     * Receives a user change of the daily agenda switch; the default does nothing.
     */
    protected open fun onDailyAgendaSwitched(isOn: Boolean) {
        // Override in subclass if needed
    }

    /**
     * Receives a user change of the weekly agenda switch; the default does nothing.
     */
    protected open fun onWeeklyAgendaSwitched(isOn: Boolean) {
        // Override in subclass if needed
    }

    /**
     * Starts with whatever categories are already loaded, or an empty list; the categories
     * observer replaces the data later.
     */
    private fun setupScheduleCategoryPart() {
        val categories = scheduleCategoryViewModel.categories.value ?: listOf()
        scheduleCategoryPart = ScheduleCategoryPart(partAdapter, categories)
        scheduleCategoryPart.setCheckedListener { scheduleCategoryEntity, isShow ->
            if (scheduleCategoryViewModel.categories.value == null) {
                return@setCheckedListener
            }
            // When shown, the entity goes to addCategory; when hidden, it goes to replaceCategory.
            if (isShow) {
                scheduleCategoryViewModel.addCategory(scheduleCategoryEntity)
            } else {
                scheduleCategoryViewModel.replaceCategory(scheduleCategoryEntity)
            }
        }
        // In drag mode the search icon is swapped for a done button whose click commits the new
        // order to the view model. Normal mode restores the search icon, and any other mode leaves
        // both as they are.
        scheduleCategoryPart.setModeListener { mode ->
            when (mode) {
                ScheduleCategoryPart.DisplayMode.NORMAL -> {
                    ivSearch.visibility = View.VISIBLE
                    tvFinished.visibility = View.GONE
                }

                ScheduleCategoryPart.DisplayMode.DRAG -> {
                    ivSearch.visibility = View.GONE
                    tvFinished.visibility = View.VISIBLE
                    tvFinished.setOnClickListener {
                        scheduleCategoryPart.commitDrag { newOrders ->
                            scheduleCategoryViewModel.reorder(newOrders)
                        }
                    }
                }

                else -> {}
            }
        }
        // Returns true, so the long press is consumed once the category menu is shown.
        scheduleCategoryPart.setLongClickListener { position: Int, itemView: View -> showCategoryMenu(position, itemView); true }
    }

    /**
     * Starts empty; the calendars observer fills it through updateItems.
     */
    private fun setupSubscribeCalendarPart() {
        subscribeCalendarPart = SubscribeCalendarPart(partAdapter, emptyList())
        subscribeCalendarPart.setCheckedListener(object : SubscribeCalendarPart.OnSubscribeCheckedListener {
            override fun onCheckedChanged(item: SubscribeCalendarPart.SubscribeCalendarItem, position: Int, isChecked: Boolean) {
            // Position 0 is the phone calendar row added first by buildSubscribeCalendarItems;
            // every other row hides or shows its account or subscription.
            if (position == 0) {
                // 手机日历
                onCalendarSwitchChanged(isChecked)
            } else {
                onAccountVisibilityChanged(item, isChecked)
            }
            }
        })
        subscribeCalendarPart.setLongClickListener(object : SubscribeCalendarPart.OnItemLongClickListener {
            override fun onItemLongClick(item: SubscribeCalendarPart.SubscribeCalendarItem, view: View): Boolean {
            // Rows without a tag get no menu and do not consume the long press.
            return if (item.tag == null) {
                false // 无菜单
            } else {
                showSubscribeCalendarMenu(item, view)
                true
            }
            }
        })
    }

    /**
     * Turning the switch off while sync is on disables sync at once. Turning it on while sync is
     * off only requests the permission; sync is enabled by the helper's granted callback. If the
     * switch already matches the setting, nothing happens.
     */
    private fun onCalendarSwitchChanged(isSwitchOn: Boolean) {
        if (!isSwitchOn && getCommonSettings().isPhoneCalendarEnabled) {
            setPhoneCalendarSync(false)
        } else if (isSwitchOn && !getCommonSettings().isPhoneCalendarEnabled) {
            readCalendarPermissionHelper.requestPermission()
        }
    }

    /**
     * The switch state is inverted into a hidden flag, so switching a row off hides that account
     * or subscription.
     */
    private fun onAccountVisibilityChanged(
        item: SubscribeCalendarPart.SubscribeCalendarItem,
        isSwitchOn: Boolean
    ) {
        val tag = item.tag
        if (tag is BindAccount) {
            calendarManagerViewModel.setBindAccountHidden(tag, !isSwitchOn)
        }
        if (tag is SubscribeCalendar) {
            calendarManagerViewModel.setSubscribeCalendarHidden(tag, !isSwitchOn)
        }
    }

    /**
     * Updates the setting, the row 0 switch and the app tasks together, and posts
     * AndroidScheduleChangeEvent in both directions so listeners reload.
     */
    private fun setPhoneCalendarSync(isSwitchOn: Boolean) {
        if (isSwitchOn) {
            getCommonSettings().isPhoneCalendarEnabled = true
            subscribeCalendarPart.setItemChecked(0, true)
            WMApplication.getApp().startTaskIfNeeded()
            AndroidScheduleChangeEvent.post()
        } else {
            getCommonSettings().isPhoneCalendarEnabled = false
            subscribeCalendarPart.setItemChecked(0, false)
            WMApplication.getApp().stopTasks()
            AndroidScheduleChangeEvent.post()
        }
    }

    /**
     * The setup calls must run before the addPart calls, which use the parts they create. The
     * resulting order is the view-type title and rows (when enabled), the category title, the
     * categories, the divider, the display switches, the calendar title and the calendars.
     */
    private fun setupPartAdapter() {
        val titlePart = ScheduleCategoryTitlePart(requireContext(), partAdapter, scheduleCategoryViewModel)
        setupScheduleCategoryPart()
        setupCalendarViewConfigPart()
        setupSubscribeCalendarPart()
        val scheduleCategoryDividerPart = ScheduleCategoryDividerPart(partAdapter)
        if (isViewTypeEnabled()) {
            val viewTypeTitlePart = ViewTypeTitlePart(partAdapter)
            setupViewTypePart()
            partAdapter.addPart(viewTypeTitlePart)
            partAdapter.addPart(viewTypePart!!)
        }
        val subscribeCalendarTitlePart = SubscribeCalendarTitlePart(requireContext(), partAdapter)
        partAdapter.addPart(titlePart)
        partAdapter.addPart(scheduleCategoryPart)
        partAdapter.addPart(scheduleCategoryDividerPart)
        partAdapter.addPart(calendarViewConfigPart)
        partAdapter.addPart(subscribeCalendarTitlePart)
        partAdapter.addPart(subscribeCalendarPart)
    }

    /**
     * Delete is offered only when more than one category is loaded. For example, with a single
     * category the menu shows only edit and sort, so the last category cannot be removed here.
     */
    private fun showCategoryMenu(position: Int, view: View) {
        val popupMenu =
            MenuPopup(context)
                .addItem(0, "编辑分类", R.drawable.ic_edit)
                .addItem(1, "分类排序", R.drawable.ic_drag_24)
        val categories = scheduleCategoryViewModel.categories.value
        if (categories != null && categories.size > 1) {
            popupMenu.addItem(2, "删除分类", R.drawable.ic_close)
        }
        popupMenu.build().setOnItemClickListener { menuItem ->
            val tempCategories = scheduleCategoryViewModel.categories.value ?: return@setOnItemClickListener
            // The long-pressed position is used as an index into the category list as it stands
            // when the menu item is clicked.
            val category = tempCategories[position]
            when (menuItem.id) {
                0 -> {
                    showEditCategoryDialog(category)
                }

                1 -> {
                    scheduleCategoryPart.enterDragMode()
                }

                2 -> {
                    showDeleteCategoryDialog(category)
                }
            }
        }.show(view)
    }

    private fun showEditCategoryDialog(scheduleCategory: ScheduleCategory) {
        val name = scheduleCategory.name
        // max clamps any negative index from toIndex to 0, so the dialog always opens with a valid
        // color choice.
        val colorIndex = max(0, CalendarColorUtils.toIndex(ScheduleCategoryColors.getColor(scheduleCategory)))
        ScheduleCategoryEditDialog.create(requireContext())
            .setTitleRes(R.string.edit_category)
            .setHint(R.string.input_category_name)
            .setContent(scheduleCategory.name)
            .setColorType(colorIndex)
            .setOnSubmitListener { dialog: DialogInterface, isSubmit: Boolean, content: String, colorTypeIndex: Int ->
                if (!isSubmit || TextUtils.isEmpty(content)) {
                    return@setOnSubmitListener
                }
                if (name == content.trim().toString() && colorIndex == colorTypeIndex) {
                    dialog.dismiss()
                    return@setOnSubmitListener
                }
                // The changes are made on scheduleCategory.copy() and handed to update, instead of
                // editing the object the LiveData list holds.
                val category = scheduleCategory.copy()
                category.name = content
                ScheduleCategoryColors.setColor(category, CalendarColorUtils.toColor(colorTypeIndex))
                scheduleCategoryViewModel.update(category)
                dialog.dismiss()
            }
            .show()
    }

    /**
     * The dialog receives the full category list so it can offer merge targets. Merge and
     * delete-all are both delegated to the view model.
     */
    private fun showDeleteCategoryDialog(scheduleCategory: ScheduleCategory) {
        val categories = scheduleCategoryViewModel.categories.value ?: listOf()
        ScheduleCategoryDeleteDialog(
            requireContext(),
            scheduleCategory, categories,
            object : ScheduleCategoryDeleteDialog.CategoryActionListener {
                override fun onMerge(deleteCategory: ScheduleCategory, mergeToCategory: ScheduleCategory) {
                    scheduleCategoryViewModel.merge(deleteCategory, mergeToCategory)
                }

                override fun onDeleteAll(scheduleCategory: ScheduleCategory) {
                    scheduleCategoryViewModel.delete(scheduleCategory)
                }
            }).showBoundTo(this)
    }

    /**
     * Opening the settings screen also triggers the delayed page event, the same way the search
     * icon does.
     */
    @SuppressLint("CheckResult")
    private fun setupCalendarSettings() {
        calendarSettings.setOnClickListener {
            ActivityUtils.start(activity, CalendarSettingsActivity::class.java)
            trackPageEventDelayed()
        }
    }

    override fun getHostFragment(): Fragment {
        return this
    }

    /**
     * If the permission is refused, row 0 is unchecked so the switch goes back to off. If it is
     * granted, phone calendar sync is turned on through setPhoneCalendarSync.
     */
    private fun setupPermissionHelper() {
        val rationale = PermissionHelper.Rationale(
            "最美日历将会用到您的日历权限",
            "用于获取手机日历日程，将手机日程保存到最美日历，从而可以在最美日历查看手机日程。"
        )
        readCalendarPermissionHelper = PermissionHelper<Fragment>(
            this,
            Manifest.permission.READ_CALENDAR,
            16,
            "需要日历权限，是否授予\"最美日历\"日历权限？",
            "无日历权限",
            rationale,
            { subscribeCalendarPart.setItemChecked(0, false) },
            { _, _ -> setPhoneCalendarSync(true) }
        )
    }

    private fun editBindAccount(account: BindAccount) {
        BindAccountEditActivity.start(requireContext(), account)
    }

    /**
     * The account is deleted only from the positive button, after the dialog is dismissed.
     */
    private fun confirmDeleteAccount(account: BindAccount) {
        MCAlertDialog.create(requireContext())
            .setMessageText("是否删除帐号？")
            .setPositiveButton("确定") { dialog, _ ->
                dialog.dismiss()
                deleteBindAccount(account)
            }
            .show()
    }

    /**
     * The toast is shown from the completion callback passed to the view model.
     */
    private fun deleteBindAccount(account: BindAccount) {
        calendarManagerViewModel.deleteBindAccount(account) {
            ToastUtils.showToast(context, "删除成功")
        }
    }

    private fun editSubscribeCalendar(calendar: SubscribeCalendar) {
        SubscribeCalendarEditActivity.start(requireContext(), calendar)
    }

    private fun confirmDeleteSubscribeCalendar(calendar: SubscribeCalendar) {
        MCAlertDialog.create(requireContext())
            .setMessageText("是否删除帐号？")
            .setPositiveButton("确定") { dialog, _ ->
                dialog.dismiss()
                deleteSubscribeCalendar(calendar)
            }
            .show()
    }

    private fun deleteSubscribeCalendar(calendar: SubscribeCalendar) {
        calendarManagerViewModel.deleteSubscribeCalendar(calendar) { ToastUtils.showToast(context, "删除成功") }
    }

    /**
     * Rebuilds a CalDav account from the stored credentials on the default host and registers it;
     * the sync callback receives the outcome.
     */
    private fun addBindAccount(bindAccount: BindAccount) {
        val account = CalAccount()
        account.account = bindAccount.account
        account.password = bindAccount.password
        account.server = CalDavServer.defaultHost()
        calendarManagerViewModel.calDavClient.addAccount(
            account,
            CalendarManagerFragment.AccountSyncCallback(requireContext(), calendarManagerViewModel.calDavClient)
        )
    }

    /**
     * Runs on the io scheduler. If no CalDav account matches the bound account, it is added
     * instead of synced. Both subscriber handlers are empty, so the emitted value and any error
     * are dropped.
     */
    private fun syncBindAccount(bindAccount: BindAccount) {
        Single.create { emitter: SingleEmitter<Boolean> ->
            val account = calendarManagerViewModel.findCalDavAccount(bindAccount)
            if (account == null) {
                addBindAccount(bindAccount)
                emitter.onSuccess(false)
                return@create
            }
            calendarManagerViewModel.calDavClient.sync(
                account,
                CalendarManagerFragment.SyncResultListener(requireContext(), true)
            )
            emitter.onSuccess(true)
        }.subscribeOn(Schedulers.io())
            .subscribe({ _ -> }, { _ -> })
    }

    /**
     * Runs on the io scheduler and finds the stored ICS calendar by URL. If none exists, the
     * calendar is subscribed anew; otherwise it is synced. The emitted value is not used.
     */
    private fun syncSubscribeCalendar(subscribeCalendar: SubscribeCalendar) {
        Single.create { emitter: SingleEmitter<Boolean> ->
            val icsCalendar =
                subscribeIcsCalendarRepository.findByUrl(subscribeCalendar.url)
            if (icsCalendar == null) {
                addSubscribeCalendar(subscribeCalendar)
                emitter.onSuccess(true)
                return@create
            }
            calendarManagerViewModel.subscribeCalendarManager.sync(
                icsCalendar,
                CalendarManagerFragment.SubscribeIcsSyncListener(requireContext())
            )
            emitter.onSuccess(true)
        }.subscribeOn(Schedulers.io())
            .subscribe({ _ -> }, { _ -> })
    }

    /**
     * Creates a new ICS entity stamped with the current time and the subscription URL, then
     * subscribes it through the manager.
     */
    private fun addSubscribeCalendar(subscribeCalendar: SubscribeCalendar) {
        val calendar = SubscribeIcsCalendar()
        calendar.updateTime = TimeUtils.getCurrentTime()
        calendar.url = subscribeCalendar.url
        calendarManagerViewModel.subscribeCalendarManager.subscribe(
            calendar,
            CalendarManagerFragment.SubscribeIcsSyncListener(requireContext())
        )
    }

    /**
     * Menu ids are 0 for manual sync, 1 for edit and 2 for delete; onSubscribeCalendarMenuSelected
     * dispatches on these ids.
     */
    private fun showSubscribeCalendarMenu(
        item: SubscribeCalendarPart.SubscribeCalendarItem,
        view: View
    ) {
        MenuPopup(context)
            .addItem(0, "手动同步", R.drawable.ic_sync_data)
            .addItem(1, "编辑", R.drawable.ic_edit)
            .addItem(2, "删除", R.drawable.ic_close)
            .build()
            .setOnItemClickListener { menuItem ->
                onSubscribeCalendarMenuSelected(item, menuItem.id)
            }
            .show(view)
    }

    /**
     * Routes the same menu id to account or subscription actions depending on the tag type; an
     * item with no tag, or a tag of any other type, does nothing.
     */
    private fun onSubscribeCalendarMenuSelected(item: SubscribeCalendarPart.SubscribeCalendarItem, menuId: Int) {
        val tag = item.tag ?: return
        if (tag is BindAccount) {
            when (menuId) {
                0 -> {
                    syncBindAccount(tag)
                }

                1 -> {
                    editBindAccount(tag)
                }

                2 -> {
                    confirmDeleteAccount(tag)
                }
            }
        } else if (tag is SubscribeCalendar) {
            when (menuId) {
                0 -> {
                    syncSubscribeCalendar(tag)
                }

                1 -> {
                    editSubscribeCalendar(tag)
                }

                2 -> {
                    confirmDeleteSubscribeCalendar(tag)
                }
            }
        }
    }

    /**
     * Emptied in onDestroyView, so any views stored here do not outlive the view they came from.
     */
    val viewCache: MutableMap<Int, View> = mutableMapOf()

    fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * selectedPosition is -1 until a row is chosen. checkedStates starts from each item's checked
     * flag and then tracks user changes, so rebinding a row restores its switch.
     */
    class ViewTypePart(
        adapter: MultiPartAdapter,
        private val items: List<ViewTypeItem>
    ) :
        MultiPartAdapter.Part(adapter) {
        private var selectedPosition = -1
        private val checkedStates = BooleanArray(items.size) { items[it].checked }
        private var onItemClickListener: ((Int) -> Unit)? = null
        private var onSwitchCheckedListener: ((Int, Boolean) -> Unit)? = null

        override fun getCount(): Int {
            return items.size
        }

        /**
         * The click and switch listeners resolve the row position when they fire, not when the row
         * is bound, so they stay correct if the part's rows shift.
         */
        override fun bindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            if (viewHolder !is ViewHolder) {
                return
            }
            val item = items[position]
            viewHolder.iconView?.setImageResource(item.iconRes)
            viewHolder.titleView?.text = item.title
            viewHolder.itemView.isSelected = position == selectedPosition
            viewHolder.itemView.setOnClickListener { onItemClickListener?.invoke(getPositionInPart(viewHolder)) }
            viewHolder.setSwitchVisible(item.switchVisible)
            if (item.switchVisible) {
                // The old listener is removed before isChecked is set, so restoring the stored
                // state during binding does not report a change.
                viewHolder.switchButton.setOnCheckedChangeListener(null)
                viewHolder.switchButton.isChecked = checkedStates[position]
                viewHolder.switchButton.setOnCheckedChangeListener { _, isChecked ->
                    val switchPosition = getPositionInPart(viewHolder)
                    checkedStates[switchPosition] = isChecked
                    onSwitchCheckedListener?.invoke(
                        switchPosition,
                        isChecked
                    )
                }
            }
        }

        override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
            val layoutInflater = LayoutInflater.from(parent.context)
            val view = layoutInflater.inflate(R.layout.part_drawer_view_type, parent, false)
            return ViewHolder(view)
        }

        /**
         * Only holders currently on screen are updated directly; rows bound later read
         * selectedPosition. For example, with row 0 selected, selectPosition(2) clears row 0,
         * highlights row 2 and stores 2.
         */
        fun selectPosition(position: Int) {
            deselectItem(selectedPosition)
            selectItem(position)
            selectedPosition = position
        }

        private fun selectItem(position: Int) {
            // Negative positions are skipped, which covers the initial -1 in deselectItem.
            if (position < 0) return
            val viewHolder = getViewHolder(position)
            if (viewHolder is ViewHolder) {
                viewHolder.itemView.isSelected = true
            }
        }

        private fun deselectItem(position: Int) {
            if (position < 0) return
            val viewHolder = getViewHolder(position)
            if (viewHolder is ViewHolder) {
                viewHolder.itemView.isSelected = false
            }
        }

        fun setOnItemClickListener(listener: (Int) -> Unit) {
            onItemClickListener = listener
        }

        fun setOnSwitchCheckedListener(listener: (Int, Boolean) -> Unit) {
            onSwitchCheckedListener = listener
        }

        class ViewTypeItem(
            @param:DrawableRes val iconRes: Int,
            val title: String,
            val switchVisible: Boolean = false,
            val checked: Boolean = false
        )

        /**
         * The !! calls throw when the inflated layout lacks one of these ids.
         */
        class ViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {
            val iconView: ImageView? = itemView.findViewById(R.id.iconView)!!
            val titleView: TextView? = itemView.findViewById(R.id.titleView)!!
            private val switchLabelView: TextView = itemView.findViewById(R.id.tv_switch_label)!!
            val switchButton: SwitchButton = itemView.findViewById(R.id.sw_toggle)!!
            private var switchVisible = false

            /**
             * The label and the switch are shown or hidden together.
             */
            fun setSwitchVisible(visible: Boolean) {
                switchVisible = visible
                if (visible) {
                    switchLabelView.visibility = View.VISIBLE
                    switchButton.visibility = View.VISIBLE
                } else {
                    switchLabelView.visibility = View.GONE
                    switchButton.visibility = View.GONE
                }
            }
        }
    }

    /**
     * A single header row with nothing to bind.
     */
    class ViewTypeTitlePart(adapter: MultiPartAdapter) :
        MultiPartAdapter.Part(adapter) {
        override fun getCount(): Int {
            return 1
        }

        override fun bindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            // No data to bind
        }

        override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
            val layoutInflater = LayoutInflater.from(parent.context)
            val view = layoutInflater.inflate(R.layout.part_drawer_view_type_title, parent, false)
            return ViewHolder(view)
        }

        class ViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView)
    }

    companion object

    /**
     * Starts at view type 0, so the month row is highlighted first once the observer runs.
     */
    class DrawerViewModel : ViewModel() {
        val viewTypeLiveData: MutableLiveData<Int>

        init {
            viewTypeLiveData = MutableLiveData()
            viewTypeLiveData.value = 0
        }

        companion object {
            /**
             * A ViewModelProvider returns the same instance for the same store owner, creating it
             * with the no-argument constructor only the first time.
             */
            fun getInstance(storeOwner: ViewModelStoreOwner): DrawerViewModel {
                return ViewModelProvider(storeOwner, ViewModelProvider.NewInstanceFactory()).get(
                    DrawerViewModel::class.java
                )
            }
        }
    }
}
