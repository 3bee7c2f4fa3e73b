/*
 * Activity that hosts one HomeCardShortcutSettingFragment in BaseFragmentContainerActivity and
 * creates a fresh fragment for every intent. The viewCache map starts empty and keeps insertion
 * order.
 */
package cn.cynevik.assistant.android.more;

import android.content.Intent;
import android.view.View;

import cn.cynevik.calendar.android.base.BaseFragmentContainerActivity;

import java.util.LinkedHashMap;
import java.util.Map;

public final class HomeCardShortcutSettingActivity extends BaseFragmentContainerActivity<HomeCardShortcutSettingFragment> {
    @Override
    protected HomeCardShortcutSettingFragment createFragment(Intent intent) {
        return new HomeCardShortcutSettingFragment();
    }

    public Map<Integer, View> viewCache = new LinkedHashMap<>();
}
