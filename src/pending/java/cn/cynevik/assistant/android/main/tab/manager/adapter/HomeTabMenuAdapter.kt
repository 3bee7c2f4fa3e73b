package cn.cynevik.assistant.android.main.tab.manager.adapter

import androidx.recyclerview.widget.DiffUtil
import cn.cynevik.assistant.android.main.tab.HomeTabId

class HomeTabMenuAdapter(homeTabs: List<HomeTabId>) : MenuAdapter() {

    private var items = buildItems(homeTabs)

    private fun buildItems(list: List<HomeTabId>): MutableList<Any> {
        val mutable = ArrayList<Any>()
        mutable.addAll(list)
        // Offer the add entry while fewer than five tabs are set
        if (list.size < 5) {
            mutable.add(AddItem)
        }
        return mutable
    }

    fun getHomeTabs(): List<HomeTabId> {
        // Drops the add placeholder, so only real tabs are returned, in order.
        return items.filter { it !is AddItem }.map { it as HomeTabId }
    }

    fun setHomeTabs(homeTabs: List<HomeTabId>) {
        val newItems = buildItems(homeTabs)
        // The add entry appears or disappears through the diff when the tab count crosses five.
        val result = DiffUtil.calculateDiff(MenuItemDiffCallback(items, newItems))
        result.dispatchUpdatesTo(this)
        items = newItems
    }

    override fun getItemViewType(position: Int): Int {
        // The add entry uses view type 2. Every tab uses 0.
        return when (items[position]) {
            is AddItem -> 2
            else -> 0
        }
    }

    override fun getTabAt(position: Int): HomeTabId? {
        // Null at the add entry's position.
        return items[position] as? HomeTabId
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItems(): MutableList<Any> {
        return items
    }
}
