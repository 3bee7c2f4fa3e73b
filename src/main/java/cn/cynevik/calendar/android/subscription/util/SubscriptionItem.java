/*
 * Holds one subscription event for display and lets it pass through a Parcel. It is separate from
 * the model package's SubscriptionItem that the data sources store. The setters return this, so
 * values can be chained while building it. Display getters derive text: getDateText formats the
 * timestamp according to the all-day flag, and getNote falls back to fixed text. writeToParcel and
 * the Parcel constructor must handle the eight fields in the same order.
 */
package cn.cynevik.calendar.android.subscription.util;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.cynevik.calendar.android.util.DateUtils;

import java.util.Date;

public class SubscriptionItem implements Parcelable {
    private String title;
    private String eventName;
    /**
     * Passed straight to new Date(time), so it holds milliseconds since the epoch.
     */
    private long time;
    private String imageUrl;
    private String note;
    private boolean allDay;
    private long eventId;
    private boolean checked;

    public String getTitle() {
        return title;
    }

    public SubscriptionItem setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getEventName() {
        return eventName;
    }

    public SubscriptionItem setEventName(String eventName) {
        this.eventName = eventName;
        return this;
    }

    /**
     * An all-day event gets a date-only Chinese format. Any other event gets a date and time
     * without seconds, built from the same millisecond value.
     */
    public String getDateText() {
        if (allDay) return DateUtils.formatChineseDate(new Date(time));
        else return DateUtils.formatDateTimeNoSeconds(new Date(time));
    }

    public SubscriptionItem setTime(long time) {
        this.time = time;
        return this;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public SubscriptionItem setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public String getNote() {
        // Both null and empty notes return the fixed placeholder text, so callers never receive
        // null from this getter.
        if (TextUtils.isEmpty(note)) return "暂无备注";
        return note;
    }

    public SubscriptionItem setNote(String note) {
        this.note = note;
        return this;
    }

    public SubscriptionItem setAllDay(boolean allDay) {
        this.allDay = allDay;
        return this;
    }

    public long getEventId() {
        return eventId;
    }

    public SubscriptionItem setEventId(long eventId) {
        this.eventId = eventId;
        return this;
    }

    public boolean isChecked() {
        return checked;
    }

    public SubscriptionItem setChecked(boolean checked) {
        this.checked = checked;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.eventName);
        dest.writeLong(this.time);
        dest.writeString(this.imageUrl);
        dest.writeString(this.note);
        // Booleans travel as one byte, 1 for true and 0 for false.
        dest.writeByte(this.allDay ? (byte) 1 : (byte) 0);
        dest.writeLong(this.eventId);
        dest.writeByte(this.checked ? (byte) 1 : (byte) 0);
    }

    public SubscriptionItem() {
    }

    protected SubscriptionItem(Parcel in) {
        this.title = in.readString();
        this.eventName = in.readString();
        this.time = in.readLong();
        this.imageUrl = in.readString();
        this.note = in.readString();
        // Any nonzero byte reads back as true.
        this.allDay = in.readByte() != 0;
        this.eventId = in.readLong();
        this.checked = in.readByte() != 0;
    }

    /**
     * Android uses CREATOR to rebuild instances from a Parcel, through the protected Parcel
     * constructor.
     */
    public static final Parcelable.Creator<SubscriptionItem> CREATOR = new Parcelable.Creator<SubscriptionItem>() {
        @Override
        public SubscriptionItem createFromParcel(Parcel source) {
            return new SubscriptionItem(source);
        }

        @Override
        public SubscriptionItem[] newArray(int size) {
            return new SubscriptionItem[size];
        }
    };
}
