/*
 * Lists schedule categories with a colour swatch, a name and a check mark, and tracks one selected
 * index, where -1 means nothing is selected. setCategories swaps in a new list and keeps the
 * selection on the same category id, using DiffUtil so that rows whose check state changed are
 * rebound. A tap or selectPosition moves the check mark by updating visible holders directly and
 * then notifies the listener. The adapter keeps a reference to its RecyclerView only while
 * attached, and shows the optional empty view whenever the list is empty.
 */
package cn.cynevik.assistant.android.shortcuts.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.schedule.view.RoundedColorView
import cn.cynevik.calendar.android.schedule.model.ScheduleCategory
import cn.cynevik.calendar.android.schedule.category.ScheduleCategoryColors

class ScheduleCategorySelectorAdapter(
    scheduleCategoryList: List<ScheduleCategory> = emptyList(),
    initialSelectedIndex: Int = -1,
    @param:LayoutRes @field:LayoutRes private val itemLayoutRes: Int = R.layout.schedule_category_selector_item,
    private val emptyView: View? = null,
    private val listener: OnCategorySelectedListener
) : RecyclerView.Adapter<ScheduleCategorySelectorAdapter.ViewHolder>() {
    private var categories: List<ScheduleCategory> = emptyList()
    private var selectedIndex = -1
    /**
     * This is non-null only between attach and detach; updateItemSelection uses it to find visible
     * holders.
     */
    private var recyclerView: RecyclerView? = null

    init {
        // The constructor list is used as given and initialSelectedIndex is not range-checked, so
        // a bad index simply leaves no row checked.
        categories = scheduleCategoryList
        selectedIndex = initialSelectedIndex
        updateEmptyView()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setCategories(newList: List<ScheduleCategory>) {
        // When the current list is empty, the new list is shown with a full refresh and
        // selectedIndex is kept. Example: built with an empty list and index 2, then given 5
        // categories, row 2 appears checked.
        if (categories.isEmpty()) {
            categories = ArrayList(newList)
            notifyDataSetChanged()
            updateEmptyView()
            return
        }
        // This must run before categories is replaced, because indexOfCategory looks up the
        // selected item in the old list.
        val newSelectedIndex = indexOfCategory(newList)
        // Both selection indices go into the diff so that rows whose check state changes count as
        // changed.
        val diffResult = DiffUtil.calculateDiff(
            DiffCallback(categories, newList, selectedIndex, newSelectedIndex)
        )
        // The list is copied so later changes to the caller's list cannot drift from what the diff
        // reported.
        categories = ArrayList(newList)
        selectedIndex = newSelectedIndex
        diffResult.dispatchUpdatesTo(this)
        updateEmptyView()
    }

    // Position of the currently selected category within the new list, or -1
    private fun indexOfCategory(newCategories: List<ScheduleCategory>): Int {
        // Example: if the selected category has id 7 at old index 1 and the new list holds ids [3,
        // 7], the result is 1. If id 7 is gone, the result is -1 and nothing stays checked.
        if (selectedIndex < 0 || selectedIndex >= categories.size) return -1
        val selected = categories[selectedIndex]
        var index = 0
        for (nc in newCategories) {
            if (nc.id == selected.id) return index
            index++
        }
        return -1
    }

    fun selectPosition(position: Int) {
        // An empty list ignores the call silently, while any out-of-range position on a non-empty
        // list throws.
        if (categories.isEmpty()) return
        if (position < 0 || position >= categories.size) {
            throw IndexOutOfBoundsException("position: $position, size: ${categories.size}")
        }
        val oldIndex = selectedIndex
        // Selecting the already-selected position neither redraws nor calls the listener.
        if (position == oldIndex) return
        // The old row is unchecked first; an old index of -1 is skipped by the range check in
        // updateItemSelection.
        updateItemSelection(oldIndex, false)
        selectedIndex = position
        updateItemSelection(position, true)
        if (categories.isNotEmpty()) {
            listener.onCategorySelected(categories[position])
        }
    }

    fun isEmpty(): Boolean = categories.isEmpty()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(itemLayoutRes, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val category = categories[position]
        holder.colorView.setBackgroundColor(ScheduleCategoryColors.colorOf(category))
        holder.nameView.text = category.name
        holder.setChecked(position == selectedIndex)
        holder.itemView.setOnClickListener { v: View ->
            val currentPosition = holder.adapterPosition
            if (currentPosition != RecyclerView.NO_POSITION) onItemClicked(currentPosition, v)
        }
    }

    override fun getItemCount(): Int = categories.size

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    private fun onItemClicked(position: Int, v: View) {
        // Tapping the selected row again still reports it to the listener, unlike selectPosition.
        if (position == selectedIndex) {
            listener.onCategorySelected(categories[position])
        } else {
            selectPosition(position)
        }
    }

    // Updates a visible holder directly; falls back to a rebind when it is off screen
    private fun updateItemSelection(position: Int, checked: Boolean) {
        if (position < 0 || position >= categories.size) return
        // While detached, only selectedIndex changes; the next bind draws the check mark from it.
        val recycler = recyclerView ?: return
        val holder = recycler.findViewHolderForAdapterPosition(position) as? ViewHolder
        if (holder == null) {
            // For an off-screen row this requests a rebind, and onBindViewHolder then reads
            // selectedIndex.
            notifyItemChanged(position)
        } else {
            holder.setChecked(checked)
        }
    }

    private fun updateEmptyView() {
        emptyView?.visibility = if (categories.isEmpty()) View.VISIBLE else View.GONE
    }

    fun interface OnCategorySelectedListener {
        fun onCategorySelected(category: ScheduleCategory)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val colorView: RoundedColorView = itemView.findViewById(R.id.color_view)
        private val checkedIcon: ImageView = itemView.findViewById(R.id.iv_checked)
        val nameView: TextView = itemView.findViewById(R.id.tv_name)
        private var checked = false

        fun setChecked(checked: Boolean) {
            this.checked = checked
            checkedIcon.visibility = if (checked) View.VISIBLE else View.GONE
        }
    }

    /**
     * Items match by id, and their contents match only if name, colour and checked state are all
     * unchanged.
     */
    private class DiffCallback(
        private val oldList: List<ScheduleCategory>,
        private val newList: List<ScheduleCategory>,
        private val oldSelectedIndex: Int,
        private val newSelectedIndex: Int
    ) : DiffUtil.Callback() {
        override fun getOldListSize(): Int = oldList.size

        override fun getNewListSize(): Int = newList.size

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldList[oldItemPosition].id == newList[newItemPosition].id
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldCategory = oldList[oldItemPosition]
            val newCategory = newList[newItemPosition]
            // Checked state is compared per side. Example: the selected item moving from old index
            // 0 to new index 2 is checked on both sides, so it is not rebound.
            val oldChecked = oldItemPosition == oldSelectedIndex
            val newChecked = newItemPosition == newSelectedIndex
            return oldCategory.name == newCategory.name
                    && oldCategory.color == newCategory.color
                    && oldChecked == newChecked
        }
    }
}
