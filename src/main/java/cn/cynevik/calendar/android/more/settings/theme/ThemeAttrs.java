/*
 * Gathers the colors, flags, dimensions and resource IDs that screens need for one numeric theme
 * type into a read-only holder. from() records the type and asks the static mappers for its style
 * and background image. It then reads eighty attributes in one obtainStyledAttributes call and
 * copies each into a field that a getter later returns. The attribute values come from whatever
 * theme the given activity currently has, not from the style getThemeStyle picks, so they match
 * the type only when that style is already on the activity. The static mappers share one key
 * space: types 0 to 4 are the plain color themes, 5 to 17 the image themes, and any other value
 * falls back to defaults.
 */
package cn.cynevik.calendar.android.more.settings.theme;

import android.app.Activity;
import android.content.res.Resources;
import android.content.res.TypedArray;

import cn.cynevik.calendar.android.R;

/**
 * Instances come only from from(), which sets every field once; the class has getters and no
 * setters, so a built instance keeps the values it read. Fields read with getColor hold packed
 * ARGB ints, while the few read with getResourceId hold resource IDs instead.
 */
public class ThemeAttrs {
    private int normalDayTextColor;
    private int normalLunarTextColor;
    private int selectDayTextColor;
    private int selectLunarTextColor;

    private int currentDayBgColor;

    private int calendarTopBarTextColor;
    private int calendarDayBarTextColor;
    private int calendarDayBarBgColor;
    private int calendarCardBgColor;
    private int calendarCardMainTextColor;
    private int calendarCardSecondTextColor;
    private int calendarCardLineColor;
    private int calendarPageBgColor;
    private int calendarTopBarBgColor;


    private int reminderTopCardColor;
    private int reminderListCardColor;
    private int reminderTopCardTitleTextColor;
    private int reminderTopCardDateTextColor;
    private int reminderTopCardDayUnitTextColor;
    private int reminderListCardTextColor;
    private int reminderListCardDayUnitTextColor;
    /**
     * Holds a resource ID read with getResourceId, not a resolved color; 0 when the theme leaves
     * the attribute unset.
     */
    private int reminderListCardLineRes;

    private int reminderDetailTopIconColor;
    private int reminderDetailTitleTextColor;
    /**
     * Both day type fields are plain integers read with getInt; they are 0 when the theme does not
     * set them.
     */
    private int reminderDetailDayNumType;
    private int reminderDetailDayUnitType;
    private int reminderDetailInfoTextColor;
    private int reminderDetailLineColor;
    private int reminderDetailCardColor;
    private boolean reminderDetailCardHasShadow;

    private int scheduleListHeadColor;
    private int scheduleListItemColor;
    private int scheduleListDateTextColor;
    private int scheduleListTimeTextColor;
    private int scheduleListContentTextColor;
    private int scheduleListLineColor;

    private int currentLunarTextColor;
    private int currentDayTextColor;
    private int selectBgColor;
    private int calendarBgColor;
    private int calendarWeekendDayColor;
    private int calendarFestivalTextColor;
    private int calendarSecondFestivalColor;
    private int floatButtonColor;
    private boolean calendarIsTransparentTheme;

    private int moreTopBarColor;
    private int moreTopBarTextColor;
    private int moreTopWaveColor;
    /**
     * Resource IDs, not colors, read with getResourceId; 0 when the theme does not set them.
     */
    private int moreTopBallSmall;
    private int moreTopBallBig;
    private int moreBottomBarBg;

    private int planItemMainTextColor;
    private int planItemSecondTextColor;
    private int planItemDoneMainTextColor;
    private int planItemDoneSecondTextColor;
    private int planItemOutDateMainTextColor;
    private int planItemOutDateSecondTextColor;

    private int planItemInputBgColor;
    private int planItemToggleBgColor;
    private int planItemBgColor;
    private int planItemDoneBgColor;
    private int planBgColor;

    private int planItemInputImgColor;
    private int planItemInputTextColor;
    private int planItemInputImgColorActive;
    private int planItemInputTextColorActive;

