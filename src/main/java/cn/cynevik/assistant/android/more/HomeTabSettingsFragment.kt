/*
 * Lets the user pick the default home tab from a single-choice list. The "mode" argument decides
 * between the simple-mode setting, which offers two tabs, and the normal setting, which offers
 * four. The stored index is preselected before the names are set. Taps only move the selection;
 * the choice is saved to the matching AppSettings key when the right title button is pressed, and
 * then the activity closes.
 */
package cn.cynevik.assistant.android.more

import android.os.Bundle
import android.view.View
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.base.BaseFragment
import com.chad.library.adapter.base.BaseQuickAdapter
import cn.cynevik.calendar.android.more.settings.AppSettings

class HomeTabSettingsFragment : BaseFragment() {

    private var simpleMode: Boolean = false

    private val tabAdapter = HomeTabSettingAdapter()

    override fun getLayoutId(): Int = R.layout.fragment_home_tab_settings

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Only mode 1 means simple mode; any other value, or no arguments at all, leaves the
            // normal mode.
            simpleMode = it.getInt("mode") == 1
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setTitleRes(R.string.title_home_tab_settings)

        tabAdapter.bindToRecyclerView(findViewByIdNoNull(R.id.recycler_view))
        tabAdapter.setOnItemClickListener { adapter, view, position -> onTabItemClick(adapter, view, position) }
        if (simpleMode) {
            // The stored value is a position in the list from buildTabNames, so changing that
            // list's order changes what saved indices mean. For example, index 2 in normal mode
            // selects the third of its four names.
            tabAdapter.setSelectedPosition(AppSettings(activity).getSimpleModeHomeTab())
        } else {
            tabAdapter.setSelectedPosition(AppSettings(activity).getHomeTab())
        }
        tabAdapter.setNewData(buildTabNames())
    }

    /**
     * Writes to the same key that was read in onActivityCreated, because simpleMode does not
     * change after onCreate.
     */
    override fun onRightClick(view: View) {
        if (simpleMode) {
            AppSettings(activity).setSimpleModeHomeTab(tabAdapter.getSelectedPosition())
        } else {
            AppSettings(activity).setHomeTab(tabAdapter.getSelectedPosition())
        }
        activity?.finish()
    }

    private fun buildTabNames(): List<String> {
        val names = ArrayList<String>()
        if (simpleMode) {
            names.add("微秘")
            names.add("笔记")
        } else {
            names.add("微秘")
            names.add("待办")
            names.add("发现")
            names.add("笔记")
        }
        return names
    }

    private fun onTabItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        tabAdapter.setSelectedPosition(position)
    }
}
