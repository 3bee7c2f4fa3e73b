/*
 * A plan screen for a new category that only supplies its layout and restores no state.
 */
package cn.cynevik.calendar.android.plan.fragment;

import android.os.Bundle;
import android.view.View;

import cn.cynevik.calendar.android.R;

import java.util.LinkedHashMap;
import java.util.Map;

public final class PlanNewCategoryFragment extends PlanBaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.plan_fragment_new_category;
    }

    @Override
    public void onRestoreState(Bundle bundle) {

    }

    public Map<Integer, View> cachedViews2 = new LinkedHashMap<>();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearCachedViews();
    }

    /**
     * This override also runs from PlanBaseFragment.onDestroyView, so it clears cachedViews2
     * instead of the inherited cachedViews map.
     */
    @Override
    public void clearCachedViews() {
        cachedViews2.clear();
    }
}
