/*
 * Shows a row of card background options and keeps at most one of them selected. Binding loads
 * each option's image through Glide with a centre crop and 8 dp rounded corners, and marks the row
 * selected when its Item equals selectedItem. Items compare by id only, so a selection survives
 * setItems when an item with the same id is still present. Every selection change, whether from a
 * click, clearSelection or an outside call, goes through selectItem. That method redraws only the
 * old and new rows through the RecyclerView reference kept between attach and detach, then reports
 * the new item to the listener.
 */
package cn.cynevik.calendar.android.widget.adapter

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.util.ActivityUtils
import cn.cynevik.calendar.android.others.glide.GlideApp
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

class ReminderCardBackgroundAdapter(
    private var items: List<Item> = emptyList(),
    private var selectedItem: Item? = null
) : RecyclerView.Adapter<ReminderCardBackgroundAdapter.ViewHolder>() {

    /**
     * Called after every real selection change, including changes made before the adapter is
     * attached.
     */
    private var listener: OnItemSelectedListener? = null
    private var recyclerView: RecyclerView? = null
    /**
     * 12 dp is converted to pixels once, when the adapter is constructed.
     */
    private var itemMargin: Int = ActivityUtils.dpToPx(12.0f)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        // Clearing first cancels any load still pending for a recycled holder, so an earlier
        // option's image cannot land in this row.
        GlideApp.with(holder.itemView.context).clear(holder.imageView)
        GlideApp.with(holder.itemView.context).load(item.iconRes)
            .transform(CenterCrop(), RoundedCorners(ActivityUtils.dpToPx(8.0f)))
            .into(holder.imageView)
        // A transparent tint means no tint, and the marker keeps its own colours.
        if (item.tintColor != Color.TRANSPARENT) {
            holder.selectedView.imageTintList = ColorStateList.valueOf(item.tintColor)
        } else {
            holder.selectedView.imageTintList = null
        }
        holder.textView.text = item.hintText
        holder.textView.setTextColor(item.textColor)
        // Set before updateSelectedState, because that call reads the mask flag to decide whether
        // to show the mask.
        holder.setMaskEnabled(item.selectable)
        holder.updateSelectedState(item == selectedItem)
        // Every item except the last one keeps a gap to its right neighbour
        (holder.itemView.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin =
            if (position < items.size - 1) {
                itemMargin
            } else {
                0
            }
        holder.itemView.setOnClickListener {
            // The position is read at click time rather than captured at bind, because rows can
            // move after binding; NO_POSITION means the holder is being removed.
            val adapterPosition = holder.adapterPosition
            if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
            val clickedItem = items[adapterPosition]
            // Tapping the current selection does nothing, so a tap cannot deselect.
            if (isSelectedItem(clickedItem)) {
                return@setOnClickListener
            }
            selectItem(clickedItem)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_reminder_card_style, parent, false)
        )
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(items: List<Item>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    fun selectItem(item: Item?) {
        // The equality is by id, so reselecting the same id, or null when nothing is selected,
        // changes nothing and fires no callback.
        if (item == selectedItem) {
            return
        }
        val recyclerView = recyclerView
        // Not attached yet: only remember the selection
        if (recyclerView == null) {
            selectedItem = item
            listener?.onItemSelected(item)
            return
        }
        // This is -1 when nothing is selected or the old item is no longer in the list, and
        // updateItemSelection ignores -1.
        var previousSelectedPosition = items.indexOfFirst {
            it == selectedItem
        }
        if (item == null) {
            updateItemSelection(previousSelectedPosition, false)
            selectedItem = null
            listener?.onItemSelected(null)
            return
        }
        var selectedPosition = items.indexOfFirst {
            it == item
        }
        // An item that is not in the current list leaves the selection and the listener untouched.
        if (selectedPosition < 0 || selectedPosition >= items.size) {
            return
        }
        // Rows are unmarked and marked before selectedItem is stored, so a row rebound through
        // notifyItemChanged reads the new selectedItem on its next bind.
        updateItemSelection(previousSelectedPosition, false)
        updateItemSelection(selectedPosition, true)
        selectedItem = item
        listener?.onItemSelected(item)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun getItems(): List<Item> {
        return items
    }

    fun clearSelection() {
        selectItem(null)
    }

    fun isSelectedItem(item: Item): Boolean {
        return item == selectedItem
    }

    fun setOnItemSelectedListener(listener: OnItemSelectedListener?) {
        this.listener = listener
    }

    // Updates a visible holder directly, otherwise falls back to a rebind
    private fun updateItemSelection(position: Int, selected: Boolean) {
        // Does nothing while detached, because there are no holders to update.
        val recyclerView = recyclerView ?: return
        if (position < 0 || position >= items.size) {
            return
        }
        // A visible holder is flipped in place, which avoids a full rebind and a new Glide load; a
        // row off screen is rebound instead.
        val viewHolder = recyclerView.findViewHolderForAdapterPosition(position) as? ViewHolder
        if (viewHolder == null) {
            notifyItemChanged(position)
        } else {
            viewHolder.updateSelectedState(selected)
        }
    }

    /**
     * Only id counts for equals and hashCode, so two Items with the same id but different icons or
     * text are treated as the same option.
     */
    class Item(
        val id: Int,
        @DrawableRes val iconRes: Int = 0,
        @ColorInt val tintColor: Int = Color.TRANSPARENT,
        val selectable: Boolean = false,
        val hintText: String = "",
        @ColorInt val textColor: Int = Color.WHITE
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            // The exact class is compared, so a subclass instance never equals an Item.
            if (other?.javaClass != javaClass) return false
            return id == (other as Item).id
        }

        override fun hashCode(): Int {
            return id
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(R.id.iv_image)!!
        val selectedView: ImageView = itemView.findViewById(R.id.iv_selected)!!
        private val maskView: ImageView = itemView.findViewById(R.id.iv_mask)!!
        val textView: TextView = itemView.findViewById(R.id.iv_text)!!
        private var maskEnabled = false

        /**
         * Selected rows hide the hint text and show the marker, and show the mask only for
         * selectable items; unselected rows reverse this.
         */
        fun updateSelectedState(selected: Boolean) {
            if (!selected) {
                selectedView.isGone = true
                maskView.isGone = true
                textView.isVisible = true
            } else {
                selectedView.isVisible = true
                textView.isGone = true
                if (maskEnabled) {
                    maskView.isVisible = true
                }
            }
        }

        fun setMaskEnabled(enabled: Boolean) {
            this.maskEnabled = enabled
        }
    }

    /**
     * Declared as a fun interface so callers can pass a lambda; a null item means the selection
     * was cleared.
     */
    fun interface OnItemSelectedListener {
        fun onItemSelected(item: Item?)
    }

}
