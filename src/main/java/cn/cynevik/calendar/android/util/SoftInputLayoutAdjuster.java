/*
 * attach returns nothing, because the anonymous global layout listener holds the adjuster. Each
 * layout pass goes through adjustLayout, which compares the visible frame's bottom with the last
 * value applied.
 */
package cn.cynevik.calendar.android.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Sets the view's height to the bottom of the window's visible display frame on every global layout.
 */
public class SoftInputLayoutAdjuster {
    private View contentView;
    private int lastVisibleBottom;
    private android.view.ViewGroup.LayoutParams layoutParams;

    public static void attach(View content) {
        new SoftInputLayoutAdjuster(content);
    }

    private SoftInputLayoutAdjuster(View content) {
        // With a null view the adjuster registers nothing and keeps no state.
        if (content != null) {
            contentView = content;
            content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    adjustLayout();
                }
            });
            layoutParams = contentView.getLayoutParams();
        }
    }

    private void adjustLayout() {
        int visible = visibleBottom();
        // The height is written only when the bottom changes, so the layout pass caused by
        // requestLayout finds no change and stops. Example: a bottom of 1920 gives a height of
        // 1920, and a keyboard lifting the bottom to 1100 gives 1100.
        if (visible != lastVisibleBottom) {
            layoutParams.height = visible;
            contentView.requestLayout();
            lastVisibleBottom = visible;
        }
    }

    private int visibleBottom() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        // The frame's bottom edge becomes the height, not its height, so any top offset of the
        // frame is included.
        return r.bottom;
    }
}
