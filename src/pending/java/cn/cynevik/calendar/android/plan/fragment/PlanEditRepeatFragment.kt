/*
 * Shows the list of repeat options, and tapping one posts a RepeatEvent with the chosen index, a
 * scope and the caller's tag, then closes the activity. When the "ext" argument is true, a
 * change-scope dialog comes first and its result becomes the scope. Otherwise the scope is 0.
 * newInstance supplies the arguments, and the "index" argument sets which row starts checked.
 */
package cn.cynevik.calendar.android.plan.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cn.cynevik.calendar.android.util.DialogHelper
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.base.BaseFragment
import cn.cynevik.calendar.android.plan.adapter.EditPlanRepeatAdapter
import cn.cynevik.calendar.android.util.ResourceUtils
import cn.cynevik.calendar.android.plan.event.RepeatEvent

class PlanEditRepeatFragment : BaseFragment() {
    /**
     * The lazy lookup needs the fragment's view to exist, because view!! throws if it is read
     * earlier.
     */
    private val recyclerView: RecyclerView by lazy { view!!.findViewById<RecyclerView>(R.id.recyclerView) }
    private val toolbar: View by lazy { view!!.findViewById<View>(com.luck.picture.lib.R.id.toolbar) }
    /**
     * Without arguments, the fragment keeps false and "" here, so the event is sent with scope 0
     * and an empty tag.
     */
    private var isExtValue = false
    private var tagValue = ""

    override fun getLayoutId(): Int {
        return R.layout.simple_list_activity
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setTitle(R.string.repeat)
        val datas = ResourceUtils.getStringArray(R.array.plan_repeat_display_arrays).toList()
        // The click callback reads isExtValue and tagValue when a row is tapped, so it uses the
        // values read from the arguments below.
        val adapter = EditPlanRepeatAdapter(datas) { index ->
            if (isExtValue) {
                DialogHelper.showChangeScopeDialog(fragmentManager) { scope ->
                    ResourceUtils.postEvent(RepeatEvent(index, scope, tagValue))
                    activity?.finish()
                }
            } else {
                ResourceUtils.postEvent(RepeatEvent(index, 0, tagValue))
                activity?.finish()
            }
        }
        recyclerView.adapter = adapter

        val arguments = arguments
        if (arguments != null) {
            isExtValue = arguments.getBoolean("ext")
            tagValue = arguments.getString("tag", "")
            // The checked row defaults to 0 when "index" is missing, and notifyDataSetChanged
            // redraws the list with the new selection.
            adapter.setCheckedPosition(arguments.getInt("index", 0))
            adapter.notifyDataSetChanged()
        }
    }

    companion object {

        fun newInstance(index: Int, ext: Boolean, tag: String): PlanEditRepeatFragment {
            val fragment = PlanEditRepeatFragment()
            val bundle = Bundle()
            bundle.putInt("index", index)
            bundle.putBoolean("ext", ext)
            bundle.putString("tag", tag)
            fragment.arguments = bundle
            return fragment
        }
    }

}
