/*
 * Derives a follow-up date from a timestamp and a step code, using the default time zone and the
 * Calendar weekday numbering where Sunday is 1 and Saturday is 7.
 */
package cn.cynevik.calendar.android.plan.util;

import cn.cynevik.calendar.android.util.DateUtils;

import java.util.Calendar;

/**
 * 计划日期推算
 */
public final class DateCalculator {

    /**
     * 根据 step 从 origin 推算日期：1 加一天，2 下一个工作日，3、4 按星期推算，5 下月一日，6 明年一月一日
     */
    public static long computeDate(long origin, int step) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(origin);
        int weekday = cal.get(Calendar.DAY_OF_WEEK);
        int month = cal.get(Calendar.MONTH);
        int year = cal.get(Calendar.YEAR);
        if (step > 2) {
            DateUtils.clearTimeOfDay(cal);
        }
        switch (step) {
            case 0:
                break;
            case 1:
                cal.add(Calendar.DATE, 1);
                break;
            case 2:
                // Sunday to Thursday move one day; Friday (6) moves three to Monday; Saturday (7)
                // moves two to Monday.
                if (1 <= weekday && 5 >= weekday) {
                    cal.add(Calendar.DATE, 1);
                } else if (weekday == 6) {
                    cal.add(Calendar.DATE, 3);
                } else {
                    cal.add(Calendar.DATE, 2);
                }
                break;
            case 3:
                // 8 - weekday lands on the next Sunday, one to seven days ahead: Wednesday (4)
                // adds 4, Sunday (1) adds 7.
                cal.add(Calendar.DATE, 8 - weekday);
                break;
            case 4:
                cal.add(Calendar.DATE, 8 - weekday + 7);
                break;
            case 5:
                // Month 11 becomes 12, which the lenient Calendar rolls into January of the next
                // year.
                cal.set(year, month + 1, 1);
                break;
            case 6:
                cal.set(year + 1, 0, 1);
                break;
            // Unknown steps return the origin, though steps above 6 have already gone through
            // clearTimeOfDay.
            default:

        }
        return cal.getTimeInMillis();
    }
}
