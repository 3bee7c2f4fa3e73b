/*
 * Orders plans by completeTime.time, latest first, by negating both values before comparing.
 */
package cn.cynevik.calendar.android.plan.detail

import cn.cynevik.calendar.android.plan.entity.Plan

class FinishTimeComparator : Comparator<Plan> {
    override fun compare(o1: Plan, o2: Plan): Int {
        return compareValues(-o1.completeTime.time, -o2.completeTime.time)
    }
}
