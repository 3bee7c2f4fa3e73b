/*
 * Watches every touch passing through this CoordinatorLayout without consuming any. On finger-up
 * it records the direction of the vertical velocity and whether that velocity counts as a fast
 * fling. Code polls the results through getRecyclerState and getOrientation, and a finger-down
 * resets the state to 0.
 */
package cn.cynevik.calendar.android.plan.component;

import android.content.Context;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * Fling 状态监听 CoordinatorLayout
 */
public class FlingStateCoordinatorLayout extends CoordinatorLayout {

    /**
     * 最小速率
     */
    private int minFlingVelocity;

    /**
     * 最大速率
     */
    private int maxFlingVelocity;

    /**
     * Obtained on the first event, then reused for every later gesture.
     */
    private VelocityTracker velocityTracker;

    private int recyclerState = 0;

    private int orientation = 0;

    public FlingStateCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVelocity();
    }

    private void initVelocity() {
        ViewConfiguration vc = ViewConfiguration.get(getContext());
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
    }

    /**
     * 获取 Fling 状态
     *
     * @return recyclerState
     * 0 手指按下
     * 1 手指抬起，纵向速率较小
     * 2 手指抬起，纵向速率较大
     */
    public int getRecyclerState() {
        return recyclerState;
    }

    public int getOrientation() {
        return orientation;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Velocity in pixels per second, capped at maxFlingVelocity.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                break;
            case MotionEvent.ACTION_DOWN:
                recyclerState = 0;
                break;
            case MotionEvent.ACTION_UP:
                float yVel = velocityTracker.getYVelocity();
                if (yVel > 0) {
                    // Screen y grows downward, so a positive value means the finger was moving
                    // down.
                    orientation = 1;
                } else if (yVel < 0) {
                    orientation = -1;
                } else {
                    orientation = 0;
                }
                // 按抬起时的纵向速率区分状态
                if (Math.abs(yVel) > minFlingVelocity * 2) {
                    recyclerState = 2;
                } else {
                    recyclerState = 1;
                }
                // 清空速度记录
                velocityTracker.clear();
                break;
        }
        // Every event is passed on unchanged, so tracking never alters the children's touch
        // handling.
        return super.dispatchTouchEvent(ev);
    }
}
