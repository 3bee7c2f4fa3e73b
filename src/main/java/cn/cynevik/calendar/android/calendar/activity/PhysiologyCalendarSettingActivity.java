/*
 * Fragment container for the physiology calendar settings screen. createFragment builds a fresh
 * settings fragment with no arguments, ignoring the intent. Each skin change also switches the
 * status bar to light mode when the current theme is a light one.
 */
package cn.cynevik.calendar.android.calendar.activity;

import android.content.Intent;

import cn.cynevik.calendar.android.base.BaseFragmentContainerActivity;
import cn.cynevik.calendar.android.calendar.fragment.PhysiologyCalendarSettingFragment;

import cn.cynevik.calendar.android.util.ActivityUtils;

import cn.cynevik.calendar.android.more.settings.theme.ThemeStyles;

public final class PhysiologyCalendarSettingActivity extends BaseFragmentContainerActivity<PhysiologyCalendarSettingFragment> {

    @Override
    public boolean applySkin(ThemeStyles themeStyles, String skinPackageName) {
        super.applySkin(themeStyles, skinPackageName);
        if (ThemeStyles.isLightTheme(getCurrentTheme())) {
            ActivityUtils.setStatusBarLightMode(this, true);
        }
        return true;
    }

    @Override
    protected PhysiologyCalendarSettingFragment createFragment(Intent intent) {
        return new PhysiologyCalendarSettingFragment();
    }
}
