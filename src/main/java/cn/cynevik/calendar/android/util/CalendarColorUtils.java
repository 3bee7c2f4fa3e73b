package cn.cynevik.calendar.android.util;

import cn.cynevik.calendar.android.schedule.display.ThemeColors;

/**
 * The calendar colours: the palette of the colour selector (ThemeColors, index 0..6 = colour type)
 * and the way between a colour type and its colour.
 */
public final class CalendarColorUtils {

    private CalendarColorUtils() {
    }

    /** The colour of the given colour type; out-of-range types give the first colour. */
    public static int getColor(int colorType) {
        return ThemeColors.getThemeColor(colorType);
    }

    public static int colorAt(int colorType) {
        return getColor(colorType);
    }

    public static int toColor(int colorType) {
        return getColor(colorType);
    }

    /** The colour type of a palette colour, -1 for a colour outside the palette. */
    public static int getColorType(int color) {
        for (int type = 0; type < 7; type++) {
            if (ThemeColors.getThemeColor(type) == color) return type;
        }
        return -1;
    }

    public static int toColorType(int color) {
        return getColorType(color);
    }

    public static int toIndex(int color) {
        return getColorType(color);
    }

    /** The main screen's theme colour (AppSettings.getThemeColor), as last applied; nothing reads it yet. */
    private static int appliedThemeColor;

    public static void applyColor(int themeColor) {
        appliedThemeColor = themeColor;
    }
}
