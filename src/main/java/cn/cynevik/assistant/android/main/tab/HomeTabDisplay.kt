package cn.cynevik.assistant.android.main.tab

import cn.cynevik.assistant.android.main.tab.manager.adapter.MenuAdapter
import cn.cynevik.assistant.android.widget.TabView
import cn.cynevik.calendar.android.R

/** Icon, title and TabView tab of each home tab. */
object HomeTabDisplay {

    @JvmStatic
    fun getCalendarIconRes(): Int = R.drawable.ic_desktop_nav_calendar

    @JvmStatic
    fun iconRes(tab: HomeTabId): Int = when (tab) {
        HomeTabId.CALENDAR -> getCalendarIconRes()
        HomeTabId.REMINDER -> R.drawable.ic_desktop_nav_reminder
        HomeTabId.PLAN -> R.drawable.ic_desktop_nav_action
        HomeTabId.HUANG_LI -> R.drawable.ic_desktop_nav_huang_li
        HomeTabId.MORE -> R.drawable.ic_desktop_nav_more
        HomeTabId.SCHEDULE -> R.drawable.ic_desktop_nav_schedule
        HomeTabId.SUBSCRIBE -> R.drawable.ic_desktop_nav_subscribe
        HomeTabId.PHYSIOLOGY_CALENDAR -> R.drawable.ic_desktop_nav_physiology_calendar
    }

    @JvmStatic
    fun title(tab: HomeTabId): String = MenuAdapter.getTitle(tab)

    @JvmStatic
    fun createTab(tab: HomeTabId): TabView.Tab = TabView.Tab(tab.id)

    @JvmStatic
    fun toDisplayTabs(tabs: List<HomeTabId>): List<TabView.Tab> = tabs.map { createTab(it) }

    /**
     * The home bar's tabs. When a today-drawer tab is shown ([sidebarTab]), it takes the entry
     * tab's slot; [selection] is the tab the bar opens on, which TabView selects by index, so it
     * does not change the list.
     */
    @JvmStatic
    fun build(state: HomeTabState, selection: HomeTabId?, sidebarTab: HomeTabId?): List<TabView.Tab> {
        val entry = state.homeTab()
        return state.getMainTabs().map { createTab(if (sidebarTab != null && it == entry) sidebarTab else it) }
    }
}
