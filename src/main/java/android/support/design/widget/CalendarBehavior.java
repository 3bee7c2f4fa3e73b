/*
 * Lets a calendar header, held in an AppBarLayout above a paged list, collapse from its full month
 * height down to one row of cells and expand back, by moving the app bar's top and bottom offset
 * between 0 and minus the content height less one cell height. Views are found lazily in
 * layoutDependsOn and layoutChild and kept in weak references. Touches reach intercepts from the
 * outer CalendarCoordinatorLayout and reach onTouchEvent, nested scrolls and flings from the list
 * drive the offset, and a snap animation settles any in-between offset. onOffsetChanged then
 * switches the calendar adapter between week and month mode, shifts the parasite views and
 * forwards pending fling velocity. scrollState, shared by these paths, records whether a fling, a
 * snap or neither is under way.
 */
package android.support.design.widget;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import com.google.android.material.appbar.AppBarBehaviorBridge;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import androidx.viewpager.widget.PagerAdapter;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.ArrayMap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.OverScroller;

import com.wm.calendar.R2;
import com.wm.calendar.component.AdContainerPagerAdapter;
import com.wm.calendar.component.CalendarCoordinatorLayout;
import com.wm.calendar.component.CalendarPagerAdapter;
import com.wm.calendar.component.CalendarViewPager;
import com.wm.calendar.model.CalendarTypes;
import com.wm.calendar.view.CalendarParasiteView;
import com.wm.calendar.view.CalendarView;

import java.lang.ref.WeakReference;
import java.util.Collection;

