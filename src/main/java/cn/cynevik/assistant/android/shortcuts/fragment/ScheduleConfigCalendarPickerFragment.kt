/*
 * Lists the schedule categories for picking one, marking the one already held in the view model,
 * and writes the choice back to it. Views are bound in initViews, then onActivityCreated fetches
 * the view model before building the list, since the list reads its category data and current
 * selection. Both a pick and the navigation-bar tap end by popping the back stack, returning to
 * whatever fragment sits beneath.
 */
package cn.cynevik.assistant.android.shortcuts.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.cynevik.assistant.android.shortcuts.adapter.ScheduleCategorySelectorAdapter
import cn.cynevik.assistant.android.shortcuts.viewmodel.ScheduleConfigDialogViewModel
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.base.BaseFragment
import cn.cynevik.calendar.android.schedule.model.ScheduleCategory

class ScheduleConfigCalendarPickerFragment : BaseFragment() {

    override fun getLayoutId() = R.layout.schedule_config_fragment_calendar_picker

    private lateinit var back: View
    private lateinit var rvList: RecyclerView
    private lateinit var emptyView: View
    private lateinit var mViewModel: ScheduleConfigDialogViewModel

    override fun initViews() {
        back = findViewByIdNoNull<View>(R.id.view_navigation_bar)!!
        rvList = findViewByIdNoNull<View>(R.id.rv_list)!! as RecyclerView
        emptyView = findViewByIdNoNull<View>(R.id.empty_view)!!
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Obtained from the host activity, in the same way as in the detail fragment. A pick
        // written here reaches that fragment's observers only if both get the same instance.
        mViewModel = ScheduleConfigDialogViewModel.newInstance(activity!!)
        setupListeners()
        setupCategoryList()
    }

    private fun setupListeners() {
        back.setOnClickListener { onBackClicked(it) }
    }

    private fun onBackClicked(view: View) {
        navigateBack()
    }

    private fun setupCategoryList() {
        // The empty view is only ever made visible here, never hidden. The adapter is still
        // attached to the empty list below.
        if (mViewModel.scheduleCategoryList.isEmpty()) {
            emptyView.visibility = View.VISIBLE
        }

        val scheduleCategoryList = mViewModel.scheduleCategoryList
        val selectedCategory = mViewModel.scheduleCategory.value

        // Gives the index of the item whose id equals the selected one. For example, selecting the
        // first item's id yields 0, while no selection or no id match yields -1.
        val currentPosition = selectedCategory?.let { category ->
            scheduleCategoryList.indexOfFirst { it.getId() == category.getId() }
        } ?: -1

        rvList.layoutManager = LinearLayoutManager(context!!)
        rvList.adapter = ScheduleCategorySelectorAdapter(
            scheduleCategoryList,
            currentPosition,
            listener = ScheduleCategorySelectorAdapter.OnCategorySelectedListener(::onCategorySelected)
        )
    }

    private fun onCategorySelected(scheduleCategory: ScheduleCategory) {
        // The view model is updated before the back-stack pop, so its observers see the new
        // category.
        mViewModel.scheduleCategory.value = scheduleCategory
        navigateBack()
    }

    private fun navigateBack() {
        // popBackStack is asynchronous, and it is silently skipped if the fragment is no longer
        // attached.
        activity?.supportFragmentManager?.popBackStack()
    }
}
