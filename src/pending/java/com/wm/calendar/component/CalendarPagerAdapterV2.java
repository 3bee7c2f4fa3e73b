/*
 * Supplies ViewPager pages for a calendar. Each page is an inflated FrameLayout holding a
 * CalendarView and its parasite top row. Its weeks are built from selectedDate shifted by the
 * page's distance from basePosition: months in month mode, weeks otherwise. instantiateItem
 * records each page's views by position in two maps, destroyItem removes them, and setPrimaryItem
 * tracks currentPosition. In month mode, setPrimaryItem also stores the selected row and last row
 * index, which week-mode pages use to land on month edges. When a page's year is not in the date
 * filter, the range listener is told a four-year span to load.
 */
package com.wm.calendar.component;

import android.content.Context;
import android.util.ArrayMap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.wm.calendar.R;
import com.wm.calendar.view.CalendarParasiteView;
import com.wm.calendar.view.CalendarView;

import render.CalendarRender;

import model.CalendarDate;
import model.CalendarMode;
import model.CalendarWeek;
import model.DateFilter;
import model.FirstDayOfWeek;

import util.CalendarUtils;

/**
 * 实现日历视图的滚动切换和点击效果
 */

public class CalendarPagerAdapterV2 extends PagerAdapter {

    /**
     * Chooses between month pages and week pages in instantiateItem.
     */
    private CalendarMode calendarType;
    /**
     * Anchor date for every page: each page's date is this value plus the page's month or week
     * offset.
     */
    private CalendarDate selectedDate = new CalendarDate();
    private LayoutInflater inflater;

    /**
     * Keyed by adapter position. Entries exist only between instantiateItem and destroyItem, so
     * lookups return null for pages that are not live.
     */
    private ArrayMap<Integer, CalendarView> calendarViews = new ArrayMap<>();
    private ArrayMap<Integer, CalendarParasiteView> parasiteViews = new ArrayMap<>();

    private int currentPosition;
    /**
     * A page's offset from selectedDate is its position minus this value, so this position shows
     * selectedDate itself.
     */
    private int basePosition;

    /**
     * Selected row index and last row index (row count minus one), both read from the current
     * month page in setPrimaryItem.
     */
    private int initRow;
    private int calendarRow;
    /**
     * When true, getItemPosition returns POSITION_NONE for every page, so all pages are rebuilt on
     * the next data-set change.
     */
    private boolean forceRefresh;

    private CalendarRender calendarRender;

    private int weekModeRowIndex; // 周视图显示第几行

    public interface PageRangeListenerV2 {
        void rangeChanged(int startYear, int endYear);
    }

    /**
     * Receives year ranges to load when a page falls in a year the filter lacks.
     */
    private PageRangeListenerV2 rangeListener;
    
    private DateFilter dateFilter;

    public CalendarPagerAdapterV2(Context context, CalendarRender calendarRender) {
        // Inflater bound to this context creates every page layout.
        inflater = LayoutInflater.from(context);
        this.calendarRender = calendarRender;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Clearing both map entries keeps later lookups by position from returning views of a
        // destroyed page.
        container.removeView((View) object);
        calendarViews.remove(position);
        parasiteViews.remove(position);
    }

