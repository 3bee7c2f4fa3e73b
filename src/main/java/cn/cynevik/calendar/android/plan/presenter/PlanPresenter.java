/*
 * Connects a view to ReminderPlanStore for plans and to-do lists: each public method builds a
 * store observable, and its result goes to whichever listener interface the view implements. The
 * constructor resolves those listeners once from the view, and the callbacks then reach them and
 * the store through the getters. Most methods hand the observable and a Kotlin Function1 callback
 * to the inherited execute, and several register the returned disposable. createDueRepeatChildren
 * drives the create*Child methods to make children of due repeating plans; updateRepeats,
 * createRepeats and deleteRepeats act on a series linked by remindId.
 */
package cn.cynevik.calendar.android.plan.presenter;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import android.annotation.SuppressLint;
import android.util.Log;

import cn.cynevik.assistant.android.main.WMApplication;
import cn.cynevik.calendar.android.core.Account;
import cn.cynevik.calendar.android.base.response.View2;
import cn.cynevik.calendar.android.base.response.RequestPresenter;
import cn.cynevik.calendar.android.dao.PlanEntityDao;
import cn.cynevik.calendar.android.dao.rx2.NullStub;
import cn.cynevik.calendar.android.more.settings.AppSettings;
import cn.cynevik.calendar.android.plan.entity.Plan;
import cn.cynevik.calendar.android.plan.entity.PlanCategory;
import cn.cynevik.calendar.android.plan.entity.SpecialCategoryIds;
import cn.cynevik.calendar.android.plan.store.ReminderPlanStore;
import cn.cynevik.calendar.android.plan.util.DateCalculator;
import cn.cynevik.calendar.android.util.DateUtils;

import io.reactivex.Observable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 计划的数据绑定层
 */
public final class PlanPresenter extends RequestPresenter implements PlanListeners.PlanOperations {

    /**
     * Every query and save goes through this store. The local callback classes and anonymous
     * functions below reach it through getRepository() on PlanPresenter.this.
     */
    private final ReminderPlanStore repository;

    public final ReminderPlanStore getRepository() {
        return repository;
    }

    /**
     * The getters return the listeners fixed in the constructor. Any of them may be null, and each
     * callback that uses one checks for null before calling it.
     */
    public final PlanListeners.OnPlanSelectedListener getInsertListener() {
        return insertListener;
    }

    public final PlanListeners.OnPlansLoadedListener getListListener() {
        return listListener;
    }

    public final PlanListeners.OnPlansMovedListener getSortListener() {
        return sortListener;
    }

    public final PlanListeners.OnPlansUpdatedListener getDeleteListener() {
        return deleteListener;
    }

    public final PlanListeners.OnPlanProgressListener getStickListener() {
        return stickListener;
    }

    public final PlanListeners.OnPlanChangedListener getDetailListener() {
        return detailListener;
    }

    public final PlanListeners.OnPlansChangedListener getCollectBoxListener() {
        return collectBoxListener;
    }

    public final PlanListeners.OnPlanGroupsLoadedListener getSearchListener() {
        return searchListener;
    }

    public final PlanListeners.OnTodosLoadedListener getCombinedListener() {
        return combinedListener;
    }

    public final PlanListeners.OnTodoAddedListener getCategoryAddListener() {
        return categoryAddListener;
    }

    public final PlanListeners.OnTodoChangedListener getCategoryLoadListener() {
        return categoryLoadListener;
    }

    public final PlanListeners.OnTodoRemovedListener getCategoryUpdateListener() {
        return categoryUpdateListener;
    }

    public final PlanListeners.OnRefreshListener getRefreshListener() {
        return refreshListener;
    }

    public final PlanListeners.OnPlanActionListener getMoveListener() {
        return moveListener;
    }

    public final PlanListeners.OnNamesLoadedListener getTimeListListener() {
        return timeListListener;
    }

    public final PlanListeners.OnFinishListener getDoneListener() {
        return doneListener;
    }

    /**
     * Each field holds the view itself cast to that interface, or null when the view does not
     * implement it. The fields are final and set only in the constructor, so a view that
     * implements an interface only later is never seen here.
     */
    private final PlanListeners.OnPlanSelectedListener insertListener;
    private final PlanListeners.OnPlansLoadedListener listListener;
    private final PlanListeners.OnPlansMovedListener sortListener;
    private final PlanListeners.OnPlansUpdatedListener deleteListener;
    private final PlanListeners.OnPlanProgressListener stickListener;
    private final PlanListeners.OnPlanChangedListener detailListener;
    private final PlanListeners.OnPlansChangedListener collectBoxListener;
    private final PlanListeners.OnPlanGroupsLoadedListener searchListener;
    private final PlanListeners.OnTodosLoadedListener combinedListener;
    private final PlanListeners.OnEmptyListener categoryRemoveListener;
    private final PlanListeners.OnTodoAddedListener categoryAddListener;
    private final PlanListeners.OnTodoChangedListener categoryLoadListener;
    private final PlanListeners.OnTodoRemovedListener categoryUpdateListener;
    private final PlanListeners.OnRefreshListener refreshListener;
    private final PlanListeners.OnPlanActionListener moveListener;
    private final PlanListeners.OnEventListener reminderListener;
    private final PlanListeners.OnNamesLoadedListener timeListListener;
    private final PlanListeners.OnFinishListener doneListener;

    /**
     * The casts read getView(), which is called only after super(view) has run. A view that
     * implements several listener interfaces fills several fields with the same object. For
     * example, a view implementing only OnPlansLoadedListener and OnFinishListener gets
     * listListener and doneListener set and every other field null, so results for all the other
     * methods are dropped.
     */
    public PlanPresenter(View2 view, ReminderPlanStore repository) {
        super(view);
        Intrinsics.checkParameterIsNotNull(repository, "repository");
        this.repository = repository;
        this.insertListener = (PlanListeners.OnPlanSelectedListener) (!(this.getView() instanceof PlanListeners.OnPlanSelectedListener) ? null : this.getView());
        this.listListener = (PlanListeners.OnPlansLoadedListener) (!(this.getView() instanceof PlanListeners.OnPlansLoadedListener) ? null : this.getView());
        this.sortListener = (PlanListeners.OnPlansMovedListener) (!(this.getView() instanceof PlanListeners.OnPlansMovedListener) ? null : this.getView());
        this.deleteListener = (PlanListeners.OnPlansUpdatedListener) (!(this.getView() instanceof PlanListeners.OnPlansUpdatedListener) ? null : this.getView());
        this.stickListener = (PlanListeners.OnPlanProgressListener) (!(this.getView() instanceof PlanListeners.OnPlanProgressListener) ? null : this.getView());
        this.detailListener = (PlanListeners.OnPlanChangedListener) (!(this.getView() instanceof PlanListeners.OnPlanChangedListener) ? null : this.getView());
        this.collectBoxListener = (PlanListeners.OnPlansChangedListener) (!(this.getView() instanceof PlanListeners.OnPlansChangedListener) ? null : this.getView());
        this.searchListener = (PlanListeners.OnPlanGroupsLoadedListener) (!(this.getView() instanceof PlanListeners.OnPlanGroupsLoadedListener) ? null : this.getView());
        this.combinedListener = (PlanListeners.OnTodosLoadedListener) (!(this.getView() instanceof PlanListeners.OnTodosLoadedListener) ? null : this.getView());
        this.categoryRemoveListener = (PlanListeners.OnEmptyListener) (!(this.getView() instanceof PlanListeners.OnEmptyListener) ? null : this.getView());
        this.categoryAddListener = (PlanListeners.OnTodoAddedListener) (!(this.getView() instanceof PlanListeners.OnTodoAddedListener) ? null : this.getView());
        this.categoryLoadListener = (PlanListeners.OnTodoChangedListener) (!(this.getView() instanceof PlanListeners.OnTodoChangedListener) ? null : this.getView());
        this.categoryUpdateListener = (PlanListeners.OnTodoRemovedListener) (!(this.getView() instanceof PlanListeners.OnTodoRemovedListener) ? null : this.getView());
        this.refreshListener = (PlanListeners.OnRefreshListener) (!(this.getView() instanceof PlanListeners.OnRefreshListener) ? null : this.getView());
        this.moveListener = (PlanListeners.OnPlanActionListener) (!(this.getView() instanceof PlanListeners.OnPlanActionListener) ? null : this.getView());
        this.reminderListener = (PlanListeners.OnEventListener) (!(this.getView() instanceof PlanListeners.OnEventListener) ? null : this.getView());
        this.timeListListener = (PlanListeners.OnNamesLoadedListener) (!(this.getView() instanceof PlanListeners.OnNamesLoadedListener) ? null : this.getView());
        this.doneListener = (PlanListeners.OnFinishListener) (!(this.getView() instanceof PlanListeners.OnFinishListener) ? null : this.getView());
    }

    private final Calendar calendar;

