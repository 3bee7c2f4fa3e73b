package com.wm.calendar.util;

import android.util.Pair;

/**
 * Lunar texts of the calendar screens and widgets: the lunar date, lunar festivals, the year's
 * heavenly stem, earthly branch and zodiac animal. The lunar rules are FestivalLookup's. Methods
 * taking only a year take a lunar year (solarToLunar(...)[0]); dates are Gregorian, month 1-12.
 */
public class LunarCalendar extends FestivalLookup {

    private static final String[] HEAVENLY_STEMS = {"甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸"};
    private static final String[] EARTHLY_BRANCHES = {"子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥"};
    private static final String[] ANIMALS = {"鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪"};

    private static final LunarCalendar CONVERTER = new LunarCalendar();

    /** {lunar year, lunar month 1-12, lunar day 1-30, 1 in a leap month else 0}. */
    public static int[] solarToLunar(int year, int month, int day) {
        int[] date;
        synchronized (CONVERTER) {
            date = CONVERTER.lunarDate(year, month, day);
        }
        return new int[]{date[0], date[1], date[2], date[3]};
    }

    /** The solar term falling on a Gregorian date, or "". */
    public static String findSolarTerm(int year, int month, int day) {
        String term = solarTerm(year, month, day);
        return term == null ? "" : term;
    }

    public String getHeavenlyStem(int lunarYear) {
        return HEAVENLY_STEMS[Math.floorMod(lunarYear - 4, 10)];
    }

    public String getEarthlyBranch(int lunarYear) {
        return EARTHLY_BRANCHES[Math.floorMod(lunarYear - 4, 12)];
    }

    /** The year's stem and branch, e.g. "甲辰". */
    public String getGanZhi(int lunarYear) {
        return getHeavenlyStem(lunarYear) + getEarthlyBranch(lunarYear);
    }

    public String getAnimal(int lunarYear) {
        return ANIMALS[Math.floorMod(lunarYear - 4, 12)];
    }

    /** The lunar month and day, e.g. "闰四月初八". */
    public String getLunarDate(int year, int month, int day) {
        int[] date = lunarDate(year, month, day);
        return (date[3] == 1 ? "闰" : "") + LUNAR_MONTHS[date[1] - 1] + LUNAR_DAYS[date[2] - 1];
    }

    /** first: the date is in a leap month; second: with withMonth the month and day, else the day's label. */
    public Pair<Boolean, String> getLunarDate(int year, int month, int day, boolean withMonth) {
        int[] date = lunarDate(year, month, day);
        String text = withMonth ? getLunarDate(year, month, day) : lookupLabel(year, month, day, true).second;
        return new Pair<>(date[3] == 1, text);
    }

    /** The lunar festival of a Gregorian date, or "". */
    public String getFestival(int year, int month, int day) {
        String festival = lunarFestivalOf(lunarDate(year, month, day));
        return festival == null ? "" : festival;
    }

    public String getLunarPrefix() {
        return "农历";
    }
}
