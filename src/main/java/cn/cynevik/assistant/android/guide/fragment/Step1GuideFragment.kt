/*
 * Runs the first guide page. It lists home tab items in the adapter, copies the checked ones into
 * the shared view model's homeTabs, and previews them in a TabView. onActivityCreated finds the
 * views, obtains the view model from the host activity, builds the adapter, draws the first
 * preview, binds the clicks and only then observes the view model. A toggle or drag goes to
 * onTabItemsSelected, which writes homeTabs, whose observer redraws the preview. multiTabHint
 * turns the adapter's switches on or off.
 */
package cn.cynevik.assistant.android.guide.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.cynevik.assistant.android.R
import cn.cynevik.assistant.android.guide.activity.GuideActivity
import cn.cynevik.assistant.android.guide.adapter.HomeTabsGuideAdapter
import cn.cynevik.assistant.android.guide.viewmodel.GuideViewModel
import cn.cynevik.assistant.android.widget.TabView
import cn.cynevik.assistant.android.main.tab.HomeTabId as HomeTab
import cn.cynevik.assistant.android.main.tab.DefaultTodayController as TabOptions
import cn.cynevik.assistant.android.main.tab.HomeTabDisplay

class Step1GuideFragment : GuideFragment() {

    /**
     * Emptied in clearViews when the view is destroyed.
     */
    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    private lateinit var jumpGuideView: TextView
    private lateinit var nextStepView: TextView
    private lateinit var settingsList: RecyclerView
    private lateinit var tabPreview: TabView
    private lateinit var tabHiddenHint: TextView
    private lateinit var homeTabsAdapter: HomeTabsGuideAdapter
    private lateinit var viewModel: GuideViewModel


    override fun getLayoutId(): Int {
        return R.layout.fragment_guide_step1
    }

    private fun findViews() {
        jumpGuideView = findViewByIdNoNull(R.id.tv_jump_guide)
        nextStepView = findViewByIdNoNull(R.id.tv_next_step)
        settingsList = findViewByIdNoNull(R.id.rv_settings)
        tabPreview = findViewByIdNoNull(R.id.tab_preview)
        tabHiddenHint = findViewByIdNoNull(R.id.tv_tab_hidden_hint)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The lateinit views must be found before anything below uses them.
        findViews()
        val activity = requireActivity()
        viewModel = GuideViewModel.obtain(activity)
        // The adapter must exist before observeViewModel, because the multiTabHint observer calls
        // homeTabsAdapter as soon as it receives a value.
        setupTabAdapter()
        showTabPreview()
        bindClickListeners()
        observeViewModel()
    }

    private fun bindClickListeners() {
        jumpGuideView.setOnClickListener { onJumpGuideClick(it) }
        nextStepView.setOnClickListener { onNextStepClick(it) }
    }

    private fun onJumpGuideClick(v: View) {
        disableGuideMode()
    }

    private fun onNextStepClick(v: View) {
        // Nothing happens if the fragment is detached or hosted by some other activity.
        val activity = activity
        if (activity is GuideActivity) {
            activity.goToStep2()
        }
    }

    private fun setupTabAdapter() {
        homeTabsAdapter = HomeTabsGuideAdapter(loadTabItems())
        // The listener receives the adapter's full list after each toggle and at the end of each
        // drag.
        homeTabsAdapter.setOnItemsChangedListener { items -> onTabItemsSelected(items) }
        settingsList.layoutManager = LinearLayoutManager(context)
        settingsList.adapter = homeTabsAdapter
    }

    private fun onTabItemsSelected(it: List<HomeTabsGuideAdapter.TabItem>) {
        // Keeps checked items in list order and drops those without an icon. For example, [A
        // checked, B unchecked, C checked with no icon] becomes [A's icon].
        viewModel.homeTabs.value = it.filter { tabItem -> tabItem.isChecked }
            .mapNotNull { tab -> tab.icon }
    }

    private fun showTabPreview() {
        // The !! throws if homeTabs has no value yet, so the view model must already hold a list
        // when this step is created.
        val tabs = viewModel.homeTabs.value!!
        tabPreview.tabSelectable = false
        tabPreview.setTabs(HomeTabDisplay.toDisplayTabs(tabs), -1, TabOptions())
        // This sets the first visibility; after that, the homeTabs observer keeps it up to date.
        updateTabVisibility(tabs.size)
    }

    private fun observeViewModel() {
        viewModel.homeTabs.observe(viewLifecycleOwner) { onTabListChanged(it) }
        viewModel.multiTabHint.observe(viewLifecycleOwner) { onSwitchChanged(it) }
    }

    private fun onSwitchChanged(aBoolean: Boolean?) {
        // Null values are ignored, and the switches keep their current enabled state.
        aBoolean ?: return
        homeTabsAdapter.setItemsEnabled(aBoolean)
    }

    private fun onTabListChanged(tabs: List<HomeTab>?) {
        // A null list leaves the preview as it is.
        tabs?.let {
            // the second parameter keeps its default value
            tabPreview.replaceTabs(HomeTabDisplay.toDisplayTabs(it), animateLayout = true)
            updateTabVisibility(it.size)
        }
    }

    private fun updateTabVisibility(size: Int) {
        // With 0 or 1 tab the preview is hidden and the hint is shown; with 2 or more, the preview
        // is shown.
        if (size <= 1) {
            tabPreview.visibility = View.GONE
            tabHiddenHint.visibility = View.VISIBLE
        } else {
            tabPreview.visibility = View.VISIBLE
            tabHiddenHint.visibility = View.GONE
        }
    }

    /**
     * Called from onDestroyView, so cached views do not outlive the fragment's view.
     */
    override fun clearViews() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    private fun loadTabItems(): List<HomeTabsGuideAdapter.TabItem> {
        return listOf()
    }
}
