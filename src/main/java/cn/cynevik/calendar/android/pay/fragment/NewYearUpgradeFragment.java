/*
 * Shows the new-year variant of the upgrade screen. It keeps all of UpgradeFragment's behaviour
 * but swaps both layouts, blanks the title, makes the title bar transparent and shows a two-year
 * renewal.
 */
package cn.cynevik.calendar.android.pay.fragment;

import android.os.Bundle;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.more.settings.theme.ThemeAttrs;
import cn.cynevik.calendar.android.util.ActivityUtils;

/**
 * 新年升级页
 */

public class NewYearUpgradeFragment extends UpgradeFragment {
    @Override
    protected int getLayoutId() {
        // isVipUser is set in the parent's onCreate, so current VIP users get the renewal layout.
        return isVipUser? R.layout.fragment_upgrade_renew_new_year : R.layout.fragment_upgrade_new_year;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the parent has set a title resource, and replaces it with an empty title.
        setTitle("");
    }

    @Override
    public boolean applyTheme(ThemeAttrs attrs, String themeName) {
        if (titleBar != null) {
            // Colour 0 is fully transparent ARGB, so the layout's own background shows behind the
            // title bar.
            titleBar.setBackgroundColor(0);
        }
        ActivityUtils.setStatusBarLightMode(getActivity(), false);
        return true;
    }

    @Override
    protected int getRenewYears(){
        // refreshUserInfo adds this to the current expiry, so an expiry in March is shown as
        // renewed to March two years later.
        return 2;
    }
}
