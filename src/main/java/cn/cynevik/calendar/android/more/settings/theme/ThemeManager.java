package cn.cynevik.calendar.android.more.settings.theme;

import android.app.Activity;

import cn.cynevik.calendar.android.more.settings.AppSettings;

/**
 * Applies the app theme chosen in the settings to a screen: ThemeManager.get().attach(activity).apply().
 * (The app widgets' per-widget settings are the other ThemeManager, widget/theme/ThemeManager.)
 */
public final class ThemeManager {

    private static final ThemeManager INSTANCE = new ThemeManager();

    public static ThemeManager get() {
        return INSTANCE;
    }

    private ThemeManager() {
    }

    public Applier attach(Activity activity) {
        return new Applier(activity);
    }

    public static final class Applier {
        private final Activity activity;

        private Applier(Activity activity) {
            this.activity = activity;
        }

        /** Sets the style of the theme number saved in AppSettings on the activity. */
        public void apply() {
            activity.setTheme(ThemeStyles.getThemeStyleRes(new AppSettings(activity).getAppTheme()));
        }
    }
}
