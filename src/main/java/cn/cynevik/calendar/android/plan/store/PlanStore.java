/*
 * Declares the Observable-returning operations on plans and their categories. DbPlanStore runs
 * them against the DAO session. ReminderPlanStore wraps another PlanStore and adds reminder and
 * notice work to plan inserts, updates and deletes, passing the rest straight through.
 */
package cn.cynevik.calendar.android.plan.store;

import android.util.Pair;

import cn.cynevik.calendar.android.dao.rx2.NullStub;
import cn.cynevik.calendar.android.plan.entity.Plan;
import cn.cynevik.calendar.android.plan.entity.PlanCategory;

import io.reactivex.Observable;

import java.util.List;

import org.greenrobot.greendao.query.WhereCondition;

/**
 * Most implementations scope reads to an account Sid. This comes either from the caller's sid
 * argument or from Account.getCurrentSid().
 */
public interface PlanStore {

    /**
     * DbPlanStore compares baseTime with LastChildEndTime.
     */
    Observable<List<Plan>> queryPlansBySetTime(long baseTime, int isSetTime);

    /**
     * In DbPlanStore, type 1 is all plans of a category, 2 is unfinished, 3 is done, 4 is
     * non-repeating plans whose notify time has passed, and 5 is collected plans of a category;
     * any other value returns null.
     */
    Observable<List<Plan>> queryPlansByType(int type, String sid, long categoryId);

    Observable<List<PlanCategory>> loadCategories();

    Observable<PlanCategory> insertCategory(PlanCategory newCategory);

    Observable<Long> countPlans(WhereCondition condition);

    Observable<PlanCategory> loadCategory(long categoryId);

    Observable<PlanCategory> updateCategory(PlanCategory category);

    Observable<NullStub> deleteCategory(PlanCategory category);

    Observable<PlanCategory> loadCategoryByType(int type);

    /**
     * All conditions are joined with AND.
     */
    Observable<List<Plan>> queryPlans(WhereCondition... condition);

    Observable<List<String>> loadFinishedYears();

    /**
     * Each pair holds a category id and its plan count.
     */
    Observable<List<Pair<Long, Integer>>> countPlansByCategory();

    Observable<Plan> insertPlan(Plan plan);

    Observable<Iterable<Plan>> updatePlans(List<Plan> selectPlans);

    Observable<NullStub> deletePlans(List<Plan> selectPlans);

    Observable<Plan> loadPlan(long planId);

    Observable<Plan> updatePlanOrder(Plan plan);

    Observable<List<Plan>> searchPlans(String keyword, String sid);
}
