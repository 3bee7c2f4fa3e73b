/*
 * Lets the user edit three tab lists (the home tab bar, the "more" list and the today drawer
 * list), a drawer on/off switch and a drawer anchor tab, with a live preview of the home bar.
 * onActivityCreated builds each grid list with tap-to-add, tap-to-remove and long-press drag
 * sorting, then observes the view model. User actions call the view model, and its LiveData
 * updates flow back into the adapters, the preview and the switch. Each change is written as a
 * flag into one shared result Intent set on the host activity, and each state emission is saved on
 * an io thread.
 */
package cn.cynevik.assistant.android.main.tab.manager

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import cn.cynevik.assistant.android.main.tab.manager.adapter.HomeTabMenuAdapter
import cn.cynevik.assistant.android.main.tab.manager.adapter.MenuAdapter
import cn.cynevik.assistant.android.main.tab.manager.adapter.MoreMenuAdapter
import cn.cynevik.assistant.android.main.tab.manager.adapter.TodayDrawerMenuAdapter
import cn.cynevik.assistant.android.widget.TabView
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.base.BaseActivity
import cn.cynevik.calendar.android.base.BaseFragment
import cn.cynevik.calendar.android.view.MCAlertDialog
import com.kyleduo.switchbutton.SwitchButton
import io.reactivex.schedulers.Schedulers
import cn.cynevik.assistant.android.main.tab.HomeTabId as HomeTab
import cn.cynevik.assistant.android.main.tab.HomeTabState
import io.reactivex.Single
import io.reactivex.SingleEmitter
import cn.cynevik.assistant.android.main.tab.TabController as TodayController
import cn.cynevik.assistant.android.main.tab.DefaultTodayController as HomeTabDefaultController
import cn.cynevik.assistant.android.main.tab.SimpleTodayController as HomeTabDrawerController
import cn.cynevik.assistant.android.main.tab.HomeTabDisplay

class HomeTabManagerFragment : BaseFragment() {

    private lateinit var rvHomeTabItems: RecyclerView
    private lateinit var rvMoreItems: RecyclerView
    private lateinit var rvTodayDrawerItems: RecyclerView
    private lateinit var swTodayDrawerEnabled: SwitchButton
    private lateinit var tabPreview: TabView
    private lateinit var tvTabHiddenHint: TextView
    private lateinit var ivAnchorIcon: ImageView
    private lateinit var tvAnchorName: TextView
    private lateinit var selectDrawerAnchor: View
    private lateinit var mMoreMenuAdapter: MoreMenuAdapter
    private lateinit var mHomeTabMenuAdapter: HomeTabMenuAdapter
    private lateinit var mTodayDrawerMenuAdapter: TodayDrawerMenuAdapter
    private lateinit var mViewModel: HomeTabManagerViewModel
    /**
     * One Intent is reused for the activity result, so flags written by the drawer handler and the
     * state handler build up in it, and every setResult call sends both.
     */
    private val intent = Intent()

    override fun getLayoutId(): Int = R.layout.fragment_home_tab_manager

    override fun initViews() {
        rvHomeTabItems = findViewByIdNoNull(R.id.rv_home_tab_items)
        rvMoreItems = findViewByIdNoNull(R.id.rv_more_items)
        rvTodayDrawerItems = findViewByIdNoNull(R.id.rv_today_drawer_items)
        swTodayDrawerEnabled = findViewByIdNoNull(R.id.sw_today_drawer_enabled)
        tabPreview = findViewByIdNoNull(R.id.tab_preview)
        tvTabHiddenHint = findViewByIdNoNull(R.id.tv_tab_hidden_hint)
        ivAnchorIcon = findViewByIdNoNull(R.id.iv_anchor_icon)
        tvAnchorName = findViewByIdNoNull(R.id.tv_anchor_name)
        selectDrawerAnchor = findViewByIdNoNull(R.id.select_drawer_anchor)
    }

    /**
     * Order matters here. The views must be bound before any setup step uses the lateinit fields,
     * and the view model must be obtained before the preview and lists read it. Observing comes
     * last so the adapters already exist when LiveData delivers its values.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initViews()
        setTitle("导航栏定制")
        setRightText("恢复默认")
        mViewModel = HomeTabManagerViewModel.obtain(requireActivity())
        setupPreview()
        setupHomeTabs()
        setupMoreTabs()
        setupTodayDrawer()
        bindListeners()
        observeViewModel()
    }

    /**
     * The negative button gets a null listener. Only the positive button reaches
     * onRestoreDefaultConfirmed.
     */
    override fun onRightClick(v: View) {
        MCAlertDialog.create(requireActivity())
            .setMessageText("是否恢复默认设置？")
            .setNegativeButton("取消", null)
            .setPositiveButton("确定") { dialogInterface, _ ->
                onRestoreDefaultConfirmed(dialogInterface)
            }
            .show()
    }

