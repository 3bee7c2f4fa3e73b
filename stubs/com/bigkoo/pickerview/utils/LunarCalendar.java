package com.bigkoo.pickerview.utils;

import com.wm.calendar.util.FestivalLookup;

/**
 * Stand-in for Android-PickerView's LunarCalendar (the library is not served): the one call the app
 * makes, solar to lunar, done by the calendar kit's conversion.
 */
public final class LunarCalendar {

    private LunarCalendar() {
    }

    /** {lunar year, lunar month 1-12, lunar day, 1 in a leap month else 0} of a Gregorian date (month 1-12). */
    public static int[] solarToLunar(int year, int month, int day) {
        return FestivalLookup.solarToLunar(year, month, day);
    }
}
