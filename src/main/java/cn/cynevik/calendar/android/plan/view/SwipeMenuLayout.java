/*
 * Places one content view with menu views beside it, and reveals the menu by scrolling this layout
 * horizontally with the finger: right of the content, or left when rightMenu is false.
 * dispatchTouchEvent scrolls during the drag and, on release, picks open or close from velocity or
 * position. onInterceptTouchEvent keeps swipes, and taps that close the menu, from reaching the
 * children. openMenu and closeMenu animate scrollX and keep a static record of the open instance,
 * so touching another row closes it first. A second static flag lets only one instance handle a
 * gesture at a time.
 */
package cn.cynevik.calendar.android.plan.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import cn.cynevik.calendar.android.R;

public class SwipeMenuLayout extends ViewGroup {
    /**
     * Shared by all instances: the row whose menu is open or opening, set by openMenu and cleared
     * by closeMenu or detach.
     */
    private static SwipeMenuLayout viewCache;
    /**
     * Shared by all instances: true from an accepted ACTION_DOWN to its UP or CANCEL.
     */
    private static boolean touching;
    private int maxChildHeight;
    private int menuWidth;
    /**
     * On a slow release, scrolling past this share of menuWidth opens the menu.
     */
    private int menuThreshold;
    private int maxFlingVelocity;
    /**
     * True lays menus right of the content and opens with positive scrollX; false lays them left
     * and opens with negative scrollX.
     */
    private boolean rightMenu;
    private int touchSlop;
    private PointF downPoint = new PointF();
    private PointF lastPoint = new PointF();
    private ValueAnimator openAnimator;
    private ValueAnimator closeAnimator;
    private SwipeMenuListener swipeMenuListener;
    private VelocityTracker velocityTracker;
    private int pointerId;
    /**
     * Becomes false once one move step exceeds touchSlop; only a release that is still a click
     * closes the menu in onInterceptTouchEvent.
     */
    private boolean isClick = true;
    /**
     * True when this gesture began by closing another row's menu and leftSwipeEnabled is set; that
     * gesture neither swipes nor reaches the children.
     */
    private boolean intercept;
    private boolean hasMoved;
    /**
     * Changes only when an open or close animation ends.
     */
    private boolean isMenuOpen;
    private boolean swipeEnabled;
    private boolean leftSwipeEnabled;
    private View contentView;

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    public void setSwipeEnable(boolean swipeEnable) {
        this.swipeEnabled = swipeEnable;
    }


    public SwipeMenuLayout setLeftSwipeEnable(boolean leftSwipeEnable) {
        this.leftSwipeEnabled = leftSwipeEnable;
        return this;
    }

    public SwipeMenuLayout setRightMenu(boolean rightMenu) {
        this.rightMenu = rightMenu;
        return this;
    }

