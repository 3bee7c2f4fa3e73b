/*
 * A plain holder for one four-quadrant widget's stored choices. These cover the look (style, text
 * style, and background and group background alphas with dark-prefixed partners) and which plans
 * to list (a category id, expired, finished). They also cover whether times show and whether sound
 * plays, plus the owner and a deleted flag. No setter checks its value, and nothing keeps the
 * fields consistent with each other. The full constructor takes all fifteen fields in declaration
 * order.
 */
package cn.cynevik.calendar.android.widget.setting;

/**
 * Settings of one four-quadrant to-do app widget, one row per appWidgetId (table TODO_GRADE4_WIDGET_SETTING).
 */
public class TodoGrade4WidgetSetting {

    /**
     * Boxed so it can be null, which is how the no-arg constructor leaves it. Every primitive
     * starts at 0 or false there, so a fresh object has all four alphas at 0 and every show flag
     * off.
     */
    private Long id;
    private long userId;
    /**
     * A long holding an id that AppWidgetManager issues as an int; the int widens without loss.
     */
    private long appWidgetId;
    private int style;
    private float backgroundAlpha;
    /**
     * Separate from backgroundAlpha: setting one leaves the other unchanged, and the same holds
     * for the dark-prefixed pair.
     */
    private float groupBackgroundAlpha;
    private float darkBackgroundAlpha;
    private float darkGroupBackgroundAlpha;
    private int textStyle;
    /**
     * A plain id with no check that the category exists; a fresh object holds 0.
     */
    private long planCategoryId;
    private boolean showExpired;
    private boolean showFinished;
    private boolean showTime;
    private boolean soundEnabled;
    /**
     * Only a flag; setting or clearing it changes no other field.
     */
    private boolean deleted;


    public TodoGrade4WidgetSetting() {
    }

    /**
     * Four floats and then four booleans sit next to each other in this constructor, so arguments
     * in the wrong order still compile; match them against the field list.
     */
    public TodoGrade4WidgetSetting(Long id, long userId, long appWidgetId, int style, float backgroundAlpha, float groupBackgroundAlpha, float darkBackgroundAlpha, float darkGroupBackgroundAlpha, int textStyle, long planCategoryId, boolean showExpired, boolean showFinished, boolean showTime, boolean soundEnabled, boolean deleted) {
        this.id = id;
        this.userId = userId;
        this.appWidgetId = appWidgetId;
        this.style = style;
        this.backgroundAlpha = backgroundAlpha;
        this.groupBackgroundAlpha = groupBackgroundAlpha;
        this.darkBackgroundAlpha = darkBackgroundAlpha;
        this.darkGroupBackgroundAlpha = darkGroupBackgroundAlpha;
        this.textStyle = textStyle;
        this.planCategoryId = planCategoryId;
        this.showExpired = showExpired;
        this.showFinished = showFinished;
        this.showTime = showTime;
        this.soundEnabled = soundEnabled;
        this.deleted = deleted;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getAppWidgetId() {
        return appWidgetId;
    }

    public void setAppWidgetId(long appWidgetId) {
        this.appWidgetId = appWidgetId;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public float getBackgroundAlpha() {
        return backgroundAlpha;
    }

    public void setBackgroundAlpha(float backgroundAlpha) {
        this.backgroundAlpha = backgroundAlpha;
    }

    public float getGroupBackgroundAlpha() {
        return groupBackgroundAlpha;
    }

    public void setGroupBackgroundAlpha(float groupBackgroundAlpha) {
        this.groupBackgroundAlpha = groupBackgroundAlpha;
    }

    public float getDarkBackgroundAlpha() {
        return darkBackgroundAlpha;
    }

    public void setDarkBackgroundAlpha(float darkBackgroundAlpha) {
        this.darkBackgroundAlpha = darkBackgroundAlpha;
    }

    public float getDarkGroupBackgroundAlpha() {
        return darkGroupBackgroundAlpha;
    }

    public void setDarkGroupBackgroundAlpha(float darkGroupBackgroundAlpha) {
        this.darkGroupBackgroundAlpha = darkGroupBackgroundAlpha;
    }

    public int getTextStyle() {
        return textStyle;
    }

    public void setTextStyle(int textStyle) {
        this.textStyle = textStyle;
    }

    public long getPlanCategoryId() {
        return planCategoryId;
    }

    public void setPlanCategoryId(long planCategoryId) {
        this.planCategoryId = planCategoryId;
    }

    public boolean getShowExpired() {
        return showExpired;
    }

    public void setShowExpired(boolean showExpired) {
        this.showExpired = showExpired;
    }

    public boolean getShowFinished() {
        return showFinished;
    }

    public void setShowFinished(boolean showFinished) {
        this.showFinished = showFinished;
    }

    public boolean getShowTime() {
        return showTime;
    }

    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }

    public boolean getSoundEnabled() {
        return soundEnabled;
    }

    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    public boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}
