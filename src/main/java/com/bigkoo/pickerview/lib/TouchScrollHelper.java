package com.bigkoo.pickerview.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.core.view.ViewCompat;

/**
 * Decides which axis a gesture runs along, once it has moved past the touch slop, so that a
 * scrolling view inside a scrolling parent (WheelViewEx) can keep its own axis and hand the other
 * back to the parent.
 */
public class TouchScrollHelper {
    private final int touchSlop;
    /** The axis the view scrolls along: ViewCompat.SCROLL_AXIS_VERTICAL or SCROLL_AXIS_HORIZONTAL. */
    private final int targetAxis;
    private float downX, downY;
    private float distanceX, distanceY;
    private int axis = ViewCompat.SCROLL_AXIS_NONE;

    public TouchScrollHelper(Context context, int targetAxis) {
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.targetAxis = targetAxis;
    }

    public void reset() {
        axis = ViewCompat.SCROLL_AXIS_NONE;
        distanceX = distanceY = 0;
    }

    public boolean isAxisResolved() {
        return axis != ViewCompat.SCROLL_AXIS_NONE;
    }

    public void addMovement(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            return;
        }
        if (event.getActionMasked() != MotionEvent.ACTION_MOVE) return;
        distanceX = Math.abs(event.getX() - downX);
        distanceY = Math.abs(event.getY() - downY);
        if (Math.max(distanceX, distanceY) > touchSlop) {
            axis = distanceY >= distanceX ? ViewCompat.SCROLL_AXIS_VERTICAL : ViewCompat.SCROLL_AXIS_HORIZONTAL;
        }
    }

    public boolean isTargetAxis() {
        return axis == targetAxis;
    }

    /** The gesture has moved along the target axis by more than the touch slop. */
    public boolean canScroll() {
        float along = targetAxis == ViewCompat.SCROLL_AXIS_VERTICAL ? distanceY : distanceX;
        return along > touchSlop;
    }
}
