package cn.cynevik.calendar.android.calendar.activity;

import android.content.Intent;

import cn.cynevik.calendar.android.base.BaseFragmentContainerActivity;
import cn.cynevik.calendar.android.calendar.fragment.PhysiologyCalendarSettingFragment;

import utils.DensityUtils;

import theme.ThemeStyles;

public final class PhysiologyCalendarSettingActivity extends BaseFragmentContainerActivity<PhysiologyCalendarSettingFragment> {

    @Override
    public boolean applySkin(ThemeStyles themeStyles, String skinPackageName) {
        super.applySkin(themeStyles, skinPackageName);
        // Light status bar mode is only ever switched on here. For a dark theme it is left as it
        // was, not switched off.
        if (ThemeStyles.isLightTheme(getCurrentThemeId())) {
            DensityUtils.setStatusBarLightMode(this, true);
        }
        return true;
    }

    @Override
    protected PhysiologyCalendarSettingFragment createFragment(Intent intent) {
        // Nothing is read from the intent.
        return new PhysiologyCalendarSettingFragment();
    }
}
