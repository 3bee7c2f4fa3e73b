/*
 * Shows archived plans in a list that can be filtered by year, and lets the user open, edit,
 * delete, process or move plans one at a time or in batches. A PlanPresenter does the loading and
 * changes and calls back into this fragment through its view interfaces: setupPlans fills the
 * list, setupYearCategories builds the year bar, and onPlansDeleted and onPlansMoved update rows
 * or reload. Adapter callbacks in the nested classes turn row and batch actions into presenter
 * calls or activity launches. A title-bar popup switches the layout into select mode, and
 * switchToSelectMode switches it back. Each switch calls toggleSelectMode, so the two must
 * alternate to stay in step.
 */
package cn.cynevik.calendar.android.plan.fragment

import a5.CategoryLoadView
import a5.PlanDataView
import a5.PlanListener
import a5.PlanMoveView
import a5.PlanOperateView
import a5.PlanPresenter
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.plan.activity.PlanDetailActivity2
import cn.cynevik.calendar.android.plan.activity.PlanEditActivity
import cn.cynevik.calendar.android.plan.activity.PlanFiledSettingActivity
import cn.cynevik.calendar.android.plan.activity.PlanMoveCategoryActivity
import cn.cynevik.calendar.android.plan.adapter.PlanTypeItemAdapter
import cn.cynevik.calendar.android.plan.adapter.PlanlBottomCategoryAdapter
import cn.cynevik.calendar.android.plan.component.PopupMenu
import cn.cynevik.calendar.android.view.MCAlertDialog
import cn.cynevik.calendar.android.util.EventBusUtils
import cn.cynevik.calendar.android.util.ToastUtils
import cn.cynevik.calendar.android.util.ResourceUtils
import l3.hide
import l3.show
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import cn.cynevik.calendar.android.plan.store.DbPlanStore as CategoryRepository
import cn.cynevik.calendar.android.plan.store.ReminderPlanStore as PlanRepository
import cn.cynevik.calendar.android.plan.entity.Plan as PlanEntity
import cn.cynevik.calendar.android.plan.event.PlanCategoryMoveEvent
import cn.cynevik.calendar.android.plan.event.PlanChangeEvent
import cn.cynevik.calendar.android.more.settings.theme.ThemeStyles

/**
 * 归档任务列表
 */
class PlanFiledFragment : PlanBaseFragment(), PlanOperateView, CategoryLoadView, PlanListener, PlanDataView, PlanMoveView {

    /**
     * Passed as the source of every PlanChangeEvent posted here.
     */
    private val TAG = "PlanFiledFragment"
    override fun getLayoutId(): Int {
        return R.layout.fragment_filed_plans
    }

    /**
     * Built when the fragment is constructed and given this fragment as the receiver of its
     * callbacks.
     */
    private val presenter =
        PlanPresenter(
            this,
            PlanRepository(CategoryRepository()),
        )

    /**
     * Background of the title-bar popup; onThemeChanged falls back to the default theme color when
     * the theme is null.
     */
    private var themeColor = ResourceUtils.getColor(R.color.theme_color)

    /**
     * Created on first use because requireActivity only works once the fragment is attached; it
     * wires all five row and batch listeners to the callback classes below.
     */
    val adapter2: PlanTypeItemAdapter by lazy {
        val itemAdapter = PlanTypeItemAdapter(requireActivity(), mutableListOf(), false)
        itemAdapter.setItemActionListener(ItemActionCallback(this))
        itemAdapter.setItemClickListener(PlanClickCallback(this))
        itemAdapter.setBatchDoneListener(MoveCompleteCallback(this))
        itemAdapter.setBatchDeleteListener(DeleteConfirmCallback(this))
        itemAdapter.setBatchRevertListener(MoveToCategoryCallback(this))
        itemAdapter
    }

    override fun onThemeChanged(theme: ThemeStyles?, tag: String): Boolean {
        themeColor = theme?.themeColor ?: ResourceUtils.getColor(R.color.theme_color)
        return super.onThemeChanged(theme, tag)
    }

    /**
     * The value 0 means every year; any other value is a year parsed from the year bar.
     */
    fun filterByCategory(category: Int = 0) {
        presenter.loadByCategory(category)
    }

    /**
     * The second sortedWith is stable, so rows end up by priority descending with ties kept in
     * start-time order. Example: A(p0, 9:00), B(p1, 10:00), C(p0, 8:00) become B, C, A. Pinned
     * rows follow, latest deadline first.
     */
    override fun setupPlans(plans: List<PlanEntity>) {
        adapter2.items.clear()
        // 未置顶的在前（先按开始时间再按优先级排序），置顶的按截止时间倒序排在后面
        adapter2.addAll(plans.filter { !it.isTop }.sortedWith(DateAscComparator()).sortedWith(PriorityComparator()))
        adapter2.addAll(plans.filter { it.isTop }.sortedWith(DeadlineDescComparator()))
    }

