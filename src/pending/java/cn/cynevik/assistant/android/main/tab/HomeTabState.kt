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
)
