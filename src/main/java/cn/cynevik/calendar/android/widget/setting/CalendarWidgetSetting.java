/*
 * A plain holder for one calendar widget's stored look: a style code, background and image alphas
 * each with a dark-prefixed partner, and whether an image is shown, plus the owner and a deleted
 * flag. No setter checks or clamps its value. The full constructor takes the fields in declaration
 * order.
 */
package cn.cynevik.calendar.android.widget.setting;

/**
 * Settings of one calendar app widget, one row per appWidgetId (table CALENDAR_WIDGET_SETTING).
 */
public class CalendarWidgetSetting {

    /**
     * Boxed, so it can be null, which is how the no-arg constructor leaves it. The primitives
     * start at 0 and false there, which makes every alpha 0 and showImage false.
     */
    private Long id;
    private long userId;
    /**
     * Stored as a long while AppWidgetManager ids are int; an int id widens without loss when set
     * or compared.
     */
    private long appWidgetId;
    private int style;
    private float backgroundAlpha;
    private float imageAlpha;
    private float darkBackgroundAlpha;
    private float darkImageAlpha;
    /**
     * Only a flag; the image alphas are kept whatever its value.
     */
    private boolean showImage;
    private boolean deleted;


    public CalendarWidgetSetting() {
    }

    /**
     * Ten arguments, four of them floats in a row (backgroundAlpha, imageAlpha,
     * darkBackgroundAlpha, darkImageAlpha). Swapping two of them still compiles, so match each
     * against the field list.
     */
    public CalendarWidgetSetting(Long id, long userId, long appWidgetId, int style, float backgroundAlpha, float imageAlpha, float darkBackgroundAlpha, float darkImageAlpha, boolean showImage, boolean deleted) {
        this.id = id;
        this.userId = userId;
        this.appWidgetId = appWidgetId;
        this.style = style;
        this.backgroundAlpha = backgroundAlpha;
        this.imageAlpha = imageAlpha;
        this.darkBackgroundAlpha = darkBackgroundAlpha;
        this.darkImageAlpha = darkImageAlpha;
        this.showImage = showImage;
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

    public float getImageAlpha() {
        return imageAlpha;
    }

    public void setImageAlpha(float imageAlpha) {
        this.imageAlpha = imageAlpha;
    }

    public float getDarkBackgroundAlpha() {
        return darkBackgroundAlpha;
    }

    public void setDarkBackgroundAlpha(float darkBackgroundAlpha) {
        this.darkBackgroundAlpha = darkBackgroundAlpha;
    }

    public float getDarkImageAlpha() {
        return darkImageAlpha;
    }

    public void setDarkImageAlpha(float darkImageAlpha) {
        this.darkImageAlpha = darkImageAlpha;
    }

    public boolean getShowImage() {
        return showImage;
    }

    public void setShowImage(boolean showImage) {
        this.showImage = showImage;
    }

    public boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}
