/*
 * Shows a bottom-anchored sheet with a four-column grid of home tabs and reports the tapped tab to
 * the caller. The constructor lists decide what appears: availableItems limits which tabs are
 * shown, in a fixed order set by the adapter, and selectableItems decides which of those are
 * enabled. A tap on an enabled cell goes from ItemAdapter to handleItem, which closes the dialog
 * and then calls the listener given at construction.
 */
package cn.cynevik.assistant.android.main.tab.manager

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.cynevik.assistant.android.R
import cn.cynevik.assistant.android.main.tab.HomeTabDisplay
import cn.cynevik.assistant.android.main.tab.HomeTabId
import cn.cynevik.widget.dialog.CyneVikBaseDialog

class HomeTabSelectorDialog(
    context: Context,
    private val selectableItems: List<HomeTabId>,
    private val availableItems: List<HomeTabId>,
    private val listener: ItemSelectListener,
) : CyneVikBaseDialog(context) {

    /**
     * Callback for the chosen tab. Because it is a fun interface, initListView can pass the
     * handleItem reference straight in as the adapter's listener.
     */
    fun interface ItemSelectListener {
        fun onItemSelected(item: HomeTabId)
    }

    /**
     * Set in findViews during onCreate; because it is lateinit, reading it before then throws.
     */
    private lateinit var rvItemList: RecyclerView

    /**
     * Removes the decor padding and background and pins the window to the bottom at full width, so
     * the inflated layout alone draws the sheet.
     */
    private fun setWindowStyle() {
        setDecorPadding(0, 0, 0, 0)
        setDecorBackgroundColor(Color.TRANSPARENT)
        setWindowAnimation(R.style.BottomDialogAnimation)
        setWindowGravity(Gravity.BOTTOM)
        setWindowWidth(ViewGroup.LayoutParams.MATCH_PARENT)
    }

    private fun initListView() {
        rvItemList.adapter = ItemAdapter(selectableItems, availableItems, ::handleItem)
        // With four columns and all five known tabs available, the grid shows a row of four and a
        // second row holding only the subscribe tab.
        rvItemList.layoutManager = GridLayoutManager(context, 4)
    }

    /**
     * Dismisses first and then notifies, so the sheet is already closing when the listener runs.
     */
    private fun handleItem(item: HomeTabId) {
        dismiss()
        listener.onItemSelected(item)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A saved state means the dialog is being restored. Its tab lists and listener come only
        // from the constructor, so it closes instead of rebuilding.
        if (savedInstanceState != null) {
            dismiss()
            return
        }
        // The content view must be set before findViews, whose requireViewById lookups throw if an
        // id is missing from the layout.
        setContentView(R.layout.dialog_home_tab_selector)
        setWindowStyle()
        findViews()
        initListView()
    }

    private fun findViews() {
        rvItemList = requireViewById(R.id.rv_item_list)
    }

    /**
     * Grid adapter over a tab list that is computed once at construction, so it never issues
     * update notifications.
     */
    private class ItemAdapter(
        private val selectableItems: List<HomeTabId>,
        private val availableItems: List<HomeTabId>,
        private val listener: ItemSelectListener,
    ) : RecyclerView.Adapter<ItemAdapter.ViewHolder>() {

        // Fixed display order, limited to the tabs that are offered
        private val displayItems = listOf(
            HomeTabId.PLAN,
            HomeTabId.CALENDAR,
            HomeTabId.SCHEDULE,
            HomeTabId.REMINDER,
            HomeTabId.SUBSCRIBE,
        ).filter { availableItems.contains(it) }

        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            val contentWrapper: ViewGroup = itemView.requireViewById(R.id.content_wrapper)
            val iconView: ImageView = itemView.requireViewById(R.id.iv_icon)
            val titleView: TextView = itemView.requireViewById(R.id.tv_title)
            private val iconBigView: ImageView = itemView.requireViewById(R.id.iv_icon_big)

            /**
             * Applies one enabled flag to the cell wrapper and all three of its views, so the
             * layout can draw a disabled look for tabs that are shown but not selectable.
             */
            fun setItemEnabled(enabled: Boolean) {
                contentWrapper.isEnabled = enabled
                iconView.isEnabled = enabled
                titleView.isEnabled = enabled
                iconBigView.isEnabled = enabled
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_home_tab_selector, parent, false))

        override fun getItemCount(): Int = displayItems.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = displayItems[position]
            holder.iconView.setImageResource(HomeTabDisplay.iconRes(item))
            holder.titleView.text = HomeTabDisplay.title(item)
            // A tab missing from selectableItems gets a disabled cell. Its click listener is still
            // set below, but Android does not deliver clicks to a disabled view, so only enabled
            // cells reach the listener.
            holder.setItemEnabled(selectableItems.contains(item))
            holder.contentWrapper.setOnClickListener { onItemClick(item, it) }
        }

        /**
         * The tapped view goes unused; the tab comes from the value captured at bind time.
         */
        private fun onItemClick(item: HomeTabId, view: View) {
            listener.onItemSelected(item)
        }
    }
}
