/*
 * Adjusts the inherited plan screen once its activity is created. It styles the navigation panel
 * through ViewUtils and sets the right button's bottom margin to 24 dp, keeps the parent's layout,
 * and clears its own view cache when the view is destroyed.
 */
package cn.cynevik.calendar.android.plan.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.cynevik.calendar.android.R;

import cn.cynevik.calendar.android.util.ActivityUtils;

import cn.cynevik.calendar.android.util.ViewUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public final class TodoMainFragment extends PlanFragmentV2 {
    @Override
    protected int getLayoutId() {
        return super.getLayoutId();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        // Both lookups return null before the view exists, and each tweak is skipped when its view
        // is missing.
        View navPanel = view == null ? null : view.findViewById(R.id.fl_nav_panel);
        if (navPanel != null) {
            ViewUtils.applyNavPanelStyle(navPanel);
        }
        View root = getView();
        View rightBtn = root == null ? null : root.findViewById(R.id.right_button);
        if (rightBtn != null) {
            ViewGroup.LayoutParams layoutParams = rightBtn.getLayoutParams();
            // The margin is changed only when the button sits in a FrameLayout; any other kind of
            // layout params is left as it is.
            FrameLayout.LayoutParams params = layoutParams instanceof FrameLayout.LayoutParams ? (FrameLayout.LayoutParams) layoutParams : null;
            if (params != null) {
                params.bottomMargin = ActivityUtils.dpToPx(24f);
            }
        }
    }

    public Map<Integer, View> cachedViews = new LinkedHashMap<>();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public void clearViewCache() {
        cachedViews.clear();
    }
}
