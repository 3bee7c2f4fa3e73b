/*
 * Holds the columns of one stored reminder row, lets callers classify it and lets screens pass it
 * through a Parcel. getType decides the kind from the trigger text first and then from the JSON in
 * extras. writeToParcel and the protected Parcel constructor handle the same fields in the same
 * order, and CREATOR rebuilds rows through that constructor, so the two must be changed together.
 */
package cn.cynevik.calendar.android.notice.entity;

/**
 * One remind trigger of an event of a module (table EventReminder).
 */
public class EventReminder implements android.os.Parcelable {

    /**
     * A null id marks a row not yet stored: savePlanReminders inserts with null, and
     * saveEveryDayReminders keeps only rows whose id is non-null.
     */
    private Long id;
    private long serverId;
    private long spaceId;
    private int userId;
    private int moduleId;
    private long eventId;
    /**
     * The local row id of the bound event; ReminderDataSource matches a plan's reminders on this
     * column, while bindReminder puts the server id into eventId.
     */
    private long localEventId;
    /**
     * Either a signed ISO-8601 duration or a UTC date-time; getType tells them apart by the
     * leading sign and P.
     */
    private String trigger;
    /**
     * Stored as an int; ReminderListHelper treats any non-zero value as enabled and writes 1 or 0.
     */
    private int enabled;
    /**
     * JSON flags (default, checked, preset, custom, slot, time of day); may be null or not JSON,
     * which the readers treat as no flags.
     */
    private String extras;
    private long modifyId;
    private int modified;
    private long modifiedOn;
    /**
     * Zero means unset: the data sources fill it with the current time when saving.
     */
    private long createdOn;
    private long updatedOn;
    /**
     * Zero is a live row; the data source queries only return rows with 0 here.
     */
    private int deleted;
    private long deletedOn;


    public EventReminder() {
    }

