package cn.cynevik.calendar.android.more.settings.model;

/**
 * Theme change event: wraps the theme id that is set at construction and never read here.
 */
public class IntState {
    private int themeId;

    public IntState(int themeId) {
        this.themeId = themeId;
    }
}