    /**
     * Puts the "all years" label at index 0; every other entry must be a numeric string, because a
     * tap on it is parsed with toInt.
     */
    override fun setupYearCategories(years: List<String>) {
        val categories = years.toMutableList().apply {
            add(0, ResourceUtils.getString(R.string.title_all_year_filed_plans))
        }
        requireView().findViewById<RecyclerView>(R.id.bottom_bar).adapter =
            PlanlBottomCategoryAdapter(requireActivity(), categories) { category, _ ->
                filterByCategory(if (category == ResourceUtils.getString(R.string.title_all_year_filed_plans)) 0 else category.toInt())
            }
    }

    /**
     * The register call here is paired with unregister in onDestroyView.
     */
    override fun onRestoreState(savedInstanceState: Bundle?) {
        ResourceUtils.register(this)

        setTitle(R.string.title_filed_plans)
        titleBarRightIv?.setImageResource(R.drawable.navbar_icon_add)
        titleBarRightIv?.show()

        titleBarRightTv?.text = ResourceUtils.getString(R.string.cancel)
        titleBarRightTv?.hide()
        titleBarLeftTv?.text = ResourceUtils.getString(R.string.title_select_all)
        // The year bar's adapter is set later, by setupYearCategories, once the presenter reports
        // the years.
        requireView().findViewById<RecyclerView>(R.id.recycler).adapter = adapter2

        requireView().findViewById<RecyclerView>(R.id.bottom_bar).apply {
            layoutManager = LinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL, false)
        }

        requireView().findViewById<TextView>(R.id.tv_delete).apply {
            setOnClickListener { delete() }
        }
        requireView().findViewById<TextView>(R.id.tv_move).apply {
            // The move button calls selectAll, which runs batchOperate(0); the delete button runs
            // batchOperate(-1).
            setOnClickListener { selectAll() }
        }


