/*
 * Implements PlanStore on greenDAO. Single-entity and batch writes go through RxDao wrappers of
 * the plan and category DAOs. Reads build greenDAO queries or raw SQL inside Observable.defer or
 * map, so the database is queried at subscription and again on every resubscription, not when the
 * method is called. Reads are narrowed to one account either by a sid argument or by
 * Account.getCurrentSid(). The query bodies here set no scheduler, so they run on the subscribing
 * thread unless the caller adds subscribeOn.
 */
package cn.cynevik.calendar.android.plan.store;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Pair;

import cn.cynevik.assistant.android.main.WMApplication;
import cn.cynevik.calendar.android.core.Account;
import cn.cynevik.calendar.android.dao.PlanCategoryDao;
import cn.cynevik.calendar.android.dao.PlanEntityDao;
import cn.cynevik.calendar.android.dao.rx2.NullStub;
import cn.cynevik.calendar.android.dao.rx2.RxDao;
import cn.cynevik.calendar.android.plan.entity.Plan;
import cn.cynevik.calendar.android.plan.entity.PlanCategory;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

/**
 * Plan and category storage on the application's DAO session. Where a query reads
 * Account.getCurrentSid(), it does so when the query body runs, not when the method is called.
 */
public class DbPlanStore implements PlanStore {

    /**
     * Used directly for the synchronous queries inside defer and map bodies, while planRxDao wraps
     * the same DAO for the Observable writes and loads.
     */
    private final PlanEntityDao planEntityDao;
    private final RxDao<Plan, Long> planRxDao;
    private final PlanCategoryDao categoryDao;
    private final RxDao<PlanCategory, Long> categoryRxDao;

    /**
     * Both DAOs come from the application's DAO session, so WMApplication.getInstance() and its
     * session must already be set up when a store is built.
     */
    public DbPlanStore() {
        planEntityDao = WMApplication.getInstance().getDaoSession().getPlanEntityDao();
        planRxDao = new RxDao<>(planEntityDao);
        categoryDao = WMApplication.getInstance().getDaoSession().getPlanCategoryDao();
        categoryRxDao = new RxDao<>(categoryDao);
    }

    @Override
    public Observable<Plan> insertPlan(Plan plan) {
        return planRxDao.insert(plan);
    }

    @Override
    public Observable<Iterable<Plan>> updatePlans(List<Plan> plans) {
        return planRxDao.updateInTx(plans);
    }

    @Override
    public Observable<NullStub> deletePlans(List<Plan> selectPlans) {
        return planRxDao.deleteInTx(selectPlans);
    }

    @Override
    public Observable<Plan> loadPlan(long planId) {
        return planRxDao.load(planId);
    }

    /**
     * The map body runs only when the result is subscribed, so the priority query and the row
     * update happen then; the same Plan object is changed in place and emitted.
     */
    @Override
    public Observable<Plan> updatePlanOrder(final Plan plan) {
        return Observable.just(plan).map(new Function<Plan, Plan>() {
            @Override
            public Plan apply(Plan plan) throws Exception {
                // Pin above the highest unfinished plan, or unpin when already pinned
                if (plan.getPriority() == 0) {
                    // Takes the unfinished plan with the highest TopLevel and sets this plan one
                    // above that plan's priority: if that plan has priority 3, this one gets 4.
                    // With no unfinished plan it starts at 1.
                    List<Plan> list = planEntityDao.queryBuilder().where(PlanEntityDao.Properties.Done.eq(false))
                            .orderDesc(PlanEntityDao.Properties.TopLevel).limit(1).build().list();
                    if (!list.isEmpty()) {
                        plan.setPriority(list.get(0).getPriority() + 1);
                    } else {
                        plan.setPriority(1);
                    }
                } else {
                    // Any nonzero priority counts as pinned and is reset to 0.
                    plan.setPriority(0);
                }
                // The new priority is written back by primary key before the plan is emitted, so
                // subscribers see the stored value.
                planEntityDao.update(plan);
                return plan;
            }
        });
    }

