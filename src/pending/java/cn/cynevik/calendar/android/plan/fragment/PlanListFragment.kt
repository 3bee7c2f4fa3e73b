/*
 * Shows the user's plans in a list with a toolbar and a multi-select mode for starring, unstarring
 * and deleting them. The fragment forwards user actions to a PlanPresenter and gets the results
 * back through the view callbacks it implements, which then update the PlanListItemAdapter in
 * place. Undone plans are kept ahead of done ones, with ordering applied by the nested
 * comparators. A PlanChangeEvent is posted after each change, and events carrying this fragment's
 * own tag are ignored so that it reloads only on changes made elsewhere.
 */
package cn.cynevik.calendar.android.plan.fragment

import a5.CategoryLoadView
import a5.PlanActionView
import a5.PlanListener
import a5.PlanLoadView
import a5.PlanPresenter
import a5.PresenterBase

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.base.BaseFragment
import cn.cynevik.calendar.android.plan.adapter.PlanListItemAdapter

import cn.cynevik.calendar.android.util.ResourceUtils
import cn.cynevik.calendar.android.util.ViewUtils

import cn.cynevik.calendar.android.util.TimeUtils

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import cn.cynevik.calendar.android.plan.store.DbPlanStore as CategoryRepository
import cn.cynevik.calendar.android.plan.store.ReminderPlanStore as PlanRepository

import cn.cynevik.calendar.android.plan.entity.Plan as PlanEntity

import cn.cynevik.calendar.android.plan.event.PlanChangeEvent

class PlanListFragment : BaseFragment(), PlanLoadView, CategoryLoadView, PlanListener, PlanActionView {
    /**
     * Sent with outgoing PlanChangeEvents and compared in onReceivePlanUpdateEvent, so this
     * fragment can skip reloading for events it posted itself.
     */
    private val tag: String = "PlanList"

    /**
     * Each lazy view lookup uses view!!, so it throws if first touched before the view is created.
     */
    private val recyclerView: RecyclerView by lazy { view!!.findViewById(R.id.plan_rv) }
    private val leftButton: ImageButton by lazy { view!!.findViewById(R.id.bar_base_left_ib) }
    private val rightText: TextView by lazy { view!!.findViewById(R.id.bar_base_right_tv) }
    private val leftText: TextView by lazy { view!!.findViewById(R.id.bar_base_left_tv) }
    private val rightImage: ImageView by lazy { view!!.findViewById(R.id.bar_base_right_iv) }

    private val starButton: TextView by lazy { view!!.findViewById(R.id.plan_operate_important) }
    private val unstarButton: TextView by lazy { view!!.findViewById(R.id.plan_operate_unimportant) }
    private val deleteButton: TextView by lazy { view!!.findViewById(R.id.plan_operate_delete) }

    private val operateLayout: View by lazy { view!!.findViewById(R.id.plan_operate_layout) }

    /**
     * Holds the animated flag from the last adapter item callback; onPlansUpdated reads it outside
     * select mode to choose between moving the row and just redrawing it.
     */
    private var removeAnimated = true
    var presenter: PresenterBase
    private var adapter: PlanListItemAdapter? = null

    /**
     * The presenter is built with this fragment as its view, so results arrive through the
     * PlanLoadView and PlanActionView overrides below.
     */
    init {
        presenter = PlanPresenter(this, PlanRepository(CategoryRepository()))
    }


    private fun initViews() {
        setTitle(R.string.nav_plan)

        ViewUtils.show(leftButton)
        ViewUtils.show(rightImage)
        rightImage.setImageResource(R.mipmap.ic_star_line)

        ViewUtils.show(rightText)
        rightText.text = ResourceUtils.getString(R.string.action_operate)

        leftText.text = ResourceUtils.getString(R.string.action_select_all)
        ViewUtils.hide(leftText)

        recyclerView.layoutManager = LinearLayoutManager(requireActivity())
        // The item callback routes type 1 to a single-item delete and type 16 to a single-item
        // update with action 16; any other type is ignored.
        adapter = PlanListItemAdapter(requireActivity(), ArrayList(), 0) { item, position, type, animated ->
            removeAnimated = animated
            when (type) {
                1 -> {
                    presenter.deletePlans(listOf(item), listOf(position))
                }
                16 -> {
                    presenter.updatePlans(listOf(item), listOf(position), 16)
                }
            }
        }
        recyclerView.adapter = adapter
        // Single-item edits go through updatePlan, whose result comes back in onPlanUpdated.
        adapter?.setOnItemActionListener { entity, position ->
            presenter.updatePlan(entity, position)
        }
    }


