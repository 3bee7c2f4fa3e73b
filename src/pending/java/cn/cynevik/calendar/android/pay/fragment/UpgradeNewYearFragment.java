/*
 * Upgrade page that picks one of two layouts from the inherited alternateLayout flag and reports
 * style type 2. Once the page loads, it makes the title bar fully transparent with ARGB color 0,
 * calls setStatusBarDarkText with false and returns true. The title text is cleared after the
 * activity is created.
 */
package cn.cynevik.calendar.android.pay.fragment;

import android.os.Bundle;

import androidx.annotation.Nullable;

import cn.cynevik.calendar.android.R;

import util.DensityUtils;

import model.ThemeStyles;

/**
 * 升级页
 */
public class UpgradeNewYearFragment extends UpgradeFragment {

    @Override
    protected int getLayoutId() {
        return alternateLayout ? R.layout.activity_upgrade_new_year_tw : R.layout.activity_upgrade_new_year;
    }

    @Override
    protected int getStyleType() {
        return 2;
    }

    @Override
    public boolean onPageLoaded(ThemeStyles themeStyles, String welcomeMsg) {
        if (titleBar != null) {
            titleBar.setBackgroundColor(0);
        }
        DensityUtils.setStatusBarDarkText(getActivity(), false);
        return true;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitleText("");
    }
}