    private int planListBtnColor;
    private int planItemCheckboxColor;

    /**
     * Opacity read with getFloat; 1 when the theme does not set it.
     */
    private float planItemLevelViewAlpha;

    private int mainTopBarColor;
    private int mainTopBarTextColor;

    private int pageTopBarColor;
    private int pageTopBarTextColor;

    private int mainBottomBarColor;
    private int mainBottomTabNormalColor;
    private int mainBottomTabSelectedColor;

    /**
     * Raw type passed to from(); the is*Theme checks and getThemeDrawable all branch on it.
     */
    private int themeType;
    /**
     * Style resource chosen by getThemeStyle for themeType.
     */
    private int themeStyle;

    /**
     * Drawable ID from getThemeImage; 0 means the type has no background image, which is what
     * hasDefaultImage tests.
     */
    private int defaultImage = 0;

    private boolean hasShadow;
    private boolean showBottomLogo;

    /**
     * Pixel value from getDimension, so the theme's dimension is already scaled for the display; 1
     * pixel when unset.
     */
    private float reminderCardElevation;

    private int bookInfoColor;

    /**
     * Private so that every instance goes through from() and gets all of its fields filled.
     */
    private ThemeAttrs() {
    }

    /**
     * Needs a live activity because every value is resolved against activity.getTheme(); type
     * affects only themeType, themeStyle and defaultImage. Example: from(activity, 9) stores style
     * MThemeImageInk and image theme_img_ink, while every color still comes from the activity's
     * current theme.
     */
    public static ThemeAttrs from(Activity activity, int type) {
        ThemeAttrs theme = new ThemeAttrs();
        theme.themeType = type;
        theme.themeStyle = getThemeStyle(type);
        theme.defaultImage = getThemeImage(type);

        // Whatever style this theme carries at the moment of the call decides every value read
        // below.
        Resources.Theme outValue = activity.getTheme();
        // Each attribute's position in this array is the index passed to the typed getters after
        // obtainStyledAttributes, and the trailing numbers mark every tenth slot. Inserting or
        // removing an entry shifts every later index and silently pairs fields with the wrong
        // attribute, so a new attribute belongs at the end, with index 80 and its own read below.
        int[] set = {
                R.attr.mainTopBarColor,//0
                R.attr.mainTopBarTextColor,
                R.attr.pageTopBarColor,
                R.attr.pageTopBarTextColor,
                R.attr.mainBottomBarColor,
                R.attr.mainBottomTabNormalColor,
                R.attr.mainBottomTabSelectedColor,
                R.attr.reminderTopCardColor,
                R.attr.reminderListCardColor,
                R.attr.reminderTopCardTitleTextColor,

                R.attr.reminderTopCardDateTextColor,//10
                R.attr.reminderTopCardDayUnitTextColor,
                R.attr.reminderListCardTextColor,
                R.attr.reminderListCardDayUnitTextColor,
                R.attr.reminderListCardLineRes,
                R.attr.scheduleListHeadColor,
                R.attr.scheduleListItemColor,
                R.attr.scheduleListDateTextColor,
                R.attr.scheduleListTimeTextColor,
                R.attr.scheduleListContentTextColor,

                R.attr.scheduleListLineColor,//20
                R.attr.current_lunar_text_color,
                R.attr.current_day_text_color,
                R.attr.select_bg_color,
                R.attr.calendar_bg_color,
                R.attr.calendar_weekend_day_color,
                R.attr.calendar_festival_text_color,
                R.attr.normal_day_text_color,
                R.attr.normal_lunar_text_color,
                R.attr.select_day_text_color,

                R.attr.select_lunar_text_color,//30
                R.attr.floatButtonColor,
                R.attr.calendar_topBar_text_color,
                R.attr.calendar_dayBar_text_color,
                R.attr.calendar_dayBar_bg_color,
                R.attr.calendar_card_bg_color,
                R.attr.calendar_card_main_text_color,
                R.attr.calendar_card_second_text_color,
                R.attr.calendar_card_line_color,
                R.attr.calendar_page_bg_color,

                R.attr.calendar_topBar_bg_color,//40
                R.attr.calendar_is_transparent_theme,
                R.attr.current_day_bg_color,
                R.attr.moreTopBarColor,
                R.attr.moreTopBarTextColor,
                R.attr.moreTopWaveColor,
                R.attr.moreTopBallSmall,
                R.attr.moreTopBallBig,
                R.attr.moreBottomBarBg,
                R.attr.has_shadow,

                R.attr.show_bottom_logo,//50
                R.attr.plan_item_main_text_color,
                R.attr.plan_item_second_text_color,
                R.attr.plan_item_done_main_text_color,
                R.attr.plan_item_done_second_text_color,
                R.attr.plan_item_out_date_main_text_color,
                R.attr.plan_item_out_date_second_text_color,
                R.attr.plan_item_input_bg_color,
                R.attr.plan_item_toggle_bg_color,
                R.attr.plan_item_bg_color,

                R.attr.plan_item_done_bg_color,//60
                R.attr.plan_bg_color,
                R.attr.plan_item_input_img_color,
                R.attr.plan_item_input_text_color,
                R.attr.plan_item_input_img_color_active,
                R.attr.plan_item_input_text_color_active,
                R.attr.plan_list_btn_color,
                R.attr.plan_item_level_view_alpha,
                R.attr.reminderCardElevation,
                R.attr.reminderDetailTopIconColor,

                R.attr.reminderDetailTitleTextColor,//70
                R.attr.reminderDetailDayNumType,
                R.attr.reminderDetailDayUnitType,
                R.attr.reminderDetailInfoTextColor,
                R.attr.reminderDetailLineColor,
                R.attr.reminderDetailCardColor,
                R.attr.reminderDetailCardHasShadow,
                R.attr.plan_item_checkbox_color,
                R.attr.book_info_color,
                R.attr.calendar_second_festival_color,//79
        };
        // Resolves all eighty attributes against the theme in one call; an attribute the theme
        // does not define is left unset, so the default passed to each getter below is what the
        // field receives.
        TypedArray typedArray = outValue.obtainStyledAttributes(set);
        // A color default of 0 is fully transparent black in ARGB, so a theme missing one of these
        // attributes yields an invisible color rather than an error.
        theme.mainTopBarColor = typedArray.getColor(0, 0);
        theme.mainTopBarTextColor = typedArray.getColor(1, 0);
        theme.pageTopBarColor = typedArray.getColor(2, 0);
        theme.pageTopBarTextColor = typedArray.getColor(3, 0);
        theme.mainBottomBarColor = typedArray.getColor(4, 0);
        theme.mainBottomTabNormalColor = typedArray.getColor(5, 0);
        theme.mainBottomTabSelectedColor = typedArray.getColor(6, 0);
        theme.reminderTopCardColor = typedArray.getColor(7, 0);
        theme.reminderListCardColor = typedArray.getColor(8, 0);
        theme.reminderTopCardTitleTextColor = typedArray.getColor(9, 0);
        theme.reminderTopCardDateTextColor = typedArray.getColor(10, 0);
        theme.reminderTopCardDayUnitTextColor = typedArray.getColor(11, 0);
        theme.reminderListCardTextColor = typedArray.getColor(12, 0);
        theme.reminderListCardDayUnitTextColor = typedArray.getColor(13, 0);
        // getResourceId returns the referenced ID without resolving it, so this field holds a
        // reference rather than a color value.
        theme.reminderListCardLineRes = typedArray.getResourceId(14, 0);
        theme.scheduleListHeadColor = typedArray.getColor(15, 0);
        theme.scheduleListItemColor = typedArray.getColor(16, 0);
        theme.scheduleListDateTextColor = typedArray.getColor(17, 0);
        theme.scheduleListTimeTextColor = typedArray.getColor(18, 0);
        theme.scheduleListContentTextColor = typedArray.getColor(19, 0);
        theme.scheduleListLineColor = typedArray.getColor(20, 0);
        theme.currentLunarTextColor = typedArray.getColor(21, 0);
        theme.currentDayTextColor = typedArray.getColor(22, 0);
        theme.selectBgColor = typedArray.getColor(23, 0);
        theme.calendarBgColor = typedArray.getColor(24, 0);
        theme.calendarWeekendDayColor = typedArray.getColor(25, 0);
        theme.calendarFestivalTextColor = typedArray.getColor(26, 0);
        // The reads follow array indices, not field declaration order; index 27 is
        // normal_day_text_color even though its field is declared first in the class.
        theme.normalDayTextColor = typedArray.getColor(27, 0);
        theme.normalLunarTextColor = typedArray.getColor(28, 0);
        theme.selectDayTextColor = typedArray.getColor(29, 0);
        theme.selectLunarTextColor = typedArray.getColor(30, 0);
        theme.floatButtonColor = typedArray.getColor(31, 0);
        theme.calendarTopBarTextColor = typedArray.getColor(32, 0);
        theme.calendarDayBarTextColor = typedArray.getColor(33, 0);
        theme.calendarDayBarBgColor = typedArray.getColor(34, 0);
        theme.calendarCardBgColor = typedArray.getColor(35, 0);
        theme.calendarCardMainTextColor = typedArray.getColor(36, 0);
        theme.calendarCardSecondTextColor = typedArray.getColor(37, 0);
        theme.calendarCardLineColor = typedArray.getColor(38, 0);
        theme.calendarPageBgColor = typedArray.getColor(39, 0);
        theme.calendarTopBarBgColor = typedArray.getColor(40, 0);
        // Boolean attributes default to false when the theme omits them.
        theme.calendarIsTransparentTheme = typedArray.getBoolean(41, false);
        theme.currentDayBgColor = typedArray.getColor(42, 0);
        theme.moreTopBarColor = typedArray.getColor(43, 0);
        theme.moreTopBarTextColor = typedArray.getColor(44, 0);
        theme.moreTopWaveColor = typedArray.getColor(45, 0);
        // Indices 46 and 47 are references, read as resource IDs, while index 48 beside them is a
        // color.
        theme.moreTopBallSmall = typedArray.getResourceId(46, 0);
        theme.moreTopBallBig = typedArray.getResourceId(47, 0);
        theme.moreBottomBarBg = typedArray.getColor(48, 0);
        theme.hasShadow = typedArray.getBoolean(49, false);
        theme.showBottomLogo = typedArray.getBoolean(50, false);
        // 计划ITEM
        theme.planItemMainTextColor = typedArray.getColor(51, 0);
        theme.planItemSecondTextColor = typedArray.getColor(52, 0);
        theme.planItemDoneMainTextColor = typedArray.getColor(53, 0);
        theme.planItemDoneSecondTextColor = typedArray.getColor(54, 0);
        theme.planItemOutDateMainTextColor = typedArray.getColor(55, 0);
        theme.planItemOutDateSecondTextColor = typedArray.getColor(56, 0);
        theme.planItemInputBgColor = typedArray.getColor(57, 0);
        theme.planItemToggleBgColor = typedArray.getColor(58, 0);
        theme.planItemBgColor = typedArray.getColor(59, 0);
        theme.planItemDoneBgColor = typedArray.getColor(60, 0);
        theme.planBgColor = typedArray.getColor(61, 0);
        theme.planItemInputImgColor = typedArray.getColor(62, 0);
        theme.planItemInputTextColor = typedArray.getColor(63, 0);
        theme.planItemInputImgColorActive = typedArray.getColor(64, 0);
        theme.planItemInputTextColorActive = typedArray.getColor(65, 0);

        theme.planListBtnColor = typedArray.getColor(66, 0);
        // getFloat with default 1, so a theme without this attribute gives full opacity.
        theme.planItemLevelViewAlpha = typedArray.getFloat(67, 1);

        // getDimension converts the dimension to pixels with the current display metrics; the
        // fallback 1 is taken as already in pixels.
        theme.reminderCardElevation = typedArray.getDimension(68, 1);
        theme.reminderDetailTopIconColor = typedArray.getColor(69, 0);
        theme.reminderDetailTitleTextColor = typedArray.getColor(70, 0);
        // Plain integer attributes; a theme that leaves them out gives 0.
        theme.reminderDetailDayNumType = typedArray.getInt(71, 0);
        theme.reminderDetailDayUnitType = typedArray.getInt(72, 0);
        theme.reminderDetailInfoTextColor = typedArray.getColor(73, 0);
        theme.reminderDetailLineColor = typedArray.getColor(74, 0);
        theme.reminderDetailCardColor = typedArray.getColor(75, 0);
        theme.reminderDetailCardHasShadow = typedArray.getBoolean(76, false);

        // Read as an integer with getInt rather than getColor, so the stored value is the raw
        // integer, and 2 when unset.
        theme.planItemCheckboxColor = typedArray.getInt(77, 2);
        theme.bookInfoColor = typedArray.getColor(78, 0);

        // Index 79 is the last slot of the set array, so it is the final read.
        theme.calendarSecondFestivalColor = typedArray.getColor(79, 0);
        // Returns the array to the framework's pool; it has to come after the last read, since the
        // array may not be used once recycled.
        typedArray.recycle();
        return theme;
    }

