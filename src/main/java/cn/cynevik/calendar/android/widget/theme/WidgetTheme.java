package cn.cynevik.calendar.android.widget.theme;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;

import cn.cynevik.calendar.android.R;

/**
 * Colours and art of the to-do widgets, one set for the light and one for the dark look.
 */
public final class WidgetTheme {

    public static final WidgetTheme LIGHT = new WidgetTheme(0xFF333333, 0xFF999999, 0xFF666666, 0x1F,
            R.drawable.widget_ic_category_arrow_light, R.drawable.widget_ic_add_light,
            R.drawable.widget_ic_sync_light, R.drawable.widget_bg_light, R.drawable.widget_bg_action_bar_light,
            R.drawable.widget_bg_button_light, R.drawable.widget_ic_grade_light, R.drawable.widget_bg_list_light);
    public static final WidgetTheme DARK = new WidgetTheme(0xFFEEEEEE, 0xFF777777, 0xFFBBBBBB, 0x33,
            R.drawable.widget_ic_category_arrow_dark, R.drawable.widget_ic_add_dark,
            R.drawable.widget_ic_sync_dark, R.drawable.widget_bg_dark, R.drawable.widget_bg_action_bar_dark,
            R.drawable.widget_bg_button_dark, R.drawable.widget_ic_grade_dark, R.drawable.widget_bg_list_dark);

    private final int textColor;
    private final int emptyTextColor;
    private final int headerTextColor;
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
}
