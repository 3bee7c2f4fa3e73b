/*
 * Pairs a repeat option's text with its integer code, loads the option list from app resources,
 * and finds the next start of a repeating schedule at or after a given time. getAll and
 * getDescriptionAt read resource arrays through WMApplication's application context.
 * getNextRepeatTime walks a Calendar forward from the original start, or from afterWhen's date,
 * until the result is not before afterWhen. The one-argument form measures from the current system
 * time.
 */
package cn.cynevik.calendar.android.schedule.display;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import cn.cynevik.calendar.android.R;
import cn.cynevik.assistant.android.main.WMApplication;
import cn.cynevik.calendar.android.schedule.model.Schedule;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RepeatType implements Parcelable {

    private String description;
    private int value;

    public RepeatType(String description, int value) {
        this.description = description;
        this.value = value;
    }

    public String getDescription() {
        return description;
    }

    public int getValue() {
        return value;
    }

    /**
     * Entries pair by index, so the integer array must be at least as long as the description
     * array.
     */
    public static List<RepeatType> getAll() {
        List<RepeatType> result = new ArrayList<>();
        Context context = WMApplication.getInstance().getApplicationContext();
        String[] descriptions = context.getResources().getStringArray(R.array.sch_repeat_type_desc);
        int[] values = context.getResources().getIntArray(R.array.sch_repeat_type);
        for (int i = 0, n = descriptions.length; i < n; i++) {
            result.add(new RepeatType(descriptions[i], values[i]));
        }
        return result;
    }

    public static String getDescriptionAt(int index) {
        return WMApplication.getInstance().getApplicationContext().getResources().getStringArray(R.array.sch_repeat_type_desc2)[index];
    }

    /**
     * Uses the repeat code as the index into the second description array, which must list its
     * texts in code order.
     */
    public static RepeatType getByValue(int value) {
        return new RepeatType(getDescriptionAt(value), value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.description);
        dest.writeInt(this.value);
    }

    protected RepeatType(Parcel in) {
        this.description = in.readString();
        this.value = in.readInt();
    }

    public static final Creator<RepeatType> CREATOR = new Creator<RepeatType>() {
        @Override
        public RepeatType createFromParcel(Parcel source) {
            return new RepeatType(source);
        }

        @Override
        public RepeatType[] newArray(int size) {
            return new RepeatType[size];
        }
    };

    /**
     * Convenience method to compute the next repeat time.
     */
    public static long getNextRepeatTime(final Schedule s) {
        return getNextRepeatTime(s, System.currentTimeMillis());
    }

    /**
     * 获取下次重复时间,需要保证 s != null
     */
    public static long getNextRepeatTime(final Schedule s, long afterWhen) {
        // Starts are in milliseconds; a start already at or after afterWhen is returned unchanged,
        // even for a repeating schedule.
        final long startMillis = s.getStartMillis();

        if (startMillis >= afterWhen) {
            return s.getStartMillis();
        }

        if (s.isRepeating()) {
            // Both Calendars use the default time zone; repeatCal only supplies afterWhen's year,
            // month and day, while originalCal keeps the original time of day.
            Calendar originalCal = Calendar.getInstance();
            originalCal.setTimeInMillis(startMillis);
            Calendar repeatCal = Calendar.getInstance();
            repeatCal.setTimeInMillis(afterWhen);

            // Captured before any case changes originalCal, because the monthly and yearly loops
            // compare against the original day and month.
            int dayOfMonth = originalCal.get(Calendar.DAY_OF_MONTH);
            int month = originalCal.get(Calendar.MONTH);

            switch (s.getRepeatType()) {
                // Daily: put the original time of day on afterWhen's date, then add days until not
                // before afterWhen; a start at 08:00 with afterWhen at 10:00 gives 08:00 the next
                // day, with afterWhen at 07:00 it gives 08:00 the same day.
                case 1: // 每天
                    originalCal.set(Calendar.YEAR, repeatCal.get(Calendar.YEAR));
                    originalCal.set(Calendar.MONTH, repeatCal.get(Calendar.MONTH));
                    originalCal.set(Calendar.DAY_OF_MONTH, repeatCal.get(Calendar.DAY_OF_MONTH));
                    while (originalCal.getTimeInMillis() < afterWhen) {
                        originalCal.add(Calendar.DAY_OF_MONTH, 1);
                    }
                    return originalCal.getTimeInMillis();
                // Weekdays: begin on the first of afterWhen's month at the original time, then
                // step until the day is not before afterWhen and not a weekend; Friday steps 3
                // days and Saturday 2, both landing on Monday.
                case 2: // 工作日，跳过周末
                    originalCal.set(Calendar.YEAR, repeatCal.get(Calendar.YEAR));
                    originalCal.set(Calendar.MONTH, repeatCal.get(Calendar.MONTH));
                    originalCal.set(Calendar.DAY_OF_MONTH, 1);

                    while (originalCal.getTimeInMillis() < afterWhen
                            || originalCal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY
                            || originalCal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                        int week = originalCal.get(Calendar.DAY_OF_WEEK);
                        if (week == Calendar.FRIDAY) {
                            originalCal.add(Calendar.DAY_OF_MONTH, 3);
                        } else if (week == Calendar.SATURDAY) {
                            originalCal.add(Calendar.DAY_OF_MONTH, 2);
                        } else {
                            originalCal.add(Calendar.DAY_OF_MONTH, 1);
                        }
                    }
                    return originalCal.getTimeInMillis();
                // Weekly and fortnightly keep the original weekday by adding whole 7- or 14-day
                // steps from the original start, one loop pass per step.
                case 3: // 每周
                    while (originalCal.getTimeInMillis() < afterWhen) {
                        originalCal.add(Calendar.DAY_OF_MONTH, 7);
                    }
                    return originalCal.getTimeInMillis();
                case 4: // 每两周
                    while (originalCal.getTimeInMillis() < afterWhen) {
                        originalCal.add(Calendar.DAY_OF_MONTH, 14);
                    }
                    return originalCal.getTimeInMillis();
                // Monthly steps one day at a time until the day of month equals the original and
                // the time is not before afterWhen, so a start on the 31st skips months with fewer
                // days.
                case 5: // 每月
                    do {
                        originalCal.add(Calendar.DAY_OF_MONTH, 1);
                    } while (originalCal.getTimeInMillis() < afterWhen || dayOfMonth != originalCal.get(Calendar.DAY_OF_MONTH));
                    return originalCal.getTimeInMillis();
                // Yearly also needs the original month, so a start on 29 February only recurs in
                // leap years.
                case 6: // 每年
                    do {
                        originalCal.add(Calendar.DAY_OF_MONTH, 1);
                    } while (originalCal.getTimeInMillis() < afterWhen || dayOfMonth != originalCal.get(Calendar.DAY_OF_MONTH)
                            || month != originalCal.get(Calendar.MONTH));
                    return originalCal.getTimeInMillis();
            }
        }
        // Non-repeating schedules and repeat codes without a case return the original start, which
        // here lies before afterWhen.
        return s.getStartMillis();
    }

}