    /**
     * Returns the type exactly as passed to from(), even when it lies outside 0 to 17.
     */
    public int getThemeType() {
        return themeType;
    }

    /**
     * True only for type 0. Unknown types also get style MThemeDefault from getThemeStyle, yet
     * this still returns false for them, for example after from(activity, 42).
     */
    public boolean isBlueTheme() {
        return themeType == 0;
    }

    /**
     * True only for type 2, which getThemeStyle maps to MThemeColorWhite and getThemeDrawable to
     * theme_img_color_grey.
     */
    public boolean isGreyTheme() {
        return themeType == 2;
    }

    /**
     * True for types 2, 9 and 13. Types 9 and 13 also make isDarkTheme true, so both checks hold
     * for those two; only type 2 is light without being dark.
     */
    public boolean isLightTheme() {
        return themeType == 2
                || themeType == 9
                || themeType == 13;
    }

    /**
     * True for type 9, styled MThemeImageInk, and type 13, styled MThemeImageSnow, and for no
     * other type.
     */
    public boolean isDarkTheme() {
        return themeType == 9
                || themeType == 13;
    }

    public int getMainTopBarColor() {
        return mainTopBarColor;
    }

    public int getMainTopBarTextColor() {
        return mainTopBarTextColor;
    }

    public int getPageTopBarColor() {
        return pageTopBarColor;
    }

