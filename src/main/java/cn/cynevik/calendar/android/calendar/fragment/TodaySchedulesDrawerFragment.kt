/*
 * Drawer that switches to another screen for view types 0 and 4 and toggles between the TIMELINE
 * and TIMELINE_COMPACT schedule modes. A host type given to createWithHostType decides which
 * screen type 0 opens, and it is passed on to the week screen. After either switch the activity
 * finishes if its intent flag asks for it; otherwise a delayed page event is recorded.
 */
package cn.cynevik.calendar.android.calendar.fragment

import cn.cynevik.calendar.android.event.TodaySchedulesModeChangeEvent
import android.content.Intent
import android.os.Bundle

import cn.cynevik.assistant.android.main.MainActivity
import cn.cynevik.calendar.android.CalendarMainActivity
import cn.cynevik.calendar.android.calendar.activity.CalendarActivity
import cn.cynevik.calendar.android.calendar.activity.WeekSchedulesActivity
import cn.cynevik.calendar.android.calendar.drawer.AbstractDrawerFragment

import cn.cynevik.calendar.android.util.ActivityUtils

import cn.cynevik.assistant.android.main.tab.HomeTabId

import cn.cynevik.calendar.android.calendar.model.ScheduleMode

class TodaySchedulesDrawerFragment : AbstractDrawerFragment() {

    companion object {
        fun createWithHostType(hostType: Int): TodaySchedulesDrawerFragment {
            return TodaySchedulesDrawerFragment().apply {
                val args = Bundle().apply {
                    putInt("DRAWER_HOST_TYPE", hostType)
                }
                // Kept in arguments so the host type survives the system recreating the fragment.
                arguments = args
            }
        }
    }

    override fun onViewTypeSelected(type: Int) {
        when (type) {
            0 -> {
                openHostScreen()
                if (isFinishActivityOnSwitch()) {
                    activity?.finish()
                } else {
                    trackPageEventDelayed()
                }
            }

            4 -> {
                WeekSchedulesActivity.start(requireContext(), true, getDrawerHostType())
                if (isFinishActivityOnSwitch()) {
                    activity?.finish()
                } else {
                    trackPageEventDelayed()
                }
            }
        }
    }

    override fun getPageName(): String {
        return "cn.cynevik.calendar.android.calendar.fragment.TodaySchedulesFragmentV2"
    }

    override fun getDrawerTag(): String {
        return "TodaySchedulesDrawer"
    }

    override fun getDrawerTitle(): String {
        return "日历"
    }

    override fun isDailyAgendaSwitchVisible(): Boolean {
        return true
    }

    override fun isDailyAgendaChecked(): Boolean {
        // The switch shows checked only for TIMELINE_COMPACT; any other stored mode shows it off.
        return getCommonSettings().todaySchedulesMode == ScheduleMode.TIMELINE_COMPACT
    }

    override fun onDailyAgendaSwitched(isChecked: Boolean) {
        // The new mode is only posted as an event; this fragment does not write it to the settings
        // itself.
        TodaySchedulesModeChangeEvent
            .post(if (isChecked) ScheduleMode.TIMELINE_COMPACT else ScheduleMode.TIMELINE)
    }

    private fun getDrawerHostType(): Int {
        // Missing arguments and a missing key both give 0, which openHostScreen sends to its else
        // branch.
        return arguments?.getInt("DRAWER_HOST_TYPE") ?: 0
    }

    private fun openHostScreen() {
        when (getDrawerHostType()) {
            1 -> {
                context?.let { context ->
                    context.startActivity(Intent(context, MainActivity::class.java).apply {
                        putExtra("selected_tab_id", HomeTabId.CALENDAR.id)
                    })
                }
            }

            2 -> {
                ActivityUtils.startActivity(requireContext(), CalendarActivity::class.java)
            }

            else -> {
                // The last argument is false when the current activity will be finished after the
                // switch, and true otherwise.
                CalendarMainActivity.launch(requireContext(), 0, !isFinishActivityOnSwitch())
            }
        }
    }

    private fun isFinishActivityOnSwitch(): Boolean {
        val activity = activity
        // With no activity or no extra, the result is false, so nothing is finished.
        return activity != null && activity.intent.getIntExtra("FINISH_ACTIVITY_ON_SWITCH_VIEW_TYPE", 0) == 1
    }
}
