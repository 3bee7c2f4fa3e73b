/*
 * Shows the editable list of plans in a fragment and carries user actions on it to a presenter.
 * Views are looked up lazily once the view exists, and the adapter, keyboard, slide and toolbar
 * listeners are wired in onActivityCreated. User actions from the adapter, the done button and the
 * keyboard go to the presenter. The presenter reports back through the PlanListeners callbacks,
 * which insert, remove or replace rows in planAdapter. EventBus events, visibility changes and
 * login or logout either reload the whole list at once or set a flag that is acted on later.
 */
package cn.cynevik.calendar.android.plan.detail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.account.event.LoginInfoEvent;
import cn.cynevik.calendar.android.account.event.RegisterEvent;
import cn.cynevik.calendar.android.base.BaseFragment;
import cn.cynevik.calendar.android.base.response.View2;
import cn.cynevik.calendar.android.core.Account;
import cn.cynevik.calendar.android.drawable.ContextExtensionsKt;
import cn.cynevik.calendar.android.drawable.FragmentViewFinder;
import cn.cynevik.calendar.android.drawable.ViewExtensionsKt;
import cn.cynevik.calendar.android.more.settings.theme.ThemeAttrs;
import cn.cynevik.calendar.android.notice.model.NoticeId;
import cn.cynevik.calendar.android.plan.activity.DailyPlanActivity;
import cn.cynevik.calendar.android.plan.activity.PlanBelongTypeActivity;
import cn.cynevik.calendar.android.plan.activity.PlanDetailActivity;
import cn.cynevik.calendar.android.plan.adapter.PlanAdapter;
import cn.cynevik.calendar.android.plan.component.FocusableRecyclerView;
import cn.cynevik.calendar.android.plan.component.MyLinearLayoutManager;
import cn.cynevik.calendar.android.plan.entity.Plan;
import cn.cynevik.calendar.android.plan.event.PlaceholderEvent;
import cn.cynevik.calendar.android.plan.event.PlaceholderPlan;
import cn.cynevik.calendar.android.plan.event.PlanRefreshEvent;
import cn.cynevik.calendar.android.plan.event.PlanTitle;
import cn.cynevik.calendar.android.plan.fragment.PlanFragmentV2;
import cn.cynevik.calendar.android.plan.presenter.PlanListeners;
import cn.cynevik.calendar.android.plan.presenter.PlanListeners.PlanOperations;
import cn.cynevik.calendar.android.plan.presenter.PlanPresenter;
import cn.cynevik.calendar.android.plan.util.SoundPlayer;
import cn.cynevik.calendar.android.plan.store.DbPlanStore;
import cn.cynevik.calendar.android.plan.store.ReminderPlanStore;
import cn.cynevik.calendar.android.plan.view.NestedSlideLayout;
import cn.cynevik.calendar.android.plan.view.SlideLayout;
import cn.cynevik.calendar.android.util.EventBusUtils;
import cn.cynevik.calendar.android.util.KeyboardUtils;
import cn.cynevik.calendar.android.util.KeyboardWatcher;

import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/*
  计划列表
 */
public final class TodayPlanFragment extends BaseFragment implements PlanListeners.OnFinishListener, PlanListeners.OnPlansUpdatedListener, PlanListeners.OnEventListener, PlanListeners.OnPlanSelectedListener, PlanListeners.OnPlansLoadedListener, PlanListeners.OnPlansChangedListener, PlanListeners.OnPlanActionListener, PlanListeners.OnPlansMovedListener {

