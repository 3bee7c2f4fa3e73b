/*
 * Shows a row of equally wide tab views built by an IndicateAdapter, keeps one selected tab, and
 * reports taps, double taps, long presses and selection changes to listeners. setTabs must come
 * first: it installs the adapter and the list, and replaceTabs, selectPosition and refreshTab then
 * work on the tab-to-view map that rebindIndicate rebuilds. Touches are taken from the children
 * and fed to a GestureDetector, whose listener maps the touched child back to a tab through
 * findTabByView and may select it through tabClickPerform. A selection change updates the old and
 * new views through the adapter before listeners are told, and dispatchDraw paints a top divider
 * and a tinted mask over the children.
 */
package cn.cynevik.assistant.android.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.transition.TransitionManager
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.common.hitChild
import kotlin.math.roundToInt

class TabView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /**
     * Supplies and updates the per-tab views: onAttached runs when setTabs installs the adapter,
     * onDetached when a later setTabs replaces it, createView only when no cached view is reused,
     * bindView on every rebuild and refresh, and updateSelected when the selection moves.
     */
    abstract class IndicateAdapter {
        abstract fun createView(item: Tab, parent: TabView, type: Int): View

        abstract fun bindView(item: Tab, selected: Boolean, view: View, position: Int)

        abstract fun updateSelected(item: Tab, selected: Boolean, view: View)

        abstract fun getTabType(item: Tab): Int

        abstract fun onAttached(tabView: TabView)

        abstract fun onDetached(tabView: TabView)
    }

    /**
     * isOnBind is true when the already selected position is selected again, and then oldItem is
     * the same tab; setTabs reports oldItem as null.
     */
    fun interface OnTabSelectedListener {
        fun onTabSelected(position: Int, item: Tab, oldItem: Tab?, isOnBind: Boolean, withAnimation: Boolean)
    }

    /**
     * Each divider setter only invalidates; dispatchDraw reads all three values on the next frame.
     */
    var showDivider: Boolean = true
        set(value) {
            field = value
            invalidate()
        }
    var dividerColor: Int = 0
        set(value) {
            field = value
            invalidate()
        }
    var dividerSize: Int = 1
        set(value) {
            field = value
            invalidate()
        }

    private val dividerPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var items: List<Tab> = listOf()
    /**
     * Maps each tab to its child view. Keys compare by id, so a new Tab object with an old id
     * finds the old view. rebindIndicate rebuilds the whole map and setTabs empties it.
     */
    private val tabViewMap = mutableMapOf<Tab, View>()

    /**
     * Stays -1 while nothing is selected; setTabs stores the given value even when it lies outside
     * the list, and selectedTab is then null.
     */
    var selectedPosition: Int = -1
        private set

    var selectedTab: Tab? = null
        private set

    val count: Int
        get() {
            return items.size
        }

    /**
     * Null when nothing is selected or the selected tab has no view.
     */
    val selectedIndicateView: View?
        get() {
            return getIndicateView(selectedTab ?: return null)
        }

    /**
     * Set after the first setTabs, so the lateinit adapter is only detached once it exists.
     */
    private var initialized: Boolean = false
    private val selectedListeners = mutableListOf<OnTabSelectedListener>()

    var onTabClickListener: OnTabClickListener? = null
    var onTabDoubleTapListener: OnTabDoubleTapListener? = null
    var onTabLongClickListener: OnTabLongClickListener? = null

    /**
     * When false, onTouchEvent consumes every event without passing it to the gesture detector;
     * setEnabled keeps this in step with the enabled state.
     */
    var tabSelectable = true
    private val hitRect = Rect()

    private var disableInterceptTouch: Boolean = false

    private var isSelectPending: Boolean = false
    private var pendingSelectItem: Tab? = null
    private var pendingSelectPosition = -1
    /**
     * Changing the color drops the cached drawable, so drawMask rebuilds it with the new color.
     */
    var maskColor: Int = 0
        set(value) {
            if (value == field) return
            maskDrawable = null
            field = value
            invalidate()
        }
    var maskAlpha: Float = 0f
        set(value) {
            if (value == field) return
            field = value
            invalidate()
        }
    private var maskDrawable: GradientDrawable? = null

    private lateinit var mIndicateAdapter: IndicateAdapter

    private val gestureDetector =
        GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {

            private var prevIsSelectedOnDown = false
            private var prevIsSelectedOnDoubleTap = false

            // Clears both flags at the start of each press. Returning true makes onTouchEvent
            // claim the down, so the rest of the gesture reaches this view.
            override fun onDown(e: MotionEvent): Boolean {
                prevIsSelectedOnDown = false
                prevIsSelectedOnDoubleTap = false
                return true
            }

            override fun onLongPress(e: MotionEvent) {
                // Maps the touch point to a child with hitChild and the shared hitRect, then back
                // to its tab; touches outside any tab view are ignored.
                val pageView = this@TabView.hitChild(e.x.toInt(), e.y.toInt(), hitRect) ?: return

                val pair = findTabByView(pageView) ?: return
                val position = pair.first
                val tab = pair.second
                if (!tab.isLongPressable) return
                val selected = position == selectedPosition
                onTabLongClickListener?.onTabLongClick(position, tab, selected)
            }

            // Decides which later callback may still act: a set prevIsSelectedOnDoubleTap makes
            // onSingleTapConfirmed skip, and a set prevIsSelectedOnDown makes onDoubleTap skip. An
            // unlocked tab clicks at once and blocks both. A locked tab that is already selected
            // clicks nothing yet and leaves both open. A locked highlighted tab clicks at once but
            // still allows a double tap. Any other locked tab behaves like an unlocked one.
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                val pageView = this@TabView.hitChild(e.x.toInt(), e.y.toInt(), hitRect) ?: return false
                val pair = findTabByView(pageView) ?: return false
                val position = pair.first
                val tab = pair.second
                if (!tab.isLocked) {
                    prevIsSelectedOnDown = true
                    prevIsSelectedOnDoubleTap = true
                    tabClickPerform(tab, position, pageView)
                    return true
                }

                val isSelectedTab = tab == selectedTab
                prevIsSelectedOnDown = false
                if (isSelectedTab) {
                    prevIsSelectedOnDoubleTap = false
                } else if (tab.isHighlighted) {
                    prevIsSelectedOnDoubleTap = true
                    tabClickPerform(tab, position, pageView)
                    return true
                } else {
                    prevIsSelectedOnDown = true
                    prevIsSelectedOnDoubleTap = true
                    tabClickPerform(tab, position, pageView)
                    return true
                }
                return true
            }

            // Acts only when onSingleTapUp deferred the click, which happens for a locked tab that
            // is already selected.
            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                if (prevIsSelectedOnDoubleTap) return true
                val pageView = this@TabView.hitChild(e.x.toInt(), e.y.toInt(), hitRect) ?: return false
                val pair = findTabByView(pageView) ?: return false
                val position = pair.first
                val tab = pair.second
                tabClickPerform(tab, position, pageView)
                return true
            }

            // Skipped when the first tap's onSingleTapUp already clicked and set
            // prevIsSelectedOnDown. As a result, only a locked selected tab or a locked
            // highlighted tab reaches the double-tap listener.
            override fun onDoubleTap(e: MotionEvent): Boolean {
                if (prevIsSelectedOnDown) return true
                val pageView = this@TabView.hitChild(e.x.toInt(), e.y.toInt(), hitRect) ?: return false
                val pair = findTabByView(pageView) ?: return false
                val position = pair.first
                val tab = pair.second
                val selected = position == selectedPosition
                onTabDoubleTapListener?.onTabDoubleTap(position, tab, selected)
                return true
            }
        })

    /**
     * The click listener always hears the tap; selection, and with it the selected listeners,
     * follows only when the tab's isNotifyOnTap is set.
     */
    private fun tabClickPerform(tab: Tab, position: Int, pageView: View) {
        onTabClickListener?.onTabClick(tab, position, pageView)
        if (!tab.isNotifyOnTap) {
            return
        }
        selectPosition(position)
    }

    /**
     * Scans in list order and compares each mapped view with pageView; returns null for views that
     * are not current tab views.
     */
    fun findTabByView(pageView: View): Pair<Int, Tab>? {
        items.forEachIndexed { index, tab ->
            tabViewMap[tab]?.apply {
                if (this == pageView) return index to tab
            }
        }
        return null
    }

    /**
     * Claims down, up and cancel from the children so that taps land in onTouchEvent, unless a
     * child has asked not to be intercepted.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        if (disableInterceptTouch) return false
        if (ev == null) return false
        return ev.actionMasked == MotionEvent.ACTION_DOWN
                || ev.actionMasked == MotionEvent.ACTION_UP
                || ev.actionMasked == MotionEvent.ACTION_CANCEL
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (tabSelectable) {
            gestureDetector.onTouchEvent(event)
        } else {
            true
        }
    }

    /**
     * Mirrors the request into disableInterceptTouch, which stays set until a child calls again
     * with false.
     */
    override fun requestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
        super.requestDisallowInterceptTouchEvent(disallowIntercept)
        disableInterceptTouch = disallowIntercept
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        tabSelectable = enabled
    }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL

        // The theme color is set first, so a dividerColor attribute read in readAttr can override
        // it.
        dividerColor = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            resources.getColor(R.color.theme_separator_line, context.theme)
        } else {
            resources.getColor(R.color.theme_separator_line)
        }
        readAttr(context, attrs)
    }

    fun setSelectedTabById(id: Int) {
        findTabById(id)?.let { item ->
            setSelectedTab(item)
        }
    }

    fun isSelectedTabId(id: Int) = id == selectedTab?.id

    fun findTabById(id: Int): Tab? {
        return items.find { it.id == id }
    }

    private fun readAttr(context: Context, attrs: AttributeSet?) {
        context.obtainStyledAttributes(attrs, R.styleable.TabView).apply {
            showDivider = getBoolean(R.styleable.TabView_showDivider, showDivider)
            dividerColor = getColor(R.styleable.TabView_dividerColor, dividerColor)
            // Falls back to 1 pixel, not to the current dividerSize.
            dividerSize = getDimensionPixelOffset(R.styleable.TabView_dividerSize, 1)

            recycle()
        }
    }

    /**
     * Does a full reset: the view map is cleared before the rebuild, so the new adapter creates
     * every tab view afresh. Listeners get a callback with oldItem null only when selectedPosition
     * lies inside the list, for example 2 of 3 tabs; -1 selects nothing and notifies nobody.
     */
    fun setTabs(tabList: List<Tab>, selectedPosition: Int, indicateAdapter: IndicateAdapter) {
        tabViewMap.clear()
        resetPendingSelection()
        this.items = tabList.toList()
        this.selectedPosition = selectedPosition
        if (initialized) {
            this.mIndicateAdapter.onDetached(this@TabView)
        }
        this.mIndicateAdapter = indicateAdapter
        this.mIndicateAdapter.onAttached(this)
        selectedTab = if (this.selectedPosition in items.indices) items[this.selectedPosition] else null
        rebindIndicate()
        selectedTab?.let { selectedTab ->
            notifySelectedChanged(this.selectedPosition, selectedTab, null, false, false)
        }
        initialized = true
    }

    private fun resetPendingSelection() {
        isSelectPending = false
        pendingSelectItem = null
        pendingSelectPosition = -1
    }

    fun getIndicateView(tab: Tab): View? {
        return tabViewMap[tab]
    }

    /**
     * Each child gets width 0 and weight 1, so N tabs share the width equally. The new map is
     * built separately and swapped in at the end, because reuseView removes entries from
     * tabViewMap during the loop; views that are not reused are dropped with the old map.
     */
    private fun rebindIndicate() {
        removeAllViews()
        val map = mutableMapOf<Tab, View>()
        items.forEachIndexed { index, item ->
            val isSelectedItem = selectedTab == item
            val view = obtainView(item)
            map[item] = view
            addView(view, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT).apply {
                weight = 1f
            })
            mIndicateAdapter.bindView(item, isSelectedItem, view, index)
        }
        tabViewMap.clear()
        tabViewMap.putAll(map)
    }

    private fun obtainView(item: Tab): View {
        return reuseView(item) ?: mIndicateAdapter.createView(item, this, mIndicateAdapter.getTabType(item))
    }

    // Only reuses the item's own view, and only while some cached view has the same tab type.
    private fun reuseView(item: Tab): View? {
        // remove hands a view out only once, so a second tab with the same id in the list gets a
        // new view from createView.
        return tabViewMap.keys.firstOrNull { mIndicateAdapter.getTabType(it) == mIndicateAdapter.getTabType(item) }
            ?.let { tabViewMap.remove(item) }
    }

    /**
     * Drawn after the children so the divider and mask cover them. The line's center sits at
     * dividerSize / 2, so a 2 px stroke at y 1 fills rows 0 to 2 along the top edge.
     */
    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        if (showDivider) {
            dividerPaint.style = Paint.Style.STROKE
            dividerPaint.color = this.dividerColor
            dividerPaint.strokeWidth = dividerSize.toFloat()
            canvas.drawLine(0F, dividerSize / 2f, width.toFloat(), dividerSize / 2f, dividerPaint)
        }
        drawMask(canvas)
    }

    /**
     * Reselecting the current position leaves the views alone but still notifies, with isOnBind
     * true and oldItem equal to the item. Otherwise the old view is marked unselected before the
     * state moves, and the new one is marked selected after it.
     */
    fun selectPosition(position: Int, withAnimation: Boolean = true) {
        if (position !in items.indices) {
            throw IndexOutOfBoundsException("position: $position, size: ${items.size}")
        }
        resetPendingSelection()
        val isOnBind = selectedPosition == position
        val oldItem = selectedTab
        val isSelectedChanged = !isOnBind
        if (isSelectedChanged) {
            updateIndicate(selectedTab, false)
            selectedPosition = position
            selectedTab = items[selectedPosition]
            updateIndicate(selectedTab, true)
        }
        notifySelectedChanged(selectedPosition, selectedTab!!, oldItem, isOnBind, withAnimation)
    }

    private fun notifySelectedChanged(position: Int, item: Tab, oldItem: Tab?, isOnBind: Boolean, withAnimation: Boolean) {
        selectedListeners.forEach {
            it.onTabSelected(position, item, oldItem, isOnBind, withAnimation)
        }
    }

    /**
     * The lookup uses Tab.equals, so any Tab with the same id selects the first tab with that id;
     * an id not in the list throws.
     */
    fun selectTab(tab: Tab, withAnimation: Boolean = true) {
        val index = items.indexOf(tab)
        if (index < 0) {
            throw IllegalArgumentException("当前 TabView 中不包含指定 tab 对象。")
        }
        selectPosition(index, withAnimation)
    }

    /**
     * Keeps the selection by id where it can and copies badge state onto matching new tabs; an
     * empty list clears the selection without notifying. Listeners are told only when the selected
     * id changes. For example, if id 7 moves from index 2 to 0, selectedPosition becomes 0,
     * selectedTab keeps its old instance, and no callback fires.
     */
    @JvmOverloads
    fun replaceTabs(tabList: List<Tab>, withAnimation: Boolean = false, animateLayout: Boolean = false) {
        resetPendingSelection()
        val normalizedItems = tabList.toList()
        if (normalizedItems.isEmpty()) {
            items = emptyList()
            selectedPosition = -1
            selectedTab = null
            rebindIndicate()
            return
        }

        val selectionInfo = findSelectionInfo(tabList)
        val resolvedPosition = selectionInfo.first
        val resolvedItem = selectionInfo.second
        val positionChanged = resolvedPosition != selectedPosition
        val itemChanged = selectedTab != resolvedItem

        copyStateOnReplace(items, normalizedItems)
        items = normalizedItems
        if (positionChanged) {
            selectedPosition = resolvedPosition
        }
        val previousItem = selectedTab
        if (itemChanged) {
            // Runs against the old tabViewMap before rebindIndicate; rebindIndicate then binds
            // every view with the new selection state anyway.
            updateIndicate(previousItem, false)
            updateIndicate(resolvedItem, true)
            selectedTab = resolvedItem
        }

        if (animateLayout) {
            // Must start before rebindIndicate so that the removal and re-adding of children is
            // animated.
            TransitionManager.beginDelayedTransition(this)
        }
        rebindIndicate()

        // oldItem is null when the old selection is gone from the new list. For example, with id 7
        // selected, going from [3, 7, 9] to [3, 9] keeps index 1, selects tab 9 and reports it
        // with oldItem null.
        val oldItem = if (previousItem != null && normalizedItems.contains(previousItem)) previousItem else null
        selectedTab?.takeIf { it != oldItem }?.let {
            notifySelectedChanged(selectedPosition, it, oldItem, !itemChanged, withAnimation)
        }
    }

    /**
     * Falls back in this order: the same id anywhere in the new list, else the same index if it
     * still exists, else index 0. With no current selection it returns (-1, null). The caller
     * passes a non-empty list, so index 0 exists; for example, selected index 4 into a 3-tab list
     * gives index 0.
     */
    private fun findSelectionInfo(incomingItems: List<Tab>): Pair<Int, Tab?> {
        val currentItem = selectedTab ?: return Pair(-1, null)

        val identifiedTab = incomingItems.withIndex().firstOrNull { it.value.id == currentItem.id }
        if (identifiedTab != null) return Pair(identifiedTab.index, identifiedTab.value)

        if (incomingItems.size > selectedPosition) return Pair(selectedPosition, incomingItems[selectedPosition])

        return Pair(0, incomingItems[0])
    }

    /**
     * Matches by id, so badge, dot and count survive when a caller passes fresh Tab objects for
     * the same ids.
     */
    private fun copyStateOnReplace(oldTabs: List<Tab>, newTabs: List<Tab>) {
        newTabs.forEach { newItem ->
            oldTabs.firstOrNull { it == newItem }?.let {
                newItem.apply {
                    isBadgeShown = it.isBadgeShown
                    isDotShown = it.isDotShown
                    badgeCount = it.badgeCount
                }
            }
        }
    }

    fun setSelectedTab(position: Int) {
        selectPosition(position)
    }

    fun setSelectedTab(tab: Tab) {
        selectTab(tab)
    }

    /**
     * Does nothing for a null tab or for a tab that has no view.
     */
    private fun updateIndicate(item: Tab?, selected: Boolean) {
        item ?: return
        val view = getIndicateView(item)
        view?.let { mIndicateAdapter.updateSelected(item, selected, view) }
    }


    /**
     * Duplicates are ignored, and listeners are called in the order they were added.
     */
    fun addOnTabSelectedListener(listener: OnTabSelectedListener) {
        if (selectedListeners.contains(listener)) return
        selectedListeners.add(listener)
    }

    fun removeOnTabSelectedListener(listener: OnTabSelectedListener) {
        selectedListeners.remove(listener)
    }

    /**
     * Rebinds one existing view in place, for example after its badge fields change, without
     * rebuilding the row; tabs not in the list or without a view are skipped.
     */
    fun refreshTab(tab: Tab) {
        if (!items.contains(tab)) return
        getIndicateView(tab)?.let {
            mIndicateAdapter.bindView(tab, tab == selectedTab, it, items.indexOf(tab))
        }
    }

    interface OnTabDoubleTapListener {
        fun onTabDoubleTap(position: Int, item: Tab, selected: Boolean)
    }

    interface OnTabLongClickListener {
        fun onTabLongClick(position: Int, tab: Tab, selected: Boolean)
    }


    interface OnTabClickListener {
        fun onTabClick(tab: Tab, position: Int, pageView: View)
    }

    // Tabs are identified by their id only.
    class Tab(val id: Int) {
        var isBadgeShown: Boolean = false
        var isDotShown: Boolean = false
        var badgeCount: Int = 0
        var isLongPressable: Boolean = false
        val isLocked: Boolean = false
        val isHighlighted: Boolean = false
        val isVisible: Boolean = true
        val isNotifyOnTap: Boolean = true

        /**
         * Only id takes part, so the mutable badge fields can change while a Tab is a key in
         * tabViewMap.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Tab) return false
            return id == other.id
        }

        override fun hashCode(): Int {
            return id
        }
    }

    /**
     * The drawable is built lazily and reused until maskColor changes. Its alpha is maskAlpha
     * scaled to 0–255 and rounded, so 0.5 gives 128. It covers the whole view and is drawn on
     * every dispatchDraw, even at alpha 0.
     */
    private fun drawMask(canvas: Canvas) {
        if (maskDrawable == null) {
            maskDrawable = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                setColor(maskColor)
            }
        }
        maskDrawable!!.alpha = (maskAlpha * 255).roundToInt()

        maskDrawable!!.setBounds(0, 0, width, height)
        maskDrawable!!.draw(canvas)
    }
}
