/*
 * Reorders shortcuts by horizontal drag: onMove shifts the item within the
 * HomeCardShortcutItemAdapter's data list, onSelectedChanged dims the picked row to 70% alpha, and
 * clearView restores full opacity and passes the final list to onOrderChanged when set.
 * getMovementFlags allows only LEFT and RIGHT drags and no swipe.
 */
package cn.cynevik.assistant.android.more

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import java.util.Collections

class HomeCardShortcutDragItemCallback : ItemTouchHelper.Callback() {

    private var onOrderChanged: ((notes: List<ShortcutItem>) -> Unit)? = null

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        viewHolder.itemView.alpha = 1F
        val adapter = recyclerView.adapter as HomeCardShortcutItemAdapter
        val items = adapter.data
        onOrderChanged?.invoke(items)
    }

    override fun onMove(
        recyclerView: RecyclerView,
        fromHolder: RecyclerView.ViewHolder,
        toHolder: RecyclerView.ViewHolder,
    ): Boolean {
        val fromPosition = fromHolder.adapterPosition
        val toPosition = toHolder.adapterPosition
        val adapter = recyclerView.adapter as HomeCardShortcutItemAdapter
        val data = adapter.data
        // Moving 3 to 0 swaps (3,2), (2,1), (1,0): the item lands at 0 and the old items 0 to 2
        // shift right by one.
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
        // When the drag ends the holder is null, so this does nothing and clearView resets alpha.
        holder?.itemView?.alpha = 0.7F
    }

    override fun getMovementFlags(
        recyclerView: RecyclerView,
        holder: RecyclerView.ViewHolder,
    ): Int {
        val flag = ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
        return makeMovementFlags(flag, 0)
    }

    override fun onSwiped(holder: RecyclerView.ViewHolder, direction: Int) {

    }

}
