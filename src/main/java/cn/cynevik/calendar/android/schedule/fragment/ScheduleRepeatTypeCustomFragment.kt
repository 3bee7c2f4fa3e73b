/*
 * Builds a custom recurrence rule from a frequency wheel, an interval wheel and, for weekly,
 * monthly and yearly rules, an extra option panel swapped into sceneRoot as a transition Scene.
 * Every user edit is written straight into an activity-scoped RRuleViewModel, and the fragment's
 * labels are refreshed only through that view model's LiveData. onCreate must seed the view model
 * from the arguments before initViews runs, because the wheels, observers and scenes all read
 * their starting state from it. The right-hand button returns the view model's rule string to the
 * calling activity and closes it, sometimes after a confirmation dialog.
 */
package cn.cynevik.calendar.android.schedule.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.IdRes
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.ChangeBounds
import androidx.transition.ChangeClipBounds
import androidx.transition.Fade
import androidx.transition.Scene
import androidx.transition.Transition
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.base.BaseFragment
import cn.cynevik.calendar.android.schedule.adapter.MonthDayMultiSelectAdapter
import cn.cynevik.calendar.android.schedule.adapter.MonthMultiSelectAdapter
import cn.cynevik.calendar.android.schedule.adapter.WeekdayMultiSelectAdapter
import cn.cynevik.calendar.android.schedule.viewmodel.RRuleViewModel
import cn.cynevik.calendar.android.view.GridDividerItemDecoration
import com.bigkoo.pickerview.lib.WheelViewEx
import com.kyleduo.switchbutton.SwitchButton
import org.dmfs.rfc5545.recur.RecurrenceRule
import rrule.Frequency
import rrule.MonthlyRRule
import rrule.WeekdayRule
import cn.cynevik.calendar.android.common.resolveColor
import cn.cynevik.calendar.android.view.WheelItemAdapter
import java.util.TimeZone

/**
 * The rule itself lives in mViewModel, which is scoped to the activity and so outlives this
 * fragment's views. The view fields and scene holders are rebuilt in initViews and only mirror the
 * current layout.
 */
class ScheduleRepeatTypeCustomFragment : BaseFragment() {

    private lateinit var rootView: ViewGroup
    private lateinit var tvFreq: TextView
    private lateinit var tvFreqUnit: TextView
    private lateinit var tvInterval: TextView
    private lateinit var tvIntervalValue: TextView
    private lateinit var tvReadableRRule: TextView
    private lateinit var dividerStartInterval: View
    private lateinit var wheelViewFreq: WheelViewEx
    private lateinit var wheelViewInterval: WheelViewEx
    private lateinit var wheelViewIntervalUnit: WheelViewEx

    private lateinit var mViewModel: RRuleViewModel
    private lateinit var sceneRoot: FrameLayout

    private lateinit var mWeeklySceneHolder: SceneHolder
    private lateinit var mMonthlySceneHolder: SceneHolder
    private lateinit var mYearlySceneHolder: SceneHolder

    /**
     * Used with beginDelayedTransition whenever a wheel opens or closes. ChangeBounds slides the
     * surrounding rows, and the 80 ms Fade makes the wheel itself appear or vanish faster than the
     * bounds change.
     */
    private val boundsTransition = TransitionSet().apply {
        addTransition(ChangeBounds())
        addTransition(Fade().apply {
            duration = 80
        })
    }

    private val maxIntervalValue = 999 // 最大循环 999 年、月、周、日

    /**
     * Holds the labels "1" to "999", so the label at index i is i + 1. setupWheels subtracts one
     * to find a position, and the interval listener parses the label back to a number. It is built
     * once, on first use.
     */
    private val intervalItems by lazy {
        mutableListOf<String>().apply {
            for (i in 1..maxIntervalValue) {
                add(i.toString())
            }
        }.toList()
    }

