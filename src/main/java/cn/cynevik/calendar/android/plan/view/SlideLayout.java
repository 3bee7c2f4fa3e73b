/*
 * Vertical container that lets the user pull its second child, a list, down over its first child,
 * a header, and then snaps it open or closed. As nested scrolling parent it moves the content
 * through translationY when the list is at its top or already pulled, and on release either snaps
 * back or animates fully open and notifies SlideListener. slideState links the steps: 1 marks an
 * active nested drag, bit 0x02 an opening, bit 0x04 a finished animation cleared on the next
 * release. Once open, a tap is intercepted and animates the content back up.
 */
package cn.cynevik.calendar.android.plan.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import androidx.core.view.NestedScrollingParent2;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.plan.component.MyLinearLayoutManager;

public class SlideLayout extends LinearLayout implements NestedScrollingParent2 {


    private float touchStartY;

    private boolean intercepting;

    private View headerView;
    private View contentView;

    private ValueAnimator animator;
    private int scrollOffset;

    private int touchSlop;
    private int headerHeight;
    /**
     * Running sum of drag distance in pixels used as the wanted translation; it is not clamped
     * itself, so a drag past the limit must be undone before the content moves back.
     */
    private float pendingOffset;

    public SlideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        ViewConfiguration viewConfiguration = ViewConfiguration.get(getContext());
        touchSlop = viewConfiguration.getScaledTouchSlop();

