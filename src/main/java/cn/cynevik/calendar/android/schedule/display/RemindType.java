/*
 * Pairs a reminder option's display text with its integer code, loads the option list from app
 * resources, and turns a schedule's reminder code into concrete alarm timestamps. getAll and
 * getDescriptionAt read resource arrays through WMApplication's application context.
 * computeRemindTimes is static and reads only the schedule's all-day flag and reminder code, so it
 * shares no state with instances. Instances travel between components as Parcelables.
 */
package cn.cynevik.calendar.android.schedule.display;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import cn.cynevik.calendar.android.R;
import cn.cynevik.assistant.android.main.WMApplication;
import cn.cynevik.calendar.android.schedule.model.Schedule;
import cn.cynevik.calendar.android.util.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RemindType implements Parcelable {

    private String description;
    private int value;

    public RemindType(String description, int value) {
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
     * Builds one option per entry of the description array, matched by index to the integer array;
     * the integer array must be at least as long, or the loop throws
     * ArrayIndexOutOfBoundsException.
     */
    public static List<RemindType> getAll() {
        List<RemindType> result = new ArrayList<>();
        Context context = WMApplication.getInstance().getApplicationContext();
        String[] descriptions = context.getResources().getStringArray(R.array.sch_remind_type_desc);
        int[] values = context.getResources().getIntArray(R.array.sch_remind_type);
        for (int i = 0, n = descriptions.length; i < n; i++) {
            result.add(new RemindType(descriptions[i], values[i]));
        }
        return result;
    }

    /**
     * Reads a second description array, not the one getAll uses, and indexes it directly, so an
     * index outside it throws.
     */
    public static String getDescriptionAt(int index) {
        return WMApplication.getInstance().getApplicationContext().getResources().getStringArray(R.array.sch_remind_type_desc2)[index];
    }

    /**
     * Uses the reminder code itself as the index into that second array, so its entries must be
     * listed in code order.
     */
    public static RemindType getByValue(int value) {
        return new RemindType(getDescriptionAt(value), value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Description is written before value, and the Parcel constructor reads them back in that
        // same order.
        dest.writeString(this.description);
        dest.writeInt(this.value);
    }

    protected RemindType(Parcel in) {
        this.description = in.readString();
        this.value = in.readInt();
    }

    public static final Creator<RemindType> CREATOR = new Creator<RemindType>() {
        @Override
        public RemindType createFromParcel(Parcel source) {
            return new RemindType(source);
        }

        @Override
        public RemindType[] newArray(int size) {
            return new RemindType[size];
        }
    };


    /**
     * 计算提醒时间
     *
     * @param fromTime 需要提醒的那段时间的起始时间戳
     * @param s        schedule
     * @return 提醒时间戳列表，不提醒时为空
     */
    public static ArrayList<Long> computeRemindTimes(long fromTime, Schedule s) {

        ArrayList<Long> rts = new ArrayList<>();
        Calendar remindTime = Calendar.getInstance();
        remindTime.setTimeInMillis(fromTime);

        // All-day schedules with any non-zero code skip the switch and get one time on fromTime's
        // day with only the hour set to 9; minutes and seconds are kept, so a fromTime of 00:00
        // gives 09:00 and one of 14:30 gives 09:30.
        if (s.isAllDay() && s.hasRemind()) {
            remindTime.set(Calendar.HOUR_OF_DAY, 9);
            rts.add(remindTime.getTimeInMillis());
            return rts;
        }

        // Codes 1 to 6 subtract 0, 15 min, 30 min, 1 h, 2 h or 6 h from fromTime, and Calendar.add
        // rolls across day edges, so 00:10 minus 15 minutes is 23:55 the day before. Code 0 and
        // any code without a case return an empty list.
        switch (s.getRemindType()) {
            case 0:
                break;
            case 1:
                rts.add(remindTime.getTimeInMillis());
                break;
            case 2:
                remindTime.add(Calendar.MINUTE, -15);
                rts.add(remindTime.getTimeInMillis());
                break;
            case 3:
                remindTime.add(Calendar.MINUTE, -30);
                rts.add(remindTime.getTimeInMillis());
                break;
            case 4:
                remindTime.add(Calendar.HOUR_OF_DAY, -1);
                rts.add(remindTime.getTimeInMillis());
                break;
            case 5:
                remindTime.add(Calendar.HOUR_OF_DAY, -2);
                rts.add(remindTime.getTimeInMillis());
                break;
            case 6:
                remindTime.add(Calendar.HOUR_OF_DAY, -6);
                rts.add(remindTime.getTimeInMillis());
                break;
            // Code 7 calls DateUtils.clearTimeOfDay on fromTime's day, then adds the hour-9 and
            // hour-21 times, in that order.
            case 7:
                DateUtils.clearTimeOfDay(remindTime);
                remindTime.set(Calendar.HOUR_OF_DAY, 9);
                rts.add(remindTime.getTimeInMillis());
                remindTime.set(Calendar.HOUR_OF_DAY, 21);
                rts.add(remindTime.getTimeInMillis());
                break;
            // Codes 8 and 9 go back 2 or 7 days before moving to hour 9, e.g. a fromTime on a
            // Wednesday afternoon gives a Monday morning reminder for code 8.
            case 8:
                remindTime.add(Calendar.DAY_OF_MONTH, -2);
                DateUtils.clearTimeOfDay(remindTime);
                remindTime.set(Calendar.HOUR_OF_DAY, 9);
                rts.add(remindTime.getTimeInMillis());
                break;
            case 9:
                remindTime.add(Calendar.DAY_OF_MONTH, -7);
                DateUtils.clearTimeOfDay(remindTime);
                remindTime.set(Calendar.HOUR_OF_DAY, 9);
                rts.add(remindTime.getTimeInMillis());
                break;
        }
        return rts;

    }

    // ---- the names ScheduleRemindListAdapter reads ----

    public String getTitle() {
        return description;
    }

    public int getType() {
        return value;
    }
}
