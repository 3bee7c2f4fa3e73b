package com.google.android.material.appbar;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * Reads the state of a coordinator behavior that the behaviors outside this package cannot reach:
 * the vertical offset material's ViewOffsetBehavior (AppBarLayout.Behavior and kin) keeps.
 */
public final class BehaviorStateHelper {

    private BehaviorStateHelper() {
    }

    /**
     * The view's top and bottom offset, 0 when it sits in its initial position; 0 as well for a
     * behavior that keeps no offset.
     */
    public static int getTopAndBottomOffset(CoordinatorLayout.Behavior behavior) {
        if (behavior instanceof ViewOffsetBehavior) {
            return ((ViewOffsetBehavior<?>) behavior).getTopAndBottomOffset();
        }
        return 0;
    }
}
