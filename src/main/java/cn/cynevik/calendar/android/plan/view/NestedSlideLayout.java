/*
 * Lets a downward pull past the top of the list child slide that list down while the header child
 * slides up by a matching share of its own height, with growing resistance. A long enough pull
 * springs the list to its maximum offset with a bounce, and a later release collapses it back to
 * 0. The list's nested-scroll callbacks drive the drag, and the touch-dispatch overrides handle
 * the release. nestedState bit flags and one shared ValueAnimator coordinate both animations, and
 * MyLinearLayoutManager scrolling is switched off while the list is being moved.
 */
package cn.cynevik.calendar.android.plan.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import androidx.annotation.NonNull;
import androidx.core.view.NestedScrollingParent2;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import cn.cynevik.calendar.android.plan.component.MyLinearLayoutManager;

public class NestedSlideLayout extends LinearLayout implements NestedScrollingParent2 {
    private View headerView;
    private View listView;
    /**
     * Bit flags: SCROLL and BACK make 3 while an expand starts, an animation end ORs in
     * LAYOUT_MANAGER (4), and IDLE is zero.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_SCROLL = 1;
    private static final int STATE_BACK = 2;
    private static final int STATE_LAYOUT_MANAGER = 4;
    private int nestedState = STATE_IDLE;
    private ValueAnimator offsetAnimator;
    /**
     * Requested list translation built up during one drag; setContentOffset clamps it, so it may
     * differ from the applied value.
     */
    private float dragOffset;
    private float lastY;
    /**
     * Signed running total of one drag: pulls add negative unconsumed dy and upward pre-scrolls
     * add positive dy; it feeds the resistance curve.
     */
    private int accumulatedScroll;
    private SlideListener slideListener;
    private int reservedHeight;
    /**
     * Set on each ACTION_DOWN and returned for the rest of that gesture by both
     * onInterceptTouchEvent and onTouchEvent.
     */
    private boolean interceptActive;

    protected NestedSlideLayout() {
        super(null);
    }

