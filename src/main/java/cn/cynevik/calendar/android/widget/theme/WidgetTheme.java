/*
 * Holds two fixed sets of widget colours and drawable ids, LIGHT and DARK, built through the
 * private constructor, so no other instance can exist. The plain getters return the constructor's
 * values. The getters for list rows and configuration previews do one of three things: they return
 * the same fields under other names, pick a light or dark resource by checking identity against
 * DARK, or return constants shared by both themes. Size getters convert dp and sp with the system
 * display metrics, not a widget context.
 */
package cn.cynevik.calendar.android.widget.theme;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;

import cn.cynevik.calendar.android.R;

/**
 * Colours and art of the to-do widgets, one set for the light and one for the dark look.
 */
public final class WidgetTheme {

    /**
     * Arguments follow the constructor's order: three text colours, the divider alpha, then eight
     * drawable ids. Every parameter is an int, so a swapped pair still compiles.
     */
    public static final WidgetTheme LIGHT = new WidgetTheme(0xFF333333, 0xFF999999, 0xFF666666, 0x1F,
            R.drawable.widget_ic_category_arrow_light, R.drawable.widget_ic_add_light,
            R.drawable.widget_ic_sync_light, R.drawable.widget_bg_light, R.drawable.widget_bg_action_bar_light,
            R.drawable.widget_bg_button_light, R.drawable.widget_ic_grade_light, R.drawable.widget_bg_list_light);
    /**
     * Same order as LIGHT with the _dark drawables, so a new resource must be added to both sets.
     */
    public static final WidgetTheme DARK = new WidgetTheme(0xFFEEEEEE, 0xFF777777, 0xFFBBBBBB, 0x33,
            R.drawable.widget_ic_category_arrow_dark, R.drawable.widget_ic_add_dark,
            R.drawable.widget_ic_sync_dark, R.drawable.widget_bg_dark, R.drawable.widget_bg_action_bar_dark,
            R.drawable.widget_bg_button_dark, R.drawable.widget_ic_grade_dark, R.drawable.widget_bg_list_dark);

    private final int textColor;
    private final int emptyTextColor;
    private final int headerTextColor;
    /**
     * A raw 0..255 alpha, not a colour. 0x1F is 31 for LIGHT and 0x33 is 51 for DARK, so the dark
     * divider is drawn more opaque.
     */
    private final int dividerAlpha;
    private final int categoryArrowIcon;
    private final int addIcon;
    private final int syncIcon;
    private final int backgroundIcon;
    private final int actionBarBackground;
    private final int buttonBackground;
    private final int gradeIcon;
    private final int listBackground;

    private WidgetTheme(int textColor, int emptyTextColor, int headerTextColor, int dividerAlpha,
                        int categoryArrowIcon, int addIcon, int syncIcon, int backgroundIcon,
                        int actionBarBackground, int buttonBackground, int gradeIcon, int listBackground) {
        this.textColor = textColor;
        this.emptyTextColor = emptyTextColor;
        this.headerTextColor = headerTextColor;
        this.dividerAlpha = dividerAlpha;
        this.categoryArrowIcon = categoryArrowIcon;
        this.addIcon = addIcon;
        this.syncIcon = syncIcon;
        this.backgroundIcon = backgroundIcon;
        this.actionBarBackground = actionBarBackground;
        this.buttonBackground = buttonBackground;
        this.gradeIcon = gradeIcon;
        this.listBackground = listBackground;
    }

    @ColorInt public int getTextColor() { return textColor; }
    @ColorInt public int getEmptyTextColor() { return emptyTextColor; }
    @ColorInt public int getHeaderTextColor() { return headerTextColor; }
    /** 0..255, for setImageAlpha. */
    public int getDividerAlpha() { return dividerAlpha; }
    @DrawableRes public int getCategoryArrowIcon() { return categoryArrowIcon; }
    @DrawableRes public int getAddIcon() { return addIcon; }
    @DrawableRes public int getSyncIcon() { return syncIcon; }
    @DrawableRes public int getBackgroundIcon() { return backgroundIcon; }
    @DrawableRes public int getActionBarBackground() { return actionBarBackground; }
    @DrawableRes public int getButtonBackground() { return buttonBackground; }
    @DrawableRes public int getGradeIcon() { return gradeIcon; }
    @DrawableRes public int getListBackground() { return listBackground; }

