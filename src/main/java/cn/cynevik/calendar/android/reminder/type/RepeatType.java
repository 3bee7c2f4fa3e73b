/*
 * Represents one repeat option as a description plus an int value, read from paired resource
 * arrays and Parcelable like RemindType. getNextRepeatTimeMs finds the next occurrence of a
 * Reminder from the day of a given moment. Weekly repeats jump 7 days; monthly and yearly repeats
 * walk forward one day at a time until the day, or the month and day, match the original. Timed
 * reminders match on the solar calendar and all-day reminders on the lunar calendar through
 * LunarCalendar.solarToLunar, the same split Reminder uses for its date label.
 */
package cn.cynevik.calendar.android.reminder.type;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import cn.cynevik.calendar.android.R;
import cn.cynevik.assistant.android.main.WMApplication;
import cn.cynevik.calendar.android.reminder.model.Reminder;
import cn.cynevik.calendar.android.util.DateUtils;

import com.bigkoo.pickerview.utils.LunarCalendar;
import cn.cynevik.assistant.android.main.Logger;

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

    public static final Creator<RepeatType> CREATOR = new Creator<RepeatType>() {
        @Override
        public RepeatType createFromParcel(Parcel in) {
            return new RepeatType(in);
        }

        @Override
        public RepeatType[] newArray(int size) {
            return new RepeatType[size];
        }
    };

    public String getDescription() {
        return description;
    }

    public int getValue() {
        return value;
    }

    public static List<RepeatType> getAll() {
        List<RepeatType> list = new ArrayList<>();
        Context context = WMApplication.getInstance().getApplicationContext();
        String[] strs = context.getResources().getStringArray(R.array.reminder_repeat_type_desc);
        int[] values = context.getResources().getIntArray(R.array.reminder_repeat_type);
        // Index-paired with the value array and bounded by the description array's length.
        for (int i = 0, j = strs.length; i < j; i++) {
            list.add(new RepeatType(strs[i], values[i]));
        }
        return list;
    }

    public static String getDescriptionAt(int position) {
        Context context = WMApplication.getInstance().getApplicationContext();
        String[] strs = context.getResources().getStringArray(R.array.reminder_repeat_type_desc);
        // Index into the description array; ofValue passes the repeat value as this index.
        return strs[position];
    }

    public static RepeatType ofValue(int value) {
        return new RepeatType(getDescriptionAt(value), value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(description);
        dest.writeInt(value);
    }

    protected RepeatType(Parcel in) {
        // Reads in the order writeToParcel writes: description, then value.
        description = in.readString();
        value = in.readInt();
    }

    public static long getNextRepeatTimeMs(Reminder reminder, long nowTargetMs) {
        // A stored time at or after nowTargetMs is already the next occurrence and is returned as
        // is.
        if (reminder.getTimeMs() >= nowTargetMs) {
            return reminder.getTimeMs();
        }
        if (reminder.isRepeating()) {
            long orderTimeMs = reminder.getTimeMs();
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(nowTargetMs);
            DateUtils.clearTimeOfDay(c);
            // todayMs is nowTargetMs after DateUtils.clearTimeOfDay, and the loops below compare
            // candidates with it rather than with nowTargetMs.
            long todayMs = c.getTimeInMillis();
            // Adding days through Calendar keeps the wall-clock hour and minute of the stored
            // time, so each result keeps the original time of day.
            c.setTimeInMillis(orderTimeMs);
            if (!reminder.isAllDay()) {
                // The original day and month are captured before stepping, since the loops change
                // c.
                int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
                int month = c.get(Calendar.MONTH);
                switch (reminder.getRepeatType()) {
                case 1:
                    // 按周重复
                    while (c.getTimeInMillis() < todayMs) {
                        // Weekly: jumps 7 days at a time until not before todayMs, keeping the
                        // weekday.
                        c.add(Calendar.DAY_OF_MONTH, 7);
                    }
                    return c.getTimeInMillis();
                case 2:
                    // 按月重复
                    do {
                        c.add(Calendar.DAY_OF_MONTH, 1);
                    } while (!(c.getTimeInMillis() >= todayMs && dayOfMonth == c.get(Calendar.DAY_OF_MONTH)));
                    return c.getTimeInMillis();
                case 3:
                    // 按年重复
                    do {
                        c.add(Calendar.DAY_OF_MONTH, 1);
                    } while (!(c.getTimeInMillis() >= todayMs && dayOfMonth == c.get(Calendar.DAY_OF_MONTH) && month == c.get
                        (Calendar.MONTH)));
                    return c.getTimeInMillis();
                default:
                    break;
                }
            } else {
                // The original date is converted once; the loops compare only the lunar day
                // element [2], and for yearly repeats also the month element [1].
                int[] lunarDate = LunarCalendar.solarToLunar(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
                switch (reminder.getRepeatType()) {
                case 1:
                    // 按周重复
                    while (c.getTimeInMillis() < todayMs) {
                        c.add(Calendar.DAY_OF_MONTH, 7);
                    }
                    return c.getTimeInMillis();
                case 2:
                    // 按月重复
                    do {
                        c.add(Calendar.DAY_OF_MONTH, 1);
                        if (c.getTimeInMillis() >= todayMs) {
                            int[] lDate = LunarCalendar.solarToLunar(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
                            Logger.d("getRepeatTargetMs: " + lunarDate[2] + " -> " + lDate[2]);
                            // Monthly lunar: stops at the first day not before todayMs whose lunar
                            // day equals the original's; lunar months too short for that day are
                            // skipped.
                            if (lunarDate[2] == lDate[2]) {
                                break;
                            }
                        }
                    } while (true);
                    return c.getTimeInMillis();
                case 3:
                    // 按年重复
                    do {
                        c.add(Calendar.DAY_OF_MONTH, 1);
                        if (c.getTimeInMillis() >= todayMs) {
                            int[] lDate = LunarCalendar.solarToLunar(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
                            Logger.d("getRepeatTargetMs: " + lunarDate[1] + "," + lunarDate[2] + " -> " + lDate[1] + "," + lDate[2]);
                            // Yearly lunar: both the lunar month element and the lunar day must
                            // match.
                            if (lunarDate[1] == lDate[1] && lunarDate[2] == lDate[2]) {
                                break;
                            }
                        }
                    } while (true);
                    return c.getTimeInMillis();
                default:
                    break;
                }
            }
        }
        // Reached for non-repeating reminders and for repeat types other than 1 to 3: the stored
        // time is returned even though it is before nowTargetMs.
        return reminder.getTimeMs();
    }
}
