/*
 * Describes one subscription source, such as a catalogue entry built by SubscriptionNode.toItem,
 * and can travel between Android components as a Parcelable. Fields are written to and read from a
 * Parcel in one fixed order that leaves out the enabled flag, so a copy rebuilt from a Parcel
 * starts enabled. Code doubles as the key that events reference through their type, and alias
 * falls back to the code text when empty.
 */
package cn.cynevik.calendar.android.subscription.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class SubscriptionItem implements Parcelable {

    private Long id;
    private String name;
    private int code;
    private int count;
    private String category;
    private String subtitle;
    private int status;
    private String iconUrl;
    private String alias;

    private long startTime;
    private long endTime;

    /**
     * Starts true; SubscriptionListBuilder.addItem clears it for items offered but not yet
     * subscribed. It is not parcelled.
     */
    private boolean enabled = true;

    public SubscriptionItem() {
    }

    public SubscriptionItem(Long id, String name, int code, int count, String category, String subtitle,
                            int status, String iconUrl, String alias, long startTime, long endTime) {
        this.id = id;
        this.name = name;
        this.code = code;
        this.count = count;
        this.category = category;
        this.subtitle = subtitle;
        this.status = status;
        this.iconUrl = iconUrl;
        this.alias = alias;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * Returns the alias unless TextUtils reports it null or empty, else the decimal code, so code
     * 12 with no alias yields "12" and the result is never empty.
     */
    public String getAlias() {
        return !TextUtils.isEmpty(alias) ? alias : String.valueOf(code);

    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Status 3 is the only value treated as finished.
     */
    public boolean isFinished() {
        return status == 3;
    }

    /**
     * Rebuilds items through the protected Parcel constructor; newArray only allocates the typed
     * array.
     */
    public static final Creator<SubscriptionItem> CREATOR = new Creator<SubscriptionItem>() {
        public SubscriptionItem createFromParcel(Parcel source) {
            return new SubscriptionItem(source);
        }

        public SubscriptionItem[] newArray(int size) {
            return new SubscriptionItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue lets a null id round-trip; the remaining fields go in the exact order the
        // Parcel constructor reads them, and changing one side alone shifts every later field.
        dest.writeValue(id);
        dest.writeString(name);
        dest.writeInt(code);
        dest.writeInt(count);
        dest.writeString(category);
        dest.writeString(subtitle);
        dest.writeInt(status);
        dest.writeString(iconUrl);
        dest.writeString(alias);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
    }

    /**
     * Reads in the same order writeToParcel wrote; enabled is not read and keeps its initial value
     * of true.
     */
    protected SubscriptionItem(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        name = in.readString();
        code = in.readInt();
        count = in.readInt();
        category = in.readString();
        subtitle = in.readString();
        status = in.readInt();
        iconUrl = in.readString();
        alias = in.readString();
        startTime = in.readLong();
        endTime = in.readLong();
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    // ---- the name SubscriptionItemsAdapter reads ----

    public String getIcon() {
        return iconUrl;
    }
}