    /**
     * Each view is looked up on first access and then held by its Lazy, so these getters must not
     * run before the fragment's view exists. onViewCreated makes the Lazies for each view, so a
     * re-created view is looked up anew.
     */
    private Lazy todayToolbar;
    private Lazy slideLayout;
    private Lazy llOpera;
    private Lazy todayToolbarTitle;
    private Lazy recyclerView;
    private Lazy ibSetting;
    private Lazy ivBg;
    private Lazy themeIv;
    private Lazy tvRight;
    private Lazy tvCommonTask;
    private Lazy rgLevel;
    /**
     * Built when the fragment is constructed, with this fragment as its view and a
     * ReminderPlanStore over a DbPlanStore. Its results come back through the listener methods
     * below, not as return values.
     */
    private PlanOperations presenter = new PlanPresenter((View2) this, new ReminderPlanStore(new DbPlanStore()));
    private int selectedIndex = -1;
    /**
     * Cleared the first time setUserVisibleHint reports the fragment as visible, so the
     * auto-filing step runs once per fragment instance.
     */
    private boolean firstShow = true;
    /**
     * Assigned in onActivityCreated. The presenter callbacks, applyTheme and the event handlers
     * read the field directly, so they may only run after that point.
     */
    public PlanAdapter planAdapter;
    /**
     * Set to true after a keyboard submit and to false after a tap on the done button. The delayed
     * task in onPlanSelected reads it to decide whether the input keeps focus for another entry.
     */
    private boolean expanded = true;
    /**
     * Gets one Unit for each toolbar tap. The pipeline set up in onActivityCreated groups these
     * taps into bursts.
     */
    private PublishSubject<Unit> refreshSubject = PublishSubject.create();
    /**
     * When true, onResume focuses the input half a second later and then clears the flag inside
     * that delayed task.
     */
    private boolean pendingReload;
    /**
     * Set by the login and logout events. It is consumed the next time the fragment becomes
     * visible, so the reload happens while the user can see the list.
     */
    private boolean pendingRefresh;
    private HashMap viewCache;

    public final PlanOperations getPresenter() {
        return presenter;
    }

