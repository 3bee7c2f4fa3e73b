/*
 * Shows the alarm-time choices from the plan_alarm_time array. Entry 0 goes in a separate "none"
 * row, and the other entries go into a list. Picking either one posts a PlanIndex event holding
 * that entry's position in the array, then closes the host activity. Views come from Lazy
 * delegates, and a static Factory creates instances.
 */
package cn.cynevik.calendar.android.plan.detail;

import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseFragment;
import cn.cynevik.calendar.android.drawable.ContextExtensionsKt;
import cn.cynevik.calendar.android.drawable.FragmentViewFinder;
import cn.cynevik.calendar.android.plan.adapter.EditPlanRepeatAdapter;
import cn.cynevik.calendar.android.plan.event.PlanIndex;

import java.util.HashMap;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;
import kotlin.ranges.RangesKt;

public final class AlarmSettingFragment extends BaseFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitleRes(R.string.plan_detail_setting_alarm);
        // times gives both the label of the none row and the upper bound of the slice below; an
        // empty array would make times[0] throw.
        String times[] = ContextExtensionsKt.array(R.array.plan_alarm_time);
        getTv_none().setText(times[0]);
        RecyclerView list = getRv_list();
        // sliceArray over until(1, times.length) keeps indices 1 to length-1, so with five entries
        // the list shows entries 1 to 4 as rows 0 to 3.
        String items[] = ContextExtensionsKt.array(R.array.plan_alarm_time);
        // the first entry is the "none" option, shown separately
        list.setAdapter(new EditPlanRepeatAdapter(ArraysKt.toList(ArraysKt.sliceArray(items, RangesKt.until(1, times.length))), new AlarmItemClick()));
        // The none row maps to index 0, the entry shown in tv_none.
        getNone_item().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContextExtensionsKt.postEvent(new PlanIndex(0));
                // The event is posted before this check, so it goes out even when the fragment is
                // already detached.
                if (null != getActivity()) {
                    getActivity().finish();
                }
            }
        });
    }


    /**
     * Kotlin's lazy resolves the view on the first getValue and returns that same instance on
     * every later call.
     */
    private final Lazy rvListDelegate = LazyKt.lazy(new FragmentViewFinder(this, R.id.rv_list));

    private final RecyclerView getRv_list() {
        return (RecyclerView) rvListDelegate.getValue();
    }


    private final Lazy noneItemDelegate = LazyKt.lazy(new FragmentViewFinder(this, R.id.none_item));

    private final View getNone_item() {
        return (View) noneItemDelegate.getValue();
    }


    private final Lazy tvNoneDelegate = LazyKt.lazy(new FragmentViewFinder(this, R.id.tv_none));

    private final TextView getTv_none() {
        return (TextView) tvNoneDelegate.getValue();
    }


    private final Lazy ivCheckDelegate = LazyKt.lazy(new FragmentViewFinder(this, R.id.iv_check));

    private final Lazy toolbarDelegate = LazyKt.lazy(new FragmentViewFinder(this, R.id.toolbar));

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_alarm_layout;
    }

    /**
     * Click handler passed to the adapter as a one-argument function; super(1) records that arity.
     */
    final class AlarmItemClick extends Lambda implements Function1 {
        public final void onItemClick(int position) {
            // Adds 1 because list row 0 shows array entry 1: tapping row 2 posts PlanIndex(3), the
            // index of that label in plan_alarm_time.
            ContextExtensionsKt.postEvent(new PlanIndex(position + 1));
            if (null != getActivity()) {
                getActivity().finish();
            }

        }

        @Override
        public Object invoke(Object item) {
            this.onItemClick(((Number) item).intValue());
            return Unit.INSTANCE;
        }

        AlarmItemClick() {
            super(1);
        }
    }

    private HashMap viewCache;

    public static final AlarmSettingFragment.Factory FACTORY = new AlarmSettingFragment.Factory((DefaultConstructorMarker) null);
    public void clearViewCache() {
        if(null != this.viewCache) {
            this.viewCache.clear();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }

    public static final class Factory {
        public final AlarmSettingFragment create() {
            return new AlarmSettingFragment();
        }

        private Factory() {
        }

        public Factory(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }

}
