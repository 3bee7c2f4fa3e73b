/*
 * A plain holder for one reminder card widget's stored choices, read and written through one-line
 * accessors. Nothing here ties backgroundUri to backgroundMode or the colours to each other: each
 * field is kept exactly as set.
 */
package cn.cynevik.calendar.android.widget.setting;

/**
 * Settings of one reminder-card app widget (the card and the small card), one row per appWidgetId
 * (table CARD_SMALL_SETTING): the reminder shown, the background (mode, picked image, alpha), the
 * text and theme colours, the border, and whether the widget is enabled.
 */
public class CardSmallSetting {

    /**
     * Boxed and null after the no-arg constructor. The same constructor leaves remindId, alpha and
     * the colours at 0, and showBorder and enabled at false.
     */
    private Long id;
    private long userId;
    private long appWidgetId;
    /**
     * 0 after the no-arg constructor; the holder does not check that a reminder with this id
     * exists.
     */
    private long remindId;
    private int backgroundMode;
    /**
     * A String, so it can take the uri.toString() form that ImagePicker passes to its listener; it
     * stays null until set.
     */
    private String backgroundUri;
    /**
     * An int, unlike the float alphas of the other setting classes; no range is enforced.
     */
    private int alpha;
    private int textColor;
    private int themeColor;
    private boolean showBorder;
    private boolean enabled;

    public CardSmallSetting() {
    }

    public CardSmallSetting(Long id, long userId, long appWidgetId, long remindId, int backgroundMode,
                            String backgroundUri, int alpha, int textColor, int themeColor,
                            boolean showBorder, boolean enabled) {
        this.id = id;
        this.userId = userId;
        this.appWidgetId = appWidgetId;
        this.remindId = remindId;
        this.backgroundMode = backgroundMode;
        this.backgroundUri = backgroundUri;
        this.alpha = alpha;
        this.textColor = textColor;
        this.themeColor = themeColor;
        this.showBorder = showBorder;
        this.enabled = enabled;
    }

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public long getUserId() { return userId; }
    public void setUserId(long userId) { this.userId = userId; }
    public long getAppWidgetId() { return appWidgetId; }
    public void setAppWidgetId(long appWidgetId) { this.appWidgetId = appWidgetId; }
    public long getRemindId() { return remindId; }
    public void setRemindId(long remindId) { this.remindId = remindId; }
    public int getBackgroundMode() { return backgroundMode; }
    public void setBackgroundMode(int backgroundMode) { this.backgroundMode = backgroundMode; }
    public String getBackgroundUri() { return backgroundUri; }
    public void setBackgroundUri(String backgroundUri) { this.backgroundUri = backgroundUri; }
    public int getAlpha() { return alpha; }
    public void setAlpha(int alpha) { this.alpha = alpha; }
    public int getTextColor() { return textColor; }
    public void setTextColor(int textColor) { this.textColor = textColor; }
    public int getThemeColor() { return themeColor; }
    public void setThemeColor(int themeColor) { this.themeColor = themeColor; }
    /**
     * The getter names differ in form (isShowBorder, but getEnabled), so callers must use these
     * exact names.
     */
    public boolean isShowBorder() { return showBorder; }
    public void setShowBorder(boolean showBorder) { this.showBorder = showBorder; }
    public boolean getEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
}