    private fun setUpListeners() {
        leftButton.setOnClickListener { closeActivity(it) }
        rightText.setOnClickListener { toggleSelectMode(it) }
        leftText.setOnClickListener { toggleSelectAll(it) }

        deleteButton.setOnClickListener { confirmDelete(it) }
        starButton.setOnClickListener { markPlansImportant(it) }
        unstarButton.setOnClickListener { markPlansUnimportant(it) }

        // The three operate buttons stay enabled only while at least one row is selected.
        adapter?.setOnSelectionChangedListener {
            if (it.isNotEmpty()) {
                deleteButton.isEnabled = true
                unstarButton.isEnabled = true
                starButton.isEnabled = true
            } else {
                deleteButton.isEnabled = false
                unstarButton.isEnabled = false
                starButton.isEnabled = false
            }
        }
    }

    private fun closeActivity(view: View) {
        activity?.finish()
    }

    private fun markPlansImportant(view: View) {
        adapter?.run {
            // The entities in the adapter list are changed in place before the presenter is
            // called, so the rows already show the new flag before any callback.
            val plans = selectedPositions.map { items[it].apply { setIsImportant(true) } }
            presenter.updatePlans(plans, selectedPositions, 16)
        }
    }

    private fun markPlansUnimportant(view: View) {
        adapter?.run {
            val plans = selectedPositions.map { items[it].apply { setIsImportant(false) } }
            presenter.updatePlans(plans, selectedPositions, 16)
        }
    }


    /**
     * Leaving select mode clears the selection and swaps the toolbar back. With force set, which
     * is the default at every call here, the whole list is redrawn.
     */
    private fun setSelectMode(isMode: Boolean, force: Boolean = true) {
        adapter?.run {
            if (isMode) {
                isSelectMode = true
                ViewUtils.show(operateLayout)
                ViewUtils.hide(leftButton)
                ViewUtils.show(leftText)
                rightText.text = ResourceUtils.getString(R.string.cancel)
            } else {
                isSelectMode = false
                selectedPositions.clear()
                ViewUtils.hide(operateLayout)
                ViewUtils.show(leftButton)
                ViewUtils.hide(leftText)
                rightText.text = ResourceUtils.getString(R.string.action_operate)
            }

            if (force) {
                notifyDataSetChanged()
            }
        }
    }

    private fun toggleSelectMode(v: View?) {
        adapter?.run {
            setSelectMode(!isSelectMode)
        }
    }

    private fun toggleSelectAll(v: View?) {
        adapter?.run {
            // Toggles between all and none. With 4 items and 4 selected it clears the selection;
            // with 2 of 4 selected it selects indices 0 to 3.
            if (!selectedPositions.isEmpty() && selectedPositions.size >= items.size) {
                selectedPositions.clear()
            } else {
                selectedPositions.clear()
                selectedPositions.addAll(items.mapIndexed { index, plan -> index })
            }
            notifyDataSetChanged()
        }
    }

    private fun confirmDelete(view: View) {
        // The adapter is captured once so that the dialog's positive button acts on the same
        // adapter that was checked for null.
        val requireAdapter = adapter
        if (requireAdapter != null) {
            AlertDialog.Builder(requireActivity())
                    .setMessage(R.string.del_plan_confirm_tips)
                    .setPositiveButton(R.string.del) { _, _ -> deletePlans(requireAdapter) }
                    .setNegativeButton(R.string.cancel, null)
                    .show()
        }
    }

    private fun deletePlans(requireAdapter: PlanListItemAdapter) {
        // Delete is applied only in select mode; otherwise confirming does nothing.
        if (requireAdapter.isSelectMode) {
            presenter.deletePlans(requireAdapter.selectedPositions.map { requireAdapter.items[it] }, requireAdapter.selectedPositions)
        }
    }

    /**
     * If the adapter is still null when this callback runs, the loaded data is dropped.
     */
    override fun onPlansLoaded(data: List<PlanEntity>) {
        adapter?.run {
            items.clear()
            // Undone plans are sorted by start time and then by priority. Both sorts are stable,
            // so plans of equal priority keep their start-time order. Done plans come after them,
            // latest end time first.
            val leftPlan = data.filter { !it.isDone }
            addAll(leftPlan.sortedWith(PlanStartTimeSortComparator()).sortedWith(PlanPrioritySortComparator()))
            val rightPlan = data.filter { it.isDone }
            addAll(rightPlan.sortedWith(PlanEndTimeSortComparator()))
        }
    }