    public NestedSlideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        getChildCount();
        // Child 0 is the header and child 1 the list; later methods use both without null checks.
        headerView = getChildAt(0);
        listView = getChildAt(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Takes the gesture only when the list is offset and no animation runs, as after a
                // finished expand; until the first animation the animator is null, so nothing is
                // intercepted.
                interceptActive = offsetAnimator != null && !offsetAnimator.isRunning() && listView.getTranslationY() > 0;
                break;
        }
        return interceptActive;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float y = event.getY(); // 获取当前手指 Y 轴位置
                float dy = y - lastY;
                break;
            case MotionEvent.ACTION_UP:
                // dispatchTouchEvent runs first and turns a state holding LAYOUT_MANAGER into
                // IDLE, so after a finished expand (state 5) this release collapses with progress
                // reported; any other state is just reset.
                if (nestedState == STATE_IDLE) {
                    animateCollapse(true);
                } else {
                    nestedState = STATE_IDLE;
                }
        }
        return interceptActive;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // A release with the list only partly pulled, strictly between 0 and the maximum
            // offset, snaps it back without progress callbacks; a fully expanded list is left to
            // onTouchEvent.
            if (listView.getTranslationY() > 0 && listView.getTranslationY() < getHeight() - reservedHeight - headerView.getHeight()) {
                animateCollapse(false);
            }
            if ((nestedState & STATE_LAYOUT_MANAGER) != 0) {
                nestedState = 0;
            }
            // Pre-scroll and expand turn list scrolling off, so every release turns it back on.
            notifyLayoutManager(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onStartNestedScroll(@NonNull View child, @NonNull View target, int axes, int type) {
        // 只接受触摸产生的垂直方向滚动事件
        return type == ViewCompat.TYPE_TOUCH && axes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }


    /**
     * Each new nested scroll restarts the drag bookkeeping and enters STATE_SCROLL, which the
     * other nested callbacks require.
     */
    @Override
    public void onNestedScrollAccepted(@NonNull View child, @NonNull View target, int axes, int type) {
        accumulatedScroll = 0;
        dragOffset = 0;
        nestedState = STATE_SCROLL;
    }

    @Override
    public void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        if (isScrollInProgress() && (offsetAnimator == null || !offsetAnimator.isRunning())) {
            // Negative unconsumed dy means the list could not scroll further up, so the finger is
            // pulling down past the first item.
            if (type == ViewCompat.TYPE_TOUCH && dyUnconsumed < 0) {
                if (isListAtTop(target)) {
                    accumulatedScroll += dyUnconsumed;
                    // Progress starts at 0.5 and grows with the pulled distance. Example, height
                    // 1000 and reservedHeight 0: a first 100 px pull gives atan(0.1 × π/4) + 0.5 ≈
                    // 0.578, so the offset grows by 100 × 0.422 ≈ 42 px.
                    double progress = Math.atan(-accumulatedScroll / (float) (getHeight() - reservedHeight) * (Math.PI / 4)) + 0.5;
                    dragOffset += -dyUnconsumed * (1 - progress);
                    setContentOffset(dragOffset);
                    // Progress passes 0.9 once the total pull exceeds about 54% of the height
                    // minus reservedHeight, since atan(x × π/4) > 0.4 needs x > about 0.54.
                    if (progress > 0.9) {
                        // With BACK set, isScrollInProgress is false, so the rest of this drag is
                        // ignored.
                        nestedState |= STATE_BACK;
                        notifyLayoutManager(false);
                        if (slideListener != null) {
                            slideListener.initBackButton();
                        }
                        animateExpand();

                    }
                }
            }
        }
    }

    @Override
    public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        if (isScrollInProgress() && (offsetAnimator == null || !offsetAnimator.isRunning())) {

            // 只有在 type 为 ViewCompat.TYPE_TOUCH 且 dy > 0 且 listView 仍有偏移时，才消费滚动
            if (type == ViewCompat.TYPE_TOUCH && dy > 0) {
                // Pushing up while the list is offset moves the list back up instead of scrolling
                // its items, consuming all of dy.
                if (listView.getTranslationY() > 0) {
                    notifyLayoutManager(false);
                    // 使用 offset 减去 dy，表示向上滑动
                    accumulatedScroll += dy;
                    dragOffset = dragOffset + (-dy);
                    setContentOffset(dragOffset);
                    // 将当前滚动的全部距离消费掉
                    consumed[1] = dy;
                }
            }
        }
    }

    @Override
    public boolean onNestedPreFling(@NonNull View target, float velX, float velY) {
        // During a STATE_SCROLL drag the fling goes to the list; in any other state returning true
        // swallows it.
        return !isScrollInProgress();
    }

    @Override
    public void onStopNestedScroll(@NonNull View target, int type) {
    }

    /**
     * Does nothing unless the list is a RecyclerView whose layout manager is
     * MyLinearLayoutManager.
     */
    private void notifyLayoutManager(boolean enable) {
        if (listView instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) listView;
            RecyclerView.LayoutManager lm = rv.getLayoutManager();
            if (lm instanceof MyLinearLayoutManager) {
                MyLinearLayoutManager mngr = (MyLinearLayoutManager) lm;
                mngr.setScrollEnabled(enable);
            }
        }
    }

    /**
     * Animates the list linearly over 300 ms from its current whole-pixel translation to 0;
     * reportProgress decides whether onSlideProgress receives 1 minus the fraction.
     */
    private void animateCollapse(final boolean reportProgress) {
        Log.d("NestedScroll", "offsetUp");
        // A running animation is not interrupted; the call is dropped.
        if (offsetAnimator != null && offsetAnimator.isRunning())
            return;
        if (offsetAnimator == null) {
            offsetAnimator = new ValueAnimator();
        } else {
            offsetAnimator.cancel();
        }
        // The animator is shared with animateExpand, so its old listeners are removed before new
        // ones are added.
        offsetAnimator.removeAllUpdateListeners();
        offsetAnimator.removeAllListeners();
        offsetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                listView.setTranslationY(value);
                if (reportProgress && slideListener != null) {
                    slideListener.onSlideProgress(1 - animation.getAnimatedFraction());
                }
                updateHeaderParallax();
            }
        });
        offsetAnimator.setInterpolator(new LinearInterpolator());
        offsetAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Clearing BACK and setting LAYOUT_MANAGER lets the next ACTION_UP in
                // dispatchTouchEvent reset the state to IDLE.
                nestedState = nestedState & ~STATE_BACK;
                nestedState = nestedState | STATE_LAYOUT_MANAGER;
                ((RecyclerView) listView).scrollToPosition(0);
            }
        });
        offsetAnimator.setDuration(300);
        offsetAnimator.setIntValues((int) listView.getTranslationY(), 0);
        offsetAnimator.start();
    }


    /**
     * Only a RecyclerView with a LinearLayoutManager whose item 0 is fully visible counts as at
     * top.
     */
    private boolean isListAtTop(View target) {
        if (target instanceof RecyclerView) {
            RecyclerView.LayoutManager mngr = ((RecyclerView) target).getLayoutManager();
            if (!(mngr instanceof LinearLayoutManager)) {
                return false;
            }
            LinearLayoutManager lm = (LinearLayoutManager) mngr;
            if (lm.findFirstCompletelyVisibleItemPosition() == 0) {
                return true;
            }
        }
        return false;
    }

    private boolean isScrollInProgress() {
        // Exact comparison: an extra BACK or LAYOUT_MANAGER bit makes this false.
        return nestedState == STATE_SCROLL;
    }


    /**
     * Clamps to 0 through height − reservedHeight − header height. Example: height 1200, header
     * 200 and reservedHeight 0 give 0 to 1000.
     */
    private void setContentOffset(float offset) {
        if (offset < 0) {
            offset = 0;
        }
        if (offset > getHeight() - reservedHeight - headerView.getHeight()) {
            offset = getHeight() - reservedHeight - headerView.getHeight();
        }
        listView.setTranslationY(offset);
        updateHeaderParallax();

    }

    /**
     * Animates over 300 ms with the bounce curve to the maximum offset, reporting the rising
     * fraction to onSlideProgress.
     */
    private void animateExpand() {
        if (offsetAnimator != null && offsetAnimator.isRunning())
            return;
        if (offsetAnimator == null) {
            offsetAnimator = new ValueAnimator();
        } else {
            offsetAnimator.cancel();
        }
        offsetAnimator.setInterpolator(new CustomBounceInterpolator());

        offsetAnimator.removeAllUpdateListeners();
        offsetAnimator.removeAllListeners();
        offsetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                listView.setTranslationY(value);
                if (slideListener != null) {
                    slideListener.onSlideProgress(animation.getAnimatedFraction()); // 高度变化过程中的回调
                }
                updateHeaderParallax();
            }
        });
        offsetAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                nestedState = nestedState & ~STATE_BACK;
                nestedState = nestedState | STATE_LAYOUT_MANAGER;
                ((RecyclerView) listView).scrollToPosition(0);
            }
        });
        offsetAnimator.setDuration(300);
        offsetAnimator.setIntValues((int) listView.getTranslationY(), getHeight() - reservedHeight - headerView.getHeight());
        offsetAnimator.start();
    }

    private void updateHeaderParallax() {
        // Example: maximum offset 1000 with the list at 500 gives ratio 0.5, so a 200 px header
        // moves up 100 px; at full offset it moves up its whole height.
        float offsetRatio = listView.getTranslationY() / (getHeight() - reservedHeight - headerView.getHeight());
        headerView.setTranslationY(-offsetRatio * headerView.getHeight());
    }

    public void setOnSlideListener(SlideListener listener) {
        this.slideListener = listener;


    }

    /**
     * initBackButton is called when a pull crosses the expand threshold, before the expand
     * animation starts.
     */
    public interface SlideListener {
        void onSlideProgress(float progress);

        void initBackButton();

    }


    /**
     * Time is stretched by 1.1226 and split into four pieces, each the parabola 8t² shifted later
     * and lifted by 0, 0.7, 0.9 or 0.95. At t = 1 the last piece gives 8 × 0.0791² + 0.95 ≈ 1.0,
     * so the animation ends on its target.
     */
    public class CustomBounceInterpolator extends BounceInterpolator {
        @Override
        public float getInterpolation(float t) {
            t *= 1.1226f;
            if (t < 0.6535f) return quadraticEase(t);
            if (t < 0.7408f) return quadraticEase(t - 0.54719f) + 0.7f;
            if (t < 0.9644f) return quadraticEase(t - 0.8526f) + 0.9f;
            return quadraticEase(t - 1.0435f) + 0.95f;
        }

        private float quadraticEase(float t) {
            return 8f * t * t;
        }
    }
}
