package cn.cynevik.calendar.android.more.settings.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;

import cn.cynevik.calendar.android.R;

/**
 * The skin a screen is coloured with: the theme number (the numbering of ThemeAttrs) and the
 * title bar colours its theme gives. Screens receive it through applySkin.
 */
public class ThemeStyles {

    private final int themeId;
    private final int titleBarColor;
    private final int titleTextColor;

    private ThemeStyles(int themeId, int titleBarColor, int titleTextColor) {
        this.themeId = themeId;
        this.titleBarColor = titleBarColor;
        this.titleTextColor = titleTextColor;
    }

    /**
     * Reads the colours of theme number themeId, whatever theme the context itself has.
     */
    public static ThemeStyles of(Context context, int themeId) {
        Context themed = new android.view.ContextThemeWrapper(context, getThemeStyleRes(themeId));
        TypedArray a = themed.getTheme().obtainStyledAttributes(
                new int[]{R.attr.pageTopBarColor, R.attr.pageTopBarTextColor});
        ThemeStyles styles;
        try {
            styles = new ThemeStyles(themeId, a.getColor(0, 0), a.getColor(1, 0));
        } finally {
            a.recycle();
        }
        TypedArray c = themed.getTheme().obtainStyledAttributes(CALENDAR_ATTRS);
        for (int i = 0; i < CALENDAR_ATTRS.length; i++) {
            styles.calendarColors[i] = c.getColor(i, 0);
        }
        c.recycle();
        TypedArray r = themed.getTheme().obtainStyledAttributes(new int[]{R.attr.reminderDetailCardColor,
                R.attr.reminderDetailDayNumType, R.attr.reminderDetailDayUnitType});
        styles.cardColor = r.getColor(0, 0);
        styles.daysNumType = r.getInt(1, 0);
        styles.dayUnitType = r.getInt(2, 0);
        r.recycle();
        return styles;
    }

    /** The style resource of a theme number; see ThemeAttrs.getThemeStyle. */
    public static int getThemeStyleRes(int themeId) {
        return ThemeAttrs.getThemeStyle(themeId);
    }

    /** The value of a theme attribute of the context's theme (colour values in data). */
    public static TypedValue resolveAttribute(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        return value;
    }

    public int getThemeId() {
        return themeId;
    }

    public int getTitleBarColor() {
        return titleBarColor;
    }

    public int getTitleTextColor() {
        return titleTextColor;
    }

    // ---- theme numbers (as ThemeAttrs numbers them), under the names the tree's callers use ----

    public static int getStyle(int themeId) {
        return getThemeStyleRes(themeId);
    }

    public static int getThemeRes(int themeId) {
        return getThemeStyleRes(themeId);
    }

    /** Theme 0 is the default style, the one with the default image. */
    public static boolean isDefaultStyle(int themeId) {
        return themeId == 0;
    }

    /** Themes 2, 9 and 13 have light top bars (ThemeAttrs.isLightTheme). */
    public static boolean isLightTheme(int themeId) {
        return themeId == 2 || isDarkTheme(themeId);
    }

    /** Themes 9 and 13 (ThemeAttrs.isDarkTheme). */
    public static boolean isDarkTheme(int themeId) {
        return themeId == 9 || themeId == 13;
    }

    public static boolean isNightMode(int themeId) {
        return isDarkTheme(themeId);
    }

    // ---- the theme number under the other names the pending callers use (20 = dark, 21 = light
    // in the theme-mode numbering ThemeFragment and PersonalCenterFragment compare with) ----

    public int getStyleId() {
        return themeId;
    }

    public int getThemeType() {
        return themeId;
    }

    /** The name of theme number themeId as the theme list shows it (ThemeAttrs.getThemeDescRes). */
    public static String getStyleName(Context context, int themeId) {
        return context.getString(ThemeAttrs.getThemeDescRes(themeId));
    }

    // ---- Used by MainActivity ----

    /** Whether the status bar takes dark icons on this theme's light top bar (isLightTheme). */
    public boolean isLightStatusBar() {
        return isLightTheme(themeId);
    }

    /** Which tab icon the theme shows in the today drawer: one per theme id. */
    public int getIconIndex() {
        return themeId;
    }

    /** The status-bar mode of this theme: 21 (light top bar, dark status-bar text) or 20. */
    public int getStatusBarMode() {
        return isLightTheme(themeId) ? 21 : 20;
    }

    // ---- Used by the home reminder screens ----

    /** The divider between reminder rows: a darker line on the dark themes. */
    public int getDividerRes() {
        return isDarkTheme(themeId) ? R.drawable.reminder_item_div_night : R.drawable.reminder_item_div;
    }

    /** The reminder tab shows a theme badge on every theme but the default one. */
    public boolean shouldShowIcon() {
        return !isDefaultStyle(themeId);
    }