    /**
     * Pairs a Scene with its root. Entering a layout-based scene replaces the root's children, so
     * any view references from an earlier entry are stale and subclasses must look everything up
     * again in bindViews.
     */
    abstract class SceneHolder(
        private val sceneRoot: ViewGroup,
        private val scene: Scene
    ) {
        abstract fun bindViews()

        /**
         * The scene is entered first and bound second. bindViews can only find the views once the
         * scene's layout has been placed in the root.
         */
        fun go(transition: Transition) {
            TransitionManager.go(scene, transition)
            bindViews()
        }

        /**
         * Searches the whole scene root and returns null when the id is not in the current scene.
         */
        fun <T : View> findView(@IdRes id: Int): T? = sceneRoot.findViewById(id)
    }

    /**
     * Only the combination requestCode == 2 with isScheduleRepeat true makes onRightClick ask for
     * confirmation. scheduleTime is a millisecond timestamp that is later handed to the monthly
     * day grid.
     */
    private var requestCode = 1
    private var scheduleTime = 0L
    private var isScheduleRepeat = false


    override fun getLayoutId(): Int = R.layout.fragment_schedule_repeat_custom

    /**
     * Sets the two header texts. A tap on the right-hand text arrives in onRightClick.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setTitle("自定义")
        setRightText("确定")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Because the provider is the activity, every caller in the same activity gets this same
        // instance. NewInstanceFactory builds it with its no-argument constructor.
        mViewModel = ViewModelProvider(requireActivity(), ViewModelProvider.NewInstanceFactory())
            .get(RRuleViewModel::class.java)

        // Arguments are read on every creation; the view model's rule is initialized from them only
        // the first time, after that its existing rule is kept.
        requestCode = arguments?.getInt("REQUEST_CODE", 1) ?: 1
        isScheduleRepeat = arguments?.getBoolean("SCHEDULE_REPEAT", false) ?: false
        // With no RULE argument the screen starts from a plain daily rule.
        val rule = arguments?.getString("RULE") ?: "FREQ=DAILY"
        // The elvis fallback covers a fragment with no arguments at all; getLong's own default
        // covers a missing TIME key.
        scheduleTime = arguments?.getLong("TIME", System.currentTimeMillis())
            ?: System.currentTimeMillis()
        val zoneId = arguments?.getString("TIMEZONE", "")
        // A missing or empty TIMEZONE uses the device zone. A non-empty id goes to
        // TimeZone.getTimeZone, which gives GMT for an id it does not recognise.
        val timeZone = if (zoneId.isNullOrEmpty()) {
            TimeZone.getDefault()
        } else {
            TimeZone.getTimeZone(zoneId)
        }
        // The guard stops a recreated fragment from overwriting edits the user has already made.
        if (!mViewModel.isInitialized()) mViewModel.initialize(scheduleTime, timeZone, rule)
    }

    /**
     * Each lookup is forced with !!, so a layout missing any of these ids fails here. setupScenes
     * comes last because switchScene needs all three holders created and the view model already
     * seeded.
     */
    override fun initViews() {
        rootView = requireView() as ViewGroup
        tvFreq = findViewByIdNoNull<TextView>(R.id.tv_freq)!!
        tvFreqUnit = findViewByIdNoNull<TextView>(R.id.tv_freq_unit)!!
        tvInterval = findViewByIdNoNull<TextView>(R.id.tv_interval)!!
        tvIntervalValue = findViewByIdNoNull<TextView>(R.id.tv_interval_value)!!
        tvReadableRRule = findViewByIdNoNull<TextView>(R.id.tv_readable_rule)!!
        dividerStartInterval = findViewByIdNoNull<View>(R.id.v_start_divider_interval)!!
        wheelViewFreq = findViewByIdNoNull<WheelViewEx>(R.id.wheel_view_freq)!!
        wheelViewInterval = findViewByIdNoNull<WheelViewEx>(R.id.wheel_view_interval)!!
        wheelViewIntervalUnit = findViewByIdNoNull<WheelViewEx>(R.id.wheel_view_interval_unit)!!
        sceneRoot = findViewByIdNoNull<FrameLayout>(R.id.layout_scene_root)!!

        bindClickListeners()
        setupWheels()
        observeViewModel()
        setupScenes()
    }

