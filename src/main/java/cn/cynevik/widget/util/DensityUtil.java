package cn.cynevik.widget.util;

import android.content.Context;

/**
 * dp to pixels for the widget library's views, at the context's display density.
 */
public final class DensityUtil {

    private DensityUtil() {
    }

    /** Rounded to the nearest pixel. */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
