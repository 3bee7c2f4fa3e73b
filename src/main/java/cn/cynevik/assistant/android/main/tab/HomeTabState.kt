package cn.cynevik.assistant.android.main.tab

/**
 * Where the tabs are placed: on the home bar, in "more" and in the today drawer, the selected home
 * tab and whether the today drawer is shown.
 */
data class HomeTabState(
    val homeTabs: List<HomeTabId>,
    val moreTabs: List<HomeTabId>,
    val todayTabs: List<HomeTabId>,
    val selectedTab: HomeTabId?,
    val showDot: Boolean
) {
    /** The tab the home screen opens on: the selected one, else the first on the home bar. */
    fun homeTab(): HomeTabId = selectedTab ?: homeTabs.first()

    /** Whether a start tab has been chosen. */
    fun isHomeTabEnabled(): Boolean = selectedTab != null

    /** The home bar's tabs (the guide's call). */
    fun homeTabs(): List<HomeTabId> = homeTabs

    // MainActivity's names: the home bar is the "main" tabs (the placed ones, then the personal
    // center, MORE, which the tab manager does not place and MainActivity badges), the today
    // drawer the "sidebar".
    fun getMainTabs(): List<HomeTabId> = homeTabs + HomeTabId.MORE
    fun getSidebarTabs(): List<HomeTabId> = todayTabs
    fun getDefaultTab(): HomeTabId = homeTab()
    fun isMainTab(tab: HomeTabId): Boolean = getMainTabs().contains(tab)
    fun isSidebarTab(tab: HomeTabId): Boolean = todayTabs.contains(tab)
}
