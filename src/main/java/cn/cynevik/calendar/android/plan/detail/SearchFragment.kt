/*
 * Runs plan searches and lets the user act on the results. Each text change, and the keyboard's
 * search action, sends the field's text to searchPresenterImpl, and the listener callbacks on this
 * fragment then fill or empty the list. Row actions from the adapter go to a second presenter,
 * searchPresenter, or open detail and move-category screens. Each edit callback posts a
 * PlanRefreshEvent. A PlanTitle event received between onActivityCreated and onDestroy runs the
 * current search again.
 */
package cn.cynevik.calendar.android.plan.detail

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.core.Account
import cn.cynevik.calendar.android.base.BaseFragment
import cn.cynevik.calendar.android.common.findView
import cn.cynevik.calendar.android.common.getColor
import cn.cynevik.calendar.android.common.hide
import cn.cynevik.calendar.android.common.postEvent
import cn.cynevik.calendar.android.common.registerEventBus
import cn.cynevik.calendar.android.common.roundRectDrawable
import cn.cynevik.calendar.android.common.setOnTextChanged
import cn.cynevik.calendar.android.common.show
import cn.cynevik.calendar.android.common.showToast
import cn.cynevik.calendar.android.common.unregisterEventBus
import cn.cynevik.calendar.android.more.settings.theme.ThemeAttrs
import cn.cynevik.calendar.android.plan.activity.PlanDetailActivity
import cn.cynevik.calendar.android.plan.activity.PlanMoveCategoryActivity
import cn.cynevik.calendar.android.plan.adapter.PlanSearchAdapter
import cn.cynevik.calendar.android.plan.entity.Plan
import cn.cynevik.calendar.android.plan.event.PlanRefreshEvent
import cn.cynevik.calendar.android.plan.event.PlanTitle
import cn.cynevik.calendar.android.plan.presenter.PlanListeners
import cn.cynevik.calendar.android.plan.presenter.PlanPresenter
import cn.cynevik.calendar.android.plan.store.DbPlanStore
import cn.cynevik.calendar.android.plan.store.ReminderPlanStore
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SearchFragment : BaseFragment(), PlanListeners.OnPlansUpdatedListener, PlanListeners.OnPlanGroupsLoadedListener,
    PlanListeners.OnPlanProgressListener, PlanListeners.OnPlansMovedListener {
    /**
     * Passed as the source of every PlanRefreshEvent this fragment posts.
     */
    private val tag = "SearchFragment"

    companion object {
        fun newInstance(): SearchFragment {
            return SearchFragment()
        }
    }

    /**
     * Lazy, so the view must exist before first access; if view is null the cast throws. The first
     * access also sets the rounded background.
     */
    private val etSearch: EditText by lazy {
        (view?.findViewById<View>(R.id.et_input) as EditText).apply {
            background = roundRectDrawable(getColor(R.color.color_plan_search), 4f)
        }
    }
    private val tvCancel by lazy { findView<TextView>(R.id.tv_cancel) }
    private val tvEmpty by lazy { findView<TextView>(R.id.tv_empty) }
    private val recycler by lazy { findView<RecyclerView>(R.id.recycler) }
    private val toolBarBg by lazy { findView<View>(R.id.toolbar_bg) }
    /**
     * Used only by search(); it has its own store chain, separate from searchPresenter below.
     */
    private val searchPresenterImpl = PlanPresenter(this, ReminderPlanStore(DbPlanStore()))
    /**
     * Carries all edit operations (delete, update, pin). Both presenters report back to this
     * fragment.
     */
    var searchPresenter: PlanListeners.PlanOperations = PlanPresenter(this, ReminderPlanStore(DbPlanStore()))
        private set
    private lateinit var adapter: PlanSearchAdapter
    override fun getLayoutId(): Int {
        return R.layout.fragment_search_layout
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        registerEventBus()
        etSearch.setOnTextChanged {
            search()
        }

        etSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search()
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }


        tvCancel.setOnClickListener {
            activity?.finish()
        }

        // Requires an attached activity. Callbacks that touch adapter before this line would fail,
        // because it is lateinit.
        adapter = PlanSearchAdapter(activity!!, arrayListOf())

        // action is one of the adapter's item action flags
        adapter.onItemActionListener = { entity, position, action ->
            if (action == 1) {
                searchPresenter.deletePlans(listOf(entity), listOf(position))
            } else if (action == 4) {
                // Actions 4 and 16 both go to updatePlans, and the action value is forwarded
                // unchanged. Values that match no branch do nothing.
                searchPresenter.updatePlans(listOf(entity), listOf(position), action)
            } else if (action == 8) {
                PlanDetailActivity.launcher.start(activity!!, null, entity, false, null)
            } else if (action == 16) {
                searchPresenter.updatePlans(listOf(entity), listOf(position), action)
            } else if (action == 32) {
                searchPresenter.togglePlanPin(entity, position)
            } else if (action == 128) {
                // The plan's current categoryId is passed along with a one-element list.
                PlanMoveCategoryActivity.launcher.start(activity!!, arrayListOf(entity), entity.categoryId, false)
            }
        }

        // A plain row click opens details by id with the flag true, while action 8 passes the
        // entity itself with false.
        adapter.onItemClickListener = { entity, _ ->
            PlanDetailActivity.launcher.start(activity!!, entity.id, null, true, null)
        }

        recycler.adapter = adapter

    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterEventBus()
    }

    fun search() {
        val input = etSearch.text.toString()
        // Empty or whitespace-only input, such as "  ", clears the list and shows the empty text
        // without querying.
        if (input.isBlank()) {
            showEmptyView(true)
        } else {
            searchPresenterImpl.searchPlans(input, Account.getCurrentSid())
        }
    }

    override fun onPlanPinToggled(plan: Plan, position: Int) {
        // Only the toggled row is redrawn; the rest of the list stays as it is.
        postEvent(PlanRefreshEvent(tag, false, true))
        adapter.notifyItemChanged(position)
    }


    override fun onPlansUpdated(plans: List<Plan>, positions: List<Int>?) {
        postEvent(PlanRefreshEvent(tag, false, true))
        // Each listed position is removed in the given order. A null list only posts the refresh
        // event.
        positions?.forEach { adapter.removeItem(it) }
    }

    override fun onPlansMoved(plans: List<Plan>, positions: List<Int>?, action: Int) {
        postEvent(PlanRefreshEvent(tag, false, true))
        positions?.forEach { adapter.notifyItemChanged(it) }
        // Action 4 reads plans[0], so plans must be non-empty in that case. The toast depends on
        // that plan's allDay flag.
        if (action == 4) {
            if (plans[0].allDay) {
                showToast(R.string.plan_has_collect)
            } else {
                showToast(R.string.plan_not_collect)
            }
            // This fragment subscribes to PlanTitle too, so this post also triggers search() here.
            postEvent(PlanTitle())
        }
    }

    fun showEmptyView(isEmpty: Boolean) {
        if (isEmpty) {
            tvEmpty.show()
            // Clears the backing list directly while the recycler is hidden.
            adapter.datas.clear()
            recycler.hide()
        } else {
            recycler.show()
            tvEmpty.hide()
        }
    }

    override fun onPlanGroupsLoaded(plans: List<Pair<CharSequence, Plan>>) {
        // Even an empty result replaces the adapter data, after the empty view is shown.
        showEmptyView(plans.isEmpty())
        adapter.replaceDatas(plans)
    }

    override fun applyTheme(themeStyles: ThemeAttrs, applyType: String?): Boolean {
        super.applyTheme(themeStyles, applyType)
        if (toolBarBg != null) {
            toolBarBg.setBackgroundColor(themeStyles.pageTopBarColor)
            tvCancel.setTextColor(themeStyles.pageTopBarTextColor)
            // The grey theme also recolors the input text and hint and swaps its background
            // drawable.
            if (themeStyles.isGreyTheme) {
                etSearch.setTextColor(themeStyles.pageTopBarTextColor)
                etSearch.setHintTextColor(0x7F333333)
                etSearch.setBackgroundResource(R.drawable.shape_search_input_bg_black)
            }
        }
        // Returns true whether or not the toolbar view was found.
        return true
    }

    /**
     * Delivered on the main thread, so search() can touch views; it reuses whatever text is in the
     * field.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivePlanCateMoveEvent(event: PlanTitle) {
        search()
    }

}