    public int getPageTopBarTextColor() {
        return pageTopBarTextColor;
    }

    public int getMainBottomBarColor() {
        return mainBottomBarColor;
    }

    public int getMainBottomTabNormalColor() {
        return mainBottomTabNormalColor;
    }

    public int getMainBottomTabSelectedColor() {
        return mainBottomTabSelectedColor;
    }

    public int getReminderTopCardColor() {
        return reminderTopCardColor;
    }

    public int getReminderListCardColor() {
        return reminderListCardColor;
    }

    public int getReminderTopCardTitleTextColor() {
        return reminderTopCardTitleTextColor;
    }

    public int getReminderTopCardDateTextColor() {
        return reminderTopCardDateTextColor;
    }

    public int getReminderTopCardDayUnitTextColor() {
        return reminderTopCardDayUnitTextColor;
    }

    public int getReminderListCardTextColor() {
        return reminderListCardTextColor;
    }

    public int getReminderListCardDayUnitTextColor() {
        return reminderListCardDayUnitTextColor;
    }

    /**
     * Returns a resource ID, not a color, and 0 when the theme does not set the attribute.
     */
    public int getReminderListCardLineRes() {
        return reminderListCardLineRes;
    }


    /**
     * Zero for every type outside 5 to 17.
     */
    public int getDefaultImage() {
        return defaultImage;
    }

