/*
 * Moves a list pager in step with a collapsible calendar pager inside a CoordinatorLayout. The
 * first layoutDependsOn calls are used as a hook that finds and caches the list pager, calendar
 * pager, app bar, collapsing toolbar and outer root, and registers this object as a listener on
 * them. When the current calendar reports scroll progress, the list pager's translationY follows
 * the calendar's height and the other month pages receive the same height ratio. While months are
 * being swiped, a change in row count slides the list by a fraction of one cell height; the app
 * bar offset turns that sliding on or off. Vertical drags go to the superclass, and the list pager
 * stops intercepting touches until the finger lifts.
 */
package com.google.android.material.appbar;

import android.content.Context;
import android.util.ArrayMap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import com.wm.calendar.R;
import com.wm.calendar.component.CalendarCoordinatorLayout;
import com.wm.calendar.component.CalendarPagerAdapter;
import com.wm.calendar.component.CalendarViewPager;
import com.wm.calendar.component.ListViewPager;
import com.wm.calendar.view.CalendarView;

import com.wm.calendar.util.CalendarHelper;
import com.wm.calendar.util.ScrollAxesHelper;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Registered with the calendar view, its pager, the app bar and the outer root layout during
 * lookup, so all of them call back into this one instance.
 */
public class NestedBehavior extends AppBarLayout.ScrollingViewBehavior implements CalendarView.OnScrollListener, AppBarLayout.OnOffsetChangedListener, CalendarViewPager.Refreshable, CalendarCoordinatorLayout.TouchInterceptor {

    private WeakReference<CoordinatorLayout> parentView;
    private WeakReference<CollapsingToolbarLayout> toolBarLayout;
    private WeakReference<CalendarViewPager> calendarPager;
    private WeakReference<ListViewPager> listPager;
    private WeakReference<AppBarLayout> appbar;
    private WeakReference<CalendarView> calendarView;
    private WeakReference<CalendarCoordinatorLayout> rootParent;
    private WeakReference<View> childView;
    /**
     * The calendar pager's page at the last idle state. onPageScrolled compares against it to tell
     * a backward swipe from a forward one.
     */
    private int currentPos;
    /**
     * Set only when the app bar offset is exactly 0. While it is false, month paging does not move
     * the list.
     */
    private boolean resize = true;
    /**
     * Becomes true when a drag starts while the pager is still settling, and goes back to false at
     * idle.
     */
    private boolean settling;
    private boolean interceptParent;
    private final ScrollAxesHelper scrollAxesHelper;
    private ViewPager.SimpleOnPageChangeListener pagerListener = new ViewPager.SimpleOnPageChangeListener() {
        private int currentState;

        // The share of the page width that has been scrolled picks how far the list moves. For
        // example, with offsetPx 270 on a 1080-wide pager the ratio is 0.25. With a cell height of
        // 120, going forward from a 5-row month to a 6-row month gives a translation of 0.25 × 120
        // = 30.
        @Override
        public void onPageScrolled(int position, float offset, int offsetPx) {
            if (!resize) {
                return;
            }
            if (calendarView == null || calendarView.get() == null) {
                return;
            }

            if (calendarView.get().isFullyExpanded()) {
                return;
            }
            CalendarViewPager pager = calendarPager.get();
            float offsetRatio = (float) offsetPx / pager.getWidth();
            // The pages sit exactly on a boundary, so there is nothing to interpolate here. The
            // reset to 0 happens at idle.
            if (offsetRatio == 0) {
                return;
            }
            int curRow = getCalendarRow(position);
            int nextRow = getCalendarRow(position + 1);
            // Neighbouring months with the same number of rows need no shift.
            if (curRow == nextRow) {
                return;
            }
            // Move the list along with the row count change between neighbouring months
            float translateY = listPager.get().getTranslationY();
            // A position below currentPos means the drag is towards the previous month, and
            // position is the left page. If the previous month has 6 rows and the current one has
            // 5, the translation (1 − ratio) × cell starts near 0 while the current page still
            // fills the view and reaches a full cell at ratio 0.
            if (position < currentPos) {
                getCurrentCalendarInitHeight(position);
                if (curRow > nextRow) {
                    // When a drag has interrupted a settle and the list already sits on the other
                    // side of 0, the complementary fraction is used instead of the usual one.
                    if (settling && translateY < 0) {
                        translateChild(-offsetRatio * getCalendarCellInitHeight());
                    } else {
                        translateChild((1 - offsetRatio) * getCalendarCellInitHeight());
                    }
                } else {
                    if (settling && translateY > 0) {
                        translateChild(offsetRatio * getCalendarCellInitHeight());
                    } else {
                        translateChild(-(1 - offsetRatio) * getCalendarCellInitHeight());
                    }

                }

            } else {
                getCurrentCalendarInitHeight(position + 1);
                if (curRow > nextRow) {
                    if (settling && translateY > 0) {
                        translateChild((1 - offsetRatio) * getCalendarCellInitHeight());
                    } else {
                        translateChild(-offsetRatio * getCalendarCellInitHeight());
                    }

                } else {
                    if (settling && translateY < 0) {
                        translateChild(-(1 - offsetRatio) * getCalendarCellInitHeight());
                    } else {
                        translateChild(offsetRatio * getCalendarCellInitHeight());
                    }

                }

            }
        }

        // Detaches from the old month's calendar. The newly shown calendar is attached only when
        // scrolling goes idle.
        @Override
        public void onPageSelected(int i) {
            if (calendarView != null && calendarView.get() != null) {
                CalendarView calendarView = NestedBehavior.this.calendarView.get();
                calendarView.removeScrollListener(NestedBehavior.this);
            }
        }

        // At idle the steps run in order: record the new page, clear the paging shift, attach to
        // the calendar now shown, then end the settling mode.
        @Override
        public void onPageScrollStateChanged(int state) {
            super.onPageScrollStateChanged(state);
            if (state == CalendarViewPager.SCROLL_STATE_IDLE) {
                findCurrentCalendarPos();
                translateChild(0);
                findCurrentCalendar();
                settling = false;
            } else if (state == CalendarViewPager.SCROLL_STATE_DRAGGING) {
                if (currentState == CalendarViewPager.SCROLL_STATE_SETTLING) {
                    settling = true;
                }
            }
            currentState = state;
        }
    };


