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
        // The tab's view is "activated" while its red dot (e.g. the MORE tab's backup reminder) or
        // the today drawer highlight is on.
        view.isActivated = item.isDotShown || highlighted.contains(item.id)
        updateSelected(item, selected, view)
    }

    override fun updateSelected(item: TabView.Tab, selected: Boolean, view: View) {
        view.isSelected = selected
        view.alpha = if (selected) 1f else 0.5f
    }

    override fun getTabType(item: TabView.Tab): Int = 0

    override fun onAttached(tabView: TabView) {
        this.tabView = tabView
    }

    override fun onDetached(tabView: TabView) {
        if (this.tabView === tabView) this.tabView = null
    }

    // ---- MainActivity's members: red dot, drawer highlight, click effect, today drawer items ----

    private var tabView: TabView? = null
    private val highlighted = mutableSetOf<Int>()

    /** The today drawer's tabs (the entry tab first, then the sidebar tabs); empty when it is off. */
    var items: List<HomeTabId> = emptyList()

    fun showRedDot(tab: TabView.Tab) {
        tab.isDotShown = true
        tabView?.refreshTab(tab)
    }

    fun hideRedDot(tab: TabView.Tab) {
        tab.isDotShown = false
        tabView?.refreshTab(tab)
    }

    /** Marks the tab as the one that owns the today drawer. */
    fun showHighlight(tab: TabView.Tab) {
        highlighted.add(tab.id)
        tabView?.refreshTab(tab)
    }

    fun clearHighlight(tab: TabView.Tab) {
        highlighted.remove(tab.id)
        tabView?.refreshTab(tab)
    }

    /** A short press-and-release scale of the tab's view. */
    fun playClickEffect(tab: TabView.Tab) {
        val view = tabView?.getIndicateView(tab) ?: return
        view.animate().cancel()
        view.scaleX = 0.9f
        view.scaleY = 0.9f
        view.animate().scaleX(1f).scaleY(1f).setDuration(150).start()
    }
}

/** The tab bar of the default pages: icon and title. */
open class DefaultTodayController : TabController(true)

/** The tab bar of page type 20 (the today drawer): icons only. */
open class SimpleTodayController : TabController(false)
