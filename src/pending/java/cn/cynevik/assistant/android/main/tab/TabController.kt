package cn.cynevik.assistant.android.main.tab

import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.cynevik.assistant.android.widget.TabView

/**
 * Draws the home tab bar's tabs: each tab is its page's icon ([HomeTabDisplay.iconRes]) over its
 * title, shown at full strength when selected and dimmed otherwise.
 */
open class TabController(private val showTitle: Boolean) : TabView.IndicateAdapter() {

    override fun createView(item: TabView.Tab, parent: TabView, type: Int): View {
        val layout = LinearLayout(parent.context)
        layout.orientation = LinearLayout.VERTICAL
        layout.gravity = Gravity.CENTER
        layout.addView(ImageView(parent.context))
        val title = TextView(parent.context)
        title.gravity = Gravity.CENTER
        title.visibility = if (showTitle) View.VISIBLE else View.GONE
        layout.addView(title)
        layout.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
        return layout
    }

    override fun bindView(item: TabView.Tab, selected: Boolean, view: View, position: Int) {
        val tab = HomeTabId.fromId(item.id) ?: return
        val layout = view as LinearLayout
        (layout.getChildAt(0) as ImageView).setImageResource(HomeTabDisplay.iconRes(tab))
        (layout.getChildAt(1) as TextView).text = HomeTabDisplay.title(tab)
        updateSelected(item, selected, view)
    }

    override fun updateSelected(item: TabView.Tab, selected: Boolean, view: View) {
        view.isSelected = selected
        view.alpha = if (selected) 1f else 0.5f
    }

    override fun getTabType(item: TabView.Tab): Int = 0

    override fun onAttached(tabView: TabView) {}

    override fun onDetached(tabView: TabView) {}
}

/** The tab bar of the default pages: icon and title. */
open class DefaultTodayController : TabController(true)

/** The tab bar of page type 20 (the today drawer): icons only. */
open class SimpleTodayController : TabController(false)