@Deprecated
public class CalendarBehavior extends AppBarBehaviorBridge implements AppBarLayout.OnOffsetChangedListener,
        CalendarCoordinatorLayout.TouchInterceptor, CalendarViewPager.Refreshable,
        CalendarView.OnScrollListener {
    /**
     * Header modes; headerMode remembers which mode the adapter was last switched to, so
     * onOffsetChanged switches only once per full collapse or expand.
     */
    private static final int HEADER_MODE_MONTH = 1;
    private static final int HEADER_MODE_WEEK = 2;
    private int headerMode = HEADER_MODE_MONTH;
    /**
     * Touch slop, maximum fling velocity and minimum fling velocity all come from
     * ViewConfiguration in the constructor.
     */
    private int touchSlop;
    private int maxFlingVelocity;
    /**
     * Created on demand by trackVelocity and recycled on ACTION_UP or ACTION_CANCEL; intercepts
     * and onInterceptTouch both add their events to this one tracker.
     */
    private VelocityTracker velocityTracker;

    /**
     * Collaborator views are held weakly and each is looked up again whenever its reference is
     * null or cleared, which is also when its listeners are registered.
     */
    private WeakReference<CoordinatorLayout> coordinatorRef;
    private WeakReference<CalendarCoordinatorLayout> calendarCoordinatorRef;
    private WeakReference<AppBarLayout> appBarRef;

    private WeakReference<CalendarViewPager> calendarPagerRef;
    private WeakReference<ViewPager> listPagerRef;
    /**
     * Animates the header offset for snapping; created once in animateOffsetTo and cancelled
     * whenever a new touch, nested scroll or nested fling begins.
     */
    private ValueAnimator settleAnimator;
    /**
     * Animates a value between 0 and 1 that is reported to heightListener.
     */
    ValueAnimator bottomAnimator;
    /**
     * Fling velocity in pixels per second. intercepts stores the raw tracker Y velocity on
     * release, onNestedPreFling stores the negated nested velocity, and onOffsetChanged hands a
     * positive value to flingListener once the header is fully expanded, then zeroes it.
     */
    private float pendingVelocity;
    /**
     * True when the last offset reported to onOffsetChanged was 0; it is updated after the mode
     * checks there, so those checks see the previous callback's value.
     */
    private boolean expanded = true;
    private int lastTouchY;
    /**
     * Decides whether onInterceptTouch passes the event to the bridge's touch handling or returns
     * false.
     */
    private boolean intercepting;
    /**
     * Receives both calendar scroll progress and the bottom bar animation value; every use is
     * guarded by a null check except the bottom animator's update listener, which only runs after
     * such a check.
     */
    private HeightListener heightListener;
    private FlingListener flingListener;
    /**
     * Last value produced by bottomAnimator.
     */
    private float animatedHeight = 1;
    /**
     * STATE_IDL means no header motion is owned here, STATE_SETTLING means a header fling was
     * started, and STATE_SNAPPING means snapIfNeeded has started an offset animation. The
     * animator's end listener and a no-op snap both return the state to STATE_IDL.
     */
    private static final int STATE_IDL = 1;
    private static final int STATE_SETTLING = 2;
    private static final int STATE_SNAPPING = 3;
    private int scrollState = STATE_IDL;
    /**
     * Told the pending velocity once the header reaches full expansion after a fling.
     */
    public interface FlingListener {
        void onFling(float velocity);
    }
    /**
     * Receives calendar scroll offsets and bottom bar animation values.
     */
    public interface HeightListener {
        void onHeightChanged(float height);
    }
    /**
     * Installs an OverScroller with an accelerate-decelerate curve and a small friction, which
     * makes header flings travel farther before stopping, then reads the scaled touch thresholds
     * for this device.
     */
    public CalendarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScroller(new OverScroller(context, new AccelerateDecelerateInterpolator()));
        getScroller().setFriction(0.002f);
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        touchSlop = configuration.getScaledTouchSlop();
    }

    /**
     * Used as the earliest hook for binding collaborators. Each bind runs only while its reference
     * is missing, so the offset listener, the touch interceptor and the pager listeners are added
     * once per live view rather than on every call; the dependency answer itself comes from the
     * bridge.
     */
    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, AppBarLayout child, View directTargetChild) {
        if(appBarRef == null || appBarRef.get() == null) {
            appBarRef = new WeakReference<>(child);
            child.addOnOffsetChangedListener(this);
        }

        if(coordinatorRef == null || coordinatorRef.get() == null) {
            coordinatorRef = new WeakReference<>(parent);
        }

        if(calendarCoordinatorRef == null || calendarCoordinatorRef.get() == null) {
            bindCalendarCoordinator(parent);
        }

        if(toolbarRef == null || toolbarRef.get() == null) {
            bindCollapsingToolbar(parent);
        }

        if(listPagerRef == null || listPagerRef.get() == null) {
            bindListPager(parent);
        }

        if(calendarPagerRef == null || calendarPagerRef.get() == null) {
            bindCalendarPager(parent);
        }
        return super.layoutDependsOn(parent, child, directTargetChild);
    }

    /**
     * Binds only when the coordinator's direct parent is a CalendarCoordinatorLayout, and
     * registers this behavior as that layout's touch interceptor.
     */
    private void bindCalendarCoordinator(CoordinatorLayout parent) {
        final ViewParent parentParent = parent.getParent();
        if(parentParent instanceof CalendarCoordinatorLayout) {
            calendarCoordinatorRef = new WeakReference<>(((CalendarCoordinatorLayout) parentParent));
            ((CalendarCoordinatorLayout) parentParent).addTouchInterceptor(this);
        }
    }

    /**
     * After the bridge lays out the app bar, binds the current list and calendar view, then sets
     * the toolbar's minimum height once, only while it is still 0 and both heights are known. The
     * value equals the coordinator height minus the collapsible span: with coordinator 1700, top
     * bar difference 100, content 700 and cell 100, the parent height is 1600 and the minimum is
     * 1600 - 700 + 100 + 100 = 1100, leaving exactly one row of cells visible when collapsed.
     */
    @Override
    protected void layoutChild(CoordinatorLayout parent, AppBarLayout abl, int layoutDirection) {
        super.layoutChild(parent, abl, layoutDirection);
        if(recyclerRef == null || recyclerRef.get() == null) {
            bindRecyclerView(parent);
        }
        if(calendarViewRef == null || calendarViewRef.get() == null){
            bindCurrentCalendar();
        }
        if(toolbarRef != null && toolbarRef.get() != null) {
            final CollapsingToolbarLayout toolbarLayout = toolbarRef.get();
            final int minimumHeight = ViewCompat.getMinimumHeight(toolbarLayout);
            Log.d("setLayoutMinimumHeight", "minimumHeight = " + minimumHeight);
            Log.d("setLayoutMinimumHeight", "getParentHeight() = " + getParentHeight2());
            Log.d("setLayoutMinimumHeight", "getCalendarContentHeight() = " + getCalendarContentHeight2());
            Log.d("setLayoutMinimumHeight", "getCalendarCellHeight() = " + getCalendarCellHeight2());

            if(minimumHeight == 0 && getCalendarContentHeight2() != 0 && getParentHeight2() != 0) {
                toolbarLayout.setMinimumHeight(getParentHeight2() - getCalendarContentHeight2() + getCalendarCellHeight2() + getTopBarHeightDiff());
            }
        }
    }

    private WeakReference<CollapsingToolbarLayout> toolbarRef;
    @Override
    public void onAttachedToLayoutParams(CoordinatorLayout.LayoutParams lp) {
        super.onAttachedToLayoutParams(lp);
        Log.d("AttachedToLayout", "getParentHeight = " + getParentHeight2());
        Log.d("AttachedToLayout", "getCalendarContentHeight = " + getCalendarContentHeight2());
        Log.d("AttachedToLayout", "getCalendarContentHeight = " + getCalendarContentHeight2());
    }

    /**
     * Reacts only when this class started the fling (STATE_SETTLING); stopping the scroller and
     * snapping makes sure a fling that ends part way still reaches one of the two rest positions.
     */
    @Override
    protected void onHeaderFlingFinished(CoordinatorLayout parent, AppBarLayout abl) {
        final int currentState = scrollState;
        Log.d("AnimateFinish", "value2 = flingfinish");
        Log.d("AnimateFinish", "currentState = " + currentState);
        Log.d("CalendarFlingFinished", "onFlingFinished");
        boolean flingClose = currentState == STATE_SETTLING;

        if(flingClose) {
            getScroller().forceFinished(true);
            Log.d("FinalFling", "final = " + getScroller().getFinalY());
            snapIfNeeded();
        }
    }

    /**
     * A vertical nested scroll that fits the app bar stops any running snap so the finger takes
     * over; the call to the bridge always passes 1 as the type, whatever type was received.
     */
    @Override
    public boolean onStartNestedScroll(CoordinatorLayout parent, AppBarLayout child,
                        View directTargetChild, View target, int nestedScrollAxes, int type) {
        Log.d("CalendarIntercept", "onStartNestedScroll");
        if ((nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0
                && hasScrollableChildren(child)
                && parent.getHeight() - directTargetChild.getHeight() <= child.getHeight()) {
            if(settleAnimator != null) {
                settleAnimator.cancel();
            }
        }
        return super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes, 1);
    }

    /**
     * A negative dy, meaning the list content is being pulled down, expands the header only when
     * the list is scrolled to its top, so the list scrolls first. A positive dy collapses the
     * header within minus the bridge's up range to 0, and only when that range is not 0. For
     * example, with dy -30 and the list at offset 0, the header consumes what scrollHeader reports
     * of those 30 pixels.
     */
    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout abl, View target, int dx, int dy, int[] consumed, int type) {
        Log.d("CalendarIntercept", "onNestedPreScroll");
        if (dy != 0) {
            final int min;
            final int max;
            if (dy < 0) {
                min = -abl.getTotalScrollRange();
                max = min + getDownNestedPreScrollRange(abl);
                if(getRecyclerScrollOffset() == 0) {
                    consumed[1] = scrollHeader(coordinatorLayout, abl, dy, min, max);
                }
            } else {
                min = -getUpNestedPreScrollRange(abl);
                max = 0;
                if(min != 0) {
                    consumed[1] = scrollHeader(coordinatorLayout, abl, dy, min, max);
                }
            }
        }
    }

    /**
     * Nested flings faster than 5000 pixels per second also slide the bottom bar, toward 1 for
     * positive velocity and toward 0 for negative velocity, unless the tab layout ratio already
     * sits at that end. The header is then flung when collapsing, or when expanding with the
     * list's first item fully visible. Otherwise the state drops to idle so that
     * onStopNestedScroll snaps the header instead of leaving it part way.
     */
    @Override
    public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, AppBarLayout appBarLayout, View target, float velocityX, float velocityY) {
        Log.d("onNestedPreFling", "velocityY = " + velocityY);
        if(heightListener != null) {
             final float yRatio = calendarCoordinatorRef.get().getTabLayoutTranslationYRatio();
            if(yRatio != 1 && velocityY > 5000) {
                animateBottomBar(0, 1);

            }else if(yRatio != 0 && velocityY < -5000){
                animateBottomBar(1, 0);
            }
        }

        if(settleAnimator != null && settleAnimator.isRunning()) {
            Log.d("onNestedPreFling", "cancel animate");
            Log.d("onNestedPreFling", "-------------------------------------------------- ");
            settleAnimator.cancel();
        }
        pendingVelocity = -velocityY;
        if((velocityY < 0 && isFirstItemVisible()) || velocityY > 0) {
            flingBy(pendingVelocity);
        }else {
            scrollState = STATE_IDL;
        }
        return super.onNestedPreFling(coordinatorLayout, appBarLayout, target, velocityX, velocityY);
    }

    /**
     * Requires a LinearLayoutManager and throws otherwise. It is false when no list is bound, or
     * when item 0 is not completely visible; findFirstCompletelyVisibleItemPosition returns -1
     * when no item is fully visible.
     */
    private boolean isFirstItemVisible() {
        if(recyclerRef != null && recyclerRef.get() != null) {
            RecyclerView.LayoutManager layoutManager = recyclerRef.get().getLayoutManager();
            if(!(layoutManager instanceof LinearLayoutManager)) {
                throw new IllegalStateException("must be LinearLayoutManager!");
            }
            LinearLayoutManager ll = (LinearLayoutManager)layoutManager;
            int firstVisibleItem = ll.findFirstCompletelyVisibleItemPosition();
            return firstVisibleItem == 0;
        }
        return false;
    }

    /**
     * Flings within the offset range from minus the content height less one cell height up to 0;
     * with content 700 and cell 100 that is -600 to 0. Negative velocity moves toward the
     * collapsed end.
     */
    void flingBy(float yVelocity) {
        scrollState = STATE_SETTLING;
        flingHeader(coordinatorRef.get(), appBarRef.get(), -(getCalendarContentHeight2() - getCalendarCellHeight2()), 0, yVelocity);
    }

    /**
     * Always passes type 0 to the bridge. It snaps only when idle: a running fling snaps later
     * from onHeaderFlingFinished, and a running snap is left to finish.
     */
    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout abl, View target, int type) {
        super.onStopNestedScroll(coordinatorLayout, abl, target, 0);
        Log.d("onStopNestedScroll", "onStopNestedScroll");
        final int currentState = scrollState;
        if(currentState == STATE_IDL) {
            snapIfNeeded();
        }
    }

    /**
     * dy is the app bar offset, 0 when expanded and negative when collapsed. With the minimum
     * height set in layoutChild, the week test reduces to dy equalling minus the content height
     * plus one cell height (-600 for content 700 and cell 100), so week mode starts at full
     * collapse. Month mode returns when the offset comes back to 0. Both tests need the previous
     * callback to have been off 0.
     */
    @Override
    public void onOffsetChanged(AppBarLayout abl, int dy) {
        if(headerMode != HEADER_MODE_WEEK && !expanded) {
            if(toolbarRef != null && toolbarRef.get() != null &&
                    ViewCompat.getMinimumHeight(toolbarRef.get()) - getParentHeight2() - getTopBarHeightDiff() == dy) {
                headerMode = HEADER_MODE_WEEK;
                Log.d("ConOffsetChanged", "close");
                changeCalendarMode(CalendarTypes.ViewMode.WEEK);
            }
        }
        if(headerMode != HEADER_MODE_MONTH && !expanded && dy == 0) {
            headerMode = HEADER_MODE_MONTH;
            changeCalendarMode(CalendarTypes.ViewMode.MONTH);
        }

        // Parasite views move down by the amount the header has collapsed, e.g. 250 pixels for dy
        // -250.
        translateParasiteViews(-dy);

        expanded = dy == 0;

        if(calendarViewRef != null && calendarViewRef.get() != null) {
            // The calendar scrolls on its own only while the header is fully expanded.
            calendarViewRef.get().setEnableScroll(dy == 0);
        }
        // A fling that expanded the header carries its remaining positive velocity on to
        // flingListener exactly once.
        if(flingListener != null && dy == 0) {
            final float pendingVelocity = this.pendingVelocity;
            if(pendingVelocity > 0) {
                flingListener.onFling(pendingVelocity);
                this.pendingVelocity = 0;
            }
        }
    }

    /**
     * Passes on the pixel offset, not the ratio, to the height listener.
     */
    @Override
    public void onScrollProgress(float heightRatio, float offset) {
        Log.d("CalendarView", "height = " + heightRatio);
        if(heightListener != null) {
            heightListener.onHeightChanged(offset);
        }
    }


    /**
     * ACTION_DOWN starts intercepting and stops any snap in progress. Each ACTION_MOVE then
     * decides afresh whether to keep intercepting, using velocity in pixels per second capped at
     * the maximum; positive Y velocity means the pointer moves toward the bottom of the screen.
     * Only while intercepting is the event passed to the bridge's touch handling.
     */
    public boolean onInterceptTouch(CoordinatorLayout coordinatorLayout, AppBarLayout abl, MotionEvent ev) {
        trackVelocity(ev);

        final int pointerIndex;
        pointerIndex = ev.getActionIndex();

        final int action = ev.getActionMasked();
        Log.d("CalendarIntercept", "action = " + MotionEvent.actionToString(ev.getAction()));
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                intercepting = true;
                // Adding 0.5 before the int cast rounds non-negative coordinates to the nearest
                // pixel, e.g. 10.6 becomes 11.
                lastTouchY = (int) (ev.getY() + 0.5f);
                if(settleAnimator != null && settleAnimator.isRunning()) {
                    Log.d("CancelAnimation", "cancel ");
                    Log.d("CancelAnimation", "-------------------------------------------------- ");
                    settleAnimator.cancel();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                recycleVelocityTracker();
                intercepting = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastTouchY = (int) (ev.getY(pointerIndex) + 0.5f);
                break;
            case MotionEvent.ACTION_MOVE: {
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                lastTouchY = (int) (ev.getY(pointerIndex) + 0.5f);
                final float dispatchYVelocity = velocityTracker.getYVelocity();
                final boolean fingerUp = dispatchYVelocity > 0;
                // Interception is dropped for such moves when the top and bottom offset is 0, while the calendar
                // view scrolls itself, and for touches inside the list bounds.
                if (fingerUp && getTopAndBottomOffset() == 0) {
                    intercepting = false;
                }else if(calendarViewRef != null && calendarViewRef.get() != null && calendarViewRef.get().isScrolling()) {
                    intercepting = false;
                }else {
                    // Touches outside the list's bounds move the header; touches inside are left
                    // to the list and its nested scrolling.
                    final boolean inRecyclerView = isInRecyclerScope(lastTouchY);
                    if (!inRecyclerView) {
                        intercepting = true;
                    } else {
                        intercepting = false;
                    }
                }
                final float xVelocity = velocityTracker.getXVelocity();
                final int topAndBottomOffset = getTopAndBottomOffset();
                lastTouchY = (int) (ev.getY() + 0.5f);
                Log.d("CalendarIntercept", "getCalendarContentHeight()-getCalendarCellHeight() = " + (getCalendarContentHeight2() - getCalendarCellHeight2()));
                Log.d("CalendarIntercept", "topAndBottomOffset = " + topAndBottomOffset);
                Log.d("CalendarIntercept", "dispatchYVelocity = " + dispatchYVelocity);
                Log.d("CalendarIntercept", "xVelocity = " + xVelocity);
                Log.d("CalendarIntercept", "intercept = " + intercepting);
                Log.d("CalendarIntercept", "--------------------------------------------");
                break;
            }

            case MotionEvent.ACTION_UP:
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                Log.d("FlingTest", "yv = " + velocityTracker.getYVelocity());
                Log.d("FlingTest", "offset = " + getTopAndBottomOffset());
                resetState();
                recycleVelocityTracker();
                break;
        }

        if(this.intercepting) {
            return super.onTouchEvent(coordinatorLayout, abl, ev);
        }else {
            return false;
        }
    }

    private void resetState() {
    }

    /**
     * The list on the list pager's current page, rebound when that page changes.
     */
    private WeakReference<RecyclerView> recyclerRef;

    /**
     * Kept as a single instance so bindRecyclerView can remove it before adding it again.
     */
    private RecyclerView.OnScrollListener recyclerScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            Log.d("FlingState", "newState = " + newState);
            Log.d("FlingState", "currentState = " + scrollState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    };
    /**
     * Does nothing while an animation is running, so repeated fast flings in one direction do not
     * restart it. Otherwise the single reused animator runs from top to bottom over one second,
     * updating both the listener and animatedHeight on each frame.
     */
    private void animateBottomBar(float top, float bottom) {
        if(bottomAnimator != null && bottomAnimator.isRunning()) {
            return;
        }
        if(bottomAnimator == null) {
            bottomAnimator = new ValueAnimator();
            bottomAnimator.setInterpolator(com.google.android.material.animation.AnimationUtils.FAST_OUT_SLOW_IN_INTERPOLATOR);
            bottomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Log.d("animateBottomBar", "curr = " + animation.getAnimatedValue());
                    heightListener.onHeightChanged((Float) animation.getAnimatedValue());
                    animatedHeight = (Float) animation.getAnimatedValue();
                }
            });
        }else {
            bottomAnimator.cancel();
        }
        bottomAnimator.setDuration(1000);
        bottomAnimator.setFloatValues(top, bottom);
        bottomAnimator.start();
    }

    /**
     * Creates the tracker on first use, so every path that calls this first can read velocities
     * safely.
     */
    private void trackVelocity(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    /**
     * Clears and returns the tracker to the pool and drops the reference, so the next event starts
     * a fresh gesture.
     */
    private void recycleVelocityTracker() {
        if(velocityTracker != null) {
            velocityTracker.clear();
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
    /**
     * Snaps to whichever rest offset is nearer, using the calendar's current content height. With
     * cell 100 and content 700 the collapsed offset is -600 and the midpoint -300: offset -250
     * snaps to 0 and offset -400 snaps to -600. The state is set to snapping before the animation
     * starts.
     */
    private void snapIfNeeded() {
        if(appBarRef == null || appBarRef.get() == null){
            return;
        }
        final AppBarLayout child = appBarRef.get();
        final int offset = getTopAndBottomOffset();
        scrollState = STATE_SNAPPING;
        final int middle = ((getCalendarCellHeight2() - getCalendarViewContentHeight()) + 0) / 2;
        final int finalOffset = offset >= middle ? 0 : getCalendarCellHeight2() - getCalendarViewContentHeight();
        final int top = appBarRef.get().getTop();
        Log.d("snapIfNeed", "FinalY = " + getScroller().getFinalY());
        Log.d("snapIfNeed", "center = " + middle);
        Log.d("snapIfNeed", "top = " + top);
        Log.d("snapIfNeed", "getCalendarViewCurrentContentHeight = " + getCalendarViewContentHeight());
        Log.d("snapIfNeed", "finalOffset = " + finalOffset);
        Log.d("snapIfNeed", "TopAndBottomOffset = " + getTopAndBottomOffset());
        Log.d("snapIfNeed", "--------------------------------------------------------------");
        animateOffsetTo(coordinatorRef.get(), appBarRef.get(), finalOffset, 1000);
    }

    /**
     * Animates from the bridge's current sibling offset to the target over at most one second.
     * When already at the target it only cancels any animation and goes idle. The animator is
     * built on the first call, and its update listener keeps the coordinator and app bar passed on
     * that call, which later calls reuse.
     */
    private void animateOffsetTo(final CoordinatorLayout coordinatorLayout, final AppBarLayout child,
                                         final int offset, int duration) {
        final int currentOffset = getOffsetForScrollingSibling();
        if (currentOffset == offset) {
            if (settleAnimator != null && settleAnimator.isRunning()) {
                settleAnimator.cancel();
            }
            scrollState = STATE_IDL;
            return;
        }

        if (settleAnimator == null) {
            settleAnimator = new ValueAnimator();
            settleAnimator.setInterpolator(com.google.android.material.animation.AnimationUtils.DECELERATE_INTERPOLATOR);
            settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setHeaderOffset(coordinatorLayout, child, ((Integer) animation.getAnimatedValue()).intValue());
                    Log.d("AnimateFinish", "value1 = " + animation.getAnimatedValue());
                }
            });
            settleAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    scrollState = STATE_IDL;
                }
            });
        } else {
            settleAnimator.cancel();
        }

        settleAnimator.setDuration(Math.min(duration, 1000));
        settleAnimator.setIntValues(currentOffset, offset);
        settleAnimator.start();
    }

    /**
     * Returns 0 when no list is bound, which lets a downward nested scroll expand the header.
     */
    private float getRecyclerScrollOffset() {
        if(recyclerRef != null && recyclerRef.get() != null) {
            return recyclerRef.get().computeVerticalScrollOffset();
        }
        return 0;
    }

    /**
     * Registers for page changes and refreshes on the calendar pager found by id inside the
     * coordinator.
     */
    private void bindCalendarPager(ViewGroup parent) {
        final CalendarViewPager calendarViewPager = ((CalendarViewPager) parent.findViewById(R2.id.calendar_viewpager));
        calendarPagerRef = new WeakReference<>(calendarViewPager);
        calendarViewPager.addOnPageChangeListener(pageChangeListener);
        calendarViewPager.addRefreshListener(this);
    }



    /**
     * Binds the calendar view on the pager's current page and listens to its scrolling. If the
     * adapter has no view for that page yet, the method returns and leaves the earlier bindings in
     * place, so layoutChild tries again on a later layout.
     */
    private void bindCurrentCalendar() {
        if(calendarPagerRef == null || calendarPagerRef.get() == null) {
            return;
        }
        final ViewPager viewPager = calendarPagerRef.get();

        final CalendarPagerAdapter adapter = (CalendarPagerAdapter) (viewPager.getAdapter());
        if(adapter != null) {
            final CalendarView currentCalendar = adapter.getCalendarView(viewPager.getCurrentItem());
            final CalendarParasiteView currentParasite = adapter.getParasiteView(viewPager.getCurrentItem());
            if(currentCalendar == null) {
                return;
            }
            calendarViewRef = new WeakReference<>(currentCalendar);
            parasiteViewRef = new WeakReference<>(currentParasite);
            currentCalendar.addScrollListener(this);
            Log.d("findCurrentCalendar", "finalHeight = " + getParentHeight2());
            updateCalendarHeights(adapter);
        }
    }

    /**
     * Switches every page of the adapter through setCalendarType; called from onOffsetChanged at
     * full collapse or expansion.
     */
    private void changeCalendarMode(CalendarTypes.ViewMode mode) {
        if(calendarPagerRef == null || calendarPagerRef.get() == null) {
            return;
        }
        final ViewPager viewPager = calendarPagerRef.get();

        final CalendarPagerAdapter adapter = (CalendarPagerAdapter) (viewPager.getAdapter());
        if(adapter != null) {
            final CalendarView currentCalendar = adapter.getCalendarView(viewPager.getCurrentItem());
            currentCalendar.getRow();
            adapter.setCalendarType(mode);
        }
    }

    /**
     * Applies the same translation to every parasite view the adapter holds, not just the current
     * page's.
     */
    private void translateParasiteViews(int translationY) {
        if(calendarPagerRef == null || calendarPagerRef.get() == null) {
            return;
        }
        Log.d("translateTopRows", "translationY = " + translationY);

        final CalendarPagerAdapter adapter = (CalendarPagerAdapter) calendarPagerRef.get().getAdapter();
        if(adapter != null) {
            final Collection<CalendarParasiteView> parasiteViews = adapter.getParasiteViews().values();
            for (CalendarParasiteView parasite:parasiteViews) {
                Log.d("PtranslationY", "parasite = " + parasite);
                parasite.updateTranslationY(translationY);
            }
        }
    }
    private WeakReference<CalendarView> calendarViewRef;
    private WeakReference<CalendarParasiteView> parasiteViewRef;

    /**
     * Gives every cached calendar view the parent height as its final height, then copies the
     * current page's height ratio to all of them so neighbouring pages match when swiped into
     * view. Nothing is copied when the current page has no view.
     */
    private void updateCalendarHeights(CalendarPagerAdapter adapter) {
        final ArrayMap<Integer, CalendarView> calendarViews = adapter.getCalendarViews();
        final Collection<CalendarView> calendarViewsCollection = calendarViews.values();
        for (CalendarView calendarView:calendarViewsCollection) {
            calendarView.setFinalHeight(getParentHeight2());
        }
        final CalendarView calendarView = calendarViews.get(calendarPagerRef.get().getCurrentItem());
        if(calendarView == null) {
            return;
        }
        final float heightRatio = calendarView.getHeightRatio();
        for (CalendarView calendarView1:calendarViewsCollection) {
            calendarView1.setHeightRatio(heightRatio);
        }
    }


    /**
     * Unlike layoutChild, this recomputes the minimum height even when one is already set, using
     * the same formula, but only while the header is fully expanded so a partly collapsed header
     * is not resized. Page selection calls it because the new page's calendar may report a
     * different content height.
     */
    public void updateMinimumHeight() {
        if(toolbarRef != null && toolbarRef.get() != null) {
            final CollapsingToolbarLayout toolbarLayout = toolbarRef.get();
            final int minimumHeight = ViewCompat.getMinimumHeight(toolbarLayout);
            Log.d("setMinimumHeight", "minimumHeight = " + minimumHeight);
            Log.d("setMinimumHeight", "getParentHeight() = " + getParentHeight2());
            Log.d("setMinimumHeight", "getCalendarContentHeight() = " + getCalendarContentHeight2());
            Log.d("setMinimumHeight", "getCalendarCellHeight() = " + getCalendarCellHeight2());

            if(getCalendarContentHeight2() != 0 && getParentHeight2() != 0) {
                Log.d("setMinimumHeight", "setMinimumHeight = " + (getParentHeight2() - getCalendarContentHeight2() + getCalendarCellHeight2()));
                if(expanded) {
                    toolbarLayout.setMinimumHeight(getParentHeight2() - getCalendarContentHeight2() + getCalendarCellHeight2() + getTopBarHeightDiff());
                }
            }
         }
    }

    /**
     * Page selection rebinds the calendar first, so the minimum height is computed from the new
     * page. Scroll state is stored for intercepts, which refuses to start a fling while the pager
     * moves; returning to idle requests a layout so layoutChild runs again.
     */
    private ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            bindCurrentCalendar();
            updateMinimumHeight();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            super.onPageScrollStateChanged(state);
            calendarPagerState = state;
            Log.d("StateChanged", "state = " + state);
            if(state == ViewPager.SCROLL_STATE_IDLE) {
                coordinatorRef.get().requestLayout();
            }
        }
    };

    /**
     * Binds the list of the list pager's current page through AdContainerPagerAdapter. Removing
     * the listener before adding it keeps a single registration when the same list is bound again.
     */
    private void bindRecyclerView(ViewGroup parent) {
        if(listPagerRef == null || listPagerRef.get() == null){
            return;
        }
        final PagerAdapter pagerAdapter = listPagerRef.get().getAdapter();
        if(pagerAdapter == null) {
            return;
        }
        final RecyclerView recyclerView =  ((AdContainerPagerAdapter) pagerAdapter).getRecyclerView(listPagerRef.get().getCurrentItem());
        recyclerRef = new WeakReference<>(recyclerView);
        recyclerView.removeOnScrollListener(recyclerScrollListener);
        recyclerView.addOnScrollListener(recyclerScrollListener);
    }

    /**
     * Rebinding on each page change keeps the scroll offset, first-item and bounds checks tied to
     * the visible list.
     */
    private void bindListPager(ViewGroup parent) {
        final ViewPager listPager = (ViewPager) parent.findViewById(R2.id.list_pager);
        listPagerRef = new WeakReference<>(listPager);
        if(listPager != null) {
            listPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    bindRecyclerView(listPager);
                }
            });
        }
    }

    // Searches the view tree depth-first for the collapsing toolbar.
    private void bindCollapsingToolbar(ViewGroup parent) {
        if(parent instanceof CollapsingToolbarLayout) {
            toolbarRef = new WeakReference<>((CollapsingToolbarLayout) parent);
            return;
        }
        final int childCount = parent.getChildCount();
        // A direct child match ends the scan at that level, but a match found by recursion does
        // not stop the loop from scanning later siblings, which can replace it.
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            if(child instanceof CollapsingToolbarLayout) {
                toolbarRef = new WeakReference<>((CollapsingToolbarLayout) child);
                break;
            }
            if(child instanceof ViewGroup) {
                bindCollapsingToolbar((ViewGroup) child);
            }
        }
    }

    /**
     * Compares y with the list's bounds in the coordinator's coordinate space, both ends
     * inclusive; false when the coordinator or list is not bound.
     */
    private boolean isInRecyclerScope(float y) {
        if(coordinatorRef != null && coordinatorRef.get() != null) {
            if(recyclerRef != null && recyclerRef.get() != null) {
                final CoordinatorLayout coordinatorLayout = coordinatorRef.get();
                final Rect rect = new Rect();
                // bounds of the recycler view inside the coordinator
                androidx.coordinatorlayout.widget.ViewGroupUtils.getDescendantRect(coordinatorLayout, recyclerRef.get(), rect);
                Log.d("inNestedRecyclerScope", "rect = " + rect);
                return y >= rect.top && y <= rect.bottom;
            }
            return false;
        }
        return false;
    }

    /**
     * Y of the most recent down or pointer-down event in intercepts, used to measure travel on
     * release.
     */
    private int downY;
    /**
     * Always returns false, so it only observes events and never takes them. On release it starts
     * a collapsing fling only when the touch stayed in the calendar's range, travelled past touch
     * slop, the pager is idle, the motion is mostly vertical and upward, the touch is not above
     * the coordinator, the calendar is not mid-resize, and the offset lies strictly above the
     * collapsed end and at or below 0 (between -600 and 0 for content 700 and cell 100). Otherwise
     * a release slower than the minimum fling velocity snaps.
     */
    @Override
    public boolean intercepts(MotionEvent ev) {
        Log.d("onDispatch", "parentTop = " + coordinatorRef.get().getTop());
        Log.d("onDispatch", "inCalendarScope = " + isInCalendarScope(ev.getY() + 0.5f));
        final int pointerIndex;
        trackVelocity(ev);
        pointerIndex = ev.getActionIndex();

        final int action = ev.getActionMasked();

        switch (action) {
            case MotionEvent.ACTION_POINTER_DOWN:
                downY = (int) (ev.getY(pointerIndex) + 0.5f);
                flinging = false;
                break;
            case MotionEvent.ACTION_DOWN:
                // A new gesture clears leftover fling velocity and stops any header fling still
                // running.
                pendingVelocity = 0;
                downY = (int) (ev.getY() + 0.5f);
                Log.d("CalendarFlingTest", "down = " + downY);
                getScroller().forceFinished(true);
                Log.d("CalendarFlingFinished", "forceFinished");
                flinging = false;
                break;
            case MotionEvent.ACTION_UP:
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                pendingVelocity = velocityTracker.getYVelocity();
                final float xVelocity = velocityTracker.getXVelocity();
                final int y = (int) (ev.getY() + 0.5f);
                Log.d("CalendarFlingTest", "up = " + y);
                final int disY = Math.abs(y - downY);
                final int yOffset = getTopAndBottomOffset();
                Log.d("CalendarFlingTest", "offset = " + getTopAndBottomOffset());
                Log.d("CalendarFlingTest", "aboveNestedChildOffset(y) = " + isAboveNestedChild(y));
                Log.d("CalendarFlingTest", "xVelocity = " + xVelocity);
                Log.d("CalendarFlingTest", "dispatchYVelocity = " + pendingVelocity);
                Log.d("CalendarFlingTest", "disY = " + disY);
                Log.d("CalendarFlingTest", "calendarPagerState = " + calendarPagerState);
                Log.d("CalendarFlingTest", "getCalendarCellHeight = " + getCalendarCellHeight2());
                Log.d("CalendarFlingTest", "getCalendarViewCurrentContentHeight = " + getCalendarViewContentHeight());
                Log.d("CalendarFlingTest", "getTopAndBottomOffset = " + getTopAndBottomOffset());
                final float y2 = ev.getY();

                boolean inCalendarScope = isInCalendarScope(y2 + 0.5f);

                if(inCalendarScope && disY > touchSlop) {
                    if (calendarPagerState == ViewPager.SCROLL_STATE_IDLE
                            && Math.abs(pendingVelocity) > Math.abs(xVelocity)
                            && !isAboveNestedChild(y)
                            && pendingVelocity < 0
                            && getCalendarContentHeight2() == getCalendarViewContentHeight()
                            && yOffset > getCalendarCellHeight2() - getCalendarViewContentHeight()
                            && yOffset <= 0) {
                        Log.d("CalendarFlingFinished", "startFling");
                        scrollState = STATE_SETTLING;
                        if(settleAnimator != null && settleAnimator.isRunning()) {
                            settleAnimator.cancel();
                        }
                        flingHeader(coordinatorRef.get(), appBarRef.get(), -(getCalendarContentHeight2() - getCalendarCellHeight2()), 0,  pendingVelocity);
                        flinging=  true;
                    }else if(Math.abs(pendingVelocity) < minFlingVelocity) {
                        Log.d("CalendarFlingFinished", "snapAppbar");
                        snapIfNeeded();
                    }
                }else if(Math.abs(pendingVelocity) < minFlingVelocity) {
                    snapIfNeeded();
                }
                Log.d("CalendarFlingFinished", "-----------------------------------------------------");
                recycleVelocityTracker();
                break;
        }
        return false;
    }

    /**
     * True when y lies above the coordinator's top edge within its parent; false when no
     * coordinator is bound.
     */
    private boolean isAboveNestedChild(int y) {
        if(coordinatorRef != null && coordinatorRef.get() != null) {
            final int coorDinatorTop = coordinatorRef.get().getTop();
            Log.d("aboveNestedChildOffset", "aboveNestedChildOffset top:" + coorDinatorTop);
            Log.d("aboveNestedChildOffset", "aboveNestedChildOffset y:" + y);
            final boolean aboveNestedChild = coorDinatorTop > y;
            return aboveNestedChild;
        }
        return false;
    }

    private boolean flinging = true;
    /**
     * Returns false when no coordinator is bound.
     */
    private boolean isInCalendarScope(float offset) {
        if(coordinatorRef != null && coordinatorRef.get() != null) {
            final int top = coordinatorRef.get().getTop();
            final int calendarTop = getTopAndBottomOffset();
            final int calendarBottom = calendarTop + getCalendarViewContentHeight();
            // The range runs from top to top plus getTopAndBottomOffset() plus the current content height. With top
            // 200, getTopAndBottomOffset() returning -300 and content 720, it is 200 to 620, with both ends inclusive.
            return offset >= top && offset <=  top + calendarBottom;
        }
        return false;
    }

    /**
     * The calendar's current, possibly mid-animation, content height truncated to whole pixels; 0
     * when no calendar is bound.
     */
    private int getCalendarViewContentHeight() {
        if(calendarViewRef != null && calendarViewRef.get() != null) {
            return (int) calendarViewRef.get().getCurrentContentHeight();
        }
        return 0;
    }

    @Override
    public void refresh() {

    }

    /**
     * The calendar's initial full content height. It is 0 when no calendar is bound, which makes
     * both minimum height updates skip their work.
     */
    int getCalendarContentHeight2() {
        if(calendarViewRef != null && calendarViewRef.get() != null) {
            return calendarViewRef.get().getCalendarContentInitHeight();
        }
        return 0;
    }

    /**
     * Height of one calendar row in pixels, read from the dimension resource; 0 before a
     * coordinator is bound.
     */
    private int getCalendarCellHeight2() {
        if(coordinatorRef != null && coordinatorRef.get() != null) {
            return coordinatorRef.get().getResources().getDimensionPixelSize(R2.dimen.calendar_cell_height);
        }
        return 0;
    }

    /**
     * Coordinator height less the top bar height difference, e.g. 1700 - 100 = 1600; 0 before a
     * coordinator is bound.
     */
    private int getParentHeight2() {
        if(coordinatorRef != null && coordinatorRef.get() != null) {
            final int finalHeight = coordinatorRef.get().getHeight();
            Log.d("getMonPagerFinalHeight", "finalHeight = " + finalHeight);
            return finalHeight - getTopBarHeightDiff();
        }
        return 0;
    }

    /**
     * Forwards its argument unchanged to the bridge as the new offset.
     */
    @Override
    public boolean setTopAndBottomOffset(int duration) {
        Log.d("AnimateFinish", "value3 = " + duration);
        return super.setTopAndBottomOffset(duration);
    }


    /**
     * Normal top bar height minus its minimum height, truncated to whole pixels; with 64.5 and 48
     * it gives 16.
     */
    private int getTopBarHeightDiff() {
        if(coordinatorRef != null && coordinatorRef.get() != null) {
            final Resources resources = coordinatorRef.get().getResources();
            final float topMinHeight = resources.getDimension(R2.dimen.top_bar_min_height);
            final float topNormalHeight = resources.getDimension(R2.dimen.top_bar_normal_height);
            return (int) (topNormalHeight - topMinHeight);
        }
        return 0;
    }

    /**
     * Last scroll state reported by the calendar pager.
     */
    private int calendarPagerState;

    /**
     * All touch events the coordinator hands to this behavior go through onInterceptTouch.
     */
    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        return onInterceptTouch(parent, child, ev);
    }

    private int minFlingVelocity;

    /**
     * Replaces any earlier listener; null turns off forwarding of pending fling velocity.
     */
    public void setFlingListener(FlingListener flingListener) {
        this.flingListener = flingListener;
    }
}
