package cn.cynevik.calendar.android.plan.detail;

import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseFragment;
import cn.cynevik.calendar.android.drawable.ContextExtensionsKt;
import cn.cynevik.calendar.android.drawable.FragmentViewFinder;
import cn.cynevik.calendar.android.plan.adapter.EditPlanRepeatAdapter;
import cn.cynevik.calendar.android.plan.event.PlanPosition;
import cn.cynevik.calendar.android.plan.event.RepeatEvent;
import cn.cynevik.calendar.android.util.DialogHelper;

import java.util.HashMap;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;

/**
 * Repeat option picker. A pick posts RepeatEvent to the screen whose tag the host activity
 * carries, else PlanPosition, and closes the host activity.
 */
public final class RepeatSettingFragment extends BaseFragment {
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitleRes(R.string.plan_detail_setting_repeat);
        // The whole plan_repeat_item array is listed with no separate row. Row position and array
        // index are therefore the same, and the repeat mode the opening screen sent ("index",
        // PlanRepeatActivity.start) is the checked row; without one no row is checked.
        EditPlanRepeatAdapter adapter = new EditPlanRepeatAdapter(ArraysKt.toList(ContextExtensionsKt.array(R.array.plan_repeat_item)), new RepeatItemClick());
        adapter.setCheckedPosition(getActivity().getIntent().getIntExtra("index", -1));
        getRv_list().setAdapter(adapter);
    }

    private final Lazy rvListDelegate = LazyKt.lazy(new FragmentViewFinder(this, R.id.rv_list));

    private final RecyclerView getRv_list() {
        return (RecyclerView) rvListDelegate.getValue();
    }


    private final Lazy toolbarDelegate = LazyKt.lazy(new FragmentViewFinder(this, R.id.toolbar));

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_common_list_layout;
    }

    final class RepeatItemClick extends Lambda implements Function1 {
        public final void onItemClick(int position) {
            // A screen that sent its tag (PlanRepeatActivity.start) gets the RepeatEvent it names,
            // after the change scope when its plan already repeats ("ext").
            String tag = getActivity() == null ? null : getActivity().getIntent().getStringExtra("tag");
            if (tag != null) {
                if (getActivity().getIntent().getBooleanExtra("ext", false)) {
                    DialogHelper.showChangeScopeDialog(getParentFragmentManager(), scope -> {
                        ContextExtensionsKt.postEvent(new RepeatEvent(position, scope, tag));
                        if (null != getActivity()) getActivity().finish();
                        return Unit.INSTANCE;
                    });
                    return;
                }
                ContextExtensionsKt.postEvent(new RepeatEvent(position, 0, tag));
            } else {
                // The position is posted unshifted: row 0 is entry 0 of plan_repeat_item.
                ContextExtensionsKt.postEvent(new PlanPosition(position));
            }
            // Null once detached; the event is still posted.
            if (null != getActivity()) {
                getActivity().finish();
            }

        }

        @Override
        public Object invoke(Object item) {
            // The adapter passes the row position boxed.
            this.onItemClick(((Number) item).intValue());
            return Unit.INSTANCE;
        }

        RepeatItemClick() {
            super(1);
        }
    }

    private HashMap viewCache;

    /**
     * create() returns a new fragment on every call.
     */
    public static final RepeatSettingFragment.Factory FACTORY = new RepeatSettingFragment.Factory((DefaultConstructorMarker) null);

    public void clearViewCache() {
        if (null != this.viewCache) {
            this.viewCache.clear();
        }

    }

    /**
     * Cached views are dropped along with the view hierarchy.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }

    public static final class Factory {

        public final RepeatSettingFragment create() {
            return new RepeatSettingFragment();
        }

        private Factory() {
        }

        public Factory(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
