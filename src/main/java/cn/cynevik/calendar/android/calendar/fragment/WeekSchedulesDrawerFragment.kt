/*
 * Drawer for the week-schedules page: it gives the AbstractDrawerFragment base its page name, tag
 * and title, and maps the weekly agenda switch onto the mode held by ViewModeStore. When a view
 * type is picked, it launches another screen. The host type stored by newInstance decides which
 * screen openCalendarHome starts. After a launch, the current activity is finished only when its
 * intent carries FINISH_ACTIVITY_ON_SWITCH_VIEW_TYPE equal to 1; otherwise trackPageEventDelayed
 * is called.
 */
package cn.cynevik.calendar.android.calendar.fragment

import cn.cynevik.calendar.android.calendar.adapter.ViewModeStore
import android.content.Intent
import android.os.Bundle
import cn.cynevik.assistant.android.main.MainActivity
import cn.cynevik.calendar.android.CalendarMainActivity
import cn.cynevik.calendar.android.calendar.activity.CalendarActivity
import cn.cynevik.calendar.android.calendar.activity.TodaySchedulesActivity
import cn.cynevik.calendar.android.calendar.adapter.WeekSchedulePagerAdapter
import cn.cynevik.calendar.android.calendar.drawer.AbstractDrawerFragment
import cn.cynevik.calendar.android.util.ActivityUtils
import cn.cynevik.assistant.android.main.tab.HomeTabId

class WeekSchedulesDrawerFragment : AbstractDrawerFragment() {

    companion object {
        /**
         * Use this factory so getHostType has a value to read; a fragment built with the bare
         * constructor reads host type 0 and falls into the else branch of openCalendarHome.
         */
        fun newInstance(hostType: Int): WeekSchedulesDrawerFragment {
            val fragment = WeekSchedulesDrawerFragment()
            val args = Bundle()
            args.putInt("DRAWER_HOST_TYPE", hostType)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getPageName(): String = "cn.cynevik.calendar.android.calendar.activity.WeekSchedulesActivity"

    override fun getDrawerTag(): String = "WeekSchedulesDrawer"

    override fun getDrawerTitle(): String = "日历"

    override fun isWeeklyAgendaSwitchVisible(): Boolean = true

    /**
     * Checked exactly when the stored mode is COMPACT; any other mode reads as unchecked.
     */
    override fun isWeeklyAgendaChecked(): Boolean =
        ViewModeStore.getMode() == WeekSchedulePagerAdapter.ViewMode.COMPACT

    /**
     * Only COMPACT or DEFAULT is ever written, so unchecking stores DEFAULT whatever mode was
     * there before.
     */
    override fun onWeeklyAgendaSwitched(checked: Boolean) {
        ViewModeStore.setMode(if (checked) WeekSchedulePagerAdapter.ViewMode.COMPACT else WeekSchedulePagerAdapter.ViewMode.DEFAULT)
    }

    /**
     * Only view types 5 and 0 act; any other value is ignored. In both branches the new screen is
     * started before the finish check, so the current activity closes after the launch request.
     */
    override fun onViewTypeSelected(viewType: Int) {
        when (viewType) {
            5 -> {
                TodaySchedulesActivity.start(
                    requireContext(),
                    System.currentTimeMillis(),
                    true,
                    getHostType()
                )
                if (shouldFinishActivity()) {
                    activity?.finish()
                } else {
                    trackPageEventDelayed()
                }
            }

            0 -> {
                openCalendarHome()
                if (shouldFinishActivity()) {
                    activity?.finish()
                } else {
                    trackPageEventDelayed()
                }
            }
        }
    }

    /**
     * A missing extra reads as 0, so finishing happens only on request; with no attached activity
     * the result is false.
     */
    private fun shouldFinishActivity(): Boolean =
        activity?.let { it.intent.getIntExtra("FINISH_ACTIVITY_ON_SWITCH_VIEW_TYPE", 0) == 1 } ?: false

    /**
     * Missing arguments and a missing key both give 0.
     */
    private fun getHostType(): Int = arguments?.getInt("DRAWER_HOST_TYPE") ?: 0

    private fun openCalendarHome() {
        // Host type 1 opens MainActivity on the calendar tab, 2 opens CalendarActivity, and any
        // other value, including the default 0, goes through CalendarMainActivity.launch, whose
        // third argument is true only when this activity will not be finished.
        when (getHostType()) {
            1 -> {
                // This branch returns quietly when detached, while the other branches use
                // requireContext, which throws IllegalStateException when there is no context.
                val context = context ?: return
                val intent = Intent(context, MainActivity::class.java)
                intent.putExtra("selected_tab_id", HomeTabId.CALENDAR.id)
                context.startActivity(intent)
            }

            2 -> ActivityUtils.start(requireContext(), CalendarActivity::class.java)
            else -> CalendarMainActivity.launch(requireContext(), 0, !shouldFinishActivity())
        }
    }
}