        // Loads the plans and then applies the "all years" filter.
        presenter.reloadPlans()
        filterByCategory()
    }

    override fun onPlanItemClick(item: PlanEntity, position: Int) {
        ResourceUtils.postEvent(PlanChangeEvent(TAG, false))
        // Removes the row, then TopInsertAction re-adds the same plan at the position it computes
        // from the remaining rows.
        adapter2.removeItem(position, onRemoved = TopInsertAction(item, adapter2, position))
    }

    override fun onPlansDeleted(items: List<PlanEntity>, positions: List<Int>?) {
        ResourceUtils.postEvent(PlanChangeEvent(TAG, false))
        // In select mode the filter resets to all years rather than removing rows one by one.
        if (adapter2.isSelectMode) {
            adapter2.setSelectMode(false)
            // 重新加载分类
            filterByCategory()
        } else {
            positions?.forEach {
                adapter2.removeItem(it)
            }
        }
    }

    override fun onPlansMoved(items: List<PlanEntity>, positions: List<Int>?, actionType: Int) {
        ResourceUtils.postEvent(PlanChangeEvent(TAG, false))
        // Action 4 refreshes the rows in place and toasts based on the first item only, so items
        // must not be empty. The posted PlanCategoryMoveEvent is also handled by
        // onReceivePlanCateMoveEvent below, which reloads this list.
        if (actionType == 4) {
            positions?.forEach {
                adapter2.notifyItemChanged(it)
            }
            if (items[0].isDone) {
                ToastUtils.showToast(activity, R.string.msg_plan_done)
            } else {
                ToastUtils.showToast(activity, R.string.msg_plan_re_edit)
            }
            ResourceUtils.postEvent(PlanCategoryMoveEvent())
        }
        // 退出选择模式
        if (adapter2.isSelectMode) {
            adapter2.setSelectMode(false)
            // 重新加载分类
            filterByCategory()
        } else {
            // 将当前的item移到置顶项之前
            positions?.get(0)?.let { reinsertItem(adapter2, it) }
        }
    }

    /**
     * The left text is labelled "select all"; tapping it runs cancelSelection, which calls
     * toggleSelectAll.
     */
    override fun onLeftClick(view: View) {
        when (view.id) {
            titleBarLeftTv?.id -> {
                cancelSelection()
            }
        }
    }

    override fun onRightClick(view: View) {
        when (view.id) {
            R.id.iv_title_bar_right -> {
                val popupMenu = PopupMenu(requireActivity()).apply {
                    setBackgroundColor(themeColor)
                    setItems(ResourceUtils.getStringArray(R.array.select_mode_items).toMutableList())
                    setOnItemSelected { index, _ ->
                        when (index) {
                            // Item 0 enters select mode: it shows the done text and the operate
                            // bar, hides back, add and the year bar, and toggles the adapter.
                            0 -> {
                                titleBarRightTv?.text = ResourceUtils.getString(R.string.done)
                                titleBarRightTv?.show()
                                titleBarBack?.hide()
                                titleBarLeftTv?.show()
                                titleBarRightIv?.hide()
                                requireView().findViewById<LinearLayout>(R.id.operate_bar).show()
                                requireView().findViewById<RecyclerView>(R.id.bottom_bar).hide()
                                refreshAdapter()
                            }

                            1 -> {
                                ResourceUtils.startActivity(this@PlanFiledFragment, PlanFiledSettingActivity::class.java)
                            }
                        }
                    }
                }
                // The popup is shifted 75 dp left and 4 dp down from the add icon.
                popupMenu.showAsDropDown(
                    titleBarRightIv,
                    -ResourceUtils.dpToPx(75).toInt(),
                    ResourceUtils.dpToPx(4).toInt(),
                    Gravity.START or Gravity.END
                )
            }

            else -> {
                // Any other right view, such as the done text, restores the normal layout through
                // switchToSelectMode.
                switchToSelectMode()
            }
        }
    }

    fun cancelSelection() {
        adapter2.toggleSelectAll()
    }

    fun selectAll() {
        adapter2.batchOperate(0)
    }

    fun refreshAdapter() {
        adapter2.toggleSelectMode()
    }

    fun delete() {
        adapter2.batchOperate(-1)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        ResourceUtils.unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivePlanCateMoveEvent(event: PlanCategoryMoveEvent) {
        val allFiledLabel = ResourceUtils.getString(R.string.title_all_year_filed_plans)
        // Assumes setupYearCategories has already installed the adapter; the cast fails if the bar
        // has no adapter yet.
        val adapter = requireView().findViewById<RecyclerView>(R.id.bottom_bar).adapter as PlanlBottomCategoryAdapter
        // Keeps the year that is selected in the bar, mapping the "all" label to 0, so a reload
        // does not reset the filter.
        filterByCategory(if (allFiledLabel == adapter.getCategories()[adapter.getSelectedPosition()]) {
            // 查询全部
            0
        } else {
            adapter.getCategories()[adapter.getSelectedPosition()].toInt()
        })
        // 这一步是加载数据
        presenter.reloadPlans()
    }

    /**
     * Chooses where a plan goes back into the list. Rows with priority above zero go to the top.
     * Priority 0 or below goes among the priority-0 rows, which the sort puts last in the unpinned
     * part. The position field is used only in the log.
     */
    private class TopInsertAction(
        val plan: PlanEntity,
        private val adapter: PlanTypeItemAdapter,
        private val position: Int
    ) : () -> Unit {
        override fun invoke() {
            if (plan.priority <= 0) {
                val normalList = adapter.items.filter { !it.isTop }
                val normals = normalList.filter { item ->
                    item.priority == 0
                }
                val insertTime = plan
                // 最后一个开始时间早于该计划的普通优先级计划
                val insertPos = normals.indexOfLast { item -> item.startTime < insertTime.startTime }
                if (insertPos == -1) {
                    // No earlier start time means it goes first in the priority-0 block.
                    adapter.addItem(plan, position = normalList.size - normals.size)
                } else {
                    // Example: 5 unpinned rows, 3 at priority 0 (indices 2 to 4), insertPos 1
                    // gives 5 - 2 = 3, the index of normals[1], so the plan is added at 4, right
                    // after it.
                    val calcPosition = normalList.size - (normals.size - insertPos)
                    Log.d("TopTest", "pos:$position normal:${normals.size} index:$insertPos  addPos:${calcPosition + 1}")
                    adapter.addItem(plan, position = calcPosition + 1)
                }
            } else {
                adapter.addItem(plan, position = 0)
            }
        }
    }

    /**
     * Moves the row at position to just before the first pinned row, or to the end if none is
     * pinned. The backing list is edited directly, and each edit is paired with an adapter call
     * that passes false.
     */
    private fun reinsertItem(adapter: PlanTypeItemAdapter, position: Int) {
        val item = adapter.items.removeAt(position)
        adapter.removeItem(position, false)
        val index = adapter.items.indexOfFirst { it.isTop }
        // 如果没有置顶
        val finalIndex = if (index == -1) adapter.items.size else index
        adapter.items.add(finalIndex, item)
        adapter.addItem(item, false, finalIndex)
    }

    private class ItemActionCallback(private val fragment: PlanFiledFragment) : (PlanEntity, Int, Int) -> Unit {

        /**
         * The action runs 300 ms later and is skipped if the view is gone by then. Codes: 1
         * deletes, 4 and 16 are passed to processPlans, 8 opens the editor, 32 modifies, 128 opens
         * category move. Other codes do nothing.
         */
        override fun invoke(item: PlanEntity, position: Int, actionType: Int) {
            // 延迟处理
            fragment.view?.postDelayed({
                when (actionType) {
                    1 -> {
                        fragment.presenter.deletePlans(listOf(item), listOf(position))
                    }

                    4 -> {
                        fragment.presenter.processPlans(listOf(item), listOf(position), 4)
                    }

                    8 -> {
                        PlanEditActivity.launcher.start(fragment.requireActivity(), item.id.toLong())
                    }

                    16 -> {
                        fragment.presenter.processPlans(listOf(item), listOf(position), 16)
                    }

                    32 -> {
                        fragment.presenter.modifyPlan(item, position)
                    }

                    128 -> {
                        // The tag lets the move screen address its result event to this fragment.
                        PlanMoveCategoryActivity.launcher.start(
                            fragment.requireActivity(),
                            arrayListOf(item),
                            item.categoryId.toLong(),
                            tag = EventBusUtils.describe(fragment)
                        )
                    }
                }
            }, 300L)
        }

    }

    private class PlanClickCallback(private val fragment: PlanFiledFragment) : (PlanEntity, Int) -> Unit {
        override fun invoke(plan: PlanEntity, position: Int) {
            PlanDetailActivity2.start(fragment.requireActivity(), plan.id)
        }
    }

    private class DateAscComparator : Comparator<PlanEntity> {
        override fun compare(o1: PlanEntity, o2: PlanEntity): Int {
            return compareValues(o1.startTime.time, o2.startTime.time)
        }
    }

    private class MoveCompleteCallback(private val fragment: PlanFiledFragment) : (List<PlanEntity>, List<Int>, () -> Unit) -> Unit {
        override fun invoke(items: List<PlanEntity>, positions: List<Int>, onDone: () -> Unit) {
            // Clears the adapter's batch state first, then resets the parent MyPlansFragment's
            // title bar if it is the container fragment, then processes every item with action 16.
            onDone()
            (fragment.fragmentManager?.findFragmentById(R.id.container) as? MyPlansFragment)?.resetTitleBar()
            fragment.presenter.processPlans(items, positions, 16)
        }
    }

    private class DeleteConfirmCallback(private val fragment: PlanFiledFragment) : (List<PlanEntity>, List<Int>, () -> Unit) -> Unit {
        override fun invoke(items: List<PlanEntity>, positions: List<Int>, onDone: () -> Unit) {
            onDone()
            (fragment.fragmentManager?.findFragmentById(R.id.container) as? MyPlansFragment)?.resetTitleBar()
            // Confirming deletes the batch; cancelling toggles select mode through refreshAdapter.
            MCAlertDialog.create(fragment.requireActivity())
                .setMessage(R.string.msg_delete_plan_tips)
                .setPositiveButton(null) { dialog, _ ->
                    fragment.presenter.deletePlans(items, positions)
                    dialog.dismiss()
                }
                .setNegativeButton(null) { dialog, _ ->
                    fragment.refreshAdapter()
                    dialog.dismiss()
                }
                .show()
        }
    }

    private class MoveToCategoryCallback(private val fragment: PlanFiledFragment) : (List<PlanEntity>, List<Int>, () -> Unit) -> Unit {
        override fun invoke(items: List<PlanEntity>, positions: List<Int>, onDone: () -> Unit) {
            // The layout returns to normal before the move screen opens; the source category is
            // taken from the first item, so items must not be empty.
            onDone()
            fragment.switchToSelectMode()
            PlanMoveCategoryActivity.launcher.start(
                fragment.requireActivity(),
                items.run { arrayListOf<PlanEntity>().apply { addAll(items) } },
                items[0].categoryId.toLong(),
                true,
                tag = EventBusUtils.describe(fragment)
            )
        }
    }

    private class DeadlineDescComparator : Comparator<PlanEntity> {
        override fun compare(o1: PlanEntity, o2: PlanEntity): Int {
            // 按截止时间倒序
            return compareValues(-o1.deadline.time, -o2.deadline.time)
        }
    }

    private class PriorityComparator : Comparator<PlanEntity> {
        override fun compare(o1: PlanEntity, o2: PlanEntity): Int {
            // Negating gives higher priority first.
            return compareValues(-o1.priority, -o2.priority)
        }
    }

    /**
     * Undoes the layout changes of popup item 0 and toggles the adapter's select mode again.
     */
    fun switchToSelectMode() {
        titleBarRightTv?.hide()
        titleBarBack?.show()
        titleBarLeftTv?.hide()
        titleBarRightIv?.show()
        requireView().findViewById<LinearLayout>(R.id.operate_bar).hide()
        requireView().findViewById<RecyclerView>(R.id.bottom_bar).show()
        refreshAdapter()
    }

}
