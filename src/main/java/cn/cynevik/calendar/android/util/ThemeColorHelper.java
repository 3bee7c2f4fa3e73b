package cn.cynevik.calendar.android.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;

/**
 * The accent colour of the screen's theme (its colorPrimary) and the switch colours made from it:
 * the thumb and the track take the theme colour when checked, greys otherwise.
 */
public final class ThemeColorHelper {

    private static final int[][] STATES = {{android.R.attr.state_checked}, {}};

    private ThemeColorHelper() {
    }

    public static int getThemeColor(Context context) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, value, true);
        return value.data;
    }

    public static int getPrimaryColor(Context context) {
        return getThemeColor(context);
    }

    public static ColorStateList getThumbColor(int themeColor) {
        return new ColorStateList(STATES, new int[]{themeColor, Color.WHITE});
    }

    /** The track: the theme colour at 30% when checked, a light grey otherwise. */
    public static ColorStateList getBackColor(int themeColor) {
        int checked = Color.argb(77, Color.red(themeColor), Color.green(themeColor), Color.blue(themeColor));
        return new ColorStateList(STATES, new int[]{checked, Color.parseColor("#E1E1E1")});
    }

    public static ColorStateList createThumbColor(int themeColor) {
        return getThumbColor(themeColor);
    }

    public static ColorStateList createBackColor(int themeColor) {
        return getBackColor(themeColor);
    }
}
