package cn.cynevik.calendar.android.plan.store;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Pair;

import cn.cynevik.calendar.android.WMApplication;
import cn.cynevik.calendar.android.core.Account;
import cn.cynevik.calendar.android.dao.PlanCategoryDao;
import cn.cynevik.calendar.android.dao.PlanEntityDao;
import cn.cynevik.calendar.android.dao.rx2.NullStub;
import cn.cynevik.calendar.android.dao.rx2.RxDao;
import cn.cynevik.calendar.android.plan.entity.Plan;
import cn.cynevik.calendar.android.plan.entity.PlanCategory;

import io.reactivex.d.f;
import io.reactivex.i_2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.a.e.j;
import org.greenrobot.a.e.l;

/**
 * Plan and category storage on the application's DAO session. Where a query reads
 * Account.getServerHost(), it does so when the query body runs, not when the method is called.
 */
public class DbPlanStore implements PlanStore {

    private final PlanEntityDao planEntityDao;
    private final RxDao<Plan, Long> planRxDao;
    private final PlanCategoryDao categoryDao;
    private final RxDao<PlanCategory, Long> categoryRxDao;

    /**
     * Both DAOs come from the application-wide session, so WMApplication.getInstance() must
     * already be set up before this store is built.
     */
    public DbPlanStore() {
        planEntityDao = WMApplication.getInstance().getDaoSession().getPlanEntityDao();
        planRxDao = new RxDao<>(planEntityDao);
        categoryDao = WMApplication.getInstance().getDaoSession().getPlanCategoryDao();
        categoryRxDao = new RxDao<>(categoryDao);
    }

    @Override
    public i_2<Plan> insertPlan(Plan plan) {
        return planRxDao.insert(plan);
    }

    @Override
    public i_2<Iterable<Plan>> updatePlans(List<Plan> plans) {
        return planRxDao.updateInTx(plans);
    }

    @Override
    public i_2<NullStub> deletePlans(List<Plan> selectPlans) {
        return planRxDao.deleteInTx(selectPlans);
    }

    @Override
    public i_2<Plan> loadPlan(long planId) {
        return planRxDao.load(planId);
    }

    /**
     * A priority of 0 means not pinned. The plan passed in is changed in place and written with a
     * plain update, so the caller's instance carries the new priority.
     */
    @Override
    public i_2<Plan> updatePlanOrder(final Plan plan) {
        return i_2.a(plan).b(new f<Plan, Plan>() {
            @Override
            public Plan a(Plan plan) throws Exception {
                // Pin above the highest unfinished plan, or unpin when already pinned
                if (plan.getPriority() == 0) {
                    List<Plan> list = planEntityDao.queryBuilder().a(PlanEntityDao.Properties.Done.a(false))
                            .b(PlanEntityDao.Properties.TopLevel).a(1).a().c();
                    if (!list.isEmpty()) {
                        // The new priority is one above the first row's priority. If that row
                        // holds 3, this plan gets 4.
                        plan.setPriority(list.get(0).getPriority() + 1);
                    } else {
                        // With no unfinished plans, pinning starts at 1.
                        plan.setPriority(1);
                    }
                } else {
                    plan.setPriority(0);
                }
                planEntityDao.update(plan);
                return plan;
            }
        });
    }

    @Override
    public i_2<List<Plan>> searchPlans(final String keyword, final String sid) {
        // An empty or null keyword returns at once and never touches the database.
        if (TextUtils.isEmpty(keyword)) {
            return i_2.b();
        }
        return i_2.a(new Callable<io.reactivex.l<? extends List<Plan>>>() {
            @Override
            public io.reactivex.l<? extends List<Plan>> call() throws Exception {
                // The keyword is wrapped in % on both sides so it matches anywhere in Content. For
                // example, "milk" becomes "%milk%".
                return i_2.a(planEntityDao.queryBuilder()
                        .a(PlanEntityDao.Properties.Sid.a((Object) sid), PlanEntityDao.Properties.Content.a("%" + keyword + "%"))
                        .a(PlanEntityDao.Properties.Done)
                        .b(PlanEntityDao.Properties.TopLevel).d());
            }
        });
    }

    @Override
    public i_2<List<Plan>> queryPlansBySetTime(final long baseTime, final int isSetTime) {
        return i_2.a(new Callable<io.reactivex.l<? extends List<Plan>>>() {
            @Override
            public io.reactivex.l<? extends List<Plan>> call() throws Exception {
                // This ignores any caller sid and uses Account.getServerHost(). baseTime is
                // checked against LastChildEndTime, and RepeatMode is checked against 0.
                return i_2.a(planEntityDao.queryBuilder()
                        .a(PlanEntityDao.Properties.Sid.a((Object) Account.getServerHost()))
                        .a(PlanEntityDao.Properties.IsSetTime.a(isSetTime))
                        .a(PlanEntityDao.Properties.LastChildEndTime.d(baseTime))
                        .a(PlanEntityDao.Properties.RepeatMode.c(0)).d());
            }
        });
    }

