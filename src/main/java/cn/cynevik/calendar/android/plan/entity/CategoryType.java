package cn.cynevik.calendar.android.plan.entity;

/**
 * Ids of the built-in to-do lists of the newer screens and widgets (PlanCateIds there). They are the
 * ids CategoryListBuilder gives the built-in lists: collect box (收集箱) -3, next step -2, future -1,
 * collected (已收藏) 0; archived plans are moved to -4 by the auto-filing in PlanPresenter.autoFileFinishedPlans().
 * "All to-dos" is no stored list; widgets read it as every list but the archive.
 */
public interface CategoryType {

    Long ID_COLLECT_BOX = SpecialCategoryIds.ID_DRAFT;
    Long ID_NEXT_STEP = SpecialCategoryIds.ID_ARCHIVED;
    Long ID_FUTURE = SpecialCategoryIds.ID_UNCATEGORIZED;
    Long ID_COLLECTED = SpecialCategoryIds.ID_DEFAULT;
    Long ID_ARCHIVED = SpecialCategoryIds.ID_ALL;
    Long ID_ALL_TODO = -5L;
    /** The archive is the one list the widget category picker leaves out. */
    Long ID_WIDGET_EXCLUDED = ID_ARCHIVED;

    /** The list a new to-do goes to when none is chosen: the collect box, as Plan's default categoryId. */
    Long DEFAULT = ID_COLLECT_BOX;
}
