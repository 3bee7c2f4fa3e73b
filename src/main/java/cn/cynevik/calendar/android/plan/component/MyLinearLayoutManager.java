/*
 * LinearLayoutManager that can turn off vertical scrolling and that changes how a child is brought
 * on screen. When the parent RecyclerView's tag is not Boolean false, a child rectangle that
 * already ends inside the visible area triggers a smooth scroll instead of the default handling.
 */
package cn.cynevik.calendar.android.plan.component;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.graphics.Rect;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

public final class MyLinearLayoutManager extends LinearLayoutManager {

    private boolean scrollEnabled = true;

    public MyLinearLayoutManager(Context context) {
        super(context);
    }

    public final void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;

    }

    @Override
    public boolean canScrollVertically() {
        return scrollEnabled;
    }

    @Override
    public boolean requestChildRectangleOnScreen(RecyclerView parent, View child,
                                                 Rect rect, boolean immediate,
                                                 boolean focusedChildVisible) {
        Object tag = parent.getTag();
        // A Boolean.FALSE tag on the parent falls back to the default behaviour
        if (Intrinsics.areEqual(tag instanceof Boolean ? tag : null, false)) {
            return super.requestChildRectangleOnScreen(parent, child, rect, immediate,
                    focusedChildVisible);
        }
        int bottom = getHeight() - getPaddingBottom();
        // Bottom of the requested rectangle in the list's coordinates, taking the child's own
        // scroll into account.
        int bottomEdge = child.getTop() + rect.top - child.getScrollY() + child.getHeight();
        if (bottomEdge > bottom) {
            return super.requestChildRectangleOnScreen(parent, child, rect, immediate,
                    focusedChildVisible);
        } else {
            // 144 pixels. With bottom 1000 and bottomEdge 900, the sum exceeds 1000, so the list
            // scrolls by -100 and the edge reaches the bottom; with bottomEdge 500 it scrolls by
            // -144. Returning true marks the request as handled.
            int offset = 144;
            if (bottomEdge + offset > bottom) {
                parent.smoothScrollBy(0, bottomEdge - bottom);
            } else {
                parent.smoothScrollBy(0, -offset);
            }
            return true;
        }
    }
}
