/*
 * Renders reminder choices as checkable rows inside a MultiPartAdapter, or one placeholder row
 * when the list is empty. Each Item pairs an EventReminder, whose isSelected flag is the checked
 * state, with a subtitle and an expired flag. A click flips isSelected on the reminder itself,
 * updates the check box, then fires changeListener. In bindViewHolder, the enabled flag and each
 * item's expired state decide how a row looks and which input it takes, and ViewHolder caches its
 * hidden, opaque and interactive states so repeated binds skip unchanged work. setItems swaps
 * lists, diffing them with DiffUtil only when both are non-empty.
 */
package cn.cynevik.calendar.android.notice.part.remind

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import cn.cynevik.calendar.android.R
import cn.cynevik.widget.adapter.MultiPartAdapter
import cn.cynevik.calendar.android.notice.entity.EventReminder
import cn.cynevik.calendar.android.notice.helper.ReminderDuration
import cn.cynevik.calendar.android.notice.helper.duration
import cn.cynevik.calendar.android.notice.helper.format
import cn.cynevik.calendar.android.notice.helper.hasDuration
import cn.cynevik.calendar.android.notice.helper.isCustomDuration
import cn.cynevik.calendar.android.notice.helper.isSelected
import cn.cynevik.calendar.android.util.ToastUtils

