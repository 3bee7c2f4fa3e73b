/*
 * Shows a month calendar of physiology records and a panel for the selected day, and turns the
 * panel's switches and pickers into view model updates. The view model's month records become
 * per-day calendar schemes, and its selected record drives the switches, mood text and weight
 * text. Selecting a day passes the date to the view model through setDate, and the answer comes
 * back through the selected-record observer. The picker dialogs and the year pager reply through
 * EventBus, and each tagged handler acts only when the event's tag equals this class name, which
 * is the tag this fragment gives them. A bottom ad loader is built when the view is created and is
 * replaced by a loader for a second platform when its load callback fires.
 */
package cn.cynevik.calendar.android.calendar.fragment

import cn.cynevik.calendar.android.bind.event.CalendarRefresher
import cn.cynevik.calendar.android.event.SelectDayEvent
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import adplatform.AdPlatform
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.ad.express.ExpressAdLoader
import cn.cynevik.calendar.android.ad.view.AdContainer
import cn.cynevik.calendar.android.base.BaseFragment
import cn.cynevik.calendar.android.calendar.activity.CalendarYearPagerActivity
import cn.cynevik.calendar.android.calendar.activity.PhysiologyCalendarSettingActivity
import cn.cynevik.calendar.android.calendar.dialog.EmojiPickerDialog
import cn.cynevik.calendar.android.calendar.dialog.WeightPickerDialog
import cn.cynevik.calendar.android.calendar.physiology.PhysiologySchemeFactory
import cn.cynevik.calendar.android.calendar.viewmodel.PhysiologyCalendarViewModel
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import com.kyleduo.switchbutton.SwitchButton
import cn.cynevik.calendar.android.event.TodayChangeEvent
import cn.cynevik.calendar.android.util.DateUtils
import cn.cynevik.calendar.android.util.EventBusUtils
import cn.cynevik.calendar.android.util.TimeUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import cn.cynevik.calendar.android.more.settings.AppSettings
import cn.cynevik.calendar.android.calendar.physiology.PhysiologyCalendarRecord
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * EventBus registration starts in onCreate and ends in unregisterEvents, so the subscriber methods
 * below stay live across view recreation, not just while one view exists.
 */
class PhysiologyCalendarFragment : BaseFragment() {

    private lateinit var backTodayView: View
    private lateinit var settingView: View
    private lateinit var menstrualStartSwitch: SwitchButton
    private lateinit var menstrualEndSwitch: SwitchButton
    private lateinit var menstrualStartItem: View
    private lateinit var menstrualEndItem: View
    private lateinit var moodItem: View
    private lateinit var weightItem: View
    private lateinit var emptyItem: View
    private lateinit var titleView: TextView
    private lateinit var moodView: TextView
    private lateinit var moodEmptyView: TextView
    private lateinit var weightView: TextView
    private lateinit var calendarView: CalendarView
    private lateinit var dateView: TextView
    private lateinit var adContainer: AdContainer

    private lateinit var viewModel: PhysiologyCalendarViewModel
    /**
     * Holds whichever loader is current; loadFallbackAd overwrites it, so after the fallback runs
     * the first loader is no longer referenced from here.
     */
    private var adLoader: ExpressAdLoader? = null
    private var currentCalendarView: CalendarView? = null
    private val viewCache = mutableMapOf<Int, View?>()

    /**
     * Starts true and is one of the three conditions OR-ed together in loadBottomAd.
     */
    private var adAllowed = true

    /**
     * Starts at creation time and is updated on every day selection, so onTodayChange can recheck
     * the back-to-today button without querying the calendar view.
     */
    private var lastSelectedTime: Long = System.currentTimeMillis()