    /**
     * Moves plans that are done and not yet filed, with a category id greater than ID_ALL, into
     * ID_ALL with the archived flag once their finish time is older than the configured period,
     * then tells the done listener. The period comes from AppSettings and is read again on each
     * call.
     */
    @Override
    public void autoFileFinishedPlans() {

        final AppSettings settings = new AppSettings(WMApplication.getInstance());
        // With auto-filing off, nothing is queried and the done listener is not called.
        if (!settings.isAutoFiled()) {
            return;
        }
        final Calendar cal = Calendar.getInstance();
        // The float period splits into whole years and a fractional part, which becomes months and
        // is truncated. 1.5 subtracts 1 year and then 6 months; 0.25 subtracts 0 years and 3
        // months; 0.3 gives 3.6, truncated to 3 months. A fraction below 1/12 subtracts no months.
        final float filedYear = settings.getFiledYear();
        cal.add(Calendar.YEAR, -(int) filedYear);
        cal.add(Calendar.MONTH, -(int) ((filedYear - (int) filedYear) * 12));

        Intrinsics.checkExpressionValueIsNotNull(cal, "cal");
        // The cutoff is fixed here, before the query runs, and ExpiredPlanFilter keeps the plans
        // finished at or before it. With a period of 1, a plan finished 13 months ago is filed and
        // one finished 11 months ago is not.
        final long hisTimeMills = cal.getTimeInMillis();

        final Observable<Iterable<Plan>> observable = this.repository.queryPlans(PlanEntityDao.Properties.Done.eq(true),
                PlanEntityDao.Properties.Filed.eq(false),
                PlanEntityDao.Properties.CategoryId.gt(SpecialCategoryIds.ID_ALL)).map(new ExpiredPlanFilter(hisTimeMills)).flatMap((Function) new Function<List<Plan>, Observable<Iterable<Plan>>>() {
            @Override
            public Observable<Iterable<Plan>> apply(List<Plan> it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                // Each kept plan is changed in memory, and the whole batch then goes to a single
                // updatePlans call. The filter may leave an empty list; it is still passed to
                // updatePlans.
                for (Plan plan : it) {
                    Intrinsics.checkExpressionValueIsNotNull(plan, "it");
                    plan.setArchived(true);
                    plan.setCategoryId(SpecialCategoryIds.ID_ALL);
                }
                return PlanPresenter.this.getRepository().updatePlans(it);
            }
        });
        Intrinsics.checkExpressionValueIsNotNull(observable, "repository.queryPlansByC\u2026tePlans(it)\n            }");
        final class ExpiredPlansRefresher extends Lambda
                implements Function1 {
            @Override
            public Object invoke(Object result) {
                invoke((Iterable) result);
                return Unit.INSTANCE;
            }

            /**
             * The done listener learns only that the save emitted; the saved plans themselves are
             * not passed to onFinish.
             */
            public final void invoke(Iterable<? extends Plan> iterable) {
                final PlanListeners.OnFinishListener listener = PlanPresenter.this.getDoneListener();
                if (listener != null) {
                    listener.onFinish();
                }
            }

            ExpiredPlansRefresher() {
                super(1);
            }
        }

        this.execute(observable, new ExpiredPlansRefresher()
        );
    }

    /**
     * The strings from loadFinishedYears go unchanged to onNamesLoaded; nothing is sorted or
     * filtered here. A view without OnNamesLoadedListener gets nothing.
     */
    public void loadTimeList() {
        final Observable<List<String>> observable = this.repository.loadFinishedYears();
        Intrinsics.checkExpressionValueIsNotNull(observable, "repository.queryPlansTimeList()");
        final class TimeListLoadedCallback extends Lambda
                implements Function1 {
            @Override
            public Object invoke(Object result) {
                invoke((List) result);
                return Unit.INSTANCE;
            }

            public final void invoke(List<String> list) {
                final PlanListeners.OnNamesLoadedListener timeListListener = PlanPresenter.this.getTimeListListener();
                if (timeListListener != null) {
                    Intrinsics.checkExpressionValueIsNotNull(list, "it");
                    timeListListener.onNamesLoaded(list);
                }
            }

            TimeListLoadedCallback() {
                super(1);
            }
        }

        this.execute(observable,
                new TimeListLoadedCallback()
        );
    }

    /**
     * Loads type-1 plans in ID_DRAFT for the current account sid. Results go to the same listener
     * method as loadPlansByType.
     */
    @Override
    public void loadDraftPlans() {
        // Account.getCurrentSid() is read when this method runs, so the query is bound to the
        // account that is current at that moment.
        final Observable<List<Plan>> observable = this.repository.queryPlansByType(1, Account.getCurrentSid(), SpecialCategoryIds.ID_DRAFT);
        Intrinsics.checkExpressionValueIsNotNull(observable, "repository.getPlansByTyp\u2026anCateIds.ID_COLLECT_BOX)");
        final class CollectBoxLoadedCallback extends Lambda
                implements Function1 {
            @Override
            public Object invoke(Object result) {
                invoke((List) result);
                return Unit.INSTANCE;
            }

            public final void invoke(List<Plan> list) {
                final PlanListeners.OnPlansChangedListener collectBoxListener = PlanPresenter.this.getCollectBoxListener();
                if (collectBoxListener != null) {
                    Intrinsics.checkExpressionValueIsNotNull(list, "it");
                    collectBoxListener.onPlansChanged(list);
                }
            }

            CollectBoxLoadedCallback() {
                super(1);
            }
        }

        this.execute(observable,
                new CollectBoxLoadedCallback()
        );
    }

    /**
     * type picks the destination. 4 means the category the store returns for type 4. 1, 2 and 3
     * mean ID_DRAFT, ID_ARCHIVED and ID_UNCATEGORIZED, and any other value, such as 0 or 5, falls
     * back to ID_DRAFT. action is not read here; it is handed unchanged to onPlanAction together
     * with the first saved plan.
     */
    @SuppressLint("SwitchIntDef")
    @Override
    public void movePlanToType(final Plan entity, final int type, final int action) {
        Intrinsics.checkParameterIsNotNull(entity, "entity");
        if (type == 4) {
            // The plan is changed inside flatMap, once for each category the store emits. If
            // loadCategoryByType emits nothing, nothing is saved and the listener is not called.
            // If it emits several categories, the plan is saved once per category, the last one
            // wins, and the listener hears every save.
            final Observable<Iterable<Plan>> observable = this.repository.loadCategoryByType(type).flatMap((Function) new Function<PlanCategory, Observable<Iterable<Plan>>>() {
                @Override
                public Observable<Iterable<Plan>> apply(PlanCategory it) {
                    Intrinsics.checkParameterIsNotNull(it, "it");
                    // The caller's entity object is changed before the save runs, so it shows the
                    // new category even if updatePlans then fails.
                    entity.setCategoryId(it.getId());
                    entity.setCategory(it);
                    return PlanPresenter.this.getRepository().updatePlans(CollectionsKt.listOf(entity));
                }
            });
            Intrinsics.checkExpressionValueIsNotNull(observable, "repository.queryPlanCate\u2026ntity))\n                }");
            final class ParentCateUpdatedCallback extends Lambda
                    implements Function1 {
                @Override
                public Object invoke(Object result) {
                    invoke((Iterable) result);
                    return Unit.INSTANCE;
                }

                public final void invoke(Iterable<? extends Plan> iterable) {
                    final PlanListeners.OnPlanActionListener moveListener = PlanPresenter.this.getMoveListener();
                    if (moveListener != null) {
                        Intrinsics.checkExpressionValueIsNotNull(iterable, "it");
                        // CollectionsKt.first throws NoSuchElementException on an empty iterable,
                        // so this needs updatePlans to emit at least one plan.
                        Object first = CollectionsKt.first(iterable);
                        Intrinsics.checkExpressionValueIsNotNull(first, "it.first()");
                        moveListener.onPlanAction((Plan) first, action);
                    }
                }

                ParentCateUpdatedCallback() {
                    super(1);
                }
            }

            this.execute(observable, new ParentCateUpdatedCallback()
            );
        } else {
            Long newCateId;
            // Example: type 3 gives ID_UNCATEGORIZED, while type 0 or 7 matches no case and gives
            // ID_DRAFT, the same as type 1.
            switch (type) {
                case 1:
                    newCateId = SpecialCategoryIds.ID_DRAFT;
                    break;
                case 2:
                    newCateId = SpecialCategoryIds.ID_ARCHIVED;
                    break;
                case 3:
                    newCateId = SpecialCategoryIds.ID_UNCATEGORIZED;
                    break;
                default:
                    newCateId = SpecialCategoryIds.ID_DRAFT;
                    break;
            }
            // The category object is cleared together with the id change, so the entity keeps no
            // reference to the category it left. The same pair of setters appears wherever a plan
            // moves to a built-in id in this class.
            entity.setCategory(null);
            entity.setCategoryId(newCateId);
            final Observable<Iterable<Plan>> observable = this.repository.updatePlans(CollectionsKt.listOf(entity));
            Intrinsics.checkExpressionValueIsNotNull(observable, "repository.updatePlans(listOf(entity))");
            final class PlanUpdatedCallback extends Lambda
                    implements Function1 {
                @Override
                public Object invoke(Object result) {
                    invoke((Iterable) result);
                    return Unit.INSTANCE;
                }

                public final void invoke(Iterable<? extends Plan> iterable) {
                    final PlanListeners.OnPlanActionListener moveListener = PlanPresenter.this.getMoveListener();
                    if (moveListener != null) {
                        Intrinsics.checkExpressionValueIsNotNull(iterable, "it");
                        Object first = CollectionsKt.first(iterable);
                        Intrinsics.checkExpressionValueIsNotNull(first, "it.first()");
                        moveListener.onPlanAction((Plan) first, action);
                    }
                }

                PlanUpdatedCallback() {
                    super(1);
                }
            }

            this.execute(observable, new PlanUpdatedCallback()
            );
        }
    }

