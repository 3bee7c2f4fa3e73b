/*
 * Mutable year, month (1-12) and day value for moving between calendar dates, and it can travel in
 * a Parcel. Month shifts are done by hand in the constructor and addMonths. Week and day
 * arithmetic goes through java.util.Calendar, whose months are 0-based, so those methods subtract
 * one going in and add one coming out. addWeeks and addMonths start from the no-argument
 * constructor, which holds today's date, and then overwrite fields.
 */
package com.wm.calendar.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.wm.calendar.util.DateUtils;

import java.util.Calendar;

/**
 * 日期
 */
public class CalendarDate implements Parcelable {
    public int year;
    public int month;// 1-12
    public int day;

    /**
     * Any month above 12 becomes January of the next year and any below 1 becomes December of the
     * previous year. Month 13 or 0, as the offset methods pass, lands right, but month 14 would
     * also give January. The day is stored unchecked.
     */
    public CalendarDate(int year, int month, int day) {
        if (month > 12) {
            month = 1;
            year++;
        } else if (month < 1) {
            month = 12;
            year--;
        }
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /**
     * Today's date as DateUtils reports it.
     */
    public CalendarDate() {
        this.year = DateUtils.getCurrentYear();
        this.month = DateUtils.getCurrentMonth();
        this.day = DateUtils.getCurrentDay();
    }

    /**
     * Reads year, month and day in the order writeToParcel writes them.
     */
    protected CalendarDate(Parcel in) {
        year = in.readInt();
        month = in.readInt();
        day = in.readInt();
    }

    /**
     * num is a day number, not a count to add. From 1 to this month's length it picks that day of
     * this month. Zero or below counts back from the end of the previous month: in March 2024 num
     * 0 gives 2024-2-29 and num -1 gives 2024-2-28. Anything past either end logs an error and
     * returns a copy of this date.
     */
    public CalendarDate offsetDays(int num) {
        CalendarDate date;
        int monthDays = DateUtils.getDaysInMonth(year, month);
        int preMonthDays = DateUtils.getDaysInMonth(year, month - 1);
        if (num > monthDays) {
            Log.e("ldf", "移动天数过大");
            date = new CalendarDate(year, month, this.day);
        } else if (num > 0) {
            date = new CalendarDate(year, month, num);
        } else if (num > 0 - preMonthDays) {
            date = new CalendarDate(year, month - 1, preMonthDays + num);
        } else {
            Log.e("ldf", "移动天数过大");
            date = new CalendarDate(year, month, this.day);
        }
        return date;
    }

    /**
     * 日期跳
     */
    public CalendarDate offsetDaysForward(int num) {
        CalendarDate date;
        int monthDays = DateUtils.getDaysInMonth(year, month);
        int preMonthDays = DateUtils.getDaysInMonth(year, month - 1);
        if (num > monthDays) {
            date = new CalendarDate(year, month + 1, num - monthDays);
            Log.e("ldf", "移动天数过大");
        } else if (num > 0) {
            date = new CalendarDate(year, month, num);
        } else if (num > 0 - preMonthDays) {
            date = new CalendarDate(year, month - 1, preMonthDays + num);
        } else {
            date = new CalendarDate(year, month, this.day);
            Log.e("ldf", "移动天数过大");
        }
        return date;
    }

    /**
     * Calendar adds weeks × 7 days and rolls over month and year ends, so 2024-12-28 plus one week
     * gives 2025-1-4; negative weeks go back.
     */
    public CalendarDate addWeeks(int weeks) {
        CalendarDate date = new CalendarDate();
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month - 1);
        c.set(Calendar.DAY_OF_MONTH, day);
        c.add(Calendar.DATE, weeks * 7);
        date.setYear(c.get(Calendar.YEAR));
        date.setMonth(c.get(Calendar.MONTH) + 1);
        date.setDay(c.get(Calendar.DATE));
        return date;
    }


    /**
     * The result keeps today's day from the no-argument constructor, not this.day. Traces: month
     * 11 plus 13 gives months 24, so year + 23/12 = year + 1 and month 24 % 12 = 0, shown as 12.
     * Month 2 minus 5 gives months -3, so year - 1 and month 12 - 3 = 9.
     */
    public CalendarDate addMonths(int addMonths) {
        CalendarDate date = new CalendarDate();
        int months = month + addMonths;
        if (addMonths > 0) {
            if (months > 12) {
                date.setYear(year + (months -1) / 12 );
                int tempMonth = months % 12;
                date.setMonth(tempMonth == 0 ? 12 : tempMonth);
            } else {
                date.setYear(year );
                date.setMonth(months);
            }
        } else {
            if (months == 0) {
                date.setYear(year - 1);
                date.setMonth(12);
            } else if ((months < 0)) {
                // From -1 to -11 the division is 0, hence the extra minus one; -12 gives year - 2
                // and month 12.
                date.setYear(year + months / 12 -1);
                int tempMonth = 12 - (Math.abs(months) % 12);
                date.setMonth(tempMonth == 0 ? 12 : tempMonth);
            } else {
                date.setYear(year );
                date.setMonth(months == 0 ? 12 : months);
            }
        }

        return date;
    }


    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    @Override
    public String toString() {
        return year + "-" + month + "-" + day;
    }

    /**
     * False for null; otherwise the three fields must match exactly, so an unnormalized day 32
     * never equals the date it would roll to.
     */
    public boolean isSameDate(CalendarDate calendarDate) {
        if (calendarDate == null) return false;

        return getYear() == calendarDate.getYear()
                && getMonth() == calendarDate.getMonth()
                && getDay() == calendarDate.getDay();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(year);
        dest.writeInt(month);
        dest.writeInt(day);
    }

    public static final Parcelable.Creator<CalendarDate> CREATOR = new Parcelable.Creator<CalendarDate>() {
        @Override
        public CalendarDate createFromParcel(Parcel source) {
            return new CalendarDate(source);
        }

        @Override
        public CalendarDate[] newArray(int size) {
            return new CalendarDate[size];
        }
    };

    /**
     * The date whose day of month is day in this month, carried across month and year ends
     * (day 0 is the last day of the previous month, day 32 of a 31-day month the 1st of the next).
     */
    public CalendarDate modifyDay(int day) {
        Calendar c = Calendar.getInstance();
        // Clearing drops the current time of day and other fields, so the arithmetic starts at
        // exactly the first of this month.
        c.clear();
        c.set(year, month - 1, 1);
        c.add(Calendar.DATE, day - 1);
        return new CalendarDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    // ---- Used by the day agenda and week pagers ----

    public CalendarDate modifyWeek(int weeks) {
        return addWeeks(weeks);
    }

    /**
     * isSameDay and isSame both forward to isSameDate, so both are false for null.
     */
    public boolean isSameDay(CalendarDate calendarDate) {
        return isSameDate(calendarDate);
    }

    public boolean isSame(CalendarDate calendarDate) {
        return isSameDate(calendarDate);
    }
}
