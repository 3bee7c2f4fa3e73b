/*
 * Checks that CalendarDate arithmetic carries across year ends in both directions: addMonths by
 * its year and month fields, offsetDays and addWeeks by toString, which prints year-month-day with
 * no zero padding.
 */
package com.wm.calendar.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CalendarDateTest {

    /**
     * Leaves the day unchecked, so these tests say nothing about where day 15 lands.
     */
    private static void assertYearMonth(int year, int month, CalendarDate date) {
        assertEquals(year, date.getYear());
        assertEquals(month, date.getMonth());
    }

    @Test
    public void addMonthsCarriesAcrossYearEnds() {
        CalendarDate november = new CalendarDate(2020, 11, 15);
        // Worked: month 11 plus 3 is 14, which carries into 2021 as month 2; plus 13 is 24, still
        // 2021, as month 12.
        assertYearMonth(2021, 2, november.addMonths(3));
        assertYearMonth(2021, 12, november.addMonths(13));
        assertYearMonth(2022, 1, november.addMonths(14));
        assertYearMonth(2020, 12, november.addMonths(1));

        CalendarDate january = new CalendarDate(2020, 1, 1);
        assertYearMonth(2019, 12, january.addMonths(-1));
        assertYearMonth(2019, 11, january.addMonths(-2));
        assertYearMonth(2018, 12, january.addMonths(-13));
        assertYearMonth(2020, 1, january.addMonths(0));
    }

    @Test
    public void dayOffsetsReachIntoTheNeighbouringYears() {
        // The month grid counts days of the month before from 0 down.
        CalendarDate january = new CalendarDate(2021, 1, 1);
        // Offset 0 is the last day of the month before, so offsetDays(n) lands n days after 31
        // December: -4 gives 27 December and 31 gives 31 January.
        assertEquals("2020-12-31", january.offsetDays(0).toString());
        assertEquals("2020-12-27", january.offsetDays(-4).toString());
        assertEquals("2021-1-31", january.offsetDays(31).toString());
        assertEquals("2021-1-6", new CalendarDate(2020, 12, 30).addWeeks(1).toString());
        assertEquals("2020-12-23", new CalendarDate(2021, 1, 6).addWeeks(-2).toString());
    }
}
