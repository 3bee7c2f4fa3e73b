package com.bigkoo.pickerview.utils;

/**
 * Stand-in for Android-PickerView's ChinaDate (the library is not served): the text of a lunar year
 * by its stem and branch ("甲辰年"), the one call the app makes.
 */
public final class ChinaDate {

    private static final String STEMS = "甲乙丙丁戊己庚辛壬癸";
    private static final String BRANCHES = "子丑寅卯辰巳午未申酉戌亥";

    private ChinaDate() {
    }

    public static String getLunarYearText(int lunarYear) {
        // 4 CE was a 甲子 year; the cycle repeats every 60 years.
        int n = Math.floorMod(lunarYear - 4, 60);
        return "" + STEMS.charAt(n % 10) + BRANCHES.charAt(n % 12) + "年";
    }
}
