/*
 * Shows plan categories in a list and keeps it current by reloading whenever a category or plan
 * event arrives on the event bus. Setup happens in onRestoreState, which registers for events,
 * wires the title bar and buttons, installs an empty adapter and asks the presenter to load. The
 * presenter answers through the listener methods here, filling the adapter or adding and removing
 * single categories. Tapping a category opens a dialog whose choice is routed to clear, delete or
 * move on the presenter. Event registration made in onRestoreState is undone in onDestroy.
 */
package cn.cynevik.calendar.android.plan.fragment

import cn.cynevik.calendar.android.plan.presenter.CategoryLoadListener
import presenter.DialogResultListener
import presenter.PlanCategoryListener
import presenter.PlanPresenter
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.plan.activity.PlanEditCategoryActivity
import cn.cynevik.calendar.android.plan.activity.PlanSearchActivity
import cn.cynevik.calendar.android.plan.adapter.PlanBelongTypeAdapter
import cn.cynevik.calendar.android.plan.component.PlanDeleteCategoryDialog
import cn.cynevik.calendar.android.widget.WMTodoAppWidgetProvider
import cn.cynevik.calendar.android.widget.WMTodoGrade4AppWidgetProvider
import cn.cynevik.calendar.android.util.ResourceUtils
import cn.cynevik.calendar.android.util.ViewUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import cn.cynevik.calendar.android.plan.store.DbPlanStore as CategoryRepository
import cn.cynevik.calendar.android.plan.store.ReminderPlanStore as PlanRepository
import cn.cynevik.calendar.android.plan.entity.PlanCategory
import cn.cynevik.calendar.android.plan.event.PlanCategoryDeleteEvent
import cn.cynevik.calendar.android.plan.event.PlanCategoryMoveEvent
import cn.cynevik.calendar.android.plan.event.PlanCategoryUpdateEvent
import cn.cynevik.calendar.android.plan.event.PlanChangeEvent
import cn.cynevik.calendar.android.more.settings.theme.ThemeStyles

class PlanBelongTypeFragment : PlanBaseFragment(), PlanCategoryListener, DialogResultListener, CategoryLoadListener {

    /**
     * Assigned only in onRestoreState, so removeCategory and loadPlanCategorysComplete throw if
     * the presenter calls them before that.
     */
    private lateinit var adapter: PlanBelongTypeAdapter
    override val viewCache: MutableMap<Int, View> = mutableMapOf()

    /**
     * Each view is looked up on first access through view!!, which throws if the fragment has no
     * view yet; the result is then kept for the fragment's lifetime rather than per view.
     */
    private val searchButton: ImageButton by lazy { view!!.findViewById<ImageButton>(R.id.iv_search) }
    private val recyclerView: RecyclerView by lazy { view!!.findViewById<RecyclerView>(R.id.recycler_view_main) }
    private val addButton: View by lazy { view!!.findViewById<View>(R.id.btn_add) }
    private val containerView: View by lazy { view!!.findViewById<View>(R.id.layout_main_container) }

    /**
     * Built with the fragment itself as the listener, so load, add and remove results come back
     * through the overrides below.
     */
    private val presenter = PlanPresenter(this, PlanRepository(CategoryRepository()))

    private var color = ResourceUtils.getColor(R.color.colorPrimary)

    override fun addCategory(cate: PlanCategory) {
        // Reads the adapter back from the list view instead of the field; inserting at index
        // cates.size appends, so a list of 3 gets the new category at position 3.
        val adapter = recyclerView.adapter as PlanBelongTypeAdapter
        adapter.cates.add(adapter.cates.size, cate)
        adapter.notifyDataSetChanged()

        // Asks the container to re-measure, since the list has grown.
        containerView.requestLayout()
    }

    override fun removeCategory(cate: PlanCategory) {
        // Refreshes both home-screen widgets before the local list changes.
        WMTodoAppWidgetProvider.update()
        WMTodoGrade4AppWidgetProvider.update()

        val deleteEvent = PlanCategoryDeleteEvent(cate.id.toLong())
        // This fragment is itself subscribed to the delete event, so posting it also runs
        // onPlanCategoryDelete and a full reload, on top of the local removal below.
        ResourceUtils.postEvent(deleteEvent)

        adapter.removeCate(cate)
    }

    override fun dialogResult(style: ThemeStyles?, value: String?): Boolean {
        return super.dialogResult(style, value)
    }

    override fun getLayoutId(): Int = R.layout.fragment_plan_belong_type

    override fun loadPlanCategorysComplete(cates: List<PlanCategory>) {
        adapter.setData(cates)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCachedViews()
    }

    override fun clearCachedViews() {
        viewCache.clear()
    }

    /**
     * All four handlers react the same way, with a full reload through the presenter on the main
     * thread, whatever the event carries.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPlanCategoryDelete(planCateDeleteEvent: PlanCategoryDeleteEvent) {
        presenter.loadPlanCategories(true)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPlanCategoryUpdate(updateEvent: PlanCategoryUpdateEvent) {
        presenter.loadPlanCategories(true)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivePlanCateMoveEvent(moveEvent: PlanCategoryMoveEvent) {
        presenter.loadPlanCategories(true)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivePlanUpdateEvent(planChange: PlanChangeEvent) {
        presenter.loadPlanCategories(true)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onRestoreState.
        ResourceUtils.unregisterEventBus(this)
    }

    override fun onRestoreState(savedInstanceState: Bundle?) {
        ResourceUtils.registerEventBus(this)

        setTitle(R.string.work_plan_fragment_title)
        setupTitleBar()
        ViewUtils.show(searchButton)
        searchButton.setOnClickListener { openSearch(it) }

        recyclerView.layoutManager = LinearLayoutManager(requireActivity())
        // Starts empty; rows arrive when the presenter calls loadPlanCategorysComplete.
        adapter = PlanBelongTypeAdapter(requireActivity(), mutableListOf())
        recyclerView.adapter = adapter
        presenter.loadPlanCategories(true)

        addButton.setOnClickListener { openEditCategory(it) }

        // The clicked category is captured here and passed to whichever presenter action the
        // dialog reports.
        adapter.setOnItemClickListener {
            val dialog = PlanDeleteCategoryDialog()
            // The dialog reports the chosen option as 1, 2 or 3
            dialog.setActionListener { action: Int ->
                when (action) {
                    1 -> presenter.clearCategory(it)
                    2 -> presenter.deleteCategory(it)
                    3 -> presenter.moveCategory(it)
                }
            }
            dialog.show(requireFragmentManager(), "")
        }
    }

    private fun openSearch(view: View) {
        PlanSearchActivity.start(requireActivity())
    }

    private fun openEditCategory(view: View) {
        PlanEditCategoryActivity.start(requireActivity())
    }

}
