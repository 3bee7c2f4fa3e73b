/*
 * Shows one filtered list of plans, chosen by an integer type and a category id, in a
 * RecyclerView, and sends single and batch item actions to a presenter. The presenter answers
 * through the listener callbacks. onPlansChanged refills the adapter, while onPlansUpdated,
 * onPlansMoved and onPlanPinToggled patch it in place and post a PlanRefreshEvent on the event
 * bus. Type and category are read in onActivityCreated, which must run before reloadPlans because
 * the query uses both. Loads happen only while userVisible is set from setUserVisibleHint, so
 * hidden pages do not query the store.
 */
package cn.cynevik.calendar.android.plan.detail

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.TextView
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.core.Account
import cn.cynevik.calendar.android.base.BaseFragment
import cn.cynevik.calendar.android.common.hide
import cn.cynevik.calendar.android.common.postEvent
import cn.cynevik.calendar.android.common.registerEventBus
import cn.cynevik.calendar.android.common.show
import cn.cynevik.calendar.android.common.showToast
import cn.cynevik.calendar.android.common.unregisterEventBus
import cn.cynevik.calendar.android.plan.activity.PlanDetailActivity
import cn.cynevik.calendar.android.plan.activity.PlanMoveCategoryActivity
import cn.cynevik.calendar.android.plan.adapter.PlanTypeItemAdapter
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
import java.util.ArrayList

