/*
 * Reorders home cards by vertical drag: onMove shifts the item inside the HomeCardItemAdapter's
 * data list as it crosses rows, onSelectedChanged dims the picked row, and clearView restores
 * opacity and passes the final list to onOrderChanged when that is set. Swiping is off, as
 * getMovementFlags gives 0 swipe flags.
 */
package cn.cynevik.assistant.android.more

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import java.util.Collections

class HomeCardDragItemCallback : ItemTouchHelper.Callback() {

    private var onOrderChanged: ((notes: List<PlanCategory>) -> Unit)? = null

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        viewHolder.itemView.alpha = 1F
        // The cast fails with any other adapter attached to the RecyclerView.
        val adapter = recyclerView.adapter as HomeCardItemAdapter
        val notes = adapter.data
        onOrderChanged?.invoke(notes)
    }

    override fun onMove(
        recyclerView: RecyclerView,
        fromHolder: RecyclerView.ViewHolder,
        toHolder: RecyclerView.ViewHolder,
    ): Boolean {
        val fromPosition = fromHolder.adapterPosition
        val toPosition = toHolder.adapterPosition
        val adapter = recyclerView.adapter as HomeCardItemAdapter
        val data = adapter.data
        // Adjacent swaps shift the item rather than exchange two: moving 1 to 3 swaps (1,2) then
        // (2,3), so the old items 2 and 3 each move up one.
        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition) {
                Collections.swap(data, i, i + 1)
            }
        } else {
            for (i in fromPosition downTo toPosition + 1) {
                Collections.swap(data, i, i - 1)
            }
        }
        adapter.notifyItemMoved(fromPosition, toPosition)
        return true
    }

    override fun onSelectedChanged(holder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(holder, actionState)
        holder?.itemView?.alpha = 0.7F
    }

    override fun getMovementFlags(
        recyclerView: RecyclerView,
        holder: RecyclerView.ViewHolder,
    ): Int {
        val flag = ItemTouchHelper.UP or ItemTouchHelper.DOWN
        return makeMovementFlags(flag, 0)
    }

    override fun onSwiped(holder: RecyclerView.ViewHolder, direction: Int) {

    }

}
