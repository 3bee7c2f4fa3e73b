/*
 * Slides the today header up and down by translation in response to vertical nested scrolls from a
 * NestedScrollView. The header is always measured at its expanded height and moves between 0 and
 * collapsedHeight minus expandedHeight. It moves only while the list is at its top, and it
 * consumes the scroll so the list stays put. When scrolling stops with the header partly
 * collapsed, it animates to the nearer end. The content and icons behaviors follow its translation
 * through their dependency callbacks.
 */
package cn.cynevik.assistant.android.today.view.behavior;

import cn.cynevik.calendar.android.R;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;

import cn.cynevik.calendar.android.util.ActivityUtils;

public class TodayMainHeaderBehavior extends CoordinatorLayout.Behavior<View> {


    private int collapsedHeight;
    private int expandedHeight;
    /**
     * Captured on the first measure pass; animateTo relies on it.
     */
    private View headerView;
    private ValueAnimator animator;

    public TodayMainHeaderBehavior() {
    }

    public TodayMainHeaderBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both heights include the status bar, so the travel distance between them depends only on
        // the two dimension resources.
        int statusHeight = ActivityUtils.getStatusBarHeight(context);
        // 收拢高度
        collapsedHeight = statusHeight + context.getResources().getDimensionPixelSize(R.dimen.today_header_collapsed_height);
        // 展开高度
        expandedHeight = statusHeight + context.getResources().getDimensionPixelSize(R.dimen.today_header_expanded_height);
    }

    @Override
    public boolean onMeasureChild(@NonNull CoordinatorLayout parent, @NonNull View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        child.measure(parentWidthMeasureSpec,
                View.MeasureSpec.makeMeasureSpec(expandedHeight,
                        View.MeasureSpec.EXACTLY));
        if (headerView == null) {
            headerView = child;
        }
        return true;
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        // A new scroll step stops any snap animation so the two don't fight over translationY.
        cancelAnimation();
        //上滑,边上滑边移动header
        if (target instanceof NestedScrollView &&
                canTranslateHeader(child, dy, (NestedScrollView) target)) {
            //dy > 0 手指向上滑动
            float translationY = child.getTranslationY();
            // With expanded 300 and collapsed 100, the range is [-200, 0]. Translation -50 and dy
            // 80 give -130; dy 200 gives -250, clamped to -200. The whole dy is reported as
            // consumed even when clamped.
            translationY -= dy;
            child.setTranslationY(clampTranslation(translationY, child));
            consumed[1] = dy;
        }
    }

    private float clampTranslation(float translationY, View child) {
        return Math.max(Math.min(0, translationY), collapsedHeight - expandedHeight);
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View directTargetChild, @NonNull View target, int axes, int type) {
        cancelAnimation();
        // Accepts every vertical nested scroll, touch or fling, whereas the content behavior
        // accepts only touch drags.
        return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onStopNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View target, int type) {
        super.onStopNestedScroll(coordinatorLayout, child, target, type);
        float translationY = -child.getTranslationY();
        //translationY > 0  向上滑动
        // translationY < expandedHeight - collapsedHeight 表示尚未完全收拢

        if (translationY > 0 && translationY < expandedHeight - collapsedHeight) {
            // Snaps at the halfway point. With a travel of 200, a header collapsed by 120 goes to
            // -200 and one collapsed by 80 returns to 0. Fully open or fully collapsed headers are
            // left alone.
            if (translationY > (expandedHeight - collapsedHeight) / 2.0f) {
                //收拢
                animateTo(collapsedHeight - expandedHeight);
            } else if (translationY > 0) {
                //打开
                animateTo(0);
            }
        }
    }

    private void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
        }
    }

    /**
     * A dy of 0 never qualifies. Both branches also need the list at its top and translated no
     * further than expandedHeight.
     */
    private boolean canTranslateHeader(View child, float dy, NestedScrollView target) {
        //手指向上滑动,列表已经到顶了,header 即将收回
        return (dy > 0 && !target.canScrollVertically(-1) && target.getTranslationY() <= expandedHeight && child.getTranslationY() > collapsedHeight - expandedHeight) ||
                //手指向下滑动,列表已经滚动到顶部,header 即将展开
                //手指向下滑动,列表已经滚动到顶部.所以需要满足列表距离父控件的距离小于等于 headerView 的展开高度时才需要移动 headerView.
                (dy < 0 && !target.canScrollVertically(-1) && target.getTranslationY() <= expandedHeight && child.getTranslationY() < 0);
    }

    private void animateTo(float translationY) {
        // A snap requested while another is running is ignored.
        if (animator != null && animator.isRunning()) {
            return;
        }
        //startY: 当前位置，translationY: 目的位置
        float startY = headerView.getTranslationY();
        animator = new ValueAnimator();
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                headerView.setTranslationY(value);
            }
        });
        animator.setDuration(300);
        animator.setFloatValues(startY, translationY);
        animator.start();

    }
}
