/*
 * Decides whether a vertical drag in a CoordinatorLayout should be taken from the list and handed
 * to the month calendar view instead. onLayoutChild finds the sibling views by id (top app bar,
 * month app bar, content layout, list pager with its current RecyclerView, calendar pager) and
 * holds them in weak references, looking each up again only once it is cleared.
 * onInterceptTouchEvent feeds every event to a velocity tracker and to ScrollAxesHelper, and
 * decides only while the month app bar's behavior offset is 0, comparing drag direction with the
 * top app bar and content layout offsets. Once it intercepts, onTouchEvent forwards the stream to
 * the current page's calendar view, starting with a synthetic ACTION_DOWN.
 */
package androidx.coordinatorlayout.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.wm.calendar.R;
import com.wm.calendar.component.CalendarPagerAdapter;
import com.wm.calendar.component.CalendarViewPager;
import com.wm.calendar.component.ListPagerAdapter;

import com.google.android.material.appbar.BehaviorStateHelper;
import com.wm.calendar.util.ScrollAxesHelper;

import java.lang.ref.WeakReference;

public class BackgroundBehaviorV2 extends CoordinatorLayout.Behavior<View> implements View.OnTouchListener {

    private WeakReference<View> childView;
    /**
     * 日历onPager顶部 view
     */
    private WeakReference<AppBarLayout> topAppBar;
    /**
     * 月日历 View
     */
    private WeakReference<AppBarLayout> monthPagerAppBar;

    /**
     * The page-change listener is registered on this pager, so each page switch points recycler at
     * the newly visible list.
     */
    private WeakReference<ViewPager> listPager;

    private WeakReference<CalendarViewPager> calendarPager;

    /**
     * The list whose scroll position recyclerInTop reads; while it is missing, recyclerInTop is
     * false and no gesture can become interceptable on ACTION_DOWN.
     */
    private WeakReference<RecyclerView>recycler;

    /**
     * The R.id.content layout; its top is compared with the top app bar's height to tell whether
     * the content sits below the bar.
     */
    private WeakReference<CoordinatorLayout> siblingLayout;

    /**
     * Decided once on ACTION_DOWN; the first move or pointer-down that fails the check clears it,
     * and the rest of the gesture returns the last intercept value unchanged.
     */
    private boolean willIntecept;

    /**
     * Returned from every intercept call and kept between events, so a decision made on one move
     * holds until a later move changes it or a cancel or new down resets it.
     */
    private boolean intercept;

    private int mLastTouchX;

    private int mLastTouchY;

    /**
     * Drag distance is measured from this down position, not from the previous move, so slow drags
     * still add up towards the touch slop.
     */
    private int downTouchY;

    private int mTouchSlop;

    private VelocityTracker mVelocityTracker;

    private int mMinFlingVelocity;

    private int mMaxFlingVelocity;

    /**
     * Set on every down so the first event onTouchEvent forwards is replayed as a down; the
     * calendar view never received the real down, which went to the list.
     */
    private boolean needDispatchDownEvent;

    private final ScrollAxesHelper scrollAxesHelper;

    public BackgroundBehaviorV2(Context context, AttributeSet attrs) {
        super(context, attrs);

        ViewConfiguration configuration = ViewConfiguration.get(context);
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        mTouchSlop = configuration.getScaledTouchSlop();

        this.scrollAxesHelper = new ScrollAxesHelper(context);
    }