    /**
     * The category is saved as given. The category the store emits, not the argument, goes to
     * OnTodoRemovedListener.onTodoRemoved.
     */
    public void updateCategory(PlanCategory cate) {
        Intrinsics.checkParameterIsNotNull(cate, "cate");
        final Observable<PlanCategory> observable = this.repository.updateCategory(cate);
        Intrinsics.checkExpressionValueIsNotNull(observable, "repository.updatePlanCategory(cate)");
        final class CategoryUpdatedCallback extends Lambda
                implements Function1 {
            @Override
            public Object invoke(Object result) {
                invoke((PlanCategory) result);
                return Unit.INSTANCE;
            }

            public final void invoke(PlanCategory cate) {
                final PlanListeners.OnTodoRemovedListener categoryUpdateListener = PlanPresenter.this.getCategoryUpdateListener();
                if (categoryUpdateListener != null) {
                    Intrinsics.checkExpressionValueIsNotNull(cate, "it");
                    categoryUpdateListener.onTodoRemoved(cate);
                }
            }

            CategoryUpdatedCallback() {
                super(1);
            }
        }

        this.execute(observable, new CategoryUpdatedCallback()
        );
    }

    /**
     * Deletes the category's plans first, and the category only after deletePlans emits, so a
     * failed or empty plan deletion leaves the category in place. The refresh listener is told
     * afterwards, and the disposable is registered with addDisposable.
     */
    public void deleteCategory(final PlanCategory cate) {
        Intrinsics.checkParameterIsNotNull(cate, "cate");
        // Observable.just(cate) defers the work until subscription, so getPlanEntities() is read
        // when the chain runs, not when this method is called.
        final Observable<NullStub> observable = Observable.just(cate).flatMap((Function) new Function<PlanCategory, Observable<NullStub>>() {
            @Override
            public Observable<NullStub> apply(PlanCategory it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                return PlanPresenter.this.getRepository().deletePlans(it.getPlanEntities());
            }
        }).flatMap((Function) new Function<NullStub, Observable<NullStub>>() {
            @Override
            public Observable<NullStub> apply(NullStub it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                // cate here is the method argument, the same object that just() emitted at the
                // head of the chain.
                return PlanPresenter.this.getRepository().deleteCategory(cate);
            }
        });
        Intrinsics.checkExpressionValueIsNotNull(observable, "Observable.just(cate)\n  \u2026y(cate)\n                }");
        final class CategoryDeletedCallback extends Lambda
                implements Function1 {
            @Override
            public Object invoke(Object result) {
                invoke((NullStub) result);
                return Unit.INSTANCE;
            }

            public final void invoke(NullStub it) {
                final PlanListeners.OnRefreshListener refreshListener = PlanPresenter.this.getRefreshListener();
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }

            CategoryDeletedCallback() {
                super(1);
            }
        }

        this.addDisposable(this.execute(observable, new CategoryDeletedCallback()
        ));
    }

    /**
     * Moves every plan of the category to ID_DRAFT and then deletes the category; the refresh
     * listener is told once both steps have emitted.
     */
    public void moveCategoryPlansToInbox(final PlanCategory cate) {

        Intrinsics.checkParameterIsNotNull(cate, "cate");
        List<Plan> list = cate.getPlanEntities();
        Intrinsics.checkExpressionValueIsNotNull(list, "cate.planEntities");
        // The loop runs on the caller's thread and edits the plan objects the category holds, so
        // they change at once, before any save and even if the save later fails.
        for (Plan plan : list) {
            Intrinsics.checkExpressionValueIsNotNull(plan, "it");
            plan.setCategory(null);
            plan.setCategoryId(SpecialCategoryIds.ID_DRAFT);
        }
        // The category is deleted only after the plans are saved. A failed save therefore leaves
        // the category and the plans' stored category id as they were, while the in-memory objects
        // already show ID_DRAFT.
        final Observable<NullStub> observable = this.repository.updatePlans(cate.getPlanEntities()).flatMap((Function) new Function<Iterable<Plan>, Observable<NullStub>>() {
            @Override
            public Observable<NullStub> apply(Iterable<Plan> it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                return PlanPresenter.this.getRepository().deleteCategory(cate);
            }
        });
        Intrinsics.checkExpressionValueIsNotNull(observable, "repository.updatePlans(c\u2026egory(cate)\n            }");
        final class InboxMoveCallback extends Lambda
                implements Function1 {
            @Override
            public Object invoke(Object result) {
                invoke((NullStub) result);
                return Unit.INSTANCE;
            }

            public final void invoke(NullStub it) {
                final PlanListeners.OnRefreshListener refreshListener = PlanPresenter.this.getRefreshListener();
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }

            InboxMoveCallback() {
                super(1);
            }
        }

        this.execute(observable, new InboxMoveCallback()
        );
    }

    /**
     * Same steps as moveCategoryPlansToInbox, except that the plans go to ID_UNCATEGORIZED. The
     * save-then-delete order and the refresh call are the same.
     */
    public void moveCategoryPlansToFuture(final PlanCategory cate) {

        Intrinsics.checkParameterIsNotNull(cate, "cate");
        List<Plan> list = cate.getPlanEntities();
        Intrinsics.checkExpressionValueIsNotNull(list, "cate.planEntities");
        for (Plan plan : list) {
            Intrinsics.checkExpressionValueIsNotNull(plan, "it");
            plan.setCategory(null);
            plan.setCategoryId(SpecialCategoryIds.ID_UNCATEGORIZED);
        }
        final Observable<NullStub> observable = this.repository.updatePlans(cate.getPlanEntities()).flatMap((Function) new Function<Iterable<Plan>, Observable<NullStub>>() {
            @Override
            public Observable<NullStub> apply(Iterable<Plan> it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                return PlanPresenter.this.getRepository().deleteCategory(cate);
            }
        });
        Intrinsics.checkExpressionValueIsNotNull(observable, "repository.updatePlans(c\u2026egory(cate)\n            }");
        final class FutureMoveCallback extends Lambda
                implements Function1 {
            @Override
            public Object invoke(Object result) {
                invoke((NullStub) result);
                return Unit.INSTANCE;
            }

            public final void invoke(NullStub it) {
                final PlanListeners.OnRefreshListener refreshListener = PlanPresenter.this.getRefreshListener();
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }

            FutureMoveCallback() {
                super(1);
            }
        }

        this.execute(observable, new FutureMoveCallback()
        );
    }

    /**
     * Loads one category by id. The emitted category goes to onTodoChanged when the view
     * implements OnTodoChangedListener.
     */
    public void loadCategory(long cateId) {
        final Observable<PlanCategory> observable = this.repository.loadCategory(cateId);
        Intrinsics.checkExpressionValueIsNotNull(observable, "repository.queryPlanCategoryById(cateId)");
        final class CategoryLoadedCallback extends Lambda
                implements Function1 {
            @Override
            public Object invoke(Object result) {
                invoke((PlanCategory) result);
                return Unit.INSTANCE;
            }

            public final void invoke(PlanCategory cate) {
                final PlanListeners.OnTodoChangedListener categoryLoadListener = PlanPresenter.this.getCategoryLoadListener();
                if (categoryLoadListener != null) {
                    Intrinsics.checkExpressionValueIsNotNull(cate, "it");
                    categoryLoadListener.onTodoChanged(cate);
                }
            }

            CategoryLoadedCallback() {
                super(1);
            }
        }

        this.execute(observable, new CategoryLoadedCallback()
        );
    }