    override fun getLayoutId(): Int {
        return R.layout.fragment_physiology_calendar
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = getActivityViewModel(PhysiologyCalendarViewModel::class.java) as PhysiologyCalendarViewModel
        // Observing through viewLifecycleOwnerLiveData ties each LiveData observer to one view
        // lifecycle: a recreated view gets fresh observers, and the old ones are dropped when
        // their view is destroyed, so callbacks never reach views from a destroyed layout.
        viewLifecycleOwnerLiveData.observe(this) { lifecycleOwner -> observeViewModel(lifecycleOwner) }
        EventBusUtils.register(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        backTodayView = findViewByIdNoNull(R.id.ib_back_today)
        settingView = findViewByIdNoNull(R.id.iv_setting)
        menstrualStartSwitch = findViewByIdNoNull(R.id.sw_menstrual_start) as SwitchButton
        menstrualEndSwitch = findViewByIdNoNull(R.id.sw_menstrual_end) as SwitchButton
        menstrualStartItem = findViewByIdNoNull(R.id.item_menstrual_start)
        menstrualEndItem = findViewByIdNoNull(R.id.item_menstrual_end)
        moodItem = findViewByIdNoNull(R.id.item_select_mood)
        weightItem = findViewByIdNoNull(R.id.item_select_weight)
        emptyItem = findViewByIdNoNull(R.id.item_empty)
        titleView = findViewByIdNoNull(R.id.title) as TextView
        moodView = findViewByIdNoNull(R.id.tv_mood) as TextView
        moodEmptyView = findViewByIdNoNull(R.id.tv_mood_empty) as TextView
        weightView = findViewByIdNoNull(R.id.tv_weight) as TextView
        calendarView = findViewByIdNoNull(R.id.calendar_view) as CalendarView
        dateView = findViewByIdNoNull(R.id.tv_date) as TextView
        adContainer = findViewByIdNoNull(R.id.ad_physiology_calendar_bottom) as AdContainer
        // Nullable copy of the calendar that onTodayChange reaches through a safe call.
        currentCalendarView = calendarView

        // The views must be bound first because these three calls write to them and attach
        // listeners to them.
        initDateState()
        bindListeners()
        loadBottomAd()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    protected override fun unregisterEvents() {
        super.unregisterEvents()
        EventBusUtils.unregister(this)
    }

    private fun observeViewModel(lifecycleOwner: LifecycleOwner) {
        // Every emission rebuilds the full day-key-to-scheme map and hands it to the calendar,
        // which replaces the markers shown for the month.
        viewModel.getMonthRecords().observe(lifecycleOwner) { records ->
            calendarView.setSchemeDate(buildSchemeMap(records))
        }
        viewModel.getSelectedRecordLiveData().observe(lifecycleOwner) { record ->
            if (record == null) {
                /**
                 * The NoEvent setters leave the checked-change listeners silent, so showing a
                 * record never calls updateMenstrualStart or updateMenstrualEnd back into the view
                 * model.
                 */
                menstrualStartSwitch.setCheckedImmediatelyNoEvent(false)
                menstrualEndSwitch.setCheckedImmediatelyNoEvent(false)
                showMood("")
                showWeight(0.0)
                return@observe
            }
            // The switches are written only when they differ from the record, so an unchanged
            // value causes no redraw.
            if (record.isMenstrualStart != menstrualStartSwitch.isChecked) {
                menstrualStartSwitch.setCheckedImmediatelyNoEvent(record.isMenstrualStart)
            }
            if (record.isMenstrualEnd != menstrualEndSwitch.isChecked) {
                menstrualEndSwitch.setCheckedImmediatelyNoEvent(record.isMenstrualEnd)
            }
            showMood(record.mood ?: "")
            showWeight(record.weight)
        }
    }

    private fun initDateState() {
        val calendar = java.util.Calendar.getInstance()
        // Calendar.MONTH is zero-based, so adding one makes, for example, value 4 show as month 5
        // in the title, matching the one-based month the month-change listener passes.
        updateTitle(calendar.get(java.util.Calendar.YEAR), calendar.get(java.util.Calendar.MONTH) + 1)
        updateDateText(calendar.timeInMillis)
    }

    private fun bindListeners() {
        backTodayView.setOnClickListener {
            val calendar = java.util.Calendar.getInstance()
            // Scrolls to today with a one-based month; the select listener then runs and refreshes
            // the date text, the view model date and the button visibility.
            calendarView.scrollToCalendar(
                calendar.get(java.util.Calendar.YEAR),
                calendar.get(java.util.Calendar.MONTH) + 1,
                calendar.get(java.util.Calendar.DATE),
            )
        }
        titleView.setOnClickListener {
            val calendar = java.util.Calendar.getInstance()
            // The year passed on is taken from the selected day, not from today, so the pager
            // opens on the year the user is looking at.
            calendar.timeInMillis = calendarView.getSelectedCalendar().timeInMillis
            // The class name passed here comes back as the tag of SelectDayEvent, which
            // onSelectDayChange checks before scrolling.
            CalendarYearPagerActivity.Companion.start(
                requireActivity(),
                calendar.get(java.util.Calendar.YEAR),
                true,
                PhysiologyCalendarFragment::class.java.name,
            )
        }
        settingView.setOnClickListener {
            startActivity(Intent(requireContext(), PhysiologyCalendarSettingActivity::class.java))
        }
        // Keeps the title in step with swiping between months, separately from day selection.
        calendarView.setOnMonthChangeListener { year, month -> updateTitle(year, month) }
        calendarView.setOnCalendarSelectListener(object : CalendarView.OnCalendarSelectListener {
            override fun onCalendarOutOfRange(calendar: Calendar) {}

            // A single selection refreshes the date line, tells the view model the new day,
            // remembers its time for later today checks, toggles the back-to-today button and
            // hides the entry items for future days.
            override fun onCalendarSelect(calendar: Calendar, isClick: Boolean) {
                updateDateText(calendar.timeInMillis)
                viewModel.setDate(calendar.year, calendar.month, calendar.day)
                // Stored before updateTodayButton reads it, so onTodayChange later uses the same
                // time.
                lastSelectedTime = calendar.timeInMillis
                updateTodayButton(lastSelectedTime)
                updateItemVisibility(calendar)
            }

        })
        // User toggles write straight to the view model; programmatic updates from the observer
        // use the NoEvent setters and do not come back here.
        menstrualStartSwitch.setOnCheckedChangeListener { _, isChecked -> viewModel.updateMenstrualStart(isChecked) }
        menstrualEndSwitch.setOnCheckedChangeListener { _, isChecked -> viewModel.updateMenstrualEnd(isChecked) }
        moodItem.setOnClickListener { showEmojiPicker() }
        weightItem.setOnClickListener { showWeightPicker() }
    }

    private fun loadBottomAd() {
        val settings = AppSettings(requireContext())
        // The ad is allowed when any one of adAllowed, the VIP check or the ad-removed setting is
        // true.
        val allowed =
            if (adAllowed || TimeUtils.isVip() || settings.isAdRemoved()) {
                true
            } else {
                false
            }
        adLoader =
            ExpressAdLoader.create(
                AdPlatform.CSJ,
                ExpressAdLoader.AdPosition.PHYSIOLOGY_CALENDAR_BOTTOM,
                requireActivity(),
                allowed,
            )
        // loadFallbackAd calls requireActivity, which throws once the fragment is no longer added,
        // so the callback returns early in that case.
        adLoader!!.setLoadCallback {
            if (isDetached || !isAdded) {
                return@setLoadCallback
            }
            loadFallbackAd(allowed)
        }
        adLoader!!.attachContainer(adContainer)
    }

    /**
     * Replaces the current loader with one for the second platform, using the same position and
     * the same permission flag, attaches it to the same container and makes the container visible.
     */
    private fun loadFallbackAd(adAllowed: Boolean) {
        adLoader = ExpressAdLoader.create(
            AdPlatform.TX,
            ExpressAdLoader.AdPosition.PHYSIOLOGY_CALENDAR_BOTTOM,
            requireActivity(),
            adAllowed,
        )
        adLoader!!.attachContainer(adContainer)
        adContainer.show()
    }

    /**
     * Builds one scheme per record, keyed by its day as yyyyMMdd. The year, the zero-based
     * Calendar.MONTH and the day of the month are passed to the factory along with the record's
     * marker ids.
     */
    private fun buildSchemeMap(list: List<PhysiologyCalendarRecord>): Map<String, Calendar> {
        val map = mutableMapOf<String, Calendar>()
        val calendar = java.util.Calendar.getInstance()
        // A fixed English locale keeps the key in ASCII digits whatever the device locale is, so
        // keys stay consistent.
        val sdf = SimpleDateFormat("yyyyMMdd", Locale.ENGLISH)
        for (record in list) {
            calendar.timeInMillis = record.timeMillis
            // Period wins over ovulation, and ovulation over fertile, when a record sets several
            // flags; two records on the same day share a key, and the later one in the list
            // replaces the earlier.
            map[sdf.format(record.timeMillis)] = when {
                record.isPeriod -> PhysiologySchemeFactory.periodScheme(
                    requireContext(),
                    calendar.get(java.util.Calendar.YEAR),
                    calendar.get(java.util.Calendar.MONTH),
                    calendar.get(java.util.Calendar.DATE),
                    collectMarkers(record),
                )

                record.isOvulation -> PhysiologySchemeFactory.ovulationScheme(
                    requireContext(),
                    calendar.get(java.util.Calendar.YEAR),
                    calendar.get(java.util.Calendar.MONTH),
                    calendar.get(java.util.Calendar.DATE),
                    collectMarkers(record),
                )

                record.isFertile -> PhysiologySchemeFactory.fertileScheme(
                    requireContext(),
                    calendar.get(java.util.Calendar.YEAR),
                    calendar.get(java.util.Calendar.MONTH),
                    calendar.get(java.util.Calendar.DATE),
                    collectMarkers(record),
                )

                else -> PhysiologySchemeFactory.defaultScheme(
                    calendar.get(java.util.Calendar.YEAR),
                    calendar.get(java.util.Calendar.MONTH),
                    calendar.get(java.util.Calendar.DATE),
                    collectMarkers(record),
                )
            }
        }
        return map
    }

    // Marker ids: 1 start, 2 end, 3 flag, 4 mood, 5 weight
    private fun collectMarkers(record: PhysiologyCalendarRecord): List<Int> {
        // Ids are added in a fixed ascending order; for example, a record with a menstrual start
        // and a mood but zero weight gives [1, 4].
        val markers = ArrayList<Int>()
        if (record.isMenstrualStart) {
            markers.add(1)
        }
        if (record.isMenstrualEnd) {
            markers.add(2)
        }
        if (record.isFlagged) {
            markers.add(3)
        }
        if (!TextUtils.isEmpty(record.mood)) {
            markers.add(4)
        }
        // Only a positive weight counts, matching showWeight, which treats 0.0 as no weight.
        if (record.weight > 0) {
            markers.add(5)
        }
        return markers
    }

    private fun showEmojiPicker() {
        val mood = viewModel.getSelectedRecord()?.mood?.trim().orEmpty()
        // The empty case is handled separately because splitting an empty string on commas would
        // give a list holding one empty entry instead of an empty list.
        val selectedEmoji = if (TextUtils.isEmpty(mood)) emptyList() else mood.split(",")
        EmojiPickerDialog(
            requireContext(),
            selectedEmoji,
            PhysiologyCalendarFragment::class.java.name,
        ).showBoundTo(this)
    }

    private fun showWeightPicker() {
        // With no selected record, the picker opens at 0.
        val weight = viewModel.getSelectedRecord()?.weight?.toFloat() ?: 0f
        WeightPickerDialog(
            requireContext(),
            weight,
            PhysiologyCalendarFragment::class.java.name,
        ).showBoundTo(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEmojiPickEvent(event: EmojiPickerDialog.EmojiSelectedEvent) {
        // The dialog was created with this class name as its tag, so events carrying any other tag
        // are ignored.
        if (PhysiologyCalendarFragment::class.java.name != event.tag) {
            return
        }
        // An empty selection clears the mood; otherwise the emojis are stored comma-joined, the
        // same form showEmojiPicker splits and showMood displays.
        if (event.selectedEmoji.isEmpty()) {
            viewModel.updateMoodRecord("")
        } else {
            viewModel.updateMoodRecord(event.selectedEmoji.joinToString(","))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWeightPickEvent(event: WeightPickerDialog.WeightEvent) {
        if (PhysiologyCalendarFragment::class.java.name != event.tag) {
            return
        }
        // The picker reports a Float, which is widened to the Double the record stores.
        viewModel.updateWeightRecord(event.weight.toDouble())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPhysiologyCalendarSettingChangedEvent(event: CalendarRefresher) {
        // Both the month schemes and the selected day's panel are reloaded, so the calendar and
        // the panel reflect the changed settings together.
        viewModel.reloadMonth()
        viewModel.reloadSelectedRecord()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectDayChange(event: SelectDayEvent) {
        if (PhysiologyCalendarFragment::class.java.name != event.tag) {
            return
        }
        // Scrolling selects the day, which runs onCalendarSelect and updates the view model date.
        calendarView.scrollToCalendar(event.year, event.month, event.day)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTodayChange(event: TodayChangeEvent) {
        // Refreshes the calendar's idea of today, then rechecks the back-to-today button against
        // the last selected day.
        currentCalendarView?.updateCurrentDate()
        updateTodayButton(lastSelectedTime)
    }

    private fun showMood(mood: String) {
        if (TextUtils.isEmpty(mood)) {
            moodEmptyView.visibility = View.VISIBLE
            moodView.visibility = View.GONE
            return
        }
        moodEmptyView.visibility = View.GONE
        moodView.visibility = View.VISIBLE
        // Stored moods are comma-joined, so "a,b" is shown as "a b".
        moodView.text = mood.replace(",", " ")
    }

    private fun showWeight(weight: Double) {
        // Exactly zero shows a placeholder and disables the text.
        if (weight == 0.0) {
            weightView.text = "无"
            weightView.isEnabled = false
        } else {
            // Formats to two decimals, so 52.5 shows as 52.50 followed by the kilogram unit.
            weightView.text = "%.2f公斤".format(weight)
            weightView.isEnabled = true
        }
    }

    private fun updateTitle(year: Int, month: Int) {
        // The month is expected to be one-based here, as both callers pass it.
        titleView.text = "${year}年${month}月"
    }

    private fun updateDateText(timeMillis: Long) {
        dateView.text = DateUtils.formatDate(timeMillis, true, false)
    }

    private fun updateTodayButton(timeMillis: Long) {
        // The button is hidden while the selected day is today and shown for any other day.
        backTodayView.visibility = if (DateUtils.isToday(timeMillis)) View.GONE else View.VISIBLE
    }

    private fun updateItemVisibility(calendar: Calendar) {
        val time = calendar.timeInMillis
        val currentTime = System.currentTimeMillis()
        // Any selected time later than now hides all four entry items and shows the empty view, so
        // nothing can be recorded for a future day.
        if (time > currentTime) {
            menstrualStartItem.visibility = View.GONE
            menstrualEndItem.visibility = View.GONE
            moodItem.visibility = View.GONE
            weightItem.visibility = View.GONE
            emptyItem.visibility = View.VISIBLE
            return
        }
        menstrualStartItem.visibility = View.VISIBLE
        menstrualEndItem.visibility = View.VISIBLE
        moodItem.visibility = View.VISIBLE
        weightItem.visibility = View.VISIBLE
        emptyItem.visibility = View.GONE
    }

    private fun clearViewCache() {
        viewCache.clear()
    }

    companion object {
    }
}