    @Override
    public Observable<List<Plan>> searchPlans(final String keyword, final String sid) {
        // An empty or null keyword gives an Observable that completes without emitting, not one
        // that emits an empty list, so a subscriber waiting for a list gets no onNext.
        if (TextUtils.isEmpty(keyword)) {
            return Observable.empty();
        }
        return Observable.defer(new Callable<ObservableSource<? extends List<Plan>>>() {
            @Override
            public ObservableSource<? extends List<Plan>> call() throws Exception {
                // The keyword sits between % wildcards for SQL LIKE, so any % or _ inside it also
                // acts as a wildcard. Unfinished plans come first (Done ascending), then higher
                // TopLevel first.
                return Observable.just(planEntityDao.queryBuilder()
                        .where(PlanEntityDao.Properties.Sid.eq(sid), PlanEntityDao.Properties.Content.like("%" + keyword + "%"))
                        .orderAsc(PlanEntityDao.Properties.Done)
                        .orderDesc(PlanEntityDao.Properties.TopLevel).list());
            }
        });
    }

    /**
     * The four where calls are joined with AND. The lt test is strict, so a plan whose
     * LastChildEndTime equals baseTime is not returned.
     */
    @Override
    public Observable<List<Plan>> queryPlansBySetTime(final long baseTime, final int isSetTime) {
        return Observable.defer(new Callable<ObservableSource<? extends List<Plan>>>() {
            @Override
            public ObservableSource<? extends List<Plan>> call() throws Exception {
                // This ignores any caller sid and uses Account.getCurrentSid(). baseTime is
                // checked against LastChildEndTime, and RepeatMode is checked against 0.
                return Observable.just(planEntityDao.queryBuilder()
                        .where(PlanEntityDao.Properties.Sid.eq(Account.getCurrentSid()))
                        .where(PlanEntityDao.Properties.IsSetTime.eq(isSetTime))
                        .where(PlanEntityDao.Properties.LastChildEndTime.lt(baseTime))
                        .where(PlanEntityDao.Properties.RepeatMode.gt(0)).list());
            }
        });
    }

    @Override
    public Observable<List<Plan>> queryPlansByType(int type, String sid, long categoryId) {
        // Each case builds its query only on subscription. For types 1 to 4, categoryId 0 selects
        // collected plans (IsCollect true) instead of category 0. Type 5 needs both the category
        // and IsCollect. Any type outside 1 to 5 returns null rather than an Observable, so
        // callers must pass one of these codes.
        switch (type) {
            case 2: // not done
                return Observable.defer(new Callable<ObservableSource<? extends List<Plan>>>() {
                    @Override
                    public ObservableSource<? extends List<Plan>> call() throws Exception {
                        QueryBuilder<Plan> builder = planEntityDao.queryBuilder()
                                .where(PlanEntityDao.Properties.Sid.eq(sid), PlanEntityDao.Properties.Done.eq(false));
                        if (categoryId == 0) {
                            builder.where(PlanEntityDao.Properties.IsCollect.eq(true));
                        } else {
                            builder.where(PlanEntityDao.Properties.CategoryId.eq(categoryId));
                        }
                        return Observable.just(builder.build().list());
                    }
                });

            case 3: // done
                return Observable.defer(new Callable<ObservableSource<? extends List<Plan>>>() {
                    @Override
                    public ObservableSource<? extends List<Plan>> call() throws Exception {
                        QueryBuilder<Plan> builder = planEntityDao.queryBuilder()
                                .where(PlanEntityDao.Properties.Sid.eq(sid), PlanEntityDao.Properties.Done.eq(true));
                        if (categoryId == 0) {
                            builder.where(PlanEntityDao.Properties.IsCollect.eq(true));
                        } else {
                            builder.where(PlanEntityDao.Properties.CategoryId.eq(categoryId));
                        }
                        return Observable.just(builder.build().list());
                    }
                });
            // Selects plans whose notify time is set (above 0) and lies before the moment of
            // subscription, with RepeatMode 0. Unlike types 2 and 3, the Done state is not
            // filtered.
            case 4:
                return Observable.defer(new Callable<ObservableSource<? extends List<Plan>>>() {
                    @Override
                    public ObservableSource<? extends List<Plan>> call() throws Exception {
                        QueryBuilder<Plan> builder = planEntityDao.queryBuilder()
                                .where(PlanEntityDao.Properties.Sid.eq(sid))
                                .where(PlanEntityDao.Properties.NotifyTime.gt(0))
                                .where(PlanEntityDao.Properties.NotifyTime.lt(System.currentTimeMillis()))
                                .where(PlanEntityDao.Properties.RepeatMode.eq(0));
                        if (categoryId == 0) {
                            builder.where(PlanEntityDao.Properties.IsCollect.eq(true));
                        } else {
                            builder.where(PlanEntityDao.Properties.CategoryId.eq(categoryId));
                        }
                        return Observable.just(builder.build().list());
                    }
                });
            case 5:
                return Observable.defer(new Callable<ObservableSource<? extends List<Plan>>>() {
                    @Override
                    public ObservableSource<? extends List<Plan>> call() throws Exception {
                        return Observable.just(planEntityDao.queryBuilder()
                                .where(PlanEntityDao.Properties.Sid.eq(sid))
                                .where(PlanEntityDao.Properties.CategoryId.eq(categoryId), PlanEntityDao.Properties.IsCollect.eq(true))
                                .build().list());
                    }
                });
            case 1:
                return queryPlansByCategory(sid, categoryId);
        }
        return null;
    }