    /**
     * POSITION_NONE makes ViewPager destroy and recreate the page. A page survives only if it
     * holds the current CalendarView and forceRefresh is off, so only the current page is kept.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        CalendarView current = calendarViews.get(currentPosition);
        FrameLayout layout = (FrameLayout) object;
        // indexOfChild yields -1 when current is null or belongs to another page, which forces
        // POSITION_NONE below.
        int i = layout.indexOfChild(current);
        Log.d("getItemPosition", "current = " + current);
        Log.d("getItemPosition", "object = " + object);
        Log.d("getItemPosition", "index = " + i);
        if (forceRefresh || i < 0) {
            return POSITION_NONE;
        }
        return POSITION_UNCHANGED;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Log.d("instantiateItem", "current = " + currentPosition);
        Log.d("instantiateItem", "position = " + position);
        // Inflated unattached; the page is added to the container only after its calendar is
        // configured.
        FrameLayout root = (FrameLayout) inflater.inflate(R.layout.calendar_pager, container, false);
        // Tags each page -1, 0 or 1 by its side relative to currentPosition at creation.
        if (position == currentPosition) {
            root.setTag(0);
        } else if (position < currentPosition) {
            root.setTag(-1);
        } else {
            root.setTag(1);
        }
        CalendarView calendar = root.findViewById(R.id.calendar);

        CalendarParasiteView topRow = root.findViewById(R.id.top_row);

        calendar.setCalendarType(calendarType);
        calendar.setCalendarRender(calendarRender);
        // Links the top-row view of the same page to the calendar view.
        calendar.setParasite(topRow);
        Log.d("setWeek", "position = " + position);
        Log.d("setWeek", "currentPos = " + currentPosition);
        Log.d("setWeek", "topRow = " + topRow);

        if (calendarType == CalendarMode.MONTH) {
            calendar.setWeeks(fillMonthWeeks(calendar, position));
            // Month pages pass -1 instead of weekModeRowIndex.
            calendar.setWeekModeShowInRowIndex(-1);
        } else {
            calendar.setWeeks(fillWeekWeeks(calendar, position));
            calendar.setWeekModeShowInRowIndex(weekModeRowIndex);
        }

        container.addView(root);

        // setPrimaryItem and getItemPosition find this page's calendar through this entry.
        calendarViews.put(position, calendar);
        Log.d("instantiateItem", "position = " + position);
        Log.d("instantiateItem", "topRow = " + topRow);
        parasiteViews.put(position, topRow);
        return root;
    }

    private CalendarWeek[] fillMonthWeeks(CalendarView target, int position) {
        // The offset is measured from basePosition, not from currentPosition.
        CalendarDate other = selectedDate.plusMonths(position - basePosition);
        // A missing filter makes isAvailable false, so with a listener set every page triggers a
        // range request.
        if (!isAvailable(other.year) && rangeListener != null) {
            if (position - basePosition > 0) {
                // Requests a four-year window in the scroll direction. Year Y gives Y..Y+3 forward
                // and Y-3..Y back.
                rangeListener.rangeChanged(other.year, other.year + 3);
            } else {
                rangeListener.rangeChanged(other.year - 3, other.year);
            }
        }
        return CalendarUtils.buildWeeks(other, FirstDayOfWeek.Sunday, true, false);
    }

    private CalendarWeek[] fillWeekWeeks(CalendarView target, int position) {
        CalendarDate other;
        int deltaPos = position - basePosition;
        // The offset that reaches the month's last row uses monthEnd, and the one reaching row 0
        // uses monthStart. For example, with initRow 2 and calendarRow 4, delta 2 gives monthEnd
        // and delta -2 gives monthStart.
        if (deltaPos == calendarRow - initRow) {
            other = selectedDate.monthEnd();
        } else if (deltaPos + initRow == 0) {
            other = selectedDate.monthStart();
        } else {
            // Any other offset moves by whole weeks; delta 1 gives the week after selectedDate.
            other = selectedDate.plusWeeks(deltaPos);
        }
        // Same four-year request as month pages, direction taken from the week offset.
        if (!isAvailable(other.year) && rangeListener != null) {
            if (deltaPos > 0) {
                rangeListener.rangeChanged(other.year, other.year + 3);
            } else {
                rangeListener.rangeChanged(other.year - 3, other.year);
            }
        }
        Log.d("generateWeeksForWeek", "deltaRow = " + deltaPos);
        Log.d("generateWeeksForWeek", "calendarRow = " + calendarRow);
        Log.d("generateWeeksForWeek", "initRow = " + initRow);
        Log.d("generateWeeksForWeek", "curr = " + selectedDate);
        Log.d("generateWeeksForWeek", "other = " + other);
        // The last argument is true unless the page date equals selectedDate.
        return CalendarUtils.buildWeeks(other, FirstDayOfWeek.Sunday, false, !other.isSameDay(selectedDate));
    }

    private boolean isAvailable(int next) {
        // Without a filter, no year counts as available.
        if (dateFilter == null) {
            return false;
        } else if (dateFilter.hasYear(next)) {
            return true;
        }
        return false;
    }


    @Override
    public int getCount() {
        // The page count does not limit scrolling; page dates come from offsets, not from a
        // backing list.
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // Pages are identified by the root FrameLayout returned from instantiateItem, so identity
        // comparison is enough.
        return view == o;
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        // Stored before the lookup so getItemPosition and the tags set in instantiateItem use the
        // newest primary page.
        currentPosition = position;
        Log.d("setPrimaryItem", "currentPos = " + currentPosition);
        CalendarView calendar = calendarViews.get(position);
        // With no CalendarView recorded at this position, initRow and calendarRow keep their old
        // values.
        if (calendar == null) {
            return;
        }
        // Only month pages refresh initRow and calendarRow. Week mode keeps the values from the
        // last month page for fillWeekWeeks.
        if (calendarType == CalendarMode.MONTH) {
            initRow = calendar.getSelectedRowIndex();
            // A month page with 5 rows gives calendarRow 4, the index of its last row.
            calendarRow = calendar.getRow() - 1;
        }
    }
}
