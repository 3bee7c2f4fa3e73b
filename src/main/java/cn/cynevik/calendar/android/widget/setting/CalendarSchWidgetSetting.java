/*
 * A plain holder for one widget's stored look: a numeric style code and two background alphas,
 * plus the owner and a deleted flag. It does no checks, so whatever a setter receives is kept.
 */
package cn.cynevik.calendar.android.widget.setting;

/**
 * Settings of one calendar-and-schedule app widget, one row per appWidgetId (table CALENDAR_SCH_WIDGET_SETTING).
 */
public class CalendarSchWidgetSetting {

    /**
     * Boxed so it can be null, which is how the no-arg constructor leaves it; every primitive
     * field starts at zero or false.
     */
    private Long id;
    private long userId;
    /**
     * A long, wider than the int widget ids that AppWidgetManager hands out and
     * AppWidgetDeleteEvent carries, so an int id widens without loss when set or compared.
     */
    private long appWidgetId;
    private int style;
    private float backgroundAlpha;
    /**
     * Kept apart from backgroundAlpha; setting either one leaves the other as it was.
     */
    private float darkBackgroundAlpha;
    private boolean deleted;


    public CalendarSchWidgetSetting() {
    }

    public CalendarSchWidgetSetting(Long id, long userId, long appWidgetId, int style, float backgroundAlpha, float darkBackgroundAlpha, boolean deleted) {
        this.id = id;
        this.userId = userId;
        this.appWidgetId = appWidgetId;
        this.style = style;
        this.backgroundAlpha = backgroundAlpha;
        this.darkBackgroundAlpha = darkBackgroundAlpha;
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

    public float getDarkBackgroundAlpha() {
        return darkBackgroundAlpha;
    }

    public void setDarkBackgroundAlpha(float darkBackgroundAlpha) {
        this.darkBackgroundAlpha = darkBackgroundAlpha;
    }

    public boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}
