/*
 * Immutable holder of one PlanCategory, given at construction and read back through getCategory;
 * null is stored as given.
 */
package cn.cynevik.calendar.android.plan.event;

import cn.cynevik.calendar.android.plan.entity.PlanCategory;

public final class PlanCategoryWrapper {

    private final PlanCategory category;

    public PlanCategoryWrapper(PlanCategory cate) {
        this.category = cate;
    }

    public final PlanCategory getCategory() {
        return category;
    }

}
