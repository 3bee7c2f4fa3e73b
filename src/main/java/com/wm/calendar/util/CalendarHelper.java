/*
 * Builds the cell data for a calendar view. buildWeekRow makes one seven-column WeekRow around a
 * date. buildMonthWeeks makes every WeekRow of a month grid, with leading days from the previous
 * month and trailing days from the next. Each cell is a CalendarInfo filled from the first
 * registered CalendarStore that has data for its date (found through getDayInfo), then given its
 * events, details, work or rest mark, festival or solar-term flag and label, and its selected and
 * edge-column flags. These methods share the static calendar and selectedDate fields and the
 * schedules list, so one call's calendar moves are visible to any call running alongside it. Size
 * settings are read from preferences once and cached in static fields until setCalendarSize resets
 * them.
 */
package com.wm.calendar.util;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Pair;

import com.wm.calendar.R2;
import com.wm.calendar.model.CalendarDate;
import com.wm.calendar.model.CalendarInfo;
import com.wm.calendar.model.CalendarStore;
import com.wm.calendar.model.CalendarTypes;
import com.wm.calendar.model.DateMark;
import com.wm.calendar.model.DayCell;
import com.wm.calendar.model.DayDetail;
import com.wm.calendar.model.EventData;
import com.wm.calendar.model.MonthData2;
import com.wm.calendar.model.NamedPair;
import com.wm.calendar.model.Reminder;
import com.wm.calendar.model.WeekRow;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

/**
 * Every member is static, so all state lives in the class fields below and is shared by every
 * caller.
 */
public class CalendarHelper {

    /**
     * Every cell filler compares each cell's date with this field to set its selected flag.
     * buildWeekRow's parameter of the same name shadows it, but fillDayCell still reads this field
     * and not that parameter.
     */
    public static CalendarDate selectedDate = new CalendarDate(); // 用户选中的日期

    /**
     * One shared lookup instance supplies the label and flags for every cell whose day data has an
     * empty or null locale.
     */
    private static final FestivalLookup festivalLookup = new FestivalLookup();
    /**
     * getDayInfo searches this list in order, so when two stores hold data for the same date, the
     * one added earlier wins. addSchedule always appends the new store at the end.
     */
    public static final ArrayList<CalendarStore> schedules = new ArrayList();

    /**
     * Reused by most methods here: they set it before reading it. sameWeekOffset and
     * sameWeekStartOffset read what their caller set and then leave it moved to the cell date, so
     * no caller may rely on its value after calling them.
     */
    private static final Calendar calendar = Calendar.getInstance();

    /**
     * -99 marks the size as not yet read; getCalendarSize loads it from preferences on the first
     * call.
     */
    private static int calendarSize = -99;
    /**
     * Each field has its own not-yet-computed sentinel, -98 and -97. setCalendarSize restores them
     * so the next getter call recomputes from the new size.
     */
    private static int cellHeight = -98, daySize = -97;

    public static void clearSchedules() {
        // After this, getDayInfo returns only placeholders and hasSchedule returns false until a
        // store is added again.
        schedules.clear();
    }

    // 返回相对今天的天数描述: 如 3天前、今天、2天后
    public static String relativeDayLabel(long dateMillis) {
        // The reference point is midnight at the start of today in the default time zone, so any
        // time later today counts as today.
        Calendar call = Calendar.getInstance();
        call.set(Calendar.HOUR_OF_DAY, 0);
        call.set(Calendar.MINUTE, 0);
        call.set(Calendar.SECOND, 0);
        call.set(Calendar.MILLISECOND, 0);

        // Milliseconds from today's midnight to the given time; a negative value means a moment
        // before today.
        long last = dateMillis - call.getTimeInMillis();
        if (last < 0) {
            // 8.64E07F is the number of milliseconds in one day. Rounding up makes any moment
            // before midnight count as at least one day ago: 36 hours before midnight gives 1.5,
            // shown as 2天前.
            float to = Math.abs(last / 8.64E07F);
            return " " + ((int) Math.ceil(to)) + "天前";
        }

        // Integer division floors: 30 hours after midnight gives 1 (1天后), and any time within
        // today gives 0.
        long inDays = last / 86400000L;
        // Every result, past, today or future, starts with a space.
        return inDays == 0 ? " 今天" : " " + inDays + "天后";
    }