    /**
     * True exactly for types 5 to 17, the ones getThemeImage gives an image.
     */
    public boolean hasDefaultImage() {
        return defaultImage != 0;
    }

    /**
     * Picks a preview drawable: types 0 to 4 get a fixed color drawable, and every other type
     * falls back to the background image. Example: type 7 gives theme_img_cat through
     * getDefaultImage, while type 20 gives 0 because getThemeImage has no image for it.
     */
    public int getThemeDrawable() {
        int res;
        switch (themeType) {
            case 0:
                res = R.drawable.theme_img_color_blue;
                break;

            case 1:
                res = R.drawable.theme_img_color_red;
                break;

            case 2:
                res = R.drawable.theme_img_color_grey;
                break;

            case 3:
                res = R.drawable.theme_img_color_purple;
                break;

            case 4:
                res = R.drawable.theme_img_color_darkbule;
                break;

            // Covers types 5 to 17 and all unknown ones; the unknown ones return 0, which is not a
            // drawable ID.
            default:
                res = getDefaultImage();
                break;

        }
        return res;
    }

    public int getScheduleListItemColor() {
        return scheduleListItemColor;
    }

    public int getScheduleListDateTextColor() {
        return scheduleListDateTextColor;
    }

    public int getScheduleListTimeTextColor() {
        return scheduleListTimeTextColor;
    }