    /**
     * Null emissions are ignored. A list refreshes the adapter, the animated preview and the
     * preview or hint visibility together.
     */
    private fun onHomeTabsChanged(tabs: List<HomeTab>?) {
        if (tabs == null) return
        mHomeTabMenuAdapter.setHomeTabs(tabs)
        // The second parameter is left at its default value
        tabPreview.replaceTabs(HomeTabDisplay.toDisplayTabs(tabs), animateLayout = true)
        updatePreviewVisibility(tabs.size)
    }

    /**
     * A null list is shown as an empty list rather than skipped.
     */
    private fun onMoreTabsChanged(tabs: List<HomeTab>?) {
        mMoreMenuAdapter.updateTabs(tabs ?: emptyList())
    }

    private fun onTodayTabsChanged(tabs: List<HomeTab>?) {
        mTodayDrawerMenuAdapter.updateTabs(tabs ?: emptyList())
    }

    /**
     * The changed flag and the activity result are written before the early return, so they
     * refresh even when the switch already shows the value. This happens after a user toggle,
     * because the switch already matches. When the value differs, assigning isChecked may run the
     * checked-change listener bound in bindListeners, which passes the same value back to
     * setTodayDrawerEnabled.
     */
    private fun onTodayDrawerEnabledChanged(isSelected: Boolean?) {
        if (isSelected == null) return
        HomeTabManagerActivity.putTodayDrawerEnabledChanged(intent, mViewModel.isTodayDrawerEnabledChanged())
        activity?.setResult(Activity.RESULT_OK, intent)
        if (isSelected == swTodayDrawerEnabled.isChecked) return
        swTodayDrawerEnabled.isChecked = isSelected
    }

    /**
     * Each non-null state emission marks the settings flag, sets the result and then runs
     * mViewModel.save on an io thread via a Single. Nothing observes the Single's result.
     */
    private fun onHomeTabStateChanged(event: HomeTabState?) {
        if (event == null) return
        HomeTabManagerActivity.putHomeTabSettingChanged(intent, mViewModel.isStateChanged())
        activity?.setResult(Activity.RESULT_OK, intent)
        Single.create { emitter: SingleEmitter<Boolean> ->
            saveInBackground(emitter)
        }
            .subscribeOn(Schedulers.io())
            .subscribe()
    }

    /**
     * Runs on the io scheduler. The true it emits is not read by the subscriber.
     */
    private fun saveInBackground(emitter: SingleEmitter<Boolean>) {
        mViewModel.save()
        emitter.onSuccess(true)
    }

    /**
     * The icon comes from the drawer adapter and the title from MenuAdapter, so both follow the
     * same tab.
     */
    private fun onAnchorChanged(anchor: HomeTab?) {
        if (anchor == null) return
        ivAnchorIcon.setImageResource(mTodayDrawerMenuAdapter.getIconRes(anchor))
        tvAnchorName.text = MenuAdapter.getTitle(anchor)
    }

    private fun onRestoreDefaultConfirmed(dialogInterface: DialogInterface) {
        dialogInterface.dismiss()
        mViewModel.restoreState()
    }

    private fun onTodayDrawerToggled(buttonView: CompoundButton, isChecked: Boolean) {
        mViewModel.setTodayDrawerEnabled(isChecked)
    }

    private fun onHomeTabClicked(item: HomeTab) {
        mViewModel.removeHomeTab(item)
    }

    /**
     * The adapter is reordered during the drag, and the view model receives the new order only
     * here, when the drag is cleared.
     */
    private fun onHomeTabDragCleared(viewHolder: RecyclerView.ViewHolder) {
        mViewModel.setHomeTabs(mHomeTabMenuAdapter.getHomeTabs())
    }

    private fun onMoreTabClicked(item: HomeTab) {
        mViewModel.removeMoreTab(item)
    }

    private fun onMoreTabDragCleared(viewHolder: RecyclerView.ViewHolder) {
        mViewModel.setMoreTabs(mMoreMenuAdapter.getTabs())
    }

    private fun onTodayTabClicked(item: HomeTab) {
        mViewModel.removeTodayTab(item)
    }

    private fun onTodayDragCleared(viewHolder: RecyclerView.ViewHolder) {
        mViewModel.setTodayTabs(mTodayDrawerMenuAdapter.getTabs())
    }