    // The list rows' and configuration previews' looks (row colours, sizes, default alphas).

    public static WidgetTheme whiteTheme() { return LIGHT; }
    /**
     * Both factories return the shared constants, so results can be compared with == and dark()
     * works on them.
     */
    public static WidgetTheme darkTheme() { return DARK; }

    /**
     * Identity is enough here because the private constructor is called only for LIGHT and DARK.
     */
    private boolean dark() { return this == DARK; }

    /** The default background alpha (0..1) of the configuration slider. */
    public float getBackgroundAlpha() { return 1f; }
    /** The default text alpha (0..1) of the configuration slider. */
    public float getTextAlpha() { return 1f; }
    /**
     * Both title getters reuse textColor, so title and row text always share one colour.
     */
    @ColorInt public int getTitleTextColor() { return textColor; }
    @ColorInt public int getTitleColor() { return textColor; }
    /** Typeface style of the header title (Typeface.BOLD). */
    public int getTitleStyle() { return android.graphics.Typeface.BOLD; }
    /**
     * Picks the _dark or _light menu drawable by theme identity; getOptionMenuIconRes delegates
     * here.
     */
    @DrawableRes public int getMenuIcon() { return dark() ? R.drawable.widget_ic_menu_dark : R.drawable.widget_ic_menu_light; }
    /**
     * These literals are not held in a field, so the header background for both looks is changed
     * here rather than in the constant definitions.
     */
    @ColorInt public int getHeaderBackgroundColor() { return dark() ? 0xFF2A2A2A : 0xFFF2F2F2; }
    /** The colour of a done plan's check and title. */
    @ColorInt public int getAccentColor() { return 0xFF4CAF50; }
    /**
     * The inactive, checked, filter and done colours all return emptyTextColor, so they change
     * together with the empty-list text.
     */
    @ColorInt public int getInactiveColor() { return emptyTextColor; }
    @ColorInt public int getTimeTextColor() { return headerTextColor; }
    @ColorInt public int getCheckedTextColor() { return emptyTextColor; }
    @ColorInt public int getColorFilter() { return emptyTextColor; }
    @ColorInt public int getTextColorPrimary() { return textColor; }
    @ColorInt public int getTextColorSecondary() { return headerTextColor; }
    /**
     * The overdue colour is the same in both themes.
     */
    @ColorInt public int getOverdueTextColor() { return 0xFFE53935; }
    @ColorInt public int getDoneColor() { return emptyTextColor; }
    /** Top padding of a row, in px (4dp). */
    public int getPaddingTop() { return Math.round(4 * android.content.res.Resources.getSystem().getDisplayMetrics().density); }
    /** Row title size in px (14sp). */
    public float getTitleTextSize() { return 14 * android.content.res.Resources.getSystem().getDisplayMetrics().scaledDensity; }
    /** Row time size in px (12sp). */
    public float getTimeTextSize() { return 12 * android.content.res.Resources.getSystem().getDisplayMetrics().scaledDensity; }

    // The four-quadrant widget's configuration preview.
    @DrawableRes public int getBackgroundRes() { return backgroundIcon; }
    /**
     * The preview's group background reuses listBackground, just as getBackgroundRes reuses
     * backgroundIcon.
     */
    @DrawableRes public int getGroupBackgroundRes() { return listBackground; }
    /** 0..255, for the level bars' setImageAlpha. */
    public int getLevelBarAlpha() { return 255; }
    @ColorInt public int getCategoryNameTextColor() { return textColor; }
    public boolean isCategoryNameVisible() { return true; }
    @DrawableRes public int getAddIconRes() { return addIcon; }
    @DrawableRes public int getOptionMenuIconRes() { return getMenuIcon(); }
}