    /**
     * User categories are created with type 4, the same type that movePlanToType looks up. remark
     * is not checked for null before it is stored.
     */
    public void addCategory(String name, int sort, String remark) {
        Intrinsics.checkParameterIsNotNull(name, "name");
        // sort is passed through unchanged. The category that the insert emits, not this local
        // object, goes to onTodoAdded.
        final PlanCategory category = new PlanCategory(name, 4, sort);
        category.setRemark(remark);
        final Observable<PlanCategory> observable = this.repository.insertCategory(category);
        Intrinsics.checkExpressionValueIsNotNull(observable, "repository.insertPlanCat\u2026emark = remark\n        })");
        final class CategoryAddedCallback extends Lambda
                implements Function1 {
            @Override
            public Object invoke(Object result) {
                invoke((PlanCategory) result);
                return Unit.INSTANCE;
            }

            public final void invoke(PlanCategory cate) {
                final PlanListeners.OnTodoAddedListener categoryAddListener = PlanPresenter.this.getCategoryAddListener();
                if (categoryAddListener != null) {
                    Intrinsics.checkExpressionValueIsNotNull(cate, "it");
                    categoryAddListener.onTodoAdded(cate);
                }
            }

            CategoryAddedCallback() {
                super(1);
            }
        }

        this.execute(observable, new CategoryAddedCallback()
        );
    }

    /**
     * Builds the to-do list, with built-in entries and counts, from three store streams.
     * combineLatest calls CategoryListBuilder only after each of the three has emitted at least
     * once, and again whenever any of them emits later. If one never emits, the listener is never
     * called.
     */
    public void loadCategoryCounts() {

        final Observable<List<PlanCategory>> planCates = this.repository.loadCategories();
        // Pairs of (category id, plan count), from which CategoryListBuilder picks the counts for
        // the built-in ids.
        final Observable<List<android.util.Pair<Long, Integer>>> cateCounts = this.repository.countPlansByCategory();
        // The number of plans with IsCollect true. It becomes the count of the ID_DEFAULT entry
        // without going through the pairs.
        final Observable<Long> counts = this.repository.countPlans(PlanEntityDao.Properties.IsCollect.eq(true));

        final Observable<List<PlanCategory>> observable = Observable.combineLatest(planCates, cateCounts, counts, CategoryListBuilder.INSTANCE);
        Intrinsics.checkExpressionValueIsNotNull(observable, "Observable.combineLatest\u20261\n            }\n        )");
        final class CategoryCountsCallback extends Lambda
                implements Function1 {
            @Override
            public Object invoke(Object result) {
                invoke((List) result);
                return Unit.INSTANCE;
            }

            public final void invoke(List<PlanCategory> list) {
                final PlanListeners.OnTodosLoadedListener combinedListener = PlanPresenter.this.getCombinedListener();
                if (combinedListener != null) {
                    Intrinsics.checkExpressionValueIsNotNull(list, "it");
                    combinedListener.onTodosLoaded(list);
                }
            }

            CategoryCountsCallback() {
                super(1);
            }
        }

        this.execute(observable, new CategoryCountsCallback()
        );
    }

    /**
     * Runs two queries. Type 0 is bounded at the start of tomorrow and type 1 at 08:00 tomorrow.
     * Each plan found gets a child chosen by status: 1–2 hourly, 3–4 weekly, 5 monthly, 6 yearly.
     * Other statuses produce no child. When a chain completes having made a child, the whole of
     * createDueRepeatChildren runs again and restarts both queries; a chain that made none (an empty list makes
     * the flattener error, a plan without a repeat mode makes no child) stops. Every run works on
     * one thread (Schedulers.single()), so runs started together (the page starts one on each
     * child's refresh event) take turns and never make the same child twice.
     */
    @Override
    public void createDueRepeatChildren() {

        // 为到期的重复计划逐个生成下一个子计划；处理完一个后重新查询，直到没有更多计划
        final Calendar calendar = Calendar.getInstance();
        // One flag per query chain: index 0 for type 0 and index 1 for type 1. doOnNext sets a
        // chain's flag when a create step emits. A chain whose plans all have statuses outside the
        // switch therefore completes with its flag false and does not start another run.
        final boolean[] made = new boolean[2];
        // Clearing the time and then adding 24 hours gives the next midnight. Called at 15:30, the
        // type-0 bound is 00:00 of the following day.
        DateUtils.clearTimeOfDay(calendar);
        calendar.add(Calendar.HOUR_OF_DAY, 24);
        // Each plan in the list becomes one inner stream, and flatMap merges them. With three due
        // parents, the chain emits up to three saved-parent lists, and PlanChangeEventPublisher
        // posts one event per list.
        this.repository.queryPlansBySetTime(calendar.getTimeInMillis(), 0)
                .flatMap((Function) PlanListFlattener.INSTANCE)
                .flatMap((Function) new Function<Plan, Observable<List<Plan>>>() {
                    @Override
                    public Observable<List<Plan>> apply(Plan it) {
                        Intrinsics.checkParameterIsNotNull(it, "it");
                        switch (it.getStatus()) {
                            case 1:
                            case 2:
                                return PlanPresenter.this.createHourlyChild(it);
                            case 3:
                            case 4:
                                return PlanPresenter.this.createWeeklyChild(it);
                            case 5:
                                return PlanPresenter.this.createMonthlyChild(it);
                            case 6:
                                return PlanPresenter.this.createYearlyChild(it);
                            // A plan whose status is outside 1 to 6, including 0, gets an empty
                            // stream. Its repeatId is not advanced and no child is made.
                            default:
                                final Observable<List<Plan>> empty = Observable.empty();
                                Intrinsics.checkExpressionValueIsNotNull(empty, "Observable.empty()");
                                return empty;
                        }
                    }
                })
                .doOnNext(it -> made[0] = true)
                .subscribeOn(Schedulers.single())
                .subscribe((Consumer) PlanChangeEventPublisher.INSTANCE,
                        (Consumer) ErrorIgnorer.INSTANCE,
                        (Action) new Action() {
                            // This runs only when the chain completes without error. An error from
                            // the flattener or from any create step goes to ErrorIgnorer instead,
                            // and no rerun follows.
                            @Override
                            public final void run() {
                                // A true flag reruns the whole method with a fresh Calendar,
                                // rebuilding both chains. Each round makes one child per plan it
                                // finds, and a parent the query still returns after its repeatId
                                // moved gets its next child in the following round.
                                if (made[0]) PlanPresenter.this.createDueRepeatChildren();
                            }
                        });

        // This moves the same calendar 8 hours past the midnight bound. The type-0 query above has
        // already taken its millisecond value, so only the type-1 query sees the later bound:
        // called at 15:30, the two bounds are 00:00 and 08:00 of the following day.
        calendar.add(Calendar.HOUR_OF_DAY, 8);
        // Same steps as the type-0 chain, but with its own flattener, event publisher, error
        // consumer and flag, so one chain ending does not stop the other.
        this.repository.queryPlansBySetTime(calendar.getTimeInMillis(), 1)
                .flatMap((Function) TimePlanListFlattener.INSTANCE)
                .flatMap((Function) new Function<Plan, Observable<List<Plan>>>() {
                    @Override
                    public Observable<List<Plan>> apply(Plan it) {
                        Intrinsics.checkParameterIsNotNull(it, "it");
                        switch (it.getStatus()) {
                            case 1:
                            case 2:
                                return PlanPresenter.this.createHourlyChild(it);
                            case 3:
                            case 4:
                                return PlanPresenter.this.createWeeklyChild(it);
                            case 5:
                                return PlanPresenter.this.createMonthlyChild(it);
                            case 6:
                                return PlanPresenter.this.createYearlyChild(it);
                            default:
                                final Observable<List<Plan>> empty = Observable.empty();
                                Intrinsics.checkExpressionValueIsNotNull(empty, "Observable.empty()");
                                return empty;
                        }
                    }
                })
                .doOnNext(it -> made[1] = true)
                .subscribeOn(Schedulers.single())
                .subscribe((Consumer) TimePlanChangeEventPublisher.INSTANCE,
                        (Consumer) TimeErrorIgnorer.INSTANCE,
                        (Action) new Action() {
                            @Override
                            public final void run() {
                                // Reruns the whole method, both chains included, even though only
                                // the type-1 chain made a child.
                                if (made[1]) PlanPresenter.this.createDueRepeatChildren();
                            }
                        });
    }