    /**
     * Parameters follow the column order; savePlanReminders builds rows positionally, so
     * reordering them silently swaps values of equal type.
     */
    public EventReminder(Long id, long serverId, long spaceId, int userId, int moduleId, long eventId, long localEventId, String trigger, int enabled, String extras, long modifyId, int modified, long modifiedOn, long createdOn, long updatedOn, int deleted, long deletedOn) {
        this.id = id;
        this.serverId = serverId;
        this.spaceId = spaceId;
        this.userId = userId;
        this.moduleId = moduleId;
        this.eventId = eventId;
        this.localEventId = localEventId;
        this.trigger = trigger;
        this.enabled = enabled;
        this.extras = extras;
        this.modifyId = modifyId;
        this.modified = modified;
        this.modifiedOn = modifiedOn;
        this.createdOn = createdOn;
        this.updatedOn = updatedOn;
        this.deleted = deleted;
        this.deletedOn = deletedOn;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getServerId() {
        return serverId;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    public long getSpaceId() {
        return spaceId;
    }

    public void setSpaceId(long spaceId) {
        this.spaceId = spaceId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getModuleId() {
        return moduleId;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public long getEventId() {
        return eventId;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public long getLocalEventId() {
        return localEventId;
    }

    public void setLocalEventId(long localEventId) {
        this.localEventId = localEventId;
    }

    public String getTrigger() {
        return trigger;
    }

    public void setTrigger(String trigger) {
        this.trigger = trigger;
    }

    public int getEnabled() {
        return enabled;
    }

    public void setEnabled(int enabled) {
        this.enabled = enabled;
    }

    public String getExtras() {
        return extras;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    public long getModifyId() {
        return modifyId;
    }

    public void setModifyId(long modifyId) {
        this.modifyId = modifyId;
    }

    public int getModified() {
        return modified;
    }

    public void setModified(int modified) {
        this.modified = modified;
    }

    public long getModifiedOn() {
        return modifiedOn;
    }

    public void setModifiedOn(long modifiedOn) {
        this.modifiedOn = modifiedOn;
    }

    public long getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(long createdOn) {
        this.createdOn = createdOn;
    }

    public long getUpdatedOn() {
        return updatedOn;
    }

    public void setUpdatedOn(long updatedOn) {
        this.updatedOn = updatedOn;
    }

    public int getDeleted() {
        return deleted;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    public long getDeletedOn() {
        return deletedOn;
    }

    public void setDeletedOn(long deletedOn) {
        this.deletedOn = deletedOn;
    }

    // Reminder kinds (getType) and the Parcelable form the reminder picker passes between screens.
    /** A duration from the event time (the trigger is an ISO-8601 duration such as "-PT15M"). */
    public static final int TYPE_DURATION = 0;
    /** An exact time (the trigger is a UTC date-time such as "20240102T090000Z"). */
    public static final int TYPE_EXACT = 1;
    /** A preset of the picker: TYPE_PRESET + its slot in the preset list. */
    public static final int TYPE_PRESET = 100;
    /** The key of the preset slot in the extras JSON. */
    public static final String KEY_SLOT = "slot";

    /** The kind of the reminder: TYPE_EXACT, TYPE_PRESET + slot for a default preset, else TYPE_DURATION. */
    public int getType() {
        // Any non-empty trigger that is not an optional sign followed by P counts as exact, so
        // "20240102T090000Z" gives 1 and "-PT15M" falls through; an exact trigger wins even when
        // extras marks a default preset.
        if (trigger != null && !trigger.isEmpty() && !trigger.matches("[+-]?P.*")) {
            return TYPE_EXACT;
        }
        if (extras != null) {
            // Extras that are not valid JSON are ignored, and the reminder reads as a duration.
            try {
                org.json.JSONObject json = new org.json.JSONObject(extras);
                if (json.optBoolean("default", false)) {
                    // Only rows flagged default report a slot: {"default":true,"slot":2} gives
                    // 102, a missing slot gives 100, and a slot without the default flag gives 0.
                    return TYPE_PRESET + json.optInt(KEY_SLOT, 0);
                }
            } catch (org.json.JSONException ignored) {
            }
        }
        return TYPE_DURATION;
    }

    protected EventReminder(android.os.Parcel in) {
        // Reads the presence byte before the optional long, mirroring writeToParcel; every later
        // read must match the write order and type exactly.
        id = in.readByte() == 0 ? null : in.readLong();
        serverId = in.readLong();
        spaceId = in.readLong();
        userId = in.readInt();
        moduleId = in.readInt();
        eventId = in.readLong();
        localEventId = in.readLong();
        trigger = in.readString();
        enabled = in.readInt();
        extras = in.readString();
        modifyId = in.readLong();
        modified = in.readInt();
        modifiedOn = in.readLong();
        createdOn = in.readLong();
        updatedOn = in.readLong();
        deleted = in.readInt();
        deletedOn = in.readLong();
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        // A null id is written as a single 0 byte with no long, so the reader can tell an unsaved
        // row from an id of 0.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        // Adding a field means adding its write here and its read in the Parcel constructor at the
        // same position.
        dest.writeLong(serverId);
        dest.writeLong(spaceId);
        dest.writeInt(userId);
        dest.writeInt(moduleId);
        dest.writeLong(eventId);
        dest.writeLong(localEventId);
        dest.writeString(trigger);
        dest.writeInt(enabled);
        dest.writeString(extras);
        dest.writeLong(modifyId);
        dest.writeInt(modified);
        dest.writeLong(modifiedOn);
        dest.writeLong(createdOn);
        dest.writeLong(updatedOn);
        dest.writeInt(deleted);
        dest.writeLong(deletedOn);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to report.
        return 0;
    }

    public static final Creator<EventReminder> CREATOR = new Creator<EventReminder>() {
        @Override
        public EventReminder createFromParcel(android.os.Parcel in) {
            return new EventReminder(in);
        }

        @Override
        public EventReminder[] newArray(int size) {
            return new EventReminder[size];
        }
    };
}
