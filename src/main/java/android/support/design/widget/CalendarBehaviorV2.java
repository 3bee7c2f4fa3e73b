/*
 * Acts as the CoordinatorLayout behavior of an AppBarLayout that holds a calendar, shrinking it
 * from a full month to a single week row and back as the list below it scrolls or is dragged.
 * layoutDependsOn binds the app bar, outer coordinator, collapsing toolbar, list pager, calendar
 * pager and shadow view, and layoutChild binds the current RecyclerView and CalendarView. Nested
 * scrolls, flings and raw touches passed on by CalendarCoordinatorLayout move the header offset.
 * When motion stops, snapTo animates either to 0 (open) or to the collapsed offset
 * getScreenTopInset() - getCalendarContentInitHeight(). onOffsetChanged switches the pager between
 * month and week at the two ends and sends fade, row translation and a progress ratio on to
 * listeners. The touch paths write the shared fields headerMode, intercepting and topReached, and
 * the scroll paths read them.
 */
package android.support.design.widget;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import com.google.android.material.appbar.AppBarBehaviorBridge;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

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
import android.util.ArrayMap;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.OverScroller;

import com.wm.calendar.R;
import com.wm.calendar.component.AdContainerPagerAdapter;
import com.wm.calendar.component.CalendarCoordinatorLayout;
import com.wm.calendar.component.CalendarPagerAdapter;
import com.wm.calendar.component.CalendarViewPager;
import com.wm.calendar.component.ListViewPager;
import com.wm.calendar.model.CalendarDate;
import com.wm.calendar.model.CalendarTypes;
import com.wm.calendar.util.CalendarHelper;
import com.wm.calendar.view.CalendarParasiteView;
import com.wm.calendar.view.CalendarView;
import com.wm.calendar.view.ShadowView;

import java.lang.ref.WeakReference;
import java.util.Collection;

/**
 * The implemented interfaces let one instance receive app bar offset changes, raw touch events
 * from the enclosing CalendarCoordinatorLayout, calendar pager refresh calls, parasite view
 * visibility changes and calendar scroll progress.
 */
