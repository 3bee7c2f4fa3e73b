/*
 * Acts as a scrolling-view behavior for a CoordinatorLayout child and keeps weak references to
 * nearby views it looks up by id: a month app bar, a top app bar and a sibling CoordinatorLayout.
 * Its layoutDependsOn and onInterceptTouchEvent overrides defer to the superclass.
 * onDependentViewChanged returns false without calling super, so the superclass's repositioning of
 * the child on dependency changes never runs. The private helpers read those views' positions and
 * manage a VelocityTracker from the ViewConfiguration fling and slop values; each helper falls
 * back to 0 or false when its view reference is unset or cleared.
 */
package com.google.android.material.appbar;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.wm.calendar.R;

import androidx.coordinatorlayout.widget.ViewGroupUtils;

import java.lang.ref.WeakReference;

public class ContentScrollBehavior extends AppBarLayout.ScrollingViewBehavior {

    /**
     * Weak references keep this behavior from holding views alive; each reader checks both the
     * reference and its target before use.
     */
    private WeakReference<CoordinatorLayout> siblingLayout;
    private WeakReference<AppBarLayout> monthPagerAppBar;
    private WeakReference<AppBarLayout> topAppBar;
    private int interceptFlag = INTERCEPT_IDLE;
    private int mLastTouchY;
    private int mMinFlingVelocity;
    private int mMaxFlingVelocity;
    private int mTouchSlop;
    private boolean intercept;

    private VelocityTracker mVelocityTracker;
    /**
     * Values for interceptFlag, which starts at INTERCEPT_IDLE.
     */
    public static final int INTERCEPT_IDLE = 0;
    public static final int INTERCEPTING = 1;
    public static final int NOT_INTERCEP = 2;

    public ContentScrollBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        mTouchSlop = configuration.getScaledTouchSlop();
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return super.layoutDependsOn(parent, child, dependency);
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, View child, MotionEvent event) {
        return super.onInterceptTouchEvent(parent, child, event);
    }

    private int getTopAppBarHeight() {
        if (topAppBar != null && topAppBar.get() != null) {
            return topAppBar.get().getHeight();
        }
        return 0;
    }

    private int getSiblingLayoutOffset() {
        if (siblingLayout != null && siblingLayout.get() != null) {
            return siblingLayout.get().getTop();
        }
        return 0;
    }

    private int getTopAppBarOffset() {
        if (topAppBar != null && topAppBar.get() != null) {
            return topAppBar.get().getTop();
        }
        return 0;
    }

    /**
     * y is in the sibling layout's coordinates, because getDescendantRect maps the list pager's
     * bounds into that layout. Both ends are exclusive: with top 100 and bottom 500, y = 100 gives
     * false and y = 300 gives true.
     */
    public boolean inNestedChildScope(int y) {
        if (siblingLayout != null && siblingLayout.get() != null) {
            View nestedChild = siblingLayout.get().findViewById(R.id.list_pager);
            if (nestedChild == null) {
                return false;
            }
            Rect rect = new Rect();
            ViewGroupUtils.getDescendantRect(siblingLayout.get(), nestedChild, rect);
            return y < rect.bottom && y > rect.top;
        }
        return false;
    }

    /**
     * True when the sibling layout's top lies below value, for example top 240 against 200. It is
     * false when the sibling is unknown.
     */
    private boolean aboveNestedChildOffset(int value) {
        return ((siblingLayout != null && siblingLayout.get() != null) && siblingLayout.get().getTop() > value);
    }

    private void acquireVelocityTracker(final MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        return false;
    }

    /**
     * A lookup that finds nothing stores a reference to null, so the next call searches again.
     */
    private void findSibling(CoordinatorLayout parent) {
        if (monthPagerAppBar == null || monthPagerAppBar.get() == null) {
            AppBarLayout monthAppBar = parent.findViewById(R.id.appbar);
            monthPagerAppBar = new WeakReference<>(monthAppBar);
        }

        if (siblingLayout == null || siblingLayout.get() == null) {
            CoordinatorLayout siblingView = parent.findViewById(R.id.content);
            siblingLayout = new WeakReference<>(siblingView);
        }
    }


    /**
     * A recycled tracker must not be used again, so the field is cleared and the next
     * acquireVelocityTracker obtains a new one.
     */
    private void releaseVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.clear();
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * The month app bar counts as being in its initial position when its behavior's top-and-bottom
     * offset is 0. The cast relies on that behavior extending ViewOffsetBehavior, which this
     * package can reach.
     */
    private boolean inInitPosition() {
        if (monthPagerAppBar == null || monthPagerAppBar.get() == null) {
            return false;
        }
        AppBarLayout monthPagerAppBar = this.monthPagerAppBar.get();
        CoordinatorLayout.LayoutParams coordinatorLayout = (CoordinatorLayout.LayoutParams) monthPagerAppBar.getLayoutParams();
        ViewOffsetBehavior behavior = (ViewOffsetBehavior) coordinatorLayout.getBehavior();
        return behavior != null && behavior.getTopAndBottomOffset() == 0;
    }

}
