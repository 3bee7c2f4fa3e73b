/*
 * Orders plans by creation time, earliest first, comparing createTime.time values.
 */
package cn.cynevik.calendar.android.plan.detail

import cn.cynevik.calendar.android.plan.entity.Plan

class CreateTimeComparator : Comparator<Plan> {
    override fun compare(o1: Plan, o2: Plan): Int {
        return compareValues(o1.createTime.time, o2.createTime.time)
    }
}
