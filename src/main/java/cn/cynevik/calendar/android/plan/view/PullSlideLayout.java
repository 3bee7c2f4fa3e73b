/*
 * Lets the user pull a list down past its top so that it slides toward the bottom of this layout,
 * while the header moves up in step. As a nested-scrolling parent it receives the RecyclerView's
 * touch scrolls: overscroll at the top drags the content with growing resistance, and scrolling up
 * while the content is lowered pulls it back. Past a threshold the slide triggers and animates
 * fully down. Bits in scrollState track the gesture, and a touch release either animates a partial
 * pull back to the top or resets the state.
 */
package cn.cynevik.calendar.android.plan.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.view.NestedScrollingParent2;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.cynevik.calendar.android.plan.component.MyLinearLayoutManager;

/**
 * Children: header view at index 0, RecyclerView content at index 1.
 */
public class PullSlideLayout extends LinearLayout implements NestedScrollingParent2 {

    /**
     * Bit 2 is set when the slide triggers and bit 4 when an animation ends; nested scrolling
     * proceeds only while the value is exactly 1, so either bit stops further nested input.
     */
    private int scrollState;
    /**
     * This is the running sum of nested scroll deltas; setContentOffset clamps what it applies but
     * not this sum.
     */
    private float scrollOffset;
    private View contentView;
    private View headerView;
    /**
     * onInterceptTouchEvent sets this on ACTION_DOWN and onTouchEvent returns it, so a drag that
     * begins while the content is lowered stays with this layout.
     */
    private boolean interceptingDrag;
    private SlideListener slideListener;

    private int totalScrollY;
    private int bottomOffset;

    private ValueAnimator slideAnimator;

    protected PullSlideLayout() {
        super(null);
    }

    public PullSlideLayout(Context context) {
        super(context);
    }

    public PullSlideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void syncHeaderTranslation() {
        // Maps the content translation onto header movement: with a slide range of 800 px and a
        // translation of 400, the header rises by half its own height.
        float offset = contentView.getTranslationY() / (getHeight() - bottomOffset - headerView.getHeight());
        headerView.setTranslationY(-offset * headerView.getHeight());
    }

    private void setRecyclerScrollEnabled(boolean scroll) {
        // Only a RecyclerView that uses MyLinearLayoutManager can be locked; for any other content
        // this does nothing.
        if (contentView instanceof RecyclerView) {
            RecyclerView.LayoutManager layoutManager = ((RecyclerView) contentView).getLayoutManager();
            if (layoutManager instanceof MyLinearLayoutManager) {
                ((MyLinearLayoutManager) layoutManager).setScrollEnabled(scroll);
            }
        }
    }

    private boolean isAtTop(View target) {
        // Only a RecyclerView with a LinearLayoutManager whose first fully visible item is
        // position 0 counts as at the top; any other view or layout manager does not.
        if (target instanceof RecyclerView) {
            RecyclerView.LayoutManager layoutManager = ((RecyclerView) target).getLayoutManager();
            int firstCompletelyVisibleItemPosition = 0;
            if (layoutManager instanceof LinearLayoutManager) {
                firstCompletelyVisibleItemPosition = ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
            } else {
                return false;
            }
            return firstCompletelyVisibleItemPosition == 0;
        }
        return false;
    }

