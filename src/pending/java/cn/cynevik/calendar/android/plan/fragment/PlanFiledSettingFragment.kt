/*
 * Shows and edits two stored settings, an auto switch and a repeat interval. onRestoreState loads
 * both from AppSettings into the views. Tapping the row opens PlanFiledYearFragment, whose
 * callback updates the pending interval and its label. onRightClick writes both values back and
 * then calls presenter.save(); onCancelClick posts a PlanCategoryMoveEvent and closes the
 * activity. onRestoreState must run before onRightClick, since it assigns the lateinit sp.
 */
package cn.cynevik.calendar.android.plan.fragment

import cn.cynevik.calendar.android.plan.entity.PlanCategory
import presenter.PlanPresenter
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.util.ResourceUtils
import cn.cynevik.calendar.android.more.settings.AppSettings
import cn.cynevik.calendar.android.plan.store.DbPlanStore as CategoryRepository
import cn.cynevik.calendar.android.plan.store.ReminderPlanStore as PlanRepository
import cn.cynevik.calendar.android.plan.event.PlanCategoryMoveEvent

class PlanFiledSettingFragment : PlanBaseFragment(), PlanCategory {

    /**
     * Maps a view id to its found view so each id is looked up once per view hierarchy; it is
     * emptied when the view is destroyed.
     */
    val viewCache: MutableMap<Int, View> = LinkedHashMap()
    /**
     * Pending interval, which reaches AppSettings only in onRightClick; a picker choice alone is
     * not persisted.
     */
    private var repeatInterval = 1F
    private val presenter = PlanPresenter(this, PlanRepository(CategoryRepository()))
    private lateinit var sp: AppSettings
    override fun clearCachedViews() {
        viewCache.clear()
    }

    override val layoutId: Int
        get() = 2131493200

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the cache drops views from the destroyed hierarchy, so the next hierarchy's
        // views are looked up again.
        clearCachedViews()
    }

    override fun onRightClick(v: View) {
        // Both settings are written before presenter.save(), so the save runs after the new values
        // are stored.
        sp.isAutoSwitch = (getCachedView(R.id.switch_auto) as Switch).isChecked
        sp.repeatInterval = repeatInterval
        presenter.save()
    }

    override fun onCancelClick() {
        ResourceUtils.postEvent(PlanCategoryMoveEvent())
        activity?.finish()
    }

    override fun onRestoreState(savedInstanceState: Bundle?) {
        setTitle(2131886959)
        sp = AppSettings(requireActivity())
        repeatInterval = sp.repeatInterval
        (getCachedView(R.id.switch_auto) as Switch).isChecked = sp.isAutoSwitch
        (getCachedView(R.id.tv_time) as TextView).text =
            ResourceUtils.getStringArray(2130903084)[when (sp.repeatInterval) {
                // Maps the stored interval to an index into the string array, for example 6F gives
                // 4. Any other value, such as 4F, shows index 1, the same label as 1F.
                0.5F -> 0
                1F -> 1
                2F -> 2
                3F -> 3
                6F -> 4
                12F -> 5
                else -> 1
            }]
        (getCachedView(R.id.ll_filed) as LinearLayout).setOnClickListener {
            showYearPicker(it)
        }
    }

    private fun showYearPicker(view: View) {
        // If the fragment manager is null, nothing opens. The picker is added on top with a
        // back-stack entry, so popping it returns to this screen.
        fragmentManager?.beginTransaction()?.let {
            it.add(com.google.android.material.R.id.container, PlanFiledYearFragment().apply {
                // Runs when the picker reports a choice and uses the same value-to-index mapping
                // to refresh the label.
                intervalListener = { v ->
                    repeatInterval = v
                    (this@PlanFiledSettingFragment.getCachedView(R.id.tv_time) as TextView).text =
                        ResourceUtils.getStringArray(2130903084)[when (v) {
                            0.5F -> 0
                            1F -> 1
                            2F -> 2
                            3F -> 3
                            6F -> 4
                            12F -> 5
                            else -> 1
                        }]
                }
            })?.addToBackStack("")
                ?.commit()
        }
    }

    /**
     * Returns null when there is no view or the id is not found; misses are not cached, so a later
     * call tries again.
     */
    fun getCachedView(id: Int): View? {
        var cached = viewCache[id]
        if (cached == null) {
            cached = view?.findViewById<View>(id) ?: return null
            viewCache[id] = cached
        }
        return cached
    }
}
