/*
 * Base for settings screens that build their UI in setupView. It is fed from the saved state when
 * the fragment is restored and from its arguments otherwise. Subviews are found through a
 * per-fragment map from id to view, which is emptied when the view is destroyed.
 */
package cn.cynevik.calendar.android.plan.detail;

import android.os.Bundle;
import android.view.View;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseFragment;

import java.util.HashMap;

public abstract class BaseSettingFragment extends BaseFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (null != savedInstanceState) {
            setupView(savedInstanceState);
        } else {
            setupView(getArguments());
        }
    }

    @Override
    protected View getTitleBarView() {
        View view = getView();
        return null == view ? null : view.findViewById(R.id.toolbar);
    }

    public abstract void setupView(Bundle savedInstanceState);


    private HashMap viewCache;

    public View findCachedView(int id) {
        if (null == this.viewCache) {
            this.viewCache = new HashMap();
        }

        // Before the view exists this returns null without caching; a null lookup result is stored
        // but looked up again on the next call.
        View res = (View) this.viewCache.get(id);
        if (null == res) {
            View root = this.getView();
            if (null == root) {
                return null;
            }

            res = root.findViewById(id);
            this.viewCache.put(id, res);
        }

        return res;
    }

    public void clearViewCache() {
        if (null != this.viewCache) {
            this.viewCache.clear();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }
}