    /**
     * 滑动到底部
     */
    private void animateToBottom() {
        // A running animation is left to finish, so repeated triggers during one slide start
        // nothing new.
        if (slideAnimator != null && slideAnimator.isRunning()) {
            return;
        }
        if (slideAnimator == null) {
            slideAnimator = new ValueAnimator();
        } else {
            slideAnimator.cancel();
        }
        slideAnimator.setInterpolator(new BounceCurveInterpolator());
        // The single animator is reused, so the listeners of the previous run, possibly the upward
        // one, are removed before new ones are added.
        slideAnimator.removeAllUpdateListeners();
        slideAnimator.removeAllListeners();
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                contentView.setTranslationY(value);
                if (slideListener != null) {
                    // The progress reported is the raw time fraction from 0 to 1, not the bounced
                    // position.
                    slideListener.onSlideProgress(animation.getAnimatedFraction());
                }
                syncHeaderTranslation();
            }
        });
        slideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Clears the triggered bit, sets the finished bit and returns the list to its
                // first item; the cast expects the content child to be a RecyclerView.
                scrollState = scrollState & ~2;
                scrollState = scrollState | 4;
                ((RecyclerView) contentView).scrollToPosition(0);
            }
        });
        slideAnimator.setDuration(300);
        // Runs for 300 ms from the current translation to the full slide range, the same limit
        // that setContentOffset clamps to.
        slideAnimator.setIntValues((int) contentView.getTranslationY(), getHeight() - bottomOffset - headerView.getHeight());
        slideAnimator.start();
    }

    /**
     * 上推还原
     */
    private void animateToTop(boolean notify) {
        Log.d("NestedScroll", "offsetUp");
        if (slideAnimator != null && slideAnimator.isRunning()) {
            return;
        }
        if (slideAnimator == null) {
            slideAnimator = new ValueAnimator();
        } else {
            slideAnimator.cancel();
        }

        slideAnimator.removeAllUpdateListeners();
        slideAnimator.removeAllListeners();
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                int value = (int) animation.getAnimatedValue();
                contentView.setTranslationY(value);

                // When notify is false, as for a partial pull released in dispatchTouchEvent, the
                // return is silent; otherwise progress counts down from 1 to 0.
                if (notify && slideListener != null) {
                    slideListener.onSlideProgress(1 - animation.getAnimatedFraction());
                }
                syncHeaderTranslation();
            }
        });
        slideAnimator.setInterpolator(new LinearInterpolator());
        slideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                scrollState = scrollState & ~2;
                scrollState = scrollState | 4;
                ((RecyclerView) contentView).scrollToPosition(0);
            }
        });
        slideAnimator.setDuration(300);
        slideAnimator.setIntValues((int) contentView.getTranslationY(), 0);
        slideAnimator.start();
    }

    public void setOnSlideListener(SlideListener listener) {
        this.slideListener = listener;
    }


    private void setContentOffset(float offset) {
        // Clamps to the range from 0 to the layout height minus bottomOffset and the header
        // height, so the content never moves above its rest position or past the bottom.
        if (offset < 0) {
            offset = 0;
        }
        if (offset > getHeight() - bottomOffset - headerView.getHeight()) {
            offset = getHeight() - bottomOffset - headerView.getHeight();
        }

        contentView.setTranslationY(offset);
        syncHeaderTranslation();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                // dispatchTouchEvent runs first and may already have reset the state to 0; a zero
                // state animates the content back up and reports progress, and any other state is
                // cleared to 0.
                if (scrollState == 0) {
                    animateToTop(true);
                } else {
                    scrollState = 0;
                }

                break;
        }
        return interceptingDrag;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // A release with the content partly lowered animates it back silently; a release at
            // the full range leaves it lowered.
            if (contentView.getTranslationY() > 0 && contentView.getTranslationY() < getHeight() - bottomOffset - headerView.getHeight()) {
                animateToTop(false);
            }
            if ((scrollState & 4) != 0) {
                scrollState = 0;
            }
            // Turns list scrolling back on after nested pre-scroll or the trigger turned it off,
            // before the event reaches the children.
            setRecyclerScrollEnabled(true);
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int childCount = getChildCount();
        headerView = getChildAt(0);
        contentView = getChildAt(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Intercepts only when an animator exists, is idle and the content is lowered, so
                // no drag is taken before the first slide animation has been created.
                interceptingDrag = slideAnimator != null && !slideAnimator.isRunning() && contentView.getTranslationY() > 0;
                break;
        }

        return interceptingDrag;
    }

    @Override
    public boolean onStartNestedScroll(@NonNull View child, @NonNull View target, int axes, int type) {
        // Accepts only touch-driven vertical scrolls, so non-touch (fling) nested scrolls and
        // horizontal scrolls never move the content.
        return type == ViewCompat.TYPE_TOUCH && axes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }

    @Override
    public void onNestedScrollAccepted(@NonNull View child, @NonNull View target, int axes, int type) {
        // Each new nested gesture restarts both accumulators and sets the state to exactly 1,
        // which clears the triggered and finished bits.
        totalScrollY = 0;
        scrollOffset = 0;
        scrollState = 1;
    }

    private boolean isScrollActive() {
        return scrollState == 1;
    }

    @Override
    public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        if (!isScrollActive()) {
            return;
        }
        if (slideAnimator != null && slideAnimator.isRunning()) {
            return;
        }
        // Scrolling up while the content is lowered subtracts dy from the running offset, applies
        // it clamped, and consumes all of dy so the list itself doesn't scroll.
        if (type == ViewCompat.TYPE_TOUCH && dy > 0 && contentView.getTranslationY() > 0) {
            setRecyclerScrollEnabled(false);
            totalScrollY += dy;
            scrollOffset += -dy;
            setContentOffset(scrollOffset);
            consumed[1] = dy;
        }
    }

    @Override
    public void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        if (!isScrollActive()) {
            return;
        }
        if (slideAnimator != null && slideAnimator.isRunning()) {
            return;
        }
        if (type == ViewCompat.TYPE_TOUCH && dyUnconsumed < 0 && isAtTop(target)) {
            totalScrollY += dyUnconsumed;
            // Resistance grows with the total pull: percent is the pull as a share of the layout
            // height, and the content moves by the pull times 1 - (0.5 + atan(percent·π/4)). In a
            // 1000 px layout a 10 px pull gives a factor of about 0.49, so the content moves about
            // 5 px.
            float percent = (float) (-totalScrollY) / (getHeight() - bottomOffset);
            double offsetY = 0.5 + Math.atan(percent * (Math.PI / 4));

            scrollOffset += -dyUnconsumed * (1 - offsetY);
            setContentOffset(scrollOffset);
            // offsetY exceeds 0.9 once the atan term passes 0.4, that is once percent is above
            // about 0.54. In a 1000 px layout that is a total pull of about 538 px, after which
            // the list is locked, the listener is told and the content animates down.
            if (offsetY > 0.9) {
                scrollState = scrollState | 2;
                setRecyclerScrollEnabled(false);
                if (slideListener != null) {
                    slideListener.onSlideTriggered();
                }
                animateToBottom();
            }
        }
    }

    @Override
    public void onStopNestedScroll(@NonNull View target, int type) {
    }

    /**
     * The fling is consumed whenever scrollState isn't exactly 1, for example after the slide has
     * triggered.
     */
    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        /*
         * If true the nested scrolling parent has consumed the fling.
         */
        return !isScrollActive();
    }

    /**
     * Replaces BounceInterpolator's curve with four arcs of 8·t², each shifted and lifted. The
     * input is scaled by 1.1226, so t = 1 becomes 1.1226 and lands in the last arc at 8·0.0791² +
     * 0.95 ≈ 1.0.
     */
    public class BounceCurveInterpolator extends BounceInterpolator {
        @Override
        public float getInterpolation(float t) {
            t *= 1.1226f;
            if (t < 0.3535f) {
                return bounceCubic(t);
            } else if (t < 0.7408f) {
                return bounceCubic(t - 0.54719f) + 0.7f;
            } else if (t < 0.9644f) {
                return bounceCubic(t - 0.8526f) + 0.9f;
            } else {
                return bounceCubic(t - 1.0435f) + 0.95f;
            }
        }

        private float bounceCubic(float t) {
            return t * t * 8f;
        }
    }

    /**
     * onSlideTriggered fires once the pull passes the threshold; onSlideProgress receives 0 to 1
     * while the content slides down and 1 to 0 on a notified return.
     */
    public interface SlideListener {
        void onSlideTriggered();

        void onSlideProgress(float f);
    }
}
