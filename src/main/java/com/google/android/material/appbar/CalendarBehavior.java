/*
 * Drives an AppBarLayout that hosts a paged calendar, moving its offset between fully expanded
 * (offset 0) and collapsed to a single cell row, and switching the calendar between month and week
 * mode at those two ends. Collaborating views (coordinator, outer CalendarCoordinatorLayout,
 * collapsing toolbar, calendar pager, list pager and its current RecyclerView) are found lazily
 * during layoutDependsOn and layoutChild and held only through weak references. Touches reach it
 * along two paths: intercepts() gets events forwarded by the outer root layout and decides on
 * release whether to fling or snap, while onInterceptTouchEvent and the nested scroll and fling
 * callbacks handle drags on the app bar and the list. currentState links these paths: a fling ends
 * in onFlingFinished, which snaps, and a snap runs on mOffsetAnimator and returns to idle when it
 * ends. Sitting in this package lets the class reach package-private members of the base behavior,
 * such as scroller and onFlingFinished.
 */
package com.google.android.material.appbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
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

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.math.MathUtils;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.wm.calendar.R;
import com.wm.calendar.component.CalendarCoordinatorLayout;
import com.wm.calendar.component.CalendarPagerAdapter;
import com.wm.calendar.component.CalendarViewPager;
import com.wm.calendar.component.ListPagerAdapter;
import com.wm.calendar.view.CalendarParasiteView;
import com.wm.calendar.view.CalendarView;

import com.wm.calendar.model.CalendarTypes;
import androidx.coordinatorlayout.widget.ViewGroupUtils;
import com.google.android.material.animation.AnimationUtils;

import java.lang.ref.WeakReference;
import java.util.Collection;

/**
 * Registers itself as the app bar offset listener, the calendar scroll listener, the calendar
 * pager refresh listener and the root layout touch interceptor; each registration happens in the
 * find helpers or in layoutDependsOn.
 */
