/*
 * Fragment that shows the fragment_home_account layout through BaseFragment and empties its public
 * view cache map each time its view is destroyed, so cached views never outlive the layout they
 * came from.
 */
package cn.cynevik.assistant.android.main.fragment;

import cn.cynevik.calendar.android.R;
import android.view.View;

import cn.cynevik.calendar.android.base.BaseFragment;

import java.util.LinkedHashMap;
import java.util.Map;

public final class HomeAccountFragment extends BaseFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_account;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    public void clearViewCache() {
        viewCache.clear();
    }
}
