/*
 * ViewPager that decides, for each gesture, whether a drag is horizontal enough to page, and
 * leaves vertical drags to its children. onInterceptTouchEvent tracks velocity and sets the
 * intercepting flag on each down or extra pointer. On a move past the touch slop, it either lets
 * normal ViewPager interception decide, when horizontal motion dominates, or clears the flag so
 * that the rest of the gesture goes to the children. The page scroll state is recorded from a page
 * change listener.
 */
package com.wm.calendar.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public class ListViewPager extends ViewPager {
    private int downX;
    private int downY;
    private int touchSlop;
    private int maxFlingVelocity;
    private VelocityTracker velocityTracker;
    private Paint paint;
    private int scrollState;
    private boolean intercepting;
    private boolean enabled = true;

    public ListViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        touchSlop = configuration.getScaledTouchSlop();
        addOnPageChangeListener(new SimpleOnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
            }
        });
    }

    /**
     * The next ACTION_DOWN or ACTION_POINTER_DOWN overwrites this with true, so a value set here
     * lasts only until a new pointer goes down.
     */
    public void setIntercepting(boolean intercepting) {
        this.intercepting = intercepting;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int actionMasked = ev.getActionMasked();
        // Recorded before the switch, so the tracker exists in ACTION_MOVE even after a reset on
        // the previous event.
        trackVelocity(ev);
        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN: {
                downY = (int) (ev.getY() + 0.5f);
                downX = (int) (ev.getX() + 0.5f);
                intercepting = true;
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                intercepting = true;
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                resetVelocityTracker();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                //获取手指的竖直滑动速度,的范围是正负maximumVelocity
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                float initialVelocityY = velocityTracker.getYVelocity();
                float initialVelocityX = velocityTracker.getXVelocity();
                Log.d("ListViewPager", "yVelocity = "+ initialVelocityY);
                Log.d("ListViewPager", "xVelocity = "+ initialVelocityX);

                float disX = ev.getX() + 0.5f - downX;
                float disY = ev.getY() + 0.5f - downY;
                Log.d("ListViewPager", "disX = "+ disX);
                Log.d("ListViewPager", "disY = "+ disY);
                // Either axis beyond the slop counts as a drag; with a 16 px slop, a move of (5,
                // 20) passes.
                boolean canScroll = Math.abs(disX) > touchSlop || Math.abs(disY) > touchSlop;

                if (canScroll) {
                    // Horizontal when the X velocity or the X distance is larger: a move of (30,
                    // 10) goes to ViewPager, while (5, 40) with a larger Y velocity goes to the
                    // children.
                    boolean isHorizontal = intercepting && (Math.abs(initialVelocityX) > Math.abs(initialVelocityY) || (Math.abs(disX) > Math.abs(disY)));
                    if (isHorizontal) {
                        boolean superResult = super.onInterceptTouchEvent(ev);
                        Log.d("ListViewPager", "result = "+ superResult);
                        Log.d("ListViewPager", "-----------------------------------------------------------");
                        return superResult;
                    } else {
                        intercepting = false;
                        return false;
                    }
                } else {
                    // Below the slop the tracker is dropped, so velocity is measured afresh from
                    // the next event.
                    resetVelocityTracker();
                }
                break;
            }
        }

        Log.d("ListViewPager", "willInterceptTouch = "+ intercepting);
        Log.d("ListViewPager", "-----------------------------------------------------------");
        // After a vertical decision, intercepting stays false and every later event of the gesture
        // returns false here.
        return intercepting ? super.onInterceptTouchEvent(ev) : false;
    }


    private void trackVelocity(MotionEvent motionEvent) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }

        velocityTracker.addMovement(motionEvent);
    }

    private void resetVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.clear();
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }


    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }
}
