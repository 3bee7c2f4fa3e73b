/*
 * Builds a titled picker list from a layout with a title, a cancel action, a RecyclerView and a
 * container for an optional empty view. Setting pickerAdapter moves one shared observer from the
 * old adapter to the new one. Both that observer and the setter recompute whether the empty view
 * shows. The nested Adapter tracks one selected id. Clicking a row moves the selection, repaints
 * only the old and new rows, and passes the item to the click listener. Subclasses supply getItem,
 * getIdAt and findPositionById, and view holders supply setSelected.
 */
package cn.cynevik.calendar.android.widget.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.cynevik.calendar.android.R

/**
 * 选择器视图
 */
class PickerDialogView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val titleView: TextView
    private val recyclerView: RecyclerView
    private val container: FrameLayout

    var pickerAdapter: Adapter<*, *>? = null
        set(adapter) {
            // The observer is removed from the old adapter before the field changes, so an old
            // adapter no longer updates this view; assigning null just detaches.
            field?.unregisterAdapterDataObserver(adapterObserver)
            field = adapter
            recyclerView.adapter = field
            field?.registerAdapterDataObserver(adapterObserver)
            // Registering an observer does not fire onChanged, so the empty state is recomputed
            // here by hand.
            onAdapterChanged(this)
        }

    var title: String?
        get() = titleView.text?.toString()
        set(title) {
            titleView.text = title
        }

    private var cancelListener: OnCancelClickListener? = null

    /**
     * One instance is reused, so unregister finds the same object that was registered.
     */
    private val adapterObserver: RecyclerView.AdapterDataObserver
    private var emptyView: View? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_picker_dialog, this, true)
        // The !! calls need view_picker_dialog to contain every id looked up here; a missing id
        // throws during construction.
        titleView = findViewById(R.id.tv_picker_title)!!
        recyclerView = findViewById(R.id.rv_picker_list)!!
        recyclerView.layoutManager = LinearLayoutManager(context)
        container = findViewById(R.id.fl_picker_container)!!
        adapterObserver = PickerDialogObserver().also { it.pickerView = this }
        findViewById<View>(R.id.tv_picker_cancel)!!.setOnClickListener { cancelListener?.onCancelClick() }
    }


    /**
     * Does nothing until both an empty view and an adapter are set; then the view shows only at
     * zero items.
     */
    private fun updateEmptyState() {
        this.emptyView?.let { emptyView ->
            pickerAdapter?.let { pickerAdapter ->
                emptyView.visibility = if (pickerAdapter.itemCount > 0) GONE else VISIBLE
            }
        }
    }

    fun setOnCancelClickListener(listener: OnCancelClickListener?) {
        this.cancelListener = listener
    }

    // 添加自定义 emptyView
    fun setEmptyView(emptyView: View, layoutParams: FrameLayout.LayoutParams) {
        // Any earlier empty view is removed, so the container holds at most one. Visibility is not
        // recomputed here; it changes on the next adapter set or onChanged.
        this.emptyView?.let { container.removeView(it) }
        container.addView(emptyView, layoutParams)
        this.emptyView = emptyView
    }

    // 设置文本提示
    fun setEmptyText(emptyText: CharSequence) {
        (emptyView as? TextView)?.text = emptyText
    }

    fun interface OnCancelClickListener {
        fun onCancelClick()
    }

    fun interface OnItemClickListener<Item> {
        fun onItemClick(item: Item)
    }

    abstract class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun setSelected(selected: Boolean)
    }

    abstract class Adapter<Item, Holder : ViewHolder> : RecyclerView.Adapter<Holder>() {

        private var recyclerView: RecyclerView? = null

        private var itemClickListener: OnItemClickListener<in Item>? = null
        /**
         * Starts at -2000, so no row shows as selected unless getIdAt returns that value.
         */
        private var selectedId: Long = -2000L

        override fun onBindViewHolder(holder: Holder, position: Int) {
            // Selection is matched by id, not position, so it stays with the item when positions
            // shift.
            holder.setSelected(getIdAt(position) == selectedId)
            holder.itemView.setOnClickListener {
                val oldSelectedId = selectedId
                val oldSelectedPosition = findPositionById(oldSelectedId)
                val newSelectedPosition = holder.adapterPosition
                // Clicking the row that is already selected returns early, and the listener is not
                // called.
                if (oldSelectedPosition == newSelectedPosition) {
                    // no change
                    return@setOnClickListener
                }
                selectedId = getIdAt(newSelectedPosition)
                // Only the old and new rows are refreshed. If the old id has no position,
                // setItemSelected's range check skips it.
                setItemSelected(oldSelectedPosition, false)
                setItemSelected(newSelectedPosition, true)
                itemClickListener?.onItemClick(getItem(newSelectedPosition))
            }
        }

        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            super.onAttachedToRecyclerView(recyclerView)
            // Kept so setItemSelected can reach visible holders; it is cleared on detach.
            this.recyclerView = recyclerView
        }

        override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
            super.onDetachedFromRecyclerView(recyclerView)
            this.recyclerView = null
        }

        @SuppressLint("NotifyDataSetChanged")
        fun setSelectedId(id: Long) {
            this.selectedId = id
            notifyDataSetChanged()
        }

        abstract fun getItem(position: Int): Item

        abstract fun getIdAt(position: Int): Long

        fun setItemClickListener(itemClickListener: OnItemClickListener<in Item>?) {
            this.itemClickListener = itemClickListener
        }

        private fun setItemSelected(position: Int, selected: Boolean) {
            // Negative or too-large positions, e.g. -1 from findPositionById, are ignored. Without
            // an attached RecyclerView nothing is updated.
            if (position < 0 || position >= itemCount) return
            val recyclerView = this.recyclerView ?: return
            val viewHolder = recyclerView.findViewHolderForAdapterPosition(position)
            val itemHolder = viewHolder as? ViewHolder
            if (itemHolder != null) {
                itemHolder.setSelected(selected)
            } else {
                // An off-screen row has no holder, so it is rebound later with the new selectedId.
                notifyItemChanged(position)
            }
        }

        abstract fun findPositionById(selectedId: Long): Int
    }

    companion object {
        /**
         * Gives the observer a way to reach the private updateEmptyState.
         */
        fun onAdapterChanged(dialogView: PickerDialogView) {
            dialogView.updateEmptyState()
        }
    }
}
