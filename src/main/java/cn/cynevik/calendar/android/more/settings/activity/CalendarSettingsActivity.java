/*
 * Hosts the calendar settings screen. The fragment container base calls createFragment, which
 * returns a new CalendarSettingsFragment and does not read the launching intent.
 */
package cn.cynevik.calendar.android.more.settings.activity;

import android.content.Intent;
import android.view.View;

import cn.cynevik.calendar.android.base.BaseFragmentContainerActivity;
import cn.cynevik.calendar.android.more.settings.fragment.CalendarSettingsFragment;

import java.util.LinkedHashMap;
import java.util.Map;

public final class CalendarSettingsActivity extends BaseFragmentContainerActivity<CalendarSettingsFragment> {


    public Map<Integer, View> views = new LinkedHashMap<>();


    @Override
    protected CalendarSettingsFragment createFragment(Intent intent) {
        return new CalendarSettingsFragment();
    }

}