    @Override
    public i_2<List<Plan>> queryPlansByType(int type, String sid, long categoryId) {
        switch (type) {
            case 2: // not done
                return i_2.a(new Callable<io.reactivex.l<? extends List<Plan>>>() {
                    @Override
                    public io.reactivex.l<? extends List<Plan>> call() throws Exception {
                        j builder = planEntityDao.queryBuilder()
                                .a(PlanEntityDao.Properties.Sid.a((Object) sid), PlanEntityDao.Properties.Done.a(false));
                        // A categoryId of 0 means the collected view, so IsCollect takes the place
                        // of the CategoryId condition. Cases 3 and 4 and queryPlansByCategory
                        // repeat this rule.
                        if (categoryId == 0) {
                            builder.a(PlanEntityDao.Properties.IsCollect.a(true));
                        } else {
                            builder.a(PlanEntityDao.Properties.CategoryId.a(categoryId));
                        }
                        return i_2.a(builder.a().c());
                    }
                });

            case 3: // done
                return i_2.a(new Callable<io.reactivex.l<? extends List<Plan>>>() {
                    @Override
                    public io.reactivex.l<? extends List<Plan>> call() throws Exception {
                        j builder = planEntityDao.queryBuilder()
                                .a(PlanEntityDao.Properties.Sid.a((Object) sid), PlanEntityDao.Properties.Done.a(true));
                        if (categoryId == 0) {
                            builder.a(PlanEntityDao.Properties.IsCollect.a(true));
                        } else {
                            builder.a(PlanEntityDao.Properties.CategoryId.a(categoryId));
                        }
                        return i_2.a(builder.a().c());
                    }
                });
            case 4:
                return i_2.a(new Callable<io.reactivex.l<? extends List<Plan>>>() {
                    @Override
                    public io.reactivex.l<? extends List<Plan>> call() throws Exception {
                        // System.currentTimeMillis() is read inside call(), so the time bound is
                        // taken when the query body runs.
                        j builder = planEntityDao.queryBuilder()
                                .a(PlanEntityDao.Properties.Sid.a((Object) sid))
                                .a(PlanEntityDao.Properties.NotifyTime.c(0))
                                .a(PlanEntityDao.Properties.NotifyTime.d(System.currentTimeMillis()))
                                .a(PlanEntityDao.Properties.RepeatMode.a(0));
                        if (categoryId == 0) {
                            builder.a(PlanEntityDao.Properties.IsCollect.a(true));
                        } else {
                            builder.a(PlanEntityDao.Properties.CategoryId.a(categoryId));
                        }
                        return i_2.a(builder.a().c());
                    }
                });
            case 5:
                return i_2.a(new Callable<io.reactivex.l<? extends List<Plan>>>() {
                    @Override
                    public io.reactivex.l<? extends List<Plan>> call() throws Exception {
                        // Unlike the other cases, CategoryId and IsCollect are passed together in
                        // one call instead of being chosen by whether categoryId is 0.
                        return i_2.a(planEntityDao.queryBuilder()
                                .a(PlanEntityDao.Properties.Sid.a((Object) sid))
                                .a(PlanEntityDao.Properties.CategoryId.a(categoryId), PlanEntityDao.Properties.IsCollect.a(true))
                                .a().c());
                    }
                });
            case 1:
                return queryPlansByCategory(sid, categoryId);
        }
        // Any type other than 1 to 5 returns null, so callers must pass one of those values.
        return null;
    }

    @Override
    public i_2<List<PlanCategory>> loadCategories() {
        return i_2.a(new Callable<io.reactivex.l<? extends List<PlanCategory>>>() {
            @Override
            public io.reactivex.l<? extends List<PlanCategory>> call() throws Exception {
                return i_2.a(categoryDao.queryBuilder()
                        .a(PlanCategoryDao.Properties.Sid.a((Object) Account.getServerHost())).d());
            }
        });
    }

    @Override
    public i_2<PlanCategory> insertCategory(PlanCategory newCategory) {
        return categoryRxDao.insert(newCategory);
    }

    @Override
    public i_2<Long> countPlans(final l condition) {
        return i_2.a(new Callable<io.reactivex.l<? extends Long>>() {
            @Override
            public io.reactivex.l<? extends Long> call() throws Exception {
                // The caller's condition is paired with the current account's Sid condition.
                return i_2.a(planEntityDao.queryBuilder().a(condition)
                        .a(PlanEntityDao.Properties.Sid.a((Object) Account.getServerHost())).f());
            }
        });
    }