    @Override
    public Observable<List<PlanCategory>> loadCategories() {
        return Observable.defer(new Callable<ObservableSource<? extends List<PlanCategory>>>() {
            @Override
            public ObservableSource<? extends List<PlanCategory>> call() throws Exception {
                return Observable.just(categoryDao.queryBuilder()
                        .where(PlanCategoryDao.Properties.Sid.eq(Account.getCurrentSid())).list());
            }
        });
    }

    @Override
    public Observable<PlanCategory> insertCategory(PlanCategory newCategory) {
        return categoryRxDao.insert(newCategory);
    }

    /**
     * The caller's condition is ANDed with the current account's sid, so only that account's plans
     * are counted.
     */
    @Override
    public Observable<Long> countPlans(final WhereCondition condition) {
        return Observable.defer(new Callable<ObservableSource<? extends Long>>() {
            @Override
            public ObservableSource<? extends Long> call() throws Exception {
                return Observable.just(planEntityDao.queryBuilder().where(condition)
                        .where(PlanEntityDao.Properties.Sid.eq(Account.getCurrentSid())).count());
            }
        });
    }

    /**
     * Not part of PlanStore; queryPlansByType reaches it for type 1. RxJava 2 rejects a null item
     * in Observable.just, so a null sid throws NullPointerException at this call rather than
     * inside the stream. The query itself runs in map, on subscription.
     */
    public Observable<List<Plan>> queryPlansByCategory(final String sid, final long categoryId) {
        return Observable.just(sid).map(new Function<String, List<Plan>>() {
            @Override
            public List<Plan> apply(String sid) throws Exception {
                QueryBuilder<Plan> builder = planEntityDao.queryBuilder()
                        .where(PlanEntityDao.Properties.Sid.eq(sid));
                if (categoryId == 0) {
                    builder.where(PlanEntityDao.Properties.IsCollect.eq(true));
                } else {
                    builder.where(PlanEntityDao.Properties.CategoryId.eq(categoryId));
                }
                return builder.list();
            }
        });
    }

    @Override
    public Observable<PlanCategory> loadCategory(final long id) {
        return Observable.defer(new Callable<ObservableSource<? extends PlanCategory>>() {
            @Override
            public ObservableSource<? extends PlanCategory> call() throws Exception {
                // unique() returns null when no row matches and throws when more than one does. A
                // category that belongs to another account is treated as missing, so the
                // Observable completes empty.
                PlanCategory category = categoryDao.queryBuilder()
                        .where(PlanCategoryDao.Properties.Id.eq(id))
                        .where(PlanCategoryDao.Properties.Sid.eq(Account.getCurrentSid())).unique();
                return category == null ? Observable.<PlanCategory>empty() : Observable.just(category);
            }
        });
    }

    @Override
    public Observable<PlanCategory> updateCategory(PlanCategory category) {
        return categoryRxDao.update(category);
    }

