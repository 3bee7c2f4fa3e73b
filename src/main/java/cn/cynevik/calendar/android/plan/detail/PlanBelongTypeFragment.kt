/*
 * Shows the plan lists with their counts and lets the user search, add a list or delete one. Data
 * flows one way: the presenter, backed by a ReminderPlanStore wrapping a DbPlanStore, reports back
 * through the three listener callbacks this fragment implements. Four kinds of event bus message
 * all trigger the same count reload. The fragment joins the bus in setupView and leaves it in
 * onDestroy, so messages can arrive while no view exists.
 */
package cn.cynevik.calendar.android.plan.detail

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.common.getColor
import cn.cynevik.calendar.android.common.getDrawable
import cn.cynevik.calendar.android.common.registerEventBus
import cn.cynevik.calendar.android.common.tintDrawable
import cn.cynevik.calendar.android.common.unregisterEventBus
import cn.cynevik.calendar.android.more.settings.theme.ThemeAttrs
import cn.cynevik.calendar.android.plan.activity.PlanEditCategoryActivity
import cn.cynevik.calendar.android.plan.activity.SearchActivity
import cn.cynevik.calendar.android.plan.adapter.PlanBelongTypeAdapter
import cn.cynevik.calendar.android.plan.component.DeleteCategoryDialog
import cn.cynevik.calendar.android.common.postEvent
import cn.cynevik.calendar.android.plan.entity.PlanCategory
import cn.cynevik.calendar.android.plan.event.PlaceholderPlan
import cn.cynevik.calendar.android.plan.event.PlanCategoryWrapper
import cn.cynevik.calendar.android.plan.event.PlanRefreshEvent
import cn.cynevik.calendar.android.plan.event.PlanTitle
import cn.cynevik.calendar.android.plan.presenter.PlanListeners
import cn.cynevik.calendar.android.plan.presenter.PlanPresenter
import cn.cynevik.calendar.android.plan.store.DbPlanStore
import cn.cynevik.calendar.android.plan.store.ReminderPlanStore
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PlanBelongTypeFragment : BaseSettingFragment(), PlanListeners.OnTodoAddedListener, PlanListeners.OnTodosLoadedListener, PlanListeners.OnRefreshListener {
    /**
     * These getters look the view up again on every access, so they always reach the current view
     * hierarchy.
     */
    private val ivSearch get() = findViewByIdNoNull<ImageButton>(R.id.iv_search)
    private val recycler get() = findViewByIdNoNull<RecyclerView>(R.id.recycler)
    private val ct_new_cate get() = findViewByIdNoNull<View>(R.id.ct_new_cate)
    private val content_root get() = findViewByIdNoNull<View>(R.id.content_root)
    /**
     * The presenter gets this fragment as its listener, so its results come back through
     * onTodosLoaded, onTodoAdded and onRefresh.
     */
    private val presenter = PlanPresenter(this, ReminderPlanStore(DbPlanStore()))

    override fun setupView(bundle: Bundle?) {
        registerEventBus(this)
        setTitleRes(R.string.plan_list_title)
        hideRightText()
        ivSearch.setOnClickListener {
            SearchActivity.launcher.start(activity!!)
        }
        recycler.layoutManager = LinearLayoutManager(activity!!)
        // The result arrives later in onTodosLoaded, which builds the adapter.
        presenter.loadCategoryCounts()
        ct_new_cate.setOnClickListener {
            // Passing null opens the edit screen for a new list rather than an existing one.
            PlanEditCategoryActivity.launcher.start(activity!!, null)
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        unregisterEventBus(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_plan_belong_type_layout
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private var themeColor: Int = R.color.colorPrimary.getColor()

    override fun applyTheme(themeAttrs: ThemeAttrs, themeKey: String?): Boolean {
        // A null top bar colour falls back to the primary colour.
        themeColor = themeAttrs?.pageTopBarColor ?: R.color.colorPrimary.getColor()
        view?.findViewById<ImageView>(R.id.icon_new)?.setImageDrawable(R.drawable.todo_icon_new.getDrawable().tintDrawable(themeColor))
        return super.applyTheme(themeAttrs, themeKey)
    }

    override fun onTodosLoaded(cates: List<PlanCategory>) {
        // A load can finish after the view is gone, so nothing is touched then.
        view ?: return
        // Each load replaces the adapter with a mutable copy of the lists, so onTodoAdded can
        // append to it.
        recycler.adapter = PlanBelongTypeAdapter(activity!!, cates.toMutableList()).apply {
            // A row's delete asks what becomes of its plans, as the list's edit screen does.
            onItemClickListener = { cate ->
                DeleteCategoryDialog().apply {
                    setOnOptionSelected {
                        // Option 1 deletes the list, 2 moves its plans to the inbox and 3 moves
                        // them to the future list. Any other value does nothing.
                        when (it) {
                            1 -> presenter.deleteCategory(cate)
                            2 -> presenter.moveCategoryPlansToInbox(cate)
                            3 -> presenter.moveCategoryPlansToFuture(cate)
                        }
                    }
                }.show(parentFragmentManager, "")
            }
        }
    }

    /** A list was deleted: the lists here and the plan pages reload. */
    override fun onRefresh() {
        // This fragment is subscribed to PlaceholderPlan too, so the post also reloads its own
        // counts through onPlanCategoryDelete.
        postEvent(PlaceholderPlan())
    }

    override fun onTodoAdded(cate: PlanCategory) {
        view ?: return
        (recycler.adapter as PlanBelongTypeAdapter).let {
            // Inserting at index size appends, so with three lists the new one lands at index 3.
            it.cates.add(it.cates.size, cate)
            it.notifyDataSetChanged()
        }
        // The root is asked to lay out again because the list has grown.
        content_root.requestLayout()
    }

    /**
     * MAIN delivery keeps each reload and the adapter update it leads to on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPlanCategoryUpdate(event: PlanCategoryWrapper) {
        presenter.loadCategoryCounts()

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPlanCategoryDelete(event: PlaceholderPlan) {
        presenter.loadCategoryCounts()

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivePlanCateMoveEvent(event: PlanTitle) {
        presenter.loadCategoryCounts()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivePlanUpdateEvent(event: PlanRefreshEvent) {
        presenter.loadCategoryCounts()
    }
}
