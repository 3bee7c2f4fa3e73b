/*
 * Slides a FloatingActionButton vertically in step with the appbar's collapse offset.
 * layoutDependsOn lazily binds weak references to the coordinator, the button (starting it at its
 * maximum translation), the appbar (registering for offset changes) and the calendar pager
 * (registering for page changes). It also reports a dependency on the content view. The current
 * page's CalendarView, refreshed on page selection and on layout when missing, supplies the
 * maximum translation, the cell height and the initial content height. onOffsetChanged turns these
 * into the translation.
 */
package android.support.design.widget;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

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

public class WeekFloatActionButtonBehavior extends CoordinatorLayout.Behavior<FloatingActionButton>
        implements AppBarLayout.OnOffsetChangedListener {
    /**
     * Weak so the behavior does not hold views alive; each is rebound once unset or collected.
     */
    private WeakReference<CoordinatorLayout> coordinatorRef;
    private WeakReference<FloatingActionButton> buttonRef;
    private WeakReference<CalendarViewPager> pagerRef;
    private WeakReference<CalendarView> calendarViewRef;
    private WeakReference<AppBarLayout> appBarRef;

    /**
     * Rebinds calendarViewRef whenever a new page is selected, so later offset changes use that
     * page's sizes.
     */
    private ViewPager.SimpleOnPageChangeListener pageChangeListener =
            new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    updateCalendarView();
                }
            };

    public WeekFloatActionButtonBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, FloatingActionButton child, View dependency) {
        if(coordinatorRef == null || coordinatorRef.get() == null) {
            coordinatorRef = new WeakReference<>(parent);
        }
        if(buttonRef == null || buttonRef.get() == null) {
            buttonRef = new WeakReference<>(child);
            // The button starts at its full maximum translation until the first offset change
            // moves it.
            int maxTranslationY = child.getResources().getDimensionPixelSize(R2.dimen.floating_button_max_translation_y);
            child.setTranslationY(maxTranslationY);
        }
        if(calendarViewRef == null || calendarViewRef.get() == null) {
            bindAppBar(parent);
        }
        // A true result makes the coordinator treat the content view as a dependency. It returns
        // before the pager is bound, so the pager binds on calls for other dependencies.
        if(dependency.getId() == R2.id.content) return true;
        if(pagerRef == null || pagerRef.get() == null) {
            bindPager(parent);
        }
        return super.layoutDependsOn(parent, child, dependency);
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, FloatingActionButton child, int layoutDirection) {
        // Fills the calendar view reference lazily once the pager and its adapter are available.
        if(calendarViewRef == null || calendarViewRef.get() == null) {
            updateCalendarView();
        }
        return super.onLayoutChild(parent, child, layoutDirection);
    }

    @Override
    public void onOffsetChanged(final AppBarLayout layout, int verticalOffset) {
        // The range (one cell less the month's height) is negative, so the ratio grows from 0 to 1
        // as the month collapses and the button slides in. For example, a verticalOffset of -200
        // with a range of -800 gives a ratio of 0.25, so the translation is 0.75 × the max.
        int translationRange = getTranslationRange();
        // The range is 0 while no calendar view is bound (both sizes read 0), so this also avoids
        // dividing by zero.
        if(translationRange == 0) return;
        float halfShowRatio = (float)verticalOffset/translationRange;
        buttonRef.get().setTranslationY((1 - halfShowRatio) * getMaxTranslationY());
    }

    /**
     * Leaves the previous reference in place when the pager or its adapter is missing.
     */
    private void updateCalendarView() {
        if(pagerRef == null || pagerRef.get() == null) return;
        CalendarViewPager viewPager = pagerRef.get();
        CalendarPagerAdapter adapter = (CalendarPagerAdapter) viewPager.getAdapter();
        if(adapter == null) return;
        CalendarView current = adapter.getCalendarView(viewPager.getCurrentItem());
        calendarViewRef = new WeakReference<>(current);
    }

    /**
     * The cell height from CalendarHelper minus the page's initial content height.
     */
    private int getTranslationRange() {
        return getScreenHeight() - getCalendarContentInitHeight();
    }

    /**
     * Returns 0 while no calendar view is bound, which keeps the button at translation 0 if
     * offsets arrive then.
     */
    private int getMaxTranslationY() {
        if(calendarViewRef == null || calendarViewRef.get() == null) return 0;
        return calendarViewRef.get().getResources().getDimensionPixelSize(R2.dimen.floating_button_max_translation_y);
    }

    private int getScreenHeight() {
        if(calendarViewRef == null || calendarViewRef.get() == null) return 0;
        Context context = calendarViewRef.get().getContext();
        return CalendarHelper.getCellHeight(context);
    }

    int getCalendarContentInitHeight() {
        if(calendarViewRef == null || calendarViewRef.get() == null) return 0;
        return calendarViewRef.get().getCalendarContentInitHeight();
    }

    /**
     * Requires calendar_viewpager to be a CalendarViewPager and registers the page listener on it
     * each time it binds.
     */
    private void bindPager(ViewGroup parent) {
        CalendarViewPager viewPager = (CalendarViewPager) parent.findViewById(R2.id.calendar_viewpager);
        pagerRef = new WeakReference<>(viewPager);
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * Registers this behavior for the appbar's offset changes each time it binds.
     */
    private void bindAppBar(CoordinatorLayout parent) {
        // Bind appbar
        AppBarLayout appBarLayout = (AppBarLayout) parent.findViewById(R2.id.appbar);
        appBarRef = new WeakReference<>(appBarLayout);
        appBarLayout.addOnOffsetChangedListener(this);
    }
}
