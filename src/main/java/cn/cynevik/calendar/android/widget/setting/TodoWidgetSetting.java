/*
 * A plain holder for one to-do list widget's stored choices. These cover the look (style, text
 * style, and background and group title alphas with dark-prefixed partners) and which plans to
 * list (a category id, expired, finished). They also cover what each row shows (time, priority),
 * sound and a sort order, plus the owner and a deleted flag. The accessors read and write the
 * fields directly, with no checks. The full constructor takes all seventeen fields in declaration
 * order, with sortOrder last.
 */
package cn.cynevik.calendar.android.widget.setting;

/**
 * Settings of one to-do list app widget, one row per appWidgetId (table TODO_WIDGET_SETTING).
 */
public class TodoWidgetSetting {

    /**
     * Boxed so it can be null, which is how the no-arg constructor leaves it. The primitives start
     * at 0 or false there, so a fresh object has sortOrder 0, every alpha 0 and every show flag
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
    private float groupTitleAlpha;
    private float darkBackgroundAlpha;
    private float darkGroupTitleAlpha;
    private int textStyle;
    private long planCategoryId;
    private boolean showExpired;
    private boolean showFinished;
    private boolean showTime;
    private boolean showPriority;
    private boolean soundEnabled;
    private boolean deleted;
    /**
     * An int code with no range check; any value a caller sets is kept and returned as is.
     */
    private int sortOrder;


    public TodoWidgetSetting() {
    }

    /**
     * Seventeen arguments, with runs of four floats and five booleans; misordered ones still
     * compile, so match them to the field list.
     */
    public TodoWidgetSetting(Long id, long userId, long appWidgetId, int style, float backgroundAlpha, float groupTitleAlpha, float darkBackgroundAlpha, float darkGroupTitleAlpha, int textStyle, long planCategoryId, boolean showExpired, boolean showFinished, boolean showTime, boolean showPriority, boolean soundEnabled, boolean deleted, int sortOrder) {
        this.id = id;
        this.userId = userId;
        this.appWidgetId = appWidgetId;
        this.style = style;
        this.backgroundAlpha = backgroundAlpha;
        this.groupTitleAlpha = groupTitleAlpha;
        this.darkBackgroundAlpha = darkBackgroundAlpha;
        this.darkGroupTitleAlpha = darkGroupTitleAlpha;
        this.textStyle = textStyle;
        this.planCategoryId = planCategoryId;
        this.showExpired = showExpired;
        this.showFinished = showFinished;
        this.showTime = showTime;
        this.showPriority = showPriority;
        this.soundEnabled = soundEnabled;
        this.deleted = deleted;
        this.sortOrder = sortOrder;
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

    public float getGroupTitleAlpha() {
        return groupTitleAlpha;
    }

    public void setGroupTitleAlpha(float groupTitleAlpha) {
        this.groupTitleAlpha = groupTitleAlpha;
    }

    public float getDarkBackgroundAlpha() {
        return darkBackgroundAlpha;
    }

    public void setDarkBackgroundAlpha(float darkBackgroundAlpha) {
        this.darkBackgroundAlpha = darkBackgroundAlpha;
    }

    public float getDarkGroupTitleAlpha() {
        return darkGroupTitleAlpha;
    }

    public void setDarkGroupTitleAlpha(float darkGroupTitleAlpha) {
        this.darkGroupTitleAlpha = darkGroupTitleAlpha;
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

    public boolean getShowPriority() {
        return showPriority;
    }

    public void setShowPriority(boolean showPriority) {
        this.showPriority = showPriority;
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

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }
}
