/*
 * Lists plan categories so the user can move the passed plans into one, or, when no plans were
 * passed, just pick a category for the calling screen. newInstance puts the plans, an excluded
 * category id and a reset flag into the arguments, which setupView reads before asking the
 * presenter for categories. The presenter answers in onTodosLoaded, which builds the adapter. A
 * tap either edits the plans and hands them to presenter.updatePlans, or goes to pickCategory. The
 * fragment stays on the event bus from setupView until onDestroy, so category edits reload the
 * list.
 */
package cn.cynevik.calendar.android.plan.detail

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.common.getDrawable
import cn.cynevik.calendar.android.common.postEvent
import cn.cynevik.calendar.android.common.registerEventBus
import cn.cynevik.calendar.android.common.show
import cn.cynevik.calendar.android.common.showToast
import cn.cynevik.calendar.android.common.str
import cn.cynevik.calendar.android.common.tintDrawable
import cn.cynevik.calendar.android.common.unregisterEventBus
import cn.cynevik.calendar.android.more.settings.theme.ThemeAttrs
import cn.cynevik.calendar.android.plan.activity.PlanEditCategoryActivity
import cn.cynevik.calendar.android.plan.adapter.PlanMoveCateItemAdapter
import cn.cynevik.calendar.android.plan.entity.Plan
import cn.cynevik.calendar.android.plan.entity.PlanCategory
import cn.cynevik.calendar.android.plan.event.PlanCategoryHolder
import cn.cynevik.calendar.android.plan.event.PlanCategoryWrapper
import cn.cynevik.calendar.android.plan.event.PlanMoveEvent
import cn.cynevik.calendar.android.plan.event.PlanTitle
import cn.cynevik.calendar.android.plan.presenter.PlanListeners
import cn.cynevik.calendar.android.plan.presenter.PlanPresenter
import cn.cynevik.calendar.android.plan.store.DbPlanStore
import cn.cynevik.calendar.android.plan.store.ReminderPlanStore
import cn.cynevik.calendar.android.util.DialogHelper
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Date

class PlanMoveCateFragment : BaseSettingFragment(), PlanListeners.OnTodoAddedListener, PlanListeners.OnTodosLoadedListener, PlanListeners.OnPlansMovedListener {

    /**
     * Plans to move; when null or empty, a tap only picks a category and moves nothing.
     */
    private var entities: ArrayList<Plan>? = null
    /**
     * Set in the tap handler before the update so that onPlansMoved can name the target category
     * in its toast.
     */
    private var selectedCate: PlanCategory? = null
    /**
     * Stays 0 until applyTheme runs; onTodosLoaded passes its current value to the adapter.
     */
    private var themeColor: Int = 0
    private val presenter = PlanPresenter(this, ReminderPlanStore(DbPlanStore()))
    /**
     * This category is hidden from the list; getLong gives 0 when the argument is missing.
     */
    private var excludeCateId: Long = 0
    /**
     * When true, moved plans are reset to unfinished and get a new creation time.
     */
    private var updateFinishTime: Boolean = false

    override fun getLayoutId(): Int = R.layout.fragment_plan_move_cate_layout

    override fun setupView(bundle: Bundle?) {
        registerEventBus(this)
        setTitleRes(R.string.plan_daily_move_future_title)
        (arguments ?: bundle)?.let {
            entities = it.getParcelableArrayList("plan_entity")
            excludeCateId = it.getLong("exclude_cate_id")
            updateFinishTime = it.getBoolean("update_finish_time")
        }
        setupTitleBar()
        initData()
        view?.findViewById<View>(R.id.ll_add)?.setOnClickListener {
            PlanEditCategoryActivity.launcher.start(activity!!, null)
        }
        view?.findViewById<TextView>(R.id.tv_left)?.run {
            show(this)
            setOnClickListener {
                activity?.finish()
            }
        }
        // The loaded categories come back through onTodosLoaded, which sets the adapter.
        presenter.loadCategoryCounts()
    }

    /** The category list scrolls vertically; onTodosLoaded fills it. */
    private fun initData() {
        view?.findViewById<RecyclerView>(R.id.recycler)?.layoutManager = LinearLayoutManager(activity)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration at the start of setupView.
        unregisterEventBus(this)
    }

