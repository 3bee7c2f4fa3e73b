/*
 * A ViewPager that can also be pulled down and dismissed: horizontal swipes page as usual, while a
 * mostly vertical downward move past touch slop, begun when slideEnabled is true and the
 * listener's canScrollTop returns true, is taken over in onInterceptTouchEvent. onTouchEvent then
 * moves the content with negative scrollY and reports progress; release past thresholdPixels
 * animates a full-height slide out and locks all touch, otherwise the content snaps back. Here a
 * drag starts only in onInterceptTouchEvent.
 */
package cn.cynevik.assistant.android.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import cn.cynevik.calendar.android.util.ActivityUtils;

public class HomeSlideViewPager extends ViewPager {

    private final int thresholdPixels = ActivityUtils.dp2pxInt(60f);
    /**
     * Checked only when a drag would start, so turning it off does not end a drag already
     * underway.
     */
    private boolean slideEnabled = true;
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
     * Set by slideOut and never cleared here, so after a slide out the pager ignores touch, paging
     * included.
     */
    private boolean locked;

    public HomeSlideViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
    }


    /**
     * 动画滑出整个视图高度，并锁定后续触摸
     */
    private void slideOut() {
        if (isAnimationRunning()) {
            return;
        }
        if (scrollTopListener != null) {
            scrollTopListener.onSlideStateChange(true);
        }
        int height = getHeight();
        animateScrollTo(-height);
        locked = true;
    }

    private void notifyScrollChanged() {
        if (scrollTopListener != null) {
            // Fraction pulled down: 0 at rest, 1 when slid out; e.g. height 800 and scrollY -200
            // give 0.25.
            float scrollPercent = -getScrollY() * 1f / getHeight();
            scrollTopListener.onScrollProgress(scrollPercent);
        }
    }

    private void onAnimationUpdate(ValueAnimator animation) {
        int scrollY = (Integer) animation.getAnimatedValue();
        scrollTo(getScrollX(), scrollY);
        notifyScrollChanged();
    }

    /**
     * Does nothing while an animation runs, so a second request cannot start a competing
     * animation.
     */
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
                if (canStartSlide()) {
                    deltaX = ev.getX() - touchStartX;
                    deltaY = ev.getY() - touchStartY;
                    // Comparing |deltaY| with |deltaX| leaves sideways swipes to ViewPager paging;
                    // only a downward pull past touchSlop starts a slide.
                    if (Math.abs(deltaY) > Math.abs(deltaX) && deltaY > touchSlop) {
                        dragging = true;
                    }
                }
                break;
        }
        // Returning true while dragging keeps the gesture from the pages and routes it to
        // onTouchEvent.
        return dragging || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (locked) {
            return false;
        }
        // When not dragging, events go to ViewPager's own touch handling for paging.
        if (dragging) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    touchStartX = ev.getX();
                    touchStartY = ev.getY();
                    lastY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A downward move makes lastY - y negative; scrollY is kept at or below 0,
                    // e.g. scrollY -10 with a 40 px upward move ends at 0.
                    if ((getScrollY() + (lastY - ev.getY())) > 0) {
                        // Passing getScrollX() keeps the horizontal scroll that marks the current
                        // page.
                        scrollTo(getScrollX(), 0);
                    } else {
                        scrollBy(0, (int) (lastY - ev.getY()));
                    }
                    lastY = ev.getY();
                    notifyScrollChanged();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragging = false;
                    // E.g. with thresholdPixels 180, release at scrollY -200 slides out; at -150
                    // the content jumps back to 0 without animation.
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
            return super.onTouchEvent(ev);
        }
    }

    private boolean canStartSlide() {
        return slideEnabled && scrollTopListener != null && scrollTopListener.canScrollTop();
    }

    private boolean isAnimationRunning() {
        return scrollAnimator != null && scrollAnimator.isRunning();
    }

    public void setScrollTopListener(ScrollTopListener scrollTopListener) {
        this.scrollTopListener = scrollTopListener;
    }

    public void setSlideEnabled(boolean slideEnabled) {
        this.slideEnabled = slideEnabled;
    }

    public interface ScrollTopListener {

        boolean canScrollTop();

        void onScrollProgress(float progress);

        void onSlideStateChange(boolean slideOut);
    }
}
