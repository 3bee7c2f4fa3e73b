/*
 * Shows schedule categories in one part of a MultiPartAdapter, in either a normal mode with a
 * check box per row or a drag mode for reordering. bindViewHolder picks bindNormalItem or
 * bindDragItem from displayMode, and enterDragMode and resetMode switch the mode, tell
 * modeChangeListener and rebind every row. In drag mode a long press starts an ItemTouchHelper
 * drag. Each step of the drag swaps two entries in data and sets moved, and commitDrag hands the
 * new order to the caller before going back to normal mode. updateData replaces the list through a
 * DiffUtil pass that matches rows by server id or id.
 */
package cn.cynevik.calendar.android.schedule.adapter.part

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.R as AppCompatR
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.schedule.view.RoundedColorView
import cn.cynevik.widget.adapter.MultiPartAdapter
import cn.cynevik.calendar.android.schedule.model.ScheduleCategory
import cn.cynevik.calendar.android.schedule.category.ScheduleCategoryColors

@SuppressLint("NotifyDataSetChanged")
class ScheduleCategoryPart(adapter: MultiPartAdapter, items: List<ScheduleCategory>) :
    MultiPartAdapter.Part(adapter) {

    enum class DisplayMode {
        /**
         * 正常显示模式
         */
        NORMAL,

        /**
         * 拖动模式
         */
        DRAG,
    }

    /**
     * Copied into a mutable list so drags can swap entries in place without changing the caller's
     * list.
     */
    private var data: MutableList<ScheduleCategory> = items.toMutableList()
    /**
     * Both are set in onAttach and must exist before any drag row is long-pressed, since
     * startDragOnLongClick reads them.
     */
    private lateinit var dragCallback: DragCallback
    private lateinit var itemTouchHelper: ItemTouchHelper

    /**
     * Set by the first swap and read by commitDrag to decide whether to report the order.
     */
    private var moved: Boolean = false
    private var displayMode: DisplayMode = DisplayMode.NORMAL

    private var modeChangeListener: ((DisplayMode) -> Unit)? = null

    private var longClickListener: ((position: Int, view: View) -> Boolean)? = null
    private var checkedListener: ((category: ScheduleCategory, checked: Boolean) -> Unit)? = null

    /**
     * Long-press drag is turned off in DragCallback, so drags begin only where
     * startDragOnLongClick calls startDrag.
     */
    override fun onAttach(recyclerView: RecyclerView) {
        super.onAttach(recyclerView)

        dragCallback = DragCallback(this)
        itemTouchHelper = ItemTouchHelper(dragCallback)
        itemTouchHelper.attachToRecyclerView(recyclerView)
    }

    override fun bindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is ViewHolder) return
        when (displayMode) {
            DisplayMode.NORMAL -> bindNormalItem(holder, position)
            DisplayMode.DRAG -> bindDragItem(holder, position)
        }
    }

    override fun getCount(): Int = data.size

    override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.list_item_category, parent, false)
        return ViewHolder(view)
    }

    /**
     * Pairs each category with its current index. For example, after rows 0 and 1 of [A, B, C] are
     * swapped, it gives (B,0), (A,1), (C,2).
     */
    fun getItemsWithPositions(): List<Pair<ScheduleCategory, Int>> =
        data.mapIndexed { index, d -> d to index }

    fun updateData(newData: List<ScheduleCategory>) {
        // The diff is taken against the old list before data is replaced. Data is replaced before
        // dispatch so that rows rebound by the updates read the new list.
        val diffResult = DiffUtil.calculateDiff(DiffCallback(data, newData))
        data = newData.toMutableList()
        diffResult.dispatchUpdatesTo(this)
    }

    fun setModeListener(listener: ((DisplayMode) -> Unit)?) {
        modeChangeListener = listener
    }

    fun setLongClickListener(listener: ((position: Int, view: View) -> Boolean)?) {
        longClickListener = listener
    }

    fun isMoved(): Boolean = moved

    /**
     * The callback runs only if a swap happened, and the mode returns to NORMAL either way.
     */
    fun commitDrag(callback: (List<Pair<ScheduleCategory, Int>>) -> Unit) {
        if (isMoved()) {
            callback(getItemsWithPositions())
        }
        resetMode()
    }

    fun enterDragMode() {
        displayMode = DisplayMode.DRAG
        modeChangeListener?.invoke(displayMode)
        // Every row is rebound because the layout of each row changes with the mode.
        adapter.notifyDataSetChanged()
    }

    fun setCheckedListener(listener: ((category: ScheduleCategory, checked: Boolean) -> Unit)?) {
        checkedListener = listener
    }

    private fun bindNormalItem(holder: ViewHolder, position: Int) {
        val item = data[position]
        val color = ScheduleCategoryColors.getColor(item)
        holder.colorView.visibility = View.GONE
        holder.checkBox.visibility = View.VISIBLE
        // The old listener is removed first so that setting isChecked on a recycled holder does
        // not fire it and change some item's state.
        holder.checkBox.setOnCheckedChangeListener(null)
        holder.dragView.visibility = View.GONE
        // The box is checked when the item's isBlack() is false.
        holder.checkBox.isChecked = !item.isBlack()
        holder.checkBox.buttonTintList = ColorStateList.valueOf(color)
        holder.titleView.text = item.getName()
        holder.checkBox.setOnCheckedChangeListener { button, isChecked ->
            onCheckedChanged(this, holder, button, isChecked)
        }
        // Clicking the row flips the box, which fires the listener above and so goes through
        // onCheckedChanged.
        holder.itemView.setOnClickListener { v -> toggleChecked(holder, v) }
        holder.itemView.setOnLongClickListener { v -> onItemLongClick(this, holder, v) }
    }

    private fun bindDragItem(holder: ViewHolder, position: Int) {
        val item = data[position]
        val color = ScheduleCategoryColors.getColor(item)
        holder.colorView.visibility = View.VISIBLE
        holder.checkBox.visibility = View.GONE
        holder.dragView.visibility = View.VISIBLE
        holder.itemView.setOnClickListener(null)
        holder.colorView.setBackgroundColor(color)
        holder.titleView.text = item.getName()
        // A long press here starts the drag, and the colour is passed on to tint the lifted row.
        holder.itemView.setOnLongClickListener { v -> startDragOnLongClick(this, holder, color, v) }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val colorView: RoundedColorView = itemView.findViewById(R.id.calendar_color)!!
        val checkBox: CheckBox = itemView.findViewById(AppCompatR.id.checkbox)!!
        val titleView: TextView = itemView.findViewById(R.id.tv_title)!!
        val dragView: ImageView = itemView.findViewById(R.id.iv_drag_menu)!!
    }

    /**
     * Called by DragCallback.onMove for each step. Dragging row 2 past row 3 swaps data[2] and
     * data[3] and reports a move from 2 to 3 so the row animates. Returning true tells
     * ItemTouchHelper the move was applied.
     */
    private fun swapItems(from: RecyclerView.ViewHolder, to: RecyclerView.ViewHolder): Boolean {
        moved = true
        val fromPos = getPositionInPart(from)
        val toPos = getPositionInPart(to)
        java.util.Collections.swap(data, fromPos, toPos)
        adapter.notifyPartMoved(this, fromPos, toPos)
        return true
    }

    private fun resetMode() {
        displayMode = DisplayMode.NORMAL
        modeChangeListener?.invoke(displayMode)
        adapter.notifyDataSetChanged()
    }

    private class DragCallback(private val part: ScheduleCategoryPart) :
        ItemTouchHelper.Callback() {

        private var savedBackground: Drawable? = null

        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder,
        ): Boolean {
            return part.swapItems(viewHolder, target)
        }

        /**
         * Only holders of this part's ViewHolder type are drop targets, so rows of other parts are
         * never swapped with.
         */
        override fun canDropOver(
            recyclerView: RecyclerView,
            current: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder,
        ): Boolean = target is ViewHolder

        /**
         * Allows vertical dragging only. The swipe flags are 0, so no swipe is enabled, which is
         * why onSwiped does nothing.
         */
        override fun getMovementFlags(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
        ): Int = makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

        override fun isLongPressDragEnabled(): Boolean = false

        /**
         * Runs when the drag ends and undoes the tint from startDragOnLongClick. It puts back the
         * saved background or, if the row had none, a transparent one.
         */
        override fun clearView(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
        ) {
            super.clearView(recyclerView, viewHolder)
            if (savedBackground != null) {
                viewHolder.itemView.background = savedBackground!!
            } else {
                viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT)
            }
        }

        fun setSavedBackground(savedBackground: Drawable?) {
            this.savedBackground = savedBackground
        }
    }

    companion object {

        private fun onCheckedChanged(
            part: ScheduleCategoryPart,
            holder: ViewHolder,
            button: CompoundButton,
            isChecked: Boolean,
        ) {
            // The position is looked up when the event fires, not captured at bind time, so it
            // stays correct after swaps or diff updates.
            val position = part.getPositionInPart(holder)
            val data = part.data[position]
            // Writes the new state into the item itself before telling checkedListener.
            data.setBlack(!isChecked)
            part.checkedListener?.invoke(data, isChecked)
        }

        private fun onItemLongClick(part: ScheduleCategoryPart, holder: ViewHolder, v: View): Boolean {
            // Without a listener, the long press is not consumed.
            return if (part.longClickListener != null) {
                val position = part.getPositionInPart(holder)
                return part.longClickListener!!(position, v)
            } else {
                false
            }
        }

        private fun toggleChecked(
            holder: ViewHolder,
            v: View,
        ) {
            holder.checkBox.isChecked = !holder.checkBox.isChecked
        }

        private fun startDragOnLongClick(
            part: ScheduleCategoryPart,
            holder: ViewHolder,
            color: Int,
            v: View,
        ): Boolean {
            part.itemTouchHelper.startDrag(holder)
            // The background is saved after startDrag but before the tint, so clearView can
            // restore the row as it was.
            part.dragCallback.setSavedBackground(holder.itemView.background)
            // An alpha of 25 out of 255 lays a faint wash of the category colour over the dragged
            // row.
            holder.itemView.setBackgroundColor(Color.argb(
                25,
                Color.red(color),
                Color.green(color),
                Color.blue(color)
            ))
            return true
        }
    }

    class DiffCallback(
        private val oldList: List<ScheduleCategory>,
        private val newList: List<ScheduleCategory>,
    ) : DiffUtil.Callback() {

        override fun getOldListSize(): Int = oldList.size

        override fun getNewListSize(): Int = newList.size

        /**
         * Rows match if their server ids are equal. Otherwise they match by id, but two ids below
         * 1 never match. For example, ids 0 and 0 give false, 7 and 7 give true, and 0 and 7 give
         * false.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val old = oldList[oldItemPosition]
            val new = newList[newItemPosition]
            if (old.getServerId() == new.getServerId()) {
                return true
            }
            return if (old.getId() < 1 && new.getId() < 1) false else old.getId() == new.getId()
        }

        /**
         * Only the name, the colour and isBlack decide whether a matched row needs rebinding.
         */
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val old = oldList[oldItemPosition]
            val new = newList[newItemPosition]
            return old.getName() == new.getName() && old.getColor() == new.getColor() &&
                old.isBlack() == new.isBlack()
        }
    }
}
