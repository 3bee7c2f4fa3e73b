/*
 * Text with an int color that a day cell can carry, passed through a Parcel as text then color.
 */
package com.wm.calendar.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DateMark implements Parcelable {
    public String text;
    public int color;

    public DateMark(String text, int color) {
        this.text = text;
        this.color = color;
    }

    /**
     * Reads text then color, the order writeToParcel uses; the two must change together.
     */
    protected DateMark(Parcel in) {
        text = in.readString();
        color = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeInt(color);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<DateMark> CREATOR = new Parcelable.Creator<DateMark>() {
        @Override
        public DateMark createFromParcel(Parcel source) {
            return new DateMark(source);
        }

        @Override
        public DateMark[] newArray(int size) {
            return new DateMark[size];
        }
    };
}
