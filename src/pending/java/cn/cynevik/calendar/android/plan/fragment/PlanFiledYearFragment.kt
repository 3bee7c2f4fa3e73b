/*
 * Lists the interval choices from the same string array the settings screen uses. A tapped
 * position is turned back into an interval value, passed to intervalListener, and then the
 * fragment removes itself from the back stack. Views are cached by id until the view is destroyed.
 */
package cn.cynevik.calendar.android.plan.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.plan.adapter.EditPlanRepeatAdapter
import cn.cynevik.calendar.android.util.ResourceUtils

class PlanFiledYearFragment : PlanBaseFragment() {

    /**
     * Set by the opener; while null, a tap only closes the list.
     */
    var intervalListener: ((Float) -> Unit)? = null
    val viewCache: MutableMap<Int, View> = LinkedHashMap()

    override val layoutId: Int
        get() = 2131493131
    override fun clearCachedViews() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCachedViews()
    }

    override fun onRestoreState(savedInstanceState: Bundle?) {
        setTitle(2131886957)
        (getCachedView(R.id.rv_list) as RecyclerView).adapter =
            EditPlanRepeatAdapter(ResourceUtils.getStringArray(2130903084).toList()) { pos ->
                // The list position maps to the interval value
                intervalListener?.invoke(
                    when (pos) {
                        // Position-to-value mapping, the inverse of the settings screen's mapping:
                        // position 4 gives 6F, and any position past 5 gives 1F.
                        0 -> 0.5F
                        1 -> 1F
                        2 -> 2F
                        3 -> 3F
                        4 -> 6F
                        5 -> 12F
                        else -> 1F
                    }
                )
                // Pops after the listener has run, returning to the screen that added this
                // fragment.
                fragmentManager?.popBackStackImmediate()
            }
    }

    fun getCachedView(id: Int): View? {
        var cached = viewCache[id]
        if (cached == null) {
            cached = view?.findViewById<View>(id) ?: return null
            viewCache[id] = cached
        }
        return cached
    }
}
