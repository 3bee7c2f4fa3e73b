package cn.cynevik.calendar.android.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Size;

import cn.cynevik.calendar.android.util.ActivityUtils;

/**
 * A home-screen widget's size in px, from the sizes the launcher reports in the widget's options
 * (portrait: min width, max height); 0 x 0 before the launcher reported any.
 */
public final class WidgetSizeUtils {

    /** From this height (dp) on, a reminder card uses its large layout. */
    private static final int LARGE_MIN_HEIGHT_DP = 180;

    private WidgetSizeUtils() {
    }

    public static Size getSize(Context context, int appWidgetId) {
        Bundle options = AppWidgetManager.getInstance(context).getAppWidgetOptions(appWidgetId);
        int widthDp = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 0);
        int heightDp = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 0);
        return new Size(ActivityUtils.dp2px(widthDp), ActivityUtils.dp2px(heightDp));
    }

    /** Whether the widget is tall enough for the large card layout. */
    public static boolean isLarge(Context context, int appWidgetId) {
        Bundle options = AppWidgetManager.getInstance(context).getAppWidgetOptions(appWidgetId);
        return options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 0) >= LARGE_MIN_HEIGHT_DP;
    }
}
