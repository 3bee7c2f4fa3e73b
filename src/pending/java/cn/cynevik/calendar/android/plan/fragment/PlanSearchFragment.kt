/*
 * Searches plans as the user types and shows the matches in a list, sending each item's actions
 * either to a presenter or to another activity. Two separate PlanPresenter instances are built
 * with this fragment as their view: searchPresenter runs queries that return through
 * onSearchResults, and planPresenter handles complete and update actions that return through
 * onPlansChanged, onPlanChanged and onPlansUpdated. The fragment registers with ResourceUtils in
 * onActivityCreated and unregisters in onDestroy, and a category-move event re-runs the current
 * search. The views are resolved lazily, so they can only be touched once the fragment's view
 * exists.
 */
package cn.cynevik.calendar.android.plan.fragment

import a5.CategoryLoadView
import a5.PlanChangeView
import a5.PlanListener
import a5.PlanPresenter
import a5.PlanSearchView
import a5.PresenterBase

import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.base.BaseFragment
import cn.cynevik.calendar.android.plan.activity.PlanDetailActivity2
import cn.cynevik.calendar.android.plan.activity.PlanEditActivity
import cn.cynevik.calendar.android.plan.activity.PlanMoveCategoryActivity
import cn.cynevik.calendar.android.plan.adapter.PlanSearchItemAdapter

import cn.cynevik.calendar.android.util.EventBusUtils
import cn.cynevik.calendar.android.util.ToastUtils

import cn.cynevik.calendar.android.util.ResourceUtils
import cn.cynevik.calendar.android.util.ViewUtils

import cn.cynevik.calendar.android.util.TimeUtils

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import cn.cynevik.calendar.android.plan.store.DbPlanStore as CategoryRepository
import cn.cynevik.calendar.android.plan.store.ReminderPlanStore as PlanRepository

import cn.cynevik.calendar.android.plan.entity.Plan as PlanEntity

import cn.cynevik.calendar.android.plan.event.PlanCategoryMoveEvent
import cn.cynevik.calendar.android.plan.event.PlanChangeEvent

import cn.cynevik.calendar.android.more.settings.theme.ThemeStyles

class PlanSearchFragment : BaseFragment(), PlanSearchView, PlanChangeView, PlanListener, CategoryLoadView {


    private val tag = "SearchFragment"
    /**
     * Each lookup runs on first access and is cached after that; view!! throws if it runs before
     * the view is created.
     */
    private val etSearch: EditText by lazy { view!!.findViewById(R.id.et_search) }
    private val cancelView: TextView by lazy { view!!.findViewById(R.id.tv_cancel) }
    private val emptyView: TextView by lazy { view!!.findViewById(R.id.empty_view) }
    private val recyclerView: RecyclerView by lazy { view!!.findViewById(R.id.recyclerview) }
    private val extraView: View by lazy { view!!.findViewById(R.id.divide_extra) }
    /**
     * Each presenter has its own repository pair, so searching and item updates do not share
     * presenter state.
     */
    private val searchPresenter = PlanPresenter(this, PlanRepository(CategoryRepository()))
    val planPresenter: PresenterBase = PlanPresenter(this, PlanRepository(CategoryRepository()))
    private lateinit var adapter: PlanSearchItemAdapter


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        ResourceUtils.register(this)

