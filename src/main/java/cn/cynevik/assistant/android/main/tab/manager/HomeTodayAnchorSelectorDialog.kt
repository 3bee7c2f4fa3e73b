/*
 * Shows a bottom-anchored sheet of fixed layout rows for the calendar, schedule, reminder and
 * subscribe tabs, and reports the chosen one. onCreate inflates the layout, looks up each row,
 * enables only the rows whose tab appears in availableItems, then wires one click handler per row.
 * Every handler goes through handleItem, which closes the dialog before passing the tab to the
 * listener.
 */
package cn.cynevik.assistant.android.main.tab.manager

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import cn.cynevik.assistant.android.R
import cn.cynevik.assistant.android.main.tab.HomeTabId
import cn.cynevik.widget.dialog.CyneVikBaseDialog
import cn.cynevik.assistant.android.main.tab.HomeTabDisplay

class HomeTodayAnchorSelectorDialog(
    context: Context,
    private val availableItems: List<HomeTabId>,
    private val listener: AnchorSelectListener,
) : CyneVikBaseDialog(context) {

    fun interface AnchorSelectListener {
        fun onItemSelected(item: HomeTabId)
    }

    /**
     * Row containers from the layout. Each is set once in findViews and must be found before
     * updateSelection or initListeners touch it.
     */
    private lateinit var itemToday: ViewGroup
    private lateinit var itemCalendar: ViewGroup
    private lateinit var itemSchedule: ViewGroup
    private lateinit var itemReminder: ViewGroup
    private lateinit var itemSubscribe: ViewGroup
    private lateinit var ivCalendarIcon: ImageView

    private fun findViews() {
        itemToday = requireViewById(R.id.item_today)
        itemCalendar = requireViewById(R.id.item_calendar)
        itemSchedule = requireViewById(R.id.item_schedule)
        itemReminder = requireViewById(R.id.item_reminder)
        itemSubscribe = requireViewById(R.id.item_subscribe)
        ivCalendarIcon = requireViewById(R.id.iv_calendar_icon)
    }

    private fun setWindowStyle() {
        setDecorPadding(0, 0, 0, 0)
        setDecorBackgroundColor(Color.TRANSPARENT)
        setWindowAnimation(R.style.BottomDialogAnimation)
        setWindowGravity(Gravity.BOTTOM)
        setWindowWidth(ViewGroup.LayoutParams.MATCH_PARENT)
    }

    /**
     * Refreshes the calendar row's icon and enables each row only when its tab is in
     * availableItems. For example, a list of CALENDAR and REMINDER leaves the schedule and
     * subscribe rows disabled.
     */
    private fun updateSelection() {
        ivCalendarIcon.setImageResource(HomeTabDisplay.getCalendarIconRes())
        setGroupEnabled(itemCalendar, HomeTabId.CALENDAR in availableItems)
        setGroupEnabled(itemSchedule, HomeTabId.SCHEDULE in availableItems)
        setGroupEnabled(itemReminder, HomeTabId.REMINDER in availableItems)
        setGroupEnabled(itemSubscribe, HomeTabId.SUBSCRIBE in availableItems)
    }

    private fun onCalendarClick(view: View) {
        handleItem(HomeTabId.CALENDAR)
    }

    private fun onScheduleClick(view: View) {
        handleItem(HomeTabId.SCHEDULE)
    }

    private fun onReminderClick(view: View) {
        handleItem(HomeTabId.REMINDER)
    }

    private fun onSubscribeClick(view: View) {
        handleItem(HomeTabId.SUBSCRIBE)
    }

    private fun handleItem(item: HomeTabId) {
        dismiss()
        listener.onItemSelected(item)
    }

    /**
     * Only the group and its direct children change state; views nested deeper keep their own
     * enabled flag.
     */
    private fun setGroupEnabled(group: ViewGroup, enabled: Boolean) {
        group.isEnabled = enabled
        for (index in 0 until group.childCount) {
            group.getChildAt(index).isEnabled = enabled
        }
    }

    /**
     * Listeners go on every row, including disabled ones. Android does not run click listeners on
     * a disabled view, so tapping an unavailable row does nothing.
     */
    private fun initListeners() {
        itemCalendar.setOnClickListener { onCalendarClick(it) }
        itemSchedule.setOnClickListener { onScheduleClick(it) }
        itemReminder.setOnClickListener { onReminderClick(it) }
        itemSubscribe.setOnClickListener { onSubscribeClick(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A restored dialog has no way to recover its constructor arguments, so it closes instead
        // of rebuilding.
        if (savedInstanceState != null) {
            dismiss()
            return
        }
        // The layout must be set first; findViews, updateSelection and initListeners all depend on
        // its views, in that order.
        setContentView(R.layout.dialog_home_today_anchor_selector)
        setWindowStyle()
        findViews()
        updateSelection()
        initListeners()
    }
}
