/*
 * A FrameLayout that hosts a non-swiping pager whose pages are fragments built for each visible
 * tab by a caller-supplied factory. Call init with a FragmentManager and factory first; every
 * other public method except setTabs, releaseTabView and setSelectedTab's guard path throws
 * IllegalStateException before that. updateTabs filters the tabs and then creates or refreshes the
 * adapter. The adapter records each fragment the pager instantiates, keyed by tab, which drives
 * getPageForTab, getSelectedTab and the Selectable callback. bindTabView makes TabView selections
 * move the pager, and detaching from the window removes that listener.
 */
package cn.cynevik.assistant.android.widget

import cn.cynevik.calendar.android.R
import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import cn.cynevik.assistant.android.widget.TabView.Tab
import cn.cynevik.calendar.android.view.NoSlideViewPager

class TabPageContainer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                 defStyleAttr: Int = 0,
                                                 defStyleRes: Int = 0) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    interface PageFactory {

        fun createFragment(tab: TabView.Tab): Fragment
    }

    private class PageAdapter(fm: FragmentManager, private var tabs: List<Tab>, private val pageFactory: PageFactory) : FragmentPagerAdapter(fm) {

        /**
         * Filled only as the pager instantiates pages, and cleared on every updateTabs so that
         * positions from an old list never survive a list change.
         */
        private val fragmentsByTab: MutableMap<Tab, Pair<Int, Fragment>> = LinkedHashMap()

        /**
         * Linear scan over instantiated pages; returns null for a position whose fragment has not
         * been instantiated yet.
         */
        fun getFragmentAt(position: Int): Fragment? {
            fragmentsByTab.forEach {
                if (it.value.first == position) {
                    return it.value.second
                }
            }
            return null
        }

        fun getTabAt(position: Int): Tab? {
            fragmentsByTab.forEach {
                if (it.value.first == position) {
                    return it.key
                }
            }
            return null
        }

        fun updateTabs(tabList: List<Tab>) {
            tabs = tabList
            fragmentsByTab.clear()
            notifyDataSetChanged()
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val fragment = super.instantiateItem(container, position) as Fragment
            // Recorded here rather than in getItem because FragmentPagerAdapter can reattach an
            // existing fragment from the FragmentManager without calling getItem.
            fragmentsByTab[tabs[position]] = Pair(position, fragment)
            return fragment
        }

        fun getTabs(): List<Tab> {
            return tabs
        }

        fun positionOf(tab: Tab): Int {
            // Falls back to the tab's index in the list when its page is not instantiated yet, and
            // gives -1 if the tab is absent.
            return fragmentsByTab[tab] ?.first ?:tabs.indexOf(tab)
        }

        override fun getCount(): Int = tabs.size

        override fun getItem(position: Int): Fragment {
            return pageFactory.createFragment(tabs[position])
        }

        /**
         * FragmentPagerAdapter derives each fragment's tag from this id, so visible tabs need
         * distinct ids to get distinct fragments.
         */
        override fun getItemId(position: Int): Long {
            return tabs[position].id.toLong()
        }

        // Forces the pager to rebuild its pages whenever the tab list changes
        override fun getItemPosition(obj: Any): Int {
            return POSITION_NONE
        }
    }

    private lateinit var pageFactory: PageFactory
    private lateinit var fragmentManager: FragmentManager

    private val viewPager: NoSlideViewPager = NoSlideViewPager(context)
    private var pageAdapter: PageAdapter? = null
    private var tabView: TabView? = null
    private var initialized = false

    init {
        // FragmentPagerAdapter uses the container id in fragment tags, so the pager needs a fixed
        // id.
        viewPager.id = R.id.tab_page_pager
        viewPager.setIgnoreRestorePosition(true)
        addView(viewPager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // Nothing is notified if the selected page has not been instantiated, or if its
                // fragment does not implement Selectable.
                pageAdapter?.getTabAt(position)?.let {
                    getPageForTab(it)?.let { fragment ->
                        if (fragment is Selectable) {
                            fragment.onSelected()
                        }
                    }
                }
            }
        })
    }

    private fun ensureInitialized() {
        if (!initialized) {
            throw IllegalStateException("TabPageContainer 尚未初始化。")
        }
    }

    private fun setupAdapter(list: List<Tab>) {
        pageAdapter = PageAdapter(fragmentManager, list, pageFactory)
        viewPager.adapter = pageAdapter
    }

    /**
     * Hidden tabs have no page, so selecting one leaves the pager unchanged.
     */
    private val tabSelectListener = TabView.OnTabSelectedListener { _, tab, _, _, _ ->
        if (tab.isVisible)
            setSelectedTab(tab)
    }

    fun bindTabView(tabView: TabView) {
        ensureInitialized()
        this.tabView = tabView
        this.tabView?.addOnTabSelectedListener(tabSelectListener)
    }

    fun getPageForTab(tab: Tab): Fragment? {
        ensureInitialized()
        pageAdapter?.let { adapter ->
            val position = adapter.positionOf(tab)
            if (position < 0)
                return null
            return adapter.getFragmentAt(position)
        }
        return null
    }

    fun init(fragmentManager: FragmentManager, pageFactory: PageFactory) {
        // Repeat calls are ignored, so the first manager and factory are kept.
        if (initialized) {
            return
        }
        this.fragmentManager = fragmentManager
        this.pageFactory = pageFactory
        initialized = true
    }

    fun getSelectedTab(): Tab? {
        ensureInitialized()
        return pageAdapter ?.getTabAt(viewPager.currentItem)
    }

    fun getSelectedTabPage(): Fragment? {
        ensureInitialized()
        return pageAdapter ?.getFragmentAt(viewPager.currentItem)
    }

    fun getTabs(): List<Tab> {
        ensureInitialized()
        return pageAdapter?.getTabs() ?: emptyList()
    }

    fun setTabs(value: List<Tab>) {
        updateTabs(value)
    }

    fun updateTabs(tabList: List<Tab>, tabIndex: Int = 0) {
        ensureInitialized()
        // Positions are indexes into this filtered list. For example, with A visible, B hidden and
        // C visible, C sits at position 1.
        val list = ArrayList<Tab>()
        for (tab in tabList) {
            if (tab.isVisible) {
                list.add(tab)
            }
        }
        pageAdapter ?.let { pageAdapter ->
            pageAdapter.updateTabs(list)
        } ?: let {
            setupAdapter(list)
        }
        // Keeping every page alive means every fragment stays instantiated and tracked, so lookups
        // by tab rarely return null.
        viewPager.offscreenPageLimit = list.size
        // A negative tabIndex becomes 0. For example, -3 selects the first page. An index past the
        // end is left to ViewPager's own clamping.
        viewPager.currentItem = if (tabIndex <= 0) 0 else tabIndex
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        releaseTabView()
    }

    fun setSelectedTab(tab: Tab) {
        ensureInitialized()
        pageAdapter ?.let { adapter ->
            val position = adapter.positionOf(tab)
            if (position < 0) {
                return
            }
            // Jumps without a scroll animation. onPageSelected still fires when the position
            // changes.
            viewPager.setCurrentItem(position, false)
        }
    }

    fun releaseTabView() {
        tabView ?.removeOnTabSelectedListener(tabSelectListener)
    }

    interface Selectable {

        fun onSelected()
    }
}
