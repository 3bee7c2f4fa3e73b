/*
 * Base fragment that hands subclasses one start-up bundle through initData: the saved state when
 * restoring, the arguments on a fresh start. It finds its toolbar inside its own view and empties
 * the views map whenever the view is destroyed.
 */
package cn.cynevik.assistant.android.base;

import android.os.Bundle;
import android.view.View;

import cn.cynevik.calendar.android.base.BaseFragment;

import cn.cynevik.calendar.android.R;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class KTBaseFragment extends BaseFragment {
    public Map<Integer, View> views = new LinkedHashMap<>();

    @Override
    protected View getToolbar() {
        View parent = getView();
        // Returns null before the view exists, or when the view has no toolbar id.
        return parent != null ? parent.findViewById(R.id.toolbar) : null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            initData(savedInstanceState);
        }
        if (savedInstanceState == null) {
            initData(getArguments());
        }
    }


    public abstract void initData(Bundle savedInstanceState);

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViews();
    }

    public void clearViews() {
        views.clear();
    }
}