class ReminderSettingSelectorPart(
    adapter: MultiPartAdapter,
    items: List<Item>
) : MultiPartAdapter.Part(adapter) {

    /**
     * The objects in this list are changed in place by clicks, selectItem, updateSubtitle and
     * applyDuration, so whoever passed them in sees the same changes.
     */
    private var items: List<Item>

    private var keepOneSelected: Boolean = false
    private var enabled: Boolean = true
    private var longClickListener: OnItemSelectedListener?=null
    private var changeListener: OnChangeListener?=null

    init {
        this.items = items
    }

    override fun getCount(): Int {
        // An empty list still takes one row, the placeholder, so the count is never 0. Zero items
        // give 1 row, and three items give 3.
        return if (isListEmpty()) 1 else items.size
    }

    override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_reminder_setting_selector, parent, false)
        return ViewHolder(view)
    }

    override fun bindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is ViewHolder) {
            return
        }
        if (isListEmpty()) {
            // The placeholder has no item to read, so it only gets hidden styling. setHidden also
            // turns its input off, and its opacity still follows enabled.
            holder.setHidden(true)
            holder.setOpaque(enabled)
            return
        }
        // Unhiding brings back the subtitle and check box. The title is set just below, replacing
        // the placeholder text.
        holder.setHidden(false)
        val item = items[position]
        val reminder = item.eventReminder
        holder.titleView.text = formatReminder(reminder)
        holder.subtitleView.text = item.subtitle
        holder.checkBox.isChecked = reminder.isSelected
        // A disabled row is half opacity and takes no input. An expired row is half opacity with
        // long click only. Any other row is full opacity; click toggles it. Long click goes to
        // longClickListener.
        if (!enabled) {
            holder.setOpaque(false)
            holder.setInteractive(false)
        } else {
            // Clears a click listener left over from an earlier binding of this recycled holder,
            // because an expired row must not toggle. The normal branch attaches it again below.
            holder.itemView.setOnClickListener(null)
            holder.itemView.setOnLongClickListener { v -> onItemLongClick(holder, v) }
            if (item.isExpired) {
                holder.setOpaque(false)
                holder.setInteractive(true)
            } else {
                holder.setOpaque(true)
                holder.setInteractive(true)
                holder.itemView.setOnClickListener { v -> onItemClick(holder, v) }
            }
        }
    }

    fun getSelectedCount(): Int {
        // Counts across all items, so an empty list gives 0.
        return items.count { it.eventReminder.isSelected }
    }

    fun setEnabled(enabled: Boolean) {
        if (enabled == this.enabled) {
            return
        }
        this.enabled = enabled
        // Every row's look and input depend on enabled, so the whole part is reported changed
        // rather than a single row.
        adapter.notifyPartChanged(this)
    }

    fun selectItem(i: Int) {
        if (i < 0 || i >= items.size) {
            return
        }
        // Selects without checking keepOneSelected or the current state, so an item that is
        // already selected still triggers onChanged.
        items[i].eventReminder.isSelected = true
        (getViewHolder(i) as? ViewHolder)?.checkBox?.isChecked = true
        changeListener?.onChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(remindItems: List<Item>) {
        // When either list is empty, the row count switches between the single placeholder and the
        // real items, which a diff of the two lists cannot express. Going from 0 items to 3, the
        // part goes from 1 row to 3, but a diff would report 3 inserts. A full refresh is used
        // instead.
        if (isListEmpty() || remindItems.isEmpty()) {
            this.items = remindItems
            this.adapter.notifyDataSetChanged()
            return
        }
        val diffCallback = ItemDiffCallback(this.items, remindItems)
        val result = DiffUtil.calculateDiff(diffCallback)
        // The new list is stored before dispatching so that rows rebound during dispatch read from
        // it.
        this.items = remindItems
        result.dispatchUpdatesTo(this)
    }

    fun updateSubtitle(text: String) {
        if (isListEmpty()) {
            return
        }
        // Only the first custom-duration item gets the subtitle. If there is none, nothing
        // changes.
        val index = items.indexOfFirst { it.eventReminder.isCustomDuration }
        if (index < 0) {
            return
        }
        items[index].subtitle = text
        (getViewHolder(index) as? ViewHolder)?.subtitleView?.text = text
    }

    fun applyDuration(duration: ReminderDuration) {
        // Sets the duration on the first item whose reminder has one. Only the reminder object
        // changes, and the displayed text follows on a later bind.
        items.firstOrNull { it.eventReminder.hasDuration }?.eventReminder?.duration = duration
    }

    private fun isListEmpty(): Boolean {
        return items.isEmpty()
    }

    private fun formatReminder(reminder: EventReminder): String {
        return reminder.format()
    }

    private fun onItemClick(holder: RecyclerView.ViewHolder, v: View) {
        val itemIndex = getPositionInPart(holder)
        val reminder = items[itemIndex].eventReminder
        val selected = !reminder.isSelected
        // With keepOneSelected set, the last selected item cannot be cleared. If one item is
        // selected, clicking it shows a toast and leaves it selected. Without keepOneSelected,
        // every item can be cleared.
        if (!selected && keepOneSelected && getSelectedCount() <= 1) {
            ToastUtils.show(v.context, "至少选中1项")
            return
        }
        // The cast below holds because this handler is attached only in bindViewHolder, after the
        // holder has passed the ViewHolder check.
        reminder.isSelected = selected
        (holder as ViewHolder).checkBox.isChecked = selected
        changeListener?.onChanged()
    }

    private fun onItemLongClick(holder: RecyclerView.ViewHolder, v: View): Boolean {
        if (longClickListener == null) {
            // Returning false leaves the long press unconsumed when no listener is set.
            return false
        }
        val reminder = items[getPositionInPart(holder)].eventReminder
        longClickListener?.onLongClick(reminder)
        return true
    }

    fun setKeepOneSelected(keepOneSelected: Boolean) {
        this.keepOneSelected = keepOneSelected
    }

    fun setLongClickListener(longClickListener: OnItemSelectedListener?) {
        this.longClickListener = longClickListener
    }

    fun setChangeListener(changeListener: OnChangeListener?) {
        this.changeListener = changeListener
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val titleView: TextView = itemView.findViewById(R.id.tv_title)
        val subtitleView: TextView = itemView.findViewById(R.id.tv_sub_title)
        val checkBox: CheckBox = itemView.findViewById(R.id.cb_checked)

        /**
         * Each setter below returns early when asked for the state it already has, so repeated
         * binds touch views only on a real change.
         */
        private var hidden: Boolean = false
        private var interactive: Boolean = true
        private var opaque: Boolean = true

        fun setHidden(hidden: Boolean) {
            if (hidden == this.hidden) {
                return
            }
            this.hidden = hidden
            if (hidden) {
                titleView.text = "无"
                subtitleView.visibility = View.GONE
                checkBox.visibility = View.GONE
                // A hidden row also loses input, which clears its click and long-click listeners.
                setInteractive(false)
            } else {
                subtitleView.visibility = View.VISIBLE
                checkBox.visibility = View.VISIBLE
            }
        }

        fun setInteractive(interactive: Boolean) {
            if (interactive == this.interactive) {
                return
            }
            this.interactive = interactive
            // Turning input on restores only the flags. bindViewHolder attaches the listeners
            // before it calls this.
            if (interactive) {
                itemView.isClickable = true
                itemView.isLongClickable = true
                itemView.isFocusable = true
            } else {
                itemView.setOnClickListener(null)
                itemView.setOnLongClickListener(null)
                itemView.isClickable = false
                itemView.isLongClickable = false
                itemView.isFocusable = false
            }
        }

        fun setOpaque(opaque: Boolean) {
            if (opaque == this.opaque) {
                return
            }
            this.opaque = opaque
            if (opaque) {
                titleView.alpha = 1f
                subtitleView.alpha = 1f
                checkBox.alpha = 1f
            } else {
                titleView.alpha = 0.5f
                subtitleView.alpha = 0.5f
                checkBox.alpha = 0.5f
            }
        }
    }

    /**
     * Receives the reminder of a long-pressed row.
     */
    fun interface OnItemSelectedListener {
        fun onLongClick(reminder: EventReminder)
    }

    /**
     * Fired after a selection changes through a click or selectItem.
     */
    fun interface OnChangeListener {
        fun onChanged()
    }

    private class ItemDiffCallback(
        private val oldItems: List<Item>,
        private val newItems: List<Item>
    ) : DiffUtil.Callback() {
        override fun getOldListSize(): Int {
            return oldItems.size
        }

        override fun getNewListSize(): Int {
            return newItems.size
        }

        /**
         * Both checks use the data-class equality of Item. An item whose subtitle or expired flag
         * differs therefore counts as a different item, giving a removal and an insertion rather
         * than a change.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldItems[oldItemPosition] == newItems[newItemPosition]
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldItems[oldItemPosition] == newItems[newItemPosition]
        }
    }

    /**
     * subtitle is a var so that updateSubtitle can change it without rebuilding the list. subtitle
     * defaults to empty and isExpired to false.
     */
    data class Item constructor(
        val eventReminder: EventReminder,
        var subtitle: String = "",
        val isExpired: Boolean = false
    )
}