    /**
     * The callback runs only after the positive button dismisses the dialog. Cancelling leaves the
     * tab where it is.
     */
    private fun confirmMove(
        tab: HomeTab,
        from: HomeTabManagerViewModel.TabLocation,
        to: HomeTabManagerViewModel.TabLocation,
        callback: () -> Unit
    ) {
        MCAlertDialog.create(requireActivity())
            .setMessageText("确定要将“${MenuAdapter.getTitle(tab)}”从${from.getLabel()}移动至${to.getLabel()}吗？")
            .setNegativeButton("取消", null)
            .setPositiveButton("确定") { dialogInterface, _ ->
                dialogInterface.dismiss()
                callback.invoke()
            }
            .show()
    }

    /**
     * The dialog gets the candidate tabs and the full tab set. A picked tab goes through
     * requestTabChange with HOME as the target, so it is added directly or after a move
     * confirmation.
     */
    private fun showHomeTabSelector() {
        HomeTabSelectorDialog(
            requireContext(),
            mViewModel.getUnselectedTabs(),
            HomeTabManagerViewModel.getAllTabs()
        ) { tab ->
            requestTabChange(
                tab = tab,
                target = HomeTabManagerViewModel.TabLocation.HOME
            ) { item ->
                mViewModel.addHomeTab(item)
            }
        }
            .showBoundTo(this)
    }

    /**
     * Same flow as the home selector, but with the extended tab set and MORE as the target.
     */
    private fun showMoreTabSelector() {
        HomeTabSelectorDialog(
            requireContext(),
            mViewModel.getAvailableMoreTabs(),
            HomeTabManagerViewModel.getExtendedTabs()
        ) { tab ->
            requestTabChange(
                tab = tab,
                target = HomeTabManagerViewModel.TabLocation.MORE
            ) { item ->
                mViewModel.addMoreTab(item)
            }
        }
            .showBoundTo(this)
    }

    /**
     * Same flow again, with the standard tab set and TODAY as the target.
     */
    private fun showTodayDrawerSelector() {
        HomeTabSelectorDialog(
            requireContext(),
            mViewModel.getAvailableTodayTabs(),
            HomeTabManagerViewModel.getStandardTabs()
        ) { tab ->
            requestTabChange(
                tab = tab,
                target = HomeTabManagerViewModel.TabLocation.TODAY
            ) { item ->
                mViewModel.addTodayTab(item)
            }
        }
            .showBoundTo(this)
    }

    /**
     * Only tabs returned by getSelectedHomeTabs are offered. A pick goes straight to selectHomeTab
     * with no confirmation.
     */
    private fun showAnchorSelector() {
        HomeTodayAnchorSelectorDialog(
            requireContext(),
            mViewModel.getSelectedHomeTabs()
        ) { tab ->
            mViewModel.selectHomeTab(tab)
        }.showBoundTo(this)
    }

    // Moves the tab directly when it is not placed anywhere yet, otherwise asks for confirmation first
    private fun requestTabChange(
        tab: HomeTab,
        target: HomeTabManagerViewModel.TabLocation,
        onMove: (HomeTab) -> Unit
    ) {
        val currentLocation = mViewModel.getTabLocation(tab)
        // A tab already in the target list is a no-op. For example, picking a tab that is already
        // in MORE from the more selector returns here.
        if (currentLocation == target) return
        if (currentLocation == HomeTabManagerViewModel.TabLocation.NONE) {
            onMove(tab)
            return
        }
        // TabActionCallback binds the tab to onMove, so confirmMove can run it as a no-argument
        // callback.
        confirmMove(tab, currentLocation, target, TabActionCallback(onMove, tab))
    }

    /**
     * The preview is built from getState().homeTabs and cannot be selected. Later updates arrive
     * through onHomeTabsChanged.
     */
    private fun setupPreview() {
        val tabs = mViewModel.getState().homeTabs
        tabPreview.tabSelectable = false
        tabPreview.setTabs(HomeTabDisplay.toDisplayTabs(tabs), -1, createTodayController())
        updatePreviewVisibility(tabs.size)
    }

