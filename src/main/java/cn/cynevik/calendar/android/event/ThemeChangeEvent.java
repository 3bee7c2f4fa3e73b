package cn.cynevik.calendar.android.event;

/** The stored theme colour and dark mode; applyNow asks to reapply even an unchanged theme. */
public class ThemeChangeEvent {
    private final int themeColor;
    private final boolean darkMode;
    private final boolean applyNow;

    public ThemeChangeEvent(int themeColor, boolean darkMode) {
        this(themeColor, darkMode, false);
    }

    public ThemeChangeEvent(int themeColor, boolean darkMode, boolean applyNow) {
        this.themeColor = themeColor;
        this.darkMode = darkMode;
        this.applyNow = applyNow;
    }

    public int getThemeColor() {
        return themeColor;
    }

    public boolean isDarkMode() {
        return darkMode;
    }

    public boolean isApplyNow() {
        return applyNow;
    }
}
