/*
 * Per-day cell state: a date, display flags, a label, a mark, a level and a list of day entries,
 * most of which can travel in a Parcel. Callers fill it through setters, addItem, or updateFrom,
 * which copies three values from a MonthData2. The week pagers read the same entry list through
 * getSchedules. The month position and the schedule flag are not parcelled, so a restored instance
 * has a null position and hasSchedule false.
 */
package com.wm.calendar.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.wm.calendar.util.MonthPosition;

import java.util.ArrayList;

public class CalendarInfo implements Parcelable {
    private MonthPosition monthPosition;
    private CalendarDate date;
    private boolean today;
    private boolean selected;
    private boolean current;
    private boolean festival;
    private boolean solarTerm;
    private String  label;
    private ArrayList<DayCell> items = new ArrayList<>();
    private DateMark mark;
    private int level;
    private boolean marked;
    private boolean highlighted;

    public CalendarInfo() {
    }

    public CalendarInfo(CalendarDate date) {
        this.date = date;
    }

    public CalendarInfo(MonthPosition position, CalendarDate date) {
        this.monthPosition = position;
        this.date = date;
    }

    /**
     * Reads in exactly the order writeToParcel writes. Booleans are one byte each, and any nonzero
     * byte reads as true.
     */
    protected CalendarInfo(Parcel in) {
        date = in.readParcelable(CalendarDate.class.getClassLoader());
        selected = in.readByte() != 0x00;
        today = in.readByte() != 0x00;
        current = in.readByte() != 0x00;
        festival = in.readByte() != 0x00;
        solarTerm = in.readByte() != 0x00;
        label = in.readString();
        mark = in.readParcelable(DateMark.class.getClassLoader());
        level = in.readInt();
        marked = in.readByte() != 0x00;
        highlighted = in.readByte() != 0x00;
        items = in.createTypedArrayList(DayCell.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format shared with the Parcel constructor; a new field must go in
        // the same spot in both.
        dest.writeParcelable(date, flags);
        dest.writeByte((byte) (selected ? 0x01 : 0x00));
        dest.writeByte((byte) (today ? 0x01 : 0x00));
        dest.writeByte((byte) (current ? 0x01 : 0x00));
        dest.writeByte((byte) (festival ? 0x01 : 0x00));
        dest.writeByte((byte) (solarTerm ? 0x01 : 0x00));
        dest.writeString(label);
        dest.writeParcelable(mark, flags);
        dest.writeInt(level);
        dest.writeByte((byte) (marked ? 0x01 : 0x00));
        dest.writeByte((byte) (highlighted ? 0x01 : 0x00));
        dest.writeTypedList(items);
    }

    public static final Parcelable.Creator<CalendarInfo> CREATOR = new Parcelable.Creator<CalendarInfo>() {
        @Override
        public CalendarInfo createFromParcel(Parcel source) {
            return new CalendarInfo(source);
        }

        @Override
        public CalendarInfo[] newArray(int size) {
            return new CalendarInfo[size];
        }
    };


    public MonthPosition getMonthPosition() {
        return monthPosition;
    }

    public void setMonthPosition(MonthPosition monthPosition) {
        this.monthPosition = monthPosition;
    }

    public CalendarDate getDate() {
        return date;
    }

    public void setDate(CalendarDate date) {
        this.date = date;
    }

    public boolean isToday() {
        return today;
    }

    public void setToday(boolean today) {
        this.today = today;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isCurrent() {
        return current;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    public boolean isFestival() {
        return festival;
    }

    public void setFestival(boolean festival) {
        this.festival = festival;
    }

    public boolean isSolarTerm() {
        return solarTerm;
    }

    public void setSolarTerm(boolean solarTerm) {
        this.solarTerm = solarTerm;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public ArrayList<DayCell> getItems() {
        return items;
    }

    public void addItem(DayCell item) {
        // Recreates the list when it is null so adding cannot fail.
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        this.items.add(item);
    }

    public DateMark getMark() {
        return mark;
    }

    public void setMark(DateMark mark) {
        this.mark = mark;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Needs a non-null argument and a date on this object; a null date on the argument yields
     * false via isSameDate.
     */
    public boolean isSameDateAs(CalendarInfo calendarInfo) {
        return getDate().isSameDate(calendarInfo.getDate());
    }


    /**
     * Copies the locale into label, the selected flag into marked and the expanded flag into
     * highlighted; every other field, including selected, is untouched.
     */
    public void updateFrom(MonthData2 dayData) {
        label = dayData.getLocale();
        marked = dayData.isSelected();
        highlighted = dayData.isExpanded();
    }

    // ---- Used by the day agenda and week pagers ----

    /** Whether the day has events (a dot under its number in the week view); not parcelled. */
    private boolean hasSchedule;

    public boolean hasSchedule() {
        return hasSchedule;
    }

    public void setHasSchedule(boolean hasSchedule) {
        this.hasSchedule = hasSchedule;
    }

    public void setChecked(boolean checked) {
        setSelected(checked);
    }

    /** The day's entries (schedules, subscription details) as the week views lay them out. */
    public ArrayList<DayCell> getSchedules() {
        // Same list object as getItems, so changes through either are seen by both.
        return items;
    }
}