    companion object {

        /**
         * The keys written here must match the ones setupView reads.
         */
        fun newInstance(entities: ArrayList<Plan>, excludeCateId: Long, updateFinishTime: Boolean): PlanMoveCateFragment {
            return PlanMoveCateFragment().apply {
                arguments = Bundle().apply {
                    putParcelableArrayList("plan_entity", entities)
                    putLong("exclude_cate_id", excludeCateId)
                    putBoolean("update_finish_time", updateFinishTime)
                }
            }
        }
    }

    /**
     * With excludeCateId 5, a category with id 5 is dropped, as is any with type 0, while a
     * category with a null id stays unless its type is 0.
     */
    override fun onTodosLoaded(cates: List<PlanCategory>) {
        view?.findViewById<RecyclerView>(R.id.recycler)?.run {
            adapter = PlanMoveCateItemAdapter(
                    activity!!, themeColor,
                    // leave out the excluded category and categories of type 0
                    cates.filter {
                        (it.id == null || it.id != excludeCateId)
                                && it.type != 0
                    }.toMutableList()
            ) { cate ->
                entities?.takeIf { it.isNotEmpty() }?.let { plans ->
                    plans.forEach {
                        // Every plan in the batch gets the same category; selectedCate is simply
                        // set again for each one.
                        selectedCate = cate
                        it.category = cate
                        it.categoryId = cate.id
                        // The plan comes back as open: not done, not archived, no completion time,
                        // and created now.
                        if (updateFinishTime) {
                            it.completeTime = null
                            it.createTime = Date()
                            it.done = false
                            it.archived = false
                        }
                    }
                    // All plans go to the presenter in a single call, after each one has been
                    // changed.
                    presenter.updatePlans(plans, null, 16)
                } ?: pickCategory(cate)
            }
        }
    }

    /**
     * With no plans to move, the screen only picks a list: the pick goes back to the screen that
     * asked (the PlanMoveEvent its tag names, else the older screens' PlanCategoryHolder), with the
     * change scope asked first for a repeating plan.
     */
    private fun pickCategory(cate: PlanCategory) {
        // Without a host activity there is no intent to read, so nothing is posted.
        val intent = activity?.intent ?: return
        val tag = intent.getStringExtra("tag")
        val send = { mode: Int ->
            postEvent(if (tag != null) PlanMoveEvent(cate, mode, tag) else PlanCategoryHolder(cate))
            activity?.finish()
        }
        // A repeating plan passes the scope chosen in the dialog; any other plan sends mode 0 at
        // once.
        if (intent.getBooleanExtra("is_repeat", false)) {
            DialogHelper.showChangeScopeDialog(parentFragmentManager) { send(it) }
        } else {
            send(0)
        }
    }

    override fun applyTheme(themeStyles: ThemeAttrs, action: String?): Boolean {
        // Stored before the icon tint so that adapters built later use the same colour.
        themeColor = themeStyles.pageTopBarColor
        view?.findViewById<ImageView>(R.id.iv_add)?.run {
            setImageDrawable(R.drawable.todo_icon_new.getDrawable().tintDrawable(themeColor))
        }
        return super.applyTheme(themeStyles, action)
    }

    /**
     * Appends the new category to the adapter's list and redraws it. requestLayout on content_root
     * lets the container lay out again for the longer list.
     */
    override fun onTodoAdded(cate: PlanCategory) {
        view?.let {
            it.findViewById<RecyclerView>(R.id.recycler).run {
                (adapter as PlanMoveCateItemAdapter).run {
                    (getCates() as MutableList<PlanCategory>).add(getCates().size, cate)
                    notifyDataSetChanged()
                }
            }
            val contentRoot = it.findViewById<View>(R.id.content_root)
            contentRoot.requestLayout()
        }
    }

    /**
     * Closes the screen, shows which category received the plans, and posts PlanTitle for other
     * subscribers.
     */
    override fun onPlansMoved(plans: List<Plan>, indexList: List<Int>?, targetStep: Int) {
        activity?.finish()
        selectedCate?.let {
            showToast(R.string.plan_daily_move_tip.str(it.name))
        }
        postEvent(PlanTitle())
    }

    /**
     * Runs on the main thread and reloads the category list, so the adapter is rebuilt by
     * onTodosLoaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPlanCategoryUpdate(event: PlanCategoryWrapper) {
        presenter.loadCategoryCounts()
    }

}
