/*
 * Applies the half-theme style before the screen is built: theme id 20 from the app settings gets
 * its own half style, every other id gets the shared one, and themeApplied is then set.
 */
package cn.cynevik.calendar.android.base;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.more.settings.AppSettings;

/**
 * 半个主题的activity
 */
public abstract class BaseHalfThemeActivity extends BaseActivity {

    @Override
    protected void applyTheme() {
        AppSettings appSettings = new AppSettings(this);
        if (appSettings.getThemeId() == 20) {
            setTheme(R.style.MThemeHalfTheme20);
        } else {
            setTheme(R.style.MThemeHalf);
        }
        themeApplied = true;
    }

}