    public static SwipeMenuLayout getViewCache() {
        return viewCache;
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        // These defaults stay in force for attributes absent from the XML.
        swipeEnabled = true;
        leftSwipeEnabled = true;
        rightMenu = true;
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SwipeMenuLayout, defStyleAttr, 0);
        int n = typedArray.getIndexCount();
        for (int i = 0; i < n; i++) {
            int index = typedArray.getIndex(i);
            if (index == 2) {
                swipeEnabled = typedArray.getBoolean(index, true);
            } else if (index == 0) {
                leftSwipeEnabled = typedArray.getBoolean(index, true);
            } else if (index == 1) {
                rightMenu = typedArray.getBoolean(index, true);
            }
        }
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Clickable views take ACTION_DOWN, so the rest of each gesture keeps reaching them.
        setClickable(true);
        int width = 0;
        menuWidth = 0;
        maxChildHeight = 0;
        // MATCH_PARENT-height children can only be sized after this layout's height is known,
        // which needs a second pass unless the parent gave an exact height.
        boolean measureMatchParentChildren = MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY;
        boolean isNeedMeasureChildHeight = false;
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            childView.setClickable(true);
            if (childView.getVisibility() == GONE) {
                continue;
            }
            measureChild(childView, widthMeasureSpec, heightMeasureSpec);
            MarginLayoutParams lp = (MarginLayoutParams) childView.getLayoutParams();
            maxChildHeight = Math.max(maxChildHeight, childView.getMeasuredHeight());
            if (measureMatchParentChildren && lp.height == LayoutParams.MATCH_PARENT)
                isNeedMeasureChildHeight = true;
            // Child 0 alone sets the width; every later child adds to menuWidth. Example: content
            // 300 px with menus of 80 and 120 px gives width 300 plus padding, menuWidth 200 and
            // menuThreshold 200 × 4 / 10 = 80.
            if (i > 0) {
                menuWidth += childView.getMeasuredWidth();
            } else {
                contentView = childView;
                width = childView.getMeasuredWidth();
            }
        }
        setMeasuredDimension(getPaddingLeft() + getPaddingRight() + width, maxChildHeight + getPaddingTop() + getPaddingBottom());
        menuThreshold = menuWidth * 4 / 10;
        if (isNeedMeasureChildHeight)
            remeasureMatchParentChildren(childCount, widthMeasureSpec);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    /**
     * Pins lp.width to the width already measured so only the height changes to the exact final
     * value, then restores the original params.
     */
    private void remeasureMatchParentChildren(int childCount, int widthMeasureSpec) {
        final int height = getMeasuredHeight();
        final int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE)
                continue;
            final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            if (lp.height != LayoutParams.MATCH_PARENT)
                continue;
            final int oldWidth = lp.width;
            lp.width = child.getMeasuredWidth();
            measureChildWithMargins(child, widthMeasureSpec, 0, heightSpec, 0);
            lp.width = oldWidth;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        // Both cursors start at the left padding: content and right menus go rightwards, while
        // left menus stack leftwards into negative x, hidden until scrolled.
        int left = 0 + getPaddingLeft();
        int right = 0 + getPaddingLeft();
        for (int i = 0; i < count; i++) {
            View childView = getChildAt(i);
            if (childView.getVisibility() != View.GONE) {
                if (i == 0) {
                    childView.layout(left, getPaddingTop(), left + childView.getMeasuredWidth(),
                            getPaddingTop() + childView.getMeasuredHeight());
                    left += childView.getMeasuredWidth();
                } else {
                    if (rightMenu) {
                        childView.layout(left, getPaddingTop(), left + childView.getMeasuredWidth(),
                                getPaddingTop() + childView.getMeasuredHeight());
                        left = left + childView.getMeasuredWidth();
                    } else {
                        childView.layout(right - childView.getMeasuredWidth(), getPaddingTop(), right,
                                getPaddingTop() + childView.getMeasuredHeight());
                        right = right - childView.getMeasuredWidth();
                    }
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // With swiping off, events take the normal path and no velocity is tracked.
        if (!swipeEnabled)
            return super.dispatchTouchEvent(event);
        trackVelocity(event);
        VelocityTracker velocityTracker = this.velocityTracker;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                hasMoved = false;
                isClick = true;
                intercept = false;
                // Another instance is mid-gesture; returning false refuses this whole gesture.
                if (touching) {
                    return false;
                }
                touching = true;
                lastPoint.set(event.getRawX(), event.getRawY());
                downPoint.set(event.getRawX(), event.getRawY());
                SwipeMenuLayout viewCache = getViewCache();
                // While any menu is open the parent may not intercept; touching a different row
                // closes its menu first.
                if (viewCache != null) {
                    if (viewCache != this) {
                        getViewCache().closeMenu();
                        intercept = leftSwipeEnabled;
                    }
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // The velocity of this first pointer decides the release.
                pointerId = event.getPointerId(0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (Math.abs(event.getRawX() - downPoint.x) > touchSlop)
                    hasMoved = true;
                if (!intercept) {
                    // Pixels per second, capped at the system maximum fling speed.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    float xVelocity = velocityTracker.getXVelocity(pointerId);
                    // Faster than 1000 px/s, direction decides: leftward opens a right menu or
                    // closes a left one, and rightward does the reverse. Slower releases go by
                    // position: with menuWidth 200, scrollX 90 opens and 70 closes.
                    if (Math.abs(xVelocity) > 1000) {
                        if (xVelocity < -1000) {
                            if (rightMenu) {
                                openMenu();
                            } else {
                                closeMenu();
                            }
                        } else {
                            if (rightMenu) {
                                closeMenu();
                            } else {
                                openMenu();
                            }
                        }
                    } else if (Math.abs(getScrollX()) > menuThreshold) {
                        openMenu();
                    } else {
                        closeMenu();
                    }
                }
                releaseVelocityTracker();
                // Frees the shared flag so the next gesture on any instance is accepted.
                touching = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (intercept)
                    break;
                // Positive when the finger moves left, so the content follows the finger. Example:
                // last x 400 and now 390 give diff 10, revealing 10 more px of a right menu.
                float diff = lastPoint.x - event.getRawX();
                // Once the finger step or the open distance passes 10 px, the parent is stopped
                // from taking the gesture mid-swipe.
                if (Math.abs(diff) > 10 || Math.abs(getScrollX()) > 10) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (Math.abs(diff) > touchSlop) {
                    isClick = false;
                }
                scrollBy((int) diff, 0);
                // Keeps scrollX within 0 to menuWidth for a right menu, or −menuWidth to 0 for a
                // left one.
                if (rightMenu) {
                    if (getScrollX() < 0) {
                        scrollTo(0, 0);
                    }
                    if (getScrollX() > menuWidth) {
                        scrollTo(menuWidth, 0);
                    }
                } else {
                    if (getScrollX() < -menuWidth) {
                        scrollTo(-menuWidth, 0);
                    }
                    if (getScrollX() > 0) {
                        scrollTo(0, 0);
                    }
                }
                // Updated each step so diff is the movement since the previous event.
                lastPoint.set(event.getRawX(), event.getRawY());
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnabled) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                if (rightMenu) {
                    // The content shows at x < width − scrollX; with width 300 and scrollX 200
                    // that is x < 100. A release there is intercepted so the content gets no
                    // click.
                    if (getScrollX() > touchSlop) {
                        if (ev.getX() < getWidth() - getScrollX()) {
                            if (isClick)
                                closeMenu();
                            return true;
                        }
                    }
                } else {
                    // The left-menu mirror: content shows at x > −scrollX.
                    if (-getScrollX() > touchSlop) {
                        if (ev.getX() > -getScrollX()) {
                            if (isClick)
                                closeMenu();
                            return true;
                        }
                    }
                }
                // A release after horizontal travel past touchSlop is kept from the children so it
                // does not count as a click.
                if (hasMoved)
                    return true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Horizontal travel past touchSlop from the down point takes the rest of the
                // gesture from the children.
                if (Math.abs(ev.getRawX() - downPoint.x) > touchSlop)
                    return true;
                break;
        }
        return intercept || super.onInterceptTouchEvent(ev);
    }

    /**
     * Records this row as open before animating, and turns off long clicks on the content while
     * open.
     */
    public void openMenu() {
        viewCache = this;
        if (contentView != null) {
            contentView.setLongClickable(false);
        }
        cancelAnimators();
        // Over 300 ms with overshoot, so scrollX briefly passes ±menuWidth before settling.
        openAnimator = ValueAnimator.ofInt(getScrollX(), rightMenu ? menuWidth : -menuWidth);
        openAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                SwipeMenuLayout.this.scrollTo((int) animation.getAnimatedValue(), 0);
            }
        });
        openAnimator.setInterpolator(new OvershootInterpolator());
        openAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isMenuOpen = true;
            }
        });
        openAnimator.setDuration(300).start();
    }

    /**
     * Stops whichever animation is running so only one drives scrollX.
     */
    private void cancelAnimators() {
        if (closeAnimator != null && closeAnimator.isRunning())
            closeAnimator.cancel();
        if (openAnimator != null && openAnimator.isRunning())
            openAnimator.cancel();
    }

    public void closeMenu() {
        viewCache = null;
        if (contentView != null) {
            contentView.setLongClickable(true);
        }
        cancelAnimators();
        // Accelerates scrollX back to 0 over 300 ms; the listener is told only when the animation
        // ends.
        closeAnimator = ValueAnimator.ofInt(getScrollX(), 0);
        closeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                SwipeMenuLayout.this.scrollTo((int) animation.getAnimatedValue(), 0);
            }
        });
        closeAnimator.setInterpolator(new AccelerateInterpolator());
        closeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isMenuOpen = false;
                if (swipeMenuListener != null) {
                    swipeMenuListener.onMenuClosed();
                }
            }
        });
        closeAnimator.setDuration(300).start();
    }

    /**
     * Obtained lazily and fed every event while swiping is on; it is released on UP or CANCEL, so
     * each gesture gets a fresh tracker.
     */
    private void trackVelocity(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    private void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.clear();
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // A row leaving the window while its menu is open closes it and clears the shared record.
        if (this == getViewCache()) {
            getViewCache().closeMenu();
            viewCache = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public boolean performLongClick() {
        // No long click while the row is scrolled past touchSlop.
        if (Math.abs(getScrollX()) > touchSlop)
            return false;
        return super.performLongClick();
    }

    public interface SwipeMenuListener {
        void onMenuClosed();
    }

    public void setSwipeMenuListener(SwipeMenuListener swipeMenuListener) {
        this.swipeMenuListener = swipeMenuListener;
    }
}
