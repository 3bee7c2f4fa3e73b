/*
 * Maps a schedule colour index to a colour from a resource array loaded on first use and kept in a
 * static field.
 */
package cn.cynevik.calendar.android.schedule.display;

import cn.cynevik.calendar.android.R;
import cn.cynevik.assistant.android.main.WMApplication;

public class ThemeColors {

    private static int[] themeColors;

    public static int getThemeColor(int colorIndex) {
        loadThemeColors();
        // Out-of-range indexes such as -1 fall back to the first colour, so the array must not be
        // empty.
        if (colorIndex < 0 || colorIndex >= themeColors.length) {
            return themeColors[0];
        }
        return themeColors[colorIndex];
    }

    private static void loadThemeColors() {
        if (themeColors == null) {
            themeColors = WMApplication.getInstance().getResources().getIntArray(R.array.sch_theme_colors);
        }
    }
}
