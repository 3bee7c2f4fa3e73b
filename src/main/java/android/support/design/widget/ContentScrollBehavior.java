/*
 * Scrolling-view behavior for the content area that decides, during touch handling, whether a
 * vertical drag is claimed. It uses the header app bar, the app bar found by id and the content
 * layout for this decision. View references are gathered in layoutDependsOn and held weakly, and
 * onTouchEvent updates the dragging flag on each event and returns it alongside the superclass
 * result.
 */
package android.support.design.widget;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import com.google.android.material.appbar.AppBarLayout;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.wm.calendar.R2;

import java.lang.ref.WeakReference;

public class ContentScrollBehavior extends AppBarLayout.ScrollingViewBehavior {

    /**
     * appBar is looked up by id and only checked for being fixed; headerAppBar is the first
     * AppBarLayout seen as a dependency and supplies the header position and height.
     */
    private WeakReference<AppBarLayout> appBar;
    private WeakReference<AppBarLayout> headerAppBar;
    private WeakReference<CoordinatorLayout> contentLayout;

    private boolean dragging;
    private int scrollState = 0;

    private int lastY;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    private int touchSlop;

    private VelocityTracker velocityTracker;

    public ContentScrollBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        touchSlop = configuration.getScaledTouchSlop();
    }

    /**
     * Used as a hook to collect views: the first AppBarLayout dependency becomes headerAppBar and
     * the other references are refreshed when cleared, while the dependency answer still comes
     * from super.
     */
    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        if ((headerAppBar == null || headerAppBar.get() == null) && dependency instanceof  AppBarLayout)
            headerAppBar = new WeakReference<>((AppBarLayout) dependency);
        findViews(parent);
        return super.layoutDependsOn(parent, child, dependency);
    }

    private void findViews(CoordinatorLayout parent) {
        if (appBar == null || appBar.get() == null) {
            AppBarLayout appBar = (AppBarLayout) parent.findViewById(R2.id.appbar);
            this.appBar = new WeakReference<>(appBar);
        }

        if (contentLayout == null || contentLayout.get() == null) {
            CoordinatorLayout content = (CoordinatorLayout) parent.findViewById(R2.id.content);
            contentLayout = new WeakReference<>(content);
        }
    }

    /**
     * Returns false without calling super, so the superclass's reaction to dependency changes is
     * skipped and no change to the child is reported.
     */
    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        return false;
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, View child, MotionEvent ev) {
        trackVelocity(ev);
        int action = ev.getActionMasked();
        int index = ev.getActionIndex();

        switch (action) {
            case MotionEvent.ACTION_UP:
                resetVelocityTracker();
                break;
            case MotionEvent.ACTION_DOWN:
                // A gesture is claimed from ACTION_DOWN until a move decides otherwise.
                dragging = true;
                // Only the low bit of scrollState survives a new gesture.
                scrollState &= 1;
                lastY = (int) (ev.getY() + .5f);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastY = (int) (ev.getY(index) + .5f);
                break;
            case MotionEvent.ACTION_MOVE:
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int y = (int) (ev.getY(index) + .5f);
                float yVelocity = velocityTracker.getYVelocity();
                // Steps of touchSlop or less, or points outside the list pager, fall to the
                // isContentBelow check. Example: with touchSlop 24, a 30-pixel upward step with
                // header top -40, header height 100 and content top at the header height claims
                // the drag.
                if (Math.abs(y - lastY) > touchSlop && isAppBarFixed() && isPointInListPager((int) ev.getY())) {
                    // 判断顶部搜索栏移动到内容区域能移动时才允许接管事件
                    if (yVelocity > 0 && getHeaderTop() <= 0 && getContentTop() >= getHeaderHeight()) {
                        dragging = true;
                    } else if (yVelocity < 0 && getHeaderTop() >= -getHeaderHeight() && getHeaderTop() < 0 && getContentTop() >= getHeaderHeight()) {
                        // 当顶部搜索栏滚动到内容区域时，需要确认所有的事件都是接管处理的
                        dragging = true;
                    } else
                        dragging = false;
                } else if (isContentBelow((int) ev.getY())) {
                    // 当内容区域低于滚动区域时，并且滑动时内容区域底部位置大于滑动区域底部绝对位置，拦截所有滑动事件
                    dragging = true;
                } else
                    dragging = false;
                lastY = (int) (ev.getY() + .5f);
                break;
            case MotionEvent.ACTION_CANCEL:
                resetVelocityTracker();
                dragging = false;
                break;
        }
        // The event is taken over while dragging is set; otherwise the result comes from super.
        return super.onTouchEvent(parent, child, ev) || dragging;
    }

    /***
     * 判断触摸点是否位于内容区域顶部之上
     *
     * @param py 触摸点的纵坐标
     */
    private boolean isContentBelow(int py) {
        if (contentLayout == null || contentLayout.get() == null)
            return false;
        return contentLayout.get().getTop() > py;
    }

    private void trackVelocity(MotionEvent ev) {
        if (velocityTracker == null)
            velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(ev);
    }

    private void resetVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.clear();
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private boolean isAppBarFixed() {
        if (appBar == null || appBar.get() == null)
            return false;
        AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) ((CoordinatorLayout.LayoutParams) appBar.get().getLayoutParams()).getBehavior();
        return behavior != null && behavior.getTopAndBottomOffset() == 0;
    }

    /**
     * The pager rect is taken relative to contentLayout rather than to the CoordinatorLayout, and
     * the point must lie strictly between its top and bottom.
     */
    public boolean isPointInListPager(int dy) {
        if (contentLayout == null || contentLayout.get() == null)
            return false;
        // 先把需要滑动的 viewepager 区域确定好
        View pager = contentLayout.get().findViewById(R2.id.list_pager);
        if (pager == null) return false;
        Rect bounds = new Rect();
        androidx.coordinatorlayout.widget.ViewGroupUtils.getDescendantRect(contentLayout.get(), pager, bounds);
        return dy < bounds.bottom && dy > bounds.top;
    }

    /**
     * The header getters read 0 when headerAppBar is missing.
     */
    private int getHeaderTop() {
        if (headerAppBar == null || headerAppBar.get() == null)
            return 0;
        return headerAppBar.get().getTop();
    }

    private int getHeaderHeight() {
        if (headerAppBar == null || headerAppBar.get() == null)
            return 0;
        return headerAppBar.get().getHeight();
    }

    private int getContentTop() {
        if (contentLayout == null || contentLayout.get() == null)
            return 0;
        return contentLayout.get().getTop();
    }
}
