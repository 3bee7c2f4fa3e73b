/*
 * Holds one selectable, expandable list entry that wraps a SubscriptionItem together with an
 * index, title, prefix and subtitle. Setters return the entry itself so an entry can be built in
 * one chained expression. The whole entry, including the nested item, is written to and rebuilt
 * from a Parcel.
 */
package cn.cynevik.calendar.android.subscription.util;

import android.os.Parcel;
import android.os.Parcelable;

import cn.cynevik.calendar.android.subscription.model.SubscriptionItem;

public class SubscriptionEntry implements Parcelable {

    private int index;
    private String title;
    private String prefix;
    private String subtitle;
    private boolean selected;
    private boolean expanded;
    /**
     * The wrapped item; it may be null, and is then parcelled and restored as null.
     */
    private SubscriptionItem item;

    public int getIndex() {
        return index;
    }

    public SubscriptionEntry setIndex(int index) {
        this.index = index;
        return this;
    }

    public SubscriptionEntry setTitle(String title) {
        this.title = title;
        return this;
    }

    public SubscriptionEntry setPrefix(String prefix) {
        this.prefix = prefix;
        return this;
    }

    public SubscriptionEntry setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public SubscriptionEntry setSelected(boolean selected) {
        this.selected = selected;
        return this;
    }

    public boolean isSelected() {
        return selected;
    }

    public SubscriptionEntry setExpanded(boolean expanded) {
        this.expanded = expanded;
        return this;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Joins prefix and title with one space, so prefix "A" and title "B" give "A B"; a null part
     * appears as the text null.
     */
    public String getDisplayName() {
        return prefix + " " + title;
    }

    public SubscriptionItem getItem() {
        return item;
    }

    public SubscriptionEntry setItem(SubscriptionItem item) {
        this.item = item;
        return this;
    }

    /**
     * Creates entries from a Parcel through the protected constructor.
     */
    public static final Parcelable.Creator<SubscriptionEntry> CREATOR = new Parcelable.Creator<SubscriptionEntry>() {
        @Override
        public SubscriptionEntry createFromParcel(Parcel source) {
            return new SubscriptionEntry(source);
        }

        @Override
        public SubscriptionEntry[] newArray(int size) {
            return new SubscriptionEntry[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor; the nested item is written by
        // SubscriptionItem's own writeToParcel.
        dest.writeInt(this.index);
        dest.writeString(this.title);
        dest.writeString(this.prefix);
        dest.writeString(this.subtitle);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeInt(this.expanded ? 1 : 0);
        dest.writeParcelable(this.item, flags);
    }

    public SubscriptionEntry() {
    }

    /**
     * Reads back in write order and restores the item by locating SubscriptionItem's CREATOR
     * through that class's loader.
     */
    protected SubscriptionEntry(Parcel in) {
        this.index = in.readInt();
        this.title = in.readString();
        this.prefix = in.readString();
        this.subtitle = in.readString();
        this.selected = in.readByte() != 0;
        this.expanded = in.readByte() != 0;
        this.item = in.readParcelable(SubscriptionItem.class.getClassLoader());
    }

}
