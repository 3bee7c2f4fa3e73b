/*
 * Drives an effectively endless ViewPager of calendar pages, each a CalendarView plus a header
 * CalendarParasiteView, showing one month or one week depending on calendarType. A page's content
 * follows from selectedDate and the distance between its position and currentPosition.
 * setPrimaryItem shifts selectedDate by that distance and moves currentPosition. generateWeeks
 * then builds each page's rows through CalendarHelper and marks one cell with setToday. Live pages
 * sit in two maps by position, which style, type, date and paging changes rewrite in place through
 * refreshViews or loadDate; a year failing CalendarHelper.hasSchedule is reported to the
 * WeekRangeListener.
 */
package com.wm.calendar.component;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import androidx.viewpager.widget.PagerAdapter;
import android.util.ArrayMap;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.wm.calendar.R;
import com.wm.calendar.model.CalendarDate;
import com.wm.calendar.model.CalendarStore;
import com.wm.calendar.model.CalendarStyle;
import com.wm.calendar.model.CalendarTypes;
import com.wm.calendar.model.CalendarInfo;
import com.wm.calendar.model.WeekRow;
import com.wm.calendar.util.CalendarHelper;
import com.wm.calendar.util.DateUtils;
import com.wm.calendar.util.MonthPosition;
import com.wm.calendar.view.CalendarParasiteView;
import com.wm.calendar.view.CalendarView;
import com.wm.calendar.view.BaseCellView;
import com.wm.calendar.view.SimpleDayView;

import java.util.Map;

public class CalendarPagerAdapter extends PagerAdapter {


    /**
     * Position whose page shows selectedDate; it starts at 1073741823, the middle of the int
     * range, leaving room to page far both ways.
     */
    private int currentPosition = Integer.MAX_VALUE / 2;

    /**
     * Row handed to the views by loadDate. In month mode setPrimaryItem sets it to the current
     * page's last row index; loadDate sets it to the last row of its own month grid.
     */
    private int weekModeShowInRowIndex;

    // 具体日期显示的行
    private int selectedRow;

    // 滑动方向（1 前进，-1 后退，0 无）
    private int scrollDirection;

    // 具体日期显示的列
    private int selectedCol = -1;

    // 页面透明度
    private float alpha = 1.0f;

    // 用于锚定
    private int anchorPosition = Integer.MAX_VALUE / 2;

    // 日历类型（月mode，周mode..）
    private CalendarTypes.ViewMode calendarType = CalendarTypes.ViewMode.MONTH;

    // 自定义日期 默认为今天
    private CalendarDate selectedDate = new CalendarDate();
    /**
     * Taken when the adapter is made and renewed only by resetToday; generateWeeks compares cells
     * against it.
     */
    private CalendarDate todayDate = new CalendarDate();

    // calendar页面
    private ArrayMap<Integer, CalendarView> calendarViews = new ArrayMap<>();

    // 锚定页面
    private ArrayMap<Integer, CalendarParasiteView> parasiteViews = new ArrayMap<>();

    // 渲染器
    private CalendarDataHolder renderer;

    /**
     * Row holding the date of the week page built most recently, set by generateWeeksForWeek.
     * generateWeeks and findMatchingCell read it right after the build, so it only refers to that
     * last page.
     */
    private int pageSelectRow;
    private CalendarStyle colorScheme;
    private Context context;
    private final LayoutInflater inflater;

    /**
     * Row that week-mode pages show when instantiated: 0 after pageForward, the previous page's
     * last row after pageBackward, the current page's matched row after refreshViews, and the
     * selected date's row after loadDate.
     */
    private int weekRowIndex;

    // 背景
    private ShapeDrawable headerBackground = new ShapeDrawable(new RectShape());

    private boolean hasShadow = false;

    /**
     * Passed to every page; changing it rebuilds all live pages.
     */
    private boolean drawBookInfos = true;
    /**
     * Optional; while it is null, years without a schedule are not reported.
     */
    private WeekRangeListener weekRangeListener;

