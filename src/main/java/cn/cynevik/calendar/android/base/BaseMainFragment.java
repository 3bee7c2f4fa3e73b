/*
 * Base for main fragments: on each skin change, after the parent's skinning, it recolours the
 * title bar and its title text from the theme, and it exposes the title bar as the fragment's
 * title bar view.
 */
package cn.cynevik.calendar.android.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import cn.cynevik.calendar.android.more.settings.theme.ThemeStyles;

/**
 * 主要Fragment
 */
public abstract class BaseMainFragment extends BaseFragment {

    @Override
    public boolean applySkin(ThemeStyles themeStyles, String skinPackageName) {
        super.applySkin(themeStyles, skinPackageName);
        // Both views are checked separately, since either may be null.
        if (titleBar != null) {
            titleBar.setBackgroundColor(themeStyles.getTitleBarColor());
        }
        if (titleBarTitleTv != null) {
            titleBarTitleTv.setTextColor(themeStyles.getTitleTextColor());
        }
        return true;
    }

    @Override
    protected View getTitleBarView() {
        return titleBar;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

}
