/*
 * Holds the today-drawer tabs plus a trailing AddItem marker for MenuAdapter, mapping the marker
 * to view type 2 and tabs to 0. updateTabs swaps in a freshly built list after DiffUtil reports
 * the differences, and getTabs returns the tabs in their current, possibly drag-reordered, order.
 */
package cn.cynevik.assistant.android.main.tab.manager.adapter

import androidx.recyclerview.widget.DiffUtil
import cn.cynevik.assistant.android.main.tab.HomeTabId

class TodayDrawerMenuAdapter(todayTabs: List<HomeTabId>) : MenuAdapter() {

    private var items = createItems(todayTabs)

    fun getTabs(): List<HomeTabId> {
        // The marker is dropped before the cast, so only tabs are cast.
        return items.filter { it !is AddItem }.map { it as HomeTabId }
    }

    fun updateTabs(todayTabs: List<HomeTabId>) {
        val newItems = createItems(todayTabs)
        val diffResult = DiffUtil.calculateDiff(MenuItemDiffCallback(items, newItems))
        diffResult.dispatchUpdatesTo(this)
        items = newItems
    }

    private fun createItems(todayTabs: List<HomeTabId>): MutableList<Any> {
        return mutableListOf<Any>().also {
            it.addAll(todayTabs)
            it.add(AddItem)
        }
    }


    override fun getItemViewType(position: Int): Int {
        return when (items[position]) {
            is AddItem -> 2
            else -> 0
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getTabAt(position: Int): HomeTabId? {
        return items[position] as? HomeTabId
    }

    override fun getItems(): MutableList<Any> {
        return items
    }
}
