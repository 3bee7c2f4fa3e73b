/*
 * Backs a month calendar that pages in both directions. Each page is a CalendarViewV2 whose month
 * is the anchor date plus the page's distance from centerPosition, counted in months.
 * instantiateItem builds a page's week grid through buildWeeks and records the page in two maps
 * keyed by position; destroyItem removes both entries and detaches the day listener.
 * setPrimaryItem moves the anchor date and centerPosition to the page being shown, so later
 * offsets are measured from there. Day taps from any page come back through onSelectDay to the
 * onDaySelect callback.
 */
package cn.cynevik.calendar.android.calendar.adapter;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import androidx.viewpager.widget.PagerAdapter;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.cynevik.calendar.android.R;

import com.wm.calendar.model.CalendarDate;
import com.wm.calendar.model.CalendarInfo;
import com.wm.calendar.model.CalendarTypes;
import com.wm.calendar.model.WeekRow;
import com.wm.calendar.util.CalendarHelper;
import com.wm.calendar.view.CalendarViewV2;

import java.util.Map;

public final class CalendarPagerAdapter extends PagerAdapter implements CalendarViewV2.OnSelectDayListener {
    private CalendarDate currentCalendarDate;
    private int cellBgColor;
    private boolean highlightToday;
    private final LayoutInflater inflater;
    private final Function1<CalendarInfo, Unit> onDaySelect;
    /**
     * Live pages by position, filled in instantiateItem and emptied in destroyItem, so
     * refreshWeeks and setHighlightToday reach only pages that currently exist.
     */
    private final ArrayMap<Integer, View> pageViews;
    private final ArrayMap<Integer, CalendarViewV2> calendarViews;
    /**
     * Page position that matches currentCalendarDate; 1073741823 is half of getCount's
     * Integer.MAX_VALUE rounded down, leaving about a billion months on either side.
     */
    private int centerPosition;
    private CalendarDate today;

    public final CalendarDate getCurrentCalendarDate() {
        return this.currentCalendarDate;
    }

    public final ArrayMap<Integer, CalendarViewV2> getCalendarViews() {
        return this.calendarViews;
    }

