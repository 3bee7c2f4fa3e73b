/*
 * Base RecyclerView adapter for an editable grid of home tabs. Subclasses own the item list and
 * view types, while this class creates holders, binds them and routes taps to three optional
 * listeners. A tab cell's remove icon reports its tab to SelectListener, long presses on a tab
 * cell or the add-button cell go to LongClickListener, and a tap on the add cell goes to
 * ClickListener after a throttle check. DragSortCallback reorders the list from getItems in place
 * and notifies the adapter, and MenuItemDiffCallback compares old and new lists by equality for
 * bulk updates.
 */
package cn.cynevik.assistant.android.main.tab.manager.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import cn.cynevik.assistant.android.main.tab.HomeTabId
import cn.cynevik.assistant.android.main.tab.HomeTabDisplay
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.util.ClickThrottle

abstract class MenuAdapter : RecyclerView.Adapter<MenuAdapter.ViewHolder>() {
    /**
     * Holds the RecyclerView only between onAttachedToRecyclerView and onDetachedFromRecyclerView,
     * and is null at all other times.
     */
    private var recyclerView: RecyclerView? = null
    private var clickListener: ClickListener? = null
    private var longClickListener: LongClickListener? = null
    private var selectListener: SelectListener? = null

    fun interface ClickListener {
        fun onClick()
    }

    fun interface LongClickListener {
        fun onLongClick(viewHolder: ViewHolder): Boolean
    }

    fun interface SelectListener {
        fun onSelect(tab: HomeTabId)
    }

    sealed class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        class MenuViewHolder(itemView: View) : ViewHolder(itemView) {
            val contentWrapper: View = itemView.requireViewById(R.id.content_wrapper)
            val icon: ImageView = itemView.requireViewById(R.id.iv_icon)
            val title: TextView = itemView.requireViewById(R.id.tv_title)
            val removeButton: ImageView = itemView.requireViewById(R.id.iv_remove)
        }

        class AddButtonMenuViewHolder(itemView: View) : ViewHolder(itemView) {
            val contentView: View = itemView.requireViewById(R.id.iv_icon)
            val removeButton: ImageView = itemView.requireViewById(R.id.iv_remove)
        }