class SingleTypePlanFragment : BaseFragment(), PlanListeners.OnPlansUpdatedListener,
        PlanListeners.OnPlansChangedListener, PlanListeners.OnPlanProgressListener, PlanListeners.OnPlansMovedListener {

    private val TAG = "SingleTypePlanFragment"

    /**
     * Selects the filter and the empty text. Types 1, 4 and 5 list undone plans then done ones, 2
     * lists only undone plans, and 3 lists only done ones. The value stays 0 when no argument was
     * given.
     */
    private var planType: Int = 0
    private var cateId: Long = 0

    private lateinit var planRecycler: RecyclerView

    private lateinit var tvEmpty: TextView

    /**
     * The text is picked when the view is found, from planType at that time. Types outside 1 to 5
     * keep the layout's text.
     */
    private fun findTvEmpty(): TextView {
        return (view?.findViewById<View>(R.id.tv_empty) as TextView).also { it ->
            when (planType) {
                1 -> it.setText(R.string.plan_all_empty)
                2 -> it.setText(R.string.plan_all_finish)
                3 -> it.setText(R.string.plan_none_finished)
                4 -> it.setText(R.string.plan_out_date_empty)
                5 -> it.setText(R.string.plan_collect_empty)
            }
        }
    }

    /**
     * Changed only by setUserVisibleHint and false until then. onActivityCreated therefore loads
     * only if the hint arrived first.
     */
    private var userVisible = false

    /**
     * Built with this fragment as the listener, so every presenter result comes back through the
     * overrides below.
     */
    var presenter: PlanListeners.PlanOperations = PlanPresenter(this, ReminderPlanStore(DbPlanStore()))
        private set

    //holds all plans
    val mAdapter: PlanTypeItemAdapter by lazy {
        // Lazy, so activity!! is first read when onActivityCreated attaches the adapter to the
        // recycler.
        PlanTypeItemAdapter(activity!!, ArrayList()).apply {
            itemActionListener = { plan, position, action ->
                view?.postDelayed({
                    // The action runs 300 ms later through the root view, and it is dropped if the
                    // view is gone by then. Codes 4 and 16 both go to updatePlans with the code
                    // passed on. The other codes pin (32), delete (1), open the move screen (128)
                    // or open the detail screen (8).
                    when (action) {
                        32 -> presenter.togglePlanPin(plan, position)
                        128 -> PlanMoveCategoryActivity.launcher.start(
                                activity!!, arrayListOf(plan), plan.categoryId, false)
                        4 -> presenter.updatePlans(listOf(plan), listOf(position), action)
                        16 -> presenter.updatePlans(listOf(plan), listOf(position), action)
                        1 -> presenter.deletePlans(listOf(plan), listOf(position))
                        8 -> PlanDetailActivity.launcher.start(activity!!, null, plan, false, null)
                    }
                }, 300L)
            }
            // A plain tap opens the detail screen by plan id.
            itemClickListener = { plan, _ ->
                PlanDetailActivity.launcher.start(activity!!, plan.id, null, true, null)
            }

            // Leaves edit mode and resets the operate bar of MyPlansFragment when that is the
            // fragment in the container. It then updates the plans with code 16.
            batchDoneListener = { plans, positions, toggleEdit ->
                toggleEdit()
                (fragmentManager?.findFragmentById(R.id.container) as? MyPlansFragment)?.resetOperateBar()
                presenter.updatePlans(plans, positions, 16)
            }

            // Edit mode ends before the confirm dialog appears. On cancel, toggleSelectMode is
            // called again on the adapter.
            batchDeleteListener = { plans, positions, toggleEdit ->
                toggleEdit()
                (fragmentManager?.findFragmentById(R.id.container) as? MyPlansFragment)?.resetOperateBar()
                CommonDialogBuilder.create(activity!!)
                        .setMessage(R.string.plan_list_all_delete_confirm)
                        .setPositiveButton(null) { dialog, _ ->
                            presenter.deletePlans(plans, positions)
                            dialog.dismiss()
                        }
                        .setNegativeButton(null) { dialog, _ ->
                            toggleSelectMode()
                            dialog.dismiss()
                        }
                        .show()
            }

            // The first plan's category is passed as the source category, so this expects a
            // non-empty selection.
            batchRevertListener = { plans, _, toggleEdit ->
                toggleEdit()
                (fragmentManager?.findFragmentById(R.id.container) as? MyPlansFragment)?.resetOperateBar()
                toggleSelectMode()
                PlanMoveCategoryActivity.launcher.start(activity!!, ArrayList(plans), plans[0].categoryId, false)
            }
        }
    }

    companion object Factory {
        /**
         * Stores the arguments under the same keys that onActivityCreated and onSaveInstanceState
         * use.
         */
        fun newInstance(type: Int, cate_id: Long): SingleTypePlanFragment {
            return SingleTypePlanFragment().also {
                it.arguments = Bundle().apply {
                    putInt("plan_type", type)
                    putLong("cate_id", cate_id)
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_single_type_plan_layout
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Paired with unregisterEventBus in onDestroy.
        registerEventBus(this)

        // Saved state takes priority over arguments, so a recreated fragment keeps the values
        // written in onSaveInstanceState.
        if (savedInstanceState != null) {
            planType = savedInstanceState.getInt("plan_type")
            cateId = savedInstanceState.getLong("cate_id")
        } else {
            planType = arguments?.getInt("plan_type") ?: 0
            cateId = arguments?.getLong("cate_id") ?: 0
        }
        planRecycler = view!!.findViewById<RecyclerView>(R.id.plan_recycler)
        // Must follow the planType assignment, because findTvEmpty picks its text from planType.
        tvEmpty = findTvEmpty()
        planRecycler.adapter = mAdapter
        if (userVisible) {
            reloadPlans()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("plan_type", planType)
        outState.putLong("cate_id", cateId)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        userVisible = isVisibleToUser
        // On becoming visible while resumed, select mode is cleared and the list reloaded. Hints
        // that arrive before resume only record userVisible.
        if (isResumed && isVisibleToUser) {
            mAdapter.selectMode = false
            mAdapter.notifyDataSetChanged()
            reloadPlans()
        }
    }

    fun toggleSelectMode() {
        mAdapter.toggleSelectMode()
    }

    fun selectAll() {
        mAdapter.selectAll()
    }

    fun markSelectedDone() {
        // A done-only list has nothing to mark done, so it only leaves select mode and resets the
        // bar.
        if (planType == 3) {
            mAdapter.toggleSelectMode()
            (fragmentManager?.findFragmentById(R.id.container) as? MyPlansFragment)?.resetOperateBar()
            return
        }
        mAdapter.batchOperate(1)
    }

    fun markSelectedUndone() {
        // Likewise, an undone-only list has nothing to mark undone.
        if (planType == 2) {
            mAdapter.toggleSelectMode()
            (fragmentManager?.findFragmentById(R.id.container) as? MyPlansFragment)?.resetOperateBar()
            return
        }
        mAdapter.batchOperate(2)
    }

    fun deleteSelected() {
        mAdapter.batchOperate(-1)
    }

    fun moveSelected() {
        mAdapter.batchOperate(0)
    }

    override fun onPlansMoved(plans: List<Plan>, updatedPositions: List<Int>?, action: Int) {
        postEvent(PlanRefreshEvent(TAG, false, true))
        // For action 4, the changed rows are redrawn and the toast is chosen by the first plan's
        // allDay flag.
        when (action) {
            4 -> {
                updatedPositions?.forEach {
                    mAdapter.notifyItemChanged(it)
                }
                if (plans[0].allDay) {
                    showToast(R.string.plan_has_collect)
                } else {
                    showToast(R.string.plan_not_collect)
                }
                postEvent(PlanTitle())
            }
        }
        // In select mode several rows may have moved, so the whole list is reloaded instead of
        // being patched.
        if (mAdapter.selectMode) {
            mAdapter.selectMode = false
            reloadPlans()
            return
        }
        when (planType) {
            1, 4, 5 -> {
                // Only the first position is moved.
                updatedPositions?.let { positions -> moveCompleted(mAdapter, positions[0]) }
            }
            // These lists show only undone or only done plans, so a moved plan leaves the list.
            2, 3 -> {
                updatedPositions?.forEach {
                    mAdapter.removeItem(it)
                }
            }
        }
    }

    override fun onPlansUpdated(plans: List<Plan>, removedPositions: List<Int>?) {
        postEvent(PlanRefreshEvent(TAG, false, true))
        // Same reload rule as in onPlansMoved. Otherwise each reported position is removed.
        if (mAdapter.selectMode) {
            mAdapter.selectMode = false
            reloadPlans()
            return
        }
        removedPositions?.forEach {
            mAdapter.removeItem(it)
        }
    }

    override fun onPlanPinToggled(plan: Plan, from: Int) {
        postEvent(PlanRefreshEvent(TAG, false, true))
        // The plan is put back through the callback given to removeItem.
        mAdapter.removeItem(from) {
            insertAtTop(mAdapter, from, plan)
        }
    }

    override fun onPlansChanged(plans: List<Plan>) {
        // An empty result swaps the list for the empty text.
        if (plans.isEmpty()) {
            tvEmpty.show()
            planRecycler.hide()
        } else {
            tvEmpty.hide()
            planRecycler.show()
        }
        when (planType) {
            1, 4, 5 -> {
                // fill plans into adapter
                with(mAdapter.items) {
                    clear()
                }
                // sortedBy is stable, so the second sort wins and the first breaks ties: priority
                // descending, then createTime ascending. For example, (p2,t5), (p0,t1), (p2,t3)
                // become (p2,t3), (p2,t5), (p0,t1). Done plans follow, newest completion first.
                mAdapter.addAll(plans.filter { !it.done }.sortedBy { it.createTime.time }.sortedBy { -it.priority })
                mAdapter.addAll(plans.filter { it.done }.sortedBy { -it.completeTime.time })
            }
            2 -> {
                // fill plans into adapter
                with(mAdapter.items) {
                    clear()
                }
                mAdapter.addAll(plans.filter { !it.done }.sortedBy { it.createTime.time }.sortedBy { -it.priority })
            }
            3 -> {
                // fill plans into adapter
                with(mAdapter.items) {
                    clear()
                }
                mAdapter.addAll(plans.filter { it.done }.sortedBy { -it.completeTime.time })
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivePlanUpdateEvent(event: PlanRefreshEvent) {
        if (userVisible) {
            reloadPlans()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivePlanCateMoveEvent(event: PlanTitle) {
        if (userVisible) {
            reloadPlans()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterEventBus(this)
    }

    fun reloadPlans() {
        // The query uses planType, the current account sid and cateId.
        presenter.loadPlansByType(planType, Account.getCurrentSid(), cateId)
    }

    // moves the plan at [from] in front of the first done plan
    private fun moveCompleted(adapter: PlanTypeItemAdapter, from: Int) {
        // The plan is removed from items, then the adapter is told. The first done plan's index is
        // looked up afterwards, so it is computed on the shortened list. For example, [A, B,
        // C(done)] with from=0 becomes [B, A, C]. With no done plan, the index falls back to size
        // and A is appended.
        adapter.items.removeAt(from).also {
            adapter.removeItem(from, false)
            val index = adapter.items.indexOfFirst { plan -> plan.done }.let { index ->
                if (index == -1) adapter.items.size else index
            }
            adapter.items.add(index, it)
            adapter.addItem(it, false, index)
        }
    }

    /**
     * Plans with priority above 0 go to position 0. Otherwise, among the undone items, the
     * priority-0 ones are searched for the last one created before the plan. For example, with 5
     * undone and 3 priority-0 plans, index -1 gives position 2 and index 1 gives 5-(3-1)+1 = 4.
     */
    private fun insertAtTop(adapter: PlanTypeItemAdapter, pos: Int, plan: Plan) {
        if (plan.priority <= 0) {
            adapter.items.filter { !it.done }.also {
                it.filter { normal -> normal.priority == 0 }.also { normal ->
                    normal.indexOfLast { normal -> normal.createTime < plan.createTime }.also { index ->
                        if (index == -1) {
                            adapter.addItem(plan, position = it.size - normal.size)
                        } else {
                            val addPos = it.size - (normal.size - index) + 1
                            Log.d("TopTest", "pos:${pos} normal:${normal.size} index:${index}  addPos:${addPos}")
                            adapter.addItem(plan, position = addPos)
                        }

                    }
                }
            }
        } else {
            adapter.addItem(plan, position = 0)
        }
    }
}