    private fun setupHomeTabs() {
        val tabs = mViewModel.getHomeTabs()
        mHomeTabMenuAdapter = HomeTabMenuAdapter(tabs)
        rvHomeTabItems.adapter = mHomeTabMenuAdapter
        // Each list is laid out as a five-column grid.
        rvHomeTabItems.layoutManager = GridLayoutManager(context, 5)
        mHomeTabMenuAdapter.setClickListener { showHomeTabSelector() }
        mHomeTabMenuAdapter.setSelectListener(::onHomeTabClicked)
        val callback = MenuAdapter.DragSortCallback(
            mHomeTabMenuAdapter,
            5
        ) { viewHolder ->
            onHomeTabDragCleared(viewHolder)
        }
        // The helper is local, but it stays reachable through the attached RecyclerView and the
        // long-click lambda that starts drags with it.
        val helper = ItemTouchHelper(callback)
        helper.attachToRecyclerView(rvHomeTabItems)
        mHomeTabMenuAdapter.setLongClickListener { viewHolder ->
            helper.startDrag(viewHolder)
            true
        }
    }

    private fun setupMoreTabs() {
        val tabs = mViewModel.getMoreTabs()
        mMoreMenuAdapter = MoreMenuAdapter(tabs)
        rvMoreItems.adapter = mMoreMenuAdapter
        // Same wiring as the home list: tapping add opens the selector, selecting removes the tab
        // and dragging reports the new order.
        rvMoreItems.layoutManager = GridLayoutManager(context, 5)
        mMoreMenuAdapter.setClickListener { showMoreTabSelector() }
        mMoreMenuAdapter.setSelectListener(::onMoreTabClicked)
        val callback = MenuAdapter.DragSortCallback(
            mMoreMenuAdapter,
            5
        ) { viewHolder ->
            onMoreTabDragCleared(viewHolder)
        }
        val helper = ItemTouchHelper(callback)
        helper.attachToRecyclerView(rvMoreItems)
        mMoreMenuAdapter.setLongClickListener { viewHolder ->
            helper.startDrag(viewHolder)
            true
        }
    }

    private fun setupTodayDrawer() {
        val todayTabs = mViewModel.getTodayTabs()
        mTodayDrawerMenuAdapter = TodayDrawerMenuAdapter(todayTabs)
        rvTodayDrawerItems.adapter = mTodayDrawerMenuAdapter
        // Same wiring again, for the today drawer list.
        rvTodayDrawerItems.layoutManager = GridLayoutManager(context, 5)
        mTodayDrawerMenuAdapter.setClickListener { showTodayDrawerSelector() }
        mTodayDrawerMenuAdapter.setSelectListener(::onTodayTabClicked)
        val callback = MenuAdapter.DragSortCallback(
            mTodayDrawerMenuAdapter,
            5
        ) { viewHolder ->
            onTodayDragCleared(viewHolder)
        }
        val helper = ItemTouchHelper(callback)
        helper.attachToRecyclerView(rvTodayDrawerItems)
        mTodayDrawerMenuAdapter.setLongClickListener { viewHolder ->
            helper.startDrag(viewHolder)
            true
        }
    }

    /**
     * The fragment is the lifecycle owner, so updates stop when it is no longer active.
     */
    private fun observeViewModel() {
        mViewModel.getHomeTabsLiveData().observe(this, ::onHomeTabsChanged)
        mViewModel.getMoreTabsLiveData().observe(this, ::onMoreTabsChanged)
        mViewModel.getTodayTabsLiveData().observe(this, ::onTodayTabsChanged)
        mViewModel.getTodayDrawerEnabled().observe(this, ::onTodayDrawerEnabledChanged)
        mViewModel.getStateLiveData().observe(this, ::onHomeTabStateChanged)
        mViewModel.getSelectedTab().observe(this, ::onAnchorChanged)
    }

    private fun bindListeners() {
        // Toggles only report to the view model. The switch is then kept in sync by
        // onTodayDrawerEnabledChanged.
        swTodayDrawerEnabled.setOnCheckedChangeListener(::onTodayDrawerToggled)
        selectDrawerAnchor.setOnClickListener {
            showAnchorSelector()
        }
    }

    /**
     * With 0 or 1 home tabs the preview is hidden and the hint is shown. With 2 or more tabs the
     * preview is shown and the hint is hidden.
     */
    private fun updatePreviewVisibility(homeTabCount: Int) {
        if (homeTabCount <= 1) {
            tabPreview.visibility = View.GONE
            tvTabHiddenHint.visibility = View.VISIBLE
        } else {
            tabPreview.visibility = View.VISIBLE
            tvTabHiddenHint.visibility = View.GONE
        }
    }

    // Page type 20 uses the drawer controller
    private fun createTodayController(): TodayController {
        // The host activity must be non-null and a BaseActivity, otherwise this cast throws.
        return if ((activity as BaseActivity).getPageType() == 20) {
            HomeTabDrawerController()
        } else {
            HomeTabDefaultController()
        }
    }
}