        setNestedScrollingEnabled(true);

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.PullSlideLayout);
        // Defaults to 0 when the attribute is unset; it reduces the distance the content can open.
        headerHeight = typedArray.getDimensionPixelSize(0, 0);
        typedArray.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        getChildCount();

        // Child order is fixed: index 0 is the header and index 1 the content, which the animation
        // end handlers cast to RecyclerView.
        headerView = getChildAt(0);
        contentView = getChildAt(1);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Intercept only when the content rests open: an animator exists, is idle, and
                // translationY is above 0. A tap on the open panel then reaches onTouchEvent
                // instead of the list.
                intercepting = animator != null && !animator.isRunning() && contentView.getTranslationY() > 0;
                break;
            default:
        }
        return intercepting;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float currY = event.getY();
                float deltaY = currY - touchStartY;
                if (deltaY < touchSlop) {
                    return intercepting;
                }
                break;
            case MotionEvent.ACTION_UP:
                // After an opening the state is 5; dispatchTouchEvent clears it to 0 on this same
                // up event before it arrives here, so the panel animates closed. Any other
                // non-zero state is reset without moving.
                if (slideState == 0) {
                    animateUp(true);
                } else {
                    slideState = 0;
                }
                break;
            default:
        }
        return intercepting;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Log.d("PullLayout", "action = " + MotionEvent.actionToString(ev.getAction()));
        // Releasing a nested drag snaps back below one eighth of the height and opens otherwise.
        // Example: height 1600 gives a threshold of 200 by integer division, so a 150 pull snaps
        // to 0 and a 300 pull animates open.
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            if (isNestedActive()) {
                if (contentView.getTranslationY() > 0) {
                    if (contentView.getTranslationY() < getHeight() / 8) {
                        //如果滑动的距离小于Layout高度的1/8
                        contentView.setTranslationY(0);
                    } else {
                        // State becomes 3, which ends isNestedActive so later nested callbacks of
                        // this gesture stop moving the content.
                        slideState |= 0x02;
                        setListScrollEnabled(false);
                        if (slideListener != null) {
                            slideListener.onSlideOpened();
                        }
                        animateDown();
                    }
                }
            }
            // The finished bit set by an animation end is cleared on the next release, returning
            // to the idle state 0.
            if ((slideState & 0x04) != 0) {
                slideState = 0;
            }
            setListScrollEnabled(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    private int slideState = 0;

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes, int type) {
        // Each accepted nested scroll starts a fresh drag from zero offset and marks it active
        // with state 1.
        scrollOffset = 0;
        pendingOffset = 0;
        slideState = 1;
    }

    @Override
    public void onStopNestedScroll(View target, int axes) {

    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        if (isNestedActive()) {
            if (animator != null && animator.isRunning()) {
                //滑动释放动画时,子布局不消费滑动距离
                return;
            }
            // Downward finger drag the list could not use, while its first item is fully visible,
            // pulls the content down. Example: three unconsumed steps of -30 give pendingOffset 90
            // and a translation of 90.
            if (type == ViewCompat.TYPE_TOUCH && dyUnconsumed < 0 && isAtTop(target)) {
                scrollOffset += dyUnconsumed;
                pendingOffset += -dyUnconsumed;
                moveContent(pendingOffset);
            }
        }
    }


    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed, int type) {
        if (isNestedActive()) {
            if (animator != null && animator.isRunning()) {
                //滑动释放动画时,子布局不消费滑动距离
                return;
            }

            // An upward drag while the content is pulled goes to the content first: all of dy is
            // consumed so the list does not scroll, and the translation shrinks by dy.
            if (type == ViewCompat.TYPE_TOUCH && dy > 0 && contentView.getTranslationY() > 0) {
                setListScrollEnabled(false);
                scrollOffset += dy;
                pendingOffset += -dy;
                moveContent(pendingOffset);
                consumed[1] = dy;
            }
        }
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        // Returning true reports the fling as consumed, so the child flings only during an active
        // nested drag.
        if (!isNestedActive()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes, int type) {
        // Only vertical finger drags start nested scrolling; flings and other axes are declined.
        return type == ViewCompat.TYPE_TOUCH && axes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }

    private void setListScrollEnabled(boolean enabled) {
        if (contentView instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) contentView;
            RecyclerView.LayoutManager layoutManager = rv.getLayoutManager();
            if (layoutManager instanceof MyLinearLayoutManager) {
                ((MyLinearLayoutManager) rv.getLayoutManager()).setScrollEnabled(enabled);
            }
        }
    }

    private void animateUp(final boolean reportProgress) {
        Log.d("NestedScroll", "offsetUp");
        if (animator != null && animator.isRunning()) {
            return;
        }
        if (animator == null) {
            animator = new ValueAnimator();
        } else {
            animator.cancel();
        }
        // The same animator also serves animateDown, so its listeners are removed before new ones
        // are added.
        animator.removeAllUpdateListeners();
        animator.removeAllListeners();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currValue = (int) animation.getAnimatedValue();
                contentView.setTranslationY(currValue);
                // With reportProgress, the header parallax follows and onSlide gets 1 - fraction,
                // falling from 1 toward 0 as the content closes.
                if (reportProgress) {
                    updateHeaderParallax();
                    if (slideListener != null) {
                        slideListener.onSlide(1 - animation.getAnimatedFraction());
                    }
                }
            }
        });
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Clears the opening bit and sets the finished bit, which the next release in
                // dispatchTouchEvent resets to 0.
                slideState = (slideState & ~0x02);
                slideState = (slideState | 0x04);
                ((RecyclerView) contentView).scrollToPosition(0);

            }
        });
        animator.setDuration(200);
        animator.setIntValues((int) contentView.getTranslationY(), 0);
        animator.start();
    }

    /**
     * 判断内部Scroll是否到达顶部
     * 目前仅用RecyclerView实现，并通过LayoutManager来判断第一项item是否完全显示
     */
    private boolean isAtTop(View t) {
        if (t instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) t;
            RecyclerView.LayoutManager layoutManager = rv.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                // An empty list reports no position rather than 0, so it never counts as at the
                // top; any other kind of view also returns false.
                int position = ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
                if (position == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断是否正在嵌套滑动
     */
    private boolean isNestedActive() {
        // Exactly 1: once bit 0x02 or 0x04 is set, the nested drag counts as over.
        return slideState == 1;
    }


    private void moveContent(float y) {
        float nextY = y;
        if (y < 0) {
            nextY = 0;
        }
        // Clamps between 0 and the open limit, the height minus headerHeight minus the header's
        // height. Example: 1600 - 200 - 300 gives 1100.
        if (nextY > getHeight() - headerHeight - headerView.getHeight()) {
            nextY = getHeight() - headerHeight - headerView.getHeight();
        }
        contentView.setTranslationY(nextY);
    }

    private void animateDown() {
        if (animator != null && animator.isRunning()) {
            return;
        }
        if (animator == null) {
            animator = new ValueAnimator();
        } else {
            animator.cancel();
        }

        animator.setInterpolator(new AccelerateInterpolator());
        animator.removeAllUpdateListeners();
        animator.removeAllListeners();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currVale = (int) animation.getAnimatedValue();
                contentView.setTranslationY(currVale);
                if (slideListener != null) {
                    // Here onSlide gets the animated fraction, rising from 0 to 1 as the content
                    // opens.
                    slideListener.onSlide(animation.getAnimatedFraction());
                }
                updateHeaderParallax();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                slideState = (slideState & ~0x02);
                slideState = (slideState | 0x04);
                ((RecyclerView) contentView).scrollToPosition(0);
            }
        });
        animator.setDuration(200);
        animator.setIntValues((int) contentView.getTranslationY(), getHeight() - headerHeight - headerView.getHeight());
        animator.start();
    }

    private void updateHeaderParallax() {
        // Share of the open limit reached, used to move the header up by that share of its own
        // height. Example: translation 550 of a 1100 limit gives 0.5, so a 300 pixel header moves
        // to -150.
        float percent = contentView.getTranslationY() / (getHeight() - headerHeight - headerView.getHeight());
        headerView.setTranslationY(-percent * headerView.getHeight());//类似于 CollapsingToolbarLayout 效果
    }

    private SlideListener slideListener;

    public void setOnSlideListener(SlideListener listener) {
        slideListener = listener;
    }


    public interface SlideListener {

        /**
         * Called only from the animations, never for drag moves done by moveContent.
         */
        void onSlide(float percent);

        /**
         * Called when a release passes the one-eighth threshold, just before the open animation
         * starts.
         */
        void onSlideOpened();

    }
}
