/*
 * Drives a vertically draggable content panel inside a CoordinatorLayout. Touch gestures move the
 * content layout between a collapsed position just under the top app bar and an expanded position
 * at the bottom of the screen, and the top app bar is shifted in step. onLayoutChild looks up the
 * collaborating views by id and keeps weak references to them. onTouchEvent decides for each event
 * whether the gesture is taken over, while onInterceptTouchEvent moves the content and, on
 * release, calls settle, which animates to a snap position. Both touch methods share lastY,
 * direction and the velocity tracker, and an OffsetListener receives scroll progress, animation
 * progress and expansion events.
 */
package android.support.design.widget;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import com.google.android.material.appbar.AppBarLayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import androidx.viewpager.widget.PagerAdapter;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.wm.calendar.R2;
import com.wm.calendar.component.AdContainerPagerAdapter;
import com.wm.calendar.component.CalendarPagerAdapter;
import com.wm.calendar.component.CalendarViewPager;
import com.wm.calendar.view.CalendarView;

import java.lang.ref.WeakReference;

public class BackgroundBehavior extends CoordinatorLayout.Behavior<View> implements View.OnTouchListener {

    /**
     * 向上滚动
     */
    public static final int UP = -1;
    /**
     * 向下滚动
     */
    public static final int DOWN = 1;

    /**
     * Optional; every call site checks it for null, so without a listener no notifications are
     * sent.
     */
    private OffsetListener listener;

    /**
     * Written by onTouchEvent while moving and cleared on ACTION_DOWN and ACTION_CANCEL; both
     * touch methods return it as their answer.
     */
    private boolean intercepting;
    /**
     * Decided on ACTION_DOWN from whether the list is at its top and the app bar is fixed; once
     * cleared during a move it stays false until the next ACTION_DOWN.
     */
    private boolean canDrag;

    /**
     * Direction of the last release, UP or DOWN, taken from the release point relative to downY;
     * reset to 0 on ACTION_DOWN and left unchanged when the release point equals downY.
     */
    private int direction = 0;
    /**
     * Position settle falls back to when neither threshold applies; chosen on ACTION_DOWN as the
     * header height unless the content top was already at or below the expanded offset.
     */
    private int snapTarget;

    private int lastX;
    private int lastY;
    /**
     * Y where the gesture started, recorded by onTouchEvent; used for the slop check and for the
     * release direction.
     */
    private int downY;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    private int touchSlop;

    private VelocityTracker velocityTracker;
    private ValueAnimator animator;

    private Interpolator interpolator = new DecelerateInterpolator();

    /**
     * Views are held weakly, and findViews looks each one up again by id only once its reference
     * is missing or cleared.
     */
    private WeakReference<AppBarLayout> topAppBar;
    private WeakReference<ViewPager> listPager;
    private WeakReference<AppBarLayout> appBar;
    private WeakReference<CoordinatorLayout> contentLayout;
    private WeakReference<CalendarViewPager> calendarPager;
    private WeakReference<RecyclerView> recyclerView;
    private WeakReference<View> anchorView;

