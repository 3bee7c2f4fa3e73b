/*
 * Shows the plans of one type number and category id in a RecyclerView, and turns the user's item
 * and batch actions into presenter calls. onActivityCreated reads the type and id from saved state
 * or from newInstance arguments, then attaches the lazily built adapter. Loads run from activity
 * creation, the visibility hint and EventBus plan events, but only while visibleToUser is set. The
 * presenter callbacks then either rebuild the adapter's list or patch single rows, and post change
 * events so other screens can reload.
 */
package cn.cynevik.calendar.android.plan.fragment

import a5.CategoryLoadView
import a5.PlanListener
import a5.PlanLoadView
import a5.PlanOperateView
import a5.PlanPresenter
import a5.PresenterBase
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.base.BaseFragment
import cn.cynevik.calendar.android.plan.activity.PlanDetailActivity2
import cn.cynevik.calendar.android.plan.activity.PlanEditActivity
import cn.cynevik.calendar.android.plan.activity.PlanMoveCategoryActivity
import cn.cynevik.calendar.android.plan.adapter.PlanTypeItemAdapter
import cn.cynevik.calendar.android.view.MCAlertDialog
import androidx.recyclerview.widget.RecyclerView
import cn.cynevik.calendar.android.util.EventBusUtils
import cn.cynevik.calendar.android.util.ToastUtils
import cn.cynevik.calendar.android.util.ResourceUtils
import cn.cynevik.calendar.android.util.ViewUtils
import cn.cynevik.calendar.android.util.TimeUtils
import org.greenrobot.eventbus.Subscribe
import cn.cynevik.calendar.android.plan.store.DbPlanStore as CategoryRepository
import cn.cynevik.calendar.android.plan.store.ReminderPlanStore as PlanRepository
import cn.cynevik.calendar.android.plan.entity.Plan as PlanEntity
import cn.cynevik.calendar.android.plan.event.PlanCategoryMoveEvent
import cn.cynevik.calendar.android.plan.event.PlanChangeEvent
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements the load and operate view interfaces, which is what lets it pass itself to the
 * presenter.
 */