    public CalendarPagerAdapter(Context context, BaseCellView dayView) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // One renderer wraps the given cell view and is shared by all pages.
        renderer = new CalendarDataHolder(dayView);
    }

    public CalendarPagerAdapter(Context context, int position) {
        this(context, new SimpleDayView(context));
        // setPrimaryItem moves selectedDate by the distance from this position to the first
        // primary page, so this value sets which page shows selectedDate.
        currentPosition = position;
    }

    public ArrayMap<Integer, CalendarView> getCalendarViews() {
        return calendarViews;
    }

    public ArrayMap<Integer, CalendarParasiteView> getParasiteViews() {
        return parasiteViews;
    }

    public void setSettings(CalendarStore settings) {
        // Hands the store to CalendarHelper, then rebuilds every live page.
        CalendarHelper.addSchedule(settings);
        refreshViews();
    }


    public void setDrawBookInfos(boolean drawBookInfos) {
        this.drawBookInfos = drawBookInfos;
        refreshViews();
    }

    public void setPagerAlpha(float alpha) {
        // Kept in a field, but set only on pages that exist now.
        this.alpha = alpha;

        for (CalendarView calendarView : calendarViews.values()) {
            calendarView.setAlpha(alpha);
        }
    }

    /**
     * Renews today's date and also makes it CalendarHelper's shared selectedDate; live pages are
     * not redrawn here.
     */
    public void resetToday() {
        todayDate = new CalendarDate();
        CalendarHelper.selectedDate = todayDate;
    }


    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * Recolors and invalidates each live page and keeps the scheme for later pages, which
     * instantiateItem styles the same way plus backgroundIsTransparent.
     */
    public void setColorScheme(CalendarStyle colorScheme) {
        this.colorScheme = colorScheme;
        for (CalendarView calendarView : calendarViews.values()) {
            calendarView.setBackgroundColor(colorScheme.backgroundColor);
            calendarView.setMainTextNormalColor(colorScheme.mainTextNormalColor);
            calendarView.setSecondTextNormalColor(colorScheme.secondTextNormalColor);
            calendarView.setMainTextSelectColor(colorScheme.mainTextSelectColor);
            calendarView.setSecondTextSelectColor(colorScheme.secondTextSelectColor);
            calendarView.setMainTextCurrentColor(colorScheme.mainTextCurrentColor);
            calendarView.setSecondTextCurrentColor(colorScheme.secondTextCurrentColor);
            calendarView.setMainTextWeekendColor(colorScheme.mainTextWeekendColor);
            calendarView.setSelectCellBgColor(colorScheme.selectCellBgColor);
            calendarView.setCurrentCellBgColor(colorScheme.currentCellBgColor);
            calendarView.setHasShadow(colorScheme.hasShadow);
            calendarView.setLineColor(colorScheme.lineColor);
            calendarView.setFestivalTextColor(colorScheme.festivalTextColor);
            calendarView.setBookInfoTextColor(colorScheme.bookInfoTextColor);
            calendarView.setSecondFestivalTextColor(colorScheme.secondFestivalTextColor);
            calendarView.invalidate();
        }
        hasShadow = colorScheme.hasShadow;
        // One header drawable is shared by all pages, so this single paint change recolors every
        // header.
        headerBackground.getPaint().setColor(colorScheme.backgroundColor);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Log.d("instantiateItem", "current = " + currentPosition);
        Log.d("instantiateItem", "position = " + position);
        FrameLayout layout = (FrameLayout) inflater.inflate(R.layout.calendar_pager, container, false);
        CalendarView calendarView = layout.findViewById(R.id.calendar);
        Log.d("instantiateItem", "view = " + calendarView);
        Log.d("instantiateItem", "--------------------------------------------------------");
        CalendarParasiteView parasiteView = layout.findViewById(R.id.top_row);

        ViewGroup.LayoutParams params = parasiteView.getLayoutParams();
        FrameLayout.LayoutParams lpc = (FrameLayout.LayoutParams) params;
        // The header row is exactly one calendar cell high; the height is set on its existing
        // params before the layout is attached.
        lpc.height = CalendarHelper.getCellHeight(parasiteView.getContext());

        calendarView.setCalendarType(calendarType);
        calendarView.setCalendarRender(renderer);
        calendarView.setParasite(parasiteView);
        parasiteView.setBackground(headerBackground);

        if (colorScheme != null) {
            calendarView.setBackgroundColor(colorScheme.backgroundColor);
            calendarView.setMainTextNormalColor(colorScheme.mainTextNormalColor);
            calendarView.setSecondTextNormalColor(colorScheme.secondTextNormalColor);
            calendarView.setMainTextSelectColor(colorScheme.mainTextSelectColor);
            calendarView.setSecondTextSelectColor(colorScheme.secondTextSelectColor);
            calendarView.setMainTextCurrentColor(colorScheme.mainTextCurrentColor);
            calendarView.setSecondTextCurrentColor(colorScheme.secondTextCurrentColor);
            calendarView.setMainTextWeekendColor(colorScheme.mainTextWeekendColor);
            calendarView.setSelectCellBgColor(colorScheme.selectCellBgColor);
            calendarView.setBackgroundIsTransparent(colorScheme.backgroundIsTransparent);
            calendarView.setCurrentCellBgColor(colorScheme.currentCellBgColor);
            calendarView.setHasShadow(colorScheme.hasShadow);
            calendarView.setLineColor(colorScheme.lineColor);
            calendarView.setFestivalTextColor(colorScheme.festivalTextColor);
            calendarView.setBookInfoTextColor(colorScheme.bookInfoTextColor);
            calendarView.setSecondFestivalTextColor(colorScheme.secondFestivalTextColor);
        }

        // Passing true lets generateWeeks mark the real today cell when this page holds it.
        calendarView.setWeeks(generateWeeks(position, true));

        // Month pages pass -1; week pages show the row in weekRowIndex.
        if (calendarType == CalendarTypes.ViewMode.MONTH) {
            calendarView.setWeekModeShowInRowIndex(-1);
        } else {
            calendarView.setWeekModeShowInRowIndex(weekRowIndex);
        }
        calendarView.setDrawBookInfos(drawBookInfos);

        container.addView(layout);
        // Kept by position so refreshViews, loadDate and setPrimaryItem can reach the page.
        calendarViews.put(position, calendarView);
        parasiteViews.put(position, parasiteView);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        calendarViews.remove(position);
        parasiteViews.remove(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);

        // The pager may call this again for the same page; the distance is then zero and
        // selectedDate does not move. For example, going from 1073741823 to 1073741824 in month
        // mode adds one month, and in week mode one week.
        Log.d("setPrimaryItem", "currentPos = " + currentPosition);
        if (calendarType == CalendarTypes.ViewMode.MONTH) {
            selectedDate = selectedDate.addMonths(position - currentPosition);
        } else {
            selectedDate = selectedDate.addWeeks(position - currentPosition);
        }
        currentPosition = position;

        final CalendarView calendarView = calendarViews.get(position);

        // If the page is not live, only the date and position are updated.
        if (calendarView == null) {
            return;
        }

        selectedRow = calendarView.getSelectedRowIndex();
        if (calendarType == CalendarTypes.ViewMode.MONTH) {
            // Last row index of the month page, e.g. 5 for a six-row month.
            weekModeShowInRowIndex = calendarView.getRow() - 1;
        }
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    /**
     * 下一页
     */
    public void pageForward(CalendarDate date, final int col) {
        // Week pages start at row 0. anchorPosition is set only here, and generateMonthWeeks
        // compares positions against it. scrollDirection is 1 only while refreshViews runs.
        weekRowIndex = 0;
        selectedCol = col;
        selectedDate = date;
        anchorPosition = currentPosition;
        scrollDirection = 1;
        refreshViews();
        scrollDirection = 0;
    }

    // 显示最后一行
    public void pageBackward(CalendarDate date, final int col) {
        // Works only while the page before the current one is live; otherwise nothing changes.
        CalendarView prevView = calendarViews.get(currentPosition - 1);
        if (prevView == null) {
            return;
        }

        // The previous page's last row becomes the shown row, e.g. 4 for a five-row month.
        weekRowIndex = prevView.getRow() - 1;
        selectedCol = col;
        selectedDate = date;
        scrollDirection = -1;
        refreshViews();
        scrollDirection = 0;
    }

    /**
     * Rebuilds each live page's weeks from the current state while trying to keep its selected
     * day. findMatchingCell looks up the old selection among the new rows. A match keeps the
     * selection at that cell; -1 makes the page select day 1 instead. The current page's matched
     * row also becomes weekRowIndex.
     */
    private void refreshViews() {
        for (Map.Entry<Integer, CalendarView> entry : calendarViews.entrySet()) {
            Integer position = entry.getKey();
            CalendarView view = entry.getValue();

            // Read before setWeeksWithRow, so the page keeps its expanded state across the
            // rebuild.
            boolean isExpanded = view.isFullyExpanded();
            WeekRow[] weeks = generateWeeks(position, false);

            view.setCalendarType(calendarType);
            view.setDrawBookInfos(drawBookInfos);

            // The old weeks and selection must be read before setWeeksWithRow replaces them.
            Pair<Integer, Integer> rowAndColIndex = findMatchingCell(view.getWeeks(), view.getSelectedRowIndex(), view.getSelectedColIndex(), weeks, position);
            int row = rowAndColIndex.first;
            int col = rowAndColIndex.second;
            view.setWeeksWithRow(weeks, isExpanded);

            if (position == currentPosition) {
                weekRowIndex = row;
            }

            if (col == -1 || row == -1) {
                view.selectDayOfMonth(1, false, false, 2);
            } else {
                view.setSelectedPosition(row, col, false, 2);
            }
        }
    }

    /**
     * In month mode, searches the new rows for the old selection's date; a match in a PAST_MONTH
     * or NEXT_MONTH cell counts as no match. In week mode nothing is searched. The row is
     * pageSelectRow, just set by generateWeeks for this same page, and the column is selectedCol
     * on the current page and 0 on others.
     */
    private Pair<Integer, Integer> findMatchingCell(WeekRow[] oldWeeks, int oldRow, int oldCol,
                                                    WeekRow[] weeks, Integer position) {
        if (oldWeeks == null || oldWeeks.length == 0) {
            return new Pair<>(-1, -1);
        }

        // An old selection below the last old row, or past column 6 of a seven-day row, cannot be
        // looked up.
        if (oldRow > oldWeeks.length - 1 || oldCol > 6) {
            return new Pair<>(-1, -1);
        }

        if (calendarType == CalendarTypes.ViewMode.MONTH) {
            CalendarInfo matchedCell = oldWeeks[oldRow].days[oldCol];
            for (int row = 0; row < weeks.length; row++) {
                CalendarInfo[] days = weeks[row].days;
                for (int col = 0; col < days.length; col++) {
                    CalendarInfo cell = days[col];
                    if (matchedCell.isSameDateAs(cell)) {
                        if (cell.getMonthPosition() == MonthPosition.PAST_MONTH ||
                                cell.getMonthPosition() == MonthPosition.NEXT_MONTH) {
                            return new Pair<>(-1, -1);
                        }
                        return new Pair<>(row, col);
                    }
                }
            }
            return new Pair<>(-1, -1);
        } else {
            if (position == currentPosition) {
                return new Pair<>(pageSelectRow, selectedCol);
            }

            return new Pair<>(pageSelectRow, 0);
        }
    }

    public CalendarTypes.ViewMode getCalendarType() {
        return calendarType;
    }

    /**
     * Switches every page between month and week mode, rebuilding their weeks.
     */
    public void setCalendarType(CalendarTypes.ViewMode calendarType) {
        // selectedDate is kept, so the rebuilt pages are built around the same date in the other
        // mode.
        this.calendarType = calendarType;
        refreshViews();
    }

    /**
     * Builds a page's rows and marks one cell with setToday. In week mode with isUseDay, a today
     * cell in row pageSelectRow wins and returns at once. Otherwise the current page marks
     * selectedCol, if set, in that row, and other pages mark column 0. In month mode, today's
     * month marks the today cell only when isUseDay holds and the page's date is today itself;
     * otherwise nothing is marked.
     */
    private WeekRow[] generateWeeks(Integer position, boolean isUseDay) {
        WeekRow[] weeks;
        if (calendarType == CalendarTypes.ViewMode.WEEK) {
            weeks = generateWeeksForWeek(position);
            if (isUseDay) {
                CalendarInfo[] days = weeks[pageSelectRow].days;
                for (int col = 0; col < days.length; col++) {
                    CalendarInfo cell = days[col];
                    if (cell.getDate().isSameDate(todayDate)) {
                        cell.setToday(true);
                        return weeks;
                    }
                }
            }

            if (position == currentPosition) {
                if (selectedCol >= 0) {
                    weeks[pageSelectRow].days[selectedCol].setToday(true);
                }
            } else if (position < currentPosition) {
                weeks[pageSelectRow].days[0].setToday(true);
            } else {
                weeks[pageSelectRow].days[0].setToday(true);
            }
        } else {
            weeks = generateMonthWeeks(position);

            // The page's month, e.g. position 1073741822 with currentPosition 1073741823 gives one
            // month before selectedDate.
            CalendarDate date = selectedDate.addMonths(position - currentPosition);

            if (date.year == todayDate.year && date.month == todayDate.month) {
                if (isUseDay && date.isSameDate(todayDate)) {
                    for (int row = 0; row < weeks.length; row++) {
                        WeekRow week = weeks[row];
                        for (int col = 0; col < week.days.length; col++) {
                            CalendarInfo cell = week.days[col];
                            if (cell.getDate().isSameDate(todayDate)) {
                                cell.setToday(true);
                                return weeks;
                            }
                        }
                    }
                }
            } else if (position == currentPosition) {
                // Other months: the current page marks the saved row and column when both are
                // inside the grid.
                if (selectedRow >= 0 && selectedRow < weeks.length &&
                        selectedCol >= 0 && selectedCol < weeks[selectedRow].days.length) {
                    weeks[selectedRow].days[selectedCol].setToday(true);
                }
            } else if (position < currentPosition) {
                // Pages before and after the current one mark each cell in the first row whose day
                // is 1.
                CalendarInfo[] days = weeks[0].days;
                for (int col = 0; col < days.length; col++) {
                    if (days[col].getDate().day == 1) {
                        days[col].setToday(true);
                    }
                }
            } else {
                CalendarInfo[] days = weeks[0].days;
                for (int col = 0; col < days.length; col++) {
                    if (days[col].getDate().day == 1) {
                        days[col].setToday(true);
                    }
                }
            }
        }

        return weeks;
    }

    public void setToToday(boolean today) {
        // Loads today's date; the flag goes to loadDate's isToToday.
        loadDate(todayDate, today);
    }

    /**
     * Jumps every live page to date. It first finds the selected cell in the month grid built for
     * date; the last isSelected cell wins, and with none, selectedRow, weekRowIndex and
     * selectedCol keep their old values. It then regenerates every page against the new
     * selectedDate, selecting date on the current page and day 1 on the others. isToToday goes
     * where refreshViews passes the page's expanded state.
     */
    public void loadDate(CalendarDate date, boolean isToToday) {
        selectedDate = date;
        WeekRow[] weeks = CalendarHelper.buildMonthWeeks(selectedDate, CalendarTypes.WeekStart.Sunday, false, false);
        for (int row = 0; row < weeks.length; row++) {
            CalendarInfo[] days = weeks[row].days;
            for (int col = 0; col < days.length; col++) {
                if (days[col].isSelected()) {
                    selectedRow = row;
                    weekRowIndex = row;
                    selectedCol = col;
                }
            }
        }
        // The last row of that month grid is shown by every page.
        weekModeShowInRowIndex = weeks.length - 1;

        for (Map.Entry<Integer, CalendarView> entry : calendarViews.entrySet()) {
            Integer position = entry.getKey();
            CalendarView view = entry.getValue();
            // 根据current 计算出状态并更新UI
            weeks = generateWeeks(position, false);
            view.setCalendarType(calendarType);
            view.setWeeksWithRow(weeks, isToToday);

            view.setWeekModeShowInRowIndex(weekModeShowInRowIndex);
            // 其它月份都重置 1号落点
            if (position != currentPosition) {
                view.selectDayOfMonth(1, false, false, 2);
            } else {
                view.selectDate(date, false, 1);
            }
        }
    }

    /**
     * Builds a whole month grid around the page's date. The current page uses selectedDate itself;
     * other pages use the start of selectedDate's week moved by the page distance, e.g. two pages
     * ahead adds two weeks to that start. findRowIndex then stores in pageSelectRow the row
     * holding that date, for the caller to read.
     */
    private WeekRow[] generateWeeksForWeek(int position) {
        final int deltaRow = position - currentPosition;

        CalendarDate date;
        if (deltaRow == 0) {
            date = selectedDate.addWeeks(deltaRow);
        } else {
            date = DateUtils.getWeekStart(selectedDate).addWeeks(deltaRow);
        }

        // A year y without a schedule is reported as (y, y + 3) when paging ahead and (y - 3, y)
        // otherwise, including the current page.
        if (!isPageInRange(date.year)) {
            if (weekRangeListener != null) {
                if (deltaRow > 0) {
                    weekRangeListener.onWeekRangeChanged(date.year, date.year + 3);
                } else {
                    weekRangeListener.onWeekRangeChanged(date.year - 3, date.year);
                }
            }
        }

        pageSelectRow = selectedRow;
        Log.d("generateWeeksForWeek", "deltaRow = " + deltaRow);
        Log.d("generateWeeksForWeek", "weekModeShowInRowIndex = " + weekModeShowInRowIndex);
        Log.d("generateWeeksForWeek", "calendarPageSelectRow = " + pageSelectRow);
        Log.d("generateWeeksForWeek", "curr = " + selectedDate);
        Log.d("generateWeeksForWeek", "other = " + date);

        WeekRow[] weeks = CalendarHelper.buildMonthWeeks(date, CalendarTypes.WeekStart.Sunday, false, !date.isSameDate(todayDate));
        pageSelectRow = findRowIndex(date, weeks);
        return weeks;
    }

    /**
     * First row with a cell whose date isSameDate the given one, or -1 when the grid lacks it.
     */
    private int findRowIndex(CalendarDate date, WeekRow[] weeks) {
        for (int row = 0; row < weeks.length; row++) {
            CalendarInfo[] days = weeks[row].days;
            for (int col = 0; col < days.length; col++) {
                CalendarInfo day = days[col];
                if (day.getDate().isSameDate(date)) {
                    return row;
                }
            }
        }
        return -1;
    }

    /**
     * Month grid for selectedDate moved by the page distance in months; a year y without a
     * schedule is reported as (y, y) in both branches.
     */
    private WeekRow[] generateMonthWeeks(int position) {
        CalendarDate date = selectedDate.addMonths(position - currentPosition);

        if (!isPageInRange(date.year)) {
            if (weekRangeListener != null) {
                if (position - anchorPosition > 0) {
                    weekRangeListener.onWeekRangeChanged(date.year, date.year);
                } else {
                    weekRangeListener.onWeekRangeChanged(date.year, date.year);
                }
            }
        }

        return CalendarHelper.buildMonthWeeks(date, CalendarTypes.WeekStart.Sunday, true, false);
    }

    private boolean isPageInRange(int year) {
        return CalendarHelper.hasSchedule(year);
    }

    /**
     * Null for any position that has no live page.
     */
    public CalendarView getCalendarView(int position) {
        return this.calendarViews.get(position);
    }

    public CalendarParasiteView getParasiteView(int position) {
        return this.parasiteViews.get(position);
    }

    public void setWeekRangeListener(WeekRangeListener weekRangeListener) {
        this.weekRangeListener = weekRangeListener;
    }

    /**
     * Gets the year span computed in generateWeeksForWeek or generateMonthWeeks when a page's year
     * fails hasSchedule.
     */
    public interface WeekRangeListener {
        void onWeekRangeChanged(int lowerBound, int upperBound);
    }
}
