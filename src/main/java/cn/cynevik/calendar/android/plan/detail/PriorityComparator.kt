/*
 * Orders plans by priority descending, higher first, by comparing negated values.
 */
package cn.cynevik.calendar.android.plan.detail

import cn.cynevik.calendar.android.plan.entity.Plan

class PriorityComparator : Comparator<Plan> {
    override fun compare(o1: Plan, o2: Plan): Int {
        return compareValues(-o1.priority, -o2.priority)
    }

}
