package com.wm.calendar.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Tells the axis of a touch gesture: fed every event of the gesture, it settles on vertical or
 * horizontal once the finger has moved beyond the touch slop from where it went down, and keeps
 * that answer until the next down.
 */
public class ScrollAxesHelper {
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean determined;
    private boolean vertical;

    public ScrollAxesHelper(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void trackTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                determined = false;
                vertical = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!determined) {
                    float dx = Math.abs(event.getX() - downX);
                    float dy = Math.abs(event.getY() - downY);
                    if (dx > touchSlop || dy > touchSlop) {
                        determined = true;
                        vertical = dy > dx;
                    }
                }
                break;
            default:
                break;
        }
    }

    /** Whether the gesture has moved far enough for its axis to be known. */
    public boolean isDirectionDetermined() {
        return determined;
    }

    /** True once the gesture has settled on the vertical axis. */
    public boolean isVerticalScroll() {
        return determined && vertical;
    }
}
