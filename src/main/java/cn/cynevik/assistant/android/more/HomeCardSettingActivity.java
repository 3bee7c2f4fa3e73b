/*
 * Activity that hosts one HomeCardSettingFragment in BaseFragmentContainerActivity and creates a
 * fresh fragment whatever the intent holds. onCreate only defers to the base class, and viewCache
 * is an empty insertion-ordered map.
 */
package cn.cynevik.assistant.android.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.cynevik.calendar.android.base.BaseFragmentContainerActivity;

import java.util.LinkedHashMap;
import java.util.Map;

public final class HomeCardSettingActivity extends BaseFragmentContainerActivity<HomeCardSettingFragment> {
    @Override
    protected HomeCardSettingFragment createFragment(Intent intent) {
        return new HomeCardSettingFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public Map<Integer, View> viewCache = new LinkedHashMap<>();
}
