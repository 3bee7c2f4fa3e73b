package cn.cynevik.calendar.android.plan.detail

import cn.cynevik.calendar.android.plan.adapter.PlanTypeItemAdapter

object MoveToEndFunction {


    /**
     * Moves one plan to the end of the undone section: just before the first done plan, or to the
     * end if no plan is done.
     */
    fun moveToEnd(adapter: PlanTypeItemAdapter, position: Int) {
        // The plan leaves adapter.items before the done index is searched, so that index is
        // counted without it.
        val plan = adapter.items.removeAt(position)
        adapter.removeItem(position, false)
        var index = -1

        for ((i, p) in adapter.items.withIndex()) {
            if (p.done) {
                index = i
                break
            }
        }
        if (index == -1) {
            index = adapter.items.size
        }

        // Example: with [u, u, u, d, d] and position 0, the first done plan is at 2 after removal,
        // giving [u, u, x, d, d].
        adapter.items.add(index, plan)
        adapter.addItem(plan, false, index)
    }

}