    /**
     * filedYear 0 loads every filed, done plan. Any other value is read as a calendar year, and
     * the filed, done plans finished in that year are loaded. In both cases the list goes to
     * onPlansLoaded.
     */
    public void loadPlansForYear(int filedYear) {
        if (filedYear == 0) {
            final Observable<List<Plan>> observable = this.repository.queryPlans(
                    PlanEntityDao.Properties.Filed.eq(true),
                    PlanEntityDao.Properties.Done.eq(true));
            Intrinsics.checkExpressionValueIsNotNull(observable, "repository.queryPlansByC\u2026ne.eq(true)\n            )");
            final class FinishedPlansCallback extends Lambda
                    implements Function1 {
                @Override
                public Object invoke(Object result) {
                    invoke((List) result);
                    return Unit.INSTANCE;
                }

                public final void invoke(List<Plan> list) {
                    final PlanListeners.OnPlansLoadedListener listListener = PlanPresenter.this.getListListener();
                    if (listListener != null) {
                        Intrinsics.checkExpressionValueIsNotNull(list, "it");
                        listListener.onPlansLoaded(list);
                    }
                }

                FinishedPlansCallback() {
                    super(1);
                }
            }

            this.execute(observable,
                    new FinishedPlansCallback()
            );
            return;
        }

        final Calendar cal = Calendar.getInstance();
        // set(year, month, day) leaves the current hour, minute and second in place, so the time
        // is cleared next to start the range at midnight.
        cal.set(filedYear, Calendar.JANUARY, 1);
        DateUtils.clearTimeOfDay(cal);

        Intrinsics.checkExpressionValueIsNotNull(cal, "cal");
        final long startTime = cal.getTimeInMillis();

        // Adding one year to that midnight gives the exclusive end. For year Y the range runs from
        // the start of January 1 of Y up to, but not including, the start of January 1 of Y+1, so
        // a plan finished in the last millisecond of Y is still included.
        cal.add(Calendar.YEAR, 1);
        final long endTime = cal.getTimeInMillis();

        final Observable<List<Plan>> observable = this.repository.queryPlans(
                PlanEntityDao.Properties.Filed.eq(true),
                PlanEntityDao.Properties.FinishTime.ge(startTime),
                PlanEntityDao.Properties.FinishTime.lt(endTime),
                PlanEntityDao.Properties.Done.eq(true));

        Intrinsics.checkExpressionValueIsNotNull(observable, "repository.queryPlansByC\u2026ne.eq(true)\n            )");
        final class YearPlansCallback extends Lambda
                implements Function1 {
            @Override
            public Object invoke(Object result) {
                invoke((List) result);
                return Unit.INSTANCE;
            }

            public final void invoke(List<Plan> list) {
                final PlanListeners.OnPlansLoadedListener listListener = PlanPresenter.this.getListListener();
                if (listListener != null) {
                    Intrinsics.checkExpressionValueIsNotNull(list, "it");
                    listListener.onPlansLoaded(list);
                }
            }

            YearPlansCallback() {
                super(1);
            }
        }

        this.execute(observable, new YearPlansCallback()
        );
    }

    /**
     * Saves a plan, and also copies its status, level and repeatType onto the plan its remindId
     * points at and saves that one. The two saves do not depend on each other. combineLatest emits
     * once both have emitted, and SecondArgSelector passes on only the result of saving plan. If
     * loading the parent emits nothing, no result reaches the sort listener.
     */
    public void attachToParent(final Plan plan) {
        Intrinsics.checkParameterIsNotNull(plan, "plan");
        final Observable<Iterable<Plan>> parentObservable = this.repository.loadPlan(plan.getRemindId())
                .flatMap((Function) new Function<Plan, Observable<Iterable<Plan>>>() {
                    @Override
                    public Observable<Iterable<Plan>> apply(Plan it) {
                        Intrinsics.checkParameterIsNotNull(it, "it");
                        it.setStatus(plan.getStatus());
                        it.setLevel(plan.getLevel());
                        it.setRepeatType(plan.getRepeatType());
                        // The loaded parent object is changed inside flatMap, so the three fields
                        // are copied from plan as it stands when the chain runs, not when the
                        // method was called.
                        return PlanPresenter.this.getRepository().updatePlans(CollectionsKt.listOf(it));
                    }
                });

        final Observable<Iterable<Plan>> updateObservable = this.repository.updatePlans(CollectionsKt.listOf(plan));
        final Observable<Iterable<Plan>> observable = Observable.combineLatest(parentObservable, updateObservable,
                SecondArgSelector.INSTANCE);
        Intrinsics.checkExpressionValueIsNotNull(observable, "Observable.combineLatest\u2026Entity>> { _, t2 -> t2 })");
        final class ParentPlanCallback extends Lambda
                implements Function1 {
            @Override
            public Object invoke(Object result) {
                invoke((Iterable) result);
                return Unit.INSTANCE;
            }

            public final void invoke(Iterable<? extends Plan> iterable) {
                final PlanListeners.OnPlansMovedListener sortListener = PlanPresenter.this.getSortListener();
                if (sortListener != null) {
                    Intrinsics.checkExpressionValueIsNotNull(iterable, "it");
                    // positions is null and the target value is 16, the same pair that
                    // createRepeats and updateRepeats pass.
                    sortListener.onPlansMoved(CollectionsKt.toList(iterable), null, 16);
                }
            }

            ParentPlanCallback() {
                super(1);
            }
        }

        this.addDisposable(this.execute(observable, new ParentPlanCallback()
        ));
    }

    /**
     * Builds the next monthly child of planEntity. The child keeps the day of month, hour and
     * minute of the parent's alarm, placed in the year and month of the parent's repeatId. After
     * the child is inserted, the parent's repeatId is moved on from the child's alarm time and the
     * parent is saved; the returned stream emits that saved parent as a list. The child's fields
     * are set at once, but nothing is stored until the stream is subscribed.
     */
    public final Observable<List<Plan>> createMonthlyChild(final Plan planEntity) {
        Intrinsics.checkParameterIsNotNull(planEntity, "planEntity");
        final Plan child = planEntity.copy();
        final Calendar calendar = Calendar.getInstance();

        final int destDay;
        final int destHour;
        final int destMinute;

        ReminderPlanStore repository = this.repository;
        // The child starts from planEntity.copy() and gets a new create time, no complete time and
        // the ID_DRAFT list, whatever list the parent is in.
        child.setCreateTime(new Date());
        child.setCompleteTime(null);
        Intrinsics.checkExpressionValueIsNotNull(child, "child");
        child.setCategory(null);
        child.setCategoryId(SpecialCategoryIds.ID_DRAFT);

        Intrinsics.checkExpressionValueIsNotNull(calendar, "calendar");
        // Only the day, hour and minute of the parent's alarm are kept; after that the calendar is
        // reused to build the new date.
        calendar.setTimeInMillis(child.getAlarmTime());
        destDay = calendar.get(Calendar.DAY_OF_MONTH);
        destHour = calendar.get(Calendar.HOUR_OF_DAY);
        destMinute = calendar.get(Calendar.MINUTE);

        Long lastChildEndTime = planEntity.getRepeatId();
        // repeatId holds the parent's next repeat date and must be set. A null value fails this
        // check with IllegalStateException, which inside createDueRepeatChildren becomes a stream
        // error and ends that chain without a rerun.
        Intrinsics.checkExpressionValueIsNotNull(lastChildEndTime, "planEntity.lastChildEndTime");
        calendar.setTimeInMillis(lastChildEndTime);
        // Seconds and milliseconds stay those of repeatId. Example: an alarm on day 15 at 09:30,
        // with repeatId in some later month, gives day 15 of that month at 09:30. Calendar is
        // lenient by default, so day 31 in a 30-day month resolves to the first day of the month
        // after.
        calendar.set(Calendar.DATE, destDay);
        calendar.set(Calendar.HOUR_OF_DAY, destHour);
        calendar.set(Calendar.MINUTE, destMinute);

        child.setAlarmTime(calendar.getTimeInMillis());
        Log.d("CheckResult", "child date = " + DateUtils.formatSmartDate(child.getAlarmTime(), false));

        final Observable<List<Plan>> observable = repository.insertPlan(child)
                .flatMap((Function) new Function<Plan, Observable<List<Plan>>>() {
                    @Override
                    public Observable<List<Plan>> apply(Plan it) {
                        Intrinsics.checkParameterIsNotNull(it, "<anonymous parameter 0>");
                        final Plan plan = planEntity;
                        Intrinsics.checkExpressionValueIsNotNull(calendar, "calendar");
                        // This runs only after insertPlan emits, so a failed insert leaves
                        // repeatId unchanged. calendar still holds the child's alarm time here, so
                        // the next repeat date is computed from the child and not from the old
                        // repeatId.
                        plan.setRepeatId(DateCalculator.computeDate(calendar.getTimeInMillis(), planEntity.getStatus()));
                        // The emitted value is the saved parent as a list. That emission sets the
                        // made flag and posts the refresh event in createDueRepeatChildren.
                        return PlanPresenter.this.getRepository().updatePlans(CollectionsKt.listOf(planEntity)).map(MonthlyChildListMapper.INSTANCE);
                    }
                });
        Intrinsics.checkExpressionValueIsNotNull(observable, "repository.insertPlan(ch\u2026)\n            }\n        }");
        return observable;
    }

