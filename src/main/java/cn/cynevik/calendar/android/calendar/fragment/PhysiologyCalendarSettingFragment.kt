/*
 * Edits two day counts held by a view model, the menstruation length and the cycle length. Tapping
 * a row opens a NumberPickerDialog whose result comes back as an EventBus event on the main
 * thread. The event's tag picks which setter runs, and the view model's LiveData then refreshes
 * the matching text. OK saves through the view model and finishes the activity. EventBus
 * registration spans onCreate to onDestroy, while LiveData observers follow each view lifecycle.
 */
package cn.cynevik.calendar.android.calendar.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.base.BaseFragment
import cn.cynevik.calendar.android.calendar.dialog.NumberPickerDialog
import cn.cynevik.calendar.android.calendar.viewmodel.PhysiologyCalendarSettingViewModel

import cn.cynevik.calendar.android.util.EventBusUtils

import org.greenrobot.eventbus.ThreadMode

import org.greenrobot.eventbus.Subscribe

import cn.cynevik.calendar.android.more.settings.theme.ThemeStyles

class PhysiologyCalendarSettingFragment : BaseFragment() {

    private lateinit var tvOK: View
    private lateinit var itemDayCount: View
    private lateinit var itemCycleDayCount: View
    private lateinit var tvDayCount: TextView
    private lateinit var tvCycleDayCount: TextView
    private lateinit var mViewModel: PhysiologyCalendarSettingViewModel

    override fun getLayoutId(): Int = R.layout.fragment_physiology_calendar_setting

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewModel = getActivityViewModel(PhysiologyCalendarSettingViewModel::class.java) as PhysiologyCalendarSettingViewModel
        // Observers are bound to each view lifecycle owner rather than to the fragment, so they
        // stop when the view is destroyed and are attached again for each new view, without
        // stacking duplicates.
        viewLifecycleOwnerLiveData.observe(this) { owner ->
            onViewLifecycleOwnerReady(owner)
        }
        // Registration happens in onCreate, and it is undone in onDestroy.
        EventBusUtils.register(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tvOK = findViewByIdNoNull(R.id.tv_ok)
        itemDayCount = findViewByIdNoNull(R.id.item_day_count)
        itemCycleDayCount = findViewByIdNoNull(R.id.item_cycle_day_count)
        // These casts throw ClassCastException if the ids resolve to views that are not TextViews.
        tvDayCount = findViewByIdNoNull(R.id.tv_day_count) as TextView
        tvCycleDayCount = findViewByIdNoNull(R.id.tv_cycle_day_count) as TextView
        bindClickListeners()
    }

    override fun applySkin(view: ThemeStyles?, action: String?): Boolean = false

    private fun bindClickListeners() {
        tvOK.setOnClickListener { onOkClick(it) }
        itemDayCount.setOnClickListener { onDayCountSettingClick(it) }
        itemCycleDayCount.setOnClickListener { onCycleDayCountSettingClick(it) }
    }

    private fun onOkClick(view: View) {
        // Saving comes before finish so the chosen values are handed to the view model while the
        // screen is still alive.
        mViewModel.saveSettings()
        requireActivity().finish()
    }

    private fun onDayCountSettingClick(view: View) {
        showDayCountPicker()
    }

    private fun onCycleDayCountSettingClick(view: View) {
        showCycleDayPicker()
    }

    private fun onViewLifecycleOwnerReady(owner: LifecycleOwner) {
        observeViewModel(owner)
    }

    private fun updateDayCountText(dayCount: Int) {
        // For example, 5 is shown as "5天", the same unit the picker displays.
        tvDayCount.text = String.format("%d天", dayCount)
    }

    private fun updateCycleDayCountText(dayCount: Int) {
        tvCycleDayCount.text = String.format("%d天", dayCount)
    }

    private fun observeViewModel(owner: LifecycleOwner) {
        mViewModel.getMenstruationDaysLiveData().observe(owner, Observer {
            updateDayCountText(it)
        })
        mViewModel.getCycleDaysLiveData().observe(owner, Observer {
            updateCycleDayCountText(it)
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtils.unregister(this)
    }

    /**
     * Handles results from both pickers; the tag set when each dialog was built decides which
     * count changes, and a result with any other tag is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNumberPickEvent(event: NumberPickerDialog.NumberPickerResult) {
        if (event.tag == "pick_day_count") {
            mViewModel.setMenstruationDays(event.selectedNumber)
        } else if (event.tag == "pick_cycle_day_count") {
            mViewModel.setCycleDays(event.selectedNumber)
        }
    }

    private fun showCycleDayPicker() {
        // Cycle length is picked between 15 and 60, starting at the current value; the tag must
        // match the one checked in onNumberPickEvent.
        NumberPickerDialog(requireContext(), 15, 60,
                mViewModel.getCycleDays(),
                "天",
                "pick_cycle_day_count")
                .showBoundTo(this)
    }

    private fun showDayCountPicker() {
        // Same flow, with bounds 3 and 15 and the tag that routes to setMenstruationDays.
        NumberPickerDialog(requireContext(), 3, 15,
                mViewModel.getMenstruationDays(),
                "天",
                "pick_day_count")
                .showBoundTo(this)
    }

    companion object {

    }
}
