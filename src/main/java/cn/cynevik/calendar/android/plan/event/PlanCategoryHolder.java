package cn.cynevik.calendar.android.plan.event;

import cn.cynevik.calendar.android.plan.entity.PlanCategory;

/**
 * No constructor or setter assigns category, so getCategory always returns null.
 */
public final class PlanCategoryHolder {
    private PlanCategory category;

    public final PlanCategory getCategory() {
        return category;
    }
}