    /**
     * Yearly counterpart of createMonthlyChild: month, day, hour and minute come from the parent's
     * alarm, and only the year comes from repeatId. The insert, repeatId update and parent save
     * follow in the same order.
     */
    public final Observable<List<Plan>> createYearlyChild(final Plan planEntity) {
        Intrinsics.checkParameterIsNotNull(planEntity, "planEntity");
        final Plan child = planEntity.copy();
        final Calendar calendar = Calendar.getInstance();

        final int destMonth;
        final int destDay;
        final int destHour;
        final int destMinute;

        ReminderPlanStore repository = this.repository;
        child.setCreateTime(new Date());
        child.setCompleteTime(null);
        Intrinsics.checkExpressionValueIsNotNull(child, "child");
        child.setCategory(null);
        child.setCategoryId(SpecialCategoryIds.ID_DRAFT);

        Intrinsics.checkExpressionValueIsNotNull(calendar, "calendar");
        calendar.setTimeInMillis(child.getAlarmTime());
        destMonth = calendar.get(Calendar.MONTH);
        destDay = calendar.get(Calendar.DAY_OF_MONTH);
        destHour = calendar.get(Calendar.HOUR_OF_DAY);
        destMinute = calendar.get(Calendar.MINUTE);

        Long lastChildEndTime = planEntity.getRepeatId();
        Intrinsics.checkExpressionValueIsNotNull(lastChildEndTime, "planEntity.lastChildEndTime");
        calendar.setTimeInMillis(lastChildEndTime);
        // Example: an alarm on day 29 of February, placed in a year without that day, resolves to
        // the first day of March because Calendar is lenient. Seconds and milliseconds stay those
        // of repeatId.
        calendar.set(Calendar.MONTH, destMonth);
        calendar.set(Calendar.DAY_OF_MONTH, destDay);
        calendar.set(Calendar.HOUR_OF_DAY, destHour);
        calendar.set(Calendar.MINUTE, destMinute);

        child.setAlarmTime(calendar.getTimeInMillis());
        Log.d("CheckResult", "child date = " + DateUtils.formatSmartDate(child.getAlarmTime(), false));

        final Observable<List<Plan>> observable = repository.insertPlan(child)
                .flatMap((Function) new Function<Plan, Observable<List<Plan>>>() {
                    @Override
                    public Observable<List<Plan>> apply(Plan it) {
                        Intrinsics.checkParameterIsNotNull(it, "<anonymous parameter 0>");
                        final Plan plan = planEntity;
                        Intrinsics.checkExpressionValueIsNotNull(calendar, "calendar");
                        // As in the monthly case, repeatId moves on from the child's alarm time
                        // only after the insert emits.
                        plan.setRepeatId(DateCalculator.computeDate(calendar.getTimeInMillis(), planEntity.getStatus()));
                        return PlanPresenter.this.getRepository().updatePlans(CollectionsKt.listOf(planEntity)).map(YearlyChildListMapper.INSTANCE);
                    }
                });
        Intrinsics.checkExpressionValueIsNotNull(observable, "repository.insertPlan(ch\u2026)\n            }\n        }");
        return observable;
    }

    /**
     * Weekly counterpart: the child falls on the weekday, hour and minute of the parent's alarm,
     * on or after the repeatId date. The insert, repeatId update and parent save follow the
     * monthly order.
     */
    public final Observable<List<Plan>> createWeeklyChild(final Plan planEntity) {
        Intrinsics.checkParameterIsNotNull(planEntity, "planEntity");
        final Plan child = planEntity.copy();
        final Calendar calendar = Calendar.getInstance();

        final int destDayOfWeek;
        final int destHour;
        final int destMinute;

        ReminderPlanStore repository = this.repository;
        child.setCreateTime(new Date());
        child.setCompleteTime(null);
        Intrinsics.checkExpressionValueIsNotNull(child, "child");
        child.setCategory(null);
        child.setCategoryId(SpecialCategoryIds.ID_DRAFT);

        Intrinsics.checkExpressionValueIsNotNull(calendar, "calendar");
        calendar.setTimeInMillis(child.getAlarmTime());
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). Only the weekday, the hour and the
        // minute are kept from the alarm.
        destDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        destHour = calendar.get(Calendar.HOUR_OF_DAY);
        destMinute = calendar.get(Calendar.MINUTE);

        Long lastChildEndTime = planEntity.getRepeatId();
        Intrinsics.checkExpressionValueIsNotNull(lastChildEndTime, "planEntity.lastChildEndTime");
        // From here the date comes from repeatId and is moved forward to the alarm weekday. The +7
        // in the offset keeps it from going negative, because Java's % keeps the sign: from Friday
        // (6) to Monday (2), 2 − 6 = −4 and −4 % 7 stays −4, while (−4 + 7) % 7 = 3. An offset of
        // 0 keeps the repeatId date itself.
        calendar.setTimeInMillis(lastChildEndTime);
        // The child lands on the first alarm weekday on or after the repeatId date: from a Sunday
        // (1), Wednesday (4) adds 3 and Saturday (7) adds 6.
        calendar.add(Calendar.DATE, (destDayOfWeek - calendar.get(Calendar.DAY_OF_WEEK) + 7) % 7);
        // Seconds and milliseconds stay those of repeatId, as in the monthly and yearly cases.
        calendar.set(Calendar.HOUR_OF_DAY, destHour);
        calendar.set(Calendar.MINUTE, destMinute);

        child.setAlarmTime(calendar.getTimeInMillis());
        Log.d("CheckResult", "child date = " + DateUtils.formatSmartDate(child.getAlarmTime(), false));

