package com.wm.calendar.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Natural order is ascending start time, but equality uses color, label and start/end dates and
 * ignores the times.
 */
public class DayCell implements Parcelable ,Comparable{
    public String label;
    public int color;
    private CalendarInfo start;
    private CalendarInfo end;
    // Hour.minute as a float (18:30 is 18.3); the month grid's cells hold the start and end millis
    // here instead.
    private float startHourMinute;
    private float endHourMinute;
    private long timestamp;
    private Object payload;
    private Object tag;
    private int kind;

    public DayCell() {
    }

    @Override
    public int compareTo(Object o) {

        return compareStart((DayCell) o);
    }


    /**
     * Field order here must match the Parcel constructor exactly. Payload and tag are not written,
     * so a cell read back has both null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeInt(color);
        dest.writeParcelable(start, flags);
        dest.writeParcelable(end, flags);
        dest.writeFloat(startHourMinute);
        dest.writeFloat(endHourMinute);
        dest.writeLong(timestamp);
        dest.writeInt(kind);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DayCell> CREATOR = new Creator<DayCell>() {
        public DayCell createFromParcel(Parcel in) {
            return new DayCell(in);
        }

        public DayCell[] newArray(int size) {
            return new DayCell[size];
        }
    };

    /**
     * Reads in the same order writeToParcel writes. Start and end load with CalendarInfo's class
     * loader so the nested parcelables resolve.
     */
    protected DayCell(Parcel in) {
        label = in.readString();
        color = in.readInt();
        start = in.readParcelable(CalendarInfo.class.getClassLoader());
        end = in.readParcelable(CalendarInfo.class.getClassLoader());
        startHourMinute = in.readFloat();
        endHourMinute = in.readFloat();
        timestamp = in.readLong();
        kind = in.readInt();
    }


    public String getLabel() {
        return label;
    }

    public int getColor() {
        return color;
    }

    public CalendarInfo getStart() {
        return start;
    }

    public CalendarInfo getEnd() {
        return end;
    }

    public float getStartHourMinute() {
        return startHourMinute;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Object getPayload() {
        return payload;
    }

    public Object getTag() {
        return tag;
    }

    public int getKind() {
        return kind;
    }

    /**
     * Ascending by start time. A NaN time is neither greater nor less than anything, so here it
     * compares equal to every time.
     */
    public int compareStart(DayCell cell) {

        if (startHourMinute > cell.startHourMinute) {
            return 1;
        } else if (startHourMinute < cell.startHourMinute) { //小于，返回 负
            return -1;
        } else { //等于，返回0
            return 0;
        }
    }

    @Override
    public boolean equals(Object o) {
        // Label, start and end must be non-null on both cells, or this throws
        // NullPointerException. The times, timestamp and kind play no part.
        if (o instanceof DayCell) {
            DayCell other = (DayCell) o;
            if (getColor() == other.getColor() && getLabel().equals(other.getLabel())
                    && getStart().isSameDateAs(other.getStart()) && getEnd().isSameDateAs(other.getEnd())) {
                return true;
            }
        }
        // Cells whose fields differ fall back to identity comparison.
        return super.equals(o);
    }



    public DayCell(String label, int color, float startHourMinute, float endHourMinute, long timestamp, CalendarInfo start, CalendarInfo end, Object payload, Object tag, int kind) {
        this.label = label;
        this.color = color;
        this.startHourMinute = startHourMinute;
        this.endHourMinute = endHourMinute;
        this.timestamp = timestamp;
        this.start = start;
        this.end = end;
        this.payload = payload;
        this.tag = tag;
        this.kind = kind;
    }

    // ---- Used by the compact week view (SchedulesCompactView): label is the title, kind the type
    // (1 schedule, 2 subscription detail), the start and end times hour.minute (14.05 = 14:05),
    // start and end the first and last day. ----

    public int getType() {
        return kind;
    }

    public int getBarColor() {
        return color;
    }

    /** The entry's fill: its colour at 20% opacity. */
    public int getBackgroundColor() {
        return (color & 0x00FFFFFF) | 0x33000000;
    }

    public float getSortKey() {
        return startHourMinute;
    }

    /** The start time of day, e.g. "14:05". */
    public String getTimeText() {
        int hour = (int) startHourMinute;
        return String.format(java.util.Locale.ROOT, "%02d:%02d", hour, Math.round((startHourMinute - hour) * 100));
    }

    public boolean isMultiDay() {
        return start != null && end != null && !start.isSameDateAs(end);
    }

    /** An entry is listed on the day it starts. */
    public boolean isFirstDay() {
        return true;
    }

    public int getSpanDays() {
        return isMultiDay() ? Math.max(0, com.wm.calendar.util.DateUtils.daysBetween(getStartTime(), getEndTime())) : 0;
    }

    public long getStartTime() {
        return millisOf(start, startHourMinute);
    }

    public long getEndTime() {
        return millisOf(end, endHourMinute);
    }

    private static long millisOf(CalendarInfo day, float time) {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        if (day == null || day.getDate() == null) {
            return calendar.getTimeInMillis();
        }
        int hour = (int) time;
        calendar.clear();
        calendar.set(day.getDate().year, day.getDate().month - 1, day.getDate().day, hour, Math.round((time - hour) * 100));
        return calendar.getTimeInMillis();
    }
}