    public CalendarPagerAdapter(Context context, CalendarDate currentCalendarDate, int cellBgColor, boolean highlightToday, Function1<? super CalendarInfo, Unit> onDaySelect) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(currentCalendarDate, "currentCalendarDate");
        Intrinsics.checkNotNullParameter(onDaySelect, "onDaySelect");
        this.currentCalendarDate = currentCalendarDate;
        this.cellBgColor = cellBgColor;
        this.highlightToday = highlightToday;
        this.onDaySelect = (Function1<CalendarInfo, Unit>) onDaySelect;
        this.pageViews = new ArrayMap<>();
        this.calendarViews = new ArrayMap<>();
        // Paging starts in the middle of the practically unbounded page range
        this.centerPosition = 1073741823;
        this.today = new CalendarDate();
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Intrinsics.checkNotNullParameter(container, "container");
        View parent = this.inflater.inflate(R.layout.adapter_calendar_month_page_layout, container, false);
        CalendarViewV2 calendarView = (CalendarViewV2) parent.findViewById(R.id.calendar);
        Intrinsics.checkNotNullExpressionValue(calendarView, "calendar");
        // buildWeeks also sets the view's current month, so it runs before the weeks are handed to
        // the view.
        WeekRow[] weeks = buildWeeks(position, calendarView);
        calendarView.setWeeks(weeks);
        calendarView.setCurrentCellBgColor(this.cellBgColor);
        calendarView.setOnSelectDayListener((CalendarViewV2.OnSelectDayListener) this);
        // highlightToday carries the show-subscriptions setting (see CalendarMonthPagerActivity)
        calendarView.setShowAllEvents(this.highlightToday);
        // Both maps use the same position key, so destroyItem can drop the page and its calendar
        // view together.
        this.pageViews.put(Integer.valueOf(position), parent);
        this.calendarViews.put(Integer.valueOf(position), calendarView);
        container.addView(parent);
        Intrinsics.checkNotNullExpressionValue(parent, "parent");
        // The inflated page itself is the key object that isViewFromObject compares against.
        return parent;
    }

    private final WeekRow[] buildWeeks(int position, CalendarViewV2 calendarView) {
        // With centerPosition 1073741823, page 1073741825 is two months after the anchor and page
        // 1073741821 two months before.
        CalendarDate date = this.currentCalendarDate.addMonths(position - this.centerPosition);
        calendarView.setCurrentCalendarDate(date);
        WeekRow[] arrayOfWeeks = CalendarHelper.buildMonthWeeks(date, CalendarTypes.WeekStart.Sunday, true, false);
        // Today's cell is flagged only when the shown month's date matches today; the labelled
        // break stops at the first match, so at most one cell is flagged.
        if (date.isSameDate(this.today)) {
            int length = arrayOfWeeks.length;
            findToday:
            for (int i = 0; i < length; i++) {
                for (CalendarInfo day : arrayOfWeeks[i].days) {
                    Intrinsics.checkNotNullExpressionValue(day, "day");
                    if (day.getDate().isSameDate(this.today)) {
                        day.setToday(true);
                        break findToday;
                    }
                }
            }
        } else {
            // Otherwise mark the first day of the shown month
            int length = arrayOfWeeks.length;
            findFirstDay:
            for (int i = 0; i < length; i++) {
                for (CalendarInfo day : arrayOfWeeks[i].days) {
                    Intrinsics.checkNotNullExpressionValue(day, "day");
                    // Scans rows in order and flags the first cell whose day of month is 1.
                    if (day.getDate().getDay() == 1) {
                        day.setToday(true);
                        break findFirstDay;
                    }
                }
            }
        }
        Intrinsics.checkNotNullExpressionValue(arrayOfWeeks, "arrayOfWeeks");
        return arrayOfWeeks;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Intrinsics.checkNotNullParameter(container, "container");
        Intrinsics.checkNotNullParameter(object, "object");
        super.setPrimaryItem(container, position, object);
        // Rebases on the shown page: swiping from centerPosition to centerPosition + 1 moves the
        // anchor one month forward and makes that position the new centre, so pages built
        // afterwards use offsets from it, while pages already built keep their month.
        CalendarDate addMonths = this.currentCalendarDate.addMonths(position - this.centerPosition);
        Intrinsics.checkNotNullExpressionValue(addMonths, "currentCalendarDate.modi…th(position - currentPos)");
        this.currentCalendarDate = addMonths;
        this.centerPosition = position;
    }

    @Override
    public void notifyDataSetChanged() {
        // Resets the anchor to a new CalendarDate before notifying; because getItemPosition
        // returns POSITION_NONE, ViewPager then rebuilds every page around that anchor, with
        // centerPosition unchanged.
        this.currentCalendarDate = new CalendarDate();
        super.notifyDataSetChanged();
    }

    public final void setHighlightToday(boolean highlightToday) {
        // Stored so pages created later get the setting, and pushed to every live page now.
        this.highlightToday = highlightToday;
        for (Map.Entry<Integer, CalendarViewV2> it : this.calendarViews.entrySet()) {
            it.getValue().setShowAllEvents(highlightToday);
        }
    }

    /**
     * Rebuilds the grid of each live page for its own position, then selects again the row and
     * column that were selected before setWeeks replaced the cells.
     */
    public final void refreshWeeks() {
        for (Map.Entry<Integer, CalendarViewV2> it : this.calendarViews.entrySet()) {
            int oldCol = it.getValue().getSelectedColIndex();
            int oldRow = it.getValue().getSelectedRowIndex();
            int position = it.getKey();
            WeekRow[] weeks = buildWeeks(position, it.getValue());
            it.getValue().setWeeks(weeks);
            it.getValue().selectCell(oldRow, oldCol);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        Intrinsics.checkNotNullParameter(view, "");
        Intrinsics.checkNotNullParameter(obj, "");
        return Intrinsics.areEqual(view, obj);
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public int getItemPosition(Object object) {
        Intrinsics.checkNotNullParameter(object, "object");
        // -2 is PagerAdapter.POSITION_NONE, which marks every page as stale on a data change so
        // all of them are recreated.
        return -2;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Intrinsics.checkNotNullParameter(container, "container");
        Intrinsics.checkNotNullParameter(object, "object");
        container.removeView((View) object);
        this.calendarViews.remove(Integer.valueOf(position));
        View parent = this.pageViews.remove(Integer.valueOf(position));
        // Looks at the page's first child and clears its day listener when it is a CalendarViewV2,
        // so a destroyed page stops forwarding taps to this adapter.
        if (parent != null) {
            CalendarViewV2 calendarView = null;
            ViewGroup viewGroup = (ViewGroup) (!(parent instanceof ViewGroup) ? null : parent);
            if (viewGroup != null) {
                View childAt = viewGroup.getChildAt(0);
                if (childAt instanceof CalendarViewV2) {
                    calendarView = (CalendarViewV2) childAt;
                }
                CalendarViewV2 calendarView2 = calendarView;
                if (calendarView2 != null) {
                    calendarView2.setOnSelectDayListener((CalendarViewV2.OnSelectDayListener) null);
                }
            }
        }
    }

    @Override
    public void onSelectDay(CalendarInfo calendarInfo) {
        // A null selection is dropped, so the callback only ever receives a non-null CalendarInfo.
        if (calendarInfo != null) {
            this.onDaySelect.invoke(calendarInfo);
        }
    }
}
