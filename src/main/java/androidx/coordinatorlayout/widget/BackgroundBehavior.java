/*
 * Slides a sibling content layout down to reveal what lies behind it, and back up again, when the
 * user drags vertically over a CoordinatorLayout child. The top app bar slides out of view in
 * proportion to the slide. onLayoutChild resolves the cooperating views by id into weak
 * references. onInterceptTouchEvent then decides on each event whether to take the drag, and
 * onTouchEvent moves the content by per-event deltas through offsetContent, which also repositions
 * the top bar. On release, animateOffset picks a target and a ValueAnimator drives offsetContent
 * there, reporting progress to an optional OnBackgroundOffsetListener. The touch fields are
 * written on intercept's down event and read later by onTouchEvent, so that order is required.
 */
package androidx.coordinatorlayout.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.wm.calendar.R;
import com.wm.calendar.component.CalendarPagerAdapter;
import com.wm.calendar.component.CalendarViewPager;
import com.wm.calendar.component.ListPagerAdapter;
import com.wm.calendar.view.CalendarView;

import com.google.android.material.appbar.BehaviorStateHelper;

import java.lang.ref.WeakReference;

public class BackgroundBehavior extends CoordinatorLayout.Behavior<View> implements
        View.OnTouchListener {
    /**
     * States passed to animateOffset(int, int). NONE sends no alpha callbacks, EXPAND reports
     * alpha falling from 1 to 0, and CLOSE reports alpha rising from 0 to 1.
     */
    public static final int ANIMATE_STATE_NONE = 1;
    public static final int ANIMATE_STATE_EXPAND = 2;
    public static final int ANIMATE_STATE_CLOSE = 3;
    /**
     * Direction of the finished drag: 1 for down and -1 for up. It is reset to 0 on each down
     * event, and if the finger lifts where it landed it stays 0, so the release animation returns
     * to initOffset.
     */
    private int verticalOrientation = 0;
    private Interpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();
    /**
     * Position the content returns to when a release neither expands nor collapses. It is the top
     * bar height if the content sat above its fully expanded position at touch down, otherwise the
     * expanded offset.
     */
    private int initOffset;
    /**
     * Y of the touch down, set only in onInterceptTouchEvent. The slop check and the release
     * direction both measure travel from it.
     */
    private int downTouchY;
    /**
     * A single animator reused for every animation. While it runs, all touch events are
     * intercepted and new animations are refused.
     */
    private ValueAnimator mOffsetAnimator;
    private WeakReference<View> childView;
    /**
     * 顶部AppBarLayout,由于蒙版
     */
    private WeakReference<AppBarLayout> topAppBar;
    /**
     * MonthPager 顶部AppBarLayout
     */
    private WeakReference<AppBarLayout> monthPagerAppBar;
    /**
     * 底部actiity main content
     */
    private WeakReference<CoordinatorLayout> siblingLayout;
    private WeakReference<ViewPager> listPager;
    private WeakReference<RecyclerView> recycler;
    /**
     * Position of the last motion event.
     */
    private int mLastTouchY, mLastTouchX;

    /**
     * True if the gesture started with the list at its top and the month pager in its initial position.
     */
    private boolean willIntecept;
    /**
     * True while touch events are intercepted to drag the content.
     */
    private boolean intercept;

    private WeakReference<CalendarViewPager> calendarPager;

    private int mMinFlingVelocity;
    private int mMaxFlingVelocity;
    private int mTouchSlop;

    /**
     * Re-resolves the recycler whenever the list pager changes page, so that recyclerInTop checks
     * the list now on screen.
     */
    private ViewPager.SimpleOnPageChangeListener pagerListener = new ViewPager
            .SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            findCurrentRecycler(listPager.get());
        }
    };

    /**
     * VelocityTracker object to help us determine the drag direction.
     */
    private VelocityTracker mVelocityTracker;

    /**
     * ViewConfiguration supplies density-scaled values: the maximum fling speed caps computed
     * velocities, and the touch slop is the least travel before a drag is taken.
     */
    public BackgroundBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        mTouchSlop = configuration.getScaledTouchSlop();
    }

    /**
     * check y coordinate whether is above the sibling layout
     */
    private boolean aboveNestedChildOffset(int y) {
        // The test is strict, so a y equal to the content's top edge is not above it. It returns
        // false while the content layout is unresolved.
        return siblingLayout != null && siblingLayout.get() != null && siblingLayout.get().getTop() > y;
    }


    /**
     * The tracker is obtained lazily and then reused for the whole gesture, so velocities reflect
     * every event fed by either touch callback until release.
     */
    private void acquireVelocityTracker(final MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
    }

    /**
     * 根据拖动方向和偏移比例确定动画终点
     */
    private void animateOffset() {
        // The ratio is how far the content sits below the top bar, as a share of the screen below
        // the bar. Example: bar 100, display 1900, content top 300 gives (300-100)/1800 ≈ 0.11.
        float ratio = (getSiblingLayoutOffset() - getTopAppBarHeight()) / (float) getSiblingLayoutHeight();
        int dstOffset = initOffset;
        int state = ANIMATE_STATE_NONE;
        // A downward release past 0.1 expands and calls expand() before the animation starts. An
        // upward release below 0.85 collapses to the bar height. Any other case, such as a small
        // upward drag from fully expanded, returns to initOffset.
        if (verticalOrientation > 0 && ratio > 0.1) {
            dstOffset = getSiblingFinalOffset();
            if (mListener != null) {
                mListener.expand();
            }
            state = ANIMATE_STATE_EXPAND;
        } else if (verticalOrientation < 0 && ratio < 0.85) {
            dstOffset = getTopAppBarHeight();
        }
        animateOffset(dstOffset, state);
    }

    /**
     * Rewrites the action to DOWN so the parent sees the start of a fresh gesture, then restores
     * it so the caller's event keeps its original action.
     */
    private void dispatchTouchEvent(CoordinatorLayout parent, MotionEvent ev) {
        int action = ev.getAction();
        ev.setAction(MotionEvent.ACTION_DOWN);
        parent.dispatchTouchEvent(ev);
        ev.setAction(action);
    }

    /**
     * find current recycler view
     */
    private void findCurrentRecycler(ViewPager pager) {
        // Only a ListPagerAdapter can supply page views. Any other adapter, or a page without a
        // view, leaves the previous recycler reference in place.
        PagerAdapter adapter = pager.getAdapter();
        if (!(adapter instanceof ListPagerAdapter)) {
            return;
        }
        RecyclerView view = ((ListPagerAdapter) adapter).getPagerView(pager.getCurrentItem());
        if (view == null) {
            return;
        }
        recycler = new WeakReference<>(view);
    }

    /**
     * find list view pager
     */
    private void findListPager(ViewGroup parent) {
        // The page listener is added on each call. findSibling calls this only when the pager
        // reference is empty or cleared.
        ViewPager view = parent.findViewById(R.id.list_pager);
        listPager = new WeakReference<>(view);
        view.addOnPageChangeListener(pagerListener);
    }

    /**
     * Each view is looked up only when its weak reference is empty or cleared. The list pager must
     * be resolved before the recycler, because the recycler is taken from the pager's current
     * page.
     */
    private void findSibling(CoordinatorLayout parent) {
        if (topAppBar == null || topAppBar.get() == null) {
            AppBarLayout child = parent.findViewById(R.id.top_appbar);
            topAppBar = new WeakReference<>(child);
        }
        if (monthPagerAppBar == null || monthPagerAppBar.get() == null) {
            AppBarLayout child = parent.findViewById(R.id.appbar);
            monthPagerAppBar = new WeakReference<>(child);
        }
        if (siblingLayout == null || siblingLayout.get() == null) {
            CoordinatorLayout layout = parent.findViewById(R.id.content);
            siblingLayout = new WeakReference<>(layout);
        }
        if (listPager == null || listPager.get() == null) {
            findListPager(parent);
        }
        if (recycler == null || recycler.get() == null) {
            findCurrentRecycler(listPager.get());
        }
        if (calendarPager == null || calendarPager.get() == null) {
            CalendarViewPager view = parent.findViewById(R.id.calendar_viewpager);
            calendarPager = new WeakReference<>(view);
        }
    }

    /**
     * 获得拖动下滑的最低高度
     */
    private int getSiblingFinalOffset() {
        // Fully expanded offset: the height of the Activity's content area when the content layout
        // has an Activity context, otherwise the full display height, and 0 without a content
        // layout.
        if (siblingLayout != null && siblingLayout.get() != null) {
            CoordinatorLayout mainContent = siblingLayout.get();
            Context context = mainContent.getContext();
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                return activity.findViewById(android.R.id.content).getHeight();
            } else {
                return mainContent.getResources().getDisplayMetrics().heightPixels;
            }
        } else {
            return 0;
        }
    }

    /**
     * 获得主内容区高度
     */
    private int getSiblingLayoutHeight() {
        if (siblingLayout != null && siblingLayout.get() != null) {
            CoordinatorLayout mainContent = siblingLayout.get();
            // Divisor of the drag ratio: the display height minus the top bar, e.g. 1900 - 100 =
            // 1800.
            return mainContent.getResources().getDisplayMetrics().heightPixels - getTopAppBarHeight();
        }
        return 0;
    }

    /**
     * 获得主内容区y轴偏移量
     */
    private int getSiblingLayoutOffset() {
        if (siblingLayout != null && siblingLayout.get() != null) {
            // getTop already includes any offsetTopAndBottom shifts, so this is the content's
            // current position.
            return siblingLayout.get().getTop();
        }
        return 0;
    }

    /**
     * 顶部AppBarLayout 高度
     */
    private int getTopAppBarHeight() {
        if (topAppBar != null && topAppBar.get() != null) {
            return topAppBar.get().getHeight();
        }
        return 0;
    }

    /**
     * 顶部AppBarLayout y轴偏移量
     */
    private int getTopAppBarOffset() {
        // The bar's top is 0 when it is fully shown and falls to minus its height as it slides
        // out.
        if (topAppBar != null && topAppBar.get() != null) {
            return topAppBar.get().getTop();
        }
        return 0;
    }

    /**
     * True only when the month pager app bar has a behavior and BehaviorStateHelper reports offset
     * 0 for it.
     */
    private boolean inInitPosition() {
        if (monthPagerAppBar != null && monthPagerAppBar.get() != null) {
            AppBarLayout monthPagerAppBar = this.monthPagerAppBar.get();
            // The cast requires the month pager app bar to carry CoordinatorLayout layout params.
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) monthPagerAppBar.getLayoutParams();
            CoordinatorLayout.Behavior behavior = params.getBehavior();
            int offset = BehaviorStateHelper.getTopAndBottomOffset(behavior);
            return behavior != null && offset == 0;
        }
        return false;
    }

    /**
     * check y coordinate whether is in the list pager scope
     */
    private boolean inNestedChildScope(CoordinatorLayout parent, int y) {
        // The lookup runs on each call. The child rect is taken in the parent's coordinates with
        // transforms applied, and y must lie strictly between its top and bottom.
        View childView = parent.findViewById(R.id.list_pager);
        if (childView == null) {
            return false;
        }
        Rect scope = new Rect();
        parent.getChildRect(childView, true, scope);
        return y < scope.bottom && y > scope.top;
    }

    private boolean isCurrentCalendarNormal() {
        if (calendarPager == null || calendarPager.get() == null) {
            return false;
        }
        CalendarViewPager pager = calendarPager.get();
        // The result is false without a pager or adapter. Otherwise it compares the current
        // calendar's content height with its initial height, so any resized calendar blocks the
        // downward drag.
        CalendarPagerAdapter adapter = (CalendarPagerAdapter) pager.getAdapter();
        if (adapter == null) return false;
        CalendarView calendar = adapter.getCalendarView(pager.getCurrentItem());
        return calendar.getCurrentContentHeight() == calendar.getCalendarContentInitHeight();
    }

    /**
     * offsetTopAndBottom the sibling layout, never above the top app bar, then the top bar
     *
     * @param dy delta offset
     */
    private void offsetContent(final int dy) {
        if (siblingLayout == null || siblingLayout.get() == null) {
            return;
        }
        // The top is clamped to the bottom of the top bar. Example: top 150, bar 100, dy -80 gives
        // a target of 70, so the shift becomes 100-150 = -50 and the top lands at 100.
        int targetOffset = dy + getSiblingLayoutOffset();
        if (targetOffset < getTopAppBarHeight()) {
            targetOffset = getTopAppBarHeight() - getSiblingLayoutOffset();
        } else {
            targetOffset = dy;
        }
        CoordinatorLayout layout = siblingLayout.get();
        ViewCompat.offsetTopAndBottom(layout, targetOffset);
        offsetTopBar();
    }

    /**
     * 偏移topAppBar并且根据偏移比例调用回调函数 {@link OnBackgroundOffsetListener}
     */
    private void offsetTopBar() {
        if (topAppBar == null || topAppBar.get() == null) {
            return;
        }
        // The bar's target top is -ratio × height. Example: bar 100, ratio 0.5 gives a target of
        // -50; if its top is now -20, dy = -50 - (-20) = -30. The int cast truncates.
        float ratio = (getSiblingLayoutOffset() - getTopAppBarHeight()) / (float) getSiblingLayoutHeight();
        float dealHeight = ratio * getTopAppBarHeight();
        int dy = (int) (-dealHeight - getTopAppBarOffset());
        // A ratio above 1 pins the bar at fully hidden (-height), and a negative ratio pins it at
        // fully shown (0).
        if (-dealHeight < -getTopAppBarHeight()) {
            dy = getTopAppBarHeight() + getTopAppBarOffset();
            dy = -dy;
        } else if (-dealHeight > 0) {
            dy = getTopAppBarOffset();
            dy = -dy;
        }
        ViewCompat.offsetTopAndBottom(topAppBar.get(), dy);
        // The listener gets the unclamped ratio on every offset, including each animation frame.
        if (mListener != null) {
            mListener.onBackgroundOffset(ratio);
        }

    }

    /**
     * determine whether the RecyclerView has scrolled to the top
     *
     * @return true: scroll to the top
     */
    private boolean recyclerInTop() {
        // For an empty list, findFirstCompletelyVisibleItemPosition returns
        // RecyclerView.NO_POSITION, so this reports false.
        if (recycler == null || recycler.get() == null) {
            return false;
        }
        RecyclerView.LayoutManager manager = recycler.get().getLayoutManager();
        if (!(manager instanceof LinearLayoutManager)) {
            throw new IllegalStateException("must be LinearLayoutManager!");
        }
        int position = ((LinearLayoutManager) manager).findFirstCompletelyVisibleItemPosition();
        return position == 0;
    }

    /**
     * A recycled tracker must not be touched again. Nulling the field makes the next acquire
     * obtain a fresh one.
     */
    private void releaseVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.clear();
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * Collapses the content back to the bottom of the top bar, but only when it currently sits
     * below it. The CLOSE state makes alphaRatio climb from 0 to 1.
     */
    public void closePanel() {
        if (siblingLayout == null || siblingLayout.get() == null) {
            return;
        }
        if (siblingLayout.get().getTop() > getTopAppBarHeight()) {
            animateOffset(getTopAppBarHeight(), ANIMATE_STATE_CLOSE);
        }
    }

    //------------------------------------- overrideMethod ----------------------------------------

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, View child, MotionEvent ev) {
        // While the animator runs, every event is intercepted so a new gesture cannot fight it.
        if (mOffsetAnimator != null && mOffsetAnimator.isRunning()) {
            return true;
        }
        acquireVelocityTracker(ev);
        int actionIndex = ev.getActionIndex();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Adding 0.5 before the int cast rounds non-negative coordinates to the nearest
                // pixel.
                mLastTouchY = (int) (ev.getY(actionIndex) + 0.5f);
                mLastTouchX = (int) (ev.getX(actionIndex) + 0.5f);
                verticalOrientation = 0;
                intercept = false;
                downTouchY = mLastTouchY;
                // 添加偏移时候,记录偏移初始位置和偏移终点,向上偏移取向上偏移初始位置,向下偏移取向下偏移终点
                if (siblingLayout.get().getTop() < getSiblingFinalOffset()) {
                    initOffset = getTopAppBarHeight();
                } else {
                    initOffset = getSiblingFinalOffset();
                }
                // recyclerView拉到顶部并且月视图处于初始位置时才可能触发拖动
                if (recyclerInTop() && inInitPosition()) {
                    willIntecept = true;
                } else {
                    willIntecept = false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                releaseVelocityTracker();
                intercept = false;
                break;
            case MotionEvent.ACTION_UP:
                releaseVelocityTracker();
                break;
            // A new pointer resets the last position so its first delta is not a jump, then falls
            // through to the move checks.
            case MotionEvent.ACTION_POINTER_DOWN:
                mLastTouchY = (int) (ev.getY(actionIndex) + 0.5f);
                mLastTouchX = (int) (ev.getX(actionIndex) + 0.5f);
                // fall through
            case MotionEvent.ACTION_MOVE:
                // If the month pager leaves its initial position mid-gesture, interception is
                // abandoned for the rest of the gesture.
                if (willIntecept && inInitPosition()) {
                    // A unit of 1000 gives velocities in pixels per second, capped at the maximum
                    // fling speed.
                    mVelocityTracker.computeCurrentVelocity(1000, (float) mMaxFlingVelocity);
                    int y2 = (int) (ev.getY() + 0.5f);
                    int x2 = (int) (ev.getX(actionIndex) + 0.5f);
                    float velocityY = mVelocityTracker.getYVelocity();
                    float velocityX = mVelocityTracker.getXVelocity();
                    int dy = y2 - downTouchY;
                    // A faster horizontal motion is left to the pagers for swiping.
                    if (Math.abs(velocityX) > Math.abs(velocityY)) {
                        // 定位的是x变化快,不进行拦截
                        intercept = false;
                    } else if (Math.abs(dy) < mTouchSlop) {
                        intercept = false;
                    } else {
                        if (inNestedChildScope(parent, (int) ev.getY())) {
                            // Inside the list pager, a downward drag is taken only when the list
                            // is at top, the bar is not pushed down, the content is not above the
                            // bar and the calendar has its initial height. An upward drag is taken
                            // while the content is below the bar, and a still finger while the bar
                            // is partly hidden.
                            if (recyclerInTop() && velocityY > 0 && getTopAppBarOffset() <= 0 && getSiblingLayoutOffset() >= getTopAppBarHeight()) {
                                boolean isNormal = isCurrentCalendarNormal();
                                if (isNormal) {
                                    intercept = true;
                                } else {
                                    intercept = false;
                                }
                            } else if (velocityY < 0 && getTopAppBarOffset() >= -getTopAppBarHeight() && getSiblingLayoutOffset() > getTopAppBarHeight()) {
                                intercept = true;
                            } else if (velocityY == 0 && getTopAppBarOffset() < 0 && getSiblingLayoutOffset() > getTopAppBarHeight()) {
                                intercept = true;
                            } else {
                                intercept = false;
                            }
                        } else if (aboveNestedChildOffset((int) ev.getY()) && getSiblingLayoutOffset() > getTopAppBarHeight() && getTopAppBarOffset() == 0) {
                            intercept = true;
                        } else {
                            intercept = false;
                        }
                    }
                    mLastTouchY = y2;
                    mLastTouchX = x2;
                } else {
                    willIntecept = false;
                }
                break;
            default:
                break;
        }
        return intercept;
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        if (childView == null || childView.get() == null) {
            childView = new WeakReference<>(child);
        }
        // Every layout pass re-resolves any cleared references before the default layout runs.
        findSibling(parent);
        return super.onLayoutChild(parent, child, layoutDirection);
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, View child, MotionEvent event) {
        acquireVelocityTracker(event);
        int actionIndex = event.getActionIndex();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastTouchY = (int) (event.getY() + 0.5f);
                break;
            case MotionEvent.ACTION_CANCEL:
                releaseVelocityTracker();
                intercept = false;
                break;
            case MotionEvent.ACTION_UP:
                releaseVelocityTracker();
                // The release direction comes from total travel since downTouchY, not from the
                // final velocity.
                int up = (int) (event.getY(actionIndex) + 0.5f);
                int dy2 = up - downTouchY;
                if (dy2 > 0) {
                    verticalOrientation = 1;
                } else if (dy2 < 0) {
                    verticalOrientation = -1;
                }
                animateOffset();
                break;
            case MotionEvent.ACTION_MOVE:
                // The move conditions mirror those of onInterceptTouchEvent without the recycler
                // and calendar checks. moveY is the delta since the previous event, so the content
                // follows the finger one to one, clamped by offsetContent.
                mVelocityTracker.computeCurrentVelocity(1000, (float) mMaxFlingVelocity);
                int y = (int) (event.getY(actionIndex) + 0.5f);
                float velocityY = mVelocityTracker.getYVelocity();
                final int moveY = y - mLastTouchY;
                if (inInitPosition() && inNestedChildScope(parent, (int) event.getY())) {
                    if (velocityY > 0
                            && getTopAppBarOffset() <= 0
                            && getSiblingLayoutOffset() >= getTopAppBarHeight()) {
                        offsetContent(moveY);
                    } else if (velocityY < 0
                            && getTopAppBarOffset() >= -getTopAppBarHeight()
                            && getSiblingLayoutOffset() > getTopAppBarHeight()) {
                        offsetContent(moveY);
                    } else if (velocityY == 0
                            && getTopAppBarOffset() < 0
                            && getSiblingLayoutOffset() > getTopAppBarHeight()) {
                        offsetContent(moveY);
                    }
                } else if (aboveNestedChildOffset((int) event.getY())) {
                    offsetContent(moveY);
                }
                mLastTouchY = y;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                mLastTouchY = (int) (event.getY(actionIndex) + 0.5f);
                break;
            default:
                break;
        }
        // Events are reported as consumed only while the intercept decision holds.
        return intercept;
    }

    /**
     * Animates the content top from its current position to dst.
     */
    private void animateOffset(final int dst, final int state) {
        final int curr = getSiblingLayoutOffset();
        // A call made while an animation runs is ignored, such as closePanel during a release
        // animation.
        if (mOffsetAnimator != null && mOffsetAnimator.isRunning()) {
            return;
        }
        if (mOffsetAnimator == null) {
            mOffsetAnimator = new ValueAnimator();
            mOffsetAnimator.setInterpolator(DECELERATE_INTERPOLATOR);
        } else {
            mOffsetAnimator.cancel();
        }
        // Listeners from the previous run are removed so their captured state values do not fire
        // as well.
        mOffsetAnimator.removeAllUpdateListeners();
        mOffsetAnimator.removeAllListeners();
        mOffsetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                // The absolute animated top becomes a delta, so every frame goes through the clamp
                // and the top bar update. Example: top 400, animated value 350 gives
                // offsetContent(-50).
                offsetContent(value - getSiblingLayoutOffset());
                if (state != ANIMATE_STATE_NONE && mListener != null) {
                    if (state == ANIMATE_STATE_CLOSE) {
                        mListener.alphaRatio(animation.getAnimatedFraction());
                    } else {
                        mListener.alphaRatio(1 - animation.getAnimatedFraction());
                    }
                }
            }
        });
        mOffsetAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                int end = getSiblingLayoutOffset();
                // Only an animation ending at the fully expanded offset reports expandFinish.
                // Collapses and returns to initOffset do not.
                if (mListener != null && end == getSiblingFinalOffset()) {
                    mListener.expandFinish();
                }
            }
        });
        // The animation takes 300 ms and eases out with the decelerate interpolator.
        mOffsetAnimator.setDuration(300);
        mOffsetAnimator.setIntValues(curr, dst);
        mOffsetAnimator.start();
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touches passed to this listener are never consumed.
        return false;
    }

    /**
     * The listener may be null, and every call site checks for it.
     */
    private OnBackgroundOffsetListener mListener;

    public void setOnBackgroundOffsetListener(OnBackgroundOffsetListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Callbacks: onBackgroundOffset gets the raw ratio on each move. alphaRatio gets 0–1 during
     * closing or expanding animations. expand fires when a release chooses to expand, and
     * expandFinish when the expanded offset is reached.
     */
    public interface OnBackgroundOffsetListener {

        void onBackgroundOffset(float ratio);

        void alphaRatio(float ratio);

        void expand();

        void expandFinish();
    }
}