    @Override
    public Observable<NullStub> deleteCategory(PlanCategory category) {
        return categoryRxDao.delete(category);
    }

    @Override
    public Observable<PlanCategory> loadCategoryByType(final int type) {
        return Observable.defer(new Callable<ObservableSource<? extends PlanCategory>>() {
            @Override
            public ObservableSource<? extends PlanCategory> call() throws Exception {
                // Looks up the single category with this BelongType for the current account. A
                // missing one gives an empty Observable, as in loadCategory.
                PlanCategory category = categoryDao.queryBuilder()
                        .where(PlanCategoryDao.Properties.BelongType.eq(type),
                                PlanCategoryDao.Properties.Sid.eq(Account.getCurrentSid())).unique();
                return category == null ? Observable.<PlanCategory>empty() : Observable.just(category);
            }
        });
    }

    @Override
    public Observable<List<Plan>> queryPlans(final WhereCondition... condition) {
        return Observable.defer(new Callable<ObservableSource<? extends List<Plan>>>() {
            @Override
            public ObservableSource<? extends List<Plan>> call() throws Exception {
                QueryBuilder<Plan> builder = planEntityDao.queryBuilder();
                for (int i = 0; i < condition.length; i++) {
                    builder.where(condition[i]);
                }
                builder.where(PlanEntityDao.Properties.Sid.eq(Account.getCurrentSid()));
                return Observable.just(builder.build().list());
            }
        });
    }

    @Override
    public Observable<List<String>> loadFinishedYears() {
        return Observable.defer(new Callable<ObservableSource<? extends List<String>>>() {
            @Override
            public ObservableSource<? extends List<String>> call() throws Exception {
                // FINISH_TIME is divided by 1000 because SQLite's unixepoch modifier takes
                // seconds. strftime('%Y') then gives a four-digit year in UTC, since no localtime
                // modifier is passed. Only rows with FILED = 1 and DONE = 1 count, and DISTINCT
                // keeps each year once, newest first.
                Cursor cursor = WMApplication.getInstance().getDaoSession().getDatabase().rawQuery("SELECT DISTINCT strftime('%Y',FINISH_TIME/1000,'unixepoch') t FROM PLAN_ENTITY WHERE SID = ? and FILED = 1 and DONE =1 order by t desc",
                        new String[]{Account.getCurrentSid()});
                ArrayList<String> years = new ArrayList<>();
                while (cursor.moveToNext()) {
                    String year = cursor.getString(0);
                    // A null FINISH_TIME makes strftime return NULL. getString reads that as null,
                    // and this check drops it.
                    if (!TextUtils.isEmpty(year)) {
                        years.add(year);
                    }
                }
                cursor.close();
                return Observable.just(years);
            }
        });
    }

    @Override
    public Observable<List<Pair<Long, Integer>>> countPlansByCategory() {
        return Observable.defer(new Callable<ObservableSource<? extends List<Pair<Long, Integer>>>>() {
            @Override
            public ObservableSource<? extends List<Pair<Long, Integer>>> call() throws Exception {
                // The IN subquery keeps category ids at or below 0, so the outer query counts
                // plans only for those ids, one row per id. For example, rows with CATEGORY_ID 0,
                // 0, -1 and 5 give (0, 2) and (-1, 1). A NULL CATEGORY_ID fails <= 0 and is left
                // out. There is no SID condition, so rows of every account are counted.
                Cursor cursor = WMApplication.getInstance().getDaoSession().getDatabase().rawQuery("SELECT CATEGORY_ID, count(*) num FROM PLAN_ENTITY WHERE CATEGORY_ID in " +
                        " (SELECT CATEGORY_ID FROM PLAN_ENTITY where CATEGORY_ID <= 0 GROUP by CATEGORY_ID) GROUP by CATEGORY_ID", new String[]{});
                ArrayList<Pair<Long, Integer>> list = new ArrayList<>();
                while (cursor.moveToNext()) {
                    Long categoryId = cursor.getLong(0);
                    int num = cursor.getInt(1);
                    list.add(new Pair<>(categoryId, num));
                }
                cursor.close();
                return Observable.just(list);
            }
        });
    }
}
