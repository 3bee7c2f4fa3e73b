package com.bigkoo.pickerview.utils;

/**
 * Stand-in for Android-PickerView's ChinaDate (the library is not served): the text of a lunar year
 * by its stem and branch ("甲辰年"), and the star sign of a solar month and day ("白羊座"), the calls the
 * app makes.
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

    private static final String[] SIGNS = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
            "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
    // The day of each month (1-12) on which the next sign starts.
    private static final int[] SIGN_START = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};

    /** month: 1-12. */
    public static String getConstellation(int month, int day) {
        return day < SIGN_START[month - 1] ? SIGNS[month - 1] : SIGNS[month];
    }
}
