/*
 * Shows home tabs as icon-and-title rows and keeps one selected index. Row taps and selectTab both
 * go through selectIndex. It repaints only the old and new rows, then always calls the listener,
 * with a flag that says whether the tab was already selected. selectTabSilently moves the
 * highlight without calling the listener. The attached RecyclerView is kept so that a selection
 * change can update visible holders directly instead of rebinding them.
 */
package cn.cynevik.assistant.android.main.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.cynevik.assistant.android.R
import cn.cynevik.assistant.android.main.tab.HomeTabId as HomeTab
import cn.cynevik.assistant.android.main.tab.HomeTabDisplay

class HomeTodayDrawerAdapter @JvmOverloads constructor(
    private val items: List<HomeTab>,
    private var selectedIndex: Int = 0
) : RecyclerView.Adapter<HomeTodayDrawerAdapter.ViewHolder>() {

    private var listener: OnTabSelectedListener? = null
    /**
     * Set only while the adapter is attached, and setItemSelected skips repainting when it is
     * null.
     */
    private var recyclerView: RecyclerView? = null

    interface OnTabSelectedListener {
        fun onTabSelected(homeTab: HomeTab, reselected: Boolean, animated: Boolean)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iconView: ImageView = itemView.requireViewById(R.id.iv_icon)
        val titleView: TextView = itemView.requireViewById(R.id.tv_title)

        fun setSelected(selected: Boolean) {
            itemView.isSelected = selected
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_home_today_drawer, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val homeTab = items[position]
        holder.iconView.setImageResource(HomeTabDisplay.iconRes(homeTab))
        holder.titleView.text = HomeTabDisplay.title(homeTab)
        // Binding always reads selectedIndex, so a row that is rebound later still shows the right
        // state.
        holder.setSelected(position == selectedIndex)
        // The position is read when the click happens, not when the row is bound, so a row that
        // has moved reports its current index.
        holder.itemView.setOnClickListener { selectIndex(holder.adapterPosition) }
    }

    override fun getItemCount(): Int = items.size

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    fun setListener(listener: OnTabSelectedListener?) {
        this.listener = listener
    }

    @JvmOverloads
    fun selectTab(homeTab: HomeTab, animated: Boolean = true) {
        val index = items.indexOf(homeTab)
        if (index == -1) {
            return
        }
        selectIndex(index, animated)
    }

    fun selectIndex(index: Int, animated: Boolean = true) {
        val previousIndex = selectedIndex
        // Tapping the row that is already selected skips the repaint, but the listener still runs,
        // with reselected set to true.
        val sameTab = index == selectedIndex
        if (!sameTab) {
            setItemSelected(previousIndex, false)
            setItemSelected(index, true)
            selectedIndex = index
        }
        // After the update selectedIndex equals index, so the listener gets the tab that was
        // tapped.
        listener?.onTabSelected(items[selectedIndex], sameTab, animated)
    }

    private fun setItemSelected(index: Int, selected: Boolean) {
        val recyclerView = recyclerView ?: return
        // Returns null for a row that is off screen or not laid out yet.
        val holder = recyclerView.findViewHolderForAdapterPosition(index)
        when {
            // A visible row is toggled in place; otherwise notifyItemChanged lets onBindViewHolder
            // apply the new state later.
            holder != null -> (holder as ViewHolder).setSelected(selected)
            else -> notifyItemChanged(index)
        }
    }

    // ---- Used by MainActivity ----

    /** Marks the tab's row as selected without telling the listener; unknown tabs are ignored. */
    fun selectTabSilently(homeTab: HomeTab) {
        val index = items.indexOf(homeTab)
        // Returning early also keeps an unknown tab from clearing the current highlight.
        if (index == -1 || index == selectedIndex) return
        setItemSelected(selectedIndex, false)
        setItemSelected(index, true)
        selectedIndex = index
    }
}
