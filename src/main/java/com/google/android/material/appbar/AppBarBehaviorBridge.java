package com.google.android.material.appbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.OverScroller;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * Opens the package-private parts of AppBarLayout.Behavior and AppBarLayout that the app's
 * behaviors in android.support.design.widget were written against (the old support library
 * kept them reachable from that package; AndroidX's material keeps them in this one).
 */
public class AppBarBehaviorBridge extends AppBarLayout.Behavior {

    public AppBarBehaviorBridge(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The OverScroller that HeaderBehavior flings with; it creates one itself when unset. */
    protected OverScroller getScroller() {
        return scroller;
    }

    protected void setScroller(OverScroller overScroller) {
        scroller = overScroller;
    }

    protected int getOffsetForScrollingSibling() {
        return getTopBottomOffsetForScrollingSibling();
    }

    protected int setHeaderOffset(CoordinatorLayout parent, AppBarLayout header, int newOffset) {
        return setHeaderTopBottomOffset(parent, header, newOffset);
    }

    protected int scrollHeader(CoordinatorLayout parent, AppBarLayout header, int dy, int minOffset, int maxOffset) {
        return scroll(parent, header, dy, minOffset, maxOffset);
    }

    protected boolean flingHeader(CoordinatorLayout parent, AppBarLayout header, int minOffset, int maxOffset, float velocityY) {
        return fling(parent, header, minOffset, maxOffset, velocityY);
    }

    @Override
    void onFlingFinished(CoordinatorLayout parent, AppBarLayout layout) {
        onHeaderFlingFinished(parent, layout);
    }

    /** Called when a fling of the header ends; by default AppBarLayout.Behavior snaps. */
    protected void onHeaderFlingFinished(CoordinatorLayout parent, AppBarLayout layout) {
        super.onFlingFinished(parent, layout);
    }

    protected static boolean hasScrollableChildren(AppBarLayout layout) {
        return layout.hasScrollableChildren();
    }

    protected static int getUpNestedPreScrollRange(AppBarLayout layout) {
        return layout.getUpNestedPreScrollRange();
    }

    protected static int getDownNestedPreScrollRange(AppBarLayout layout) {
        return layout.getDownNestedPreScrollRange();
    }
}
