/*
 * Represents one reminder lead-time option as a description paired with an int value. Options are
 * loaded from paired resource arrays, parsed from a comma-separated rule string, and turned into
 * concrete alert times. getRemindTimes reads a Reminder's rule through parseTypes and maps each
 * value to a millisecond time with computeRemindTimeMs. The class is Parcelable for passing
 * between components and a MultiItemEntity whose item type comes from the value or from
 * markSelected.
 */
package cn.cynevik.calendar.android.reminder.type;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.cynevik.calendar.android.R;
import cn.cynevik.assistant.android.main.WMApplication;
import cn.cynevik.calendar.android.reminder.model.Reminder;
import cn.cynevik.calendar.android.util.DateUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RemindType implements Parcelable, MultiItemEntity {

    private String description;
    private int value;
    /**
     * -1 means unresolved, so getItemType() derives the type from value. markSelected sets 2. This field is
     * not written to the Parcel, so an unparceled copy reverts to -1.
     */
    private int resolvedType = -1;

    /**
     * Reads in the same order writeToParcel writes, description then value; resolvedType keeps its
     * -1 default.
     */
    protected RemindType(Parcel in) {
        description = in.readString();
        value = in.readInt();
    }

    public RemindType(String description, int value) {
        this.description = description;
        this.value = value;
    }

    public static final Creator<RemindType> CREATOR = new Creator<RemindType>() {
        @Override
        public RemindType createFromParcel(Parcel in) {
            return new RemindType(in);
        }

        @Override
        public RemindType[] newArray(int size) {
            return new RemindType[size];
        }
    };

    public String getDescription() {
        return description;
    }

    public int getValue() {
        return value;
    }

    public static List<RemindType> getAll() {
        List<RemindType> list = new ArrayList<>();
        Context context = WMApplication.getInstance().getApplicationContext();
        String[] strs = context.getResources().getStringArray(R.array.reminder_remind_type_desc);
        int[] values = context.getResources().getIntArray(R.array.reminder_remind_type);
        // Pairs the two arrays by index and bounds the loop by the description array, so the value
        // array must be at least as long.
        for (int i = 0, j = strs.length; i < j; i++) {
            list.add(new RemindType(strs[i], values[i]));
        }
        return list;
    }

    public static String getSimpleDescription(int position) {
        Context context = WMApplication.getInstance().getApplicationContext();
        String[] strs = context.getResources().getStringArray(R.array.reminder_remind_type_desc_simple);
        // position is a raw array index; an out-of-range value throws
        // ArrayIndexOutOfBoundsException.
        return strs[position];
    }

    public static RemindType ofValue(int value) {
        // Uses the value itself as the index into the short description array, so each value must
        // match a position in that array.
        return new RemindType(getSimpleDescription(value), value);
    }

    public static ArrayList<RemindType> parseTypes(String content) {
        ArrayList<RemindType> list = new ArrayList<>();
        if (TextUtils.isEmpty(content)) {
            // Null or empty content yields a single value-0 entry rather than an empty list.
            list.add(ofValue(0));
            return list;
        }
        String[] strs = content.split(",");
        for (String str : strs) {
            // Integer.valueOf throws NumberFormatException on any non-numeric piece, including one
            // with spaces, so "1, 2" fails on " 2".
            list.add(ofValue(Integer.valueOf(str)));
        }
        // Sorts ascending by value, e.g. "7,1,3" becomes 1, 3, 7; a single entry is left as is.
        if (list.size() > 1) {
            Collections.sort(list, new Comparator<RemindType>() {
                @Override
                public int compare(RemindType o1, RemindType o2) {
                    return compareByValue(o1, o2);
                }

                public int compareByValue(RemindType type1, RemindType type2) {
                    return Integer.compare(type1.getValue(), type2.getValue());
                }
            });
        }
        return list;
    }

    public static List<Long> getRemindTimes(Reminder reminder, long repeatTimeMs) {
        if (!reminder.hasRepeatRule()) {
            // Returns null, not an empty list, when hasRepeatRule is false, so callers must check
            // for null.
            return null;
        }
        List<Long> list = new ArrayList<>();
        ArrayList<RemindType> types = parseTypes(reminder.getRepeatRule());
        for (RemindType remindType : types) {
            // Adds one time per parsed value in ascending value order; a value with no case in
            // computeRemindTimeMs, such as 0 in "0,1", adds 0.
            list.add(computeRemindTimeMs(repeatTimeMs, remindType.getValue()));
        }
        return list;
    }

    private static long computeRemindTimeMs(long repeatTimeMs, int value) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(repeatTimeMs);
        // Cases 9 to 3 step back whole days and then call DateUtils.setHourStart with an hour;
        // Calendar.add rolls over month ends, so stepping back 7 days from the 3rd of a month
        // lands in the previous month.
        switch (value) {
        case 9:
            c.add(Calendar.DAY_OF_MONTH, -14);
            DateUtils.setHourStart(c, 9);
            break;
        case 8:
            c.add(Calendar.DAY_OF_MONTH, -7);
            DateUtils.setHourStart(c, 9);
            break;
        case 7:
            c.add(Calendar.DAY_OF_MONTH, -3);
            DateUtils.setHourStart(c, 9);
            break;
        case 6:
            c.add(Calendar.DAY_OF_MONTH, -1);
            DateUtils.setHourStart(c, 9);
            break;
        case 5:
            c.add(Calendar.DAY_OF_MONTH, -1);
            DateUtils.setHourStart(c, 18);
            break;
        case 4:
            c.add(Calendar.DAY_OF_MONTH, -1);
            DateUtils.setHourStart(c, 21);
            break;
        case 3:
            c.add(Calendar.DAY_OF_MONTH, -1);
            DateUtils.setHourStart(c, 23);
            break;
        case 2:
            // Value 2 keeps the same day with hour 0, and value 1 keeps the same day with hour 9.
            DateUtils.setHourStart(c, 0);
            break;
        case 1:
            DateUtils.setHourStart(c, 9);
            break;
        default:
            // Value 0 and any value without a case give 0 instead of a time.
            return 0;
        }
        return c.getTimeInMillis();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match RemindType(Parcel).
        dest.writeString(description);
        dest.writeInt(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // 列表项类型：未指定时，值为 0 返回 0，否则返回 1
    @Override
    public int getItemType() {
        if (resolvedType < 0) {
            return value == 0 ? 0 : 1;
        }
        return resolvedType;
    }

    /**
     * Overrides the value-based type in getItemType() until the object is parceled.
     */
    public RemindType markSelected() {
        // Returns this so it can be chained onto ofValue or the constructor; the value is
        // unchanged.
        resolvedType = 2;
        return this;
    }

    public boolean isSelected() {
        // True only after markSelected, since no other code here sets resolvedType to 2.
        return resolvedType == 2;
    }
}
