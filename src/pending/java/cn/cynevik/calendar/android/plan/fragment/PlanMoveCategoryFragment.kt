/*
 * Shows the user's plan categories so one can be picked as the target of a move. onRestoreState
 * reads the launch arguments, registers the fragment with ResourceUtils and asks the presenter for
 * categories. The categories come back through loadPlanCategorysComplete, which builds the list
 * adapter together with a click handler. When a category is clicked, the handler either posts a
 * PlanMoveEvent for another listener or rewrites the category of each passed plan and sends them
 * to the presenter. selectedCate is shared between that handler and onPlanMoved, which finishes
 * the host activity and names the chosen category in a toast.
 */
package cn.cynevik.calendar.android.plan.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.plan.activity.PlanEditCategoryActivity
import cn.cynevik.calendar.android.plan.adapter.PlanMoveCateItemAdapter
import cn.cynevik.calendar.android.util.ResourceUtils
import cn.cynevik.calendar.android.util.ViewUtils
import cn.cynevik.calendar.android.util.DialogHelper
import cn.cynevik.calendar.android.plan.event.PlanCategoryMoveEvent
import cn.cynevik.calendar.android.plan.event.PlanCategoryUpdateEvent
import cn.cynevik.calendar.android.plan.event.PlanMoveEvent
import cn.cynevik.calendar.android.plan.entity.CategoryType
import cn.cynevik.calendar.android.plan.entity.PlanCategory
import cn.cynevik.calendar.android.plan.entity.Plan as PlanEntity
import org.greenrobot.eventbus.ThreadMode
import cn.cynevik.calendar.android.plan.presenter.CategoryLoadListener
import presenter.CategoryLoadView
import presenter.PlanMoveView
import presenter.PlanPresenter
import cn.cynevik.calendar.android.plan.store.DbPlanStore as CategoryRepository
import cn.cynevik.calendar.android.plan.store.ReminderPlanStore as PlanRepository
import rf.m_2
import cn.cynevik.calendar.android.more.settings.theme.ThemeStyles
import cn.cynevik.calendar.android.util.ToastUtils

class PlanMoveCategoryFragment : PlanBaseFragment(), PlanMoveView, CategoryLoadListener, CategoryLoadView {

    companion object {
        /**
         * The bundle keys written here must match the ones onRestoreState reads back.
         */
        fun newInstance(entities: ArrayList<PlanEntity>, excludeId: Long, updateFinishTime: Boolean, ext: Boolean, tag: String): PlanMoveCategoryFragment {
            return PlanMoveCategoryFragment().apply {
                arguments = Bundle().apply {
                    putParcelableArrayList("plan_entity", entities)
                    putLong("exclude_cate_id", excludeId)
                    putBoolean("update_finish_time", updateFinishTime)
                    putBoolean("ext", ext)
                    putString("tag", tag)
                }
            }
        }
    }

    private var entities: ArrayList<PlanEntity>? = null
    /**
     * Set by the click handler only when plans were passed, so the toast in onPlanMoved is skipped
     * when this stays null.
     */
    private var selectedCate: PlanCategory? = null
    private var themeType: Int = 0
    private var excludeCateId = 0L
    private var updateFinishTime = false
    private var ext = false

    private val presenter = PlanPresenter(this, PlanRepository(CategoryRepository()))
    private var tag = ""

    /**
     * Every result of a move closes the screen and posts PlanCategoryMoveEvent, whether or not a
     * toast is shown.
     */
    override fun onPlanMoved(plans: List<PlanEntity>, planSortIndex: List<Int>?, theme: Int) {
        activity?.finish()
        selectedCate?.let {
            ToastUtils.show(activity, ResourceUtils.getString(R.string.move_plan_format_hint, it.name))
        }
        ResourceUtils.post(PlanCategoryMoveEvent())
    }

