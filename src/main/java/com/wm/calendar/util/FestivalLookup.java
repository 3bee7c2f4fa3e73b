package com.wm.calendar.util;

import android.icu.util.ChineseCalendar;
import android.util.Pair;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The second line of a calendar cell: a festival, a solar term, or the lunar day ("初八", or the
 * month name on the first day). Lunar dates come from the platform's ChineseCalendar.
 */
public class FestivalLookup {

    static final String[] LUNAR_DAYS = {"初一", "初二", "初三", "初四", "初五", "初六", "初七", "初八", "初九", "初十",
            "十一", "十二", "十三", "十四", "十五", "十六", "十七", "十八", "十九", "二十",
            "廿一", "廿二", "廿三", "廿四", "廿五", "廿六", "廿七", "廿八", "廿九", "三十"};
    static final String[] LUNAR_MONTHS = {"正月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "冬月", "腊月"};

    /** "MMdd" of a Gregorian date, then its festival. */
    private static final String[][] SOLAR_FESTIVALS = {{"0101", "元旦"}, {"0214", "情人节"}, {"0308", "妇女节"}, {"0312", "植树节"},
            {"0501", "劳动节"}, {"0504", "青年节"}, {"0601", "儿童节"}, {"0701", "建党节"}, {"0801", "建军节"}, {"0910", "教师节"},
            {"1001", "国庆节"}, {"1225", "圣诞节"}};
    /** "MMdd" of a lunar date (not in a leap month), then its festival. 除夕 is the last day of the twelfth month. */
    static final String[][] LUNAR_FESTIVALS = {{"0101", "春节"}, {"0115", "元宵节"}, {"0202", "龙抬头"}, {"0505", "端午节"},
            {"0707", "七夕"}, {"0715", "中元节"}, {"0815", "中秋节"}, {"0909", "重阳节"}, {"1208", "腊八节"}, {"1223", "小年"}};
    static final String LUNAR_NEW_YEARS_EVE = "除夕";

    /** The 24 solar terms from 小寒 (early January), two a month, with the 21st-century constants C of day = [Y*D+C]-L. */
    private static final String[] TERMS = {"小寒", "大寒", "立春", "雨水", "惊蛰", "春分", "清明", "谷雨", "立夏", "小满", "芒种", "夏至",
            "小暑", "大暑", "立秋", "处暑", "白露", "秋分", "寒露", "霜降", "立冬", "小雪", "大雪", "冬至"};
    private static final double[] TERM_C = {5.4055, 20.12, 3.87, 18.73, 5.63, 20.646, 4.81, 20.1, 5.52, 21.04, 5.678, 21.37,
            7.108, 22.83, 7.5, 23.13, 7.646, 23.042, 8.318, 23.438, 7.438, 22.36, 7.18, 21.94};

    private static final List<String> FESTIVAL_NAMES;

    static {
        String[] names = new String[SOLAR_FESTIVALS.length + LUNAR_FESTIVALS.length + 1];
        int n = 0;
        for (String[] f : SOLAR_FESTIVALS) names[n++] = f[1];
        for (String[] f : LUNAR_FESTIVALS) names[n++] = f[1];
        names[n] = LUNAR_NEW_YEARS_EVE;
        FESTIVAL_NAMES = Arrays.asList(names);
    }

    private final ChineseCalendar lunar = new ChineseCalendar();
    private final Calendar solar = Calendar.getInstance();

    /**
     * The label of a Gregorian date (month 1-12). first is true when the label is a festival or a
     * solar term, false for a plain lunar day. With lunarOnly only the lunar day is given.
     */
    public Pair<Boolean, String> lookupLabel(int year, int month, int day, boolean lunarOnly) {
        int[] date = lunarDate(year, month, day);
        int lunarMonth = date[1];
        int lunarDay = date[2];
        boolean leap = date[3] == 1;
        if (!lunarOnly) {
            String festival = lunarFestivalOf(date);
            if (festival != null) return new Pair<>(true, festival);
            festival = find(SOLAR_FESTIVALS, month, day);
            if (festival != null) return new Pair<>(true, festival);
            String term = solarTerm(year, month, day);
            if (term != null) return new Pair<>(true, term);
        }
        String name = lunarDay == 1 ? (leap ? "闰" : "") + LUNAR_MONTHS[lunarMonth - 1] : LUNAR_DAYS[lunarDay - 1];
        return new Pair<>(false, name);
    }

    /**
     * The lunar date of a Gregorian date (month 1-12): {lunar year (the Gregorian year it begins
     * in), lunar month 1-12, lunar day 1-30, 1 in a leap month else 0, days of that month}.
     */
    int[] lunarDate(int year, int month, int day) {
        solar.clear();
        solar.set(year, month - 1, day, 12, 0, 0);
        lunar.setTimeInMillis(solar.getTimeInMillis());
        int lunarMonth = lunar.get(ChineseCalendar.MONTH) + 1;
        // The lunar year begins in January or February: the eleventh and twelfth months met early
        // in a Gregorian year belong to the lunar year before.
        int lunarYear = lunarMonth >= 11 && month <= 2 ? year - 1 : year;
        return new int[]{lunarYear, lunarMonth, lunar.get(ChineseCalendar.DAY_OF_MONTH),
                lunar.get(ChineseCalendar.IS_LEAP_MONTH), lunar.getActualMaximum(ChineseCalendar.DAY_OF_MONTH)};
    }

    /** The lunar festival of a lunarDate result (none in a leap month), or null. */
    static String lunarFestivalOf(int[] date) {
        if (date[3] == 1) return null;
        if (date[1] == 12 && date[2] == date[4]) return LUNAR_NEW_YEARS_EVE;
        return find(LUNAR_FESTIVALS, date[1], date[2]);
    }

    /** A festival's name (shown in the festival colour). */
    public static boolean isFestivalName(String label) {
        return label != null && FESTIVAL_NAMES.contains(label);
    }

    /** A solar term's name (shown in the second festival colour). */
    public static boolean isSolarTermName(String label) {
        return label != null && Arrays.asList(TERMS).contains(label);
    }

    private static String find(String[][] table, int month, int day) {
        String key = String.format(java.util.Locale.US, "%02d%02d", month, day);
        for (String[] f : table) {
            if (f[0].equals(key)) return f[1];
        }
        return null;
    }

    static String solarTerm(int year, int month, int day) {
        int y = year % 100;
        for (int i = (month - 1) * 2; i < month * 2; i++) {
            // The terms of January and February count the leap days up to the year before.
            int leapDays = (i < 4 ? y - 1 : y) / 4;
            int termDay = (int) (y * 0.2422 + TERM_C[i]) - leapDays;
            if (termDay == day) return TERMS[i];
        }
        return null;
    }

    /**
     * The lunar date of a Gregorian date (month 1-12): {lunar year, lunar month 1-12, lunar day,
     * 1 in a leap month else 0}, from the platform's ChineseCalendar.
     */
    public static int[] solarToLunar(int year, int month, int day) {
        Calendar solar = Calendar.getInstance();
        solar.clear();
        solar.set(year, month - 1, day, 12, 0, 0);
        ChineseCalendar lunar = new ChineseCalendar();
        lunar.setTimeInMillis(solar.getTimeInMillis());
        // EXTENDED_YEAR counts from 2637 BCE: the Gregorian number of the lunar year is 2637 less.
        return new int[]{lunar.get(ChineseCalendar.EXTENDED_YEAR) - 2637, lunar.get(ChineseCalendar.MONTH) + 1,
                lunar.get(ChineseCalendar.DAY_OF_MONTH), lunar.get(ChineseCalendar.IS_LEAP_MONTH)};
    }

    /**
     * The festivals of a Gregorian date (month 1-12), for FestivalRepository's local cache: the
     * lunar festival (marked lunar by FestivalItem.buildFlags), then the solar one; empty when none.
     */
    public java.util.ArrayList<com.wm.calendar.model.FestivalItem> getFestivals(int year, int month, int day) {
        java.util.ArrayList<com.wm.calendar.model.FestivalItem> items = new java.util.ArrayList<>();
        String lunarFestival = lunarFestivalOf(lunarDate(year, month, day));
        if (lunarFestival != null) {
            items.add(new com.wm.calendar.model.FestivalItem(lunarFestival, year, month, day, 0,
                    com.wm.calendar.model.FestivalItem.buildFlags(true, false), false));
        }
        String solarFestival = find(SOLAR_FESTIVALS, month, day);
        if (solarFestival != null) {
            items.add(new com.wm.calendar.model.FestivalItem(solarFestival, year, month, day, 0,
                    com.wm.calendar.model.FestivalItem.buildFlags(false, false), false));
        }
        return items;
    }
}
