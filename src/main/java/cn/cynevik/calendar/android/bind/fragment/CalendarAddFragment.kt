/*
 * Shows a screen with two entry points for adding a calendar: one opens BindAccountAddActivity for
 * an iCloud account and the other opens SubscribeCalendarAddActivity. It only finds the two items
 * and starts the matching activity when one is tapped.
 */
package cn.cynevik.calendar.android.bind.fragment

import android.os.Bundle
import android.view.View
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.base.BaseFragment
import cn.cynevik.calendar.android.bind.activity.BindAccountAddActivity
import cn.cynevik.calendar.android.bind.activity.SubscribeCalendarAddActivity

class CalendarAddFragment : BaseFragment() {
    private lateinit var itemAddICloud: View
    private lateinit var itemAddICS: View

    override fun getLayoutId(): Int {
        return R.layout.fragment_calendar_add
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle("添加日历")
        itemAddICloud = findViewByIdNoNull(R.id.item_add_icloud)
        itemAddICS = findViewByIdNoNull(R.id.item_add_ics)
        bindItemClicks()
    }

    private fun bindItemClicks() {
        itemAddICloud.setOnClickListener {
            // requireContext is read at click time, when the fragment is attached.
            BindAccountAddActivity.start(requireContext())
        }
        itemAddICS.setOnClickListener {
            SubscribeCalendarAddActivity.start(requireContext())
        }
    }
}
