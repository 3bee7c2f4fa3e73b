package cn.cynevik.calendar.android.plan.event;

import cn.cynevik.calendar.android.plan.entity.PlanCategory;

/**
 * The list picked on the category picker (PlanMoveCategoryActivity) for the older detail screens.
 */
public final class PlanCategoryHolder {
    private PlanCategory category;

    public PlanCategoryHolder(PlanCategory category) {
        this.category = category;
    }

    public final PlanCategory getCategory() {
        return category;
    }
}
