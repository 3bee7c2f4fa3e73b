/*
 * Static helpers that decide from a touch point whether a view tree can still scroll vertically.
 * The point methods descend into the visible child under the point. Before recursing they shift
 * the shared PointF into that child's coordinates, and afterwards shift it back, so the caller's
 * point ends unchanged. Single-view checks use canScrollVertically, or list positions and scrollY
 * below API 14.
 */
package com.scwang.smartrefresh.layout.h;

import android.graphics.PointF;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

public class d {

    /**
     * 是否能够滚动
     *
     * <p> 当布局中出现一个滚动的View, 而且滚动的View不是触摸点的View或者父控件的时候就会不适用
     * @param ptr 触摸点
     * @return 是否能够滚动
     */
    public static boolean a(View content, PointF ptr) {
        // False once a visible view on the path can scroll up; true if none under the point can.
        // An invisible top view is not tested but is still descended into.
        if (a(content)) {
            if (content.getVisibility() == View.VISIBLE) {
                return false;
            }
        }

        if (content instanceof ViewGroup && ptr != null) {
            ViewGroup child = (ViewGroup) content;
            int count = child.getChildCount();
            PointF offset = new PointF();
            // Children go last to first, topmost first, and only the first hit is followed.
            while (count > 0) {
                View view = child.getChildAt(count - 1);
                if (a(child, view, ptr.x, ptr.y, offset)) {
                    ptr.offset(offset.x, offset.y);
                    boolean result = a(view, ptr);
                    ptr.offset(-offset.x, -offset.y);
                    return result;
                }
                count--;
            }
        }

        return true;
    }


    /**
     * 是否能够滚动
     *
     * <p> 当布局中出现一个滚动的View, 而且滚动的View不是触摸点的View或者父控件的时候就会不适用
     * @param ptr 触摸点
     * @param px 自适应坐标
     * @return 是否能够滚动
     */
    public static boolean a(View content, PointF ptr, boolean px) {
        // Downward mirror using b. Descent is skipped when e.b(content) is true, and children go
        // first to last. If nothing stops the walk, the result is true when px is set, otherwise
        // a(content).
        if (b(content)) {
            if (content.getVisibility() == View.VISIBLE) {
                return false;
            }
        }

        if (content instanceof ViewGroup && ptr != null && !e.b(content)) {
            ViewGroup child = (ViewGroup) content;
            int count = child.getChildCount();
            PointF offset = new PointF();
            for (int i = 0; i < count; i++) {
                View view = child.getChildAt(i);
                if (a(child, view, ptr.x, ptr.y, offset)) {
                    ptr.offset(offset.x, offset.y);
                    boolean result = a(view, ptr, px);
                    ptr.offset(-offset.x, -offset.y);
                    return result;
                }
            }
        }

        if (px) {
            return true;
        } else {
            return a(content);
        }
    }

    /**
     * 是否可以向上滚动
     * @param view 滚动视图
     * @return 是否可以向上滚动
     */
    public static boolean a(View view) {
        // Below API 14, a list counts when its first visible position is not 0 or its first
        // child's top is above the top padding; other views count when scrollY is positive.
        if (Build.VERSION.SDK_INT < 14) {
            if (view instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) view;
                final int childCount = absListView.getChildCount();
                return (childCount > 0 && (absListView.getFirstVisiblePosition() > 0
                        || absListView.getChildAt(0).getTop() < view.getPaddingTop()));
            } else {
                return view.getScrollY() > 0;
            }
        }
        return view.canScrollVertically(-1);
    }

    /**
     * 是否可以向下滚动
     * @param view 滚动视图
     * @return 是否可以向下滚动
     */
    public static boolean b(View view) {
        // Below API 14, a list counts when its last visible position is under childCount - 1 or
        // its last child's bottom exceeds the bottom padding value; other views count when scrollY
        // is negative.
        if (Build.VERSION.SDK_INT < 14) {
            if (view instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) view;
                final int childCount = absListView.getChildCount();
                return (childCount > 0
                        && (absListView.getLastVisiblePosition() < childCount - 1
                        || absListView.getChildAt(childCount - 1).getBottom() > view.getPaddingBottom()));
            } else {
                return view.getScrollY() < 0;
            }
        }
        return view.canScrollVertically(1);
    }

    /**
     * 坐标是否在布局中
     *
     * @param parent 父布局
     * @param child  子Item
     * @param x      标准坐标X
     * @param y      标准坐标Y
     * @param offset 偏移值
     * @return 坐标是否在布局中
     */
    public static boolean a(View parent, final View child, float x, float y, final PointF offset) {
        if (child.getVisibility() != View.VISIBLE) {
            return false;
        }

        final float[] point = new float[2];
        point[0] = x;
        point[1] = y;
        // Only layout position and parent scroll are used, not child translation or scale. Point
        // (50, 120), parent scrolled 30, child at left 0 and top 100: local (50, 50), a hit if the
        // child is over 50 wide and tall, with offset (0, -70).
        point[0] += parent.getScrollX() - child.getLeft();
        point[1] += parent.getScrollY() - child.getTop();

        boolean Hit = point[0] >= 0 && point[1] >= 0 && point[0] < (child.getWidth()) && point[1] < (child.getHeight());
        if (Hit && null != offset) {
            offset.set(point[0] - x, point[1] - y);
        }
        return Hit;
    }

}