    /**
     * Same as reading the field, but it throws Kotlin's UninitializedPropertyAccessException
     * instead of returning null if onActivityCreated has not yet run.
     */
    public final PlanAdapter getPlanAdapter() {
        PlanAdapter planAdapter = this.planAdapter;
        if (planAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("planAdapter");
        }
        return planAdapter;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only the lookup is set up here. Each FragmentViewFinder searches the view tree the first
        // time its Lazy is read, which is first done in onActivityCreated after this method
        // returns.
        todayToolbar = LazyKt.lazy(new FragmentViewFinder(this, R.id.today_toolbar));
        slideLayout = LazyKt.lazy(new FragmentViewFinder(this, R.id.slide_layout));
        llOpera = LazyKt.lazy(new FragmentViewFinder(this, R.id.ll_opera));
        todayToolbarTitle = LazyKt.lazy(new FragmentViewFinder(this, R.id.today_toolbar_title));
        recyclerView = LazyKt.lazy(new FragmentViewFinder(this, R.id.recycler_view));
        ibSetting = LazyKt.lazy(new FragmentViewFinder(this, R.id.ib_setting));
        ivBg = LazyKt.lazy(new FragmentViewFinder(this, R.id.iv_bg));
        themeIv = LazyKt.lazy(new FragmentViewFinder(this, R.id.theme_img));
        tvRight = LazyKt.lazy(new FragmentViewFinder(this, R.id.tv_right));
        tvCommonTask = LazyKt.lazy(new FragmentViewFinder(this, R.id.tv_common_task));
        rgLevel = LazyKt.lazy(new FragmentViewFinder(this, R.id.rg_level));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This is paired with unregisterEventBus in onDestroy, not onDestroyView, so events still
        // arrive while the view is torn down. A re-created view runs this again, so it registers
        // only once.
        EventBusUtils.register(this);
        // Children of due repeating plans are made before the adapter exists; their refresh
        // events reload the list.
        presenter.createDueRepeatChildren();

        final FocusableRecyclerView recycler =  getRecyclerView();
        Intrinsics.checkExpressionValueIsNotNull(recycler, "recycler");
        Context context = getActivity();
        if (context == null) {
            Intrinsics.throwNpe();
        }

        Intrinsics.checkExpressionValueIsNotNull(context, "activity!!");
        // The layout manager is set before the adapter so the recycler can lay out rows as soon as
        // it has data.
        recycler.setLayoutManager(new MyLinearLayoutManager(context));
        getRecyclerView().setBottomView(getLlOpera());
        Context adapterContext = getActivity();
        if (adapterContext == null) {
            Intrinsics.throwNpe();
        }

        Intrinsics.checkExpressionValueIsNotNull(adapterContext, "activity!!");
        // The adapter reports three kinds of user action: text submitted from its input row, a
        // menu action on a row, and a tap on a row. Each is routed to one of the inner listener
        // classes at the end of this class.
        final PlanAdapter adapter = new PlanAdapter(adapterContext);
        adapter.setInputDone(new TextSubmitListener());
        adapter.setMenuAction(new PlanActionListener());
        adapter.setItemAction(new PlanDetailListener());
        this.planAdapter = adapter;

        final FocusableRecyclerView planRecycler = getRecyclerView();
        Intrinsics.checkExpressionValueIsNotNull(planRecycler, "recycler");
        final PlanAdapter planAdapter = this.planAdapter;
        if (planAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("planAdapter");
        }
        planRecycler.setAdapter(planAdapter);
        // The loaded plans reach the adapter through onPlansLoaded or onPlansChanged, so this call
        // must come after planAdapter is set and attached.
        presenter.loadDraftPlans();

        getIbSetting().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ContextExtensionsKt.startActivity(TodayPlanFragment.this, PlanBelongTypeActivity.class);
            }
        });

        Activity activity = getActivity();

        // Showing the keyboard switches the page into entry mode and hides the settings button.
        // Hiding it undoes both, clears the input focus in the adapter and resets the recycler's
        // tag.
        KeyboardWatcher keyboardWatcher = new KeyboardWatcher(activity);
        keyboardWatcher.setListener(new KeyboardWatcher.KeyboardListener() {
            @Override
            public void onKeyboardShown(int keyboardSize) {
                hideBar();
                ImageButton ibSetting = getIbSetting();
                Intrinsics.checkExpressionValueIsNotNull(ibSetting, "ib_setting");
                ViewExtensionsKt.hide(ibSetting);
            }

            @Override
            public void onKeyboardHidden() {
                ImageButton ibSetting = getIbSetting();
                Intrinsics.checkExpressionValueIsNotNull(ibSetting, "ib_setting");
                ViewExtensionsKt.show(ibSetting);
                collapseInput();
                getPlanAdapter().clearInputFocus();
                FocusableRecyclerView view = getRecyclerView();
                Intrinsics.checkExpressionValueIsNotNull(view, "recycler");
                view.setTag(false);
            }
        });

        // The done button ends entry mode in any case and creates a plan only when the input has
        // text.
        getTvRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ImageButton ibSetting = getIbSetting();
                Intrinsics.checkExpressionValueIsNotNull(ibSetting, "ib_setting");
                ViewExtensionsKt.show(ibSetting);
                collapseInput();
                final String input = getPlanAdapter().getInputText();
                // Input of only whitespace, such as "  ", creates no plan, but the keyboard is
                // still hidden and expanded is still cleared below.
                if (!StringsKt.isBlank(input)) {
                    PlanOperations planCenter = getPresenter();
                    Plan plan = new Plan();
                    plan.setLocation(Account.getCurrentSid());
                    plan.setName(input);
                    plan.setCreateTime(new Date());
                    RadioGroup rgLevel = getRgLevel();
                    Intrinsics.checkExpressionValueIsNotNull(rgLevel, "rg_level");
                    int level = 0;
                    // Maps the checked priority button to a level from 0 to 3, which is stored as
                    // the plan's color. For example, level2 checked gives color 2. With no button
                    // checked the id is -1, which matches no case, so the level stays 0.
                    switch (rgLevel.getCheckedRadioButtonId()) {
                        case R.id.level0:
                            level = 0;
                            break;
                        case R.id.level1:
                            level = 1;
                            break;
                        case R.id.level2:
                            level = 2;
                            break;
                        case R.id.level3:
                            level = 3;
                            break;
                    }

                    plan.setColor(level);
                    // This is Kotlin's default-argument helper. Mask 2 marks the argument after
                    // the plan as defaulted, so the null passed in that place is replaced by the
                    // parameter's declared default.
                    PlanOperations.DefaultArgs.addPlan(planCenter, plan, null, 2, null);
                }
                // Cleared so that the delayed task in onPlanSelected clears the input focus
                // instead of asking for it again.
                expanded = false;
                KeyboardUtils.hideSoftInputForView(getTvRight());

            }
        });


        FocusableRecyclerView layoutRecycler =  getRecyclerView();
        if (layoutRecycler != null) {
            layoutRecycler.setLayoutListening(true);
        }

        getTodayToolbar().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                refreshSubject.onNext(Unit.INSTANCE);
            }
        });
        // 快速连续点击标题栏时滚动到顶部
        refreshSubject
                .buffer(this.refreshSubject.debounce(200L, TimeUnit.MILLISECONDS))
                .subscribe(new Consumer<List<Unit>>() {
                    @Override
                    public final void accept(List<Unit> list) {
                        if (list.size() > 1) {
                            getRecyclerView().smoothScrollToPosition(0);
                        }
                    }
                });

        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity != null) {
            // getRealSize counts the full physical screen, including system bars, so the theme
            // image fills the whole display height. Its width comes from the display metrics. The
            // existing layout params object is changed in place.
            Point point = new Point();
            WindowManager windowManager = fragmentActivity.getWindowManager();

            Intrinsics.checkExpressionValueIsNotNull(windowManager, "windowManager");
            Display display = windowManager.getDefaultDisplay();
            display.getRealSize(point);

            ImageView themeView = getThemeIv();
            Intrinsics.checkExpressionValueIsNotNull(themeView, "themeIv");
            ViewGroup.LayoutParams layoutParams = themeView.getLayoutParams();
            Resources resources = fragmentActivity.getResources();
            Intrinsics.checkExpressionValueIsNotNull(resources, "resources");
            DisplayMetrics dm = resources.getDisplayMetrics();
            layoutParams.width = dm.widthPixels;
            layoutParams.height = point.y;//这里给高度
        }

        // Fully opening the slide layout plays the reminder sound. Each step of slide progress is
        // passed on to the host activity, but only if that activity implements
        // NestedSlideLayout.SlideListener.
        getSlideLayout().setOnSlideListener(new SlideLayout.SlideListener() {

            @Override
            public void onSlideOpened() {
                SoundPlayer.getInstance().playReminder();
            }

            @Override
            public void onSlide(float progress) {
                FragmentActivity activity = TodayPlanFragment.this.getActivity();
                if (activity != null && (activity instanceof NestedSlideLayout.SlideListener)) {
                    ((NestedSlideLayout.SlideListener) activity).onSlideProgress(progress);
                }
            }
        });
        getTvCommonTask().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ContextExtensionsKt.startActivity(TodayPlanFragment.this, DailyPlanActivity.class);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingReload) {
            View view = getView();
            if (view != null) {
                // Posted on the fragment's view with a 500 ms delay. The flag is cleared only
                // inside the task, so the task does nothing if the view is gone when onResume
                // runs.
                view.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        PlanAdapter adapter = getPlanAdapter();
                        Context context = getActivity();
                        if (context == null) {
                            Intrinsics.throwNpe();
                        }

                        Intrinsics.checkExpressionValueIsNotNull(context, "activity!!");
                        adapter.focusInput(context);
                        pendingReload = false;
                    }
                }, 500L);
            }
        }

    }

    @Override
    protected View getTitleBarView() {
        // Gives the base class the toolbar to use as this fragment's title bar.
        return this.getTodayToolbar();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // This can be called before onActivityCreated, which is why planAdapter is null-checked
        // here instead of being read through getPlanAdapter.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // presenter.autoFileFinishedPlans() runs only the first time the fragment becomes visible. Later
            // visits only refresh overdue state.
            if (this.firstShow) {
                this.firstShow = false;
                this.presenter.autoFileFinishedPlans();
            }

            if (this.planAdapter != null) {
                this.planAdapter.refreshOverdue();
            }
            // A login or logout that happened while the fragment was hidden causes a single full
            // reload here, and then the flag is reset.
            if (this.pendingRefresh) {
                this.reloadPlans();
                this.pendingRefresh = false;
            }
        }

    }

    @Override
    public void onFinish() {
        // When the presenter reports that an operation has finished, the whole list is reloaded
        // instead of being patched row by row.
        this.reloadPlans();
    }

    @Override
    public void onPlanSelected(Plan plan) {
        Intrinsics.checkParameterIsNotNull(plan, "plan");
        // Every selection also posts a refresh event, which this fragment receives in
        // onReceivePlanUpdateEvent.
        PlanRefreshEvent.Companion.postWithDefaults(PlanRefreshEvent.Companion, null, false, false, 3, null);
        this.planAdapter.insertPlan(plan, true, -1, null);
        // After 400 ms the input is either kept focused for the next entry or cleared of focus,
        // depending on expanded, and its text is emptied in both cases.
        this.getRecyclerView().postDelayed(new Runnable() {
            @Override
            public final void run() {
                if (expanded) {
                    getPlanAdapter().requestInputFocus();
                } else {
                    getPlanAdapter().clearInputFocus();
                }

                getPlanAdapter().setInputText("");
            }
        }, 400L);
    }

    @Override
    public void onPlanAction(Plan entity, final int position) {
        Intrinsics.checkParameterIsNotNull(entity, "entity");
        // The row at the given position is removed from the adapter without reloading the list.
        // The entity is only checked for null.
        ContextExtensionsKt.showToast(R.string.plan_daily_move_future_tip);

        getPlanAdapter().removePlanAt(position, true, null);

    }

    @Override
    public void onPlansLoaded(List<? extends Plan> plans) {
        Intrinsics.checkParameterIsNotNull(plans, "plans");
        // Replaces the adapter's whole list with the loaded plans. onPlansChanged below does the
        // same thing.
        this.planAdapter.setTasks(plans);
    }

    @Override
    public void onPlansChanged(List<? extends Plan> plans) {
        Intrinsics.checkParameterIsNotNull(plans, "plans");
        this.planAdapter.setTasks(plans);
    }

    @Override
    @SuppressLint({"SwitchIntDef"})
    public void onPlansMoved(final List<? extends Plan> plans, List<Integer> removePositions, int targetType) {
        Intrinsics.checkParameterIsNotNull(plans, "plans");
        // targetType uses the same codes that PlanActionListener passes to updatePlans. Code 4
        // redraws the rows in place, 16 removes them and adds them again, 32 removes them and then
        // places them by priority and creation time, and 64 removes them after a toast.
        switch (targetType) {
            case 4:
                if (removePositions != null) {
                    Iterator iterator = removePositions.iterator();

                    while (iterator.hasNext()) {
                        int position = ((Number) iterator.next()).intValue();
                        this.planAdapter.notifyItemChanged(position);
                    }
                }

                // Expects at least one plan. The toast depends on the first plan's all-day flag,
                // shown after the redraw.
                if (plans.get(0).getAllDay()) {
                    ContextExtensionsKt.showToast(R.string.plan_has_collect);
                } else {
                    ContextExtensionsKt.showToast(R.string.plan_not_collect);
                }
                break;
            case 16:
                if (removePositions != null) {
                    Iterator iterator = removePositions.iterator();

                    while (iterator.hasNext()) {
                        int position = ((Number) iterator.next()).intValue();
                        this.planAdapter.removePlanAt(position, true, null);
                    }
                }

                // Each plan is added back with position -1, after all the listed positions have
                // been removed.
                for (Plan plan : plans) {
                    this.planAdapter.insertPlan(plan, true, -1, null);
                }
                break;
            case 32: {
                // Places each moved plan back into the list. A plan with a priority above 0 goes
                // to index 0. A plan with no priority is placed among the incomplete plans that
                // also have no priority, ordered by creation time.
                class MovePlansAction extends Lambda implements Function0 {

                    MovePlansAction() {
                        super(0);
                    }

                    @Override
                    public Object invoke() {
                        this.movePlans();
                        return Unit.INSTANCE;
                    }

                    public final void movePlans() {
                        for (Plan targetTask : plans) {
                            if (targetTask.getPriority() > 0) {
                                getPlanAdapter().insertPlan(targetTask, true, 0, null);
                                continue;
                            }

                            // 无优先级的计划按创建时间插入到相应位置
                            Iterable incompleteTasks = (Iterable) getPlanAdapter().getIncompleteTasks();
                            Collection matchedTasks = new ArrayList();
                            Iterator taskIterator = incompleteTasks.iterator();

                            while (taskIterator.hasNext()) {
                                Object element = taskIterator.next();
                                Plan it = (Plan) element;
                                if (it.getPriority() == 0) {
                                    matchedTasks.add(element);
                                }
                            }

                            List matched = (List) matchedTasks;
                            ListIterator reverseIterator = matched.listIterator(matched.size());
                            int lastEarlierIndex;

                            while (true) {
                                if (!reverseIterator.hasPrevious()) {
                                    lastEarlierIndex = -1;
                                    break;
                                }
                                Plan previous = (Plan) reverseIterator.previous();
                                if (previous.getCreateTime().compareTo(targetTask.getCreateTime()) < 0) {
                                    // After previous(), nextIndex() is the index of the element
                                    // just returned. For creation times [t1, t3, t5] and a target
                                    // created at t4, the scan passes t5, stops at t3 and gives
                                    // index 1.
                                    lastEarlierIndex = reverseIterator.nextIndex();
                                    break;
                                }
                            }

                            if (lastEarlierIndex == -1) {
                                // No plan without priority is older than the target. For 5
                                // incomplete plans of which 3 have no priority, the target is
                                // inserted at 5 - 3 + 1 = 3.
                                getPlanAdapter().insertPlan(targetTask, true, getPlanAdapter().getIncompleteTasks().size() - matched.size() + 1, null);
                                continue;
                            }
                            // For 5 incomplete plans, 3 of them without priority, and
                            // lastEarlierIndex 1, this gives 5 - (3 - 1) + 2 = 5.
                            int insertIndex = getPlanAdapter().getIncompleteTasks().size() - (matched.size() - lastEarlierIndex) + 2;
                            getPlanAdapter().insertPlan(targetTask, true, insertIndex, null);
                        }
                    }
                }

                // The same action object is passed to every removePlanAt call below. When it runs
                // depends on the adapter, not on this method.
                Function0 onItemRemoved = new MovePlansAction();
                if (removePositions != null) {
                    Iterator iterator = removePositions.iterator();

                    while (iterator.hasNext()) {
                        int position = ((Number) iterator.next()).intValue();
                        this.planAdapter.removePlanAt(position, true, onItemRemoved);
                    }
                }
                break;
            }
            case 64:
                ContextExtensionsKt.showToast(R.string.plan_daily_move_future_tip);
                if (removePositions != null) {
                    Iterator iterator = removePositions.iterator();

                    while (iterator.hasNext()) {
                        int position = ((Number) iterator.next()).intValue();
                        this.planAdapter.removePlanAt(position, true, null);
                    }
                }
                break;
        }

    }

    @Override
    public boolean applyTheme(ThemeAttrs themeStyles, String path) {
        Intrinsics.checkParameterIsNotNull(themeStyles, "themeStyles");
        super.applyTheme(themeStyles, path);

        //添加主题
        if (themeStyles.hasDefaultImage()) {
            getThemeIv().setImageResource(themeStyles.getDefaultImage());
        } else {
            getThemeIv().setImageDrawable(null);
            getThemeIv().setBackgroundColor(themeStyles.getPlanBgColor());
        }

        TextView titleView = getTodayToolbarTitle();
        titleView.setTextColor(themeStyles.getMainTopBarTextColor());

        TextView rightView = getTvRight();
        rightView.setTextColor(themeStyles.getMainTopBarTextColor());

        ConstraintLayout toolBarView = getTodayToolbar();
        toolBarView.setBackgroundColor(themeStyles.getMainTopBarColor());

        Drawable drawable = ContextExtensionsKt.getDrawable(R.drawable.nav_list, null);
        ImageButton ibSetting = this.getIbSetting();
        ibSetting.setImageDrawable(ContextExtensionsKt.tintDrawable(drawable, themeStyles.getMainTopBarTextColor()));

        this.planAdapter.setTheme(themeStyles);
        return false;
    }

    @Override
    public void onPlansUpdated(List<? extends Plan> plans, List<Integer> removePositions) {
        Intrinsics.checkParameterIsNotNull(plans, "plans");
        // The refresh event is posted before the rows are removed. Whether the list then reloads
        // depends on the event's isNotify value, checked in onReceivePlanUpdateEvent.
        PlanRefreshEvent.Companion.postWithDefaults(PlanRefreshEvent.Companion, null, false, false, 3, null);
        if (removePositions != null) {
            Iterator iterator = removePositions.iterator();

            while (iterator.hasNext()) {
                int index = ((Number) iterator.next()).intValue();
                this.planAdapter.removePlanAt(index, true, null);
            }
        }
    }

    public final void reloadPlans() {
        // Asks the presenter for the full list again. The result arrives in onPlansLoaded or
        // onPlansChanged.
        this.presenter.loadDraftPlans();
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public final void onPlanCategoryDelete(PlaceholderPlan event) {
        // Delivered on the main thread, like every subscriber here, so it may touch the adapter
        // directly.
        Intrinsics.checkParameterIsNotNull(event, "event");
        this.reloadPlans();
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public final void onReceivePlanCateMoveEvent(PlanTitle event) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        this.reloadPlans();
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public final void onTodayChange(NoticeId event) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        // Only the adapter's time holder is redrawn. The list is not reloaded.
        this.planAdapter.refreshTimeHolder();
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )

    public final void onReceivePlanUpdateEvent(PlanRefreshEvent event) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        // The list is reloaded, then children of due repeating plans are made.
        if (event.isNotify()) {
            this.reloadPlans();
            this.presenter.createDueRepeatChildren();
        }
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public final void onLoginInfoEvent(LoginInfoEvent event) {
        // Login and logout only set a flag. The reload waits until setUserVisibleHint reports the
        // fragment as visible.
        Intrinsics.checkParameterIsNotNull(event, "event");
        this.pendingRefresh = true;
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public final void onLogoutEvent(RegisterEvent event) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        this.pendingRefresh = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onActivityCreated, so the subscribers keep receiving
        // events until the fragment itself is destroyed.
        ContextExtensionsKt.unregisterEventBus(this);
    }

    private final ConstraintLayout getTodayToolbar() {
        // Each getter casts the view its Lazy found. The first call finds the view, and later
        // calls return the same view until onViewCreated makes new Lazies.
        return (ConstraintLayout) todayToolbar.getValue();
    }

    private final SlideLayout getSlideLayout() {
        return (SlideLayout) slideLayout.getValue();
    }

    private final View getLlOpera() {
        return (View) llOpera.getValue();
    }

    private final TextView getTodayToolbarTitle() {
        return (TextView) todayToolbarTitle.getValue();
    }

    private final FocusableRecyclerView getRecyclerView() {
        return (FocusableRecyclerView) recyclerView.getValue();
    }

    private final ImageButton getIbSetting() {
        return (ImageButton) ibSetting.getValue();
    }

    private final ImageView getThemeIv() {
        return (ImageView) themeIv.getValue();
    }

    private final TextView getTvRight() {
        return (TextView) tvRight.getValue();
    }

    private final TextView getTvCommonTask() {
        return (TextView) tvCommonTask.getValue();
    }

    private final RadioGroup getRgLevel() {
        return (RadioGroup) rgLevel.getValue();
    }

    /**
     * Handles a tap on a row by opening the detail screen for that plan's id.
     */
    private final class PlanDetailListener extends Lambda implements Function2 {

        PlanDetailListener() {
            super(2);
        }

        @Override
        public Object invoke(Object plan, Object position) {
            this.openDetail((Plan) plan, (Integer) position);
            return Unit.INSTANCE;
        }

        public final void openDetail(Plan plan, int position) {
            Intrinsics.checkParameterIsNotNull(plan, "plan");
            FragmentActivity activity = getActivity();
            // Mask 28 marks the last three parameters as defaulted, so the null, false and null
            // passed here are replaced by their declared defaults.
            PlanDetailActivity.PlanDetailLauncher.start(PlanDetailActivity.launcher, activity, plan.getId(), null, false, null, 28, null);
        }
    }

    private final class PlanActionListener extends Lambda implements Function3 {

        PlanActionListener() {
            super(3);
        }

        @Override
        public Object invoke(Object plan, Object action, Object position) {
            this.handleAction((Plan) plan, (Integer) action, (Integer) position);
            return Unit.INSTANCE;
        }

        /**
         * Action codes: 1 deletes the plan. 4, 16 and 32 update it, passing the action code as the
         * update type. 8 opens the detail screen with the plan object. 64 moves the plan to type
         * 3. Any other code does nothing.
         */
        public final void handleAction(Plan plan, int action, int position) {
            Intrinsics.checkParameterIsNotNull(plan, "plan");
            switch (action) {
                case 1:
                    TodayPlanFragment.this.getPresenter().deletePlans(CollectionsKt.listOf(plan), CollectionsKt.listOf(position));
                    break;
                case 4:
                case 16:
                case 32:
                    TodayPlanFragment.this.getPresenter().updatePlans(CollectionsKt.listOf(plan), CollectionsKt.listOf(position), action);
                    break;
                case 8:
                    FragmentActivity activity = TodayPlanFragment.this.getActivity();
                    // The id is passed as null and the plan object is passed instead. Mask 16
                    // defaults only the last parameter.
                    PlanDetailActivity.PlanDetailLauncher.start(PlanDetailActivity.launcher, activity, null, plan, false, null, 16, null);
                    break;
                case 64:
                    TodayPlanFragment.this.getPresenter().movePlanToType(plan, 3, position);
            }

        }
    }

    /**
     * Handles text submitted from the adapter's input row. It builds a plan the same way the done
     * button does, but sets expanded to true so the input keeps focus for the next entry.
     */
    private final class TextSubmitListener extends Lambda implements Function1 {

        TextSubmitListener() {
            super(1);
        }

        @Override
        public Object invoke(Object text) {
            this.submit((String) text);
            return Unit.INSTANCE;
        }

        public final void submit(String it) {
            Intrinsics.checkParameterIsNotNull(it, "it");
            PlanOperations planCenter = getPresenter();
            Plan plan = new Plan();
            plan.setLocation(Account.getCurrentSid());
            plan.setName(it);
            plan.setCreateTime(new Date());
            RadioGroup rgLevel = getRgLevel();
            Intrinsics.checkExpressionValueIsNotNull(rgLevel, "rg_level");
            int level = 0;
            // level0, and no selection at all, match no case here, so both keep the level at 0,
            // the same result as the done button gives.
            switch (rgLevel.getCheckedRadioButtonId()) {
                case R.id.level1:
                    level = 1;
                    break;
                case R.id.level2:
                    level = 2;
                    break;
                case R.id.level3:
                    level = 3;
                    break;
            }

            plan.setColor(level);
            PlanOperations.DefaultArgs.addPlan(planCenter, plan, null, 2, null);
            expanded = true;
        }
    }

    /**
     * Reached through the static Companion field. newInstance creates a fragment that has no
     * arguments.
     */
    public static final class Factory {
        private Factory() {
        }

        public Factory(DefaultConstructorMarker constructorMarker) {
            this();
        }

        public final TodayPlanFragment newInstance() {
            return new TodayPlanFragment();
        }


    }

    public static final TodayPlanFragment.Factory Companion = new Factory(null);

    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public final void onReceiveDailyItemEvent(PlaceholderEvent event) {
        Intrinsics.checkParameterIsNotNull(event, "event");
    }

    @Override
    protected int getLayoutId() {
        // The layout must contain every id looked up in onViewCreated, since each Lazy would
        // otherwise find nothing.
        return R.layout.fragment_plan_layout_v2;
    }

    /**
     * While the keyboard is up the page is in entry mode: the done button (tv_right) shows in the
     * toolbar and the host's bottom tab bar is masked out.
     */
    private void hideBar() {
        // The done button is shown, and the host's bottom bar gets mask alpha 1.
        ViewExtensionsKt.show(getTvRight());
        setBottomBarMask(1f);
    }

    /** Leaves entry mode: the done button hides and the bottom tab bar shows again. */
    private void collapseInput() {
        ViewExtensionsKt.hide(getTvRight());
        setBottomBarMask(0f);
    }

    private void setBottomBarMask(float alpha) {
        // Nothing happens when the activity is null or does not implement BottomBarHost, because
        // instanceof is false in both cases.
        FragmentActivity activity = getActivity();
        if (activity instanceof PlanFragmentV2.BottomBarHost) {
            ((PlanFragmentV2.BottomBarHost) activity).onMaskAlphaChanged(alpha);
        }
    }
}
