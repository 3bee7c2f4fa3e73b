/*
 * Moves a floating action button vertically in step with the content view and the app bar of a
 * calendar screen. The first layoutDependsOn call caches the button, the app bar and the calendar
 * pager. It also registers an offset listener and a page listener that keeps the current
 * CalendarView reference up to date. Content movement and app-bar offsets each set the button's
 * translationY, so whichever callback runs last decides its position. The app-bar path needs a
 * bound calendar view, since without one its scroll range is 0 and it returns early.
 */
package android.support.design.widget;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import android.app.Activity;
import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.wm.calendar.R2;
import com.wm.calendar.component.CalendarPagerAdapter;
import com.wm.calendar.component.CalendarViewPager;
import com.wm.calendar.util.CalendarHelper;
import com.wm.calendar.view.CalendarView;

import java.lang.ref.WeakReference;

public class ScheduleFloatActionButtonBehavior extends
        CoordinatorLayout.Behavior<FloatingActionButton> implements
        AppBarLayout.OnOffsetChangedListener {

    private WeakReference<AppBarLayout> appBar;
    private WeakReference<CalendarViewPager> calendarPager;
    private WeakReference<CalendarView> calendarView;
    private WeakReference<FloatingActionButton> fab;

    public ScheduleFloatActionButtonBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, FloatingActionButton child, View dependency) {
        // The button is cached before the app bar registers this listener, so offset callbacks can
        // dereference it.
        if (fab == null || fab.get() == null)
            fab = new WeakReference<>(child);
        if (appBar == null || appBar.get() == null)
            findAppBar(parent);
        if (calendarPager == null || calendarPager.get() == null)
            findCalendarPager(parent);
        // Depending on the content view makes onDependentViewChanged fire when it moves.
        if (dependency.getId() == R2.id.content)
            return true;
        return super.layoutDependsOn(parent, child, dependency);
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, FloatingActionButton child, int layoutDirection) {
        if (calendarView == null || calendarView.get() == null) {
            // Binding is retried at every layout until the adapter supplies a view for the current
            // page.
            updateCalendarView();
        }
        return super.onLayoutChild(parent, child, layoutDirection);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, FloatingActionButton child, View dependency) {
        int y = dependency.getTop();
        int parentHeight = parent.getHeight();
        int topAppBarHeight = getTopAppBarHeight(parent);
        // The content top is mapped linearly from the top app bar's bottom to the parent's bottom.
        // A top of 600, top bar height of 200, parent of 1200 and a maximum of 100 give 400 / 1000
        // * 100 = 40.
        child.setTranslationY(((float) y - topAppBarHeight)
                / (parentHeight - topAppBarHeight) * getMaxTranslationY(parent));
        return true;
    }

    private int getMaxTranslationY(View view) {
        return view.getResources().getDimensionPixelSize(R2.dimen.floating_button_max_translation_y);
    }

    private int getTranslationDistance(View view) {
        return view.getResources().getDimensionPixelSize(R2.dimen.floating_button_translation_distance);
    }

    private int getTopAppBarHeight(View view) {
        // The view's context must be an Activity containing a view with this id, otherwise the
        // cast or getHeight call fails.
        Activity activity = (Activity) view.getContext();
        return activity.findViewById(R2.id.top_appbar).getHeight();
    }

    private int getScrollRange() {
        // Cell height minus the month content's initial height; 0 when no calendar view is bound.
        return getCalendarFullHeight() - getCalendarContentHeight();
    }

    private int getCalendarFullHeight() {
        if (calendarView == null || calendarView.get() == null)
            return 0;
        return CalendarHelper.getCellHeight(calendarView.get().getContext());
    }

    int getCalendarContentHeight() {
        if (calendarView == null || calendarView.get() == null)
            return 0;
        return calendarView.get().getCalendarContentInitHeight();
    }

    private void findCalendarPager(ViewGroup parent) {
        CalendarViewPager pager = parent.findViewById(R2.id.calendar_viewpager);
        calendarPager = new WeakReference<>(pager);
        pager.addOnPageChangeListener(pageListener);
    }

    private ViewPager.SimpleOnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // The current item has changed, so the button follows the newly selected month's
            // heights.
            updateCalendarView();
        }
    };

    private void updateCalendarView() {
        if (calendarPager == null || calendarPager.get() == null)
            return;
        ViewPager pager = calendarPager.get();
        CalendarPagerAdapter adapter = (CalendarPagerAdapter) pager.getAdapter();
        if (adapter != null) {
            CalendarView view = adapter.getCalendarView(
                    pager.getCurrentItem());
            // The stored referent may be null when the adapter has no view for this page, which
            // makes the height helpers return 0.
            calendarView = new WeakReference<>(view);
        }
    }

    private void findAppBar(CoordinatorLayout parent) {
        AppBarLayout layout = parent.findViewById(R2.id.appbar);
        appBar = new WeakReference<>(layout);
        layout.addOnOffsetChangedListener(this);
    }

    @Override
    public void onOffsetChanged(AppBarLayout layout, int verticalOffset) {
        int range = getScrollRange();
        // A zero range would divide by zero, so the button is left where it is.
        if (range == 0)
            return;
        // The offset is 0 when expanded and negative while collapsing, and the range (one cell less
        // the month's height) is negative too, so the button moves down and out as the month
        // collapses. An offset of -60 over a range of -120 with a distance of 80 gives 40.
        float ratio = (verticalOffset) / (float) range;
        int distance = getTranslationDistance(layout);
        fab.get().setTranslationY(ratio * distance);
    }
}
