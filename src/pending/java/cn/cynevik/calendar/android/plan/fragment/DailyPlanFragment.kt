/*
 * Shows a daily plan list for picking an entry. A click posts a PlanSelectEvent with the row index
 * and the caller's tag, then closes the activity. onRestoreState sets up the title, toolbar and
 * adapter, and restores the category id and tag from saved state. A back label also closes the
 * activity.
 */
package cn.cynevik.calendar.android.plan.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.plan.adapter.PlanDailyItemAdapter
import event.PlanSelectEvent
import cn.cynevik.calendar.android.util.ViewUtils
import cn.cynevik.calendar.android.plan.entity.CategoryType
import cn.cynevik.calendar.android.util.EventBusUtils

class DailyPlanFragment : PlanBaseFragment() {
    /**
     * Defaults to the collect box until a saved id is restored.
     */
    private var categoryId: Long? = CategoryType.ID_COLLECT_BOX
    private val recyclerView: RecyclerView by lazy {
        view!!.findViewById(R.id.recycler_view)
    }
    private var tag = ""

    private fun onBackClick(view: View) {
        activity?.finish()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_daily_plan
    }

    override fun onRightClick(view: View) {
        // not add click
    }

    override fun onRestoreState(savedInstanceState: Bundle?) {
        setTitle(R.string.plan_daily_count)
        configureToolbarLeft()
        configureToolbarRight()
        // The adapter is set before the tag is restored. This still works because the click lambda
        // reads tag only at click time.
        recyclerView.adapter =
            PlanDailyItemAdapter(requireActivity()) { index ->
                EventBusUtils.post(PlanSelectEvent(index, tag))
                activity?.finish()
            }
        savedInstanceState?.let {
            // A missing key falls back to the collect box, and a missing tag falls back to an
            // empty string.
            categoryId = it.getLong("cate_id", CategoryType.ID_COLLECT_BOX)
            tag = it.getString("tag", "")
        }
        view?.findViewById<TextView>(R.id.action_back)?.let {
            ViewUtils.show(it)
            it.setOnClickListener { v -> onBackClick(v) }
        }
    }

    private val viewCache = mutableMapOf<Int, View>()

    override fun onDestroyView() {
        super.onDestroyView()
        clearCachedViews()
    }

    override fun clearCachedViews() {
        viewCache.clear()
    }
}
