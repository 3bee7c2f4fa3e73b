/*
 * Supplies the new-category layout to BaseSettingFragment and keeps its own id-to-view cache for
 * subview lookups, which is emptied when the view is destroyed.
 */
package cn.cynevik.calendar.android.plan.detail;

import kotlin.NotImplementedError;

import android.os.Bundle;
import android.view.View;

import cn.cynevik.calendar.android.R;

import java.util.HashMap;

public final class NewCategoryFragment extends BaseSettingFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_plan_new_category_layout;
    }

    @Override
    public void setupView(Bundle savedInstanceState) {
        throw new NotImplementedError("An operation is not implemented: not implemented");
    }

    private HashMap viewCache;

    /**
     * Returns null without caching while the view is absent; otherwise it finds the view once and
     * reuses the stored reference.
     */
    @Override
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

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

    @Override
    public void clearViewCache() {
        if (null != this.viewCache) {
            this.viewCache.clear();
        }

    }

    /**
     * super.onDestroyView already calls clearViewCache, so the map is emptied twice; clearing an
     * empty map has no effect.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }
}
