/*
 * Drives CalendarHelper's month-grid and week-row builders under Robolectric, which supplies
 * Android classes such as Color, and checks each cell's date, MonthPosition, selection, current
 * flag, workday or holiday mark and label. Each test first sets the static selectedDate or
 * registers a schedule store, then builds rows and inspects cells by row and column index.
 */
package com.wm.calendar.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.wm.calendar.model.CalendarDate;
import com.wm.calendar.model.CalendarInfo;
import com.wm.calendar.model.CalendarStore;
import com.wm.calendar.model.CalendarTypes;
import com.wm.calendar.model.DayDetail;
import com.wm.calendar.model.EventData;
import com.wm.calendar.model.MonthData2;
import com.wm.calendar.model.NamedPair;
import com.wm.calendar.model.Reminder;
import com.wm.calendar.model.WeekRow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The month grid the month and week views draw: rows, neighbouring days, marks and labels. */
@RunWith(RobolectricTestRunner.class)
public class CalendarHelperTest {

    /**
     * selectedDate and the schedules are static on CalendarHelper, so without this reset one
     * test's store and selection would change the marks and flags seen by the next.
     */
    @After
    public void clear() {
        CalendarHelper.clearSchedules();
        CalendarHelper.selectedDate = new CalendarDate();
    }

    /**
     * Compares the cell's date through the unpadded toString form, so year, month and day are
     * checked in one string.
     */
    private static void assertCell(int year, int month, int day, MonthPosition position, CalendarInfo cell) {
        assertEquals(year + "-" + month + "-" + day, cell.getDate().toString());
        assertEquals(position, cell.getMonthPosition());
    }

    @Test
    public void januaryWeeksFollowTheFirstDayOfWeek() {
        // 1 January 2021 is a Friday.
        CalendarHelper.selectedDate = new CalendarDate(2021, 1, 20);
        // Worked: 1 January 2021 is a Friday, so with a Sunday start the grid opens five days
        // earlier on 27 December; those 5 cells plus 31 days make 36, which needs 6 rows, the last
        // ending on 6 February.
        WeekRow[] sunday = CalendarHelper.buildMonthWeeks(new CalendarDate(2021, 1, 1), CalendarTypes.WeekStart.Sunday, true, true);
        assertEquals(6, sunday.length);
        assertCell(2020, 12, 27, MonthPosition.PAST_MONTH, sunday[0].days[0]);
        assertCell(2021, 1, 1, MonthPosition.CURRENT_MONTH, sunday[0].days[5]);
        assertCell(2021, 1, 31, MonthPosition.CURRENT_MONTH, sunday[5].days[0]);
        assertCell(2021, 2, 6, MonthPosition.NEXT_MONTH, sunday[5].days[6]);
        // Row 3, column 3 is 27 December plus 24 days, that is 20 January, the selectedDate set
        // above; its neighbour, 19 January, is not selected.
        assertTrue(sunday[3].days[3].isSelected());
        assertFalse(sunday[3].days[2].isSelected());
        // Row 1 runs from 3 to 9 January; the test expects isCurrent on its first and last cells
        // but not on 4 January.
        assertTrue(sunday[1].days[0].isCurrent() && sunday[1].days[6].isCurrent());
        assertFalse(sunday[1].days[1].isCurrent());

        // With a Monday start, Friday 1 January sits in column 4 and the grid opens on 28
        // December; 4 plus 31 is 35 cells, exactly 5 rows ending on Sunday 31 January, so no
        // next-month days appear.
        WeekRow[] monday = CalendarHelper.buildMonthWeeks(new CalendarDate(2021, 1, 1), CalendarTypes.WeekStart.Monday, true, true);
        assertEquals(5, monday.length);
        assertCell(2020, 12, 28, MonthPosition.PAST_MONTH, monday[0].days[0]);
        assertCell(2021, 1, 1, MonthPosition.CURRENT_MONTH, monday[0].days[4]);
        assertCell(2021, 1, 31, MonthPosition.CURRENT_MONTH, monday[4].days[6]);

        // A month that starts on the first day of the week has no days of the month before.
        WeekRow[] february = CalendarHelper.buildMonthWeeks(new CalendarDate(2021, 2, 1), CalendarTypes.WeekStart.Monday, true, true);
        // February 2021 opens on a Monday and has 28 days, so it fills exactly 4 rows.
        assertEquals(4, february.length);
        assertCell(2021, 2, 1, MonthPosition.CURRENT_MONTH, february[0].days[0]);
        assertCell(2021, 2, 28, MonthPosition.CURRENT_MONTH, february[3].days[6]);
    }