public class CalendarBehaviorV2 extends AppBarBehaviorBridge implements AppBarLayout.OnOffsetChangedListener,
        CalendarCoordinatorLayout.TouchInterceptor, CalendarViewPager.Refreshable,
        CalendarParasiteView.OnParasiteVisibilityListener, CalendarView.OnScrollListener {

    /**
     * Values for headerMode, which onOffsetChanged sets to week when the bar reaches its lowest
     * offset and back to month when the offset returns to 0.
     */
    private static final int MONTH_MODE = 1;
    private static final int WEEK_MODE = 2;

    /**
     * Values for animState: flingTo sets the fling state, snapTo sets the snap state, and the
     * animator's end listener or a pre-fling that does not fling resets it to done.
     */
    private static final int ANIM_DONE = 1;
    private static final int ANIM_FLING_TO_MINH = 2;
    private static final int ANIM_SNAP = 3;

    /**
     * Views are held weakly. The helper getters fall back to 0 or false when a reference is
     * cleared, and layoutDependsOn or layoutChild rebinds any reference that is null or cleared.
     */
    private WeakReference<CoordinatorLayout> coordinatorLayoutRef;
    private WeakReference<CalendarCoordinatorLayout> calendarCoordinatorRef;
    private WeakReference<CalendarViewPager> calendarViewPagerRef;
    private WeakReference<AppBarLayout> appBarLayoutRef;
    private WeakReference<RecyclerView> recyclerViewRef;
    private WeakReference<ListViewPager> listViewPagerRef;
    private WeakReference<CollapsingToolbarLayout> collapsingToolbarRef;
    private WeakReference<CalendarParasiteView> parasiteViewRef;
    private WeakReference<ShadowView> shadowViewRef;
    private WeakReference<CalendarView> calendarViewRef;

    private ValueAnimator offsetAnimator;
    private VelocityTracker velocityTracker;

    private CalendarBehaviorV2.OffsetListener offsetListener;
    private int headerMode = MONTH_MODE;
    /**
     * Added to getTopAndBottomOffset() in the collapsed-state checks and subtracted from the snap
     * target; it is reset to 0 whenever the header returns to month mode.
     */
    private int headerOffset;
    /**
     * Last scroll state of the calendar pager. On ACTION_MOVE, a vertical gesture is claimed only
     * while this is SCROLL_STATE_IDLE.
     */
    private int pageScrollState;
    /**
     * Holds the negated velocityY from the last pre-fling, which is the value passed to flingTo.
     */
    private float flingVelocity;
    private int animState = ANIM_DONE;
    private int lastTouchY;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    private int touchSlop;
    private float scaleRatio = 1.0f;
    private boolean initialized = true;
    /**
     * Set on ACTION_DOWN in intercepts when the coordinator top is at or above the top app bar
     * height. Any move with the coordinator lower clears it, and interceptTouch clears it when the
     * calendar is taller than its initial height.
     */
    private boolean topReached;
    /**
     * Decision of interceptTouch for the current event: true hands the event to the superclass
     * drag handling, false lets it pass to the children.
     */
    private boolean intercepting;
    /**
     * Turned on at every ACTION_DOWN and turned off inside onOffsetChanged in week mode once the
     * tab translation ratio is 0. It gates the progress ratio sent to offsetListener.
     */
    private boolean progressEnabled;

    /**
     * Position of the last ACTION_DOWN, written both by intercepts and by interceptTouch.
     * ACTION_UP compares against it to measure travel beyond touch slop.
     */
    private float downY;
    private float downX;
    private boolean wasReset = false;
    /**
     * When the list settles, the header snaps unless an offset animation already owns it.
     */
    private RecyclerView.OnScrollListener recyclerScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (offsetAnimator != null && offsetAnimator.isRunning()) {
                    return;
                }
                // Force-finishing the OverScroller lets the getScroller().isFinished() check in interceptTouch
                // pass on the next release.
                getScroller().forceFinished(true);
                // Snapping only when the first item is fully visible keeps the header from jumping
                // while the list content itself is scrolled away from the top.
                if (isListAtTop()) {
                    snapToNearest();
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        }
    };

    /**
     * Listener on the calendar pager. A newly selected page rebinds the calendar and parasite
     * views, and an idle pager requests a layout so layoutChild runs again against the settled
     * page.
     */
    private ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            refreshCalendarState();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            super.onPageScrollStateChanged(state);
            pageScrollState = state;

            if (state == ViewPager.SCROLL_STATE_IDLE) {
                coordinatorLayoutRef.get().requestLayout();
            }
        }
    };

    /**
     * Receives the collapse ratio from onOffsetChanged with animate false, and the calendar's
     * horizontal scroll progress from onScrollProgress with animate true.
     */
    public interface OffsetListener {

        void onOffsetChanged(float offset, boolean animate);
    }

    /**
     * The header fling uses its own OverScroller with an accelerate-decelerate curve and a
     * friction of 0.002, far below the platform default, so header flings run longer. Slop and
     * fling limits are read from ViewConfiguration, scaled for the display density.
     */
    public CalendarBehaviorV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScroller(new OverScroller(context, new AccelerateDecelerateInterpolator()));
        getScroller().setFriction(0.002f);
        final ViewConfiguration config = ViewConfiguration.get(context);
        minFlingVelocity = config.getScaledMinimumFlingVelocity();
        maxFlingVelocity = config.getScaledMaximumFlingVelocity();
        touchSlop = config.getScaledTouchSlop();
    }


    /**
     * Used as the earliest hook to find and bind the related views. Each one is bound only while
     * its reference is null or cleared, so repeated layout passes do not add the offset listener
     * or pager listeners twice. The return value comes from the superclass; binding is a side
     * effect.
     */
    @Override
    public boolean layoutDependsOn(final CoordinatorLayout coordinatorLayout,
                     final AppBarLayout abl,
                     final View directTargetChild
    ) {

        if (appBarLayoutRef == null || appBarLayoutRef.get() == null) {
            appBarLayoutRef = new WeakReference<>(abl);
            abl.addOnOffsetChangedListener(this);
        }

        if (coordinatorLayoutRef == null || coordinatorLayoutRef.get() == null) {
            coordinatorLayoutRef = new WeakReference<>(coordinatorLayout);
        }

        if (calendarCoordinatorRef == null || calendarCoordinatorRef.get() == null) {
            bindCalendarCoordinator(coordinatorLayout);
        }

        if (collapsingToolbarRef == null || collapsingToolbarRef.get() == null) {
            findCollapsingToolbar(coordinatorLayout);
        }

        if (listViewPagerRef == null || listViewPagerRef.get() == null) {
            bindListPager(coordinatorLayout);
        }

        if (calendarViewPagerRef == null || calendarViewPagerRef.get() == null) {
            bindCalendarPager(coordinatorLayout);
        }

        // The shadow view is pushed down by one cell height, the same value getScreenTopInset
        // returns, so it starts below the first calendar row.
        if (shadowViewRef == null || shadowViewRef.get() == null) {
            View shadowView = coordinatorLayout.findViewById(R.id.shadow);
            CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) shadowView.getLayoutParams();
            lp.topMargin = CalendarHelper.getCellHeight(shadowView.getContext());
            shadowViewRef = new WeakReference<>((ShadowView) shadowView);
        }
        return super.layoutDependsOn(coordinatorLayout, abl, directTargetChild);
    }

    /**
     * Binds only when the direct parent is a CalendarCoordinatorLayout, and registers this
     * behavior as its touch interceptor so intercepts() sees raw events. If the parent is another
     * type, the reference stays null and the lookup is retried on each layoutDependsOn.
     */
    private void bindCalendarCoordinator(CoordinatorLayout coordinatorLayout) {
        ViewParent parent = coordinatorLayout.getParent();
        if (parent instanceof CalendarCoordinatorLayout) {
            CalendarCoordinatorLayout calendarCoordinator = (CalendarCoordinatorLayout) parent;
            calendarCoordinatorRef = new WeakReference<>(calendarCoordinator);
            calendarCoordinator.addTouchInterceptor(this);
        }
    }

    /**
     * After the superclass positions the bar, the list and calendar views are bound lazily.
     * Calendar state is refreshed again when the toolbar minimum height is at least the display
     * height, or when it is still 0 although the calendar content and coordinator heights are
     * already known.
     */
    @Override
    protected void layoutChild(CoordinatorLayout parent, AppBarLayout child, int scrollX) {
        super.layoutChild(parent, child, scrollX);

        if (recyclerViewRef == null || recyclerViewRef.get() == null) {
            bindRecyclerView(parent);
        }
        if (calendarViewRef == null || calendarViewRef.get() == null) {
            refreshCalendarState();
        }

        if (collapsingToolbarRef != null && collapsingToolbarRef.get() != null) {
            int minInitHeight = ViewCompat.getMinimumHeight(collapsingToolbarRef.get());

            if (!isToolbarBelowScreen()
                    ||
                    (minInitHeight == 0 && getCalendarContentInitHeight() != 0 && getCoordinatorHeight() != 0)
                    ) {
                refreshCalendarState();
            }
        }
    }

    /**
     * Same settling rule as the list's idle callback: no snap while the offset animator is
     * running, and otherwise a snap only with the list's first item fully visible.
     */
    @Override
    protected void onHeaderFlingFinished(CoordinatorLayout coordinatorLayout, AppBarLayout abl) {
        if (offsetAnimator != null && offsetAnimator.isRunning()) {
            return;
        }

        if (isListAtTop()) {
            snapToNearest();
        }
    }

    /**
     * The computed flag only decides whether a running offset animation is cancelled. The
     * superclass always receives type 1 instead of the incoming type.
     */
    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout,
                     AppBarLayout abl,
                     View directTargetChild,
                     View target,
                     int nestedScrollAxes,
                     int type) {

        boolean started = (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0
                && hasScrollableChildren(abl) && coordinatorLayout.getHeight() - directTargetChild.getHeight()
                <= abl.getHeight();

        if (started) {
            if (offsetAnimator != null) {
                offsetAnimator.cancel();
            }
        }

        return super.onStartNestedScroll(coordinatorLayout, abl, directTargetChild, target, nestedScrollAxes, 1);
    }

    /**
     * dy < 0 (content moving down) expands the header between -totalScrollRange and that plus the
     * down pre-scroll range, but only once the list scroll offset is 0, so the list reaches its
     * top first. dy > 0 in week mode uses the superclass rule. In month mode it collapses the
     * header within -upRange..0 before the list scrolls. For example, upRange 600 lets the header
     * take dy until its offset reaches -600. consumed[1] reports what the header took.
     */
    @Override
    public void onNestedPreScroll(CoordinatorLayout parent,
                  AppBarLayout appBarLayout,
                  View target,
                  int dx, int dy,
                  int[] consumed,
                  int type
    ) {
        if (dy != 0) {
            if (dy < 0) {
                int min = -appBarLayout.getTotalScrollRange();
                int max = min + getDownNestedPreScrollRange(appBarLayout);
                if (getRecyclerScrollOffset() == 0) {
                    consumed[1] = scrollHeader(parent, appBarLayout, dy, min, max);
                }
            } else {
                if (headerMode == WEEK_MODE) {
                    super.onNestedPreScroll(parent, appBarLayout, target, dx, dy, consumed, type);
                } else {

                    int min = -getUpNestedPreScrollRange(appBarLayout);
                    if (min != 0) {
                        consumed[1] = scrollHeader(parent, appBarLayout, dy, min, 0);
                    }
                }
            }
        }
    }

    /**
     * A running animation is cancelled so the fling takes over. A downward fling flings the header
     * when the list is at its top. An upward fling flings it while the header is above the
     * collapsed offset: with inset 100 and content 700 the collapsed offset is -600, so an offset
     * of -300 and velocityY 2000 fling, and -600 does not. The superclass still handles the fling
     * afterwards.
     */
    @Override
    public boolean onNestedPreFling(CoordinatorLayout parent,
                     AppBarLayout child,
                     View target,
                     float velocityX,
                     float velocityY
    ) {
        if (offsetAnimator != null && offsetAnimator.isRunning()) {
            offsetAnimator.cancel();
        }

        flingVelocity = -velocityY;

        if ((velocityY < 0 && isListAtTop())
                ||
                (velocityY > 0 && getTopAndBottomOffset() + headerOffset > getScreenTopInset() - getCalendarContentInitHeight())
                ) {

            flingTo(flingVelocity);
        } else {

            animState = ANIM_DONE;
        }

        return super.onNestedPreFling(parent, child, target, velocityX, velocityY);
    }

    /**
     * Returns true only when item 0 is completely visible, and false when no list is bound. Layout
     * managers other than LinearLayoutManager throw.
     */
    private boolean isListAtTop() {
        if (recyclerViewRef == null || recyclerViewRef.get() == null) return false;
        RecyclerView.LayoutManager lm = recyclerViewRef.get().getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            LinearLayoutManager llm = (LinearLayoutManager) lm;
            return llm.findFirstCompletelyVisibleItemPosition() == 0;
        } else {
            throw new IllegalStateException("must be LinearLayoutManager!");
        }
    }

    /**
     * The fling is bounded between -(content - inset) and 0. With content 700 and inset 100 that
     * range is -600..0, ending at the same collapsed offset that snapTo targets.
     */
    void flingTo(float velocity) {
        animState = ANIM_FLING_TO_MINH;
        flingHeader(coordinatorLayoutRef.get(), appBarLayoutRef.get(),
                -(getCalendarContentInitHeight() - getScreenTopInset()), 0, velocity);
    }


    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout abl, View target, int type) {
        // The superclass is always given type 0, whatever type the caller passed.
        super.onStopNestedScroll(coordinatorLayout, abl, target, 0);
    }

    /**
     * Called when the app bar offset changes.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

        int minHeight = ViewCompat.getMinimumHeight(collapsingToolbarRef.get());

        // Week mode starts when the offset equals minHeight - coordinatorHeight, the lowest offset
        // the bar can reach. For example, a minimum height of 1000 in a 1600 pixel coordinator
        // gives -600.
        if (headerMode != WEEK_MODE
                && collapsingToolbarRef != null && collapsingToolbarRef.get() != null
                && minHeight - getCoordinatorHeight() == verticalOffset) {

            headerMode = WEEK_MODE;
            setPagerMode(CalendarTypes.ViewMode.WEEK);

        }

        // Month mode is restored only at exactly offset 0, and headerOffset is cleared with it.
        if (headerMode != MONTH_MODE && verticalOffset == 0) {

            headerMode = MONTH_MODE;
            setPagerMode(CalendarTypes.ViewMode.MONTH);

            headerOffset = 0;
        }

        // Once the month header has collapsed past one cell, the list pager stops intercepting.
        // With inset 100, an offset of -150 gives -50, below 0.
        if (getScreenTopInset() + verticalOffset < 0 &&
                headerMode == MONTH_MODE) {
            listViewPagerRef.get().setIntercepting(false);
        }

        // Positive distance the header has moved up, used for row fading and parasite translation.
        int scrollY = -verticalOffset;

        float alpha = getRowAlpha(scrollY);

        dispatchParasiteOffset(scrollY);

        if (calendarViewRef != null && calendarViewRef.get() != null) {
            // The calendar's own scrolling is enabled only while the header is fully open.
            calendarViewRef.get().setEnableScroll(verticalOffset == 0);
        }
        setScaleRatio(alpha);

        // Progress ratio = |offset / (inset - content)|. With offset -300, inset 100 and content
        // 700 this gives 300/600 = 0.5. No ratio is sent while the calendar is fully expanded. In
        // week mode with a tab translation ratio of 0, progress is switched off until the next
        // ACTION_DOWN.
        if (progressEnabled) {

            if (offsetListener != null && calendarViewRef != null && calendarViewRef.get() != null
                    && !calendarViewRef.get().isFullyExpanded()) {

                float tabLayoutTranslationYRatio = calendarCoordinatorRef.get().getTabLayoutTranslationYRatio();
                if (headerMode == WEEK_MODE && tabLayoutTranslationYRatio == 0.0f) {
                    progressEnabled = false;
                    return;
                }

                float ratio = Math.abs((float) verticalOffset / (getScreenTopInset() - getCalendarContentInitHeight()));
                offsetListener.onOffsetChanged(ratio, false);
            }
        }
    }

    /**
     * Returns 0 when no calendar view is bound; the result becomes the pager alpha through
     * setScaleRatio.
     */
    private float getRowAlpha(int scrollY) {
        if (calendarViewRef != null && calendarViewRef.get() != null) {

            return calendarViewRef.get().getRowAlpha(scrollY);
        }
        return 0.0f;
    }

    /**
     * Passes the value to the adapter's setPagerAlpha. The adapter must be a CalendarPagerAdapter,
     * and nothing happens while the pager or its adapter is missing.
     */
    private void setScaleRatio(float scaleRatio) {
        if (calendarViewPagerRef == null || calendarViewPagerRef.get() == null) return;
        ViewPager viewPager = calendarViewPagerRef.get();
        if (viewPager.getAdapter() == null) {
            return;
        }
        CalendarPagerAdapter adapter = (CalendarPagerAdapter) viewPager.getAdapter();

        adapter.setPagerAlpha(scaleRatio);
    }

    /**
     * Forwards only the horizontal progress and marks it as animated.
     */
    @Override
    public void onScrollProgress(float offsetBottom, float offsetLeft) {
        if (offsetListener != null) {
            offsetListener.onOffsetChanged(offsetLeft, true);
        }
    }


    /**
     * Every touch event routed to this behavior goes through the same intercept decision.
     */
    @Override
    public boolean onTouchEvent(CoordinatorLayout coordinatorLayout, AppBarLayout child, MotionEvent ev) {
        return interceptTouch(coordinatorLayout, child, ev);
    }


    /**
     * Returns false at once when the header sits at the collapsed offset, and in that case does
     * not record velocity. Otherwise it updates intercepting for the action and passes intercepted
     * events to the superclass, which drags the header. The return value is the intercept flag, or
     * the superclass result when intercepting.
     */
    public boolean interceptTouch(CoordinatorLayout coordinatorLayout, AppBarLayout child, MotionEvent event) {

        int totalHeight = getTopAndBottomOffset() + headerOffset;
        int minHeight = getScreenTopInset() - getCalendarContentInitHeight();

        if (totalHeight == minHeight) {
            return false;
        }

        trackVelocity(event);

        final int action = event.getActionMasked();
        final int actionIndex = event.getActionIndex();

        switch (action) {
            case MotionEvent.ACTION_DOWN:

                // A gesture starts intercepted only when the calendar is at its initial content
                // height.
                intercepting = getCalendarCurrentHeight() == getCalendarContentInitHeight();

                // Adding 0.5f before the int cast rounds a non-negative coordinate to the nearest
                // pixel.
                lastTouchY = (int) (event.getY() + 0.5f);

                // A new touch stops any snap or offset animation, so the finger takes over from
                // the current position.
                if (offsetAnimator != null && offsetAnimator.isRunning()) {
                    offsetAnimator.cancel();
                }

                downY = event.getY();
                downX = event.getX();

                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastTouchY = (int) (event.getY(actionIndex) + 0.5f);
                break;

            case MotionEvent.ACTION_MOVE:

                // Intercepting is reconsidered only after intercepts() marked the top as reached
                // and while the calendar is no taller than its initial height. Otherwise
                // topReached is cleared, and later moves skip this branch until intercepts sets it
                // again.
                if (topReached && getCalendarCurrentHeight() <= getCalendarContentInitHeight()) {

                    // Velocities are in pixels per second and capped at the platform maximum fling
                    // velocity.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);

                    final int y = (int) (event.getY(actionIndex) + 0.5f);

                    final float vx = velocityTracker.getXVelocity();
                    final float vy = velocityTracker.getYVelocity();

                    // The checks run in order, and the first match decides. Downward motion while
                    // the top and bottom offset is 0 releases, then full expansion, a touch inside
                    // the list pager, vertical motion with the calendar pager idle, and finally the
                    // height comparison.
                    if (vy > 0 && getTopAndBottomOffset() == 0) {

                        intercepting = false;

                    } else {

                        // conditions that stop intercept touch events
                        if (calendarViewRef != null && calendarViewRef.get() != null &&
                                calendarViewRef.get().isFullyExpanded()) {

                            intercepting = false;

                        } else if (isTouchInListRange(y)) {

                            intercepting = false;

                        } else if (Math.abs(vx) < Math.abs(vy) && pageScrollState == ViewPager.SCROLL_STATE_IDLE) {

                            // vertical
                            intercepting = true;
                        } else {

                            intercepting = (getCalendarContentInitHeight() != getCalendarCurrentHeight());
                        }

                    }

                    getTopAndBottomOffset();

                    lastTouchY = (int) (event.getY() + 0.5f);
                } else {
                    topReached = false;
                }
                break;

            // On release after travel beyond touch slop in either axis, the header snaps only if
            // the header scroller has finished and the list is idle, so an ongoing fling is not
            // cut short.
            case MotionEvent.ACTION_UP:

                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                // vertical
                velocityTracker.getYVelocity();
                // horizontal
                velocityTracker.getXVelocity();

                float disY = Math.abs(event.getY() - downY);
                float disX = Math.abs(event.getX() - downX);

                // scroll
                if ((disY > touchSlop || disX > touchSlop) && getScroller().isFinished()) {
                    if (recyclerViewRef != null && recyclerViewRef.get() != null
                            && recyclerViewRef.get().getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                        snapToNearest();
                    }
                }

                // horizontal swipe on the calendar switches pages
                if (isTouchInRange(downY) && !intercepting && disX > touchSlop
                        && getCalendarContentInitHeight() == getCalendarCurrentHeight()) {

                    float dir = event.getX() - downX;
                    // Pages switch only while the header is collapsed by less than one cell: with
                    // inset 100, an offset of -80 gives 20 > 0. Swiping right (dir > 0) goes back
                    // one page, and swiping left goes forward.
                    if (getTopAndBottomOffset() + getScreenTopInset() > 0
                            && calendarViewPagerRef != null && calendarViewPagerRef.get() != null) {

                        CalendarViewPager viewPager = calendarViewPagerRef.get();
                        int currentItem = viewPager.getCurrentItem();

                        if (dir > 0) {
                            viewPager.setCurrentItem(currentItem - 1, true);
                        } else if (dir < 0) {

                            viewPager.setCurrentItem(currentItem + 1, true);
                        }
                    }
                }

                noop();
                // The tracker is released on each ACTION_UP and ACTION_CANCEL; trackVelocity
                // obtains a new one on the next event.
                recycleVelocityTracker();
                break;

            case MotionEvent.ACTION_CANCEL:
                recycleVelocityTracker();
                intercepting = false;
                break;
        }
        final boolean result = intercepting;

        if (result) {
            return super.onTouchEvent(coordinatorLayout, child, event);
        }

        return result;
    }

    /**
     * Obtains a VelocityTracker lazily and feeds it every event that interceptTouch handles.
     */
    private void trackVelocity(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.clear();
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Snaps the app bar to the given offset, or to the nearest resting offset when height is -1.
     */
    private void snapTo(int height) {

        if (appBarLayoutRef == null || appBarLayoutRef.get() == null) return;
        AppBarLayout abl = appBarLayoutRef.get();

        int initOffset = getTopAndBottomOffset();

        this.animState = ANIM_SNAP;
        int targetOffset = 0;

        // -1 selects the collapsed offset inset - content, less any headerOffset. With inset 100,
        // content 700 and headerOffset 0 the target is -600.
        if (height == -1) {
            targetOffset = getScreenTopInset() - getCalendarContentInitHeight();
            if (headerOffset != 0) {
                targetOffset -= headerOffset;
            }
        } else {
            targetOffset = height;
        }

        // Midpoint between the target and 0. With targetOffset = -500 the midpoint is -250: a start value
        // of -200 snaps to 0, while -300 keeps the target -500.
        int median = (targetOffset + 0) / 2;

        appBarLayoutRef.get().getTop();

        // Because the test is >=, a start exactly on the midpoint snaps open to 0.
        if (initOffset >= median) {
            targetOffset = 0;
        }

        animateOffset(coordinatorLayoutRef.get(), appBarLayoutRef.get(), targetOffset);
    }

    /**
     * Snaps to whichever of open (0) or collapsed is nearer.
     */
    private void snapToNearest() {
        snapTo(-1);
    }

    /**
     * Starts from getOffsetForScrollingSibling() and cancels any running animation when that
     * already equals the target. One animator is reused, and its update listener keeps the
     * coordinator and bar passed on the first call. Duration = (distance / bar height + 1) * 500
     * ms, capped at 1000: a distance of 600 on a 1200 pixel bar gives 750 ms, and any distance of
     * at least the bar height takes the full 1000 ms.
     */
    private void animateOffset(final CoordinatorLayout coordinatorLayout,
                               final AppBarLayout appBarLayout,
                               final int targetOffset) {

        final int offset = getOffsetForScrollingSibling();

        if (offset == targetOffset) {

            if (offsetAnimator != null && offsetAnimator.isRunning()) {
                offsetAnimator.cancel();
            }

            return;
        }

        if (offsetAnimator == null) {
            offsetAnimator = new ValueAnimator();
            offsetAnimator.setInterpolator(com.google.android.material.animation.AnimationUtils.LINEAR_INTERPOLATOR);
            offsetAnimator.addUpdateListener(

                    new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animator) {

                            setHeaderOffset(coordinatorLayout, appBarLayout,
                                    (Integer) animator.getAnimatedValue()
                            );
                        }
                    });

            offsetAnimator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    // ValueAnimator also calls onAnimationEnd after cancel(), so a cancelled snap
                    // also returns animState to done.
                    animState = ANIM_DONE;
                }
            });

        } else {
            offsetAnimator.cancel();
        }

        int duration = (int) (((((float) Math.abs(targetOffset - offset)) / appBarLayout.getHeight()) + 1.0f) * 500);

        offsetAnimator.setDuration(Math.min(duration, 1000));
        offsetAnimator.setIntValues(offset, targetOffset);
        offsetAnimator.start();
    }

    /**
     * Returns 0 when no list is bound, which lets onNestedPreScroll expand the header.
     */
    private float getRecyclerScrollOffset() {
        if (recyclerViewRef != null && recyclerViewRef.get() != null) {
            return recyclerViewRef.get().computeVerticalScrollOffset();
        }
        return 0;
    }

    /**
     * The pager must be a CalendarViewPager with id calendar_viewpager. It gets the page listener
     * and this behavior as its refresh listener.
     */
    private void bindCalendarPager(ViewGroup coordinatorLayout) {
        CalendarViewPager viewPager = (CalendarViewPager) coordinatorLayout.findViewById(R.id.calendar_viewpager);
        calendarViewPagerRef = new WeakReference<>(viewPager);
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.addRefreshListener(this);
    }

    /**
     * Moves the scroll and visibility listeners from the previously bound calendar and parasite
     * views to the current page's views. It returns without rebinding if either is missing. It
     * then syncs heights across pages and lays out for the adapter's current week or month type.
     */
    private void refreshCalendarState() {
        if (calendarViewPagerRef == null || calendarViewPagerRef.get() == null) return;

        CalendarViewPager viewPager = calendarViewPagerRef.get();
        CalendarPagerAdapter adapter = (CalendarPagerAdapter) viewPager.getAdapter();

        if (adapter != null) {
            CalendarView calendarView = adapter.getCalendarView(viewPager.getCurrentItem());

            CalendarParasiteView parasiteView = adapter.getParasiteView(viewPager.getCurrentItem());

            if (calendarView == null || parasiteView == null) return;

            // The old calendar view is detached first, so only the current page reports its
            // height.
            if (calendarViewRef != null && calendarViewRef.get() != null) {
                calendarViewRef.get().removeScrollListener(this);
            }

            calendarViewRef = new WeakReference<>(calendarView);

            // Clearing the old parasite listener keeps a page that has scrolled away from toggling
            // the shadow.
            if (parasiteViewRef != null && parasiteViewRef.get() != null) {

                parasiteViewRef.get().setOnParasiteVisibilityListener(null);
            }

            parasiteViewRef = new WeakReference<CalendarParasiteView>(parasiteView);

            parasiteView.setOnParasiteVisibilityListener(this);

            calendarView.addScrollListener(this);

            syncCalendarHeights(adapter);

            if (adapter.getCalendarType() == CalendarTypes.ViewMode.WEEK) {

                applyWeekModeLayout(calendarView.getRow());
            } else {

                updateToolbarMinHeight();
            }
        }
    }

    /**
     * Sets the toolbar minimum height to coordinator - content + inset, then shifts the offset and
     * the list pager by the change in minimum height. With a 1600 coordinator, content 700, inset
     * 100 and an old minimum of 1100, the new minimum is 1000, the offset becomes 100 - 700 =
     * -600, and the list moves down 100 pixels. The visible week row is the zero-based index
     * getRow() - 1.
     */
    private void applyWeekModeLayout(int row) {

        CollapsingToolbarLayout ctl = collapsingToolbarRef.get();

        int collapseHeight = ViewCompat.getMinimumHeight(ctl);

        int minHeight = getCoordinatorHeight() - getCalendarContentInitHeight() + getScreenTopInset();

        ctl.setMinimumHeight(minHeight);

        int minHeightInit = getCalendarContentInitHeight();

        int offset = (collapseHeight - minHeight) - minHeightInit;

        getTopAndBottomOffset();

        setTopAndBottomOffset(offset);

        ViewPager listPager = listViewPagerRef.get();

        listPager.setTranslationY(listPager.getTranslationY() + (collapseHeight - minHeight));

        calendarViewRef.get().setWeekModeShowInRowIndex(calendarViewRef.get().getRow() - 1);
    }

    /**
     * Changes only the adapter's calendar type for all pages; it does nothing while the pager or
     * adapter is missing.
     */
    private void setPagerMode(CalendarTypes.ViewMode targetMode) {
        if (calendarViewPagerRef == null || calendarViewPagerRef.get() == null) return;
        CalendarViewPager viewPager = calendarViewPagerRef.get();
        CalendarPagerAdapter adapter = (CalendarPagerAdapter) viewPager.getAdapter();
        if (adapter != null) {

            CalendarView calendarView = adapter.getCalendarView(viewPager.getCurrentItem());
            int row = calendarView.getRow();
            adapter.setCalendarType(targetMode);
        }
    }

    /**
     * Applies the current page's row and scroll to every parasite view the adapter holds,
     * including pages off screen.
     */
    private void dispatchParasiteOffset(int scrollY) {
        if (calendarViewPagerRef == null || calendarViewPagerRef.get() == null ||
                calendarViewRef == null || calendarViewRef.get() == null
                ) {
            return;
        }

        int row = calendarViewRef.get().getRow();

        CalendarPagerAdapter adapter = (CalendarPagerAdapter) calendarViewPagerRef.get().getAdapter();
        if (adapter != null) {
            for (CalendarParasiteView parasiteView : adapter.getParasiteViews().values()) {
                // rows are counted from 1, the parasite view takes a zero-based index
                parasiteView.setShowInRow(row - 1);
                parasiteView.updateTranslationY(scrollY);
            }
        }
    }


    /**
     * Every calendar view gets the coordinator height as its final height. Then the current page's
     * height ratio is copied to the others so neighbouring pages match when swiped. The ratio step
     * is skipped when the current page has no view.
     */
    private void syncCalendarHeights(CalendarPagerAdapter adapter) {

        ArrayMap<Integer, CalendarView> calendarViewArrayMap = adapter.getCalendarViews();
        Collection<CalendarView> values = calendarViewArrayMap.values();

        for (CalendarView calendarView : values) {
            calendarView.setFinalHeight(getCoordinatorHeight());
        }

        CalendarView curView = calendarViewArrayMap.get(calendarViewPagerRef.get().getCurrentItem());
        if (curView == null) return;

        float heightRatio = curView.getHeightRatio();
        for (CalendarView calendarView : values) {
            calendarView.setHeightRatio(heightRatio);
        }
    }

    /**
     * Minimum height = coordinator - content + inset, so the bar can collapse until one cell of
     * calendar remains. For example 1600 - 700 + 100 = 1000. It is skipped while either height is
     * still 0.
     */
    public void updateToolbarMinHeight() {
        if (collapsingToolbarRef == null || collapsingToolbarRef.get() == null) return;

        CollapsingToolbarLayout ctl = collapsingToolbarRef.get();

        int minHeight = ViewCompat.getMinimumHeight(ctl);

        if (getCalendarContentInitHeight() == 0 || getCoordinatorHeight() == 0) return;
        int height = getCoordinatorHeight() - getCalendarContentInitHeight() + getScreenTopInset();

        ctl.setMinimumHeight(height);
    }

    /**
     * Binds the RecyclerView of the list pager's current page, whose adapter must be an
     * AdContainerPagerAdapter. Removing the listener before adding it prevents a double
     * registration when the same list is bound again.
     */
    private void bindRecyclerView(ViewGroup coordinatorLayout) {

        if (listViewPagerRef == null || listViewPagerRef.get() == null) {
            return;
        } else {

            PagerAdapter pagerAdapter = listViewPagerRef.get().getAdapter();

            if (pagerAdapter == null) return;

            AdContainerPagerAdapter adapter = (AdContainerPagerAdapter) pagerAdapter;

            RecyclerView recyclerView = adapter.getRecyclerView(listViewPagerRef.get().getCurrentItem());

            recyclerViewRef = new WeakReference<>(recyclerView);

            recyclerView.removeOnScrollListener(recyclerScrollListener);
            recyclerView.addOnScrollListener(recyclerScrollListener);
        }
    }

    private void bindListPager(ViewGroup coordinatorLayout) {
        ListViewPager listViewPager = (ListViewPager) coordinatorLayout.findViewById(R.id.list_pager);
        listViewPagerRef = new WeakReference<>(listViewPager);
        // Starting a drag of the list pager in month mode while the header is not collapsed snaps
        // the header. A selected page rebinds the list and moves the calendar selection by the
        // position difference: going from 5 to 6 passes 1.
        listViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            int lastPosition = 1073741823;

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_DRAGGING
                        && headerMode == MONTH_MODE
                        && getTopAndBottomOffset() + headerOffset != getScreenTopInset() - getCalendarContentInitHeight()) {
                    snapToNearest();
                }
            }

            @Override
            public void onPageSelected(int position) {
                bindRecyclerView(coordinatorLayoutRef.get());
                handlePageChange(position - lastPosition);
                lastPosition = position;
            }
        });
    }

    /**
     * moveSelection returns the day-change direction, the selected row, the new date and a flag.
     * The flag collapses the header to one row, and the sign of the direction turns the calendar
     * pager one page. Row 0 ends the method before selecting. Otherwise the new date is selected
     * in the calendar view of the pager's now-current item, if that view exists.
     */
    private void handlePageChange(int direction) {
        if (calendarViewRef == null || calendarViewRef.get() == null) {
            return;
        }
        Pair<Pair<Integer, Pair<Integer, CalendarDate>>, Boolean> pair =
                calendarViewRef.get().moveSelection(direction);

        if (calendarViewPagerRef == null || calendarViewPagerRef.get() == null) return;

        CalendarViewPager viewPager = calendarViewPagerRef.get();

        int currentItem = viewPager.getCurrentItem();

        Integer dayChangeDirection = pair.first.first;
        Pair<Integer, CalendarDate> selectDatePair = pair.first.second;
        Integer selectRow = selectDatePair.first;
        CalendarDate newSelectDate = selectDatePair.second;

        boolean autoSwitchDate = pair.second;

        if (autoSwitchDate) {
            collapseToSingleRow();
        }

        if (dayChangeDirection > 0) {

            viewPager.setCurrentItem(currentItem + 1, true);
        } else if (dayChangeDirection < 0) {
            viewPager.setCurrentItem(currentItem - 1, true);
        }

        if (selectRow == 0) return;

        CalendarPagerAdapter adapter = (CalendarPagerAdapter) viewPager.getAdapter();
        if (adapter != null) {
            CalendarView calendarView = adapter.getCalendarView(viewPager.getCurrentItem());
            if (calendarView == null || newSelectDate == null) return;
            calendarView.selectDate(newSelectDate, true, 1);
        }
    }

    /**
     * Jumps the offset straight to the collapsed value and then snaps. With headerOffset 0, inset
     * 100 and content 700, the offset becomes -600, below the -300 midpoint, so the snap keeps
     * -600 instead of reopening.
     */
    private void collapseToSingleRow() {
        int offset;

        offset = getScreenTopInset() - getCalendarContentInitHeight();

        getTopAndBottomOffset();

        setTopAndBottomOffset(offset);

        snapToNearest();
    }


    /**
     * Depth-first search through child view groups; a match found at any level is stored in
     * collapsingToolbarRef.
     */
    private void findCollapsingToolbar(ViewGroup coordinatorLayout) {
        if (coordinatorLayout instanceof CollapsingToolbarLayout) {
            collapsingToolbarRef = new WeakReference<>((CollapsingToolbarLayout) coordinatorLayout);
            return;
        }

        int count = coordinatorLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = coordinatorLayout.getChildAt(i);

            if (child instanceof CollapsingToolbarLayout) {

                collapsingToolbarRef = new WeakReference<>((CollapsingToolbarLayout) child);
                break;
            } else {

                if (child instanceof ViewGroup) {

                    findCollapsingToolbar((ViewGroup) child);
                }
            }
        }
    }

    /**
     * Compares y with the list pager's bounds mapped into coordinator coordinates, inclusive at
     * both edges. It returns false while either view is unbound.
     */
    private boolean isTouchInListRange(float y) {
        if (coordinatorLayoutRef != null && coordinatorLayoutRef.get() != null
                && listViewPagerRef != null && listViewPagerRef.get() != null) {

            CoordinatorLayout parent = coordinatorLayoutRef.get();

            Rect outRect = new Rect();

            androidx.coordinatorlayout.widget.ViewGroupUtils.getDescendantRect(parent, listViewPagerRef.get(), outRect);

            return y >= outRect.top && y <= outRect.bottom;
        }
        return false;
    }


    private int getCalendarCurrentHeight() {
        if (calendarViewRef != null && calendarViewRef.get() != null) {
            return (int) calendarViewRef.get().getCurrentContentHeight();
        }
        return 0;
    }

    /**
     * Initial content height of the bound calendar view, or 0 when none is bound; several guards
     * treat 0 as not measured yet.
     */
    int getCalendarContentInitHeight() {

        if (calendarViewRef != null && calendarViewRef.get() != null) {

            return calendarViewRef.get().getCalendarContentInitHeight();
        }
        return 0;
    }

    /**
     * Returns one calendar cell height from CalendarHelper, or 0 without a coordinator. This value
     * is used as the height left showing when collapsed.
     */
    private int getScreenTopInset() {

        int result = 0;
        if (coordinatorLayoutRef != null && coordinatorLayoutRef.get() != null) {
            result = CalendarHelper.getCellHeight(coordinatorLayoutRef.get().getContext());
        }
        return result;
    }

    private int getCoordinatorHeight() {
        if (coordinatorLayoutRef != null && coordinatorLayoutRef.get() != null) {
            return coordinatorLayoutRef.get().getHeight();
        }
        return 0;
    }

    /**
     * True when the toolbar minimum height is smaller than the display height in pixels.
     */
    private boolean isToolbarBelowScreen() {
        return ViewCompat.getMinimumHeight(collapsingToolbarRef.get()) < collapsingToolbarRef.get().getContext().getResources().getDisplayMetrics().heightPixels;
    }

    private int getCoordinatorTop() {

        int height = (coordinatorLayoutRef != null && coordinatorLayoutRef.get() != null) ? coordinatorLayoutRef.get().getTop() : 0;

        return height;
    }

    /**
     * Requires the CalendarCoordinatorLayout context to be an Activity that contains a view with
     * id top_appbar.
     */
    private int getAppbarTopHeight() {
        if (calendarCoordinatorRef != null && calendarCoordinatorRef.get() != null) {

            Activity activity = (Activity) calendarCoordinatorRef.get().getContext();
            return activity.findViewById(R.id.top_appbar).getHeight();
        }
        return 0;
    }

    public void setOffsetListener(CalendarBehaviorV2.OffsetListener offsetListener) {

        this.offsetListener = offsetListener;
    }

    private void noop() {
    }

    /**
     * Called by the calendar pager: recompute the toolbar minimum height first, so the collapse
     * uses current measurements.
     */
    @Override
    public void refresh() {
        updateToolbarMinHeight();
        collapseToSingleRow();
    }

    @Override
    public boolean setTopAndBottomOffset(int offset) {
        return super.setTopAndBottomOffset(offset);
    }

    /**
     * Sees every event from CalendarCoordinatorLayout but never claims one, since it always
     * returns false. ACTION_DOWN re-enables progress and sets topReached when the coordinator top
     * is at or above the top app bar height. ACTION_MOVE can only clear topReached.
     */
    @Override
    public boolean intercepts(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            wasReset = false;
            progressEnabled = true;

            if (getCoordinatorTop() > getAppbarTopHeight()) {

                topReached = false;
            } else {

                topReached = true;
            }

            downY = event.getY();
            downX = event.getX();

        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

            if (getCoordinatorTop() > getAppbarTopHeight()) {
                topReached = false;
            }
        }
        return false;
    }

    /**
     * True when y lies between 0 and the header offset plus the current calendar height, which is
     * the visible calendar band.
     */
    private boolean isTouchInRange(float y) {
        if (coordinatorLayoutRef != null && coordinatorLayoutRef.get() != null) {
            int coorTop = coordinatorLayoutRef.get().getTop();
            // The coorTop terms cancel out, so this is 0 <= y <= offset + getCalendarCurrentHeight().
            return y + coorTop >= coorTop && y + coorTop <= coorTop + (getTopAndBottomOffset() + getCalendarCurrentHeight());
        }
        return false;
    }

    /**
     * While a parasite view is visible, the shadow shows and the calendar stops drawing its
     * selected row; hiding the parasite view reverses both.
     */
    @Override
    public void onVisibilityChanged(boolean visible) {
        if (shadowViewRef == null || shadowViewRef.get() == null
                || calendarViewRef == null || calendarViewRef.get() == null) return;

        if (visible) {
            shadowViewRef.get().setVisibility(View.VISIBLE);
            calendarViewRef.get().setDrawSelectedRow(false);
        } else {
            shadowViewRef.get().setVisibility(View.GONE);
            calendarViewRef.get().setDrawSelectedRow(true);
        }
    }
}
