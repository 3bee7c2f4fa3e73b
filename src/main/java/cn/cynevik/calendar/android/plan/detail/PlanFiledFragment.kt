/*
 * Shows plans for one year chosen from a bottom bar, with undone plans above done ones, and lets
 * the user edit, pin, complete, delete or move them. Requests go to PlanPresenter, which reports
 * back through the listener callbacks implemented here. Those callbacks patch the lazily built
 * adapter in place, or reload the whole list when a batch ran in select mode, and post a
 * PlanRefreshEvent. Edit mode is entered from the title-bar menu and left through restoreTitleBar
 * or the cancel text. The EventBus subscription opened in setupView is closed in onDestroyView.
 */
package cn.cynevik.calendar.android.plan.detail

import android.content.DialogInterface
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.common.array
import cn.cynevik.calendar.android.common.dpToPx
import cn.cynevik.calendar.android.common.getColor
import cn.cynevik.calendar.android.common.hide
import cn.cynevik.calendar.android.common.postEvent
import cn.cynevik.calendar.android.common.registerEventBus
import cn.cynevik.calendar.android.common.show
import cn.cynevik.calendar.android.common.showToast
import cn.cynevik.calendar.android.common.startActivity
import cn.cynevik.calendar.android.common.str
import cn.cynevik.calendar.android.common.unregisterEventBus
import cn.cynevik.calendar.android.more.settings.theme.ThemeAttrs
import cn.cynevik.calendar.android.plan.activity.PlanDetailActivity
import cn.cynevik.calendar.android.plan.activity.PlanFiledSettingActivity
import cn.cynevik.calendar.android.plan.activity.PlanMoveCategoryActivity
import cn.cynevik.calendar.android.plan.adapter.PlanTypeItemAdapter
import cn.cynevik.calendar.android.plan.adapter.PlanlBottomCategoryAdapter
import cn.cynevik.calendar.android.plan.component.MenuPopupWindow
import cn.cynevik.calendar.android.plan.entity.Plan
import cn.cynevik.calendar.android.plan.event.PlanRefreshEvent
import cn.cynevik.calendar.android.plan.event.PlanTitle
import cn.cynevik.calendar.android.plan.presenter.PlanListeners
import cn.cynevik.calendar.android.plan.presenter.PlanPresenter
import cn.cynevik.calendar.android.plan.store.DbPlanStore
import cn.cynevik.calendar.android.plan.store.ReminderPlanStore
import cn.cynevik.calendar.android.view.CommonDialogBuilder
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PlanFiledFragment : BaseSettingFragment(),
        PlanListeners.OnPlansUpdatedListener,
        PlanListeners.OnPlansLoadedListener,
        PlanListeners.OnNamesLoadedListener,
        PlanListeners.OnPlanProgressListener,
        PlanListeners.OnPlansMovedListener {

    /**
     * Sent as the source of every PlanRefreshEvent this fragment posts.
     */
    private val TAG = "PlanFiledFragment"

    private val presenter = PlanPresenter(this, ReminderPlanStore(DbPlanStore()))

    /**
     * Popup menu background, replaced by applyTheme and read each time the menu opens.
     */
    private var color = getColor(R.color.colorPrimary)

    /**
     * Reloads the bar entry that is currently selected and then the bar itself; onPlansMoved also
     * posts PlanTitle after action 4.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivePlanCateMoveEvent(event: PlanTitle) {
        val rvCate = requireView().findViewById<RecyclerView>(R.id.bottom_bar)
        val adapter = rvCate.adapter as PlanlBottomCategoryAdapter
        // The "all" entry is recognised by comparing against the localized string and maps to year
        // 0; any other label is parsed as the year.
        selectCategory(if (R.string.plan_cate_all.str() == adapter.categories[adapter.selectedPosition]) 0 else adapter.categories[adapter.selectedPosition].toInt())
        presenter.loadTimeList()
    }

    override fun setupView(savedInstanceState: Bundle?) {
        registerEventBus(this)
        setTitleRes(R.string.plan_belong_type_time)
        titleBarRightIv?.setImageResource(R.drawable.nav_more_ondark)
        titleBarRightIv?.show()
        titleBarRightTv?.setText(R.string.edit.str())
        titleBarRightTv?.hide()
        titleBarLeftTv?.setText(R.string.plan_list_choose_all.str())

        // Reading mAdapter here is its first access, which builds it and wires all its listeners.
        val rvList = requireView().findViewById<RecyclerView>(R.id.recycler)
        rvList.adapter = mAdapter

        val rvCates = requireView().findViewById<RecyclerView>(R.id.bottom_bar)
        // The bar gets its adapter only in onNamesLoaded.
        rvCates.layoutManager = LinearLayoutManager(activity!!, LinearLayoutManager.HORIZONTAL, false)

        requireView().findViewById<TextView>(R.id.tv_delete).setOnClickListener { deleteSelected() }
        requireView().findViewById<TextView>(R.id.tv_move).setOnClickListener { moveSelected() }

        // Loads the bar entries, then the plans for year 0, the "all" entry.
        presenter.loadTimeList()

        selectCategory()
    }

    override fun onLeftClick(view: View) {
        when (view.id) {
            R.id.tv_left -> selectAll()
        }
    }

    /**
     * iv_right opens the more menu; any other right view, the cancel text in edit mode, leaves
     * edit mode.
     */
    override fun onRightClick(view: View) {
        when (view.id) {
            R.id.iv_right -> {
                val menu = MenuPopupWindow(activity!!)
                menu.setBackgroundColor(color)
                val items = R.array.plan_filed_more_menu.array().toList()
                menu.setItems(items)
                menu.setOnItemClickListener { index, _ ->
                    when (index) {
                        // Menu index 0 enters edit mode: cancel replaces the menu icon, select-all
                        // replaces back, and the operate bar replaces the year bar.
                        0 -> {
                            titleBarRightTv?.setText(R.string.cancel.str())
                            titleBarRightTv?.show()
                            titleBarBack?.hide()
                            titleBarLeftTv?.show()
                            titleBarRightIv?.hide()

                            requireView().findViewById<LinearLayout>(R.id.operate_bar).show()
                            requireView().findViewById<RecyclerView>(R.id.bottom_bar).hide()
                            // toggleSelectMode toggles edit mode, so the same call leaves edit mode
                            // again in the else branch and in restoreTitleBar.
                            toggleSelectMode()
                        }
                        1 -> {
                            startActivity(PlanFiledSettingActivity::class.java)
                        }
                    }
                }
                menu.showAsDropDown(titleBarRightIv, (-dpToPx(75)).toInt(), dpToPx(4).toInt(), Gravity.START or Gravity.END)
            }
            else -> {
                // Same steps as restoreTitleBar() with its default argument.
                titleBarRightTv?.hide()
                titleBarBack?.show()
                titleBarLeftTv?.hide()
                titleBarRightIv?.show()

                requireView().findViewById<LinearLayout>(R.id.operate_bar).hide()
                requireView().findViewById<RecyclerView>(R.id.bottom_bar).show()
                toggleSelectMode()
            }
        }
    }

    override fun applyTheme(themeAttrs: ThemeAttrs, mode: String?): Boolean {
        // Falls back to colorPrimary when the theme gives no top bar color.
        color = themeAttrs?.pageTopBarColor ?: getColor(R.color.colorPrimary)
        return super.applyTheme(themeAttrs, mode)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_plan_filed_layout
    }

    private val mAdapter: PlanTypeItemAdapter by lazy {
        val carefree = PlanTypeItemAdapter(activity!!, ArrayList(), false)
        // Each action runs 300 ms later via the view's postDelayed, and nothing is scheduled once
        // the view is gone. Codes 16 and 4 go to updatePlans with the code passed on, 1 deletes,
        // 32 toggles pin, 128 opens the category mover for this plan alone and 8 opens the detail
        // screen with the plan object.
        carefree.itemActionListener = { plan, position, action ->
            view?.postDelayed({
                when (action) {
                    16 -> {
                        presenter.updatePlans(listOf(plan), listOf(position), action)
                    }
                    1 -> {
                        presenter.deletePlans(listOf(plan), listOf(position))
                    }
                    32 -> {
                        presenter.togglePlanPin(plan, position)
                    }
                    4 -> {
                        presenter.updatePlans(listOf(plan), listOf(position), action)
                    }
                    128 -> {
                        PlanMoveCategoryActivity.launcher.start(activity!!, arrayListOf(plan), plan.categoryId, false)
                    }
                    8 -> {
                        PlanDetailActivity.launcher.start(activity!!, null, plan, false, null)
                    }
                }
            }, 300)
        }
        carefree.itemClickListener = { plan, _ ->
            PlanDetailActivity.launcher.start(activity!!, plan.id, null, true, null)
        }
        // restoreTitleBar(false) does not toggle select mode, so onPlansUpdated can still find it
        // set and reload the list rather than removing rows by position.
        carefree.batchDoneListener = { items, positions, actionFinish ->
            actionFinish()
            (fragmentManager?.findFragmentById(R.id.container) as? MyPlansFragment)?.resetOperateBar()
            restoreTitleBar(false)
            presenter.updatePlans(items, positions, 16)
        }
        // Select mode is left untouched until the dialog answers: confirming deletes, while
        // cancelling toggles select mode itself.
        carefree.batchDeleteListener = { items, positions, actionFinish ->
            actionFinish()
            (fragmentManager?.findFragmentById(R.id.container) as? MyPlansFragment)?.resetOperateBar()
            restoreTitleBar(false)
            CommonDialogBuilder.create(activity!!)
                    .setMessage(R.string.plan_list_all_delete_confirm)
                    .setPositiveButton(null, DialogInterface.OnClickListener { dialog, _ ->
                        presenter.deletePlans(items, positions)
                        dialog.dismiss()
                    })
                    .setNegativeButton(null, DialogInterface.OnClickListener { dialog, _ ->
                        toggleSelectMode()
                        dialog.dismiss()
                    })
                    .show()
        }
        // Unlike done and delete, this leaves select mode straight away. items must not be empty,
        // because items[0] supplies the starting category.
        carefree.batchRevertListener = { items, positions, actionFinish ->
            actionFinish()
            restoreTitleBar()
            PlanMoveCategoryActivity.launcher.start(activity!!,
                    ArrayList<Plan>().apply { addAll(items) },
                    items[0].categoryId, true)
        }
        carefree
    }

    /**
     * Year 0 stands for the "all" entry.
     */
    fun selectCategory(year: Int = 0) {
        presenter.loadPlansForYear(year)
    }

    /**
     * Pass false when the caller wants select mode to stay as it is.
     */
    fun restoreTitleBar(leaveSelectMode: Boolean = true) {
        titleBarRightTv?.hide()
        titleBarBack?.show()
        titleBarLeftTv?.hide()
        titleBarRightIv?.show()

        requireView().findViewById<LinearLayout>(R.id.operate_bar).hide()
        requireView().findViewById<RecyclerView>(R.id.bottom_bar).show()
        if (leaveSelectMode) toggleSelectMode()
    }

    fun toggleSelectMode() {
        mAdapter.toggleSelectMode()
    }

    fun selectAll() {
        mAdapter.selectAll()
    }

    // -1 deletes the selected plans
    fun deleteSelected() {
        mAdapter.batchOperate(-1)
    }

    // 0 moves the selected plans to another category
    fun moveSelected() {
        mAdapter.batchOperate(0)
    }

    /**
     * A batch in select mode clears the flag and reloads year 0, because several positions shift
     * at once. A single update just removes its rows.
     */
    override fun onPlansUpdated(plans: List<Plan>, positions: List<Int>?) {
        postEvent(PlanRefreshEvent(TAG, false, true))
        if (mAdapter.selectMode) {
            mAdapter.selectMode = false
            selectCategory()
            return
        }

        positions?.forEach { mAdapter.removeItem(it) }
    }

    /**
     * Reinserts the plan in the position onPlansLoaded would give it. Pinned plans go to the top.
     * Unpinned plans go among the undone priority-0 plans, after the last one created earlier.
     */
    override fun onPlanPinToggled(plan: Plan, position: Int) {
        postEvent(PlanRefreshEvent(TAG, false, true))
        val adapter = mAdapter
        adapter.removeItem(position) {
            if (plan.priority > 0) {
                adapter.addItem(plan, position = 0)
            } else {
                val unDoneList = adapter.items.filter { !it.done }
                val normalList = unDoneList.filter { it.priority == 0 }
                // Starts after the last element, so the scan runs from the newest backwards.
                val iterator = normalList.listIterator(normalList.size)
                var ind = -1
                while (iterator.hasPrevious()) {
                    if (iterator.previous().createTime.compareTo(plan.createTime) < 0) {
                        // After previous(), nextIndex() is the index of the element just returned.
                        ind = iterator.nextIndex()
                        break
                    }
                }
                // No earlier normal plan exists, so the plan goes first among the normal ones,
                // which sit after the undone pinned ones.
                if (ind == -1) {
                    adapter.addItem(plan, position = unDoneList.size - normalList.size)
                } else {
                    // Equals pinnedCount + ind + 1. Example: items [p, p, t1, t3, t5] and a plan
                    // at t4 give ind 1 and start 5 - 2 + 1 = 4, between t3 and t5.
                    val start = unDoneList.size - (normalList.size - ind) + 1
                    adapter.addItem(plan, position = start)
                }
            }
        }
    }

    /**
     * Builds the order that onPlanPinToggled and MoveToEndFunction assume: undone plans first,
     * then done plans.
     */
    override fun onPlansLoaded(plans: List<Plan>) {
        val adapter = mAdapter
        adapter.items.clear()
        val unDoneList = plans.filter { !it.done }.sortedWith(CreateTimeComparator())
        // sortedWith is stable, so plans of equal priority keep creation order. Example: A(0, t1),
        // B(1, t2), C(0, t0) sort by time to C, A, B, then by priority to B, C, A.
        val sortList = unDoneList.sortedWith(PriorityComparator())
        adapter.addAll(sortList)
        // Done plans follow, most recently finished first.
        val doneList = plans.filter { it.done }.sortedWith(FinishTimeComparator())
        adapter.addAll(doneList)
    }

    override fun onNamesLoaded(years: List<String>) {
        val list = years.toMutableList()
        // Index 0 of the bar is always the "all" entry; a new adapter replaces the old one on each
        // load.
        list.add(0, R.string.plan_cate_all.str())
        val rvCates = requireView().findViewById<RecyclerView>(R.id.bottom_bar)
        rvCates.adapter = PlanlBottomCategoryAdapter(activity!!, list) { year, _ ->
            selectCategory(year.toInt())
        }
    }


    override fun onPlansMoved(plans: List<Plan>, positions: List<Int>?, action: Int) {
        postEvent(PlanRefreshEvent(TAG, false, true))
        // For action 4 the rows are redrawn in place, and the toast is chosen from the first
        // plan's allDay alone.
        if (action == 4) {
            positions?.forEach { mAdapter.notifyItemChanged(it) }
            if (plans[0].allDay) {
                showToast(R.string.plan_has_collect)
            } else {
                showToast(R.string.plan_not_collect)
            }
            postEvent(PlanTitle())
        }
        // As in onPlansUpdated, a select-mode batch clears the flag and reloads year 0.
        if (mAdapter.selectMode) {
            mAdapter.selectMode = false
            selectCategory()
            return
        }
        // Only the first position is handled: that plan is reinserted just before the first done
        // plan, or at the end if no plan is done.
        positions?.let { MoveToEndFunction.moveToEnd(mAdapter, it[0]) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Closes the subscription opened in setupView, so no events reach a fragment without a
        // view.
        unregisterEventBus(this)
    }

}