    public int getScheduleListContentTextColor() {
        return scheduleListContentTextColor;
    }

    public int getScheduleListLineColor() {
        return scheduleListLineColor;
    }

    public int getScheduleListHeadColor() {
        return scheduleListHeadColor;
    }

    public int getCurrentLunarTextColor() {
        return currentLunarTextColor;
    }

    public int getCurrentDayTextColor() {
        return currentDayTextColor;
    }

    public int getSelectBgColor() {
        return selectBgColor;
    }

    public int getCalendarBgColor() {
        return calendarBgColor;
    }

    public int getCalendarWeekendDayColor() {
        return calendarWeekendDayColor;
    }

    public int getCalendarFestivalTextColor() {
        return calendarFestivalTextColor;
    }

    public int getNormalDayTextColor() {
        return normalDayTextColor;
    }

    public int getNormalLunarTextColor() {
        return normalLunarTextColor;
    }

    public int getSelectDayTextColor() {
        return selectDayTextColor;
    }

    public int getSelectLunarTextColor() {
        return selectLunarTextColor;
    }

    public int getFloatButtonColor() {
        return floatButtonColor;
    }

    public int getCalendarTopBarTextColor() {
        return calendarTopBarTextColor;
    }

    public int getCalendarDayBarTextColor() {
        return calendarDayBarTextColor;
    }

    public int getCalendarDayBarBgColor() {
        return calendarDayBarBgColor;
    }

    public int getCalendarCardBgColor() {
        return calendarCardBgColor;
    }

    public int getCalendarCardMainTextColor() {
        return calendarCardMainTextColor;
    }

    public int getCalendarCardSecondTextColor() {
        return calendarCardSecondTextColor;
    }

    public int getCalendarCardLineColor() {
        return calendarCardLineColor;
    }

    public int getCalendarPageBgColor() {
        return calendarPageBgColor;
    }

    public int getCalendarTopBarBgColor() {
        return calendarTopBarBgColor;
    }

    /**
     * False when the theme omits calendar_is_transparent_theme.
     */
    public boolean isCalendarTransparentTheme() {
        return calendarIsTransparentTheme;
    }

    public int getCurrentDayBgColor() {
        return currentDayBgColor;
    }

    public int getMoreTopBarColor() {
        return moreTopBarColor;
    }

    public int getMoreTopBarTextColor() {
        return moreTopBarTextColor;
    }

    public int getMoreTopWaveColor() {
        return moreTopWaveColor;
    }

    /**
     * Both ball getters return resource IDs read with getResourceId, not colors.
     */
    public int getMoreTopBallSmall() {
        return moreTopBallSmall;
    }

    public int getMoreTopBallBig() {
        return moreTopBallBig;
    }

    public int getMoreBottomBarBg() {
        return moreBottomBarBg;
    }

    /**
     * False when the theme omits has_shadow; showBottomLogo below has the same default.
     */
    public boolean hasShadow() {
        return hasShadow;
    }

