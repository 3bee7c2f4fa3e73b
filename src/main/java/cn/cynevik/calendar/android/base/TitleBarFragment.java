/*
 * Fragment with its own toolbar: the bound toolbar gets status bar padding and the main top bar
 * colours instead of the page ones.
 */
package cn.cynevik.calendar.android.base;

import android.os.Bundle;
import androidx.annotation.NonNull;
import android.view.View;

import cn.cynevik.calendar.android.more.settings.theme.ThemeAttrs;

/**
 * 顶部TitleBar Fragment
 */
public abstract class TitleBarFragment extends BaseFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected View getTitleBarView() {
        // Returning the bound toolbar makes BaseFragment.setupTitleBar add the status bar height
        // to it.
        return titleBar;
    }

    @Override
    public boolean applyTheme(@NonNull ThemeAttrs themeAttrs, String action) {
        // Super sets the page colours first, and then the toolbar and title are recoloured; the
        // right text and the back icon keep the page colours.
        super.applyTheme(themeAttrs, action);

        if (titleBar != null) {
            titleBar.setBackgroundColor(themeAttrs.getMainTopBarColor());
        }

        if (titleBarTitleTv != null) {
            titleBarTitleTv.setTextColor(themeAttrs.getMainTopBarTextColor());
        }

        return true;
    }
}
