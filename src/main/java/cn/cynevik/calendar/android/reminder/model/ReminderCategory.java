/*
 * Reminder categories built from two parallel resource arrays, rebuilt from resources on every
 * lookup, and passed between screens as Parcelables.
 */
package cn.cynevik.calendar.android.reminder.model;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import cn.cynevik.assistant.android.main.WMApplication;
import cn.cynevik.calendar.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A reminder's category (the type a guide template carries): a type value and its name, read from
 * the paired arrays reminder_category_type and reminder_category_type_desc. Type 1 is the default.
 */
public class ReminderCategory implements Parcelable {

    private final String name;
    private final int type;

    public ReminderCategory(String name, int type) {
        this.name = name;
        this.type = type;
    }

    /**
     * Reads the name and then the type, the order writeToParcel writes them; changing one side
     * alone garbles both fields.
     */
    protected ReminderCategory(Parcel in) {
        name = in.readString();
        type = in.readInt();
    }

    public static final Creator<ReminderCategory> CREATOR = new Creator<ReminderCategory>() {
        @Override
        public ReminderCategory createFromParcel(Parcel in) {
            return new ReminderCategory(in);
        }

        @Override
        public ReminderCategory[] newArray(int size) {
            return new ReminderCategory[size];
        }
    };

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    /**
     * Pairs the two arrays by index and loops over the names, so each name needs a type at the
     * same position; a fresh list is built on every call.
     */
    public static List<ReminderCategory> getAll() {
        Resources res = WMApplication.getInstance().getResources();
        String[] names = res.getStringArray(R.array.reminder_category_type_desc);
        int[] types = res.getIntArray(R.array.reminder_category_type);
        List<ReminderCategory> list = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            list.add(new ReminderCategory(names[i], types[i]));
        }
        return list;
    }

    /**
     * The name is looked up on each call, so it is empty when type 1 is not in the arrays.
     */
    public static ReminderCategory getDefault() {
        return new ReminderCategory(getTypeName(1), 1);
    }

    /** Name of a category type; an unknown type has an empty name. */
    public static String getTypeName(int type) {
        // Linear scan over a newly built list; the first category with a matching type wins, so a
        // duplicate type later in the arrays is never named.
        for (ReminderCategory category : getAll()) {
            if (category.type == type) {
                return category.name;
            }
        }
        return "";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(type);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, hence zero.
        return 0;
    }
}