    public int getIconRes() {
        return R.drawable.reminder_theme_badge;
    }

    /** Row title and content colours of the reminder list; 0 keeps the layout's colours. */
    public int getRemindTitleColor() {
        return 0;
    }

    public int getRemindContentColor() {
        return 0;
    }

    /** Day colours of the reminder list: upcoming in the theme's top bar colour, past in grey. */
    public int getRemindUrgentColor() {
        return titleBarColor;
    }

    public int getRemindDoneColor() {
        return 0xFF8A8F99;
    }

    public int getRemindDefaultColor() {
        return 0xFF333333;
    }

    // ---- Used by the home schedule list ----

    /** The top bar style in the theme-mode numbering: 21 (light top bar) or 20 (getStatusBarMode). */
    public int getTopBarStyle() {
        return getStatusBarMode();
    }

    /** The theme's icon, shown by rows that take the theme icon (the reminder theme badge). */
    public static int getThemeIconRes(Context context) {
        return R.drawable.reminder_theme_badge;
    }

    // ---- Used by the day agenda (TodaySchedulesFragmentV2): the theme's calendar colours ----

    private static final int[] CALENDAR_ATTRS = {R.attr.calendar_bg_color, R.attr.normal_day_text_color,
            R.attr.normal_lunar_text_color, R.attr.select_day_text_color, R.attr.select_bg_color,
            R.attr.current_day_text_color, R.attr.current_lunar_text_color, R.attr.calendar_weekend_day_color,
            R.attr.current_day_bg_color, R.attr.calendar_festival_text_color, R.attr.select_lunar_text_color,
            R.attr.calendar_card_line_color, R.attr.calendar_dayBar_bg_color, R.attr.calendar_dayBar_text_color,
            R.attr.calendar_second_festival_color, R.attr.book_info_color};
    private final int[] calendarColors = new int[CALENDAR_ATTRS.length];

    // ---- Used by the theme preview (ThemePreviewDialogFragment): the reminder card ----

    private int cardColor;
    private int daysNumType;
    private int dayUnitType;

    /** The theme's background picture; 0 for a theme without one. */
    public int getBackgroundRes() {
        return ThemeAttrs.getThemeImage(themeId);
    }

    public int getCardColor() {
        return cardColor;
    }

    public int getDaysNumType() {
        return daysNumType;
    }

    public int getDayUnitType() {
        return dayUnitType;
    }

    /** The skin number: the theme number. */
    public int getSkinId() {
        return themeId;
    }

    public int getDayBarBackgroundColor() {
        return calendarColors[12];
    }

    public int getWeekBackgroundColor() {
        return calendarColors[0];
    }

    public int getWeekTextColor() {
        return calendarColors[1];
    }

    public int getWeekSecondaryTextColor() {
        return calendarColors[2];
    }

    public int getWeekSelectedTextColor() {
        return calendarColors[3];
    }

    public int getWeekSelectedBackgroundColor() {
        return calendarColors[4];
    }

    public int getWeekTodayTextColor() {
        return calendarColors[5];
    }

    public int getWeekLunarTextColor() {
        return calendarColors[2];
    }

    public int getWeekendTextColor() {
        return calendarColors[7];
    }

    public int getTodayBackgroundColor() {
        return calendarColors[8];
    }

    /** Holidays (rest days) are marked with the festival colour on the select background. */
    public int getHolidayTextColor() {
        return calendarColors[9];
    }

    public int getHolidayBackgroundColor() {
        return calendarColors[4];
    }

    public int getWorkdayTextColor() {
        return calendarColors[1];
    }

    public int getWorkdayBackgroundColor() {
        return calendarColors[4];
    }

    public int getFestivalTextColor() {
        return calendarColors[9];
    }

    public int getSolarTermTextColor() {
        return calendarColors[14];
    }

    public int getEventDotColor() {
        return calendarColors[15];
    }

    public int getOtherMonthTextColor() {
        return calendarColors[2];
    }

    public int getSelectedLunarTextColor() {
        return calendarColors[10];
    }

    public int getTodayLunarTextColor() {
        return calendarColors[6];
    }

    public int getWeekHeaderTextColor() {
        return calendarColors[1];
    }

    public int getWeekendLunarTextColor() {
        return calendarColors[2];
    }

    public int getDividerColor() {
        return calendarColors[11];
    }

    public int getOtherMonthLunarTextColor() {
        return calendarColors[2];
    }

    /** The week row of the schedule pages sits on the day bar: its text colours. */
    public int getScheduleWeekTextColor() {
        return calendarColors[13];
    }

    public int getScheduleWeekSecondaryTextColor() {
        return calendarColors[13];
    }
}