    /**
     * The edited row is removed, and once removal finishes it is re-added at a computed spot.
     */
    override fun onPlanUpdated(data: PlanEntity, position: Int) {
        ResourceUtils.post(PlanChangeEvent(tag, false))
        adapter?.run {
            removeItem(position) {
                // Plans with priority above zero go to the top. The others are placed among the
                // undone, priority-0 rows, which follow the prioritised undone rows.
                if (data.priority <= 0) {
                    val normal = items.filter { !it.isDone }
                    val np = normal.filter { it.priority == 0 }
                    // place after the last unprioritized plan that starts earlier
                    val index = np.indexOfLast { it.startTime < data.startTime }
                    // When no priority-0 plan starts earlier, the plan goes right after the
                    // prioritised block. For example, with 5 undone and 2 of priority 0, it goes
                    // at position 3.
                    if (index == -1) {
                        addItem(data, position = normal.size - np.size)
                    } else {
                        val addPos = normal.size - (np.size - index) + 1
                        Log.d("TopTest", "pos:$position normal:${np.size} index:$index  addPos:$addPos")
                        addItem(data, position = addPos)
                    }
                } else {
                    addItem(data, position = 0)
                }
            }
        }
    }

    /**
     * An empty result returns before any event is posted or any row is removed.
     */
    override fun onPlansDeleted(data: List<PlanEntity>, position: List<Int>?) {
        if (data.isEmpty()) {
            return
        }
        ResourceUtils.post(PlanChangeEvent())

        adapter?.run {
            // In select mode the entities are removed by equality rather than by position, and
            // then select mode is left. Outside select mode only the first given position is
            // removed, and position must be non-null.
            if (isSelectMode) {
                items.removeAll(data)
                setSelectMode(false)
            } else {
                removeItem(position!![0])
            }
        }
    }

    override fun onPlansUpdated(data: List<PlanEntity>, position: List<Int>?, action: Int) {
        if (data.isEmpty()) {
            return
        }
        ResourceUtils.post(PlanChangeEvent(tag, false))

        adapter?.run {
            if (isSelectMode) {
                // After a bulk update in select mode, the whole list is re-sorted with the same
                // rules as onPlansLoaded, because starring changes priority order.
                val leftPlan = items.filter { !it.isDone }.sortedWith(PlanStartTimeSortComparator()).sortedWith(PlanPrioritySortComparator())
                val rightPlan = items.filter { it.isDone }.sortedWith(PlanEndTimeSortComparator())

                items.clear()
                items.addAll(leftPlan)
                items.addAll(rightPlan)

                setSelectMode(false)
            } else {
                // Outside select mode only the first position is used, and the list must be
                // non-null.
                if (removeAnimated) {
                    reorderPlan(this, position!![0])
                } else {
                    notifyItemChanged(position!![0])
                }
            }
        }
    }

    /**
     * Registration happens before the first load, so change events are received from the start.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        ResourceUtils.register(this@PlanListFragment)
        refreshPlans()
        initViews()
        setUpListeners()
    }

    /**
     * Unregistering here matches the registration in onActivityCreated.
     */
    override fun onDestroy() {
        super.onDestroy()
        ResourceUtils.unregister(this@PlanListFragment)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivePlanUpdateEvent(event: PlanChangeEvent) {
        // Only events whose tag differs from this fragment's trigger a full reload.
        if (event.tag != tag) {
            refreshPlans()
        }
    }

    private fun refreshPlans() {
        // Loads using the value TimeUtils.getSid returns; the result comes back in onPlansLoaded.
        presenter.loadPlans(TimeUtils.getSid())
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutResId() = R.layout.fragment_plan_list

    /**
     * Moves the row at the given position to just before the first done plan, or to the end if
     * none are done. The backing list is edited directly, and removeItem and addItem are called
     * with false.
     */
    private fun reorderPlan(adapter: PlanListItemAdapter, position: Int) {
        val x = adapter.items.removeAt(position)
        adapter.removeItem(position, false)
        val index = adapter.items.indexOfFirst { it.isDone }
        val newPos = if (index == -1) adapter.items.size else index
        adapter.items.add(newPos, x)
        adapter.addItem(x, false, newPos)
    }


    class PlanStartTimeSortComparator : Comparator<PlanEntity> {
        override fun compare(o1: PlanEntity, o2: PlanEntity): Int {
            // Orders by start time, earliest first.
            return compareValues(o1.startTime.time, o2.startTime.time)
        }
    }

    class PlanPrioritySortComparator : Comparator<PlanEntity> {
        override fun compare(o1: PlanEntity, o2: PlanEntity): Int {
            // Negating the priority puts higher priorities first, so priority 3 sorts before 1.
            return compareValues(-o1.priority, -o2.priority)
        }
    }

    class PlanEndTimeSortComparator : Comparator<PlanEntity> {
        override fun compare(o1: PlanEntity, o2: PlanEntity): Int {
            // Negating the end time puts the latest end first.
            return compareValues(-o1.endTime.time, -o2.endTime.time)
        }
    }

    companion object

}
