/*
 * Lets the user pull this layout's content downward and dismiss it. onInterceptTouchEvent, or
 * onTouchEvent as a fallback, starts a drag on a mostly vertical downward move past touch slop
 * made while the listener's canScrollTop returns true; onTouchEvent then moves the content with
 * negative scrollY and reports progress. Release either animates a full-height slide out and locks
 * touch, or snaps back to 0. Without a listener no drag starts.
 */
package cn.cynevik.assistant.android.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.cynevik.calendar.android.util.ActivityUtils;

public class HomeSlideFrameLayout extends FrameLayout {

    /**
     * E.g. if this is 180 px, releasing at scrollY -200 slides out while -150 snaps back.
     */
    private final int thresholdPixels = ActivityUtils.dp2pxInt(60f);
    private ValueAnimator scrollAnimator;
    private ScrollTopListener scrollTopListener;
    private float lastY;

    private int touchSlop;

    private float touchStartX;
    private float touchStartY;
    private float deltaX;
    private float deltaY;
    private boolean dragging;
    /**
     * Set by slideOut and never cleared in this class, so afterwards both touch methods return
     * false.
     */
    private boolean locked;

    public HomeSlideFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * 动画滑出整个视图高度，并锁定后续触摸
     */
    private void slideOut() {
        if (isAnimationRunning()) {
            return;
        }
        if (scrollTopListener != null) {
            // The listener hears of the slide before the animation starts.
            scrollTopListener.onSlideStateChange(true);
        }
        int height = getHeight();
        // At scrollY -height the content sits a full view height below its rest position, out of
        // view.
        animateScrollTo(-height);
        locked = true;
    }


    private void notifyScrollChanged() {
        if (scrollTopListener != null) {
            // 0 at rest and 1 fully slid out; e.g. height 1000 and scrollY -250 give 0.25.
            float scrollPercent = -getScrollY() * 1f / getHeight();
            scrollTopListener.onScrollProgress(scrollPercent);
        }
    }

    private void onAnimationUpdate(ValueAnimator animation) {
        int scrollY = (Integer) animation.getAnimatedValue();
        scrollTo(getScrollX(), scrollY);
        notifyScrollChanged();
    }

    private void animateScrollTo(int position) {
        if (isAnimationRunning()) {
            return;
        }
        int start = getScrollY();
        int end = position;
        scrollAnimator = new ValueAnimator();
        scrollAnimator.setInterpolator(new DecelerateInterpolator());
        scrollAnimator.addUpdateListener(this::onAnimationUpdate);
        scrollAnimator.setDuration(400);
        scrollAnimator.setIntValues(start, end);
        scrollAnimator.start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (locked) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = ev.getX();
                touchStartY = ev.getY();
                lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                lastY = ev.getY();
                if (isAtTop()) {
                    deltaX = ev.getX() - touchStartX;
                    deltaY = ev.getY() - touchStartY;
                    // |deltaY| > |deltaX| leaves sideways swipes to the children, and deltaY >
                    // touchSlop admits only a downward pull.
                    if (Math.abs(deltaY) > Math.abs(deltaX) && deltaY > touchSlop) {
                        dragging = true;
                    }
                }
                break;
        }
        // Once dragging, returning true takes the rest of the gesture from the children so
        // onTouchEvent receives it.
        return dragging || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return false;
        }
        // Repeats the start test for MOVE events that reach this view while not yet dragging.
        if (dragging || event.getActionMasked() != MotionEvent.ACTION_MOVE || !isAtTop()) {
        } else {
            deltaX = event.getX() - touchStartX;
            deltaY = event.getY() - touchStartY;
            if (Math.abs(deltaY) > Math.abs(deltaX) && deltaY > touchSlop) {
                dragging = true;
            }
        }
        if (dragging) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    touchStartX = event.getX();
                    touchStartY = event.getY();
                    lastY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // lastY - y is negative when the finger moves down; a step that would push
                    // scrollY above 0 clamps to 0, e.g. scrollY -30 then an 80 px upward move ends
                    // at 0, not 50.
                    if ((getScrollY() + (lastY - event.getY())) > 0) {
                        scrollTo(getScrollX(), 0);
                    } else {
                        scrollBy(0, (int) (lastY - event.getY()));
                    }
                    lastY = event.getY();
                    notifyScrollChanged();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragging = false;
                    // The snap back below the threshold is immediate, not animated.
                    if (-getScrollY() > thresholdPixels) {
                        slideOut();
                    } else {
                        // 没有达到阈值 => 执行往上滚动
                        scrollTo(getScrollX(), 0);
                    }
                    notifyScrollChanged();
                    break;
            }
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    public interface ScrollTopListener {

        boolean canScrollTop();

        void onScrollProgress(float progress);

        void onSlideStateChange(boolean slideOut);
    }

    private boolean isAtTop() {
        return scrollTopListener != null && scrollTopListener.canScrollTop();
    }

    private boolean isAnimationRunning() {
        return scrollAnimator != null && scrollAnimator.isRunning();
    }

    public void setScrollTopListener(ScrollTopListener scrollTopListener) {
        this.scrollTopListener = scrollTopListener;
    }

}
