/*
 * Month pager that wires each page's CalendarView to itself and forwards day selections, from a
 * child view or from a page change, to one OnSelectDayListener. Pages must be ViewGroups whose
 * first child is a CalendarView, and the adapter must be a CalendarPagerAdapter. addView copies
 * the current page's final height and height ratio onto a newly added page so that pages match. It
 * also exposes the shown year and month, a page-step move that selects a day on the target page,
 * and a fan-out of refresh calls to registered Refreshable objects.
 */
package com.wm.calendar.component;

import android.content.Context;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.wm.calendar.model.CalendarInfo;
import com.wm.calendar.view.CalendarView;

import java.util.ArrayList;

public class CalendarViewPager extends ViewPager implements CalendarView.OnSelectDayListener {
    private ViewPager linkedPager;
    private AdContainerPagerAdapter weekAdapter;
    private int touchDownX;
    private ArrayList<Refreshable> refreshListeners = new ArrayList<>();
    private CalendarPagerAdapter calendarAdapter;
    private OnSelectDayListener onSelectDayListener;

    public CalendarViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        // On each page change, the new page's selected day is reported with from set to 1 and the
        // third argument taken from whether that page is fully expanded. Nothing is reported when
        // the listener, adapter, view or selected day is missing.
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (onSelectDayListener != null) {
                    CalendarPagerAdapter adapter = (CalendarPagerAdapter) getAdapter();
                    if (adapter == null) {
                        return;
                    }
                    CalendarView calendarView = adapter.getCalendarViews().get(getCurrentItem());
                    if (calendarView == null) {
                        return;
                    }
                    CalendarInfo calendar = calendarView.getSelectedDay();
                    if (calendar != null) {
                        onSelectDayListener.onSelectDay(calendar, 1, calendarView.isFullyExpanded());
                    }
                }
            }
        });
    }

    public void setLinkedPager(ViewPager viewPager) {
        linkedPager = viewPager;
        // Only an AdContainerPagerAdapter is remembered; any other adapter leaves weekAdapter at
        // its previous value.
        if (linkedPager != null && linkedPager.getAdapter() instanceof AdContainerPagerAdapter) {
            weekAdapter = (AdContainerPagerAdapter) linkedPager.getAdapter();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                touchDownX = (int) (ev.getX() + 0.5f);
                break;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        event.getActionMasked();
        return super.onTouchEvent(event);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        // Any adapter that is not a CalendarPagerAdapter throws ClassCastException here; null is
        // accepted.
        calendarAdapter = (CalendarPagerAdapter) adapter;
    }

    @Override
    public void addView(View child) {
        super.addView(child);
        final CalendarPagerAdapter adapter = (CalendarPagerAdapter) getAdapter();
        if (adapter != null) {
            // Height sync runs only once an adapter is set, and before the listener is attached.
            syncChildHeight(adapter, child);
        }
        final CalendarView calendarView = (CalendarView) ((ViewGroup) child).getChildAt(0);
        calendarView.setOnSelectDayListener(this);
    }

    @Override
    public void removeView(View view) {
        super.removeView(view);
        // Detaching means a removed page no longer forwards selections to this pager.
        final CalendarView calendarView = (CalendarView) ((ViewGroup) view).getChildAt(0);
        calendarView.setOnSelectDayListener(null);
    }

    public int getCalendarYear() {
        CalendarPagerAdapter adapter = (CalendarPagerAdapter) getAdapter();
        CalendarView calendarView = adapter != null ? adapter.getCalendarViews().get(getCurrentItem()) : null;
        // Year and month both come from the first day of the page's third week row; 0 is returned
        // when there is no adapter, page view or day.
        CalendarInfo calendar = calendarView != null ? calendarView.getWeeks()[2].days[0] : null;
        return calendar != null ? calendar.getDate().year : 0;
    }

    public int getCalendarMonth() {
        CalendarPagerAdapter adapter = (CalendarPagerAdapter) getAdapter();
        CalendarView calendarView = adapter != null ? adapter.getCalendarViews().get(getCurrentItem()) : null;
        CalendarInfo calendar = calendarView != null ? calendarView.getWeeks()[2].days[0] : null;
        return calendar != null ? calendar.getDate().month : 0;
    }

    private void syncChildHeight(CalendarPagerAdapter adapter, View child) {
        CalendarView currentCalendarView = adapter.getCalendarViews().get(getCurrentItem());
        if (currentCalendarView == null) {
            return;
        }
        CalendarView calendarView = (CalendarView) ((ViewGroup) child).getChildAt(0);
        // When the current page's final height is 0, the new page keeps its own size.
        if (currentCalendarView.getFinalHeight() == 0) {
            return;
        }
        calendarView.setFinalHeight(currentCalendarView.getFinalHeight());
        calendarView.setHeightRatio(currentCalendarView.getHeightRatio());
    }

    public void refreshAll() {
        if (!refreshListeners.isEmpty()) {
            // Each Refreshable is called in the order added, so one registered twice is refreshed
            // twice.
            for (Refreshable refreshable : refreshListeners) {
                refreshable.refresh();
            }
        }
    }

    public void addRefreshListener(Refreshable refreshable) {
        refreshListeners.add(refreshable);
    }

    @Override
    public void onSelectDay(CalendarInfo calendar, int from, boolean userSelect) {
        if (onSelectDayListener != null) {
            onSelectDayListener.onSelectDay(calendar, from, userSelect);
        }
    }

    public void scrollByPages(int pageCount, int selectedDayIndex) {
        int dayOfMonth;
        // The page change is started first, so the view looked up next belongs to the target page,
        // with ViewPager clamping steps past either end.
        setCurrentItem(getCurrentItem() + pageCount, true);

        if (calendarAdapter == null) {
            return;
        }
        CalendarView view = calendarAdapter.getCalendarViews().get(getCurrentItem());
        if (view == null) {
            return;
        }
        boolean toLast;
        // toLast is true only for backward steps; both branches pass 2 as the last argument.
        if (pageCount < 0) {
            toLast = true;
            dayOfMonth = 2;
        } else {
            toLast = false;
            dayOfMonth = 2;
        }
        view.selectDayOfMonth(selectedDayIndex, toLast, true, dayOfMonth);
    }

    public void setOnSelectDayListener(OnSelectDayListener onSelectDayListener) {
        this.onSelectDayListener = onSelectDayListener;
    }

    public interface Refreshable {
        void refresh();
    }

    public interface OnSelectDayListener {
        void onSelectDay(CalendarInfo calendar, int from, boolean userSelect);
    }
}
