package cn.cynevik.assistant.android.main.tab.manager

import cn.cynevik.assistant.android.main.tab.HomeTabId as HomeTab

/**
 * Binds a tab to a listener so it fits a no-argument callback.
 */
internal class TabActionCallback(
    private val listener: (HomeTab) -> Unit,
    private val tab: HomeTab
) : () -> Unit {
    override fun invoke() {
        listener(tab)
    }
}
