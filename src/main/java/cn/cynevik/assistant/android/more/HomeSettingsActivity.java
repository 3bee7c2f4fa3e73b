/*
 * Activity that hosts one HomeSettingsFragment in BaseFragmentContainerActivity and builds a new
 * fragment for every intent. The viewCache map starts empty.
 */
package cn.cynevik.assistant.android.more;

import android.content.Intent;
import android.view.View;

import cn.cynevik.calendar.android.base.BaseFragmentContainerActivity;

import java.util.LinkedHashMap;
import java.util.Map;

public final class HomeSettingsActivity extends BaseFragmentContainerActivity<HomeSettingsFragment> {
    @Override
    protected HomeSettingsFragment createFragment(Intent intent) {
        return new HomeSettingsFragment();
    }

    public Map<Integer, View> viewCache = new LinkedHashMap<>();
}
