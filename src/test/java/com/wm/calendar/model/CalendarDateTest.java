package com.wm.calendar.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CalendarDateTest {

    private static void assertYearMonth(int year, int month, CalendarDate date) {
        assertEquals(year, date.getYear());
        assertEquals(month, date.getMonth());
    }

    @Test
    public void addMonthsCarriesAcrossYearEnds() {
        CalendarDate november = new CalendarDate(2020, 11, 15);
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
    public void constructorWrapsOneMonthPastEitherEnd() {
        assertYearMonth(2021, 1, new CalendarDate(2020, 13, 1));
        assertYearMonth(2019, 12, new CalendarDate(2020, 0, 1));
    }
}