    /**
     * The frequency is stored before the unit is read, so getIntervalUnit returns the unit for the
     * new frequency. The unit wheel is given a one-item adapter, and the interval number itself is
     * kept.
     */
    private fun onRepeatTypeChanged(type: Frequency) {
        mViewModel.setFrequency(type)

        wheelViewIntervalUnit.adapter = StringWheelAdapter(listOf(mViewModel.getIntervalUnit()))
        switchScene(type)
    }

    /**
     * The rule is delivered through the hosting activity's result under RESULT_RULE with
     * RESULT_OK, and then that activity is finished.
     */
    private fun finishWithRule() {
        requireActivity().apply {
            val data = Intent().apply {
                putExtra("RESULT_RULE", mViewModel.getRuleString())
            }
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }

    private fun bindClickListeners() {
        tvFreq.setOnClickListener {
            onFreqClick(it)
        }
        tvInterval.setOnClickListener {
            onIntervalClick(it)
        }
    }

    /**
     * The transition starts before the visibility changes so those changes are animated. Opening
     * the frequency wheel closes the interval wheel, so at most one of the two is open at a time.
     */
    private fun onFreqClick(view: View) {
        TransitionManager.beginDelayedTransition(rootView, boundsTransition)
        if (wheelViewFreq.visibility == View.GONE) {
            showFreqWheel()
            hideIntervalWheel()
        } else {
            hideFreqWheel()
        }
    }

    /**
     * This mirrors onFreqClick: opening the interval wheel closes the frequency wheel.
     */
    private fun onIntervalClick(view: View) {
        TransitionManager.beginDelayedTransition(rootView, boundsTransition)
        if (wheelViewInterval.visibility == View.GONE) {
            hideFreqWheel()
            showIntervalWheel()
        } else {
            hideIntervalWheel()
        }
    }

    /**
     * The divider and the selected state of tvFreqUnit always change together with the wheel.
     */
    private fun showFreqWheel() {
        wheelViewFreq.visibility = View.VISIBLE
        dividerStartInterval.visibility = View.VISIBLE
        tvFreqUnit.isSelected = true
    }

    private fun showIntervalWheel() {
        wheelViewInterval.visibility = View.VISIBLE
        wheelViewIntervalUnit.visibility = View.VISIBLE
        tvIntervalValue.isSelected = true
    }

    /**
     * Returning early when the wheel is already hidden means callers can call this without
     * checking first.
     */
    private fun hideFreqWheel() {
        if (wheelViewFreq.visibility == View.GONE) {
            return
        }
        wheelViewFreq.visibility = View.GONE
        dividerStartInterval.visibility = View.GONE
        tvFreqUnit.isSelected = false
    }

    /**
     * Like hideFreqWheel, this does nothing when the wheel is already gone.
     */
    private fun hideIntervalWheel() {
        if (wheelViewInterval.visibility == View.GONE) {
            return
        }
        wheelViewInterval.visibility = View.GONE
        wheelViewIntervalUnit.visibility = View.GONE
        tvIntervalValue.isSelected = false
    }

    /**
     * Called from every scene interaction through the holders' hide callbacks. It closes whichever
     * top wheel is open, with the same animation.
     */
    private fun hideWheels() {
        TransitionManager.beginDelayedTransition(rootView, boundsTransition)
        hideFreqWheel()
        hideIntervalWheel()
    }

    private fun setupScenes() {
        createWeeklyScene()
        createMonthlyScene()
        createYearlyScene()
        switchScene(mViewModel.getFrequency())
    }

    /**
     * Animates the clip bounds and fades while one option scene replaces another.
     */
    private val clipTransition = TransitionSet().apply {
        addTransition(ChangeClipBounds())
        addTransition(Fade())
    }

    /**
     * DAILY has no extra options, so the scene area is simply emptied, with the default transition
     * animating the removal.
     */
    private fun clearSceneRoot() {
        TransitionManager.beginDelayedTransition(rootView)
        sceneRoot.removeAllViews()
    }

    /**
     * Each branch re-enters its scene even when it is already showing, which rebuilds the panel
     * from the view model.
     */
    private fun switchScene(type: Frequency) {
        when (type) {
            Frequency.DAILY -> clearSceneRoot()
            Frequency.WEEKLY -> mWeeklySceneHolder.go(clipTransition)
            Frequency.MONTHLY -> mMonthlySceneHolder.go(clipTransition)
            Frequency.YEARLY -> mYearlySceneHolder.go(clipTransition)
        }
    }

    // Frequency wheel positions: daily, weekly, monthly, yearly
    private fun Int.toRepeatType(): Frequency = when (this) {
        // Position 0, and any position not listed, falls to the else branch and gives DAILY.
        1 -> Frequency.WEEKLY
        2 -> Frequency.MONTHLY
        3 -> Frequency.YEARLY
        else -> Frequency.DAILY
    }

    /**
     * This is the inverse of toRepeatType. Both functions must match the order of
     * getFrequencyUnits, because that list fills the frequency wheel.
     */
    private fun Frequency.toRepeatIndex(): Int = when (this) {
        Frequency.DAILY -> 0
        Frequency.WEEKLY -> 1
        Frequency.MONTHLY -> 2
        Frequency.YEARLY -> 3
    }

    /**
     * An inner class, so it can reach mViewModel and hideWheels directly instead of taking them as
     * constructor arguments.
     */
    private inner class WeeklySceneHolder(
        sceneRoot: ViewGroup,
        scene: Scene,
    ) : SceneHolder(sceneRoot, scene) {

        override fun bindViews() {
            // If the scene has no rv_day, binding stops here without an error.
            val rvDay: RecyclerView = findView(R.id.rv_day) ?: return
            rvDay.isNestedScrollingEnabled = false
            rvDay.layoutManager = LinearLayoutManager(rvDay.context)

            // The adapter receives only each entry's weekday, without any numeric prefix.
            val selectedDays = mViewModel.getWeeklyDays().map { it.weekday }

            val adapter = WeekdayMultiSelectAdapter(selectedDays)
            adapter.setOnSelectionChangedListener {
                hideWheels()
                // Each selection change closes the top wheels and replaces the whole weekly set.
                // Each selected day is turned back into a WeekdayNum by parsing its name.
                mViewModel.setWeeklyDays(it.map { d -> RecurrenceRule.WeekdayNum.valueOf(d.name) })
            }
            rvDay.adapter = adapter
        }
    }

    /**
     * getSceneForLayout returns the same Scene each time for this root and layout.
     */
    private fun createWeeklyScene() {
        val scene = Scene.getSceneForLayout(sceneRoot, R.layout.layout_scene_weekly, requireContext())
        mWeeklySceneHolder = WeeklySceneHolder(sceneRoot, scene)
    }

    /**
     * A nested, not inner, class, so all its state comes in through the constructor. Closing the
     * fragment's wheels is injected later through setHideWheelView.
     */
    class MonthlySceneHolder(
        private val context: Context,
        sceneRoot: ViewGroup,
        @ColorInt private val dividerColor: Int,
        private val dividerWidth: Float,
        private val viewModel: RRuleViewModel,
        private val scheduleTime: Long,
    ) : SceneHolder(sceneRoot, Scene.getSceneForLayout(sceneRoot, R.layout.layout_scene_monthly, context)) {

        private lateinit var itemMonthDay: TextView
        private lateinit var itemWeekday: TextView
        private lateinit var ivMonthDaySelected: ImageView
        private lateinit var ivWeekdaySelected: ImageView
        private lateinit var rvMonthDay: RecyclerView
        private lateinit var weekdayWheelGroup: ViewGroup
        private lateinit var wheelViewPos: WheelViewEx
        private lateinit var wheelViewWeekday: WheelViewEx

        /**
         * Stays null until setHideWheelView is called. Every call uses ?., so without a callback
         * the wheels are just left as they are.
         */
        private var hideWheelView: (() -> Unit)? = null

        /**
         * Every lookup uses !!, so the monthly layout must contain all of these ids. The final
         * when restores whichever monthly mode the view model holds.
         */
        override fun bindViews() {
            itemMonthDay = findView<TextView>(R.id.tv_month_day)!!
            itemWeekday = findView<TextView>(R.id.tv_weekday)!!
            ivMonthDaySelected = findView<ImageView>(R.id.iv_month_day_selected)!!
            ivWeekdaySelected = findView<ImageView>(R.id.iv_weekday_selected)!!
            rvMonthDay = findView<RecyclerView>(R.id.rv_month_day)!!
            weekdayWheelGroup = findView<ViewGroup>(R.id.layout_weekday_wheel_group)!!
            wheelViewPos = findView<WheelViewEx>(R.id.wheel_view_pos)!!
            wheelViewWeekday = findView<WheelViewEx>(R.id.wheel_view_weekday)!!

            bindClicks()
            setupMonthDayList()
            setupWheels()
            when (viewModel.getMonthlyMode()) {
                MonthlyRRule.MonthlyMode.MONTH_DAY -> showMonthDayView()
                MonthlyRRule.MonthlyMode.WEEKDAY -> showWeekdayView()
            }
        }

        /**
         * Each tap stores the mode first, then closes the top wheels, then switches the visible
         * section.
         */
        private fun bindClicks() {
            itemMonthDay.setOnClickListener {
                viewModel.setMonthlyMode(MonthlyRRule.MonthlyMode.MONTH_DAY)
                hideWheelView?.invoke()
                showMonthDayView()
            }
            itemWeekday.setOnClickListener {
                viewModel.setMonthlyMode(MonthlyRRule.MonthlyMode.WEEKDAY)
                hideWheelView?.invoke()
                showWeekdayView()
            }
        }

        private fun setupMonthDayList() {
            val selectedDays = viewModel.getMonthlyDays().map { it - 1 }
            val adapter = MonthDayMultiSelectAdapter(scheduleTime, selectedDays).apply {
                setSelectionChangeListener {
                    hideWheelView?.invoke()
                    val days = selectedPositions.map { p -> p + 1 }
                    viewModel.setMonthlyDays(days)
                }
            }
            rvMonthDay.isNestedScrollingEnabled = false
            // The grid and its divider decoration both use 7 columns and must agree.
            rvMonthDay.layoutManager = GridLayoutManager(context, 7)
            rvMonthDay.adapter = adapter
            rvMonthDay.addItemDecoration(
                GridDividerItemDecoration(
                    context, 7,
                    dividerColor, dividerWidth
                )
            )
        }

        /**
         * The wheel labels follow the declaration order of Ordinal and Day, so an enum's ordinal
         * is its wheel position. Both the initial currentItem and the values()[index] lookups rely
         * on this.
         */
        private fun setupWheels() {
            wheelViewPos.setCyclic(false)
            wheelViewWeekday.setCyclic(false)
            wheelViewPos.isNestedScrollingEnabled = true
            wheelViewWeekday.isNestedScrollingEnabled = true
            wheelViewPos.setLazy(true)
            wheelViewWeekday.setLazy(true)

            val posItems = WeekdayRule.Ordinal.values().map { it.getLabel() }
            val weekdayItems = WeekdayRule.Day.values().map { it.getLabel() }

            wheelViewPos.adapter = StringWheelAdapter(posItems)
            wheelViewWeekday.adapter = StringWheelAdapter(weekdayItems)

            wheelViewPos.currentItem = viewModel.getMonthlyOrdinalWeekday().getPosition().ordinal
            wheelViewWeekday.currentItem = viewModel.getMonthlyOrdinalWeekday().getWeekday().ordinal

            // Each listener reads the other wheel's current position, so both halves are always
            // stored together. For example, moving pos to 1 while the weekday wheel sits at 2
            // stores WeekdayRule(Ordinal.values()[1], Day.values()[2]).
            wheelViewPos.setOnItemSelectedListener2 {
                hideWheelView?.invoke()
                val ordinal = WeekdayRule.Ordinal.values()[it]
                val day = WeekdayRule.Day.values()[wheelViewWeekday.currentItem]
                viewModel.setMonthlyOrdinalWeekday(WeekdayRule(ordinal, day))
            }
            wheelViewWeekday.setOnItemSelectedListener2 {
                hideWheelView?.invoke()
                val ordinal = WeekdayRule.Ordinal.values()[wheelViewPos.currentItem]
                val day = WeekdayRule.Day.values()[it]
                viewModel.setMonthlyOrdinalWeekday(WeekdayRule(ordinal, day))
            }
        }

        /**
         * The two monthly modes are shown one at a time. The selected icon marks the active mode,
         * and only that mode's editor is visible.
         */
        private fun showMonthDayView() {
            ivMonthDaySelected.visibility = View.VISIBLE
            rvMonthDay.visibility = View.VISIBLE
            ivWeekdaySelected.visibility = View.GONE
            weekdayWheelGroup.visibility = View.GONE
        }

        private fun showWeekdayView() {
            ivMonthDaySelected.visibility = View.GONE
            rvMonthDay.visibility = View.GONE
            ivWeekdaySelected.visibility = View.VISIBLE
            weekdayWheelGroup.visibility = View.VISIBLE
        }

        /**
         * Called once, in createMonthlyScene, before the scene is first entered.
         */
        fun setHideWheelView(hideWheelView: () -> Unit) {
            this.hideWheelView = hideWheelView
        }
    }

    private fun createMonthlyScene() {
        // The divider colour comes from the theme attribute and is drawn 0.5 wide by
        // GridDividerItemDecoration.
        val dividerColor = requireContext().theme.resolveColor(R.attr.dividerColor1)
        mMonthlySceneHolder = MonthlySceneHolder(
            requireContext(), sceneRoot,
            dividerColor, 0.5f, mViewModel, scheduleTime
        ).apply {
            setHideWheelView { hideWheels() }
        }
    }

    /**
     * Follows the same pattern as MonthlySceneHolder. The month grid is always shown, and the
     * ordinal-weekday wheels appear only while the switch is on.
     */
    class YearlySceneHolder(
        private val context: Context,
        sceneRoot: ViewGroup,
        @ColorInt private val dividerColor: Int,
        private val dividerWidth: Float,
        private val viewModel: RRuleViewModel,
    ) : SceneHolder(sceneRoot, Scene.getSceneForLayout(sceneRoot, R.layout.layout_scene_yearly, context)) {
        private lateinit var rvMonth: RecyclerView
        private lateinit var swEnableWeekRule: SwitchButton
        private lateinit var dividerWeekRule: View
        private lateinit var weekdayWheelGroup: ViewGroup
        private lateinit var wheelViewPos: WheelViewEx
        private lateinit var wheelViewWeekday: WheelViewEx

        private var hideWheelView: (() -> Unit)? = null

        override fun bindViews() {
            rvMonth = findView<RecyclerView>(R.id.rv_month)!!
            swEnableWeekRule = findView<SwitchButton>(R.id.switch_week_rule)!!
            dividerWeekRule = findView<View>(R.id.v_middle_divider_week_rule)!!
            weekdayWheelGroup = findView<ViewGroup>(R.id.layout_weekday_wheel_group)!!
            wheelViewPos = findView<WheelViewEx>(R.id.wheel_view_pos)!!
            wheelViewWeekday = findView<WheelViewEx>(R.id.wheel_view_weekday)!!

            // The checked state is restored before bindSwitch attaches its listener, so restoring
            // it does not write the mode back or close the wheels.
            swEnableWeekRule.isChecked = viewModel.getYearlyWeekdayMode()

            setupMonthList()
            setupWheels()
            bindSwitch()

            if (viewModel.getYearlyWeekdayMode()) {
                showWeekRule()
            } else {
                hideWeekRule()
            }
        }

        private fun setupMonthList() {
            // Unlike the monthly days, the selected positions pass between the view model and the
            // adapter with no offset.
            val adapter = MonthMultiSelectAdapter(viewModel.getYearlyMonths()).apply {
                setSelectionChangeListener {
                    hideWheelView?.invoke()
                    viewModel.setYearlyMonths(selectedPositions)
                }
            }
            rvMonth.isNestedScrollingEnabled = false
            // 4 columns, and the decoration uses the same count.
            rvMonth.layoutManager = GridLayoutManager(context, 4)
            rvMonth.adapter = adapter
            rvMonth.addItemDecoration(GridDividerItemDecoration(context, 4, dividerColor, dividerWidth))
        }

        private fun setupWheels() {
            wheelViewPos.setCyclic(false)
            wheelViewWeekday.setCyclic(false)
            wheelViewPos.isNestedScrollingEnabled = true
            wheelViewWeekday.isNestedScrollingEnabled = true
            wheelViewPos.setLazy(true)
            wheelViewWeekday.setLazy(true)

            val posItems = WeekdayRule.Ordinal.values().map { it.getLabel() }
            val weekdayItems = WeekdayRule.Day.values().map { it.getLabel() }

            wheelViewPos.adapter = StringWheelAdapter(posItems)
            wheelViewWeekday.adapter = StringWheelAdapter(weekdayItems)

            wheelViewPos.currentItem = viewModel.getYearlyOrdinalWeekday().getPosition().ordinal
            wheelViewWeekday.currentItem = viewModel.getYearlyOrdinalWeekday().getWeekday().ordinal

            // Same pairing as in the monthly holder, but stored as the yearly ordinal weekday.
            wheelViewPos.setOnItemSelectedListener2 {
                hideWheelView?.invoke()
                val ordinal = WeekdayRule.Ordinal.values()[it]
                val day = WeekdayRule.Day.values()[wheelViewWeekday.currentItem]
                viewModel.setYearlyOrdinalWeekday(WeekdayRule(ordinal, day))
            }
            wheelViewWeekday.setOnItemSelectedListener2 {
                hideWheelView?.invoke()
                val ordinal = WeekdayRule.Ordinal.values()[wheelViewPos.currentItem]
                val day = WeekdayRule.Day.values()[it]
                viewModel.setYearlyOrdinalWeekday(WeekdayRule(ordinal, day))
            }
        }

        private fun bindSwitch() {
            // The order is: store the flag, close the top wheels, then show or hide the wheel
            // group and its divider.
            swEnableWeekRule.setOnCheckedChangeListener { buttonView, isChecked ->
                viewModel.setYearlyWeekdayMode(isChecked)
                hideWheelView?.invoke()
                if (isChecked) {
                    showWeekRule()
                } else {
                    hideWeekRule()
                }
            }
        }

        private fun showWeekRule() {
            dividerWeekRule.visibility = View.VISIBLE
            weekdayWheelGroup.visibility = View.VISIBLE
        }

        private fun hideWeekRule() {
            dividerWeekRule.visibility = View.GONE
            weekdayWheelGroup.visibility = View.GONE
        }

        fun setHideWheelView(hideWheelView: () -> Unit) {
            this.hideWheelView = hideWheelView
        }
    }

    private fun createYearlyScene() {
        val dividerColor = requireContext().theme.resolveColor(R.attr.dividerColor1)
        mYearlySceneHolder = YearlySceneHolder(
            requireContext(), sceneRoot,
            dividerColor, 0.5f, mViewModel
        ).apply {
            setHideWheelView { hideWheels() }
        }
    }

    /**
     * The observers are bound to the fragment's lifecycle. LiveData hands each observer its
     * current value once the fragment is active, so the labels fill in without any explicit call.
     */
    private fun observeViewModel() {
        mViewModel.getFrequencyLabelLiveData().observe(this) {
            updateFreqUnit(it)
        }
        mViewModel.getSummaryLiveData().observe(this) {
            updateIntervalValue(it)
        }
        mViewModel.getRuleTextLiveData().observe(this) {
            updateReadableRule(it)
        }
    }

    /**
     * The initial positions come from the view model. For example, an interval of 3 puts the
     * interval wheel at position 2, which shows "3". The unit wheel always holds one item, so its
     * position is 0.
     */
    private fun setupWheels() {
        wheelViewFreq.setCyclic(false)
        wheelViewInterval.setCyclic(false)
        wheelViewIntervalUnit.setCyclic(false)
        wheelViewFreq.isNestedScrollingEnabled = true
        wheelViewInterval.isNestedScrollingEnabled = true
        wheelViewIntervalUnit.isNestedScrollingEnabled = true
        wheelViewFreq.setLazy(true)
        wheelViewInterval.setLazy(true)
        wheelViewIntervalUnit.setLazy(true)
        wheelViewFreq.adapter = StringWheelAdapter(mViewModel.getFrequencyUnits())
        wheelViewInterval.adapter = StringWheelAdapter(intervalItems)
        wheelViewIntervalUnit.adapter = StringWheelAdapter(listOf(mViewModel.getIntervalUnit()))
        wheelViewFreq.currentItem = mViewModel.getFrequency().toRepeatIndex()
        wheelViewInterval.currentItem = mViewModel.getInterval() - 1
        wheelViewIntervalUnit.currentItem = 0

        wheelViewFreq.setOnItemSelectedListener2 {
            onRepeatTypeChanged(it.toRepeatType())
        }
        wheelViewInterval.setOnItemSelectedListener2 {
            // The label is parsed back to a number, so position p stores an interval of p + 1.
            mViewModel.setInterval(intervalItems[it].toInt())
        }
    }

    private fun updateReadableRule(readableRuleText: String) {
        tvReadableRRule.text = readableRuleText
    }

    private fun updateFreqUnit(text: String) {
        tvFreqUnit.text = text
    }

    private fun updateIntervalValue(text: String) {
        tvIntervalValue.text = text
    }

    /**
     * When requestCode is 2 and the schedule already repeats, the rule is returned only if the
     * dialog's listener fires. Otherwise it is returned at once.
     */
    override fun onRightClick(view: View) {
        super.onRightClick(view)
        if (requestCode == 2 && isScheduleRepeat) {
            ScheduleRepeatOptDialog()
                .setDeleteMode(false)
                .setListener {
                    finishWithRule()
                }
                .show(requireFragmentManager())
        } else {
            finishWithRule()
        }
    }

    /**
     * A read-only adapter over a list of labels. Selection ids are ignored, every item id is 0,
     * and indexOf gives -1 for a label that is not in the list.
     */
    class StringWheelAdapter(private val items: List<String>) : WheelItemAdapter<String> {
        override fun setSelectedId(id: Long) {
        }

        override fun getItemId(data: Int): Long = 0

        override fun getItemsCount(): Int = items.size
        override fun getItem(index: Int) = items[index]

        override fun indexOf(o: String) = items.indexOf(o)
    }

    /**
     * No arguments are set here, so onCreate falls back to requestCode 1, the rule FREQ=DAILY, the
     * current time and the device time zone.
     */
    companion object {
        @JvmStatic
        fun newInstance(): ScheduleRepeatTypeCustomFragment {
            return ScheduleRepeatTypeCustomFragment()
        }
    }
}