    @Test
    public void weekRowRunsFromSundayAcrossTheYearEnd() {
        CalendarHelper.selectedDate = new CalendarDate(2021, 1, 2);
        // buildWeekRow takes no WeekStart and the test expects a Sunday start: Wednesday 30
        // December steps back three days to 27 December, and the row reaches into 2021.
        WeekRow week = CalendarHelper.buildWeekRow(new CalendarDate(2020, 12, 30));
        assertEquals("2020-12-27", week.days[0].getDate().toString());
        assertEquals("2020-12-31", week.days[4].getDate().toString());
        assertEquals("2021-1-2", week.days[6].getDate().toString());
        assertTrue(week.days[6].isSelected());
        // Column 5 is 1 January, which gets a festival label and a level of 5 with no schedule
        // registered.
        assertEquals("元旦", week.days[5].getLabel());
        assertEquals(5, week.days[5].getLevel());
    }

    @Test
    public void workdayAndHolidayMarksAndFestivalLabels() {
        // Store keys use the same unpadded year-month-day form as CalendarDate.toString.
        CalendarStore store = new CalendarStore(1, 28);
        store.put("2021-2-7", day(true, false));   // a Sunday worked for the Spring Festival
        store.put("2021-2-12", day(false, true));  // Spring Festival holiday
        store.put("2021-3-1", day(false, true));   // a day of March shown in February's grid
        CalendarHelper.addSchedule(store);

        // February 2021 starts on a Monday, so row 0 opens on 31 January; row 1 runs 7 to 13
        // February, and row 4 starts on 28 February, putting 1 March in column 1, which shows that
        // next-month cells also look up the store.
        WeekRow[] weeks = CalendarHelper.buildMonthWeeks(new CalendarDate(2021, 2, 1), CalendarTypes.WeekStart.Sunday, true, true);
        CalendarInfo worked = weeks[1].days[0];
        assertCell(2021, 2, 7, MonthPosition.CURRENT_MONTH, worked);
        // A workday entry gives one mark text and colour and a holiday entry another; 8 February,
        // with no entry, gets a null mark.
        assertEquals("班", worked.getMark().text);
        assertEquals(Color.parseColor("#FF5959"), worked.getMark().color);
        CalendarInfo springFestival = weeks[1].days[5];
        assertEquals("休", springFestival.getMark().text);
        assertEquals(Color.parseColor("#1E82D2"), springFestival.getMark().color);
        assertEquals("休", weeks[4].days[1].getMark().text);
        assertNull(weeks[1].days[1].getMark());

        // Without a label of its own a day takes the festival, solar term or lunar day.
        assertEquals("春节", springFestival.getLabel());
        assertTrue(springFestival.isFestival());
        // Row 0, column 3 is 3 February, which takes a solar-term label and is not flagged as a
        // festival.
        CalendarInfo startOfSpring = weeks[0].days[3];
        assertEquals("立春", startOfSpring.getLabel());
        assertTrue(startOfSpring.isSolarTerm() && !startOfSpring.isFestival());
        assertEquals("初二", weeks[1].days[6].getLabel());
        assertFalse(weeks[1].days[6].isFestival() || weeks[1].days[6].isSolarTerm());
    }

    /**
     * Only isSelected, which returns workday, and isExpanded, which returns holiday, carry data;
     * the marks asserted above follow from these two flags, and every other method returns null or
     * 0.
     */
    private static MonthData2 day(boolean workday, boolean holiday) {
        return new MonthData2() {
            public ArrayList<EventData> getEvents() { return null; }
            public void addEntry(NamedPair entry) { }
            public ArrayList<Reminder> getReminders() { return null; }
            public ArrayList<DayDetail> getDetails() { return null; }
            public String getMonthTitle() { return null; }
            public String getSubtitle() { return null; }
            public String getFooter() { return null; }
            public long getStartMillis() { return 0; }
            public String getLocale() { return null; }
            public boolean isExpanded() { return holiday; }
            public boolean isSelected() { return workday; }
        };
    }
}
