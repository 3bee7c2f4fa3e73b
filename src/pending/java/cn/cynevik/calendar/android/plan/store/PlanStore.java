package cn.cynevik.calendar.android.plan.store;

import android.util.Pair;

import cn.cynevik.calendar.android.dao.rx2.NullStub;
import cn.cynevik.calendar.android.plan.entity.Plan;
import cn.cynevik.calendar.android.plan.entity.PlanCategory;

import io.reactivex.i_2;

import java.util.List;

import org.greenrobot.a.e.l;

/**
 * Most implementations scope reads to an account Sid. This comes either from the caller's sid
 * argument or from Account.getServerHost().
 */
public interface PlanStore {

    /**
     * DbPlanStore compares the first argument with LastChildEndTime, so pass a time value here,
     * not a category id.
     */
    i_2<List<Plan>> queryPlansBySetTime(long categoryId, int isSetTime);

    /**
     * Type 1 is by category, 2 not done, 3 done, and 4 and 5 apply further filters. A categoryId
     * of 0 stands for collected plans.
     */
    i_2<List<Plan>> queryPlansByType(int type, String sid, long categoryId);

    i_2<List<PlanCategory>> loadCategories();

    i_2<PlanCategory> insertCategory(PlanCategory newCategory);

    i_2<Long> countPlans(l condition);

    i_2<PlanCategory> loadCategory(long categoryId);

    i_2<PlanCategory> updateCategory(PlanCategory category);

    i_2<NullStub> deleteCategory(PlanCategory category);

    i_2<PlanCategory> loadCategoryByType(int type);

    i_2<List<Plan>> queryPlans(l... condition);

    i_2<List<String>> loadFinishedYears();

    i_2<List<Pair<Long, Integer>>> countPlansByCategory();

    i_2<Plan> insertPlan(Plan plan);

    i_2<Iterable<Plan>> updatePlans(List<Plan> selectPlans);

    i_2<NullStub> deletePlans(List<Plan> selectPlans);

    i_2<Plan> loadPlan(long planId);

    i_2<Plan> updatePlanOrder(Plan plan);

    i_2<List<Plan>> searchPlans(String keyword, String account);
}
