package cn.cynevik.calendar.android.plan.presenter;

import cn.cynevik.calendar.android.base.response.BaseView;
import cn.cynevik.calendar.android.plan.entity.PlanCategory;

import java.util.List;

/**
 * Receives PlanPresenter.loadPlanCategories results (widget settings, category pickers, quick create).
 */
public interface CategoryLoadListener extends BaseView {

    void loadPlanCategorysComplete(List<PlanCategory> cates);
}