class SingleTypePlanFragment : BaseFragment(), CategoryLoadView, PlanListener, PlanLoadView, PlanOperateView {
    /**
     * Sent as the source in every PlanChangeEvent this fragment posts.
     */
    private val logTag = "SingleTypePlanFragment"
    companion object Factory {
        /**
         * Uses the same keys as onSaveInstanceState, so both restore paths in onActivityCreated
         * read the same names.
         */
        fun newInstance(type: Int, cateId: Long): SingleTypePlanFragment {
            val fragment = SingleTypePlanFragment()
            val bundle = Bundle()
            bundle.putInt("plan_type", type)
            bundle.putLong("cate_id", cateId)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var planType: Int = 0

    private var cateId: Long = 0

    /**
     * Set only by setUserVisibleHint. It gates the loads started from onActivityCreated and from
     * the event handlers.
     */
    private var visibleToUser: Boolean = false

    /**
     * Looked up in the current view on each access, so a re-created view is used; view!! throws
     * when there is no view.
     */
    private val planRecycler: RecyclerView get() = view!!.findViewById<RecyclerView>(R.id.plan_recycler)

    /**
     * The text is picked on each access, so planType must already be set. Types outside 1..5 keep
     * the layout's text.
     */
    private val emptyView: TextView get() =
        (view?.findViewById<View>(R.id.empty_view) as TextView).apply {
            when (planType) {
                1 -> setText(2131886888)
                2 -> setText(2131886889)
                3 -> setText(2131886982)
                4 -> setText(2131886986)
                5 -> setText(2131886919)
            }
        }

    override fun getLayoutId(): Int {
        return R.layout.fragment_sigle_type_plan
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A re-created view runs this again, so it registers only once.
        EventBusUtils.register(this)
        // Saved state takes precedence over arguments. With no arguments, type and id fall back to
        // 0. Type 0 matches no branch in onPlansLoaded, so nothing is added to the list.
        if (savedInstanceState != null) {
            planType = savedInstanceState.getInt("plan_type")
            cateId = savedInstanceState.getLong("cate_id")
        } else {
            val bundle = arguments
            planType = bundle?.getInt("plan_type") ?: 0
            cateId = bundle?.getLong("cate_id") ?: 0
        }
        // This is the first read of adapter, which builds it. requireActivity inside the builder
        // needs the fragment to be attached, and it is at this point.
        planRecycler.adapter = adapter
        if (visibleToUser) {
            loadPlans()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        ResourceUtils.unregister(this)
    }

    /**
     * Built when the fragment is constructed, with this fragment as the presenter's view.
     */
    val presenter: PresenterBase = PlanPresenter(this, PlanRepository(CategoryRepository()))

    val adapter: PlanTypeItemAdapter by lazy {
        val mAdapter = PlanTypeItemAdapter(requireActivity(), ArrayList())
        mAdapter.setItemActionListener { planEntity, position, operate ->
            view?.postDelayed({
                // Code 1 deletes the plan, and codes 4 and 16 go to batchOperate unchanged. Code 8
                // opens the editor, 32 goes to operatePlan, and 128 opens the category move screen
                // tagged with the adapter. Any other code does nothing.
                when (operate) {
                    1 -> {
                        presenter.deletePlans(listOf(planEntity), listOf(position))
                    }
                    4 -> {
                        presenter.batchOperate(listOf(planEntity), listOf(position), operate)
                    }
                    8 -> {
                        PlanEditActivity.Launcher.start(requireActivity(), planEntity.id)
                    }
                    16 -> {
                        presenter.batchOperate(listOf(planEntity), listOf(position), operate)
                    }
                    32 -> {
                        presenter.operatePlan(planEntity, position)
                    }
                    128 -> {
                        PlanMoveCategoryActivity.start(requireActivity(), arrayListOf(planEntity), planEntity.categoryId, tag = EventBusUtils.describe(mAdapter))
                    }
                }
            }, 300)
        }
        mAdapter.setItemClickListener { planEntity, position ->
            PlanDetailActivity2.start(requireActivity(), planEntity.id)
        }
        // The adapter's callback runs first, then the title bar resets if the container holds a
        // MyPlansFragment. Then the plans are sent with code 16, the same code a single item uses.
        mAdapter.setBatchDoneListener { planList, positions, callback ->
            callback.invoke()
            (fragmentManager?.findFragmentById(R.id.container) as? MyPlansFragment)?.resetTitleBar()
            presenter.batchOperate(planList, positions, 16)
        }
        mAdapter.setBatchDeleteListener { planList, positions, callback ->
            callback.invoke()
            (fragmentManager?.findFragmentById(R.id.container) as? MyPlansFragment)?.resetTitleBar()
            // Deletion waits for the confirm button. Cancelling leaves edit mode without deleting
            // anything.
            MCAlertDialog.create(requireActivity()).setMessageRes(R.string.planDeleteMsg)
                    .setPositiveButton(null) { dialog: DialogInterface, _: Int ->
                        presenter.deletePlans(planList, positions)
                        dialog.dismiss()
                    }.setNegativeButton(null) { dialog, _ ->
                        exitEditMode()
                        dialog.dismiss()
                    }.show()
        }
        mAdapter.setBatchRevertListener { planList, positions, callback ->
            callback.invoke()
            (fragmentManager?.findFragmentById(R.id.container) as? MyPlansFragment)?.resetTitleBar()
            exitEditMode()
            // The first plan's categoryId is passed on, so planList must not be empty or this line
            // throws.
            PlanMoveCategoryActivity.start(requireActivity(), ArrayList<PlanEntity>().apply { addAll(planList) }, planList[0].categoryId, tag = EventBusUtils.describe(mAdapter))
        }
        mAdapter
    }

    /**
     * Both handlers reload only while visible. A hidden page catches up when setUserVisibleHint
     * turns it visible.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivePlanCateMoveEvent(event: PlanCategoryMoveEvent) {
        if (visibleToUser) {
            loadPlans()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivePlanUpadateEvent(event: PlanChangeEvent) {
        if (visibleToUser) {
            loadPlans()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("plan_type", planType)
        outState.putLong("cate_id", cateId)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.visibleToUser = isVisibleToUser
        // Before the fragment resumes, only the flag is stored and onActivityCreated does the
        // load. Once resumed, selection mode is cleared and the rows are redrawn before reloading.
        if (isResumed && isVisibleToUser) {
            adapter.isSelectMode = false
            adapter.notifyDataSetChanged()
            loadPlans()
        }
    }

    fun loadPlans() {
        presenter.loadPlans(planType, TimeUtils.getSid(), cateId)
    }

    fun applyFilterAll() {
        // Passes 0 to the adapter. The other filters pass 1 and 2, and delete passes -1.
        adapter.batchOperate(0)
    }

    fun applyFilterOne() {
        // On the type 3 page this filter only leaves edit mode and resets the title bar;
        // applyFilterTwo does the same on type 2.
        if (planType == 3) {
            adapter.exitEditMode()
            (fragmentManager?.findFragmentById(R.id.container) as? MyPlansFragment)?.resetTitleBar()
            return
        }
        adapter.batchOperate(1)
    }

    fun applyFilterTwo() {
        if (planType == 2) {
            adapter.exitEditMode()
            (fragmentManager?.findFragmentById(R.id.container) as? MyPlansFragment)?.resetTitleBar()
            return
        }
        adapter.batchOperate(2)
    }

    fun exitEditMode() {
        adapter.exitEditMode()
    }

    fun delete() {
        adapter.batchOperate(-1)
    }

    override fun onBatchOperated(planList: List<PlanEntity>, positions: List<Int>?, operate: Int) {
        // The change event is posted before any list update.
        ResourceUtils.post(PlanChangeEvent(logTag, false))
        // For code 4 the toast depends only on the first plan's isDiscarded, so planList must not
        // be empty.
        if (operate == 4) {
            positions?.forEach { adapter.notifyItemChanged(it) }
            if (planList[0].isDiscarded) {
                ToastUtils.show(activity, R.string.toastDeleted)
            } else {
                ToastUtils.show(activity, R.string.toastRestored)
            }
            ResourceUtils.post(PlanCategoryMoveEvent())
        }
        // Selection mode can cover many positions, so it reloads the whole list instead of
        // patching rows.
        if (adapter.isSelectMode) {
            adapter.isSelectMode = false
            loadPlans()
            return
        }
        // Types 2 and 3 drop the rows. Types 1, 4 and 5 move only the first position through
        // reinsertPlan. Null positions leave the list as it is.
        when (planType) {
            2, 3 -> positions?.forEach { adapter.removeItem(it) }
            1, 4, 5 -> positions?.let { reinsertPlan(adapter, it[0]) }
        }
    }

    override fun onPlanRemoved(plan: PlanEntity, pos: Int) {
        ResourceUtils.post(PlanChangeEvent(logTag, false))
        adapter.removeItem(pos) {
            // Pinned plans go to the top, others after the last unpinned plan that starts earlier
            if (plan.sort_weight > 0) {
                adapter.addItem(plan, position = 0)
            } else {
                // Both lists are built from adapter.items when the callback runs. This relies on
                // the order from onPlansLoaded: unfinished plans first, pinned ahead of unpinned.
                val noDoneList = adapter.items.filter { !it.isDone }
                val normalList = noDoneList.filter { it.sort_weight == 0 }
                val index = normalList.indexOfLast { it.start_time < plan.start_time }
                if (index == -1) {
                    // No earlier unpinned plan exists, so the plan goes right after the pinned
                    // ones. For example, 5 unfinished with 3 unpinned gives position 2.
                    adapter.addItem(plan, position = noDoneList.size - normalList.size)
                } else {
                    // Inserts one past the matched plan. With 5 unfinished, 3 unpinned and index
                    // 1, that plan sits at 5-3+1 = 3, and addPos = 5-(3-1)+1 = 4.
                    val addPos = noDoneList.size - (normalList.size - (index)) + 1
                    Log.d("TopTest", "pos:$pos normal:${normalList.size} index:$index  addPos:$addPos")
                    adapter.addItem(plan, position = addPos)
                }
            }
        }
    }

    override fun onPlansLoaded(result: List<PlanEntity>) {
        // Emptiness is judged on the raw result, before the type filter.
        if (result.isEmpty()) {
            ViewUtils.show(emptyView)
            ViewUtils.hide(planRecycler)
        } else {
            ViewUtils.hide(emptyView)
            ViewUtils.show(planRecycler)
        }
        when (planType) {
            2 -> {
                adapter.items.clear()
                // sortedBy is stable, so the second sort puts higher weights first and keeps
                // start-time order within equal weights. Weights 0@9:00, 2@10:00, 0@8:00 come out
                // as 2@10:00, 0@8:00, 0@9:00.
                adapter.addAll(result.filter { !it.isDone }
                        .sortedBy { it.start_time.time }
                        .sortedBy { -it.sort_weight })
            }
            3 -> {
                adapter.items.clear()
                // Finished plans are listed with the latest deadline first.
                adapter.addAll(result.filter { it.isDone }
                        .sortedBy { -it.deadline.time })
            }
            1, 4, 5 -> {
                adapter.items.clear()
                adapter.addAll(result.filter { !it.isDone }.sortedBy { it.start_time.time }
                        .sortedBy { -it.sort_weight })

                // Finished plans are appended after the unfinished block, which is the layout
                // reinsertPlan and onPlanRemoved expect.
                adapter.addAll(result.filter { it.isDone }
                        .sortedBy { -it.deadline.time })
            }
        }
    }

    override fun onBatchRemoved(planList: List<PlanEntity>, positions: List<Int>?) {
        ResourceUtils.post(PlanChangeEvent(logTag, false))
        // Same as onBatchOperated: in selection mode the whole list reloads instead of rows being
        // removed one by one.
        if (adapter.isSelectMode) {
            adapter.isSelectMode = false
            loadPlans()
            return
        }
        positions?.forEach { pos ->
            adapter.removeItem(pos)
        }

    }

    fun refreshList() {
        // Only asks the adapter to select every item.
        adapter.selectAll()
    }

    // Moves the plan in front of the first finished plan
    private fun reinsertPlan(adapter: PlanTypeItemAdapter, pos: Int) {
        val removeEntity = adapter.items.removeAt(pos)
        adapter.removeItem(pos, false)
        // The search runs after the plan has been taken out. With no finished plan, index becomes
        // the list size, so the plan goes last.
        var index = adapter.items.indexOfFirst { it.isDone }
        if (index == -1) {
            index = adapter.items.size
        }
        adapter.items.add(index, removeEntity)
        adapter.addItem(removeEntity, false, index)
    }
}
