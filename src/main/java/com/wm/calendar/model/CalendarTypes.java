/*
 * Two enums for calendar settings: whether a week or a whole month is shown, and whether a week
 * row begins on Sunday or Monday.
 */
package com.wm.calendar.model;

public class CalendarTypes {
    public enum ViewMode {
        /**
         * 周视图
         */
        WEEK,

        /**
         * 月视图
         */
        MONTH
    }

    public enum WeekStart {
        /**
         * 周视图第一天是周日
         */
        Sunday,

        /**
         * 周视图第一天是周一
         */
        Monday
    }
}