    public boolean showBottomLogo() {
        return showBottomLogo;
    }

    public int getPlanItemMainTextColor() {
        return planItemMainTextColor;
    }

    public int getPlanItemSecondTextColor() {
        return planItemSecondTextColor;
    }

    public int getPlanItemDoneMainTextColor() {
        return planItemDoneMainTextColor;
    }

    public int getPlanItemDoneSecondTextColor() {
        return planItemDoneSecondTextColor;
    }

    public int getPlanItemInputBgColor() {
        return planItemInputBgColor;
    }

    public int getPlanItemToggleBgColor() {
        return planItemToggleBgColor;
    }

    public int getPlanItemBgColor() {
        return planItemBgColor;
    }

    public int getPlanBgColor() {
        return planBgColor;
    }

    public int getPlanItemInputTextColor() {
        return planItemInputTextColor;
    }

    public int getPlanItemInputImgColor() {
        return planItemInputImgColor;
    }

    public int getPlanItemInputTextColorActive() {
        return planItemInputTextColorActive;
    }

    public int getPlanItemInputImgColorActive() {
        return planItemInputImgColorActive;
    }

    /**
     * 1 when the theme does not set the attribute.
     */
    public float getPlanItemLevelViewAlpha() {
        return planItemLevelViewAlpha;
    }

    public int getReminderDetailTopIconColor() {
        return reminderDetailTopIconColor;
    }

    public int getReminderDetailTitleTextColor() {
        return reminderDetailTitleTextColor;
    }

    /**
     * Raw integers from getInt; 0 when unset.
     */
    public int getReminderDetailDayNumType() {
        return reminderDetailDayNumType;
    }

    public int getReminderDetailDayUnitType() {
        return reminderDetailDayUnitType;
    }

    public int getReminderDetailInfoTextColor() {
        return reminderDetailInfoTextColor;
    }

    public int getReminderDetailLineColor() {
        return reminderDetailLineColor;
    }

    public int getReminderDetailCardColor() {
        return reminderDetailCardColor;
    }

    public boolean isReminderDetailCardHasShadow() {
        return reminderDetailCardHasShadow;
    }

    /**
     * Returns the raw integer from getInt, which is 2 when the theme does not set the attribute.
     */
    public int getPlanItemCheckboxColor() {
        return planItemCheckboxColor;
    }

    public int getBookInfoColor() {
        return bookInfoColor;
    }

    public int getCalendarSecondFestivalColor() {
        return calendarSecondFestivalColor;
    }

    /**
     * 根据主题，获取主题样式
     */
    public static int getThemeStyle(int type) {
        int style;
        // Types 0 to 4 map to the color styles and 5 to 17 to the image styles; any other value,
        // negatives included, falls to MThemeDefault, the same style as type 0. Example: 9 gives
        // MThemeImageInk, 18 gives MThemeDefault. from() stores the result in themeStyle but reads
        // its attributes from the activity's theme, not from this style.
        switch (type) {
            case 0:
                style = R.style.MThemeDefault;
                break;
            case 1:
                style = R.style.MThemeColorRed;
                break;
            case 2:
                style = R.style.MThemeColorWhite;
                break;
            case 3:
                style = R.style.MThemeColorPurple;
                break;
            case 4:
                style = R.style.MThemeColorInkBlue;
                break;

            case 5:
                style = R.style.MThemeImageSport;
                break;
            case 6:
                style = R.style.MThemeImageCrab;
                break;
            case 7:
                style = R.style.MThemeImageCat;
                break;
            case 8:
                style = R.style.MThemeImageBlack;
                break;
            case 9:
                style = R.style.MThemeImageInk;
                break;
            case 10:
                style = R.style.MThemeImageSky;
                break;
            case 11:
                style = R.style.MThemeImageTriangle;
                break;
            case 12:
                style = R.style.MThemeImageBalloon;
                break;
            case 13:
                style = R.style.MThemeImageSnow;
                break;
            case 14:
                style = R.style.MThemeImageDive;
                break;
            case 15:
                style = R.style.MThemeImageClock;
                break;
            case 16:
                style = R.style.MThemeImageVillage;
                break;
            case 17:
                style = R.style.MThemeImageNewYear;
                break;
            // Same result as type 0, so an unknown type still yields a real style ID.
            default:
                style = R.style.MThemeDefault;
                break;


        }
        return style;
    }