        // Runs a search on every text change, so a query is issued per keystroke and no explicit
        // submit is needed.
        ViewUtils.onTextChanged(etSearch) {
            performSearch()
        }
        etSearch.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                performSearch()
                // Returning true consumes the IME search action so the keyboard does not handle it
                // further.
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }
        cancelView.setOnClickListener { activity?.finish() }
        adapter =
            PlanSearchItemAdapter(
                requireActivity(),
                ArrayList()
            )
        // action flags reported by PlanSearchItemAdapter
        adapter.setOnItemActionListener { plan, pos, actionFlag ->
            when (actionFlag) {
                // Each action wraps the single plan and its adapter position in one-element lists,
                // so the presenter's batch methods can report back the positions to refresh.
                1 -> planPresenter.completePlans(
                    listOf(plan),
                    listOf(pos)
                )
                // Flag 4 is also the value onPlansChanged checks to show the move-to-category
                // toast.
                4 -> planPresenter.updatePlans(
                    listOf(plan), listOf(pos), actionFlag
                )
                16 -> planPresenter.updatePlans(
                    listOf(plan), listOf(pos), actionFlag
                )
                8 -> {
                    PlanEditActivity.Launcher.start(requireActivity(), plan.id)
                }
                32 -> planPresenter.updatePlan(plan, pos)
                128 -> {
                    PlanMoveCategoryActivity.Launcher.start(
                        requireActivity(),
                        arrayListOf(plan),
                        plan.categoryId,
                        tag = EventBusUtils.describe(this@PlanSearchFragment)
                    )
                }

            }
        }
        adapter.setOnItemClickListener { plan, _ ->
            PlanDetailActivity2.start(requireActivity(), plan.id)
        }
        recyclerView.adapter = adapter
        etSearch.requestFocus()
    }

    override fun onDestroy() {
        super.onDestroy()
        ResourceUtils.unregister(this)
    }


    /**
     * A blank query, meaning empty or whitespace only, shows the empty view and sends no query,
     * leaving the adapter's current items unchanged.
     */
    fun performSearch() {
        val s = etSearch.text.toString()
        if (s.isBlank()) {
            setEmptyVisible(true)
        } else {
            setEmptyVisible(false)
            val s1 = TimeUtils.getSid()
            searchPresenter.searchPlans(s, s1)
        }

    }


    fun setEmptyVisible(show: Boolean) {
        if (show) {
            ViewUtils.show(emptyView)
        } else {
            ViewUtils.hide(emptyView)
        }
    }

    /**
     * Posts a change event, then refreshes each reported position; when index is null, no row is
     * refreshed.
     */
    override fun onPlansChanged(plans: List<PlanEntity>, index: List<Int>?, actionFlag: Int) {
        ResourceUtils.post(PlanChangeEvent(tag, false))
        index?.forEach {
            adapter.notifyItemChanged(it)
        }
        if (actionFlag == 4) {
            // Reads plans[0], so this branch needs a non-empty list whenever actionFlag is 4.
            if (plans[0].isInDefaultCategory()) {
                ToastUtils.show(getActivity(), R.string.move_to_default_success)
            } else {
                ToastUtils.show(getActivity(), R.string.move_to_category_success)
            }
            // The event posted here is also received by onReceivePlanCateMoveEvent, which re-runs
            // the search.
            ResourceUtils.post(PlanCategoryMoveEvent())
        }
    }

    override fun onPlanChanged(plan: PlanEntity, index: Int) {
        ResourceUtils.post(PlanChangeEvent(tag, false))
        adapter.notifyItemChanged(index)
    }

    override fun onPlansUpdated(plans: List<PlanEntity>, index: List<Int>?) {
        ResourceUtils.post(PlanChangeEvent(tag, false))
        index?.forEach {
            // Uses the adapter's updateItem rather than notifyItemChanged for each reported
            // position.
            adapter.updateItem(it)
        }
    }


    override fun onSearchResults(plans: List<Pair<CharSequence, PlanEntity>>) {
        // Replaces the adapter's data with the new pairs of display text and plan.
        adapter.setDatas(plans)
    }

    override fun applyThemeStyles(themeStyles: ThemeStyles, blurColor: String?): Boolean {
        return true
    }

    override fun getHeaderView(): View? {
        return null
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_plan_search
    }


    /**
     * Delivered on the main thread, so performSearch can read the EditText and change views
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivePlanCateMoveEvent(event: PlanCategoryMoveEvent) {
        performSearch()
    }

    companion object {
        /**
         * Creates the fragment with no arguments bundle; all of its state is set up in
         * onActivityCreated.
         */
        fun createInstance(): PlanSearchFragment {
            val p = PlanSearchFragment()
            return p
        }
    }
}
