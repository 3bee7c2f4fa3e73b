/*
 * Ties a scrolling content view to a month calendar in a CoordinatorLayout, shifting a list pager
 * up and down as the calendar collapses or the calendar pager swipes. The first layoutDependsOn
 * call finds and weakly caches the surrounding views, and registers a page-change listener, a
 * refresh listener, an app-bar offset listener and an outer touch interceptor. layoutChild binds
 * the current CalendarView as a scroll listener, sets the overlay top from its initial height and
 * lays the child out. Calendar scroll progress and pager swipes then write the list pager's
 * translationY. currentPage, appBarExpanded and pagerDragging are shared between these callbacks.
 */
package android.support.design.widget;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.ScrollingBehaviorBridge;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.ArrayMap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.wm.calendar.R2;
import com.wm.calendar.component.CalendarCoordinatorLayout;
import com.wm.calendar.component.CalendarPagerAdapter;
import com.wm.calendar.component.CalendarViewPager;
import com.wm.calendar.component.ListViewPager;
import com.wm.calendar.util.CalendarHelper;
import com.wm.calendar.view.CalendarView;

import java.lang.ref.WeakReference;
import java.util.Map;

public class NestedBehavior extends ScrollingBehaviorBridge implements
        AppBarLayout.OnOffsetChangedListener, CalendarCoordinatorLayout.TouchInterceptor,
        CalendarViewPager.Refreshable, CalendarView.OnScrollListener {

    /**
     * Each view reference is weak and is looked up again whenever it is unset or its referent was
     * cleared, so readers check both before use.
     */
    private WeakReference<View> dependentView;
    private WeakReference<CoordinatorLayout> coordinatorLayout;
    private WeakReference<ListViewPager> listPager;
    private WeakReference<CalendarViewPager> calendarPager;
    private WeakReference<AppBarLayout> appBar;
    private WeakReference<CollapsingToolbarLayout> collapsingToolbar;
    private WeakReference<CalendarView> calendarView;
    private WeakReference<CalendarCoordinatorLayout> calendarCoordinator;

    /**
     * False whenever the app bar reports a nonzero offset; onPageScrolled does nothing while it is
     * false.
     */
    private boolean appBarExpanded = true;
    private boolean touchIntercepted;
    /**
     * Set when the user grabs the pager while it is still settling, and cleared once it goes idle.
     */
    private boolean pagerDragging;
    /**
     * Page index saved when the pager last went idle; onPageScrolled compares against it to tell a
     * backward swipe from a forward one.
     */
    private int currentPage;

    public NestedBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        // CoordinatorLayout calls this for each sibling, so the lookups below run on the first
        // call and only repeat after a reference is lost.
        if (coordinatorLayout == null || coordinatorLayout.get() == null)
            coordinatorLayout = new WeakReference<>(parent);
        if (dependentView == null || dependentView.get() == null)
            dependentView = new WeakReference<>(child);

        // findCalendarPager and findAppBar also register listeners, so a listener is added again
        // only when its view had to be found again.
        if (listPager == null || listPager.get() == null)
            findListPager(parent);
        if (calendarPager == null || calendarPager.get() == null)
            findCalendarPager(parent);
        if (appBar == null || appBar.get() == null)
            findAppBar(parent);
        if (collapsingToolbar == null || collapsingToolbar.get() == null)
            findCollapsingToolbar(parent);
        if (calendarCoordinator == null || calendarCoordinator.get() == null)
            findCalendarCoordinator(parent);

        // Depending on the app bar makes CoordinatorLayout lay this child out after it and report
        // its changes.
        if (dependency.getId() == R2.id.appbar)
            return true;
        return super.layoutDependsOn(parent, child, dependency);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        return super.onDependentViewChanged(parent, child, dependency);
    }

    @Override
    protected void layoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        if (calendarView == null || calendarView.get() == null) {
            // Binding also subscribes this behavior to the calendar's scroll progress, and saving
            // the page gives onPageScrolled its starting reference.
            bindCurrentCalendarView();
            saveCurrentPage();
        }
        // overlay top: coordinator height minus the calendar's initial height
        int collapsedHeight = getCoordinatorHeight() - getCalendarInitHeight();
        // A 1200 px coordinator with a 400 px calendar gives an overlay top of 800; with no
        // calendar bound the height is 0 and the whole coordinator height is used.
        setOverlayTop(collapsedHeight);
        super.layoutChild(parent, child, layoutDirection);

        // resize the content and extend it by the header overlap
        adjustContentLayout(parent, child);

        // With the calendar fully expanded, the list pager is pushed down by the same amount, 800
        // px in that example.
        if (calendarView != null && calendarView.get() != null
                && calendarView.get().isFullyExpanded())
            setListPagerTranslation(collapsedHeight);
    }

    private void adjustContentLayout(CoordinatorLayout parent, View child) {
        // The height comes from the parent's measured height less getStatusBarHeight, but it only
        // applies at the next measure pass; the layout call applies the extra bottom overlap at
        // once.
        int overlap = overlapPixelsForOffset(firstDependency(parent.getDependencies(child)));
        int bottom = child.getBottom();
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        lp.height = parent.getMeasuredHeight() - getStatusBarHeight();
        child.setLayoutParams(lp);
        child.layout(child.getLeft(), child.getTop(), child.getRight(),
                child.getBottom() + overlap);
    }

    @Override
    public void onScrollProgress(float translationY, float ratio) {
        // A calendar translation of 300 with an initial height of 400 places the list pager at
        // -100.
        setListPagerTranslation(translationY - getCalendarInitHeight());
        // The other cached month pages take the same ratio, so a page swiped in next matches the
        // current page's collapse.
        applyHeightRatio(ratio);
    }

    @Override
    public void onOffsetChanged(AppBarLayout layout, int offset) {
        // The offset is 0 only when the app bar is fully expanded; any collapse makes it negative.
        appBarExpanded = (offset == 0);
    }

    @Override
    protected float overlapRatioForOffset(View view) {
        // Returns a fixed ratio of 1 whatever view is passed.
        return 1;
    }

    private ViewPager.SimpleOnPageChangeListener pageChangeListener =
            new ViewPager.SimpleOnPageChangeListener() {

                // The previous state lets a drag that starts during settling be told apart from a
                // fresh drag.
                private int lastScrollState;

                @Override
                public void onPageSelected(int position) {
                    // The outgoing calendar stops driving the list; the new one is bound when the
                    // pager goes idle.
                    if (calendarView != null && calendarView.get() != null)
                        calendarView.get().removeScrollListener(NestedBehavior.this);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    super.onPageScrollStateChanged(state);
                    // The page is saved before binding, so the next swipe measures its direction
                    // from the page now shown; clearing the translation drops any offset left by
                    // the swipe.
                    if (state == ViewPager.SCROLL_STATE_IDLE) {
                        saveCurrentPage();
                        setListPagerTranslation(0);
                        bindCurrentCalendarView();
                        pagerDragging = false;
                    } else if (state == ViewPager.SCROLL_STATE_DRAGGING
                            && lastScrollState == ViewPager.SCROLL_STATE_SETTLING) {
                        pagerDragging = true;
                    }
                    lastScrollState = state;
                }

                @Override
                public void onPageScrolled(int position, float positionOffset,
                        int positionOffsetPixels) {
                    // Nothing moves while the app bar is collapsed, the calendar is fully
                    // expanded, the pager rests on a page, or both months have the same row count.
                    if (!appBarExpanded)
                        return;
                    if (calendarView == null || calendarView.get() == null)
                        return;
                    if (calendarView.get().isFullyExpanded())
                        return;

                    // A 270 px offset on a 1080 px wide pager gives a ratio of 0.25.
                    float ratio = positionOffsetPixels / (float) calendarPager.get().getWidth();
                    if (ratio == 0)
                        return;

                    int prevRow = getRowForPosition(position);
                    int nextRow = getRowForPosition(position + 1);
                    if (prevRow == nextRow)
                        return;

                    float translationY = listPager.get().getTranslationY();
                    // A position below the saved page means a backward swipe, where the ratio
                    // falls from 1 toward 0 as the earlier month comes in.
                    if (position < currentPage) {
                        int initHeight = getInitHeightForPosition(position);
                        // prevRow above nextRow means the month coming in has more rows, so the
                        // list moves down. With a cell height of 120 and a ratio of 0.25, the
                        // result is (1 - 0.25) * 120 = 90.
                        if (prevRow > nextRow) {
                            // When the user catches a settling pager and the list is already
                            // displaced the other way, the mirrored formula is used, which is 0 at
                            // ratio 0.
                            if (pagerDragging && translationY < 0)
                                setListPagerTranslation(-ratio * getStatusBarHeight());
                            else
                                setListPagerTranslation((1 - ratio) * getStatusBarHeight());
                        } else {
                            if (pagerDragging && translationY > 0)
                                setListPagerTranslation(ratio * getStatusBarHeight());
                            else
                                setListPagerTranslation(-(1 - ratio) * getStatusBarHeight());
                        }
                    } else {
                        // Forward swipe: the ratio rises from 0 toward 1. Fewer rows in the next
                        // month move the list up, so a ratio of 0.25 with 120 px cells gives -30,
                        // and more rows give +30.
                        int initHeight = getInitHeightForPosition(position + 1);
                        if (prevRow > nextRow) {
                            if (pagerDragging && translationY > 0)
                                setListPagerTranslation((1 - ratio) * getStatusBarHeight());
                            else
                                setListPagerTranslation(-ratio * getStatusBarHeight());
                        } else {
                            if (pagerDragging && translationY < 0)
                                setListPagerTranslation(-(1 - ratio) * getStatusBarHeight());
                            else
                                setListPagerTranslation(ratio * getStatusBarHeight());
                        }
                    }
                }
            };

    private void applyHeightRatio(float ratio) {
        if (calendarPager == null || calendarPager.get() == null)
            return;
        ViewPager pager = calendarPager.get();
        ArrayMap<Integer, CalendarView> mapViews = ((CalendarPagerAdapter) pager.getAdapter())
                .getCalendarViews();
        int currentItem = pager.getCurrentItem();
        // Views are keyed by page position; the current page is skipped because its height follows
        // its own scroll.
        for (Map.Entry<Integer, CalendarView> entry : mapViews.entrySet()) {
            if (entry.getKey() != currentItem) {
                entry.getValue().setHeightRatio(ratio);
            }
        }
    }

    private void setListPagerTranslation(float translation) {
        if (listPager == null || listPager.get() == null)
            return;
        listPager.get().setTranslationY(translation);
    }

    /**
     * Returns 0 when the pager, adapter or page view is missing, so two missing pages count as
     * equal and no translation happens.
     */
    private int getRowForPosition(int position) {
        if (calendarPager == null || calendarPager.get() == null)
            return 0;
        CalendarPagerAdapter adapter = (CalendarPagerAdapter) calendarPager.get().getAdapter();
        if (adapter == null)
            return 0;
        CalendarView view = adapter.getCalendarView(position);
        if (view == null)
            return 0;
        return view.getRow();
    }

    /**
     * Searches depth-first. A direct child match stops the loop at that level, but a match found
     * deeper does not stop the search of later siblings.
     */
    private void findCollapsingToolbar(ViewGroup parent) {
        if (parent instanceof CollapsingToolbarLayout) {
            collapsingToolbar = new WeakReference<>((CollapsingToolbarLayout) parent);
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof CollapsingToolbarLayout) {
                collapsingToolbar = new WeakReference<>((CollapsingToolbarLayout) child);
                break;
            }
            if (child instanceof ViewGroup) {
                findCollapsingToolbar((ViewGroup) child);
            }
        }
    }

    private void findListPager(ViewGroup parent) {
        // The reference is stored even if no view has this id, so the next layoutDependsOn call
        // sees a null referent and searches again.
        ListViewPager pager = parent.findViewById(R2.id.list_pager);
        listPager = new WeakReference<>(pager);
    }

    private void findCalendarPager(ViewGroup parent) {
        CalendarViewPager pager = parent.findViewById(R2.id.calendar_viewpager);
        calendarPager = new WeakReference<>(pager);
        // Page changes drive the list translation, and adapter refreshes rebind the current
        // calendar view through refresh().
        pager.addOnPageChangeListener(pageChangeListener);
        pager.addRefreshListener(this);
    }

    private void findAppBar(ViewGroup parent) {
        AppBarLayout layout = parent.findViewById(R2.id.appbar);
        appBar = new WeakReference<>(layout);
        // This behavior receives offsets to track whether the app bar is fully expanded.
        layout.addOnOffsetChangedListener(this);
    }

    private void bindCurrentCalendarView() {
        if (calendarPager == null || calendarPager.get() == null)
            return;
        ViewPager pager = calendarPager.get();
        CalendarPagerAdapter adapter = (CalendarPagerAdapter) pager.getAdapter();
        if (adapter != null) {
            // The view is only stored and subscribed when the adapter has one for the current
            // item; otherwise the previous binding is kept.
            CalendarView view = adapter.getCalendarView(
                    pager.getCurrentItem());
            if (view != null) {
                calendarView = new WeakReference<>(view);
                view.addScrollListener(this);
            }
        }
    }

    private void findCalendarCoordinator(CoordinatorLayout parent) {
        // Only an immediate parent of the CalendarCoordinatorLayout type is checked; otherwise no
        // interceptor is registered and the reference stays null.
        ViewParent pt = parent.getParent();
        if (pt instanceof CalendarCoordinatorLayout) {
            CalendarCoordinatorLayout c = (CalendarCoordinatorLayout) pt;
            calendarCoordinator = new WeakReference<>(c);
            c.addTouchInterceptor(this);
        }
    }

    private void saveCurrentPage() {
        if (calendarPager == null || calendarPager.get() == null)
            return;
        ViewPager pager = calendarPager.get();
        CalendarPagerAdapter adapter = (CalendarPagerAdapter) pager.getAdapter();
        if (adapter != null) {
            // The page is only updated when an adapter is set, so currentPage keeps its last value
            // until then.
            currentPage = pager.getCurrentItem();
        }
    }

    /**
     * Both height helpers return 0 when their view is missing, which makes the overlay top equal
     * the full coordinator height.
     */
    private int getCalendarInitHeight() {
        if (calendarView == null || calendarView.get() == null)
            return 0;
        return calendarView.get().getCalendarContentInitHeight();
    }

    private int getInitHeightForPosition(int position) {
        if (calendarPager == null || calendarPager.get() == null)
            return 0;
        CalendarPagerAdapter adapter = (CalendarPagerAdapter) calendarPager.get().getAdapter();
        if (adapter == null)
            return 0;
        CalendarView view = adapter.getCalendarView(position);
        if (view == null)
            return 0;
        return view.getCalendarContentInitHeight();
    }

    /**
     * Returns the calendar cell height for the bound view's context, or 0 when no calendar view is
     * bound.
     */
    private int getStatusBarHeight() {
        if (calendarView == null || calendarView.get() == null)
            return 0;
        return CalendarHelper.getCellHeight(calendarView.get().getContext());
    }

    private int getCoordinatorHeight() {
        if (coordinatorLayout == null || coordinatorLayout.get() == null)
            return 0;
        return coordinatorLayout.get().getHeight();
    }

    @Override
    public void refresh() {
        // Called when the calendar pager's adapter content is refreshed, so the page now current
        // becomes the scroll source.
        bindCurrentCalendarView();
    }

    @Override
    public boolean intercepts(MotionEvent ev) {
        // The flag is reset at the start of each gesture, before the value is returned.
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
            touchIntercepted = false;
        return touchIntercepted;
    }
}
