/*
 * Moves a calendar header between full month height and a single-row week height by shifting the
 * AppBarLayout's top/bottom offset. Touches reach it through the root layout's intercepts hook and
 * onInterceptTouchEvent. Nested scrolls and flings from the list's RecyclerView move the offset
 * through scroll and fling. When a gesture ends, a fling finishes or the list settles at its top,
 * snapToOffset uses computeFinalOffset to choose offset 0 or the collapsed offset and animates
 * there. onOffsetChanged reacts to every offset: at either end it flips expandState and the
 * adapter's view mode, and it also updates parasite-row translation, pager alpha and resize
 * progress. Views are looked up lazily during layoutDependsOn and layoutChild and held through
 * weak references, so most methods first check those references.
 */
package com.google.android.material.appbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.ArrayMap;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.LinearInterpolator;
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
import com.wm.calendar.component.ListViewPager;
import com.wm.calendar.view.CalendarParasiteView;
import com.wm.calendar.view.CalendarView;
import com.wm.calendar.view.ShadowView;

import com.wm.calendar.model.CalendarTypes;
import com.wm.calendar.model.CalendarDate;
import com.wm.calendar.model.CalendarInfo;

import com.wm.calendar.util.CalendarHelper;
import androidx.coordinatorlayout.widget.ViewGroupUtils;
import com.wm.calendar.util.ScrollAxesHelper;

import java.lang.ref.WeakReference;
import java.util.Collection;