    /**
     * Does nothing until the list pager has been found.
     */
    private void setListPagerWillInterceptTouch(boolean intercept) {
        if (listPager == null) {
            return;
        }
        if (listPager.get() == null) {
            return;
        }

        ListViewPager pager = listPager.get();
        pager.setIntercepting(intercept);
    }

    /**
     * Lazily resolves the calendar. overlayTop is the parent height minus the calendar's initial
     * content height; for example, 1600 − 600 = 1000. After the superclass lays out the child, its
     * height and bottom are adjusted. If the calendar is fully expanded, the list is pushed down
     * by overlayTop.
     */
    @Override
    protected void layoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        if (calendarView == null || calendarView.get() == null) {
            findCurrentCalendar();
            findCurrentCalendarPos();
        }
        int overlayTop = getParentHeight() - getCalendarContentInitHeight();
        setOverlayTop(overlayTop);

        super.layoutChild(parent, child, layoutDirection);

        layoutChild(parent, child);

        if (calendarView != null && calendarView.get() != null) {
            if (calendarView.get().isFullyExpanded()) {
                translateChild(overlayTop);
            }
        }
    }


    public NestedBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.scrollAxesHelper = new ScrollAxesHelper(context);
    }

    /**
     * currentPos is left unchanged while the pager has no adapter.
     */
    private void findCurrentCalendarPos() {
        if (calendarPager == null || calendarPager.get() == null) {
            return;
        }
        ViewPager viewPager = calendarPager.get();
        CalendarPagerAdapter adapter = (CalendarPagerAdapter) viewPager.getAdapter();
        if (adapter == null) {
            return;
        }

        this.currentPos = viewPager.getCurrentItem();
    }

    /**
     * Replaces the cached calendar with the one on the current page and subscribes to its scroll
     * progress.
     */
    private void findCurrentCalendar() {
        if (calendarPager == null || calendarPager.get() == null) {
            return;
        }
        ViewPager viewPager = calendarPager.get();
        CalendarPagerAdapter adapter = (CalendarPagerAdapter) viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        CalendarView calendarView = adapter.getCalendarView(viewPager.getCurrentItem());
        if (calendarView != null) {
            this.calendarView = new WeakReference<>(calendarView);
            calendarView.addScrollListener(this);
        }
    }


    /**
     * CoordinatorLayout calls this for each sibling pair, and each call first fills any view
     * reference that is unset or cleared. Besides the superclass's rule, the child also depends on
     * the view with the app bar id.
     */
    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        if (parentView == null || parentView.get() == null) {
            parentView = new WeakReference<>(parent);
        }

        if (childView == null || childView.get() == null) {
            childView = new WeakReference<>(child);
        }

        if (listPager == null || listPager.get() == null) {
            findListPager(parent);
        }

        if (calendarPager == null || calendarPager.get() == null) {
            findCalendarPager(parent);
        }

        if (appbar == null || appbar.get() == null) {
            findAppbar(parent);
        }

        if (toolBarLayout == null || toolBarLayout.get() == null) {
            findToolbarLayout(parent);
        }

        if (rootParent == null || rootParent.get() == null) {
            findRootParent(parent);
        }
        final int id = dependency.getId();
        return id == R.id.appbar || super.layoutDependsOn(parent, child, dependency);
    }

    /**
     * Only the CoordinatorLayout's direct parent is checked; this object becomes that parent's
     * touch interceptor.
     */
    private void findRootParent(CoordinatorLayout parent) {
        ViewParent rootParent = parent.getParent();
        if (rootParent instanceof CalendarCoordinatorLayout) {
            this.rootParent = new WeakReference<>((CalendarCoordinatorLayout) rootParent);
            this.rootParent.get().addTouchInterceptor(this);
        }
    }

    /**
     * Searches depth first. A direct child match ends the loop at that level. After a match inside
     * a nested child the loop keeps scanning, so a later match can replace it.
     */
    private void findToolbarLayout(ViewGroup parent) {
        if (parent instanceof CollapsingToolbarLayout) {
            toolBarLayout = new WeakReference<>((CollapsingToolbarLayout) parent);
            return;
        }

        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View childAt = parent.getChildAt(i);
            if (childAt instanceof CollapsingToolbarLayout) {
                toolBarLayout = new WeakReference<>((CollapsingToolbarLayout) childAt);
                break;
            }
            if (childAt instanceof ViewGroup) {
                findToolbarLayout((ViewGroup) childAt);
            }
        }
    }


    /**
     * Expects a calendar pager with this id, since listeners are added to it without a null check.
     */
    private void findCalendarPager(ViewGroup parent) {
        CalendarViewPager viewPager = parent.findViewById(R.id.calendar_viewpager);
        calendarPager = new WeakReference<>(viewPager);
        viewPager.addOnPageChangeListener(pagerListener);
        viewPager.addRefreshListener(this);
    }

    private void findAppbar(ViewGroup parent) {
        AppBarLayout appbar = parent.findViewById(R.id.appbar);
        this.appbar = new WeakReference<>(appbar);
        appbar.addOnOffsetChangedListener(this);
    }

    private void findListPager(ViewGroup parent) {
        ListViewPager listPager = parent.findViewById(R.id.list_pager);
        this.listPager = new WeakReference<>(listPager);
    }

    /**
     * height is the calendar's current height. With a current height of 900 and an initial height
     * of 600, the list is pushed down by 300. The ratio is forwarded so the other pages stay in
     * step.
     */
    @Override
    public void onScrollProgress(float height, float ratio) {
        translateChild(height - getCalendarContentInitHeight());
        invalidateCalendarPager(ratio);
    }

    /**
     * Every cached page except the current one takes the ratio, so a neighbouring month swiped
     * into view already has the matching height.
     */
    private void invalidateCalendarPager(float ratio) {
        if (calendarPager == null || calendarPager.get() == null) {
            return;
        }
        ViewPager viewPager = calendarPager.get();
        CalendarPagerAdapter adapter = (CalendarPagerAdapter) viewPager.getAdapter();
        ArrayMap<Integer, CalendarView> views = adapter.getCalendarViews();
        int currentItem = viewPager.getCurrentItem();
        Set<Map.Entry<Integer, CalendarView>> entries = views.entrySet();
        Log.d("CalendarPager", "ratio = " + ratio);
        for (Map.Entry<Integer, CalendarView> entry : entries) {
            if (entry.getKey() != currentItem) {
                CalendarView calendarView = entry.getValue();
                calendarView.setHeightRatio(ratio);
            }
        }
    }

    /**
     * A ratio of 1 makes the whole overlay top count as overlap, whatever the app bar's offset.
     */
    @Override
    float getOverlapRatioForOffset(final View header) {
        return 1.f;
    }

    private int getCalendarContentInitHeight() {
        if (calendarView != null && calendarView.get() != null) {
            return calendarView.get().getCalendarContentInitHeight();
        }
        return 0;
    }


    /**
     * Returns 0 at each missing step: no pager, no adapter or no view for that page.
     */
    private int getCurrentCalendarInitHeight(int position) {
        if (calendarPager == null || calendarPager.get() == null) {
            return 0;
        }
        ViewPager viewPager = calendarPager.get();
        CalendarPagerAdapter adapter = (CalendarPagerAdapter) viewPager.getAdapter();
        if (adapter == null) {
            return 0;
        }
        CalendarView calendarView = adapter.getCalendarView(position);
        if (calendarView == null) {
            return 0;
        }
        return calendarView.getCalendarContentInitHeight();
    }

    /**
     * Returns 0 until a calendar has been found, which turns every paging shift into 0.
     */
    private int getCalendarCellInitHeight() {
        if (calendarView != null && calendarView.get() != null) {
            return CalendarHelper.getCellHeight(calendarView.get().getContext());
        }
        return 0;
    }

    private int getParentHeight() {
        if (parentView != null && parentView.get() != null) {
            return parentView.get().getHeight();
        }
        return 0;
    }

    /**
     * Returns 0 when the page has no view, so such a page compares as having zero rows.
     */
    private int getCalendarRow(int position) {
        if (calendarPager == null || calendarPager.get() == null) {
            return 0;
        }
        ViewPager viewPager = calendarPager.get();
        CalendarPagerAdapter adapter = (CalendarPagerAdapter) viewPager.getAdapter();
        if (adapter == null) {
            return 0;
        }
        CalendarView calendarView = adapter.getCalendarView(position);
        if (calendarView == null) {
            return 0;
        }
        return calendarView.getRow();
    }


    /**
     * verticalOffset is 0 only while the app bar is fully expanded.
     */
    @Override
    public void onOffsetChanged(final AppBarLayout appBarLayout, final int verticalOffset) {
        resize = verticalOffset == 0;
    }

    /**
     * All movement of the list pager by this class goes through its translationY; its layout
     * position is never changed here.
     */
    private void translateChild(float y) {
        if (listPager != null && listPager.get() != null) {
            ListViewPager listViewPager = listPager.get();
            listViewPager.setTranslationY(y);
        }
    }

    /**
     * Every event is fed to the axis helper. MOVE events are consumed without reaching the
     * superclass until the direction is known, and horizontal moves are consumed as well. A
     * vertical move stops the list pager from intercepting, and UP or CANCEL restores it.
     */
    @Override
    public boolean onTouchEvent(@NonNull final CoordinatorLayout parent, @NonNull final View child, @NonNull final MotionEvent ev) {
        scrollAxesHelper.trackTouchEvent(ev);
        int actionMasked = ev.getActionMasked();
        if (MotionEvent.ACTION_MOVE == actionMasked) {
            if (!scrollAxesHelper.isDirectionDetermined()) {
                return true;
            }
            if (!scrollAxesHelper.isVerticalScroll()) {
                return true;
            }
            setListPagerWillInterceptTouch(false);
            return super.onTouchEvent(parent, child, ev);
        } else if (MotionEvent.ACTION_UP == actionMasked || MotionEvent.ACTION_CANCEL == actionMasked) {
            setListPagerWillInterceptTouch(true);
        }
        return super.onTouchEvent(parent, child, ev);
    }

    /**
     * Resets on each ACTION_DOWN, so a value never carries over into a new gesture.
     */
    @Override
    public boolean intercepts(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            interceptParent = false;
        }
        return interceptParent;
    }

    /**
     * Sets the child's height to the parent's measured height minus one cell; for example, 1600 −
     * 120 = 1480. It then extends the child's bottom by the overlap.
     */
    private void layoutChild(CoordinatorLayout parent, View child) {
        List<View> dependencies = parent.getDependencies(child);
        AppBarLayout footer = findFirstDependency(dependencies);
        int overlap = getOverlapPixelsForOffset(footer);
        int bottom = child.getBottom();
        ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
        layoutParams.height = parent.getMeasuredHeight() - getCalendarCellInitHeight();
        child.setLayoutParams(layoutParams);
        child.layout(child.getLeft(), child.getTop(), child.getRight(), child.getBottom() + overlap);
    }


    /**
     * Called by the calendar pager to re-resolve and subscribe to the calendar on its current
     * page.
     */
    @Override
    public void refresh() {
        findCurrentCalendar();
    }
}
