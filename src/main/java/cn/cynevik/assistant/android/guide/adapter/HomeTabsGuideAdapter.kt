/*
 * Shows home tab items as rows with an icon, a title and a switch. Toggling a switch and dragging
 * a row both change the adapter's own list, and each change reports the whole list to one
 * listener. Dragging comes from an ItemTouchHelper that is attached whenever the adapter joins a
 * RecyclerView. During a drag, moves swap items step by step, and the listener is told only once,
 * when the drag ends. setItemsEnabled updates switches in rows already on screen without rebinding
 * them, and rows bound later read the stored flag in onBindViewHolder.
 */
package cn.cynevik.assistant.android.guide.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import cn.cynevik.assistant.android.R
import com.kyleduo.switchbutton.SwitchButton
import cn.cynevik.assistant.android.main.tab.HomeTabId as HomeTab
import java.util.Collections

class HomeTabsGuideAdapter(itemList: List<TabItem>) :
    RecyclerView.Adapter<HomeTabsGuideAdapter.ViewHolder>() {

    /**
     * The list itself is a copy, so reordering does not touch the caller's list. The TabItem
     * objects are shared, though, so their isChecked changes are visible to the caller.
     */
    private val items = itemList.toMutableList()
    /**
     * Only one listener is kept; setting a new one replaces the old, and null turns reports off.
     */
    private var listener: OnItemsChangedListener? = null
    /**
     * Applied to every switch on bind, so rows scrolled in later match the last setItemsEnabled
     * call.
     */
    private var enabled: Boolean = true
    /**
     * Set only while the adapter is attached; while it is null, setItemsEnabled just stores the
     * flag.
     */
    private var recyclerView: RecyclerView? = null

    fun setOnItemsChangedListener(listener: OnItemsChangedListener?) {
        this.listener = listener
    }

    fun setItemsEnabled(enabled: Boolean) {
        this.enabled = enabled
        val rv = recyclerView
        if (rv != null) {
            for (i in 0 until rv.childCount) {
                val holder = rv.findContainingViewHolder(rv.getChildAt(i))
                if (holder !is ViewHolder) return
                val adapterPosition = holder.adapterPosition
                if (adapterPosition < 0) return
                // Only rows whose item is selectable and whose switch is checked are changed here;
                // other visible rows keep the enabled state from their last bind.
                if (items[adapterPosition].isSelectable) {
                    if (holder.switchButton.isChecked) {
                        holder.switchButton.isEnabled = this.enabled
                    }
                }
            }
        }
    }

    private fun onItemChecked(
        item: TabItem,
        buttonView: CompoundButton,
        isChecked: Boolean
    ) {
        // Writes the new state into the shared item first, so the list sent to the listener
        // already includes this toggle.
        item.isChecked = isChecked
        dispatchItemsChanged()
    }

    private fun dispatchItemsChanged() {
        // The listener gets the adapter's live list in its current order, not a snapshot.
        listener?.onItemsChanged(items)
    }

    private fun iconResOf(item: TabItem): Int {
        return 0
    }

    private fun titleOf(item: TabItem): String {
        return ""
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder.create(parent)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.iconView.setImageResource(iconResOf(item))
        holder.titleView.text = titleOf(item)
        // The old listener is removed before isChecked is set, so a recycled row does not report a
        // toggle to the item it showed before.
        holder.switchButton.setOnCheckedChangeListener(null)
        holder.switchButton.isChecked = item.isChecked
        holder.switchButton.isEnabled = enabled
        // The lambda captures the item from this bind, so a toggle updates whichever item the row
        // currently shows.
        holder.switchButton.setOnCheckedChangeListener { buttonView, isChecked ->
            onItemChecked(
                item,
                buttonView,
                isChecked
            )
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
        // Each attach creates a new helper with its own DragCallback for the RecyclerView that was
        // passed in.
        val itemTouchHelper = ItemTouchHelper(DragCallback())
        itemTouchHelper.attachToRecyclerView(this.recyclerView)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    override fun getItemCount(): Int = items.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * requireViewById throws if the inflated row layout lacks any of these three ids.
         */
        val iconView: ImageView = itemView.requireViewById(R.id.iv_icon)
        val titleView: TextView = itemView.requireViewById(R.id.tv_title)
        val switchButton: SwitchButton = itemView.requireViewById(R.id.switch_button)

        companion object {
            fun create(parent: ViewGroup): ViewHolder {
                val context = parent.context
                val inflater = LayoutInflater.from(context)
                // attachToRoot is false because the RecyclerView adds the row view itself.
                val itemView = inflater.inflate(R.layout.item_home_tab_guide, parent, false)
                return ViewHolder(itemView)
            }
        }
    }

    /**
     * As a fun interface it can be set with a lambda, as the step-one fragment does.
     */
    fun interface OnItemsChangedListener {
        fun onItemsChanged(items: List<TabItem>)
    }

    class TabItem {
        var isChecked: Boolean = false
        var icon: HomeTab? = null
            private set

        val isSelectable: Boolean = false

    }

    private inner class DragCallback : ItemTouchHelper.Callback() {
        private var dragging = false

        override fun getMovementFlags(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder
        ): Int {
            // Only vertical dragging is allowed. Swipe flags of 0 turn swiping off, so onSwiped is
            // never called.
            val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN
            val swipeFlags = 0
            return makeMovementFlags(dragFlags, swipeFlags)
        }

        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            // Marks that at least one move happened, so clearView reports only for real reorders.
            dragging = true
            val fromPosition = viewHolder.adapterPosition
            val toPosition = target.adapterPosition
            // Swapping keeps the list in order when a drag arrives as single steps. For example, a
            // drag of A from 0 to 2 reported as moves (0,1) then (1,2) turns [A,B,C] into [B,A,C]
            // and then [B,C,A].
            Collections.swap(items, fromPosition, toPosition)
            notifyItemMoved(fromPosition, toPosition)
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            // no-op
        }

        override fun clearView(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder
        ) {
            super.clearView(recyclerView, viewHolder)
            // clearView runs at the end of every drag, including one with no move, so the flag
            // keeps a plain press from firing a report.
            if (dragging) {
                dragging = false
                dispatchItemsChanged()
            }
        }
    }
}