    /**
     * Rebinds recyclerView to the RecyclerView of the newly selected list page, so that
     * isListAtTop checks the visible list.
     */
    private ViewPager.SimpleOnPageChangeListener pageChangeListener  = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            bindRecyclerView(listPager.get());
        }
    };

    public BackgroundBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        touchSlop = configuration.getScaledTouchSlop();
    }

    /**
     * Runs on each layout pass: it records the laid-out child once, refreshes any cleared view
     * references, then lays out normally via super.
     */
    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        if (anchorView == null || anchorView.get() == null) {
            anchorView = new WeakReference<>(child);
        }
        findViews(parent);
        return super.onLayoutChild(parent, child, layoutDirection);
    }

    /**
     * The recycler view lookup reads listPager, so findListPager must run before bindRecyclerView.
     */
    private void findViews(CoordinatorLayout parent) {

        if (topAppBar == null || topAppBar.get() == null) {
            AppBarLayout topAppBar = (AppBarLayout) parent.findViewById(R2.id.top_appbar);
            this.topAppBar = new WeakReference<>(topAppBar);
        }

        if (appBar == null || appBar.get() == null) {
            AppBarLayout appBar = (AppBarLayout) parent.findViewById(R2.id.appbar);
            this.appBar = new WeakReference<>(appBar);
        }

        if (contentLayout == null || contentLayout.get() == null) {
            CoordinatorLayout content = (CoordinatorLayout) parent.findViewById(R2.id.content);
            contentLayout = new WeakReference<>(content);
        }

        if (listPager == null || listPager.get() == null)
            findListPager(parent);

        if (recyclerView == null || recyclerView.get() == null)
            bindRecyclerView(listPager.get());

        if (calendarPager == null || calendarPager.get() == null) {
            CalendarViewPager calendarPager = (CalendarViewPager) parent.findViewById(R2.id.calendar_viewpager);
            this.calendarPager = new WeakReference<>(calendarPager);
        }
    }

    private void offsetContent(int dy) {
        if (contentLayout == null || contentLayout.get() == null) return;
        // parent 移动，顶部搜索栏就要跟着一期移动，同时也要通知日历根据滚动位置执行相应的动作
        // 内容区域底部距离屏幕顶部的距离小于搜索栏高度时，内容区域就不要再移动了，否则会露出内容区域背后的日历
        if (getContentTop() + dy < getHeaderHeight())
            dy = getHeaderHeight() - getContentTop();
        // With header height 100, top 150 and dy -80, the clamp above gives dy -50, so the top
        // lands exactly on 100; downward moves pass unchanged.
        ViewCompat.offsetTopAndBottom(contentLayout.get(), dy);
        updateHeaderOffset();
    }

    /**
     * Maps content position to header position. progress is 0 with the content top at the header
     * height and 1 at the display height, and the header top is placed at -progress times its
     * height, clamped between fully hidden and 0.
     */
    private void updateHeaderOffset() {
        if (topAppBar == null || topAppBar.get() == null)
            return;
        float progress = (getContentTop() - getHeaderHeight()) / (float) getScrollRange();
        float toScroll = -progress * getHeaderHeight();
        // Example: header height 100 and display height 2000 give a range of 1900; content top
        // 1050 gives progress 0.5 and toScroll -50, so with the header top at 0 the delta is -50.
        // The value is a delta because offsetTopAndBottom shifts by an amount.
        int delta = (int) (toScroll - getHeaderTop());
        if (toScroll < -getHeaderHeight())
            delta = -(getHeaderTop() + getHeaderHeight());
        else if (toScroll > 0)
            delta = -getHeaderTop();
        ViewCompat.offsetTopAndBottom(topAppBar.get(), delta);
        // progress itself is passed on unclamped.
        if (listener != null)
            listener.onScrollProgress(progress);
    }

    /**
     * 根据滚动方向调整内容区域位置到指定坐标
     */
    private void settle() {
        float progress = 0;
        // Expanding needs a downward release with progress above 0.1, and collapsing to the header
        // height needs an upward release below 0.85; otherwise the content returns to snapTarget.
        // Example: header 100, range 1900 and top 300 give progress about 0.105, so a downward
        // release expands.
        progress = (getContentTop() - getHeaderHeight()) / (float) getScrollRange();
        int toPosition = snapTarget;
        // Status 1 animates without progress callbacks; 2 marks an expansion.
        int status = 1;
        if (direction > 0 && progress > 0.1) {
            toPosition = getExpandedOffset();
            status = 2;
            if (listener != null)
                listener.onExpandStart();
        } else if (direction < 0 && progress < 0.85) {
            toPosition = getHeaderHeight();
        }
        animateTo(toPosition, status);
    }

    /**
     * While an animation runs, a new target is ignored. The animator is reused, and its listeners
     * are replaced each time because they capture type. Type 1 reports no progress, 3 reports the
     * fraction and any other type reports 1 minus it, so the value falls from 1 to 0 while
     * expanding and rises from 0 to 1 while collapsing.
     */
    private void animateTo(int toPosition, final int type) {
        int position = getContentTop();
        if (animator != null && animator.isRunning()) return;
        if (animator == null) {
            animator = new ValueAnimator();
            animator.setInterpolator(interpolator);
        } else
            animator.cancel();
        animator.removeAllUpdateListeners();
        animator.removeAllListeners();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int position = (int) animation.getAnimatedValue();
                // Each frame moves by the difference from the current top, so the clamp and the
                // header update in offsetContent run on every step.
                offsetContent(position - getContentTop());
                if (type != 1 && listener != null)
                    listener.onAnimationProgress(type == 3 ? animation.getAnimatedFraction() : 1 - animation.getAnimatedFraction());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                int temp = getContentTop();
                // 内容区域完全展开
                if (listener != null && temp == getExpandedOffset())
                    listener.onExpanded();
            }
        });
        animator.setDuration(600);
        // Int values make getAnimatedValue an Integer, which the cast in the update listener
        // relies on.
        animator.setIntValues(position, toPosition);
        animator.start();
    }

    /**
     * Moves the content directly while the gesture qualifies and picks a direction on release; the
     * return value is the intercepting flag set by onTouchEvent.
     */
    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, View child, MotionEvent ev) {
        trackVelocity(ev);
        int action = ev.getActionMasked();
        int index = ev.getActionIndex();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastY = (int) (ev.getY() + .5f);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastY = (int) (ev.getY(index) + .5f);
                break;
            case MotionEvent.ACTION_UP:
                resetVelocityTracker();
                // Direction comes from the net distance since downY, not from velocity.
                int deltaY = (int) (ev.getY(index) + .5f) - downY;
                if (deltaY > 0)
                    direction = DOWN;
                else if (deltaY < 0)
                    direction = UP;
                // settle runs on every release, whether or not this gesture moved the content.
                settle();
                break;
            case MotionEvent.ACTION_CANCEL:
                resetVelocityTracker();
                intercepting = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // trackVelocity at the start of this method guarantees that the tracker exists
                // here.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int y = (int) (ev.getY(index) + .5f);
                float yVelocity = velocityTracker.getYVelocity();
                // dy is the step since the previous event, whereas onTouchEvent measures from
                // downY; both methods write lastY.
                float dy = y - lastY;
                // The branches follow onTouchEvent's decision. Pull down only when the list is at
                // its top, the header is not below 0, the content is at or under the header and
                // the calendar is at its initial height. Push up while the header can still move
                // and the content is below it, and keep following when velocity is 0 with the
                // header partly hidden.
                if (isAppBarFixed() && isPointInListPager(parent, (int) ev.getY())) {
                    // 判断顶部搜索栏移动到内容区域能移动时才允许接管事件
                    if (isListAtTop() && yVelocity > 0 && getHeaderTop() <= 0 && getContentTop() >= getHeaderHeight()
                            && isCalendarAtInitHeight()) {
                        offsetContent((int) dy);
                    } else if (yVelocity < 0 && getHeaderTop() >= -getHeaderHeight() && getContentTop() > getHeaderHeight()) {
                        offsetContent((int) dy);
                    } else if (yVelocity == 0 && getHeaderTop() < 0 && getContentTop() > getHeaderHeight()) {
                        // 当顶部搜索栏滚动到内容区域时，需要确认所有的事件都是接管处理的
                        offsetContent((int) dy);
                    }
                } else if (isContentBelow((int) ev.getY())) {
                    // 当内容区域低于滚动区域时，并且滑动时内容区域底部位置大于滑动区域底部绝对位置，拦截所有滑动事件
                    offsetContent((int) dy);
                }
                lastY = y;
                break;
        }
        return intercepting;
    }

    /**
     * While an animation runs, every event is consumed. Otherwise it decides per event whether the
     * gesture is taken over and stores the answer in intercepting, which onInterceptTouchEvent
     * also returns.
     */
    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, View child, MotionEvent ev) {
        if (animator != null && animator.isRunning())
            return true;

        trackVelocity(ev);
        int action = ev.getActionMasked();
        int index = ev.getActionIndex();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                intercepting = false;
                lastY = (int) (ev.getY(index) + .5f);
                lastX = (int) (ev.getX(index) + .5f);
                direction = 0;
                downY = lastY;
                 if (contentLayout.get().getTop() < getExpandedOffset())
                    snapTarget = getHeaderHeight();
                else
                    snapTarget = getExpandedOffset();
                // 列表最上面，搜索栏完全展开
                if (isListAtTop() && isAppBarFixed())
                    canDrag = true;
                else
                    canDrag = false;
                break;
            // This case has no break, so after recording the new pointer it falls through to the
            // move logic.
            case MotionEvent.ACTION_POINTER_DOWN:
                lastY = (int) (ev.getY(index) + .5f);
                lastX = (int) (ev.getX(index) + .5f);
            case MotionEvent.ACTION_MOVE:
                if (!canDrag || !isAppBarFixed()) {
                    canDrag = false;
                    break;
                }
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int y = (int) (ev.getY() + .5f);
                int x = (int) (ev.getX(index) + .5f);
                float yVelocity = velocityTracker.getYVelocity();
                float xVelocity = velocityTracker.getXVelocity();
                float dy = y - downY;
                // Mostly horizontal motion, or motion less than touchSlop from downY, is left to
                // the children; for example, with touchSlop 24, dy 20 is not taken over.
                if (Math.abs(xVelocity) > Math.abs(yVelocity) || Math.abs(dy) < touchSlop) {
                    intercepting = false;
                } else if (isPointInListPager(parent, (int) ev.getY())) {
                    // Pulling down from the top of the list is only taken over when the calendar
                    // is at its initial height.
                    if (isListAtTop() && yVelocity > 0 && getHeaderTop() <= 0 && getContentTop() >= getHeaderHeight()) {
                        intercepting = isCalendarAtInitHeight();
                    } else if (yVelocity < 0 && getHeaderTop() >= -getHeaderHeight() && getContentTop() > getHeaderHeight()) {
                        intercepting = true;
                    } else if (yVelocity == 0 && getHeaderTop() < 0 && getContentTop() > getHeaderHeight()) {
                        // 当顶部搜索栏滚动到内容区域时，需要确认所有的事件都是接管处理的
                        intercepting = true;
                    } else
                        intercepting = false;
                } else if (isContentBelow((int) ev.getY()) && getContentTop() > getHeaderHeight() && getHeaderTop() == 0) {
                    // 当内容区域低于滚动区域时，并且滑动时内容区域底部位置大于滑动区域底部绝对位置，拦截所有滑动事件
                    intercepting = true;
                } else
                    intercepting = false;

                lastY = y;
                lastX = x;
                break;
            case MotionEvent.ACTION_UP:
                resetVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                resetVelocityTracker();
                intercepting = false;
                break;
        }
        return intercepting;
    }

    private boolean isAppBarFixed() {
        if (appBar == null || appBar.get() == null)
            return false;
        // Counts as fixed only when the behavior's top and bottom offset is 0. No behavior means
        // not fixed.
        AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) ((CoordinatorLayout.LayoutParams) appBar.get().getLayoutParams()).getBehavior();
        return behavior != null && behavior.getTopAndBottomOffset() == 0;
    }

    /**
     * Compares the calendar on the current page with its initial content height; false when the
     * pager or its adapter is missing.
     */
    private boolean isCalendarAtInitHeight() {
        if (calendarPager == null || calendarPager.get() == null) return false;
        CalendarViewPager viewPager = calendarPager.get();
        CalendarPagerAdapter adapter = (CalendarPagerAdapter) viewPager.getAdapter();
        if (adapter != null) {
            CalendarView calendarView = adapter.getCalendarView(viewPager.getCurrentItem());
            return calendarView.getCurrentContentHeight() == calendarView.getCalendarContentInitHeight();
        }
        return false;
    }

    /**
     * These getters read 0 when the view is missing, so callers need no null checks.
     */
    private int getHeaderTop() {
        if (topAppBar == null || topAppBar.get() == null)
            return 0;
        return topAppBar.get().getTop();
    }

    private int getHeaderHeight() {
        if (topAppBar == null || topAppBar.get() == null)
            return 0;
        return topAppBar.get().getHeight();
    }

    private int getContentTop() {
        if (contentLayout == null || contentLayout.get() == null)
            return 0;
        return contentLayout.get().getTop();
    }

    /**
     * Denominator for progress: display height minus header height.
     */
    private int getScrollRange() {
        if (contentLayout == null || contentLayout.get() == null)
            return 0;
        return contentLayout.get().getResources().getDisplayMetrics().heightPixels - getHeaderHeight();
    }

    /**
     * Expanded position of the content top: the height of the activity's content view when the
     * context is an Activity, otherwise the display height.
     */
    private int getExpandedOffset() {
        if (contentLayout == null || contentLayout.get() == null)
            return 0;
        CoordinatorLayout parent = contentLayout.get();
        if (parent.getContext() instanceof Activity)
            return ((Activity) parent.getContext()).findViewById(android.R.id.content).getHeight();
        return parent.getResources().getDisplayMetrics().heightPixels;
    }

    private void trackVelocity(MotionEvent ev) {
        if (velocityTracker == null)
            velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(ev);
    }

    /**
     * The tracker is recycled on release or cancel, and trackVelocity obtains a new one lazily for
     * the next event.
     */
    private void resetVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.clear();
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Returns false, so events passed through this listener are not consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * 判断触摸点是否位于内容区域顶部之上
     *
     * @param py 触摸点的纵坐标
     */
    private boolean isContentBelow(int py) {
        if (contentLayout == null || contentLayout.get() == null)
            return false;
        return contentLayout.get().getTop() > py;
    }

    /**
     * dy is a y coordinate in the parent's space; the pager rect is computed in the same space,
     * and both of its edges are excluded.
     */
    private boolean isPointInListPager(CoordinatorLayout parent, int dy) {
        View pager = parent.findViewById(R2.id.list_pager);
        if (pager == null) return false;
        Rect bounds = new Rect();
        androidx.coordinatorlayout.widget.ViewGroupUtils.getDescendantRect(parent, pager, bounds);
        return dy < bounds.bottom && dy > bounds.top;
    }

    /**
     * 查找列表 viewpager, 并开始跟踪
     */
    private void findListPager(ViewGroup view) {
        ViewPager viewPager = (ViewPager) view.findViewById(R2.id.list_pager);
        listPager = new WeakReference<>(viewPager);
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * 绑定 RecyclerView
     */
    private void bindRecyclerView(ViewPager pager) {
        // Only AdContainerPagerAdapter pages supply a RecyclerView; otherwise, or when the current
        // page has none, the previous reference is kept.
        PagerAdapter adapter = pager.getAdapter();
        if (!(adapter instanceof AdContainerPagerAdapter))
            return;
        RecyclerView view = ((AdContainerPagerAdapter) adapter).getRecyclerView(pager.getCurrentItem());
        if (view == null)
            return;
        recyclerView = new WeakReference<>(view);
    }

    /**
     * At top means item 0 is fully visible; with no bound list it reads as not at top, and any
     * layout manager other than LinearLayoutManager throws.
     */
    private boolean isListAtTop() {
        if (recyclerView == null || recyclerView.get() == null)
            return false;
        RecyclerView.LayoutManager layoutManager = recyclerView.get().getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager))
            throw new IllegalStateException("must be LinearLayoutManager!");
        LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
        return manager.findFirstCompletelyVisibleItemPosition() == 0;
    }

    public void setOffsetListener(OffsetListener listener) {
        this.listener = listener;
    }

    /**
     * Animates back to the header height with type 3 only when the content is below it, and is
     * ignored while another animation runs.
     */
    public void collapse() {
        if (contentLayout == null || contentLayout.get() == null) return;
        CoordinatorLayout parent = contentLayout.get();
        if (parent.getTop() > getHeaderHeight())
            animateTo(getHeaderHeight(), 3);
    }

    /**
     * onScrollProgress follows every content move, onAnimationProgress follows animation frames
     * for types other than 1, onExpandStart fires when settle chooses to expand, and onExpanded
     * fires when an animation ends at the expanded offset.
     */
    public interface OffsetListener {
        void onScrollProgress(float progress);
        void onAnimationProgress(float fraction);
        void onExpandStart();
        void onExpanded();
    }
}