    /**
     * 获取主题背景图
     */
    public static int getThemeImage(int type) {
        int image;
        // Only the image themes 5 to 17 have a background; types 0 to 4 and every unknown type
        // return 0. Its range matches the image styles in getThemeStyle, so a type added there
        // gets an image only if a case is added here as well.
        switch (type) {
            case 5:
                image = R.drawable.theme_img_sport;
                break;
            case 6:
                image = R.drawable.theme_img_crab;
                break;
            case 7:
                image = R.drawable.theme_img_cat;
                break;
            case 8:
                image = R.drawable.theme_img_black;
                break;
            case 9:
                image = R.drawable.theme_img_ink;
                break;
            case 10:
                image = R.drawable.theme_img_starrysky;
                break;
            case 11:
                image = R.drawable.theme_img_triangle;
                break;
            case 12:
                image = R.drawable.theme_img_balloon;
                break;
            case 13:
                image = R.drawable.theme_img_snow;
                break;
            case 14:
                image = R.drawable.theme_img_dive;
                break;
            case 15:
                image = R.drawable.theme_img_clock;
                break;
            case 16:
                image = R.drawable.theme_img_village;
                break;
            case 17:
                image = R.drawable.theme_img_newyear;
                break;

            // 0 is the no-image marker that hasDefaultImage tests for.
            default:
                image = 0;
                break;
        }
        return image;
    }

    public static int getThemeDescRes(int type) {
        int res;
        // Maps types to description strings over the same 0 to 17 range as getThemeStyle; unknown
        // types get theme_desc_default, the same as type 0, matching the style fallback.
        switch (type) {
            case 0:
                res = R.string.theme_desc_default;
                break;
            case 1:
                res = R.string.theme_desc_red;
                break;
            case 2:
                res = R.string.theme_desc_white;
                break;
            case 3:
                res = R.string.theme_desc_purple;
                break;
            case 4:
                res = R.string.theme_desc_ink_blue;
                break;

            case 5:
                res = R.string.theme_desc_sport;
                break;
            case 6:
                res = R.string.theme_desc_hermit_crabs;
                break;
            case 7:
                res = R.string.theme_desc_cat;
                break;
            case 8:
                res = R.string.theme_desc_black;
                break;
            case 9:
                res = R.string.theme_desc_ink;
                break;
            case 10:
                res = R.string.theme_desc_sky;
                break;
            case 11:
                res = R.string.theme_desc_triangle;
                break;
            case 12:
                res = R.string.theme_desc_balloon;
                break;
            case 13:
                res = R.string.theme_desc_snow;
                break;
            case 14:
                res = R.string.theme_desc_dive;
                break;
            case 15:
                res = R.string.theme_desc_clock;
                break;
            case 16:
                res = R.string.theme_desc_village;
                break;
            case 17:
                res = R.string.theme_desc_new_year;
                break;
            default:
                res = R.string.theme_desc_default;
                break;
        }


        return res;
    }


    /**
     * 是否是纯色主题
     */
    public static boolean isPlainTheme(int type) {
        boolean flag;
        // True for types 0 to 4, the same types getThemeStyle maps to color styles and
        // getThemeImage maps to 0. The case labels are split into three groups, but each group
        // sets true, so the grouping does not change the result.
        switch (type) {
            case 0:
            case 1:
                flag = true;
                break;
            case 2:
                flag = true;
                break;
            case 3:
            case 4:
                flag = true;
                break;

            // Unknown types return false here even though getThemeStyle gives them the default
            // color style, so isPlainTheme(18) is false while getThemeStyle(18) equals
            // getThemeStyle(0).
            default:
                flag = false;
                break;
        }

        return flag;
    }
}
