package cn.cynevik.calendar.android.util;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

/** Small view edits of the main screen: a top margin, a badge shown only while it counts something. */
public final class ViewHelper {

    private ViewHelper() {
    }

    /** Sets the view's top margin in pixels (views without margin params are left as they are). */
    public static void setTopMargin(View view, int topMargin) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).topMargin = topMargin;
            view.setLayoutParams(params);
        }
    }

    /** Shows the badge view while the count is above zero and hides it otherwise. */
    public static void setBadge(View view, @Nullable Integer count) {
        view.setVisibility(count != null && count > 0 ? View.VISIBLE : View.GONE);
    }

    // ---- Used by the calendar drawers ----

    /**
     * Gives the view (a spacer at a drawer's bottom) the home bottom bar's height while a bottom
     * inset is known, so the drawer's last rows stay above the bar; no height without one.
     */
    public static void setBottomSpace(View view, @Nullable Integer bottomInset) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = bottomInset != null
                ? view.getResources().getDimensionPixelOffset(cn.cynevik.calendar.android.R.dimen.home_bottom_bar_height) : 0;
        view.setLayoutParams(params);
    }
}
