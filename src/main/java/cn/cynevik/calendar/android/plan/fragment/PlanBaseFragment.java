/*
 * Base for plan screens that restore their state once the activity exists, from the saved instance
 * state when there is one and otherwise from the fragment arguments, and that clear a per-view
 * cache when their view is destroyed.
 */
package cn.cynevik.calendar.android.plan.fragment;

import android.os.Bundle;
import android.view.View;

import cn.cynevik.calendar.android.base.BaseFragment;

import cn.cynevik.calendar.android.R;

import kotlin.Unit;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class PlanBaseFragment extends BaseFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Unit unit = null;
        if (savedInstanceState != null) {
            onRestoreState(savedInstanceState);
            unit = Unit.INSTANCE;
        }
        // This is reached only without saved state, and getArguments() may be null, so
        // onRestoreState must accept null.
        if (unit == null) {
            onRestoreState(getArguments());
        }
    }

    public abstract void onRestoreState(Bundle bundle);

    public Map<Integer, View> cachedViews = new LinkedHashMap<>();

    @Override
    protected View getToolbar() {
        View view = getView();
        return view == null ? null : view.findViewById(R.id.toolbar);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearCachedViews();
    }

    public void clearCachedViews() {
        cachedViews.clear();
    }
}