    // 返回给定时间的星期名称: 如 周日
    public static String weekdayName(long dateMillis) {
        // Moves the shared calendar to the given time before reading its weekday.
        calendar.setTimeInMillis(dateMillis);

        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                return "周日";
            case Calendar.MONDAY:
                return "周一";
            case Calendar.TUESDAY:
                return "周二";
            case Calendar.WEDNESDAY:
                return "周三";
            case Calendar.THURSDAY:
                return "周四";
            case Calendar.FRIDAY:
                return "周五";
            case Calendar.SATURDAY:
                return "周六";
            // DAY_OF_WEEK only yields the seven cases above; this branch exists because the method
            // must return on every path.
            default:
                return "周日";
        }
    }

    /**
     * Builds one Sunday-first row of seven cells that contains the given date. Columns left of the
     * date step back one day each and columns right of it step forward, and each cell is filled
     * through getDayInfo and fillDayCell.
     */
    public static WeekRow buildWeekRow(CalendarDate selectedDate) {
        // Calendar.set changes only the date fields, so the shared calendar keeps its earlier time
        // of day; only DAY_OF_WEEK is read from it here.
        calendar.set(selectedDate.year, selectedDate.month - 1, selectedDate.day);

        /* 获取所选日期是周中的第几天 */
        int selectedWeekDay = calendar.get(Calendar.DAY_OF_WEEK) - 1; // 返回值和正常值差1

        int day = selectedDate.getDay();

        // Row index 0 is fixed here because this view holds a single week.
        WeekRow weekRow = new WeekRow(0);
        for (int j = selectedWeekDay; j >= 0; j--) {
            // In the date's own column, j equals selectedWeekDay and the argument is day itself;
            // it drops by one per column to the left. For a Wednesday the 15th, selectedWeekDay is
            // 3, so columns 3 to 0 pass 15, 14, 13 and 12.
            CalendarDate previousDate = selectedDate.offsetDays(day + j - selectedWeekDay);
            MonthData2 dayData = getDayInfo(previousDate);

            // A fresh CalendarInfo per column, so nothing carries over from an earlier build.
            final CalendarInfo info = new CalendarInfo(previousDate);
            fillDayCell(dayData, info);
            weekRow.days[j] = info;
        }

        for (int j = selectedWeekDay + 1; j < 7; j++) {
            // Columns after the date use offsetDaysForward with the same formula; for the
            // Wednesday the 15th, columns 4 to 6 pass 16, 17 and 18.
            CalendarDate nextDate = selectedDate.offsetDaysForward(day + j - selectedWeekDay);
            MonthData2 dayData = getDayInfo(nextDate);

            final CalendarInfo info = new CalendarInfo(nextDate);
            fillDayCell(dayData, info);
            weekRow.days[j] = info;
        }

        // This pass runs after both loops so every column is filled; each cell's level becomes its
        // column index, 0 to 6.
        for (int j = 0; j < weekRow.days.length; j++) {
            CalendarInfo info = weekRow.days[j];
            info.setLevel(j);
            if (j == 0 || j == 6) // 周六周日
                info.setCurrent(true);
        }
        return weekRow;
    }

    /**
     * Copies day data into one week-row cell, adds a DayCell for each event (type 1) and each
     * detail (type 2), then applies marks, selection and festival flags. buildWeekRow passes what
     * getDayInfo returned, which is never null, so the dayData != null branches always run for
     * that caller.
     */
    private static void fillDayCell(MonthData2 dayData, CalendarInfo info) {
        CalendarDate previousDate = info.getDate();

        if (dayData != null) {
            info.updateFrom(dayData);

            final ArrayList<EventData> tasks = dayData.getEvents();
            if (tasks != null && !tasks.isEmpty()) {
                for (EventData ev : tasks) {
                    // For this week view, an event's start comes from getUpdated, and its end
                    // below comes from getDuration.
                    calendar.setTimeInMillis(ev.getUpdated());
                    int minute = calendar.get(Calendar.MINUTE);
                    // Minutes become the fraction after the point, not a share of an hour: 14:30
                    // gives 14.30, not 14.5.
                    float startHourMinute = (float) calendar.get(Calendar.HOUR_OF_DAY) + (float) minute / 100;
                    // 获取事件开始时间
                    final CalendarInfo previousStart = new CalendarInfo(new CalendarDate(calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DAY_OF_MONTH)));
                    // Must run after the start date is read, because sameWeekStartOffset moves the
                    // shared calendar to the cell date. The level is the start's weekday column
                    // when it falls in the cell's week, and 0 otherwise.
                    previousStart.setLevel(sameWeekStartOffset(previousDate, calendar));

                    // The calendar has to be loaded again here because the previous call left it
                    // on the cell date.
                    calendar.setTimeInMillis(ev.getDuration());
                    minute = calendar.get(Calendar.MINUTE);
                    float endTime = (float) calendar.get(Calendar.HOUR_OF_DAY) + (float) minute / 100;
                    // 获取事件结束时间
                    final CalendarInfo end = new CalendarInfo(new CalendarDate(calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DAY_OF_MONTH)));
                    // The level is the end's weekday column when it falls in the cell's week, and
                    // 6 otherwise.
                    end.setLevel(sameWeekOffset(previousDate, calendar));

                    // The trailing 1 tags the item as an event; details below use 2 and also carry
                    // getExtra().
                    DayCell task = new DayCell(ev.getTitle(), ev.getLevel(), startHourMinute, endTime, ev.getCreated(), previousStart, end, ev.getPayload(), null, 1);
                    info.addItem(task);
                }
            }

            final ArrayList<DayDetail> dayDetails = dayData.getDetails();
            if (dayDetails != null && !dayDetails.isEmpty()) {
                for (DayDetail ev : dayDetails) {
                    // A detail has a single timestamp, so its start and end share the same time
                    // and date.
                    calendar.setTimeInMillis(ev.getTimestamp());
                    int minute = calendar.get(Calendar.MINUTE);
                    float startHourMinute = (float) calendar.get(Calendar.HOUR_OF_DAY) + (float) minute / 100;

                    final CalendarInfo previousStart = new CalendarInfo(new CalendarDate(calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DAY_OF_MONTH)));
                    previousStart.setLevel(sameWeekStartOffset(previousDate, calendar));

                    // Reset here because sameWeekStartOffset left the calendar on the cell date.
                    calendar.setTimeInMillis(ev.getTimestamp());
                    minute = calendar.get(Calendar.MINUTE);
                    float endTime = (float) calendar.get(Calendar.HOUR_OF_DAY) + (float) minute / 100;
                    final CalendarInfo end = new CalendarInfo(new CalendarDate(calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DAY_OF_MONTH)));
                    end.setLevel(sameWeekOffset(previousDate, calendar));

                    DayCell task = new DayCell(ev.getNote(), ev.getLevel(), startHourMinute, endTime, ev.getTimestamp(), previousStart, end,
                            ev.getPayload(), ev.getExtra(), 2);
                    info.addItem(task);
                }
            }

            // The "班" mark is red and the "休" mark is blue. They are the cell's mark; when a
            // day has both, "休" is set last and wins.
            if (dayData.isSelected()) {
                info.setMark(new DateMark("班", Color.parseColor("#FF5959")));
            }

            if (dayData.isExpanded()) {
                info.setMark(new DateMark("休", Color.parseColor("#1E82D2")));
            }
        }

        // 标识所选
        if (previousDate.isSameDate(selectedDate)) {
            info.setSelected(true);
        }

        // A locale from the store decides festival or solar term on its own. The festival lookup runs
        // only when the locale is empty, and the placeholder's null locale counts as empty.
        if (dayData != null && !TextUtils.isEmpty(dayData.getLocale())) {
            // A locale that names neither a festival nor a solar term sets neither flag here.
            if (FestivalLookup.isFestivalName(dayData.getLocale())) {
                info.setFestival(true);
            } else if (FestivalLookup.isSolarTermName(dayData.getLocale())) {
                info.setSolarTerm(true);
            }
        }

        if (dayData == null || TextUtils.isEmpty(dayData.getLocale())) {
            // Looks up by the cell's own date; in this method, this is the only place a label is
            // set.
            Pair<Boolean, String> festivalResult = festivalLookup.lookupLabel(previousDate.year, previousDate.month, previousDate.day, false);

            // The label always comes from the lookup result. festival takes the lookup's boolean,
            // while solarTerm is set to true regardless.
            info.setLabel(festivalResult.second);
            if (FestivalLookup.isFestivalName(festivalResult.second)) {
                info.setFestival(festivalResult.first);
            } else if (FestivalLookup.isSolarTermName(festivalResult.second)) {
                info.setSolarTerm(true);
            }
        }
    }

    /**
     * Reads the week and weekday of the time already in calendar, then moves calendar to the cell date.
     * The caller's calendar is left on that date. It returns the 0-6 column when both fall in the
     * same WEEK_OF_YEAR, and otherwise 6, the last column.
     */
    private static int sameWeekOffset(CalendarDate previousDate, Calendar calendar) {
        // 今年中的某一周
        int week = calendar.get(Calendar.WEEK_OF_YEAR);
        // 今周中的某一天 ----从周日:0 开始
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;

        calendar.set(previousDate.year, previousDate.month - 1, previousDate.day);
        // WEEK_OF_YEAR follows the default locale's first day of the week, so whether two days
        // share a week depends on it. Example: a Tuesday in week 20 with a cell in week 20 gives
        // 2; with the cell in week 21 it gives 6.
        int lastWeek = calendar.get(Calendar.WEEK_OF_YEAR);
        return week == lastWeek ? dayOfWeek : 6;
    }

    /**
     * Same as sameWeekOffset, but it returns 0, the first column, when the weeks differ. It also
     * leaves calendar set to the cell date.
     */
    private static int sameWeekStartOffset(CalendarDate previousDate, Calendar calendar) {
        int startWeek = calendar.get(Calendar.WEEK_OF_YEAR);
        int startDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        calendar.set(previousDate.year, previousDate.month - 1, previousDate.day);
        int endNewWeek = calendar.get(Calendar.WEEK_OF_YEAR);
        // Example: a start on a Thursday in the cell's week gives 4, and a start in any other week
        // clamps to column 0.
        return (endNewWeek == startWeek) ? startDayOfWeek : 0;
    }

    /**
     * Returns ceil((first-day offset + days in month) / 7) rows of seven cells each.
     * applyMonthOffset reaches fillCurrentMonthCell as isClickable, and applyWeekOffset reaches
     * all three cell fillers as their last flag.
     */
    public static WeekRow[] buildMonthWeeks(CalendarDate monthToDraw, CalendarTypes.WeekStart weekStart, boolean applyMonthOffset, boolean applyWeekOffset) {
        int year = monthToDraw.year, month = monthToDraw.month;
        /* 获取前一个月的天数 */
        int previousMonthSize = DateUtils.getDaysInMonth(year, month - 1);
        /*获取指定月份的天数 */
        int currentMonthSize = DateUtils.getDaysInMonth(year, month);

        /* 当前月份第一天在首周中的偏移 */
        int firstDayOffset = DateUtils.getWeekdayOffset(year, month, weekStart);
        // Example: an offset of 3 and 31 days give 34 cells, and 34 / 7 is 4 with remainder 6, so
        // 5 rows; an offset of 0 and 28 days give exactly 4 rows.
        int totalDays = firstDayOffset + currentMonthSize;
        int totalWeeks = totalDays / 7;

        if (totalDays % 7 > 0)
            totalWeeks++;

        WeekRow[] weeks = new WeekRow[totalWeeks];
        // Count of current-month days placed so far; each fillWeeks call returns the updated count
        // so the next row continues from it.
        int currentMonthDay = 0;

        for (int index = 0; index < totalWeeks; index++) {
            currentMonthDay = fillWeeks(monthToDraw, previousMonthSize, currentMonthSize, firstDayOffset, currentMonthDay, index, weeks, applyMonthOffset, applyWeekOffset);
        }
        return weeks;
    }

    /**
     * A null store is ignored. The new store always ends up last in schedules, so for overlapping
     * dates getDayInfo finds stores added earlier first.
     */
    public static void addSchedule(CalendarStore calendarStore) {
        if (calendarStore == null) {
            return;
        }

        if (schedules.isEmpty()) {
            schedules.add(calendarStore);
            return;
        }
        // Only the first store whose containsRange() accepts the new range is removed. The new store is
        // then appended, even when nothing was removed.
        Iterator<CalendarStore> iterator = schedules.iterator();
        while (iterator.hasNext()) {
            // Each existing store is asked whether it contains the new store's range. At most one
            // store is removed per call, so a second store that also covers the range stays.
            if (iterator.next().containsRange(calendarStore.getRange())) { // 需要在已有集合中删除此元素
                // Removing through the iterator avoids a ConcurrentModificationException from
                // changing the list during the loop.
                iterator.remove();
                break;
            }
        }
        schedules.add(calendarStore);
    }

    /**
     * Checks the stores in list order and returns true at the first whose contains accepts day.
     */
    public static boolean hasSchedule(int day) {
        if (schedules.isEmpty()) {
            return false;
        }

        for (CalendarStore calendarStore : schedules) {
            if (calendarStore.contains(day)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 计算周信息
     *
     * @param monthToDraw  当前月份的日期信息
     * @param previousSize 上月的天数
     * @param currentSize  当前月的天数
     * @param weekOffset   周偏移
     * @param currentDay   将当前天数向右偏移
     * @param weekNumber   第几周的标识
     * @param weeks        周对象集合
     * @param isClickable  日期是否可点击
     * @param hasDesc      是否存在描述
     * @return 返回将当前天数向右偏移的日期
     */
    private static int fillWeeks(CalendarDate monthToDraw, int previousSize, int currentSize,
                                 int weekOffset, int currentDay, int weekNumber, WeekRow[] weeks, boolean isClickable, boolean hasDesc) {

        // Creates the row on first use; fillNextMonthCell depends on this because it does not
        // check the row for null itself.
        if (weeks[weekNumber] == null) {
            weeks[weekNumber] = new WeekRow(weekNumber);
        }

        for (int indexOfWeek = 0; indexOfWeek < 7; indexOfWeek++) {

            // Absolute index of the cell in the grid, starting at 0 in the top-left. With offset 3
            // and 30 days, positions 0 to 2 belong to the previous month, 3 to 32 to this month
            // and 33 to 34 to the next month.
            final int dayPosition = indexOfWeek + weekNumber * 7;

            // 当前月份的日期信息
            if (dayPosition >= weekOffset && dayPosition < weekOffset + currentSize) {
                // 当前月份的天数信息
                currentDay++;
                // currentDay is raised before the call, so the first in-month cell gets 1 and the
                // last gets currentSize.
                fillCurrentMonthCell(monthToDraw, currentDay, weekNumber, indexOfWeek, weeks, isClickable, hasDesc);

                // 上一月的日期信息
            } else if (dayPosition < weekOffset) {
                fillPastMonthCell(monthToDraw, previousSize, weekOffset, weekNumber, indexOfWeek, dayPosition, weeks, hasDesc);

                // 下一月的日期信息
            } else if (dayPosition >= weekOffset + currentSize) {
                fillNextMonthCell(monthToDraw, currentSize, weekOffset, weekNumber, indexOfWeek, dayPosition, weeks, hasDesc);
            }
        }
        // Returned so buildMonthWeeks can pass the count into the next row.
        return currentDay;
    }

    /**
     * 填充当前月的日期
     *
     * @param monthToDraw 当前月的CalendarDate信息
     * @param currentDay  当前的天数
     * @param weekNumber  当前的周标识
     * @param relativeDay 相对周中某天的偏移 (0-6)
     * @param weeks       周对象集合
     */
    private static void fillCurrentMonthCell(CalendarDate monthToDraw, int currentDay,
                                             int weekNumber, int relativeDay, WeekRow[] weeks, boolean isClickable, boolean hasDesc) {

        // The cell's date is derived from monthToDraw and the 1-based currentDay through
        // offsetDays.
        CalendarDate previousDate = monthToDraw.offsetDays(currentDay);
        MonthData2 dayData = getDayInfo(previousDate);

        if (weeks[weekNumber] == null) {
            weeks[weekNumber] = new WeekRow(weekNumber);
        }

        // An existing CalendarInfo object is kept in place, with only its date and month position
        // replaced.
        if (weeks[weekNumber].days[relativeDay] == null) {
            CalendarInfo info = new CalendarInfo(MonthPosition.CURRENT_MONTH, previousDate);
            weeks[weekNumber].days[relativeDay] = info;
        } else {
            weeks[weekNumber].days[relativeDay].setDate(previousDate);
            weeks[weekNumber].days[relativeDay].setMonthPosition(MonthPosition.CURRENT_MONTH);
        }

        if (dayData != null) {
            weeks[weekNumber].days[relativeDay].updateFrom(dayData);

            final ArrayList<EventData> tasks = dayData.getEvents();
            if (tasks != null && !tasks.isEmpty()) {
                for (final EventData ev : tasks) {
                    // Unlike fillDayCell, events here take getStart and getEnd, pass them to
                    // DayCell as they are, and give the start and end dates no week-column level.
                    calendar.setTimeInMillis(ev.getStart());
                    final CalendarInfo previousStart = new CalendarInfo(new CalendarDate(calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DAY_OF_MONTH)));

                    calendar.setTimeInMillis(ev.getEnd());
                    final CalendarInfo end = new CalendarInfo(new CalendarDate(calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DAY_OF_MONTH)));
                    DayCell task = new DayCell(ev.getTitle(), ev.getLevel(), ev.getStart(), ev.getEnd(), ev.getCreated(), previousStart, end, ev.getPayload(), null, 1);
                    weeks[weekNumber].days[relativeDay].addItem(task);
                }
            }

            final ArrayList<DayDetail> dayDetails = dayData.getDetails();
            if (dayDetails != null && !dayDetails.isEmpty()) {
                for (final DayDetail ev : dayDetails) {
                    // Details go through the same steps as in fillDayCell, including reloading the
                    // calendar after sameWeekStartOffset has moved it.
                    calendar.setTimeInMillis(ev.getTimestamp());
                    int minute = calendar.get(Calendar.MINUTE);
                    float startHourMinute = (float) calendar.get(Calendar.HOUR_OF_DAY) + (float) minute / 100;
                    final CalendarInfo previousStart = new CalendarInfo(new CalendarDate(calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DAY_OF_MONTH)));
                    previousStart.setLevel(sameWeekStartOffset(previousDate, calendar));

                    calendar.setTimeInMillis(ev.getTimestamp());
                    minute = calendar.get(Calendar.MINUTE);
                    float endTime = (float) calendar.get(Calendar.HOUR_OF_DAY) + (float) minute / 100;
                    final CalendarInfo end = new CalendarInfo(new CalendarDate(calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DAY_OF_MONTH)));
                    end.setLevel(sameWeekOffset(previousDate, calendar));

                    DayCell task = new DayCell(ev.getNote(), ev.getLevel(), startHourMinute, endTime, ev.getTimestamp(), previousStart, end,
                            ev.getPayload(), ev.getExtra(), 2);
                    weeks[weekNumber].days[relativeDay].addItem(task);
                }
            }

            // As in fillDayCell, 休 is applied after 班 and replaces it when a day has both.
            if (dayData.isSelected()) {
                weeks[weekNumber].days[relativeDay].setMark(new DateMark("班", Color.parseColor("#FF5959")));
            }

            if (dayData.isExpanded()) {
                weeks[weekNumber].days[relativeDay].setMark(new DateMark("休", Color.parseColor("#1E82D2")));
            }
        }

        if (dayData != null && !TextUtils.isEmpty(dayData.getLocale())) {
            if (FestivalLookup.isFestivalName(dayData.getLocale())) {
                weeks[weekNumber].days[relativeDay].setFestival(true);
            } else if (FestivalLookup.isSolarTermName(dayData.getLocale())) {
                weeks[weekNumber].days[relativeDay].setSolarTerm(true);
            }
        }

        if (dayData == null || TextUtils.isEmpty(dayData.getLocale())) {
            Pair<Boolean, String> festivalResult = festivalLookup.lookupLabel(previousDate.year, previousDate.month, previousDate.day, false);

            // The label always comes from the lookup. Both festival and solarTerm take the lookup's
            // boolean here.
            weeks[weekNumber].days[relativeDay].setLabel(festivalResult.second);
            if (FestivalLookup.isFestivalName(festivalResult.second)) {
                weeks[weekNumber].days[relativeDay].setFestival(festivalResult.first);
            } else if (FestivalLookup.isSolarTermName(festivalResult.second)) {
                weeks[weekNumber].days[relativeDay].setSolarTerm(festivalResult.first);
            }
        }

        // 标识所选
        if (selectedDate.isSameDate(previousDate)) {
            weeks[weekNumber].days[relativeDay].setSelected(true);
        }
        if (relativeDay == 0 || relativeDay == 6) { // 标识周六周日
            weeks[weekNumber].days[relativeDay].setCurrent(true);
        }
    }

    /**
     * 填充上一月的日期
     *
     * @param monthToDraw     当前月的日期
     * @param previousNumDays 上个月的天数
     * @param weekOffset      周偏移
     * @param i               当前周标识
     * @param j               相对当前周的偏移
     * @param dayNumber       上一月的第N天
     * @param weeks           上一月位于日历中的周
     * @param isClickable     上一月是否可点击
     */
    private static void fillPastMonthCell(CalendarDate monthToDraw, int previousNumDays,
                                          int weekOffset, int i, int j, int dayNumber, WeekRow[] weeks, boolean isClickable) {
        // Counts back from the previous month's last day: with 31 days and offset 3, positions 0,
        // 1 and 2 give days 29, 30 and 31.
        CalendarDate previousDate = new CalendarDate(monthToDraw.year, monthToDraw.month - 1, previousNumDays - (weekOffset - dayNumber - 1));
        MonthData2 dayData = getDayInfo(previousDate);

        // fillWeeks already creates the row, so this branch does not run when called from there.
        if (weeks[i] == null) {
            weeks[i] = new WeekRow(i);
        }

        if (weeks[i].days[j] == null) {
            weeks[i].days[j] = new CalendarInfo(MonthPosition.PAST_MONTH, previousDate);
        } else {
            weeks[i].days[j].setDate(previousDate);
            weeks[i].days[j].setMonthPosition(MonthPosition.PAST_MONTH);
        }

        if (dayData != null) {
            weeks[i].days[j].updateFrom(dayData);

            final ArrayList<EventData> tasks = dayData.getEvents();
            if (tasks != null && !tasks.isEmpty()) {
                for (final EventData ev : tasks) {
                    // Events get the same handling as in the current-month cell: raw getStart and
                    // getEnd, and no week-column levels.
                    calendar.setTimeInMillis(ev.getStart());
                    final CalendarInfo previousStart = new CalendarInfo(new CalendarDate(calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DAY_OF_MONTH)));

                    calendar.setTimeInMillis(ev.getEnd());
                    final CalendarInfo end = new CalendarInfo(new CalendarDate(calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DAY_OF_MONTH)));

                    DayCell task = new DayCell(ev.getTitle(), ev.getLevel(), ev.getStart(), ev.getEnd(), ev.getCreated(), previousStart, end, ev.getPayload(), null, 1);
                    weeks[i].days[j].addItem(task);
                }
            }

            final ArrayList<DayDetail> dayDetails = dayData.getDetails();
            if (dayDetails != null && !dayDetails.isEmpty()) {
                for (final DayDetail ev : dayDetails) {
                    calendar.setTimeInMillis(ev.getTimestamp());
                    int minute = calendar.get(Calendar.MINUTE);
                    float startHourMinute = (float) calendar.get(Calendar.HOUR_OF_DAY) + (float) minute / 100;
                    final CalendarInfo previousStart = new CalendarInfo(new CalendarDate(calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DAY_OF_MONTH)));
                    previousStart.setLevel(sameWeekStartOffset(previousDate, calendar));

                    calendar.setTimeInMillis(ev.getTimestamp());
                    minute = calendar.get(Calendar.MINUTE);
                    float endTime = (float) calendar.get(Calendar.HOUR_OF_DAY) + (float) minute / 100;
                    final CalendarInfo end = new CalendarInfo(new CalendarDate(calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DAY_OF_MONTH)));
                    end.setLevel(sameWeekOffset(previousDate, calendar));

                    DayCell task = new DayCell(ev.getNote(), ev.getLevel(), startHourMinute, endTime, ev.getTimestamp(), previousStart, end,
                            ev.getPayload(), ev.getExtra(), 2);
                    weeks[i].days[j].addItem(task);
                }
            }

            if (dayData.isSelected()) {
                weeks[i].days[j].setMark(new DateMark("班", Color.parseColor("#FF5959")));
            }

            if (dayData.isExpanded()) {
                weeks[i].days[j].setMark(new DateMark("休", Color.parseColor("#1E82D2")));
            }
        }

        if (dayData != null && !TextUtils.isEmpty(dayData.getLocale())) {
            if (FestivalLookup.isFestivalName(dayData.getLocale())) {
                weeks[i].days[j].setFestival(true);
            } else if (FestivalLookup.isSolarTermName(dayData.getLocale())) {
                weeks[i].days[j].setSolarTerm(true);
            }
        }

        if (dayData == null || TextUtils.isEmpty(dayData.getLocale())) {
            // The lookup uses the previous-month date built above, not monthToDraw.
            Pair<Boolean, String> lunar = festivalLookup.lookupLabel(previousDate.year, previousDate.month, previousDate.day, false);

            weeks[i].days[j].setLabel(lunar.second);
            if (FestivalLookup.isFestivalName(lunar.second)) {
                weeks[i].days[j].setFestival(lunar.first);
            } else if (FestivalLookup.isSolarTermName(lunar.second)) {
                // Unlike the festival branch, solarTerm is always true here rather than the lookup's
                // boolean.
                weeks[i].days[j].setSolarTerm(true);
            }
        }

        // A leading cell is also marked selected when selectedDate falls on it in the previous
        // month.
        if (selectedDate.isSameDate(previousDate)) {
            weeks[i].days[j].setSelected(true);
        }
        if (j == 0 || j == 6) {
            weeks[i].days[j].setCurrent(true);
        }
    }

    /**
     * 返回给定日期的日期信息, 没有找到时返回一个空的占位对象
     *
     * @param previousDate 所选日期的日期对象
     * @return 日期信息
     */
    public static MonthData2 getDayInfo(CalendarDate previousDate) {
        MonthData2 dayData = null;
        final int scheduleCount = schedules.size();
        // Stores are asked in list order, and the first non-null answer is used.
        if (scheduleCount > 0) {
            for (CalendarStore theStore : schedules) {
                dayData = theStore.getInfo(previousDate.year, previousDate.month, previousDate.day);
                if (dayData != null) {
                    break;
                }
            }
        }
        // Never returns null. When no store matches, a new placeholder is built for that date with
        // null lists, a null locale and both flags false, so callers always take the
        // festival-lookup path for it.
        return dayData == null ? new MonthData2() {

            @Override
            public String getFooter() {
                // Year, month and day are joined without zero padding, so months and days below 10
                // keep one digit.
                return previousDate.year + "-" + previousDate.month + "-" + previousDate.day;
            }

            @Override
            public long getStartMillis() {
                // Calendar.set keeps the current time of day, so this is the given date at the
                // moment of the call, not its midnight.
                Calendar test = Calendar.getInstance();
                test.set(previousDate.year, previousDate.month - 1, previousDate.day);
                return test.getTimeInMillis();
            }

            @Override
            public ArrayList<EventData> getEvents() {
                return null;
            }

            // Discards the entry; the placeholder stores no data.
            @Override
            public void addEntry(NamedPair namedPair) {

            }

            @Override
            public ArrayList<Reminder> getReminders() {
                return null;
            }

            @Override
            public ArrayList<DayDetail> getDetails() {
                return null;
            }

            @Override
            public String getMonthTitle() {
                return null;
            }

            @Override
            public String getSubtitle() {
                return null;
            }

            @Override
            public String getLocale() {
                return null;
            }

            @Override
            public boolean isExpanded() {
                return false;
            }

            @Override
            public boolean isSelected() {
                return false;
            }

        } : dayData;
    }

    /**
     * 填充下月日期
     *
     * @param monthToDraw 当前月的日期
     * @param numDays     当前月的天数
     * @param weekOffset  周偏移
     * @param i           当前周标识
     * @param j           相对当前周的偏移
     * @param dayNumber   当前周第N天
     * @param weeks       下一月位于日历中的周
     * @param isClickable 下一月日期是否可点击
     */
    private static void fillNextMonthCell(CalendarDate monthToDraw, int numDays,
                                          int weekOffset, int i, int j, int dayNumber, WeekRow[] weeks, boolean isClickable) {
        // Counts on from the month's end: with offset 3 and 30 days, position 33 gives day 1 and
        // position 34 gives day 2.
        CalendarDate previousDate = new CalendarDate(monthToDraw.year, monthToDraw.month + 1, dayNumber - weekOffset - numDays + 1);
        MonthData2 dayData = getDayInfo(previousDate);

        // weeks[i] is not checked for null here; fillWeeks creates it before calling.
        if (weeks[i].days[j] == null) {
            weeks[i].days[j] = new CalendarInfo(MonthPosition.NEXT_MONTH, previousDate);
        } else {
            weeks[i].days[j].setDate(previousDate);
            weeks[i].days[j].setMonthPosition(MonthPosition.NEXT_MONTH);
        }

        if (dayData != null) {
            weeks[i].days[j].updateFrom(dayData);

            final ArrayList<EventData> tasks = dayData.getEvents();
            if (tasks != null && !tasks.isEmpty()) {
                for (final EventData ev : tasks) {
                    // Events get the same raw start and end handling as in the other two month
                    // fillers.
                    calendar.setTimeInMillis(ev.getStart());
                    final CalendarInfo previousStart = new CalendarInfo(new CalendarDate(calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DAY_OF_MONTH)));

                    calendar.setTimeInMillis(ev.getEnd());
                    final CalendarInfo end = new CalendarInfo(new CalendarDate(calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DAY_OF_MONTH)));

                    DayCell task = new DayCell(ev.getTitle(), ev.getLevel(), ev.getStart(), ev.getEnd(), ev.getCreated(), previousStart, end, ev.getPayload(), null, 1);
                    weeks[i].days[j].addItem(task);
                }
            }

            final ArrayList<DayDetail> dayDetails = dayData.getDetails();
            if (dayDetails != null && !dayDetails.isEmpty()) {
                for (final DayDetail ev : dayDetails) {
                    calendar.setTimeInMillis(ev.getTimestamp());
                    int minute = calendar.get(Calendar.MINUTE);
                    float startHourMinute = (float) calendar.get(Calendar.HOUR_OF_DAY) + (float) minute / 100;
                    final CalendarInfo previousStart = new CalendarInfo(new CalendarDate(calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DAY_OF_MONTH)));
                    previousStart.setLevel(sameWeekStartOffset(previousDate, calendar));

                    calendar.setTimeInMillis(ev.getTimestamp());
                    minute = calendar.get(Calendar.MINUTE);
                    float endTime = (float) calendar.get(Calendar.HOUR_OF_DAY) + (float) minute / 100;
                    final CalendarInfo end = new CalendarInfo(new CalendarDate(calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DAY_OF_MONTH)));
                    end.setLevel(sameWeekOffset(previousDate, calendar));

                    DayCell task = new DayCell(ev.getNote(), ev.getLevel(), startHourMinute, endTime, ev.getTimestamp(), previousStart, end,
                            ev.getPayload(), ev.getExtra(), 2);
                    weeks[i].days[j].addItem(task);
                }
            }

            if (dayData.isSelected()) {
                weeks[i].days[j].setMark(new DateMark("班", Color.parseColor("#FF5959")));
            }

            if (dayData.isExpanded()) {
                weeks[i].days[j].setMark(new DateMark("休", Color.parseColor("#1E82D2")));
            }
        }

        if (dayData != null && !TextUtils.isEmpty(dayData.getLocale())) {
            if (FestivalLookup.isFestivalName(dayData.getLocale())) {
                weeks[i].days[j].setFestival(true);
            } else if (FestivalLookup.isSolarTermName(dayData.getLocale())) {
                weeks[i].days[j].setSolarTerm(true);
            }
        }

        if (dayData == null || TextUtils.isEmpty(dayData.getLocale())) {
            Pair<Boolean, String> lunar = festivalLookup.lookupLabel(previousDate.year, previousDate.month, previousDate.day, false);

            weeks[i].days[j].setLabel(lunar.second);
            if (FestivalLookup.isFestivalName(lunar.second)) {
                weeks[i].days[j].setFestival(lunar.first);
            } else if (FestivalLookup.isSolarTermName(lunar.second)) {
                // Here solarTerm takes the lookup's boolean, as in the current-month cell.
                weeks[i].days[j].setSolarTerm(lunar.first);
            }
        }

        // A trailing cell is also marked selected when selectedDate falls on it in the next month.
        if (selectedDate.isSameDate(previousDate)) {
            weeks[i].days[j].setSelected(true);
        }
        if (j == 0 || j == 6) {
            weeks[i].days[j].setCurrent(true);
        }
    }

    /**
     * Reads the setting from the wm_settings preferences, with 0 when the key is absent, and
     * caches it. A stored value of -99 equals the sentinel, so it would be read again on every
     * call.
     */
    public static int getCalendarSize(Context context) {
        if (calendarSize != -99) {
            return calendarSize;
        }
        calendarSize = context.getSharedPreferences("wm_settings", Context.MODE_PRIVATE).getInt("calendar_size_config", 0);
        return calendarSize;
    }

    /**
     * Updates the cache first, then restores both derived sentinels so getDaySize and
     * getCellHeight recompute. commit writes the value synchronously on the calling thread.
     */
    public static void setCalendarSize(Context context, int size) {
        calendarSize = size;
        cellHeight = -98;
        daySize = -97;
        context.getSharedPreferences("wm_settings", Context.MODE_PRIVATE).edit()
                .putInt("calendar_size_config", size).commit();
    }

    /**
     * Size 1 picks the bigger dimension, 2 the biggest and -1 the small one. Any other value,
     * including the default 0, keeps the base dimension, and the pixel result is cached.
     */
    public static int getDaySize(Context context) {
        if (daySize != -97) {
            return daySize;
        }
        // Loaded first as the fallback for sizes the switch does not match.
        int size = context.getResources().getDimensionPixelSize(R2.dimen.calendar_main_day_size);
        switch (getCalendarSize(context)) {
            case 1:
                size = context.getResources().getDimensionPixelSize(R2.dimen.calendar_main_day_size_bigger);
                break;
            case 2:
                size = context.getResources().getDimensionPixelSize(R2.dimen.calendar_main_day_size_biggest);
                break;
            case -1:
                size = context.getResources().getDimensionPixelSize(R2.dimen.calendar_main_day_size_small);
                break;
            default:
                break;
        }
        daySize = size;
        return size;
    }

    /**
     * Uses the same size mapping as getDaySize but caches its result in a separate field.
     */
    public static int getCellHeight(Context context) {
        if (cellHeight != -98) {
            return cellHeight;
        }
        int size = context.getResources().getDimensionPixelSize(R2.dimen.calendar_cell_height);
        switch (getCalendarSize(context)) {
            case 1:
                size = context.getResources().getDimensionPixelSize(R2.dimen.calendar_cell_height_bigger);
                break;
            case 2:
                size = context.getResources().getDimensionPixelSize(R2.dimen.calendar_cell_height_biggest);
                break;
            case -1:
                size = context.getResources().getDimensionPixelSize(R2.dimen.calendar_cell_height_small);
                break;
            default:
                break;
        }

        cellHeight = size;
        return size;
    }

    // ---- Used by the day agenda ----

    /** The calendar day of a moment (its date only). */
    public static CalendarInfo toDay(Calendar calendar) {
        // Calendar.MONTH is 0-based while CalendarDate months are 1-based, hence the +1.
        return new CalendarInfo(new CalendarDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH)));
    }

    /** A calendar at the day's date, keeping the current time of day. */
    public static Calendar dayToCalendar(CalendarInfo day) {
        Calendar calendar = Calendar.getInstance();
        // The -1 converts back to Calendar's 0-based month; hour, minute and second stay at the
        // time of the call.
        calendar.set(day.getDate().year, day.getDate().month - 1, day.getDate().day);
        return calendar;
    }

    /**
     * Adding 0.5 before truncating rounds positive values to the nearest pixel: 10 dp at density
     * 2.75 gives 27.5 + 0.5 = 28.
     */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