    /**
     * This is case 1 of queryPlansByType. Unlike cases 2 and 3, it adds no Done condition, so it
     * includes both done and unfinished plans.
     */
    public i_2<List<Plan>> queryPlansByCategory(final String sid, final long categoryId) {
        return i_2.a(sid).b(new f<String, List<Plan>>() {
            @Override
            public List<Plan> a(String sid) throws Exception {
                j builder = planEntityDao.queryBuilder()
                        .a(PlanEntityDao.Properties.Sid.a((Object) sid));
                if (categoryId == 0) {
                    builder.a(PlanEntityDao.Properties.IsCollect.a(true));
                } else {
                    builder.a(PlanEntityDao.Properties.CategoryId.a(categoryId));
                }
                return builder.d();
            }
        });
    }

    @Override
    public i_2<PlanCategory> loadCategory(final long id) {
        return i_2.a(new Callable<io.reactivex.l<? extends PlanCategory>>() {
            @Override
            public io.reactivex.l<? extends PlanCategory> call() throws Exception {
                // The id is paired with the current account's Sid, so an id belonging to another
                // account is not matched by Sid.
                return i_2.a(categoryDao.queryBuilder()
                        .a(PlanCategoryDao.Properties.Id.a(id))
                        .a(PlanCategoryDao.Properties.Sid.a((Object) Account.getServerHost())).e());
            }
        });
    }

    @Override
    public i_2<PlanCategory> updateCategory(PlanCategory category) {
        return categoryRxDao.update(category);
    }

    @Override
    public i_2<NullStub> deleteCategory(PlanCategory category) {
        return categoryRxDao.delete(category);
    }

    @Override
    public i_2<PlanCategory> loadCategoryByType(final int type) {
        return i_2.a(new Callable<io.reactivex.l<? extends PlanCategory>>() {
            @Override
            public io.reactivex.l<? extends PlanCategory> call() throws Exception {
                return i_2.a(categoryDao.queryBuilder()
                        .a(PlanCategoryDao.Properties.BelongType.a(type),
                                PlanCategoryDao.Properties.Sid.a((Object) Account.getServerHost())).e());
            }
        });
    }

    @Override
    public i_2<List<Plan>> queryPlans(final l... condition) {
        return i_2.a(new Callable<io.reactivex.l<? extends List<Plan>>>() {
            @Override
            public io.reactivex.l<? extends List<Plan>> call() throws Exception {
                j builder = planEntityDao.queryBuilder();
                for (int i = 0; i < condition.length; i++) {
                    builder.a(condition[i]);
                }
                // Caller conditions go in first, in array order, and the Sid condition is always
                // appended. An empty array leaves only the Sid condition.
                builder.a(PlanEntityDao.Properties.Sid.a((Object) Account.getServerHost()));
                return i_2.a(builder.a().c());
            }
        });
    }

    @Override
    public i_2<List<String>> loadFinishedYears() {
        return i_2.a(new Callable<io.reactivex.l<? extends List<String>>>() {
            @Override
            public io.reactivex.l<? extends List<String>> call() throws Exception {
                // FINISH_TIME is divided by 1000 before 'unixepoch', so it is read as
                // milliseconds: 86400000 becomes 86400 seconds, giving "1970". strftime works in
                // UTC, so year boundaries follow UTC, not local time. Only rows with FILED = 1 and
                // DONE = 1 count, and years come newest first.
                Cursor cursor = WMApplication.getInstance().getDaoSession().getDatabase().a("SELECT DISTINCT strftime('%Y',FINISH_TIME/1000,'unixepoch') t FROM PLAN_ENTITY WHERE SID = ? and FILED = 1 and DONE =1 order by t desc",
                        new String[]{Account.getServerHost()});
                ArrayList<String> years = new ArrayList<>();
                while (cursor.moveToNext()) {
                    String year = cursor.getString(0);
                    // A null FINISH_TIME makes strftime return null, and that row is skipped here.
                    if (!TextUtils.isEmpty(year)) {
                        years.add(year);
                    }
                }
                cursor.close();
                return i_2.a(years);
            }
        });
    }

    @Override
    public i_2<List<Pair<Long, Integer>>> countPlansByCategory() {
        return i_2.a(new Callable<io.reactivex.l<? extends List<Pair<Long, Integer>>>>() {
            @Override
            public io.reactivex.l<? extends List<Pair<Long, Integer>>> call() throws Exception {
                // Only category ids of 0 or below are counted. The query has no SID condition, so
                // rows from every account are included. Each pair is (category id, plan count).
                Cursor cursor = WMApplication.getInstance().getDaoSession().getDatabase().a("SELECT CATEGORY_ID, count(*) num FROM PLAN_ENTITY WHERE CATEGORY_ID in " +
                        " (SELECT CATEGORY_ID FROM PLAN_ENTITY where CATEGORY_ID <= 0 GROUP by CATEGORY_ID) GROUP by CATEGORY_ID", new String[]{});
                ArrayList<Pair<Long, Integer>> list = new ArrayList<>();
                while (cursor.moveToNext()) {
                    Long categoryId = cursor.getLong(0);
                    int num = cursor.getInt(1);
                    list.add(new Pair<>(categoryId, num));
                }
                cursor.close();
                return i_2.a(list);
            }
        });
    }
}