        class AddMenuViewHolder(itemView: View) : ViewHolder(itemView) {
            val addButton: View = itemView.requireViewById(R.id.iv_add_button)
        }
    }

    private fun bindMenuItem(holder: ViewHolder.MenuViewHolder, position: Int) {
        // getTabAt gives null for the AddItem marker or any other non-tab entry; the holder then
        // keeps whatever it showed before.
        val tab = getTabAt(position) ?: return
        holder.icon.setImageResource(getIconRes(tab))
        holder.title.text = getTitle(tab)
        // The remove icon removes nothing itself: it only hands the tab to SelectListener, so any
        // change to the list is up to that listener.
        holder.removeButton.setOnClickListener { onItemClick(tab) }
        // Long-press dragging is off in DragSortCallback, so the listener decides what a long
        // press does; with no listener the press is reported as unhandled.
        holder.contentWrapper.setOnLongClickListener { onItemLongClick(holder) }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    /**
     * Open so a subclass can show other icons; by default it defers to HomeTabDisplay.
     */
    @DrawableRes
    open fun getIconRes(homeTabId: HomeTabId): Int {
        return HomeTabDisplay.iconRes(homeTabId)
    }

    override fun onBindViewHolder(holder: MenuAdapter.ViewHolder, position: Int) {
        when (holder) {
            is ViewHolder.MenuViewHolder -> bindMenuItem(holder, position)
            is ViewHolder.AddButtonMenuViewHolder -> bindAddButtonHolder(holder)
            is ViewHolder.AddMenuViewHolder -> bindAddHolder(holder)
        }
    }


    /**
     * getTabAt must return null where there is no tab. getItems must return the very list the
     * adapter reads from, not a copy, because DragSortCallback.onMove reorders it in place and
     * then only calls notifyItemMoved.
     */
    abstract fun getTabAt(position: Int): HomeTabId?
    abstract fun getItems(): MutableList<Any>

    /**
     * View type 2 gives the add cell and 1 the add-button cell. Every other value, including the 0
     * the subclasses use for tabs, gives a regular tab cell.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuAdapter.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            ITEM_TYPE_ADD -> ViewHolder.AddMenuViewHolder(inflater.inflate(R.layout.fragment_manage_tab_content_menu_add_item, parent, false))
            ITEM_TYPE_ADD_BUTTON -> ViewHolder.AddButtonMenuViewHolder(inflater.inflate(R.layout.fragment_manage_tab_content_menu_add_button_item, parent, false))
            else -> ViewHolder.MenuViewHolder(inflater.inflate(R.layout.fragment_manage_tab_content_menu_item, parent, false))
        }
    }

    private fun bindAddButtonHolder(holder: ViewHolder.AddButtonMenuViewHolder) {
        holder.contentView.setOnLongClickListener { onAddButtonLongClick(holder) }
    }

    private fun onAddButtonLongClick(holder: ViewHolder.AddButtonMenuViewHolder): Boolean {
        return longClickListener?.onLongClick(holder) ?: return false
    }

    private fun bindAddHolder(holder: ViewHolder.AddMenuViewHolder) {
        holder.addButton.setOnClickListener { onAddClicked() }
    }

    private fun onAddClicked() {
        // When ClickThrottle.isThrottled(500) reports true, the tap is dropped and clickListener
        // is not called.
        if (ClickThrottle.isThrottled(500)) {
            return
        }
        clickListener?.onClick()
    }

    private fun onItemClick(tab: HomeTabId) {
        selectListener?.onSelect(tab)
    }

    private fun onItemLongClick(holder: ViewHolder.MenuViewHolder): Boolean {
        return longClickListener?.onLongClick(holder) ?: false
    }

    fun setClickListener(listener: ClickListener?) {
        this.clickListener = listener
    }

    fun setLongClickListener(listener: LongClickListener?) {
        this.longClickListener = listener
    }

    fun setSelectListener(listener: SelectListener?) {
        this.selectListener = listener
    }

    /**
     * Marker placed after the tabs in subclass lists. It is not a HomeTabId, so getTabAt yields
     * null for it and getItemViewType maps it to the add cell.
     */
    object AddItem

    /**
     * Both checks use equality, so an entry present in both lists is reported as moved or
     * unchanged, never as changed; old [A, B, Add] against new [B, A, Add] yields only a move.
     */
    class MenuItemDiffCallback(
        private val oldItems: List<Any>,
        private val newItems: List<Any>
    ) : DiffUtil.Callback() {
        override fun getOldListSize(): Int = oldItems.size

        override fun getNewListSize(): Int = newItems.size

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldItems[oldItemPosition] == newItems[newItemPosition]
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldItems[oldItemPosition] == newItems[newItemPosition]
        }
    }

    /**
     * Long-press and swipe are both off, so a drag starts only through ItemTouchHelper.startDrag.
     * This callback limits directions, applies moves to the adapter's list and reports when a drag
     * ends.
     */
    class DragSortCallback(
        private val adapter: MenuAdapter,
        private val spanCount: Int,
        private val listener: ClearViewListener
    ) : ItemTouchHelper.Callback() {

        fun interface ClearViewListener {
            fun onClearView(viewHolder: RecyclerView.ViewHolder)
        }

        /**
         * Runs once the dragged view settles, which is where the listener can read the final order
         * from the adapter.
         */
        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            listener.onClearView(viewHolder)
        }

        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            // the add item cannot be dragged
            if (viewHolder is ViewHolder.AddMenuViewHolder) {
                return 0
            }
            // itemCount includes the AddItem. With spanCount 4, 4 items give ceil(1.0) = 1, one
            // row, so only left and right are allowed; 5 items give ceil(1.25) = 2, and up and
            // down are added.
            val isSingleRow = Math.ceil((adapter.itemCount * 1.0f / spanCount).toDouble()).toInt() <= 1
            val dragFlags = if (isSingleRow) ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT else ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT or ItemTouchHelper.UP or ItemTouchHelper.DOWN
            return makeMovementFlags(dragFlags, 0)
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, position: Int) {
        }

        override fun isLongPressDragEnabled(): Boolean {
            return false
        }

        override fun isItemViewSwipeEnabled(): Boolean {
            return false
        }

        /**
         * Moves one entry and shifts those in between: from 0 to 2 in [A, B, C, Add], removing A
         * leaves [B, C, Add], and inserting at 2 gives [B, C, A, Add].
         */
        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            val fromPosition = viewHolder.adapterPosition
            val toPosition = target.adapterPosition
            if (fromPosition != toPosition) {
                val items = adapter.getItems()
                items.add(toPosition, items.removeAt(fromPosition))
            }
            adapter.notifyItemMoved(fromPosition, toPosition)
            return true
        }

        /**
         * Together with zero movement flags for the add cell, this keeps AddItem last: it is never
         * the source or target of a move, and moves among earlier indices never shift the last
         * index.
         */
        override fun canDropOver(recyclerView: RecyclerView, current: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            return target !is ViewHolder.AddMenuViewHolder
        }
    }

    companion object {
        /**
         * Subclasses return these values as literals from getItemViewType, so changing one here
         * needs the same change there.
         */
        private const val ITEM_TYPE_ADD = 2
        private const val ITEM_TYPE_ADD_BUTTON = 1

        /**
         * The when has no else branch. A new HomeTabId value needs an entry here and in
         * HomeTabDisplay.iconRes.
         */
        fun getTitle(homeTabId: HomeTabId): String {
            // These literal labels become each tab cell's title in bindMenuItem.
            return when (homeTabId) {
                HomeTabId.CALENDAR -> "日历"
                HomeTabId.REMINDER -> "提醒日"
                HomeTabId.PLAN -> "待办"
                HomeTabId.MORE -> "我的"
                HomeTabId.SCHEDULE -> "日程"
                HomeTabId.SUBSCRIBE -> "订阅"
                HomeTabId.HUANG_LI -> "黄历"
                HomeTabId.PHYSIOLOGY_CALENDAR -> "生理日历"
            }
        }
    }

}
