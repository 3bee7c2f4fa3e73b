/*
 * Lets the user pick a reminder option from the repeat_texts array and reports the choice as a
 * PlanAlarmEvent carrying the option's array index and the caller's tag, then closes the activity.
 * When ext is set, a change-scope dialog runs first and its result becomes the event's second
 * value; otherwise 0 is posted. All-day mode drops minute and hour options and shows a subtitle.
 * The confirm row stands for index 0, and the incoming index decides which row is marked.
 */
package cn.cynevik.calendar.android.plan.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.base.BaseFragment
import cn.cynevik.calendar.android.plan.adapter.EditPlanRepeatAdapter
import cn.cynevik.calendar.android.util.DialogHelper
import cn.cynevik.calendar.android.plan.event.PlanAlarmEvent
import cn.cynevik.calendar.android.util.ResourceUtils
import cn.cynevik.calendar.android.util.ViewUtils

class PlanAlarmFragment : BaseFragment() {

    private val recyclerView: RecyclerView by lazy {
        view!!.findViewById(R.id.recycler_view)
    }
    private val confirmView: View by lazy {
        view!!.findViewById(R.id.confirm_view)
    }
    private val titleView: TextView by lazy {
        view!!.findViewById(R.id.title_view)
    }
    private val checkIcon: ImageView by lazy {
        view!!.findViewById(R.id.icon_check)
    }
    private val toolbar: View by lazy {
        view!!.findViewById(com.luck.picture.lib.R.id.toolbar)
    }
    /**
     * ext, tag and allDayMode are filled from the arguments in onActivityCreated, before any click
     * can read them.
     */
    private var ext = false
    private var tag = ""
    private var allDayMode = false

    companion object {
        /**
         * index is the array index of the currently chosen option, and 0 is the confirm row's
         * choice.
         */
        fun newInstance(index: Int, ext: Boolean, tag: String, allDay: Boolean): PlanAlarmFragment {
            val fragment = PlanAlarmFragment()
            val args = Bundle()
            args.putInt("index", index)
            args.putBoolean("ext", ext)
            args.putString("tag", tag)
            args.putBoolean("all_day_mode", allDay)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * The confirm row always posts index 0, the choice shown with the check icon.
     */
    private fun onConfirmClick(view: View) {
        if (ext) {
            // The lambda parameter shadows the field: the posted value is the dialog's scope
            // result, not the boolean.
            DialogHelper.showChangeScopeDialog(fragmentManager) {ext ->
                ResourceUtils.postEvent(PlanAlarmEvent(0, ext, tag))
                activity?.finish()
            }
        } else {
            ResourceUtils.postEvent(PlanAlarmEvent(0, 0, tag))
            activity?.finish()
        }
    }

    private fun buildRepeatOptions(): List<String> {
        val texts = listOf(*ResourceUtils.getStringArray(R.array.repeat_texts))
        // The first array entry is the title. Options start at array index 1, and each list
        // position is posted as the array index of its text.
        val source = texts.slice(1 until texts.size)
        if (!allDayMode) {
            return source
        }
        // All-day plans drop the minute and hour based options
        val options = source.toMutableList()
        // Options are removed by matching their text, so only entries that contain these words are
        // dropped.
        options.removeAll { it.contains("分钟") || it.contains("小时") }
        return options
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setTitle(R.string.select_alarm)

        arguments?.let {
            ext = it.getBoolean("ext")
            tag = it.getString("tag", "")
            allDayMode = it.getBoolean("all_day_mode", false)
        }

        // The full array is kept so that list positions can be mapped back to array indices; entry
        // 0 becomes the title.
        val texts = listOf(*ResourceUtils.getStringArray(R.array.repeat_texts))
        titleView.text = texts[0]
        val options = buildRepeatOptions()
        val adapter = EditPlanRepeatAdapter(options) { index ->
            if (ext) {
                DialogHelper.showChangeScopeDialog(fragmentManager) { ext ->
                    ResourceUtils.postEvent(PlanAlarmEvent(texts.indexOf(options[index]), ext, tag))
                    activity?.finish()
                }
            } else {
                ResourceUtils.postEvent(PlanAlarmEvent(texts.indexOf(options[index]), 0, tag))
                activity?.finish()
            }
        }
        recyclerView.adapter = adapter
        adapter.setSubtitle(if (allDayMode) "(当天9点)" else "")

        // A stored index above 0 maps to the list position of its text. The check icon shows only when
        // no list row is checked, that is, for index 0.
        val index = arguments?.getInt("index", 0) ?: 0
        if (index > 0) {
            // If the stored text was filtered out, such as a minute option in all-day mode,
            // indexOf gives -1.
            adapter.setCheckedPosition(options.indexOf(texts[index]))
            adapter.notifyDataSetChanged()
            ViewUtils.hide(checkIcon)
        } else {
            ViewUtils.show(checkIcon)
        }
        confirmView.setOnClickListener { v: View -> onConfirmClick(v) }
    }

    override fun getLayoutId() = R.layout.fragment_plan_alarm

    private val viewCache = mutableMapOf<Int, View>()

    private fun clearViews() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The cache is cleared so views from the destroyed hierarchy are not kept.
        clearViews()
    }

}
