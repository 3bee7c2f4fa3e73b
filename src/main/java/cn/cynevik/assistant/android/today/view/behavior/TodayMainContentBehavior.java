/*
 * Drives the scrollable content panel under the today header in a CoordinatorLayout. The panel is
 * measured to the screen height minus the status bar and kept under the header's bottom edge as
 * the header moves. While its list is at the top, downward touch drags move the whole panel
 * instead of scrolling the list, between initialY and initialY plus that height. On release the
 * panel either animates fully down and notifies PanelStateNotifier, or snaps back to initialY,
 * which is also what closePanel does.
 */
package cn.cynevik.assistant.android.today.view.behavior;

import cn.cynevik.calendar.android.R;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;


import cn.cynevik.calendar.android.util.ActivityUtils;

public class TodayMainContentBehavior extends CoordinatorLayout.Behavior<NestedScrollView> {

    /**
     * Resting Y, read from the first touch that sees a non-zero Y; drag bounds and snap targets
     * are measured from it.
     */
    private float initialY = 0;
    private ValueAnimator animator;
    private NestedScrollView contentView;
    private int availableHeight;
    /**
     * Set on each ACTION_DOWN and read by onStartNestedScroll, so a drag can start only if the
     * panel was at or below initialY.
     */
    private boolean canDrag;


    public TodayMainContentBehavior() {
    }

    public TodayMainContentBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        int statusHeight = ActivityUtils.getStatusBarHeight(context);
        // For example, 2340 - 80 = 2260 px; this value is both the measured height and the
        // furthest the panel can be dragged below initialY.
        availableHeight = context.getResources().getDisplayMetrics().heightPixels - statusHeight;
    }

    public float getInitialY() {
        return initialY;
    }

    public void closePanel() {
        animateTranslation(initialY);
    }

    private void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
        }
    }

    private void animateTranslation(float endY) {
        // A request made while an animation runs is dropped, not redirected. Animations use
        // contentView, so layout must have run first.
        if (animator != null && animator.isRunning()) {
            return;
        }
        float startY = contentView.getTranslationY();
        animator = new ValueAnimator();
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                contentView.setTranslationY(value);
            }
        });
        animator.setDuration(300);
        animator.setFloatValues(startY, endY);
        animator.start();
    }

    @Override
    public boolean layoutDependsOn(@NonNull CoordinatorLayout parent, @NonNull NestedScrollView child, @NonNull View dependency) {
        if (contentView == null) {
            contentView = child;
        }
        // 依赖头部视图
        return dependency.getId() == R.id.today_main_header;
    }

    @Override
    public boolean onDependentViewChanged(@NonNull CoordinatorLayout parent, @NonNull NestedScrollView child, @NonNull View dependency) {
        // A header 300 px tall translated by -120 puts the panel at 180; negative results are held
        // at 0.
        float y = (int) dependency.getTranslationY() + dependency.getHeight();
        child.setY(y < 0 ? 0 : y);
        return true;
    }

    @Override
    public boolean onMeasureChild(@NonNull CoordinatorLayout parent, @NonNull NestedScrollView child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        child.measure(parentWidthMeasureSpec, View.MeasureSpec.makeMeasureSpec(availableHeight,
                View.MeasureSpec.EXACTLY));
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull CoordinatorLayout parent, @NonNull NestedScrollView child, @NonNull MotionEvent ev) {
        if (initialY == 0) initialY = child.getY();
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            canDrag = child.getTranslationY() >= getInitialY();
        }
        return super.onInterceptTouchEvent(parent, child, ev);
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull NestedScrollView child, @NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        if (type == ViewCompat.TYPE_TOUCH) {
            //滑动到顶，并且scrollView 往Y 轴负方向滑动，求出ScrollView 另一个滑动动效
            if (!child.canScrollVertically(-1) && (dy < 0 || child.getTranslationY() > getInitialY())) {
                //dy 小于0,表示向上滑动
                float translateY = child.getTranslationY() - dy;
                // With initialY 200, translation 250 and dy -30 give 280, while dy 100 gives 150,
                // which is raised to 200. The full dy is then consumed.
                if (translateY < getInitialY()) {
                    translateY = getInitialY();
                }
                child.setTranslationY(translateY > getInitialY() + availableHeight ?
                        getInitialY() + availableHeight : translateY);
                //消耗掉滑动距离
                consumed[1] = dy;
            }
        }
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull NestedScrollView child, @NonNull View directTargetChild, @NonNull View target, int axes, int type) {
        cancelAnimation();
        // Flings are refused. Any running snap is cancelled first so the finger takes over.
        return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0 && type == ViewCompat.TYPE_TOUCH
                && canDrag;
    }

    @Override
    public void onStopNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull NestedScrollView child, @NonNull View target, int type) {
        super.onStopNestedScroll(coordinatorLayout, child, target, type);
        float dy = child.getTranslationY() - getInitialY();
        // More than 150 px below rest opens the panel fully, a smaller positive offset snaps back,
        // and at or above rest nothing animates.
        if (dy > 150) {
            PanelStateNotifier.getInstance().notifyPanelOpened();
            animateTranslation(getInitialY() + availableHeight);
        } else if (dy > 0) {
            closePanel();
        }
    }
}