public class CalendarBehaviorV2 extends AppBarLayout.Behavior implements AppBarLayout.OnOffsetChangedListener,
        CalendarView.OnScrollListener, CalendarViewPager.Refreshable,
        CalendarCoordinatorLayout.TouchInterceptor, CalendarParasiteView.OnParasiteVisibilityListener {

  /**
   * Lower and upper bounds, in milliseconds, for the duration that animateOffsetWithDuration
   * computes when it is given -1 instead of an explicit duration.
   */
  private static final int MIN_OFFSET_ANIMATION_DURATION = 120;
  private static final int MAX_OFFSET_ANIMATION_DURATION = 160;

  /**
   * Held weakly so the behavior does not keep views alive; each of these is filled lazily by
   * layoutDependsOn, layoutChild or a page listener and refilled whenever its referent is gone.
   */
  private WeakReference<AppBarLayout> appbar;
  private WeakReference<CoordinatorLayout> parentView;
  private WeakReference<CalendarCoordinatorLayout> rootParent;
  private WeakReference<CalendarView> calendarView;
  private WeakReference<ShadowView> shadow;
  /**
   * Captured on each ACTION_DOWN, before the finger moves anything; computeFinalOffset uses it to
   * choose which snap rule applies when the gesture ends.
   */
  private CalendarViewState lastCalendarViewState = CalendarViewState.DEFAULT;
  private WeakReference<ListViewPager> listPager;
  /**
   * Latest scroll state of the calendar pager, written by pagerListener; vertical interception on
   * a move needs it to be SCROLL_STATE_IDLE.
   */
  private int calendarPagerState;

  @NonNull
  private ScrollDirection scrollDirection = ScrollDirection.NONE;
  /**
   * Drag distance needed before a release snaps to the opposite end: 0.8 of one cell height, e.g.
   * a 100 px cell gives 80 px.
   */
  private final float scrollThreshold;
  /**
   * Added to the offset wherever the collapsed position is tested; onOffsetChanged resets it to 0
   * when month mode is restored.
   */
  private int minHeightDelta;

  /**
   * expand mode:
   *    STATE_IDLE: the state normal.
   *    STATE_FLING: the state while flinging.
   *    STATE_ANIMATE: the state while animating to a snap offset.
   */
  public static final int STATE_IDLE = 1;
  public static final int STATE_FLING = 2;
  public static final int STATE_ANIMATE = 3;

  /**
   * expand states:
   *    1: month mode.
   *    2: week mode.
   */
  private int expandState = 1;
  /** current state, one of STATE_IDLE, STATE_FLING and STATE_ANIMATE. */
  private int currentState = STATE_IDLE;

  /**
   * Reference y for direction detection, updated on every handled move and on a second pointer
   * going down.
   */
  private int mLastTouchY;
  /**
   * Whether onOffsetChanged reports resize progress; set on each ACTION_DOWN in intercepts and
   * cleared once week mode is reached with a tab-layout ratio of 0.
   */
  private boolean resizeProgress;

  /** an helper instance, detect the scroll direction. */
  private final ScrollAxesHelper scrollAxesHelper;

  /**
   * Obtained lazily on the first intercepted event of a gesture and recycled on ACTION_UP or
   * ACTION_CANCEL.
   */
  private VelocityTracker mVelocityTracker;

  private int mTouchSlop;
  /**
   * Friction handed to the OverScroller that drives header flings.
   */
  private static final float FRICTION = 0.002f;
  /**
   * One animator at a time: every new snap cancels the previous one, and a new touch or nested
   * fling also cancels it so the finger takes over.
   */
  private ValueAnimator mOffsetAnimator;
  private int mMinFlingVelocity;
  private int mMaxFlingVelocity;

  private OnResizeProgressListener resizeProgressListener;

  private boolean willNotFling = false;
  private WeakReference<RecyclerView> recycler;
  private WeakReference<CollapsingToolbarLayout> toolBarLayout;
  /**
   * Per-event decision returned by onInterceptTouchEvent; true lets the base header behavior take
   * the gesture.
   */
  private boolean intercept;
  private float downX;
  private float downY;
  /**
   * Velocity handed to flingY: the nested fling velocity with its sign flipped and its magnitude
   * raised to at least 2000.
   */
  private float dispatchYVelocity;
  /**
   * Carries movement below the touch slop over to the next move event, so a slow drag still ends
   * up setting scrollDirection.
   */
  private int saveMoveDistance;
  private WeakReference<CalendarViewPager> calendarPager;
  /**
   * Set by intercepts on ACTION_DOWN when the parent's top is not below the top bar's height; only
   * while it holds does ACTION_MOVE evaluate vertical interception.
   */
  private boolean willIntercept;
  private WeakReference<CalendarParasiteView> topRow;

  private enum ScrollDirection {
    NONE,
    UP_DOWN,
    DOWN_UP
  }

  private enum CalendarViewState {
    DEFAULT,
    SHRINK,
    EXPAND
  }

  /**
   * Flings the header within [-(content height - cell height), 0], e.g. a 600 px calendar with 100
   * px cells gives [-500, 0]; STATE_FLING keeps ACTION_UP from snapping until onFlingFinished
   * runs.
   */
  void flingY(float velocitY) {
    currentState = STATE_FLING;
    int scrollRange = getCalendarContentHeight() - getCalendarCellHeight();
    fling(parentView.get(), (AppBarLayout) appbar.get(), -scrollRange, 0, velocitY);
  }

  /**
   * Initial content height of the current calendar page, or 0 without one; many derived ranges and
   * offsets collapse to 0 or to a single cell height in that case.
   */
  int getCalendarContentHeight() {
    if (calendarView != null && calendarView.get() != null) {
      return calendarView.get().getCalendarContentInitHeight();
    } else {
      return 0;
    }
  }

  /**
   * toWeek is true when called from onScrollProgress and false when called from offset changes.
   */
  public interface OnResizeProgressListener {
    /**
     * From onOffsetChanged, progress is |offset / (cell height - content height)|, e.g. offset
     * -250 against -500 gives 0.5; from onScrollProgress it is the calendar's last ratio.
     */
    void onResize(float progress, boolean toWeek);
  }


  /**
   * Replaces the inherited scroller with a linearly interpolated one and reads slop and fling
   * limits from ViewConfiguration for this context.
   */
  public CalendarBehaviorV2(Context context, AttributeSet attrs) {
    super(context, attrs);
    scroller = new OverScroller(context, new LinearInterpolator());
    scroller.setFriction(FRICTION);

    final ViewConfiguration configuration = ViewConfiguration.get(context);
    mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    mTouchSlop = configuration.getScaledTouchSlop();

    scrollThreshold = CalendarHelper.getCellHeight(context) * 0.8f;

    scrollAxesHelper = new ScrollAxesHelper(context);
  }

  /**
   * Registered as the calendar pager's refresh listener; recomputes the toolbar minimum height,
   * then jumps the header to the collapsed offset and snaps from there.
   */
  @Override public void refresh() {
    setToolbarMinHeight();
    offsetCalendar();
  }

  /**
   * After the base layout pass, looks up the list and calendar once they exist. The calendar is
   * looked up again when the toolbar minimum height is at least the screen height, or is still 0
   * while heights are known, because findCurrentCalendar recomputes that minimum height.
   */
  @Override protected void layoutChild(CoordinatorLayout parent, AppBarLayout abl, int layoutDirection) {
    super.layoutChild(parent, abl, layoutDirection);
    if (recycler == null || recycler.get() == null) {
      findRecycler(parent);
    }
    if (calendarView == null || calendarView.get() == null) {
      findCurrentCalendar();
    }
    if (toolBarLayout != null && toolBarLayout.get() != null) {
      int minHeight = ViewCompat.getMinimumHeight(toolBarLayout.get());
      if ((!isToolbarMinHeightNormal())
          || (minHeight == 0 && getCalendarContentHeight() != 0 && getParentHeight() != 0)) {
        findCurrentCalendar();
      }
    }
  }

  /**
   * Tracks direction and velocity for the gesture, decides per event whether the base header drag
   * takes over, snaps on release and turns short horizontal swipes into calendar page changes.
   */
  @Override public boolean onInterceptTouchEvent(CoordinatorLayout parent, AppBarLayout child,
      MotionEvent ev) {
    // The axes helper sees every event, including those after the early return below, so its
    // direction detection stays in step with the gesture.
    scrollAxesHelper.trackTouchEvent(ev);
    if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
      lastCalendarViewState = getCalendarViewState();
      scrollDirection = ScrollDirection.NONE;
    }

    // At the collapsed offset (cell height - content height, e.g. 100 - 600 = -500) nothing is
    // intercepted, so the list receives the gesture.
    int calendarCurrentHeight = getTopAndBottomOffset() + minHeightDelta;
    int calendarFinishHeight = getCalendarCellHeight() - getCalendarContentHeight();
    if (calendarCurrentHeight == calendarFinishHeight) {
      return false;
    }

    acquireVelocityTracker(ev);
    switch (ev.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        // On down, interception starts only when the calendar is at its initial content height,
        // not expanded beyond it.
        intercept = getCalendarViewCurrentContentHeight() == getCalendarContentHeight();
        // Adding 0.5 before the cast rounds the y coordinate to the nearest pixel.
        mLastTouchY = (int) (ev.getY() + 0.5f);
        if (mOffsetAnimator != null && mOffsetAnimator.isRunning()) {
          mOffsetAnimator.cancel();
        }
        downY = ev.getY();
        downX = ev.getX();
        break;
      case MotionEvent.ACTION_MOVE:
        // willIntercept is set by intercepts on ACTION_DOWN. Once cleared in a gesture, it stays
        // false until the next down.
        if (willIntercept && getCalendarViewCurrentContentHeight() <= getCalendarContentHeight()) {
          mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
          int y = (int) ev.getY();
          float xVelocity = mVelocityTracker.getXVelocity();
          float yVelocity = mVelocityTracker.getYVelocity();

          // Once the header is at offset 0, a downward move, a fully expanded calendar, or a touch
          // inside the list pager's bounds is left to the children.
          if (yVelocity > 0 && getTopAndBottomOffset() == 0) {
            intercept = false;
          } else if (calendarView != null && calendarView.get() != null
              && calendarView.get().isFullyExpanded()) {
            intercept = false;
          } else if (inNestedRecyclerScope(y)) {
            intercept = false;
          } else if (Math.abs(xVelocity) < Math.abs(yVelocity)
              && calendarPagerState == ViewPager.SCROLL_STATE_IDLE
              && scrollAxesHelper.isVerticalScroll()) {
            // 本次在上下滑动，不交给 pager 处理。
            intercept = true;
          } else {
            // Remaining cases intercept only a vertical move while the calendar is not at its
            // initial content height.
            intercept = (getCalendarContentHeight() != getCalendarViewCurrentContentHeight()
                && scrollAxesHelper.isVerticalScroll());
          }
          if (scrollAxesHelper.isVerticalScroll()) {
            listPager.get().setIntercepting(false);
          }
          // 录制滑动方向
          int offset= getTopAndBottomOffset();
          int y1 = (int) ev.getY();
          // Sub-slop deltas are folded into saveMoveDistance; once |dy| reaches the slop, the
          // accumulator resets and the sign of dy chooses the direction.
          int dy = y1 - mLastTouchY + saveMoveDistance;
          if (Math.abs(dy) < mTouchSlop) {
            saveMoveDistance += dy;
          } else {
            saveMoveDistance = 0;
            if (dy > 0) {
              scrollDirection = ScrollDirection.UP_DOWN;
            } else {
              scrollDirection = ScrollDirection.DOWN_UP;
            }
          }
          mLastTouchY = y1;
        } else {
          // Once cleared during a gesture, willIntercept stays false, so later moves skip all of
          // the above.
          willIntercept = false;
        }
        break;
      case MotionEvent.ACTION_POINTER_DOWN:
        // A second pointer re-bases the reference y so its position is not read as a jump.
        mLastTouchY = (int) ev.getY();
        break;
      case MotionEvent.ACTION_UP:
        mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
        float velocityY = mVelocityTracker.getYVelocity();
        float velocityX = mVelocityTracker.getXVelocity();
        float deltaY = Math.abs(ev.getY() - downY);
        float deltaX = Math.abs(ev.getX() - downX);
        // Snaps only when no fling is running: the header scroller is finished, the list is idle
        // and the state is not STATE_FLING. Otherwise onFlingFinished or the list's idle callback
        // snaps later.
        if (scroller.isFinished()
            && recycler != null
            && (recycler.get() != null)
            && recycler.get().getScrollState() == RecyclerView.SCROLL_STATE_IDLE
            && currentState != STATE_FLING) {
          snapIfNeed();
        }
        // A horizontal move past the slop that began in the visible calendar and was not
        // intercepted pages the calendar by one while the calendar is at its initial height; a
        // rightward swipe (dt > 0) goes to the previous page.
        if (inCalendarScope(downY) && !intercept && deltaX > mTouchSlop) {
          if (getCalendarContentHeight() == getCalendarViewCurrentContentHeight()) {
            float dt = ev.getX() - downX;
            // offset + cell height > 0 means less than one cell of the header has been scrolled
            // away.
            if (getTopAndBottomOffset() + getCalendarCellHeight()  > 0
                && calendarPager != null
                && calendarPager.get() != null) {
              CalendarViewPager pager = (CalendarViewPager) calendarPager.get();
              int current = pager.getCurrentItem();
              if (dt > 0) {
                pager.setCurrentItem(current - 1, true);
              } else if (dt < 0) {
                pager.setCurrentItem(current + 1, true);
              }
            }
          }
        }
        synchronizeCalendarState();
        releaseVelocityTracker();
        break;
      case MotionEvent.ACTION_CANCEL:
        releaseVelocityTracker();
        intercept = false;
        break;
    }
    // When intercepting, the base behavior's own drag handling decides the return value; otherwise
    // false.
    if (intercept) {
      return super.onInterceptTouchEvent(parent, child, ev);
    }
    return intercept;
  }

  private void synchronizeCalendarState() {
  }

  /**
   * Called by the base behavior when its fling ends; resets the state and snaps to whichever end
   * computeFinalOffset picks.
   */
  @Override void onFlingFinished(CoordinatorLayout parent, AppBarLayout layout) {
    currentState = STATE_IDLE;
    snapIfNeed();
  }

  /**
   * Takes the fling away from the list when the list is at its top and the fling goes down, or
   * when the fling goes up while the header is not yet collapsed; returning true consumes it. The
   * sign flip maps positive velocityY (content moving up) to a decreasing offset, e.g. 500 becomes
   * -2000 and -3000 becomes 3000.
   */
  @Override public boolean onNestedPreFling(@NonNull CoordinatorLayout coordinatorLayout, @NonNull AppBarLayout child, @NonNull View target, float velocityX, float velocityY) {
    if (mOffsetAnimator != null && mOffsetAnimator.isStarted()) {
      mOffsetAnimator.cancel();
    }
    if (Math.abs(velocityY) < 2000f) {
      if (velocityY > 0) {
        dispatchYVelocity = -2000f; // down->up
      } else {
        dispatchYVelocity = 2000f; // up->down
      }
    } else {
      dispatchYVelocity = -velocityY;
    }
    int cur = getTopAndBottomOffset() + minHeightDelta;
    if (velocityY < 0 && recyclerInTop()
        || (velocityY > 0
        && (cur > getCalendarCellHeight() - getCalendarContentHeight()))) {
      flingY(dispatchYVelocity);
      return true;
    } else {
      currentState = STATE_IDLE;
    }
    return super.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY);
  }

  /**
   * Acts only once the axes helper has settled on a vertical gesture, so a diagonal start does not
   * move the header.
   */
  @Override
  public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout abl, View target,
      int dx, int dy, int[] consumed, int type) {
    if (!scrollAxesHelper.isDirectionDetermined()) {
      return;
    }
    if (!scrollAxesHelper.isVerticalScroll()) {
      return;
    }
    if (dy == 0) {
      return;
    }
    // Downward scrolls move the header only while the list's scroll offset is 0, so the list
    // returns to its top first; scroll stores in consumed[1] how much the header took.
    if (dy < 0) {
      // We're scrolling down
      final int minOffset = -abl.getTotalScrollRange();
      final int maxOffset =
          minOffset + abl.getDownNestedPreScrollRange();
      if (getRecyclerScrollDis() != 0f) {
        return;
      }
      consumed[1] = scroll(coordinatorLayout, abl, dy, minOffset, maxOffset);
    } else {
      // We're scrolling up
      if (expandState == 2) {
        super.onNestedPreScroll(coordinatorLayout, abl, target, dx, dy, consumed, type);
      } else {
        final int offset = -abl.getUpNestedPreScrollRange();

        if (offset != 0) {
          consumed[1] = scroll(coordinatorLayout, abl, dy, offset, 0);
        }
      }
    }
  }

  /**
   * A vertical nested scroll that the app bar can absorb cancels any running snap; the base
   * behavior still decides whether the scroll starts, and it is passed TYPE_NON_TOUCH.
   */
  @Override public boolean onStartNestedScroll(CoordinatorLayout parent, AppBarLayout child,
      View directTargetChild, View target, int nestedScrollAxes, int type) {
    boolean started = (nestedScrollAxes & View.SCROLL_AXIS_VERTICAL) != 0
        && child.hasScrollableChildren()
        && parent.getHeight() - directTargetChild.getHeight() <= child.getHeight();
    if (started && mOffsetAnimator != null) {
      mOffsetAnimator.cancel();
    }
    return super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes,
        ViewCompat.TYPE_NON_TOUCH);
  }

  /**
   * Forwards the stop to the base behavior with TYPE_TOUCH whatever type arrived.
   */
  @Override public void onStopNestedScroll(CoordinatorLayout coordinatorLayout,
      AppBarLayout abl, View target, int type) {
    super.onStopNestedScroll(coordinatorLayout, abl, target, ViewCompat.TYPE_TOUCH);
  }

  /**
   * Used as the first hook that sees both parent and child: it caches each view once while its
   * weak reference is alive and registers the offset listener only when the app bar reference is
   * new. The shadow receives a top margin of one cell height.
   */
  @Override public boolean layoutDependsOn(CoordinatorLayout parent, AppBarLayout child, View dependency) {
    if (appbar == null || appbar.get() == null) {
      appbar = new WeakReference<AppBarLayout>(child);
      child.addOnOffsetChangedListener(this);
    }
    if (parentView == null || parentView.get() == null) {
      parentView = new WeakReference<CoordinatorLayout>(parent);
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
    if (shadow == null || shadow.get() == null) {
      View view = parent.findViewById(R.id.shadow);
      CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) view.getLayoutParams();
      lp.topMargin = CalendarHelper.getCellHeight(view.getContext());
      shadow = new WeakReference<ShadowView>((ShadowView) view);
    }
    return super.layoutDependsOn(parent, child, dependency);
  }

  /**
   * Depth-first search of the parent's subtree for a CollapsingToolbarLayout, starting with the
   * parent itself.
   */
  private void findToolbarLayout(ViewGroup parent) {
    if (parent instanceof CollapsingToolbarLayout) {
      toolBarLayout = new WeakReference<CollapsingToolbarLayout>((CollapsingToolbarLayout) parent);
      return;
    }
    int childCount = parent.getChildCount();
    for (int i = 0; i < childCount; i++) {
      View view = parent.getChildAt(i);
      if (view instanceof CollapsingToolbarLayout) {
        toolBarLayout = new WeakReference<CollapsingToolbarLayout>((CollapsingToolbarLayout) view);
        break;
      }
      if (view instanceof ViewGroup) {
        findToolbarLayout((ViewGroup) view);
      }
    }
  }

  /**
   * Only the coordinator's direct parent is checked; when it matches, this behavior is added as a
   * touch interceptor, so intercepts sees events before the children do.
   */
  private void findRootParent(CoordinatorLayout parent) {
    ViewParent viewParent = parent.getParent();
    if (viewParent instanceof CalendarCoordinatorLayout) {
      rootParent = new WeakReference<CalendarCoordinatorLayout>((CalendarCoordinatorLayout) viewParent);
      rootParent.get().addTouchInterceptor(this);
    }
  }

  /**
   * Keeps list pages and calendar selection in step. Dragging the list pager in month mode while
   * the header is not collapsed snaps the header first.
   */
  private void findListPager(ViewGroup parent) {
    ListViewPager listPager = parent.findViewById(R.id.list_pager);
    this.listPager = new WeakReference<ListViewPager>(listPager);
    listPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

      // Baseline page index; each selection moves the calendar selection by the page difference,
      // e.g. from Integer.MAX_VALUE / 2 to one more than that gives +1.
      int currentPage = Integer.MAX_VALUE / 2;

      @Override public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
          if (expandState == 1) {
            int currentContentHeight = getTopAndBottomOffset() + minHeightDelta;
            if (currentContentHeight != getCalendarCellHeight() - getCalendarContentHeight()) {
              snapIfNeed();
            }
          }
        }
      }

      @Override public void onPageSelected(int position) {
        // Each list page has its own RecyclerView, so the scroll listener has to move to the new
        // page's list.
        findRecycler(parentView.get());

        scrollCalendarPage(position - currentPage);
        currentPage = position;
      }
    });
  }

  /**
   * Registers the page listener that tracks pager state and swaps the current calendar, plus this
   * behavior as refresh listener.
   */
  private void findCalendarPager(ViewGroup parent) {
    CalendarViewPager pager = parent.findViewById(R.id.calendar_viewpager);
    calendarPager = new WeakReference<CalendarViewPager>(pager);
    pager.addOnPageChangeListener(pagerListener);
    pager.addRefreshListener(this);
  }

  /**
   * moveSelection returns a page offset, an item offset with the date now selected, and whether
   * the header needs re-offsetting. A nonzero page offset moves the calendar pager by one page. A
   * nonzero item offset then selects that date in the calendar view of the page now current.
   */
  private void scrollCalendarPage(int offset) {
    CalendarView nextView;
    if (calendarView == null || calendarView.get() == null) {
      return;
    }
    Pair<Pair<Integer, Pair<Integer, CalendarDate>>, Boolean> pair = calendarView.get().moveSelection(offset);
    if (calendarPager == null || calendarPager.get() == null) {
      return;
    }
    CalendarViewPager pager = (CalendarViewPager) calendarPager.get();
    int current = pager.getCurrentItem();
    int pagerOffset = pair.first.first;
    int itemOffset = pair.first.second.first;
    CalendarDate date = pair.first.second.second;
    Boolean scroll = pair.second;
    if (scroll) {
      offsetCalendar();
    }
    if (pagerOffset > 0) {
      pager.setCurrentItem(current + 1, true);
    } else if (pagerOffset < 0) {
      pager.setCurrentItem(current - 1, true);
    }
    if (itemOffset == 0) {
      return;
    }
    CalendarPagerAdapter adapter = (CalendarPagerAdapter) pager.getAdapter();
    if (adapter == null) {
      return;
    }
    nextView = adapter.getCalendarView(pager.getCurrentItem());
    if (nextView == null) {
      return;
    }
    if (date == null) {
      return;
    }
    nextView.selectDate(date, true, 1);
  }

  /**
   * Follows the list pager's current page; removing the listener before adding it keeps a single
   * registration when the same RecyclerView is found again.
   */
  private void findRecycler(ViewGroup parent) {
    if (listPager == null || listPager.get() == null) {
      return;
    }

    PagerAdapter adapter = listPager.get().getAdapter();
    if (adapter == null) {
      return;
    }
    ListPagerAdapter pagerAdapter = (ListPagerAdapter) adapter;
    RecyclerView view = pagerAdapter.getPagerView(listPager.get().getCurrentItem());
    recycler = new WeakReference<RecyclerView>(view);
    view.removeOnScrollListener(scrollListener);
    view.addOnScrollListener(scrollListener);
  }

  private int topBarOffset() {
    if (parentView == null || parentView.get() == null) {
      return 0;
    }
    Resources resources = parentView.get().getResources();
    float minHeight =
        resources.getDimension(R.dimen.top_bar_min_height);
    float normalHeight =
        resources.getDimension(R.dimen.top_bar_normal_height);
    float differ = normalHeight - minHeight;
    return (int) differ;
  }

  /**
   * Height of the activity's top app bar, found through the root layout's context; intercepts
   * compares it with the coordinator's top.
   */
  private int getTopBarHeight() {
    if (rootParent == null || rootParent.get() == null) {
      return 0;
    }
    Activity activity = (Activity) rootParent.get().getContext();
    View topBar = activity.findViewById(R.id.top_appbar);
    return topBar.getHeight();
  }

  private int getParentTop() {
    if (parentView == null || parentView.get() == null) {
      return 0;
    }
    return parentView.get().getTop();
  }

  /** whether the given y, relative to the parent, lies within the visible calendar. */
  private boolean inCalendarScope(float y) {
    if (parentView == null || parentView.get() == null) {
      return false;
    }
    int top = parentView.get().getTop();
    float parentTop = top;
    float absoluteY = y + parentTop;
    int topAndBottomOffset = getTopAndBottomOffset();
    int visibleHeight = getCalendarViewCurrentContentHeight() + topAndBottomOffset;
    return absoluteY >= parentTop && absoluteY <= top + visibleHeight;
  }

  /** whether the given y lies within the list pager's bounds inside the parent. */
  private boolean inNestedRecyclerScope(float y) {
    if (parentView == null || parentView.get() == null) {
      return false;
    }
    if (listPager == null || listPager.get() == null) {
      return false;
    }
    CoordinatorLayout parent = parentView.get();
    Rect rect = new Rect();
    // getDescendantRect places the list pager's bounds in the coordinator's coordinates, matching
    // the y taken from the intercepted event.
    ViewGroupUtils.getDescendantRect(parent, listPager.get(), rect);
    return y >= rect.top && y <= rect.bottom;
  }

  /** translate top rows for CalendarParasiteView to show. */
  private void translateTopRows(int offset) {
    if (calendarPager == null || calendarPager.get() == null) {
      return;
    }

    if (calendarView == null || calendarView.get() == null) {
      return;
    }
    // getRow() minus one is the row index handed to every parasite view.
    int moveRow = calendarView.get().getRow() - 1;

    CalendarPagerAdapter adapter = (CalendarPagerAdapter) ((ViewPager) calendarPager.get())
        .getAdapter();
    if (adapter == null) {
      return;
    }
    // Every parasite view the adapter holds gets the same row and translation, so neighbouring
    // pages match the current one.
    Collection<CalendarParasiteView> parasiteViews = adapter.getParasiteViews().values();
    for (CalendarParasiteView parasiteView : parasiteViews) {
      parasiteView.setShowInRow(moveRow);
      parasiteView.updateTranslationY(offset);
    }
  }

  /**
   * Applies one alpha ratio to all calendar pages through the adapter.
   */
  private void transparentCalendarViews(float ratio) {
    if (calendarPager == null || calendarPager.get() == null) {
      return;
    }
    ViewPager pager = (ViewPager) calendarPager.get();
    if (pager.getAdapter() == null) {
      return;
    }
    CalendarPagerAdapter adapter = (CalendarPagerAdapter) pager.getAdapter();
    adapter.setPagerAlpha(ratio);
  }

  /**
   * Alpha for the current scroll distance as reported by the calendar view; 0 when there is no
   * calendar.
   */
  private float calculateCurrentCalendarRatio(int yOffset) {
    if (calendarView == null || calendarView.get() == null) {
      return 0f;
    }

    return calendarView.get().getRowAlpha(yOffset);
  }

  /**
   * Vertical scroll offset of the current list; 0 means it is at its top, or that there is no
   * list.
   */
  private float getRecyclerScrollDis() {
    if (recycler == null || recycler.get() == null) {
      return 0f;
    }
    return recycler.get().computeVerticalScrollOffset();
  }

  /**
   * True when the first item is completely visible; only LinearLayoutManager is accepted, any
   * other layout manager throws.
   */
  private boolean recyclerInTop() {
    if (recycler == null || recycler.get() == null) {
      return false;
    }
    RecyclerView.LayoutManager manager = recycler.get().getLayoutManager();
    if (manager instanceof LinearLayoutManager) {
      LinearLayoutManager layoutManager = (LinearLayoutManager) manager;
      int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
      return firstVisible == 0;
    } else {
      throw new IllegalStateException("must be LinearLayoutManager!");
    }
  }

  /**
   * When the list settles and no snap animation is running, stops the header scroller and snaps if
   * the list is at its top.
   */
  private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

    @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

      if (newState == RecyclerView.SCROLL_STATE_IDLE) {
        if (mOffsetAnimator != null && mOffsetAnimator.isRunning()) {
          return;
        }
        scroller.forceFinished(true);
        if (recyclerInTop()) {
          snapIfNeed();
        }
      }
    }

    @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    }
  };

  /**
   * Records the calendar pager's scroll state and requests a layout when it goes idle, so
   * layoutChild runs its lookups again; a newly selected page becomes the current calendar.
   */
  private ViewPager.SimpleOnPageChangeListener pagerListener = new ViewPager.SimpleOnPageChangeListener() {
    @Override public void onPageScrollStateChanged(int state) {
      super.onPageScrollStateChanged(state);
      calendarPagerState = state;
      if (state == ViewPager.SCROLL_STATE_IDLE) {
        parentView.get().requestLayout();
      }
    }

    @Override public void onPageSelected(int position) {
      findCurrentCalendar();
    }
  };

  /**
   * SHRINK at the collapsed offset; EXPAND when the calendar's current content is taller than its
   * initial height; DEFAULT otherwise.
   */
  private CalendarViewState getCalendarViewState() {
    int currentContentHeight = getTopAndBottomOffset() + minHeightDelta;
    int calendarContentHeight = getCalendarCellHeight() - getCalendarContentHeight();
    int calendarInitialHeight = getCalendarContentHeight();
    int calendarCurrentContentHeight = getCalendarViewCurrentContentHeight();
    if (currentContentHeight == calendarContentHeight) {
      return CalendarViewState.SHRINK;
    } else if (calendarInitialHeight < calendarCurrentContentHeight) {
      return CalendarViewState.EXPAND;
    } else {
      return CalendarViewState.DEFAULT;
    }
  }

  private int getCalendarViewCurrentContentHeight() {
    if (calendarView == null || calendarView.get() == null) {
      return 0;
    }
    // The cast truncates the fractional content height toward zero.
    return (int) calendarView.get().getCurrentContentHeight();
  }

  private void acquireVelocityTracker(final MotionEvent event) {
    if (mVelocityTracker == null) {
      mVelocityTracker = VelocityTracker.obtain();
    }
    mVelocityTracker.addMovement(event);
  }

  private void releaseVelocityTracker() {
    if (mVelocityTracker != null) {
      mVelocityTracker.clear();
      mVelocityTracker.recycle();
      mVelocityTracker = null;
    }
  }

  private void snapIfNeed() {
    snapToOffset();
  }

  /**
   * Marks the state as animating and animates for a fixed 170 ms to the offset computeFinalOffset
   * picks; without an app bar it does nothing.
   */
  private void snapToOffset() {
    if (appbar == null || appbar.get() == null) {
      return;
    }
    currentState = STATE_ANIMATE;
    int offset = computeFinalOffset();
    animateOffsetWithDuration(parentView.get(), appbar.get(), offset, 170);
  }

  /**
   * Picks the nearer end. With div1 0 and div2 -500, center is -250: offset -300 returns -500 and
   * offset -100 returns 0.
   */
  private int getFinalHeightByCenter(int div1, int div2, int offset) {
    int center = (div2 - div1) / 2;
    if (offset < center) {
      return div2;
    }
    return div1;
  }

  /**
   * A downward finger movement (UP_DOWN) returns the first argument; DOWN_UP, and NONE if it
   * reaches here, return the second.
   */
  private int getFinalHeightByDirection(int up, int down) {
    if (scrollDirection == ScrollDirection.UP_DOWN) {
      return up;
    }
    return down;
  }

  /**
   * Chooses the snap target from lastCalendarViewState and scrollDirection. With no direction, or
   * from EXPAND, the nearer end wins. From DEFAULT, a move of at least scrollThreshold goes to the
   * direction's end, otherwise back to 0. From SHRINK with content 600, cell 100 and threshold 80:
   * offset -400 leaves 500 - 400 = 100 ≥ 80 and follows the direction; offset -450 leaves 50 and
   * stays collapsed.
   */
  private int computeFinalOffset() {
    int finalHeight = getCalendarCellHeight() - getCalendarViewCurrentContentHeight();
    if (minHeightDelta != 0) {
      finalHeight -= minHeightDelta;
    }
    int currentHeight = getTopAndBottomOffset();
    if (scrollDirection == ScrollDirection.NONE) {
      return getFinalHeightByCenter(0, finalHeight, currentHeight);
    } else if (lastCalendarViewState == CalendarViewState.DEFAULT) {
      if (Math.abs(currentHeight) >= scrollThreshold) {
        return getFinalHeightByDirection(0, finalHeight);
      } else {
        return 0;
      }
    } else if (lastCalendarViewState == CalendarViewState.SHRINK) {
      // 收缩，向下滑够了，展开回去
      int currentContentHeight = getCalendarContentHeight() - getCalendarCellHeight();
      if (currentContentHeight - Math.abs(currentHeight) >= scrollThreshold) {
        return getFinalHeightByDirection(0, finalHeight);
      } else {
        return finalHeight;
      }
    } else {
      return getFinalHeightByCenter(0, finalHeight, currentHeight);
    }
  }

  public void setOnResizeProgressListener(OnResizeProgressListener resizeProgressListener) {
    this.resizeProgressListener = resizeProgressListener;
  }

  /**
   * Sets the toolbar minimum height so collapsing stops with one row left: parent 1500, content
   * 600 and cell 100 give 1000. Skipped while either height is still 0, i.e. before measurement.
   */
  public void setToolbarMinHeight() {
    if (toolBarLayout == null || toolBarLayout.get() == null) {
      return;
    }
    CollapsingToolbarLayout toolBar = (CollapsingToolbarLayout) toolBarLayout.get();
    int minHeight = ViewCompat.getMinimumHeight(toolBar);
    if (getCalendarContentHeight() == 0 || getParentHeight() == 0) {
      return;
    }
    toolBar.setMinimumHeight(getParentHeight() - getCalendarContentHeight() + getCalendarCellHeight());
  }

  /**
   * Treats a minimum height below the display height in pixels as normal.
   */
  private boolean isToolbarMinHeightNormal() {
    int minHeight = ViewCompat.getMinimumHeight(toolBarLayout.get());
    int screenHeight = toolBarLayout.get().getContext().getResources().getDisplayMetrics().heightPixels;
    return minHeight < screenHeight;
  }

  private int getParentHeight() {
    if (parentView == null || parentView.get() == null) {
      return 0;
    }
    return parentView.get().getHeight();
  }

  /**
   * Cell height from the calendar helper for the parent's context, or 0 before the parent is
   * known.
   */
  private int getCalendarCellHeight() {
    if (parentView == null || parentView.get() == null) {
      return 0;
    }
    return CalendarHelper.getCellHeight(parentView.get().getContext());
  }

  private int getChildIndexOnOffset(AppBarLayout abl, int offset) {
    for (int i = 0, count = abl.getChildCount(); i < count; i++) {
      final View child = abl.getChildAt(i);
      final int top = child.getTop();
      final int bottom = child.getBottom();

      if (top <= -offset && bottom >= -offset) {
        return i;
      }
    }

    return -1;
  }

  /**
   * Jumps straight to the collapsed offset, then lets snapToOffset choose and animate to the final
   * end.
   */
  private void offsetCalendar() {
    int offset = getCalendarCellHeight() - getCalendarContentHeight();
    int currentOffset = getTopAndBottomOffset();
    setTopAndBottomOffset(offset);
    snapIfNeed();
  }

  /**
   * Makes the calendar pager's current page the tracked calendar: moves the parasite visibility
   * listener from the old top row to the new one and adds this as scroll listener. It then syncs
   * all pages and fixes the header for the adapter's mode, the week offset in week mode or the
   * toolbar minimum height otherwise.
   */
  private void findCurrentCalendar() {
    if (calendarPager == null || calendarPager.get() == null) {
      return;
    }
    ViewPager pager = (ViewPager) calendarPager.get();
    CalendarPagerAdapter adapter = (CalendarPagerAdapter) pager.getAdapter();
    if (adapter == null) {
      return;
    }
    CalendarView nextView = adapter.getCalendarView(pager.getCurrentItem());
    CalendarParasiteView nextParasiteView = adapter.getParasiteView(pager.getCurrentItem());
    if (nextView == null || nextParasiteView == null) {
      return;
    }
    calendarView = new WeakReference<CalendarView>(nextView);
    if (topRow != null && topRow.get() != null) {
      topRow.get().setOnParasiteVisibilityListener(null);
    }
    topRow = new WeakReference<CalendarParasiteView>(nextParasiteView);
    nextParasiteView.setOnParasiteVisibilityListener(this);
    nextView.addScrollListener(this);
    configCalendarViews(adapter);
    if (adapter.getCalendarType() == CalendarTypes.ViewMode.WEEK) {
      fixTopAndBottomOffset(nextView.getRow());
    } else {
      setToolbarMinHeight();
    }
  }

  /**
   * All pages get the parent height as final height and share the current page's height ratio, so
   * swiping shows calendars of the same size.
   */
  private void configCalendarViews(CalendarPagerAdapter adapter) {
    ArrayMap<Integer, CalendarView> views = adapter.getCalendarViews();
    Collection<CalendarView> allViews = views.values();
    for (CalendarView view : allViews) {
      view.setFinalHeight(getParentHeight());
    }

    CalendarView current = views.get(calendarPager.get().getCurrentItem());
    if (current == null) {
      return;
    }
    float currentProgress = current.getHeightRatio();
    for (CalendarView view : allViews) {
      view.setHeightRatio(currentProgress);
    }
  }

  /**
   * Sets the week-mode minimum height and moves the header to -(new min - old min) - content
   * height, e.g. old 1000, new 1100 and content 600 give -700. The list pager's translation shifts
   * by old min - new min (here -100).
   */
  private void fixTopAndBottomOffset(int row) {
    CollapsingToolbarLayout toolBar =
        (CollapsingToolbarLayout) toolBarLayout.get();
    int oldMinHeight = ViewCompat.getMinimumHeight(toolBar);
    int minHeight = getParentHeight() - getCalendarContentHeight() + getCalendarCellHeight();
    toolBar.setMinimumHeight(minHeight);

    int height = getCalendarContentHeight();
    int delta = 0 - (minHeight - oldMinHeight) - height;
    int offset = getTopAndBottomOffset();
    setTopAndBottomOffset(delta);
    ViewPager listPager = (ViewPager) this.listPager.get();
    listPager.setTranslationY(listPager.getTranslationY() + (oldMinHeight - minHeight));
    calendarView.get().setWeekModeShowInRowIndex(calendarView.get().getRow() - 1);
  }

  @Override
  public boolean setTopAndBottomOffset(int offset) {
    return super.setTopAndBottomOffset(offset);
  }

  private static boolean checkFlag(final int flags, final int check) {
    return (flags & check) == check;
  }

  private boolean aboveNestedChildOffset(int y) {
    return parentView != null && parentView.get() != null
        && parentView.get().getTop() > y;
  }

  @Override
  public void onScrollProgress(float ratio, float lastRatio) {
    if (resizeProgressListener != null) {
      resizeProgressListener.onResize(lastRatio, true);
    }
  }

  /**
   * Called by the root layout before children see the event; it always returns false and only
   * records gesture state. A move while the parent sits below the top bar clears willIntercept.
   */
  @Override
  public boolean intercepts(MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      willNotFling = false;
      resizeProgress = true;
      willIntercept = getParentTop() <= getTopBarHeight();
      downY = event.getY();
      downX = event.getX();
    } else if (event.getAction() == MotionEvent.ACTION_MOVE && getParentTop() > getTopBarHeight()) {
      willIntercept = false;
    }
    return false;
  }

  /**
   * While the parasite top row is visible the shadow shows and the calendar stops drawing its
   * selected row; when hidden, the reverse.
   */
  @Override
  public void onVisibilityChanged(boolean visible) {
    if (shadow == null || shadow.get() == null) {
      return;
    }
    if (calendarView == null || calendarView.get() == null) {
      return;
    }
    if (visible) {
      shadow.get().setVisibility(View.VISIBLE);
      calendarView.get().setDrawSelectedRow(false);
    } else {
      shadow.get().setVisibility(View.GONE);
      calendarView.get().setDrawSelectedRow(true);
    }
  }

  /**
   * Runs on every offset change. Reaching min height - parent height (e.g. 1000 - 1500 = -500)
   * switches to week mode; returning to 0 switches back to month mode and clears minHeightDelta.
   */
  @Override
  public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
    int finalHeight = ViewCompat.getMinimumHeight(toolBarLayout.get());
    if (expandState != 2 && toolBarLayout != null && toolBarLayout.get() != null
        && (finalHeight - getParentHeight() == verticalOffset)) {
      expandState = 2;
      switchCalendarMode(CalendarTypes.ViewMode.WEEK);
    }
    if (expandState != 1 && (verticalOffset == 0)) {
      expandState = 1;
      switchCalendarMode(CalendarTypes.ViewMode.MONTH);
      minHeightDelta = 0;
    }
    // In month mode, once more than one cell has scrolled away, the list pager's intercepting flag
    // is turned off.
    if (getCalendarCellHeight() + verticalOffset < 0 && expandState == 1) {
      listPager.get().setIntercepting(false);
    }
    float currentRatio = calculateCurrentCalendarRatio(-verticalOffset);
    translateTopRows(-verticalOffset);

    if (calendarView != null && calendarView.get() != null) {
      // The calendar view's own scrolling is enabled only while the header sits at offset 0.
      calendarView.get().setEnableScroll(verticalOffset == 0);
    }
    transparentCalendarViews(currentRatio);
    if (resizeProgress && (resizeProgressListener != null)) {
      if (calendarView == null || calendarView.get() == null) {
        return;
      }
      if (calendarView.get().isFullyExpanded()) {
        return;
      }
      float progress = rootParent.get().getTabLayoutTranslationYRatio();
      // Progress reports stop once week mode is reached and the tab layout ratio is 0. They resume
      // only after the next ACTION_DOWN in intercepts.
      if (expandState == 2 && progress == 0f) {
        resizeProgress = false;
        return;
      }
      // Reports progress as |offset / (cell height - content height)|, e.g. -250 / -500 = 0.5.
      resizeProgressListener
          .onResize(Math.abs((float) verticalOffset / (getCalendarCellHeight() - getCalendarContentHeight())), false);
    }
  }

  /**
   * Animates to offset 0 with a duration scaled by the distance.
   */
  public void snapMonth() {
    animateOffsetWithDuration(parentView.get(), appbar.get(), 0);
  }

  /**
   * Animates to the collapsed offset for the calendar's current content height, with a scaled
   * duration.
   */
  public void snapWeek() {
    int offset = getCalendarCellHeight() - getCalendarViewCurrentContentHeight();
    animateOffsetWithDuration(parentView.get(), appbar.get(), offset);
  }

  /**
   * A duration of 0 makes the move to offset 0 effectively immediate.
   */
  public void snapMonthQuick() {
    animateOffsetWithDuration(parentView.get(), appbar.get(), 0, 0);
  }

  private void snapAppbar() {
    if (appbar == null || appbar.get() == null) {
      return;
    }
    AppBarLayout appbarV2 = (AppBarLayout) appbar.get();
    int offset = getTopAndBottomOffset();
    currentState = STATE_ANIMATE;
    snapToChildIfNeeded(parentView.get(), appbarV2);
  }

  private void snapToChildIfNeeded(CoordinatorLayout coordinatorLayout, AppBarLayout abl) {
    int offset = getTopBottomOffsetForScrollingSibling();
    int offsetChildIndex = getChildIndexOnOffset(abl, offset);
    if (offsetChildIndex >= 0) {
      final View offsetChild = abl.getChildAt(offsetChildIndex);
      final AppBarLayout.LayoutParams lp = (AppBarLayout.LayoutParams) offsetChild.getLayoutParams();
      final int flags = lp.getScrollFlags();

      if ((flags & AppBarLayout.LayoutParams.FLAG_SNAP) == AppBarLayout.LayoutParams.FLAG_SNAP) {
        // We're set the snap, so animate the offset to the nearest edge
        int snapTop = -offsetChild.getTop();
        int snapBottom = -offsetChild.getBottom();

        if (offsetChildIndex == abl.getChildCount() - 1) {
          // If this is the last child, we need to take the top inset into account
          snapBottom += abl.getTopInset();
        }

        if (checkFlag(flags, AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED)) {
          // If the view only exits until collapsed, keep its minimum height visible
          snapBottom += ViewCompat.getMinimumHeight(offsetChild);
        } else if (checkFlag(flags, AppBarLayout.LayoutParams.FLAG_QUICK_RETURN)) {
          int minHeight = ViewCompat.getMinimumHeight(offsetChild) + snapBottom;
          // A quick return view has two states. We select the state and then snap within the state
          if (offset < minHeight) {
            snapTop = minHeight;
          } else {
            snapBottom = minHeight;
          }
        }

        animateOffsetTo(coordinatorLayout, abl,
            MathUtils.clamp(offset < (snapBottom + snapTop) / 2 ? snapBottom : snapTop, -abl.getTotalScrollRange(), 0),
            0);
      }
    }
  }

  private void animateOffsetTo(final CoordinatorLayout coordinatorLayout,
      final AppBarLayout child, final int offset, float velocity) {

    animateOffsetWithDuration(coordinatorLayout, child, offset);
  }

  private void animateOffsetWithDuration(CoordinatorLayout coordinatorLayout,
      final AppBarLayout child, final int offset) {
    animateOffsetWithDuration(coordinatorLayout, child, offset, -1);
  }

  /**
   * Starts from the current offset. At the target, or while the header scroller is still flinging,
   * it only cancels a running animation and returns, so a fling keeps control. Each frame applies
   * the animated value through setHeaderTopBottomOffset.
   */
  private void animateOffsetWithDuration(final CoordinatorLayout coordinatorLayout,
      final AppBarLayout child, final int offset, final int duration) {
    final int currentOffset = getTopBottomOffsetForScrollingSibling();
    if (currentOffset == offset) {
      if (mOffsetAnimator != null && mOffsetAnimator.isRunning()) {
        mOffsetAnimator.cancel();
      }
      return;
    }
    if (!scroller.isFinished()) {
      if (mOffsetAnimator != null && mOffsetAnimator.isRunning()) {
        mOffsetAnimator.cancel();
      }
      return;
    }

    if (mOffsetAnimator != null) {
      mOffsetAnimator.cancel();
    }

    mOffsetAnimator = ValueAnimator.ofInt(currentOffset, offset);
    mOffsetAnimator.setInterpolator(new LinearInterpolator());
    mOffsetAnimator.addUpdateListener(animator -> setHeaderTopBottomOffset(coordinatorLayout, child,
        (Integer) animator.getAnimatedValue()));

    // The listener returns the state to STATE_IDLE on both end and cancel, so an interrupted snap
    // does not leave it at STATE_ANIMATE.
    mOffsetAnimator.addListener(new AnimatorListenerAdapter() {
      @Override public void onAnimationStart(Animator animation) {
        currentState = STATE_ANIMATE;
      }

      @Override public void onAnimationEnd(Animator animation) {
        currentState = STATE_IDLE;
      }

      @Override public void onAnimationCancel(Animator animation) {
        currentState = STATE_IDLE;
      }
    });

    if (duration != -1) {
      mOffsetAnimator.setDuration(duration);
    } else {
      int scaledDuration;
      if (this.calendarView != null && this.calendarView.get() != null) {
        // Scales by |initial height - |current offset|| / initial height × 160, clamped to [120,
        // 160]: initial 600 with current -300 gives 0.5 × 160 = 80, raised to 120.
        int finalOffset = this.calendarView.get().getCalendarContentInitHeight();
        int delta = Math.abs(finalOffset - Math.abs(currentOffset));
        float d = (float) delta / finalOffset;
        scaledDuration = (int) (d * MAX_OFFSET_ANIMATION_DURATION);
      } else {
        scaledDuration = MAX_OFFSET_ANIMATION_DURATION;
      }
      mOffsetAnimator.setDuration(Math.min(Math.max(MIN_OFFSET_ANIMATION_DURATION,
          scaledDuration), MAX_OFFSET_ANIMATION_DURATION));
    }
    mOffsetAnimator.start();
  }

  /**
   * Sets the calendar adapter's view mode; it does nothing when the pager or its adapter is
   * missing.
   */
  private void switchCalendarMode(CalendarTypes.ViewMode mode) {
    if (calendarPager == null || calendarPager.get() == null) {
      return;
    }
    ViewPager pager = (ViewPager) calendarPager.get();
    CalendarPagerAdapter adapter = (CalendarPagerAdapter) pager.getAdapter();
    if (adapter == null) {
      return;
    }
    final CalendarView view = adapter.getCalendarView(pager.getCurrentItem());
    int row = view.getRow();
    adapter.setCalendarType(mode);
  }

  private float getDimensionSize(float value) {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
        topRow.get().getContext().getResources().getDisplayMetrics());
  }

  private void selectMonthFirstDay() {
    if (calendarView == null || calendarView.get() == null) {
      return;
    }
    if (expandState != 1) {
      return;
    }
    CalendarView view = calendarView.get();
    CalendarInfo day = view.getSelectedDay();
    if (day == null) {
      return;
    }
    calendarPager.get().onSelectDay(day, 2, view.isFullyExpanded());
  }
}