    /**
     * Re-resolves the RecyclerView for the selected page; if that page's view is not available
     * yet, the previous reference is kept.
     */
    private ViewPager.SimpleOnPageChangeListener pagerListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            findCurrentRecycler(listPager.get());
        }
    };

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, View child, MotionEvent ev) {

        // Both trackers get every event before the switch, including the down, so velocity and
        // axis describe the whole gesture.
        scrollAxesHelper.trackTouchEvent(ev);

        acquireVelocityTracker(ev);

        int recordTouchY = 0;
        int recordTouchX = 0;

        final int action = ev.getActionMasked();
        final int actionIndex = ev.getActionIndex();
        switch (action) {

            case MotionEvent.ACTION_DOWN:

                needDispatchDownEvent = true;

                intercept = false;

                recordTouchY = (int) (ev.getY(actionIndex) + 0.5F);
                recordTouchX = (int) (ev.getX(actionIndex) + 0.5F);
                mLastTouchY = recordTouchY;
                mLastTouchX = recordTouchX;

                downTouchY = mLastTouchY;

                // A gesture may only be intercepted if it starts with the first list item
                // completely visible and the month app bar at offset 0; recyclerInTop throws
                // IllegalStateException for a layout manager that is not a LinearLayoutManager.
                willIntecept = recyclerInTop() && inInitPosition();

                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // The new pointer becomes the last touch position, then handling continues into
                // the move branch below.
                recordTouchY = (int) (ev.getY(actionIndex) + 0.5F);
                recordTouchX = (int) (ev.getX(actionIndex) + 0.5F);
                mLastTouchY = recordTouchY;
                mLastTouchX = recordTouchX;

                // fall through: 多指按下时同样按移动处理

            case MotionEvent.ACTION_MOVE:

                if (!willIntecept || !inInitPosition()) {
                    // 不满足拦截条件, 本次手势不再尝试拦截
                    willIntecept = false;
                    return intercept;
                }

                // Units of 1000 give pixels per second, capped at the system maximum fling
                // velocity.
                mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);

                recordTouchY = (int) (ev.getY() + 0.5F);
                recordTouchX = (int) (ev.getX(actionIndex) + 0.5F);
                /**
                 * 手指滑动速率
                 */
                final float yv = mVelocityTracker.getYVelocity();
                final float xv = mVelocityTracker.getXVelocity();

                // Example: down at y=400 and a move at y=410 with a slop of 16 gives |dy|=10, so
                // the check below leaves intercept false until the finger passes y=416 or y=384.
                final int dy = recordTouchY - downTouchY;

                // A mostly horizontal velocity, a drag still inside the slop, or an axis already
                // known to be horizontal all leave the events with the list.
                if (Math.abs(xv) > Math.abs(yv) || Math.abs(dy) < mTouchSlop || (scrollAxesHelper.isDirectionDetermined() && !scrollAxesHelper.isVerticalScroll())) {
                    intercept = false;
                    mLastTouchY = recordTouchY;
                    mLastTouchX = recordTouchX;
                    break;
                }

                /**
                 * 当前事件落在 list_pager 范围内
                 */
                if (inNestedChildScope(parent, (int) ev.getY())) {

                    // Downward drag with the list at the top, the top app bar not pushed below its
                    // rest position and the content no higher than the bar's bottom. Example: bar
                    // height 120, bar top 0, content top 300 gives 0 <= 0 and 300 >= 120, so the
                    // drag is taken.
                    if (scrollAxesHelper.isVerticalScroll() && recyclerInTop() && yv > 0
                            && getTopAppBarOffset() <= 0 && getSiblingLayoutOffset() >= getTopAppBarHeight()) {

                        /**
                         * recycler 处于顶部, 纵向正方向滑动, 可以拦截事件
                         */
                        intercept = true;
                    } else if (scrollAxesHelper.isVerticalScroll() && yv < 0 && getTopAppBarOffset() >= -getTopAppBarHeight()
                            && getSiblingLayoutOffset() > getTopAppBarHeight()) {
                        /**
                         * 纵向负方向滑动, SiblingLayout 位于 TopAppBar 下方, 可以拦截事件
                         */
                        intercept = true;
                    } else if (scrollAxesHelper.isVerticalScroll() && yv == 0 && getTopAppBarOffset() < 0
                            && getSiblingLayoutOffset() > getTopAppBarHeight()) {
                        intercept = true;

                    } else {
                        intercept = false;
                    }
                } else {
                    // Outside the list pager the drag is taken only when it starts above the
                    // content layout's top while the content is below a bar at offset 0; for
                    // example content top 300 and touch y 200 qualifies.
                    if (scrollAxesHelper.isVerticalScroll() && aboveNestedChildOffset((int) ev.getY())
                            && getSiblingLayoutOffset() > getTopAppBarHeight() && getTopAppBarOffset() == 0) {
                        intercept = true;
                    } else {
                        intercept = false;
                    }
                }

                mLastTouchY = recordTouchY;
                mLastTouchX = recordTouchX;


                break;

            case MotionEvent.ACTION_POINTER_UP:
                break;

            case MotionEvent.ACTION_UP:
                // The tracker is recycled at the end of a gesture, and acquireVelocityTracker
                // obtains a fresh one on the next event.
                releaseVelocityTracker();
                break;

            case MotionEvent.ACTION_CANCEL:
                releaseVelocityTracker();
                // Only a cancel clears intercept here; after an up it keeps its value until the
                // next down resets it.
                intercept = false;
                break;

        }

        return intercept;

    }

    /**
     * Lookups run on every layout but only refill references that are null or cleared, and they
     * run before the default layout.
     */
    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {

        if (childView == null || childView.get() == null) {
            childView = new WeakReference<>(child);
        }
        findSibling(parent);

        return super.onLayoutChild(parent, child, layoutDirection);
    }

    /**
     * Events are forwarded only while the month app bar is at offset 0; otherwise false is
     * returned and the events go unhandled.
     */
    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, View child, MotionEvent ev) {
        if (inInitPosition()) {
            if (needDispatchDownEvent) {
                needDispatchDownEvent = false;
                // A copy of the current event with its action changed to ACTION_DOWN, at the same
                // position, lets the calendar view start its own gesture; the copy is recycled
                // after dispatch.
                final MotionEvent temp = MotionEvent.obtain(ev);
                temp.setAction(MotionEvent.ACTION_DOWN);
                boolean event = dispatchToCalendarView(temp);
                temp.recycle();
                return event;
            } else {
                return dispatchToCalendarView(ev);
            }
        }
        return false;
    }

    /**
     * Returns whatever the calendar view of the pager's current page returns, or false when the
     * pager or its adapter is missing.
     */
    private boolean dispatchToCalendarView(MotionEvent ev) {
        if (calendarPager == null || calendarPager.get() == null) {
            return false;
        }
        CalendarViewPager viewPager = calendarPager.get();
        CalendarPagerAdapter adapter = (CalendarPagerAdapter) viewPager.getAdapter();
        if (adapter != null) {
            return adapter.getCalendarView(viewPager.getCurrentItem()).onTouchEvent(ev);
        }
        return false;
    }


    private void acquireVelocityTracker(MotionEvent event) {
        if (null == mVelocityTracker) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
    }

    private void releaseVelocityTracker() {
        if (null != mVelocityTracker) {
            mVelocityTracker.clear();
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * True only when item 0 is completely visible; an empty list has no completely visible item,
     * so it yields false.
     */
    private boolean recyclerInTop() {
        if (recycler == null || recycler.get() == null) {
            return false;
        }
        RecyclerView.LayoutManager layoutManager = recycler.get().getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition() == 0;
        } else {
            throw new IllegalStateException("must be LinearLayoutManager!");
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        return false;
    }

    /**
     * These getters return 0 for a missing view, so with the views absent the first downward check
     * sees 0 <= 0 and 0 >= 0.
     */
    private int getSiblingLayoutOffset() {
        if (siblingLayout == null || siblingLayout.get() == null) {
            return 0;
        }
        return siblingLayout.get().getTop();
    }

    private int getTopAppBarHeight() {
        if (topAppBar == null || topAppBar.get() == null) {
            return 0;
        }
        return topAppBar.get().getHeight();
    }

    private int getTopAppBarOffset() {
        if (topAppBar == null || topAppBar.get() == null) {
            return 0;
        }
        return topAppBar.get().getTop();
    }

    /**
     * The touch y and the content layout's top are compared directly, so true means the touch lies
     * above the content's top edge.
     */
    private boolean aboveNestedChildOffset(int targetOffset) {

        if (siblingLayout == null || siblingLayout.get() == null) {
            return false;
        }

        int siblingLayoutTop = siblingLayout.get().getTop();

        return siblingLayoutTop > targetOffset;
    }

    /**
     * Each new pager reference also gets the page-change listener registered.
     */
    private void findListPager(ViewGroup parent) {
        ViewPager pager = parent.findViewById(R.id.list_pager);
        listPager = new WeakReference<>(pager);
        pager.addOnPageChangeListener(pagerListener);
    }

    private void findCurrentRecycler(ViewPager viewPager) {
        final PagerAdapter adapter = viewPager.getAdapter();
        if (!(adapter instanceof ListPagerAdapter)) {
            return;
        }
        ListPagerAdapter pagerAdapter = (ListPagerAdapter) adapter;
        final RecyclerView pagerView = pagerAdapter.getPagerView(viewPager.getCurrentItem());
        if (pagerView == null) {
            return;
        }
        recycler = new WeakReference<>(pagerView);
    }

    /**
     * 查找兄弟View
     */
    private void findSibling(CoordinatorLayout parent) {


        // Order matters: listPager is resolved before recycler because findCurrentRecycler reads
        // listPager.get().
        if (topAppBar == null || topAppBar.get() == null) {
            AppBarLayout abl = parent.findViewById(R.id.top_appbar);
            topAppBar = new WeakReference<>(abl);
        }

        if (monthPagerAppBar == null || monthPagerAppBar.get() == null) {
            AppBarLayout abl = parent.findViewById(R.id.appbar);
            monthPagerAppBar = new WeakReference<>(abl);
        }

        if (siblingLayout == null || siblingLayout.get() == null) {
            CoordinatorLayout coordinatorLayout = parent.findViewById(R.id.content);
            siblingLayout = new WeakReference<>(coordinatorLayout);
        }

        if (listPager == null || listPager.get() == null) {
            findListPager(parent);
        }

        if (recycler == null || recycler.get() == null) {
            findCurrentRecycler(listPager.get());
        }

        if(calendarPager == null || calendarPager.get() == null){
            CalendarViewPager viewPager = parent.findViewById(R.id.calendar_viewpager);
            calendarPager = new WeakReference<>(viewPager);
        }

    }

    /**
     * 检测是否落在子内容View范围内
     */
    private boolean inNestedChildScope(CoordinatorLayout parent, int eventX) {
        View content = parent.findViewById(R.id.list_pager);
        if (content == null) {
            return false;
        }

        Rect contentRect = new Rect();
        parent.getChildRect(content, true, contentRect);
        return eventX < contentRect.bottom && eventX > contentRect.top;
    }

    /**
     * 当前处于默认位置
     */
    private boolean inInitPosition() {
        // The offset comes from the month app bar's behavior through BehaviorStateHelper, and a
        // missing app bar counts as not in the initial position.
        if (monthPagerAppBar == null || monthPagerAppBar.get() == null) {
            return false;
        }

        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) monthPagerAppBar.get().getLayoutParams();
        CoordinatorLayout.Behavior behavior = lp.getBehavior();
        int offset = BehaviorStateHelper.getTopAndBottomOffset(behavior);

        // Offset 0 counts as the initial position. A null behavior returns false whatever the offset.
        return behavior != null && offset == 0;
    }
}
