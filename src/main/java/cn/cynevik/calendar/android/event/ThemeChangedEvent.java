package cn.cynevik.calendar.android.event;

/**
 * Posted when the theme settings screen is left: the stored theme mode, whether the app overrides the
 * system theme, and whether the home tab settings changed meanwhile.
 */
public class ThemeChangedEvent {
    private final int themeMode;
    private final boolean overrideSystemTheme;
    private final boolean homeTabSettingChanged;

    public ThemeChangedEvent(int themeMode, boolean overrideSystemTheme, boolean homeTabSettingChanged) {
        this.themeMode = themeMode;
        this.overrideSystemTheme = overrideSystemTheme;
        this.homeTabSettingChanged = homeTabSettingChanged;
    }

    public int getThemeMode() {
        return themeMode;
    }

    public boolean isOverrideSystemTheme() {
        return overrideSystemTheme;
    }

    public boolean isHomeTabSettingChanged() {
        return homeTabSettingChanged;
    }
}
