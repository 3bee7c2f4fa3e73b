/*
 * Shows a list of daily items in a RecyclerView and turns a tap on an item, or the right title
 * action on the highlighted item, into a new Plan handed to a PlanPresenter backed by a
 * ReminderPlanStore over a DbPlanStore. The adapter is built lazily on first use and needs the
 * fragment attached to an activity. When onPlanSelected is called, the fragment posts a
 * PlanRefreshEvent and finishes its activity; the left title text also finishes it. Views are
 * looked up through a per-view id cache that is emptied in onDestroyView.
 */
package cn.cynevik.calendar.android.plan.detail;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.Date;
import java.util.HashMap;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.core.Account;
import cn.cynevik.calendar.android.base.response.View2;
import cn.cynevik.calendar.android.util.EventBusUtils;
import cn.cynevik.calendar.android.drawable.FragmentViewFinder;
import cn.cynevik.calendar.android.drawable.ViewExtensionsKt;
import cn.cynevik.calendar.android.plan.adapter.DailyPlanAdapter;
import cn.cynevik.calendar.android.plan.entity.DailyPlanHelper;
import cn.cynevik.calendar.android.plan.entity.Plan;
import cn.cynevik.calendar.android.plan.event.PlanRefreshEvent;
import cn.cynevik.calendar.android.plan.presenter.PlanListeners;
import cn.cynevik.calendar.android.plan.presenter.PlanPresenter;
import cn.cynevik.calendar.android.plan.store.DbPlanStore;
import cn.cynevik.calendar.android.plan.store.PlanStore;
import cn.cynevik.calendar.android.plan.store.ReminderPlanStore;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class DailyPlanFragment extends BaseSettingFragment implements PlanListeners.OnPlanSelectedListener {

    /**
     * Maps view ids to views found in the current layout; it is created on the first lookup and
     * emptied when the view is destroyed, so lookups never return views from an earlier layout.
     */
    private HashMap viewCache;

    private final PlanPresenter presenter;
    private final Lazy recyclerDelegate;
    private final Lazy adapterDelegate;

    public DailyPlanFragment() {
        // The fragment itself serves as the presenter's View2, and plans go through the
        // ReminderPlanStore, which wraps the DbPlanStore.
        this.presenter = new PlanPresenter((View2) this, new ReminderPlanStore(new DbPlanStore()));
        this.recyclerDelegate = LazyKt.lazy(new FragmentViewFinder(this, R.id.recycler));

        final class AdapterInitializer extends Lambda implements Function0 {
            @Override
            public Object invoke() {
                return create();
            }

            /**
             * Runs on the first getAdapter call; getActivity must be non-null then, otherwise
             * Intrinsics.throwNpe throws, so the adapter can only be created while the fragment is
             * attached.
             */
            public final DailyPlanAdapter create() {
                FragmentActivity activity = DailyPlanFragment.this.getActivity();
                if (activity == null) {
                    Intrinsics.throwNpe();
                }
                Context context = activity;

                // adds a plan for the clicked daily item
                final class DailyItemClick extends Lambda implements Function1 {
                    @Override
                    public Object invoke(Object position) {
                        invoke(((Number) position).intValue());
                        return Unit.INSTANCE;
                    }

                    /**
                     * Builds a plan for the tapped row: its name comes from DailyPlanHelper for
                     * that position, its sort order is the position itself (row 3 gives sort order
                     * 3), color is 0 and location is the current account sid.
                     */
                    public final void invoke(int position) {
                        PlanPresenter planPresenter = presenter;
                        Plan plan = new Plan();
                        plan.setLocation(Account.getCurrentSid());
                        plan.setName(DailyPlanHelper.INSTANCE.getName(position));
                        plan.setCreateTime(new Date());
                        plan.setSortOrder(position);
                        plan.setColor(0);
                        // Mask 2 marks the second parameter as defaulted, so the null passed for
                        // it is not used; onRightClick makes the same call.
                        PlanListeners.PlanOperations.DefaultArgs.addPlan(planPresenter, plan, null, 2, null);
                    }

                    DailyItemClick() {
                        super(1);
                    }
                }
                Function1<Integer, Unit> onItemClick = new DailyItemClick();
                return new DailyPlanAdapter(context, onItemClick);
            }

            AdapterInitializer() {
                super(0);
            }
        }
        this.adapterDelegate = LazyKt.lazy(new AdapterInitializer());
    }

    @Override
    public void setupView(Bundle savedInstanceState) {
        this.setTitleRes(R.string.plan_daily_title);
        this.setRightText("");
        RecyclerView recycler = this.getRecycler();
        // getRecycler goes through findCachedView, which needs getView to be non-null, so
        // setupView relies on the layout already being inflated.
        recycler.setAdapter(this.getAdapter());
        this.hideBackButton();
        View root = this.getView();
        if (root != null) {
            TextView leftText = (TextView) root.findViewById(R.id.tv_left);
            if (leftText != null) {
                ViewExtensionsKt.show(leftText);
                leftText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View it) {
                        FragmentActivity activity = getActivity();
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onRightClick(View view) {
        PlanPresenter planPresenter = this.presenter;
        Plan plan = new Plan();
        plan.setLocation(Account.getCurrentSid());
        // Same plan as a row tap, built for the adapter's highlighted position instead of a tapped
        // one.
        plan.setName(DailyPlanHelper.INSTANCE.getName(this.getAdapter().getHighlightedPosition()));
        plan.setCreateTime(new Date());
        plan.setSortOrder(this.getAdapter().getHighlightedPosition());
        plan.setColor(0);
        PlanListeners.PlanOperations.DefaultArgs.addPlan(planPresenter, plan, null, 2, null);
    }

    @Override
    public void onPlanSelected(Plan plan) {
        // Mask 3 sets bits 1 and 2, so the event takes tag "" and force true from the defaults,
        // while notify is true as passed.
        EventBusUtils.post(new PlanRefreshEvent((String) null, false, true, 3, (kotlin.jvm.internal.DefaultConstructorMarker) null));
        FragmentActivity activity = this.getActivity();
        if (activity != null) {
            activity.finish();
        }

    }

    private RecyclerView getRecycler() {
        return (RecyclerView) this.findCachedView(R.id.recycler);
    }

    private DailyPlanAdapter getAdapter() {
        return (DailyPlanAdapter) adapterDelegate.getValue();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_daily_plan_layout;
    }

    @Override
    public void clearViewCache() {
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }

    }

    @Override
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        // A miss also covers an id stored with a null view, so such ids are looked up again each
        // time; with no root view nothing is cached and null is returned.
        View cached = (View) this.viewCache.get(id);
        if (cached == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            } else {
                cached = root.findViewById(id);
                this.viewCache.put(id, cached);
                return cached;
            }
        } else {
            return cached;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }

}