    override fun onCategoryAdded(cate: PlanCategory) {
        view?.let {
            val adapter = it.findViewById<RecyclerView>(R.id.recycler_view).adapter as PlanMoveCateItemAdapter
            // Inserting at index cates.size appends the new category as the last row.
            adapter.cates.add(adapter.cates.size, cate)
            adapter.notifyDataSetChanged()
            // Forces the container to be measured again after the list gains a row.
            it.findViewById<View>(R.id.content_layout).requestLayout()
        }
    }

    override fun onApplyTheme(themeStyles: ThemeStyles, defaultTitle: String?): Boolean {
        // Saved so that the adapter created later in loadPlanCategorysComplete is built with the
        // current theme.
        themeType = themeStyles.getThemeType()
        return super.onApplyTheme(themeStyles, defaultTitle)
    }

    override fun loadPlanCategorysComplete(cates: List<PlanCategory>) {
        view?.let {
            val recyclerView = it.findViewById<RecyclerView>(R.id.recycler_view)
            val hostActivity = requireActivity()
            // reserved categories can't be chosen as a move target
            val list = cates.filterNot { cate -> cate.id == CategoryType.RESERVED_ID || cate.id == CategoryType.SPECIAL_ID }.toMutableList()
            // Takes one of two paths, depending on whether plans were handed in through the
            // arguments.
            val handler = fun(cate: PlanCategory) {
                // With no plans, the move is only broadcast with this fragment's tag. When ext is
                // set, a scope dialog supplies the index; otherwise the index is 0.
                if (entities.isNullOrEmpty()) {
                    if (ext) {
                        DialogHelper.showChangeScopeDialog(fragmentManager) { idx ->
                            ResourceUtils.post(PlanMoveEvent(cate, idx, tag))
                            activity?.finish()
                        }
                    } else {
                        ResourceUtils.post(PlanMoveEvent(cate, 0, tag))
                        activity?.finish()
                    }
                } else {
                    entities?.forEach { entity ->
                        selectedCate = cate
                        // Read before setCategoryId overwrites categoryId; reversing the order
                        // would always compare the new id.
                        val wasInSpecial = entity.categoryId == CategoryType.SPECIAL_ID
                        entity.setFromSpecialCategory(wasInSpecial)
                        entity.setCategory(cate)
                        entity.setCategoryId(cate.id)
                        entity.setCategoryServerId(cate.serverId)
                    }
                    // A single update is issued for the whole list after every entity has been
                    // changed.
                    presenter.updatePlans(entities!!, updateType = 16)
                }
            }
            recyclerView.adapter = PlanMoveCateItemAdapter(hostActivity, themeType, list, handler)
            (recyclerView.adapter as PlanMoveCateItemAdapter).setSelectedId(excludeCateId)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onRestoreState so events stop after destruction.
        ResourceUtils.unregister(this)
    }

    override fun onRestoreState(savedInstanceState: Bundle?) {
        ResourceUtils.register(this)
        setTitle(R.string.option_move_to_category)
        (arguments ?: savedInstanceState)?.let {
            entities = it.getParcelableArrayList("plan_entity")
            excludeCateId = it.getLong("exclude_cate_id")
            updateFinishTime = it.getBoolean("update_finish_time")
            ext = it.getBoolean("ext")
            tag = it.getString("tag", "")
        }
        initViews()
        applyTheme()
        view?.findViewById<View>(R.id.btn_add)?.setOnClickListener {
            PlanEditCategoryActivity.start(requireActivity())
        }
        view?.findViewById<TextView>(R.id.btn_left)?.let {
            ViewUtils.applyBackStyle(it)
            it.setOnClickListener {
                activity?.finish()
            }
        }
        presenter.loadPlanCategories(true)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_plan_move_category
    }

    @m_2(threadMode = ThreadMode.MAIN)
    fun onPlanCategoryUpdate(event: PlanCategoryUpdateEvent) {
        // Reloading rebuilds the adapter from scratch, so the list reflects categories changed
        // elsewhere.
        presenter.loadPlanCategories(true)
    }
}