        final Observable<List<Plan>> observable = repository.insertPlan(child)
                .flatMap((Function) new Function<Plan, Observable<List<Plan>>>() {
                    @Override
                    public Observable<List<Plan>> apply(Plan it) {
                        Intrinsics.checkParameterIsNotNull(it, "<anonymous parameter 0>");
                        final Plan plan = planEntity;
                        Intrinsics.checkExpressionValueIsNotNull(calendar, "calendar");
                        plan.setRepeatId(DateCalculator.computeDate(calendar.getTimeInMillis(), planEntity.getStatus()));
                        return PlanPresenter.this.getRepository().updatePlans(CollectionsKt.listOf(planEntity)).map(WeeklyChildListMapper.INSTANCE);
                    }
                });
        Intrinsics.checkExpressionValueIsNotNull(observable, "repository.insertPlan(ch\u2026)\n            }\n        }");
        return observable;
    }

    /**
     * Counterpart used for statuses 1 and 2: only the hour and minute of the alarm are kept, set
     * onto the date of repeatId. Example: an alarm at 14:45 and a repeatId on some later day give
     * 14:45 on that day. The hour is set rather than added, so the child lands at the parent's
     * clock time.
     */
    public final Observable<List<Plan>> createHourlyChild(final Plan planEntity) {
        Intrinsics.checkParameterIsNotNull(planEntity, "planEntity");
        final Plan child = planEntity.copy();
        final Calendar calendar = Calendar.getInstance();

        final int destHour;
        final int destMinute;

        // Logs the parent's alarm and id before the child is built; the other builders log only
        // the child's date.
        Log.d("CheckResult", "parent date = " + DateUtils.formatSmartDate(planEntity.getAlarmTime(), false));
        Log.d("CheckResult", "parent id = " + planEntity.getId());

        ReminderPlanStore repository = this.repository;
        child.setCreateTime(new Date());
        child.setCompleteTime(null);
        Intrinsics.checkExpressionValueIsNotNull(child, "child");
        child.setCategory(null);
        child.setCategoryId(SpecialCategoryIds.ID_DRAFT);

        Intrinsics.checkExpressionValueIsNotNull(calendar, "calendar");
        calendar.setTimeInMillis(child.getAlarmTime());
        destHour = calendar.get(Calendar.HOUR_OF_DAY);
        destMinute = calendar.get(Calendar.MINUTE);

        Long lastChildEndTime = planEntity.getRepeatId();
        Intrinsics.checkExpressionValueIsNotNull(lastChildEndTime, "planEntity.lastChildEndTime");
        calendar.setTimeInMillis(lastChildEndTime);
        calendar.set(Calendar.HOUR_OF_DAY, destHour);
        calendar.set(Calendar.MINUTE, destMinute);
        // Unlike the other three builders, this one zeroes seconds and milliseconds, so the
        // child's alarm falls exactly on the minute.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        child.setAlarmTime(calendar.getTimeInMillis());

        final Observable<List<Plan>> observable = repository.insertPlan(child)
                .flatMap((Function) new Function<Plan, Observable<List<Plan>>>() {
                    @Override
                    public Observable<List<Plan>> apply(Plan it) {
                        Intrinsics.checkParameterIsNotNull(it, "<anonymous parameter 0>");
                        final Plan plan = planEntity;
                        Intrinsics.checkExpressionValueIsNotNull(calendar, "calendar");
                        plan.setRepeatId(DateCalculator.computeDate(calendar.getTimeInMillis(), planEntity.getStatus()));
                        return PlanPresenter.this.getRepository().updatePlans(CollectionsKt.listOf(planEntity)).map(HourlyChildListMapper.INSTANCE);
                    }
                });
        Intrinsics.checkExpressionValueIsNotNull(observable, "repository.insertPlan(ch\u2026)\n            }\n        }");
        return observable;
    }

    {
        calendar = Calendar.getInstance();
    }

    /**
     * The key goes both to the store search and to SearchResultMapper, which highlights it in each
     * result's content. The pairs go to onPlanGroupsLoaded, and the disposable is registered.
     */
    public void searchPlans(String key, String sid) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        Intrinsics.checkParameterIsNotNull(sid, "sid");
        final Observable<List<Pair<CharSequence, Plan>>> observable = this.repository.searchPlans(key, sid)
                .map(new SearchResultMapper(key));

        Intrinsics.checkExpressionValueIsNotNull(observable, "repository.search(key, s\u2026      }\n                }");
        final class SearchResultsCallback extends Lambda
                implements Function1 {
            @Override
            public Object invoke(Object result) {
                invoke((List) result);
                return Unit.INSTANCE;
            }

            public final void invoke(List<? extends Pair<? extends CharSequence, ? extends Plan>> list) {
                final PlanListeners.OnPlanGroupsLoadedListener searchListener = PlanPresenter.this.getSearchListener();
                if (searchListener != null) {
                    Intrinsics.checkExpressionValueIsNotNull(list, "it");
                    searchListener.onPlanGroupsLoaded(list);
                }
            }

            SearchResultsCallback() {
                super(1);
            }
        }

        this.addDisposable(this.execute(observable, new SearchResultsCallback()
        ));
    }

    /**
     * Subscribes to loadPlan directly rather than through execute or ioSchedulers. A failure is
     * only logged with Log.w, and no listener hears of it.
     */
    public void loadPlanDetail(long id) {
        this.addDisposable(this.repository.loadPlan(id).subscribe(new Consumer<Plan>() {
            @Override
            public final void accept(Plan it) {
                final PlanListeners.OnPlanChangedListener detailListener = PlanPresenter.this.getDetailListener();
                if (detailListener != null) {
                    Intrinsics.checkExpressionValueIsNotNull(it, "it");
                    detailListener.onPlanChanged(it);
                }
            }
        }, error -> Log.w("PlanPresenter", "loadPlanDetail failed", error)));
    }

    /**
     * Plans matching the given type, sid and category id go to the collect-box listener, the same
     * one that loadDraftPlans uses.
     */
    @Override
    public void loadPlansByType(int type, String sid, long cateId) {

        Intrinsics.checkParameterIsNotNull(sid, "sid");
        final Observable<List<Plan>> observable = this.repository.queryPlansByType(type, sid, cateId);
        Intrinsics.checkExpressionValueIsNotNull(observable, "repository.getPlansByTyp\u2026tegory(type, sid, cateId)");
        final class CategoryPlansCallback extends Lambda
                implements Function1 {
            @Override
            public Object invoke(Object result) {
                invoke((List) result);
                return Unit.INSTANCE;
            }

            public final void invoke(List<Plan> list) {
                final PlanListeners.OnPlansChangedListener collectBoxListener = PlanPresenter.this.getCollectBoxListener();
                if (collectBoxListener != null) {
                    Intrinsics.checkExpressionValueIsNotNull(list, "it");
                    collectBoxListener.onPlansChanged(list);
                }
            }

            CategoryPlansCallback() {
                super(1);
            }
        }

        this.execute(observable, new CategoryPlansCallback()
        );
    }

    /**
     * Saves through updatePlanOrder. The listener gets the plan that was passed in, not the
     * emitted one, along with position unchanged.
     */
    @Override
    public void togglePlanPin(final Plan plan, final int position) {
        Intrinsics.checkParameterIsNotNull(plan, "plan");
        final Observable<Plan> observable = this.repository.updatePlanOrder(plan);
        Intrinsics.checkExpressionValueIsNotNull(observable, "repository.stickPlan(plan)");
        final class StickPlanCallback extends Lambda
                implements Function1 {
            @Override
            public Object invoke(Object result) {
                invoke((Plan) result);
                return Unit.INSTANCE;
            }

            public final void invoke(Plan it) {
                final PlanListeners.OnPlanProgressListener stickListener = PlanPresenter.this.getStickListener();
                if (stickListener != null) {
                    stickListener.onPlanPinToggled(plan, position);
                }
            }

            StickPlanCallback() {
                super(1);
            }
        }

        this.addDisposable(this.execute(observable, new StickPlanCallback()
        ));
    }

    /**
     * A null cateId puts the plan in ID_DRAFT; any other id, built-in or stored, is used as given.
     * The category object is cleared in both cases, and the plan the insert emits, not the
     * argument, goes to onPlanSelected.
     */
    @Override
    public void addPlan(Plan plan, Long cateId) {
        Intrinsics.checkParameterIsNotNull(plan, "plan");
        plan.setCategory(null);
        if (cateId == null) {
            plan.setCategoryId(SpecialCategoryIds.ID_DRAFT);
        } else {
            plan.setCategoryId(cateId);
        }
        final Observable<Plan> observable = this.repository.insertPlan(plan);
        Intrinsics.checkExpressionValueIsNotNull(observable, "repository.insertPlan(plan)");
        final class InsertPlanCallback extends Lambda
                implements Function1 {
            @Override
            public Object invoke(Object result) {
                invoke((Plan) result);
                return Unit.INSTANCE;
            }

            public final void invoke(Plan it) {
                final PlanListeners.OnPlanSelectedListener insertListener = PlanPresenter.this.getInsertListener();
                if (insertListener != null) {
                    Intrinsics.checkExpressionValueIsNotNull(it, "it");
                    insertListener.onPlanSelected(it);
                }
            }

            InsertPlanCallback() {
                super(1);
            }
        }

        this.execute(observable, new InsertPlanCallback()
        );
    }

    /**
     * Saves the plans as given. positions and targetCateId are not read here; they reach
     * onPlansMoved unchanged, alongside a List copy of what updatePlans emits. The cast to
     * List<Plan> changes only the static type.
     */
    @Override
    public void updatePlans(final List<? extends Plan> plans, final List<Integer> positions, final int targetCateId) {
        Intrinsics.checkParameterIsNotNull(plans, "plans");
        final Observable<Iterable<Plan>> observable = this.repository.updatePlans((List<Plan>) plans);
        Intrinsics.checkExpressionValueIsNotNull(observable, "repository.updatePlans(plans)");
        final class PlansUpdatedCallback extends Lambda
                implements Function1 {
            @Override
            public Object invoke(Object result) {
                invoke((Iterable) result);
                return Unit.INSTANCE;
            }

            public final void invoke(Iterable<? extends Plan> iterable) {
                final PlanListeners.OnPlansMovedListener sortListener = PlanPresenter.this.getSortListener();
                if (sortListener != null) {
                    Intrinsics.checkExpressionValueIsNotNull(iterable, "it");
                    sortListener.onPlansMoved(CollectionsKt.toList(iterable), positions, targetCateId);
                }
            }

            PlansUpdatedCallback() {
                super(1);
            }
        }

        this.addDisposable(this.execute(observable, new PlansUpdatedCallback()
        ));
    }

    /**
     * The delete listener gets back the same plans and positions it was called with. The callback
     * runs only when deletePlans emits, so nothing reaches the listener on a failed delete.
     */
    @Override
    public void deletePlans(final List<? extends Plan> plans, final List<Integer> positions) {
        Intrinsics.checkParameterIsNotNull(plans, "plans");
        final Observable<NullStub> observable = this.repository.deletePlans((List<Plan>) plans);
        Intrinsics.checkExpressionValueIsNotNull(observable, "repository.deletePlans(plans)");
        final class PlansDeletedCallback extends Lambda
                implements Function1 {
            @Override
            public Object invoke(Object result) {
                invoke((NullStub) result);
                return Unit.INSTANCE;
            }

            public final void invoke(NullStub it) {
                final PlanListeners.OnPlansUpdatedListener deleteListener = PlanPresenter.this.getDeleteListener();
                if (deleteListener != null) {
                    deleteListener.onPlansUpdated(plans, positions);
                }
            }

            PlansDeletedCallback() {
                super(1);
            }
        }

        this.addDisposable(this.execute(observable, new PlansDeletedCallback()
        ));
    }

    /**
     * Loads the to-do lists for pickers. With withBuiltIns the built-in lists and their plan counts
     * come first (the same list loadCategoryCounts builds); otherwise only the stored categories.
     * The list goes to the view when it is a CategoryLoadListener.
     */
    public void loadPlanCategories(boolean withBuiltIns) {
        final Observable<List<PlanCategory>> observable = withBuiltIns
                ? Observable.combineLatest(this.repository.loadCategories(), this.repository.countPlansByCategory(),
                        this.repository.countPlans(PlanEntityDao.Properties.IsCollect.eq(true)), CategoryListBuilder.INSTANCE)
                : this.repository.loadCategories();
        // The view is checked against CategoryLoadListener each time a list arrives, instead of
        // being cached in a field like the other listeners. With withBuiltIns, the list is rebuilt
        // whenever any of the three sources emits, as in loadCategoryCounts.
        this.addDisposable(this.execute(observable, new Function1<List<PlanCategory>, Unit>() {
            @Override
            public Unit invoke(List<PlanCategory> list) {
                if (PlanPresenter.this.getView() instanceof CategoryLoadListener) {
                    ((CategoryLoadListener) PlanPresenter.this.getView()).loadPlanCategorysComplete(list);
                }
                return Unit.INSTANCE;
            }
        }));
    }

    /**
     * Same as loadPlanCategories(false): only the stored categories, with no built-in entries or
     * counts.
     */
    public void loadPlanCategories() {
        loadPlanCategories(false);
    }

    // ---- For the detail/edit screens (fragment/PlanDetailFragment, PlanEditFragment).

    /**
     * Loads one plan for the detail listener; a failed load (no such plan) goes to the view when it
     * is an OnLoadErrorListener, else to a toast (as the shared error handler does).
     */
    public void loadPlan(long id) {
        this.addDisposable(this.repository.loadPlan(id).compose(this.<Plan>ioSchedulers()).subscribe(plan -> {
            final PlanListeners.OnPlanChangedListener detailListener = getDetailListener();
            if (detailListener != null) detailListener.onPlanChanged(plan);
        }, error -> {
            if (getView() instanceof PlanListeners.OnLoadErrorListener) {
                ((PlanListeners.OnLoadErrorListener) getView()).onLoadError(error);
            } else {
                cn.cynevik.calendar.android.util.ToastUtils.showToastText(WMApplication.getInstance(), error.getMessage());
            }
        }));
    }

    /**
     * Saves a change to plans of a repeating series, chosen as deleteRepeats chooses them (the
     * plans whose remindId is the series' own plan, and that plan) by their dates: scope 2 this
     * plan and the later ones, 3 all of them, 4 the ones dated before it (this plan keeps what is
     * stored), 5 the repeat rule: as 2, and this plan takes over the series' next repeat date
     * (repeatId) from the series' own plan, so the later ones (remindId = this plan) and the repeats
     * made from it carry the change, and the earlier ones stay as they are. The others take this
     * plan's title, remark, priority, reminder, repeat mode and list, and keep their own dates. The
     * sort listener gets this plan, as with updatePlans.
     */
    public void updateRepeats(final Plan plan, final int scope) {
        // A plan with a remindId belongs to the series of that plan. A plan without one is taken
        // as the series' own plan, so seriesId is then its own id. Example: a child with remindId
        // 40 gives seriesId 40, and the plan with id 40 itself also gives 40.
        final Long seriesId = plan.getRemindId() != null ? plan.getRemindId() : plan.getId();
        // The DAO is used synchronously inside the chain: load(seriesId) fetches the series' own
        // plan separately from the remindId query.
        final PlanEntityDao dao = WMApplication.getInstance().getDaoSession().getPlanEntityDao();
        final Observable<Iterable<Plan>> observable = this.repository.queryPlans(PlanEntityDao.Properties.RemindId.eq(seriesId)).flatMap(list -> {
            java.util.List<Plan> series = new java.util.ArrayList<>(list);
            final Plan rule = dao.load(seriesId);
            // rule is null when the series' own plan no longer exists. It is still added, and the
            // loop skips null entries.
            series.add(rule);
            java.util.List<Plan> changed = new java.util.ArrayList<>();
            // Scope 4 leaves this plan out of the save.
            if (scope != 4) changed.add(plan);
            // Scope 5 hands the series over only when the own plan exists and is not this plan.
            // This plan takes the rule's repeatId and stops pointing at it, and the rule loses its
            // repeatId and is saved. Example: editing child 42 of series 40 with scope 5 gives 42
            // the repeat date that 40 had and clears it on 40.
            if (scope == 5 && rule != null && !seriesId.equals(plan.getId())) {
                plan.setRepeatId(rule.getRepeatId());
                plan.setRemindId(null);
                rule.setRepeatId(null);
                changed.add(rule);
            }
            for (Plan p : series) {
                // Filter by scope, for this plan at alarm time T: scopes 2 and 5 skip members
                // before T, scope 4 skips members at or after T, and scope 3 skips none. The
                // stored copy of this plan is always skipped by id, so the passed-in object is the
                // only version of it in changed.
                if (p == null || p.getId().equals(plan.getId())
                        || (scope == 2 || scope == 5 ? p.getAlarmTime() < plan.getAlarmTime() : scope == 4 && p.getAlarmTime() >= plan.getAlarmTime())) continue;
                // Later members now point at this plan, which, with its new repeatId, becomes the
                // series' own plan from here on.
                if (scope == 5) p.setRemindId(plan.getId());
                p.setName(plan.getName());
                p.setRemark(plan.getRemark());
                p.setColor(plan.getColor());
                p.setLevel(plan.getLevel());
                p.setStatus(plan.getStatus());
                // Only these fields are copied. Each member keeps its own id, alarm time and
                // repeatId.
                p.setCategoryId(plan.getCategoryId());
                changed.add(p);
            }
            // The refresh must stay after the loop. The others have already copied this plan's
            // edited values, and only then is the caller's object reloaded from the database,
            // which drops its unsaved edits.
            if (scope == 4) dao.refresh(plan);
            return this.repository.updatePlans(changed);
        });
        this.addDisposable(this.execute(observable, (Function1<Iterable<Plan>, Unit>) it -> {
            final PlanListeners.OnPlansMovedListener sortListener = getSortListener();
            // The sort listener hears only this plan, however many plans were saved.
            if (sortListener != null) sortListener.onPlansMoved(CollectionsKt.listOf(plan), null, 16);
            return Unit.INSTANCE;
        }));
    }

    /**
     * Makes a plan repeat with its repeat mode (status): a dated plan that repeats no other gets its
     * next repeat date (repeatId), then it is saved.
     */
    public void createRepeats(Plan plan) {
        // Only a plan that is not a member of another series (no remindId) and has an alarm time
        // above 0 gets a repeatId; otherwise repeatId is left as it is. The save goes through
        // updatePlans, so onPlansMoved gets the plan with positions null and target 16.
        if (plan.getRemindId() == null && plan.getAlarmTime() > 0) {
            plan.setRepeatId(DateCalculator.computeDate(plan.getAlarmTime(), plan.getStatus()));
        }
        updatePlans(CollectionsKt.listOf(plan), null, 16);
    }

    /**
     * Deletes plans of a repeating series (the plans whose remindId is the series' own plan):
     * scope 1 the ones dated before this plan, 2 this plan and the later ones, 3 all of them. With
     * 2 and 3 the series' own plan goes too, so no further repeats are made. The delete listener
     * gets this plan, as with deletePlans.
     */
    public void deleteRepeats(final Plan plan, final int scope) {
        // seriesId follows the same rule as in updateRepeats: the remindId when it is set, else
        // the plan's own id.
        final Long seriesId = plan.getRemindId() != null ? plan.getRemindId() : plan.getId();
        final List<Plan> single = CollectionsKt.listOf(plan);
        // Scope 1 selects members whose NotifyTime is before this plan's alarm time, scope 2 those
        // at or after it, and any other scope, 3 included, every member. These conditions run in
        // the store query, not in memory.
        final Observable<List<Plan>> members = scope == 1
                ? this.repository.queryPlans(PlanEntityDao.Properties.RemindId.eq(seriesId),
                        PlanEntityDao.Properties.NotifyTime.lt(plan.getAlarmTime()))
                : scope == 2
                ? this.repository.queryPlans(PlanEntityDao.Properties.RemindId.eq(seriesId),
                        PlanEntityDao.Properties.NotifyTime.ge(plan.getAlarmTime()))
                : this.repository.queryPlans(PlanEntityDao.Properties.RemindId.eq(seriesId));
        final Observable<NullStub> observable = members.flatMap(list -> {
            java.util.List<Plan> doomed = new java.util.ArrayList<>(list);
            // With scope 1, only the selected members are deleted; this plan and the series' own
            // plan stay.
            if (scope != 1) {
                Plan series = WMApplication.getInstance().getDaoSession().getPlanEntityDao().load(seriesId);
                if (series != null) doomed.add(series);
                boolean listed = false;
                // Ids are compared with Objects.equals, so null ids do not throw. Example:
                // deleting the series' own plan 40 with scope 3 loads plan 40 as series, finds it
                // already listed, and does not add it a second time.
                for (Plan p : doomed) listed |= java.util.Objects.equals(p.getId(), plan.getId());
                if (!listed) doomed.add(plan);
            }
            return this.repository.deletePlans(doomed);
        });
        this.addDisposable(this.execute(observable, (Function1<NullStub, Unit>) it -> {
            final PlanListeners.OnPlansUpdatedListener deleteListener = getDeleteListener();
            // The delete listener gets only this plan, with positions null, however many plans
            // were deleted.
            if (deleteListener != null) deleteListener.onPlansUpdated(single, null);
            return Unit.INSTANCE;
        }));
    }
}