@Deprecated
@SuppressWarnings({ "unused", "FieldCanBeLocal" })
public class CalendarBehavior extends AppBarLayout.Behavior
        implements AppBarLayout.OnOffsetChangedListener, CalendarView.OnScrollListener,
        CalendarViewPager.Refreshable,
        CalendarCoordinatorLayout.TouchInterceptor {
    // currentState holds one of these. STATE_IDLE lets onStopNestedScroll snap. STATE_FLING makes
    // onFlingFinished snap when the scroller stops. STATE_ANIMATE marks a snap in progress, and
    // the animator's end listener clears it back to idle.
    public static final int STATE_IDLE = 1;
    public static final int STATE_FLING = 2;
    public static final int STATE_ANIMATE = 3;

    // Used in milliseconds by both the snap animator and the bottom bar animator;
    // animateOffsetWithDuration also uses it as an upper cap through Math.min.
    private static final int MAX_OFFSET_ANIMATION_DURATION = 1000;

    // Weak references keep the behavior from holding views alive. Each field is looked up again
    // whenever it or its referent is null.
    private WeakReference<AppBarLayout> appbar;
    private WeakReference<CoordinatorLayout> parentView;
    private WeakReference<CollapsingToolbarLayout> toolBarLayout;
    private WeakReference<AppBarLayout> topAppbar;
    private WeakReference<CalendarViewPager> calendarPager;
    private WeakReference<CalendarView> calendarView;
    private WeakReference<CalendarParasiteView> topRow;
    // True while the last offset seen in onOffsetChanged was 0. Month and week switching only
    // happens when it is false, and setToolbarMinHeight only writes while it is true.
    private boolean resize = true;
    // 1 once the bar has returned to offset 0 (month mode); 2 once it has reached the collapse
    // offset (week mode), as set in onOffsetChanged.
    private int expandState = 1;

    private WeakReference<RecyclerView> recycler;
    private WeakReference<ViewPager> listPager;
    private OnResizeProgressListener resizeProgressListener;
    // Last value written by the bottom bar animator, which runs between 0 and 1.
    private float bottomRatio = 1;

    private OnFlingFinishCallback callback;
    // Cleared on every down or pointer down in intercepts; set again only after intercepts starts
    // a collapse fling.
    private boolean willAnimate = true;
    private int currentState = STATE_IDLE;

    private ValueAnimator mOffsetAnimator;

    // These three come from ViewConfiguration in the constructor and are scaled to the screen
    // density, in pixels per second and pixels.
    private int mMaxFlingVelocity;
    private int mMinFlingVelocity;
    private int mTouchSlop;

    private VelocityTracker mVelocityTracker;
    // Rounded Y of the last down, pointer down or move that reached onInterceptTouchEvent.
    private int mLastTouchY;
    // Last scroll state reported by the calendar pager; intercepts only starts a collapse fling
    // while it is SCROLL_STATE_IDLE, so horizontal paging isn't mistaken for a collapse gesture.
    private int calendarPagerState;

    // Created on first use in animateBottomBar and reused afterwards.
    ValueAnimator bottomBarAnimator;
    ValueAnimator slidingAnimator;

    private WeakReference<CalendarCoordinatorLayout> rootParent;
    // Rounded Y at the down or pointer down seen by intercepts; on release it is compared with the
    // up position against the touch slop.
    private int dispathLastTouchY;

    // Invoked from onOffsetChanged when the bar reaches offset 0 while dispatchYVelocity is
    // positive, with that velocity.
    public interface OnFlingFinishCallback {
        void onCalendarFlingFinish(float velocity);
    }

    // Receives the calendar's height ratio from onScrollProgress and each animated bottom bar
    // value from animateBottomBar.
    public interface OnResizeProgressListener {
        void onResize(float size);
    }

    public void setOnFlingFinishCallback(OnFlingFinishCallback callback) {
        this.callback = callback;
    }

    public void setOnResizeProgressListener(OnResizeProgressListener resizeProgressListener) {
        this.resizeProgressListener = resizeProgressListener;
    }

    // Replaces the base behavior's scroller with one that uses an accelerate-decelerate curve and
    // a very small friction, so a fling travels far before the scroller stops on its own.
    public CalendarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context, new AccelerateDecelerateInterpolator());
        scroller.setFriction(0.002f);
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        mTouchSlop = configuration.getScaledTouchSlop();
    }

    // Offset writes from flings, drags and the snap animator all pass through here; it only logs
    // before delegating.
    @Override
    public boolean setTopAndBottomOffset(int offset) {
        Log.d("AnimateFinish", "value3 = " + offset);
        return super.setTopAndBottomOffset(offset);
    }

    // Attached to the current list page's RecyclerView by findRecycler, which removes it first so
    // it is registered once per list; it only logs.
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            Log.d("FlingState", "newState = " + newState);
            Log.d("FlingState", "currentState = " + currentState);
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {

        }
    };

    // Tracks the calendar pager. When paging settles it requests a layout of the coordinator so
    // layoutChild runs again with the new page. A page selection looks up that page's calendar and
    // recomputes the toolbar minimum height.
    private ViewPager.SimpleOnPageChangeListener pagerListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
            super.onPageScrollStateChanged(state);
            calendarPagerState = state;
            Log.d("StateChanged", "state = " + state);
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                parentView.get().requestLayout();
            }
        }

        @Override
        public void onPageSelected(int position) {
            findCurrentCalendar();
            setToolbarMinHeight();
        }
    };

    // A selected list page replaces the cached list, because the old reference points at the
    // previous page.
    private ViewPager.SimpleOnPageChangeListener listPagerListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            if (parentView != null && parentView.get() != null) {
                findRecycler(parentView.get());
            }
        }
    };

    // Pixel difference between the normal and minimum top bar heights, truncated to int; 0 before
    // the coordinator is known. For example, a normal height of 56 and a minimum of 40 give 16.
    private int topBarOffset() {
        if (parentView != null && parentView.get() != null) {
            Resources resources = parentView.get().getResources();
            float minTopBar = resources.getDimension(R.dimen.top_bar_min_height);
            float normalTopBar = resources.getDimension(R.dimen.top_bar_normal_height);
            return (int) (normalTopBar - minTopBar);
        }
        return 0;
    }

    @Override
    public void refresh() {

    }

    // After the base layout, fills in any missing list or calendar reference. It then sets the
    // toolbar minimum height once, only while it is still 0 and both heights are known. Example: a
    // coordinator 1200 high with topBarOffset 40 gives getParentHeight 1160. With calendar content
    // 600 and cell 100, the minimum is 1160 - 600 + 100 + 40 = 700, so the collapsed bar keeps one
    // calendar row.
    @Override
    protected void layoutChild(CoordinatorLayout parent, AppBarLayout child, int layoutDirection) {
        super.layoutChild(parent, child, layoutDirection);
        if (recycler == null || recycler.get() == null) {
            findRecycler(parent);
        }
        if (calendarView == null || calendarView.get() == null) {
            findCurrentCalendar();
        }
        if (toolBarLayout != null && toolBarLayout.get() != null) {
            CollapsingToolbarLayout toolbarLayout = toolBarLayout.get();
            int toolbarMiniLimit = ViewCompat.getMinimumHeight(toolbarLayout);
            Log.d("setLayoutMinimumHeight", "minimumHeight = " + toolbarMiniLimit);
            Log.d("setLayoutMinimumHeight", "getParentHeight() = " + getParentHeight());
            Log.d("setLayoutMinimumHeight", "getCalendarContentHeight() = " + getCalendarContentHeight());
            Log.d("setLayoutMinimumHeight", "getCalendarCellHeight() = " + getCalendarCellHeight());
            if (toolbarMiniLimit == 0 && getCalendarContentHeight() != 0 && getParentHeight() != 0) {
                toolbarLayout.setMinimumHeight(getParentHeight() - getCalendarContentHeight() + getCalendarCellHeight() + topBarOffset());
            }
        }
    }

    // Only logs heights here; the coordinator reference is usually not set yet, so these calls
    // return 0.
    @Override
    public void onAttachedToLayoutParams(@NonNull CoordinatorLayout.LayoutParams params) {
        super.onAttachedToLayoutParams(params);
        Log.d("AttachedToLayout", "getParentHeight = " + getParentHeight());
        Log.d("AttachedToLayout", "getCalendarContentHeight = " + getCalendarContentHeight());
        Log.d("AttachedToLayout", "getCalendarContentHeight = " + getCalendarContentHeight());
    }

    // Used as a hook that the coordinator calls while resolving dependencies, to cache views and
    // register listeners. Each lookup runs only while its reference is empty, and the offset
    // listener is added once per app bar reference. The answer itself comes from the base
    // behavior.
    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, AppBarLayout child, View dependency) {
        if (appbar == null || appbar.get() == null) {
            appbar = new WeakReference<>(child);
            child.addOnOffsetChangedListener(this);
        }
        if (parentView == null || parentView.get() == null) {
            parentView = new WeakReference<>(parent);
        }
        if (rootParent == null || rootParent.get() == null) {
            findRootParent(parent);
        }
        if (toolBarLayout == null || toolBarLayout.get() == null) {
            findToolbarLayout(parent);
        }
        if (listPager == null || listPager.get() == null) {
            findListPager(parent);
        }
        if (calendarPager == null || calendarPager.get() == null) {
            findCalendarPager(parent);
        }
        return super.layoutDependsOn(parent, child, dependency);
    }

    // The reference may wrap null when no view has this id. The listener is removed before being
    // added, so repeated lookups don't register it twice.
    private void findListPager(ViewGroup parent) {
        ViewPager pager =  parent.findViewById(R.id.list_pager);
        listPager = new WeakReference<>(pager);
        if (pager != null) {
            pager.removeOnPageChangeListener(listPagerListener);
            pager.addOnPageChangeListener(listPagerListener);
        }
    }

    // Expects a view with this id to exist under the coordinator. Called only while the cached
    // pager reference is empty.
    private void findCalendarPager(ViewGroup parent) {
        CalendarViewPager pager = parent.findViewById(R.id.calendar_viewpager);
        calendarPager = new WeakReference<>(pager);
        pager.addOnPageChangeListener(pagerListener);
        pager.addRefreshListener(this);
    }

    // Only a CalendarCoordinatorLayout that is the coordinator's direct parent is used. Otherwise
    // rootParent stays null, intercepts is never registered, and onNestedPreFling skips the bottom
    // bar animation.
    private void findRootParent(CoordinatorLayout coordinatorLayout) {
        ViewParent parent = coordinatorLayout.getParent();
        if (parent instanceof CalendarCoordinatorLayout) {
            CalendarCoordinatorLayout rootLayout = (CalendarCoordinatorLayout) parent;
            this.rootParent = new WeakReference<>(rootLayout);
            rootLayout.addTouchInterceptor(this);
        }
    }

    // Forwards the ratio, not the content height, to the resize listener.
    @Override
    public void onScrollProgress(float contentHeight, float heightRatio) {
        Log.d("CalendarView", "height = " + contentHeight);
        if (resizeProgressListener != null) {
            resizeProgressListener.onResize(heightRatio);
        }
    }

    // Always returns false, so it only watches events and never takes them from the root layout. A
    // down resets the shared velocity, records the start Y and stops any scroller fling. An up
    // measures velocity in pixels per second, capped at the maximum fling velocity, and then
    // either starts a collapse fling or snaps. Release of the velocity tracker happens on up.
    @Override
    public boolean intercepts(MotionEvent ev) {
        Log.d("onDispatch", "parentTop = " + parentView.get().getTop());
        Log.d("onDispatch", "inCalendarScope = " + inCalendarScope(ev.getY() + 0.5f));
        acquireVelocityTracker(ev);
        final int pointerIndex = ev.getActionIndex();
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            dispatchYVelocity = 0;
            dispathLastTouchY = (int) (ev.getY() + 0.5f);
            Log.d("CalendarFlingTest", "down = " + dispathLastTouchY);
            scroller.forceFinished(true);
            Log.d("CalendarFlingFinished", "forceFinished");
            willAnimate = false;
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            dispathLastTouchY = (int) (ev.getY(pointerIndex) + 0.5f);
            willAnimate = false;
            break;
        case MotionEvent.ACTION_UP: {
            // Units of 1000 give velocity in pixels per second. A negative Y velocity means the
            // finger moved up.
            mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
            dispatchYVelocity = mVelocityTracker.getYVelocity();
            float xVelocity = mVelocityTracker.getXVelocity();
            int y = (int) (ev.getY() + 0.5f);
            Log.d("CalendarFlingTest", "up = " + y);
            int disY = Math.abs(y - dispathLastTouchY);
            Log.d("CalendarFlingTest", "offset = " + getTopAndBottomOffset());
            Log.d("CalendarFlingTest", "aboveNestedChildOffset(y) = " + aboveNestedChildOffset(y));
            Log.d("CalendarFlingTest", "xVelocity = " + xVelocity);
            Log.d("CalendarFlingTest", "dispatchYVelocity = " + dispatchYVelocity);
            Log.d("CalendarFlingTest", "disY = " + disY);
            Log.d("CalendarFlingTest", "calendarPagerState = " + calendarPagerState);
            Log.d("CalendarFlingTest", "getCalendarCellHeight = " + getCalendarCellHeight());
            Log.d("CalendarFlingTest", "getCalendarViewCurrentContentHeight = " + getCalendarViewCurrentContentHeight());
            Log.d("CalendarFlingTest", "getTopAndBottomOffset = " + getTopAndBottomOffset());
            // The travel distance is taken from the down position. A release within the touch
            // slop, or outside the visible calendar, only snaps when it is also slower than the
            // minimum fling velocity.
            if (inCalendarScope(ev.getY() + 0.5f) && disY > mTouchSlop) {
                // An upward vertical swipe on the fully expanded calendar, while the pager is idle, collapses it by fling
                if (calendarPagerState == ViewPager.SCROLL_STATE_IDLE
                        && Math.abs(dispatchYVelocity) > Math.abs(xVelocity)
                        && !aboveNestedChildOffset(y)
                        && dispatchYVelocity < 0
                        && getCalendarContentHeight() == getCalendarViewCurrentContentHeight()
                        && getTopAndBottomOffset() > getCalendarCellHeight() - getCalendarViewCurrentContentHeight()
                        && getTopAndBottomOffset() <= 0) {
                    Log.d("CalendarFlingFinished", "startFling");
                    currentState = STATE_FLING;
                    if (mOffsetAnimator != null && mOffsetAnimator.isRunning()) {
                        mOffsetAnimator.cancel();
                    }
                    // The fling is clamped between -(content - cell) and 0. With content 600 and
                    // cell 100 the bar can travel up to offset -500, which leaves one row showing;
                    // onFlingFinished then snaps it.
                    fling(parentView.get(), (AppBarLayout) appbar.get(),
                            -(getCalendarContentHeight() - getCalendarCellHeight()), 0, dispatchYVelocity);
                    willAnimate = true;
                } else if (Math.abs(dispatchYVelocity) < mMinFlingVelocity) {
                    Log.d("CalendarFlingFinished", "snapAppbar");
                    snapIfNeed();
                }
            } else if (Math.abs(dispatchYVelocity) < mMinFlingVelocity) {
                snapIfNeed();
            }
            Log.d("CalendarFlingFinished", "-----------------------------------------------------");
            releaseVelocityTracker();
            break;
        }
        default:
            break;
        }
        return false;
    }

    // Computes the same start test as the app bar behavior only to cancel a running snap when a
    // vertical nested scroll begins. The returned answer comes from the base class, which always
    // receives TYPE_NON_TOUCH whatever type was passed in.
    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout parent, @NonNull AppBarLayout child,
            @NonNull View directTargetChild, @NonNull View target, int nestedScrollAxes, int type) {
        Log.d("CalendarIntercept", "onStartNestedScroll");
        boolean started = (nestedScrollAxes & View.SCROLL_AXIS_VERTICAL) != 0 &&
                child.hasScrollableChildren() &&
                parent.getHeight() - directTargetChild.getHeight() <= child.getHeight();
        if (started && mOffsetAnimator != null) {
            mOffsetAnimator.cancel();
        }
        return super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes,
                ViewCompat.TYPE_NON_TOUCH);
    }

    // True only when every bit of check is set. For example, flags of SCROLL alone fail a check of
    // SCROLL | SNAP.
    private static boolean checkFlag(final int flags, final int check) {
        return (flags & check) == check;
    }

    private void synchronizeCalendarState() {
    }

    // Ignores calls while a run is in progress, so the first direction wins until it ends. The
    // update listener calls resizeProgressListener without a null check; onNestedPreFling only
    // calls this after confirming the listener is set.
    private void animateBottomBar(float from, float to) {
        if (bottomBarAnimator != null && bottomBarAnimator.isRunning()) {
            return;
        }
        if (bottomBarAnimator == null) {
            bottomBarAnimator = new ValueAnimator();
            bottomBarAnimator.setInterpolator(AnimationUtils.FAST_OUT_SLOW_IN_INTERPOLATOR);
            bottomBarAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    Log.d("animateBottomBar", "curr = " + animator.getAnimatedValue());
                    resizeProgressListener.onResize((Float) animator.getAnimatedValue());
                    bottomRatio = (float) animator.getAnimatedValue();
                }
            });
        } else {
            bottomBarAnimator.cancel();
        }
        bottomBarAnimator.setDuration(MAX_OFFSET_ANIMATION_DURATION);
        bottomBarAnimator.setFloatValues(from, to);
        bottomBarAnimator.start();
    }

    // Applies the mode to the calendar pager's adapter; nothing happens without a pager or an
    // adapter.
    private void switchCalendarMode(CalendarTypes.ViewMode mode) {
        if (calendarPager != null && calendarPager.get() != null) {
            ViewPager viewPager = calendarPager.get();
            CalendarPagerAdapter adapter = (CalendarPagerAdapter) viewPager.getAdapter();
            if (adapter != null) {
                adapter.getCalendarView(viewPager.getCurrentItem()).getRow();
                adapter.setCalendarType(mode);
            }
        }
    }

    // Order matters here: the mode checks read resize from the previous call before it is updated
    // below, so a switch happens only when the bar has actually left offset 0.
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

        if (expandState != 2 && !resize &&
                toolBarLayout != null && toolBarLayout.get() != null) {
            // Example: a minimum height of 700, getParentHeight 1160 and topBarOffset 40 give 700
            // - 1160 - 40 = -500, which equals -(content - cell). Week mode starts exactly when
            // the bar reaches the fully collapsed offset.
            int collapseHeight =(ViewCompat.getMinimumHeight(toolBarLayout.get())) - getParentHeight() - topBarOffset();
            if (collapseHeight == verticalOffset) {
                expandState = 2;
                Log.d("ConOffsetChanged", "close");
                switchCalendarMode(CalendarTypes.ViewMode.WEEK);
            }
        }
        if (expandState != 1 && !resize && verticalOffset == 0) {
            expandState = 1;
            switchCalendarMode(CalendarTypes.ViewMode.MONTH);
        }

        // Parasite rows move by the positive distance the bar has travelled up.
        translateTopRows(-verticalOffset);

        resize = verticalOffset == 0;
        if (calendarView != null && calendarView.get() != null) {
            // The calendar's own scrolling is allowed only while the bar is fully expanded.
            calendarView.get().setEnableScroll(verticalOffset == 0);
        }
        // Fires once per positive velocity, meaning a downward fling toward expanding, and then
        // clears it, so later offset-0 events don't repeat the callback.
        if (callback != null && verticalOffset == 0) {
            if (dispatchYVelocity > 0) {
                callback.onCalendarFlingFinish(dispatchYVelocity);
                dispatchYVelocity = 0;
            }
        }
    }

    // Moves every cached parasite view of the calendar adapter, not only the current page's view,
    // so pages swiped in line up with the bar.
    private void translateTopRows(int offset) {
        if (calendarPager != null && calendarPager.get() != null) {
            Log.d("translateTopRows", "translationY = " + offset);
            CalendarPagerAdapter adapter = (CalendarPagerAdapter) calendarPager.get().getAdapter();
            if (adapter != null) {
                for (CalendarParasiteView parasiteView : adapter.getParasiteViews().values()) {
                    Log.d("PtranslationY", "parasite = " + parasiteView);
                    parasiteView.updateTranslationY(offset);
                }
            }
        }
    }

    // Flings faster than 5000 px/s animate the bottom bar ratio: upward content flings toward 1
    // and downward toward 0, skipped when the ratio is already there. The nested velocity is then
    // negated to match the touch convention in intercepts, where negative means upward. An upward
    // fling always drives the bar; a downward one does so only when the list is at its top,
    // otherwise the state returns to idle so onStopNestedScroll can snap.
    @Override
    public boolean onNestedPreFling(@NonNull CoordinatorLayout coordinatorLayout, @NonNull AppBarLayout child,
            @NonNull View target, float velocityX, float velocityY) {
        Log.d("onNestedPreFling", "velocityY = " + velocityY);
        if (resizeProgressListener != null && rootParent != null && rootParent.get() != null) {
            float tabLayoutTranslationYRatio = rootParent.get().getTabLayoutTranslationYRatio();
            if (tabLayoutTranslationYRatio != 1 && velocityY > 5000) {
                animateBottomBar(0, 1);
            } else if (tabLayoutTranslationYRatio != 0 && velocityY < -5000) {
                animateBottomBar(1, 0);
            }
        }
        if (mOffsetAnimator != null && mOffsetAnimator.isRunning()) {
            Log.d("onNestedPreFling", "cancel animate");
            Log.d("onNestedPreFling", "-------------------------------------------------- ");
            mOffsetAnimator.cancel();
        }
        dispatchYVelocity = -velocityY;

        if ((velocityY < 0 && recyclerInTop()) || velocityY > 0) {
            flingY(dispatchYVelocity);
        } else {
            currentState = STATE_IDLE;
        }
        return super.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY);
    }

    // Flings between the collapsed offset -(content - cell) and 0. This relies on both the
    // coordinator and app bar references already being set.
    void flingY(float velocityY) {
        currentState = STATE_FLING;
        int finalY = -(getCalendarContentHeight() - getCalendarCellHeight());
        int miniY = 0;
        fling(parentView.get(), (AppBarLayout) appbar.get(), finalY, miniY, velocityY);
    }

    // True only when the first list item is fully visible; false when no list is known. Any layout
    // manager other than LinearLayoutManager throws.
    private boolean recyclerInTop() {
        if (recycler != null && recycler.get() != null) {
            RecyclerView recyclerView = recycler.get();
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                return linearLayoutManager.findFirstCompletelyVisibleItemPosition()==0;
            } else {
                throw new IllegalStateException("must be LinearLayoutManager!");
            }
        }
        return false;
    }

    // Signed vertical velocity in pixels per second, shared by intercepts, onNestedPreFling and
    // onOffsetChanged; negative means upward.
    private float dispatchYVelocity;

    // Uses the same formula as layoutChild but overwrites an existing minimum height. It is
    // skipped while the bar is away from offset 0 or while either height is still 0.
    public void setToolbarMinHeight() {
        if (toolBarLayout != null && toolBarLayout.get() != null) {
            CollapsingToolbarLayout toolbarLayout = toolBarLayout.get();
            int toolbarMiniLimit = ViewCompat.getMinimumHeight(toolbarLayout);
            Log.d("setMinimumHeight", "minimumHeight = " + toolbarMiniLimit);
            Log.d("setMinimumHeight", "getParentHeight() = " + getParentHeight());
            Log.d("setMinimumHeight", "getCalendarContentHeight() = " + getCalendarContentHeight());
            Log.d("setMinimumHeight", "getCalendarCellHeight() = " + getCalendarCellHeight());
            if (getCalendarContentHeight() != 0 && getParentHeight() != 0) {
                Log.d("setMinimumHeight", "setMinimumHeight = " + (getParentHeight() - getCalendarContentHeight() + getCalendarCellHeight()));
                if (resize) {
                    toolbarLayout.setMinimumHeight(
                            getParentHeight() - getCalendarContentHeight() + getCalendarCellHeight() + topBarOffset());
                }
            }
        }
    }

    // Replaces the base pre-scroll entirely. Downward scrolls move the bar only while the list's
    // scroll offset is 0, so the list returns to its top first. Upward scrolls move it within
    // [-upNestedPreScrollRange, 0] and are skipped when that range is 0. Whatever the bar absorbs
    // is written to consumed[1], and the list receives the rest.
    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy,
            int[] consumed, int type) {
        Log.d("CalendarIntercept", "onNestedPreScroll");
        if (dy != 0) {
            int min, max;
            if (dy < 0) {
                // We're scrolling down
                min = -child.getTotalScrollRange();
                max = min + child.getDownNestedPreScrollRange();
                if (getRecyclerScrollDis() == 0) {
                    consumed[1] = scroll(coordinatorLayout, child, dy, min, max);
                }
            } else {
                // We're scrolling up
                min = -child.getUpNestedPreScrollRange();
                if (min != 0) {
                    consumed[1] = scroll(coordinatorLayout, child, dy, min, 0);
                }
            }
        }
    }

    // Returns 0 when no list is known, which lets a downward pre-scroll move the bar.
    private float getRecyclerScrollDis() {
        if (recycler != null && recycler.get() != null) {
            RecyclerView recyclerView = recycler.get();
            return recyclerView.computeVerticalScrollOffset();
        }
        return 0;
    }

    // intercepts and onInterceptTouchEvent both feed this one tracker. It is created on first use
    // and released on up, and also on cancel in onInterceptTouchEvent.
    private VelocityTracker acquireVelocityTracker(final MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        return mVelocityTracker;
    }

    // Intercept decision that carries across the events of one gesture; a down resets it to true.
    private boolean intercept;

    // On a move it stops intercepting for a downward drag while fully expanded, while the calendar
    // view is scrolling itself, or when the touch lies over the list. Otherwise it intercepts.
    // When the flag is true the result comes from the base behavior, which may still decline; when
    // false it returns false.
    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        int action;
        VelocityTracker vt = acquireVelocityTracker(ev);
        final int pointerIndex = ev.getActionIndex();
        // This local shadows the field, so velocities measured here never reach onOffsetChanged or
        // the fling callback.
        float dispatchYVelocity = 0;
        action = ev.getActionMasked();
        Log.d("CalendarIntercept", "action = " + MotionEvent.actionToString(ev.getAction()));
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            intercept = true;
            mLastTouchY = (int) (ev.getY() + 0.5f);
            if (mOffsetAnimator != null && mOffsetAnimator.isRunning()) {
                Log.d("CancelAnimation", "cancel ");
                Log.d("CancelAnimation", "-------------------------------------------------- ");
                mOffsetAnimator.cancel();
            }
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            mLastTouchY = (int) (ev.getY(pointerIndex) + 0.5f);
            break;
        case MotionEvent.ACTION_MOVE:
            vt.computeCurrentVelocity(1000, mMaxFlingVelocity);
            dispatchYVelocity = vt.getYVelocity();
            int y = (int) (ev.getY(pointerIndex) + 0.5f);
            if (dispatchYVelocity > 0 && getTopAndBottomOffset() == 0) {
                intercept = false;
            } else if (calendarView != null && calendarView.get() != null && calendarView.get().isScrolling()) {
                intercept = false;
            } else {
                if (inNestedRecyclerScope(y)) {
                    intercept = false;
                } else {
                    intercept = true;
                }
            }
            float xVelocity = vt.getXVelocity();
            int topAndBottomOffset = getTopAndBottomOffset();
            mLastTouchY = (int) (ev.getY() + 0.5f);
            Log.d("CalendarIntercept", "getCalendarContentHeight()-getCalendarCellHeight() = " + (getCalendarContentHeight() - getCalendarCellHeight()));
            Log.d("CalendarIntercept", "topAndBottomOffset = " + topAndBottomOffset);
            Log.d("CalendarIntercept", "dispatchYVelocity = " + dispatchYVelocity);
            Log.d("CalendarIntercept", "xVelocity = " + xVelocity);
            Log.d("CalendarIntercept", "intercept = " + intercept);
            Log.d("CalendarIntercept", "--------------------------------------------");
            break;
        case MotionEvent.ACTION_POINTER_UP:
            break;
        case MotionEvent.ACTION_UP:
            vt.computeCurrentVelocity(1000, mMaxFlingVelocity);
            Log.d("FlingTest", "yv = " + vt.getYVelocity());
            Log.d("FlingTest", "offset = " + getTopAndBottomOffset());
            synchronizeCalendarState();
            releaseVelocityTracker();
            break;
        case MotionEvent.ACTION_CANCEL:
            releaseVelocityTracker();
            intercept = false;
            break;
        default:
            break;
        }
        if (intercept) {
            return super.onInterceptTouchEvent(parent, child, ev);
        }
        return intercept;
    }

    // Current, possibly shrunken, content height of the current calendar, truncated to int; 0
    // without a calendar.
    private int getCalendarViewCurrentContentHeight() {
        if (calendarView != null && calendarView.get() != null) {
            return (int) calendarView.get().getCurrentContentHeight();
        }
        return 0;
    }

    // Initial full content height of the current calendar. Its equality with the current height in
    // intercepts means the calendar hasn't shrunk.
    int getCalendarContentHeight() {
        if (calendarView != null && calendarView.get() != null) {
            return calendarView.get().getCalendarContentInitHeight();
        }
        return 0;
    }

    // Snaps only when the fling was started here (STATE_FLING). The scroller is forced to stop
    // first so its state agrees with the snap.
    @Override
    void onFlingFinished(CoordinatorLayout parent, AppBarLayout layout) {
        Log.d("AnimateFinish", "value2 = flingfinish");
        Log.d("AnimateFinish", "currentState = " + currentState);
        Log.d("CalendarFlingFinished", "onFlingFinished");
        if (currentState == STATE_FLING) {
            scroller.forceFinished(true);
            Log.d("FinalFling", "final = " + scroller.getFinalY());
            snapIfNeed();
        }
    }

    // Snaps to either the fully expanded calendar or a single visible row, whichever is nearer
    private void snapIfNeed() {
        if (appbar != null && appbar.get() != null) {

            AppBarLayout abl = appbar.get();

            // Example: with cell 100 and current content 600, bottom is -500 and center is -250.
            // Offset -300 lies below center and snaps to -500, while offset -200 snaps back to 0.
            // Integer division rounds the center toward zero.
            int topDis = getTopAndBottomOffset();
            currentState = STATE_ANIMATE;
            int calendarCellHeight = getCalendarCellHeight();
            int calendarViewCurrentContentHeight = getCalendarViewCurrentContentHeight();
            int top = 0;
            int bottom = calendarCellHeight - calendarViewCurrentContentHeight;
            int p = bottom + top;
            int center = p / 2;
            int topBottom = appbar.get().getTop();
            Log.d("snapIfNeed", "FinalY = " + scroller.getFinalY());
            Log.d("snapIfNeed", "center = " + center);
            Log.d("snapIfNeed", "top = " + topBottom);
            Log.d("snapIfNeed", "getCalendarViewCurrentContentHeight = " + getCalendarViewCurrentContentHeight());
            int finalOffset = topDis < center ? bottom : 0;
            Log.d("snapIfNeed", "finalOffset = " + finalOffset);
            Log.d("snapIfNeed", "TopAndBottomOffset = " + getTopAndBottomOffset());
            Log.d("snapIfNeed", "--------------------------------------------------------------");
            // Always runs for the full maximum duration, whatever the distance.
            animateOffsetWithDuration(parentView.get(), appbar.get(), finalOffset, MAX_OFFSET_ANIMATION_DURATION);
        }
    }

    // Snaps by the app bar children's scroll flags instead of the calendar's row geometry.
    private void snapAppbar() {
        if (appbar != null && appbar.get() != null) {
            AppBarLayout abl = appbar.get();
            int topDis = getTopAndBottomOffset();
            currentState = STATE_ANIMATE;
            snapToChildIfNeeded(parentView.get(), abl);
        }
    }

    // Finds the child that spans the current offset. If it has both scroll and snap flags, it
    // picks the nearer of its top and bottom edges, adjusted by the top inset for the last child,
    // by the minimum height for exit-until-collapsed, or by the enter-always seam. The result is
    // clamped to [-totalScrollRange, 0]. Example: a child spanning 0 to 600 with minimum height
    // 100 and exit-until-collapsed gives snapBottom -500. At offset -300, below the midpoint -250,
    // it snaps to -500.
    private void snapToChildIfNeeded(CoordinatorLayout coordinatorLayout, AppBarLayout appBarLayout) {
        final int offset = getTopBottomOffsetForScrollingSibling();
        final int offsetChildIndex = getChildIndexOnOffset(appBarLayout, offset);

        if (offsetChildIndex >= 0) {
            final View offsetChild = appBarLayout.getChildAt(offsetChildIndex);
            final int flags = ((AppBarLayout.LayoutParams) offsetChild.getLayoutParams()).getScrollFlags();

            if (checkFlag(flags, AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP)) {
                int snapTop = -offsetChild.getTop();
                int snapBottom = -offsetChild.getBottom();

                if (offsetChildIndex == appBarLayout.getChildCount() - 1) {
                    // If this is the last child, we need to take the top inset into account
                    snapBottom += appBarLayout.getTopInset();
                }

                if (checkFlag(flags, AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED)) {
                    // If the view is set only exit until it is collapsed, we'll abide by that
                    snapBottom += ViewCompat.getMinimumHeight(offsetChild);
                } else if (checkFlag(flags, AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS)) {
                    // An enter-always child has two states split at its minimum height. We
                    // select the state and check against that below.
                    int seam = snapBottom + ViewCompat.getMinimumHeight(offsetChild);
                    if (offset < seam) {
                        snapTop = seam;
                    } else {
                        snapBottom = seam;
                    }
                }

                final int newOffset = offset < (snapBottom + snapTop) / 2 ? snapBottom : snapTop;
                animateOffsetTo(
                        coordinatorLayout,
                        appBarLayout,
                        MathUtils.clamp(newOffset, -appBarLayout.getTotalScrollRange(), 0),
                        0);
            }
        }
    }

    // Both bounds are inclusive, so at an edge shared by two children the earlier one wins.
    // Returns -1 when no child spans the offset.
    private int getChildIndexOnOffset(AppBarLayout appBarLayout, int offset) {
        for (int i = 0, count = appBarLayout.getChildCount(); i < count; i++) {
            View child = appBarLayout.getChildAt(i);
            if (child.getTop() <= -offset && child.getBottom() >= -offset) {
                return i;
            }
        }
        return -1;
    }

    // Cell height in pixels, rounded by getDimensionPixelSize; 0 before the coordinator is known.
    private int getCalendarCellHeight() {
        if (parentView != null && parentView.get() != null) {
            return parentView.get().getResources().getDimensionPixelSize(R.dimen.calendar_cell_height);
        }
        return 0;
    }

    // Reuses one animator. Its update listener is attached on the first call and keeps the
    // coordinator and app bar passed then. Cancelling a running animation before restarting fires
    // onAnimationEnd, which sets STATE_IDLE before the new run starts.
    private void animateOffsetWithDuration(final CoordinatorLayout coordinatorLayout,
            final AppBarLayout child, final int offset, int duration) {
        final int currentOffset = getTopBottomOffsetForScrollingSibling();
        // When already at the target, this stops a running animation and returns to STATE_IDLE.
        // Its cancel also fires onAnimationEnd, which sets STATE_IDLE.
        if (currentOffset == offset) {
            if (mOffsetAnimator != null && mOffsetAnimator.isRunning()) {
                mOffsetAnimator.cancel();
            }
            currentState = STATE_IDLE;
            return;
        }

        if (mOffsetAnimator == null) {
            mOffsetAnimator = new ValueAnimator();
            mOffsetAnimator.setInterpolator(AnimationUtils.DECELERATE_INTERPOLATOR);
            mOffsetAnimator.addUpdateListener(
                    new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animator) {
                            setHeaderTopBottomOffset(coordinatorLayout, child, (int) animator.getAnimatedValue());
                            Log.d("AnimateFinish", "value1 = " + animator.getAnimatedValue());
                        }
                    });
            mOffsetAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    currentState = STATE_IDLE;
                }
            });
        } else {
            mOffsetAnimator.cancel();
        }

        // The requested duration is capped at the maximum, so longer requests still finish within
        // it.
        mOffsetAnimator.setDuration(Math.min(duration, MAX_OFFSET_ANIMATION_DURATION));
        mOffsetAnimator.setIntValues(currentOffset, offset);
        mOffsetAnimator.start();
    }

    // Compares y with the visible calendar area: from the coordinator's top to that top plus the
    // current content height plus the offset. Example: top 200, content 600 and offset -300 give a
    // bottom of 500, so y 450 is inside and y 550 is outside.
    private boolean inCalendarScope(float y) {
        if (parentView == null || parentView.get() == null) {
            return false;
        }
        CoordinatorLayout layout = parentView.get();
        int coordinateTop = layout.getTop();
        int topAndBottomOffset = getTopAndBottomOffset();
        int bottom = getCalendarViewCurrentContentHeight() + coordinateTop + topAndBottomOffset;
        return y >= coordinateTop && y <= bottom;
    }

    // The list's bounds are mapped into the coordinator's coordinates before being compared with
    // y; returns false while either view is unknown.
    private boolean inNestedRecyclerScope(float y) {
        if (parentView == null || parentView.get() == null || recycler == null || recycler.get() == null) {
            return false;
        }
        CoordinatorLayout layout = parentView.get();
        Rect rect = new Rect();
        ViewGroupUtils.getDescendantRect(layout, recycler.get(), rect);
        Log.d("inNestedRecyclerScope", "rect = " + rect);
        return y >= rect.top && y <= rect.bottom;
    }

    // True when y lies above the coordinator's top edge, in the parent's coordinates.
    private boolean aboveNestedChildOffset(int y) {
        if (parentView != null && parentView.get() != null) {
            Log.d("aboveNestedChildOffset", "aboveNestedChildOffset top:" + parentView.get().getTop());
            Log.d("aboveNestedChildOffset", "aboveNestedChildOffset y:" + y);
            return parentView.get().getTop() > y;
        }
        return false;
    }

    // The distance and velocity don't change the animation, which always runs for the maximum
    // duration.
    private void animateOffsetTo(final CoordinatorLayout coordinatorLayout,
            final AppBarLayout child, final int offset, float velocity) {
        final int distance = Math.abs(getTopBottomOffsetForScrollingSibling() - offset);

        animateOffsetWithDuration(coordinatorLayout, child, offset, MAX_OFFSET_ANIMATION_DURATION);
    }

    // Clears and recycles the tracker, then drops it, so the next event obtains a fresh one.
    private void releaseVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.clear();
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    // The base class always receives TYPE_TOUCH. A snap starts only while idle, so a running fling
    // or snap is left to finish.
    @Override
    public void onStopNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull AppBarLayout child,
            @NonNull View target, int type) {
        super.onStopNestedScroll(coordinatorLayout, child, target, ViewCompat.TYPE_TOUCH);
        Log.d("onStopNestedScroll", "onStopNestedScroll");
        if (currentState == STATE_IDLE) {
            snapIfNeed();
        }
    }

    // Coordinator height minus topBarOffset; 0 before the coordinator is known.
    private int getParentHeight() {
        if (parentView != null && parentView.get() != null) {
            int measuredHeight = parentView.get().getHeight();
            Log.d("getMonPagerFinalHeight", "finalHeight = " + measuredHeight);
            return measuredHeight - topBarOffset();
        }
        return 0;
    }

    // Picks the calendar and parasite view for the pager's current page, registers this behavior
    // for its scroll progress, and then syncs all cached pages. Returns early without a pager or
    // without a calendar for that page.
    private void findCurrentCalendar() {
        if (calendarPager == null || calendarPager.get() == null) {
            return;
        }
        ViewPager monthPager = calendarPager.get();
        CalendarPagerAdapter adapter = ((CalendarPagerAdapter) monthPager.getAdapter());
        if (adapter != null) {
            CalendarView calendarView = adapter.getCalendarView(monthPager.getCurrentItem());
            CalendarParasiteView parasiteView = adapter.getParasiteView(monthPager.getCurrentItem());
            if (calendarView == null) {
                return;
            }
            this.calendarView = new WeakReference<>(calendarView);
            this.topRow = new WeakReference<>(parasiteView);
            calendarView.addScrollListener(this);
            Log.d("findCurrentCalendar", "finalHeight = " + getParentHeight());

            configCalendarViews(adapter);
        }
    }

    // First gives every cached calendar the available height. It then copies the current page's
    // height ratio to all of them, so each cached page shares the current page's expanded or
    // shrunken state.
    private void configCalendarViews(CalendarPagerAdapter adapter) {
        ArrayMap<Integer, CalendarView> map = adapter.getCalendarViews();
        Collection<CalendarView> values = map.values();
        for (CalendarView calendarView : values) {
            calendarView.setFinalHeight(getParentHeight());
        }
        CalendarView currentCalendar = map.get(calendarPager.get().getCurrentItem());
        if (currentCalendar == null) {
            return;
        }

        float currentHeightRation = currentCalendar.getHeightRatio();

        for (CalendarView calendarView : values) {
            calendarView.setHeightRatio(currentHeightRation);
        }
    }

    // Takes the current list page's RecyclerView from the adapter, which must be a
    // ListPagerAdapter returning a non-null view. The scroll listener is removed before being
    // added, so it is registered only once.
    private void findRecycler(ViewGroup parent) {
        if (listPager == null || listPager.get() == null) {
            return;
        }
        ViewPager pager = listPager.get();
        PagerAdapter adapter = pager.getAdapter();
        if (adapter == null) {
            return;
        }
        ListPagerAdapter listPagerAdapter = (ListPagerAdapter) adapter;
        int currentItem = pager.getCurrentItem();
        RecyclerView currRecycler = listPagerAdapter.getPagerView(currentItem);
        recycler = new WeakReference<>(currRecycler);
        currRecycler.removeOnScrollListener(scrollListener);
        currRecycler.addOnScrollListener(scrollListener);
    }

    // Searches depth-first from the given group and uses the group itself when it is a
    // CollapsingToolbarLayout.
    private void findToolbarLayout(ViewGroup parent) {
        if (parent instanceof CollapsingToolbarLayout) {
            toolBarLayout = new WeakReference<>((CollapsingToolbarLayout) parent);
            return;
        }
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            if (child instanceof CollapsingToolbarLayout) {
                toolBarLayout = new WeakReference<>((CollapsingToolbarLayout) child);
                break;
            } else if (child instanceof ViewGroup) {
                findToolbarLayout((ViewGroup) child);
            }
        }
    }
}
