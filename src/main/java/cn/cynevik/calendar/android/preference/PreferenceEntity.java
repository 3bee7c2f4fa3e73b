/*
 * Carries one preference row as plain fields, built either with all fourteen values at once or
 * empty and then filled through setters, which store values with no checks. value is kept as a
 * String whatever it holds; json is a separate flag, and this class does not parse value by it.
 */
package cn.cynevik.calendar.android.preference;

/**
 * One synced user preference, a name with its value (table PREFERENCE_ENTITY).
 */
public class PreferenceEntity {

    /**
     * Boxed and nullable, unlike preferenceId and modifyId, which are primitive longs that read 0
     * when unset.
     */
    private Long id;
    private long preferenceId;
    private int userId;
    private String name;
    /**
     * Stored as given; null is allowed, and nothing here checks it against json.
     */
    private String value;
    private boolean json;
    private long modifyId;
    private boolean modified;
    /**
     * The four Date fields keep the caller's object by reference, so mutating a Date passed in or
     * read out changes this entity.
     */
    private java.util.Date modifiedOn;
    private java.util.Date createdOn;
    private java.util.Date updatedOn;
    private java.util.Date deletedOn;
    private boolean deleted;
    private boolean dirty;


    /**
     * Leaves id, name, value and all Dates null, numbers 0 and flags false.
     */
    public PreferenceEntity() {
    }

    /**
     * Copies all fourteen arguments into the same-named fields; neighbours of one type, such as
     * the four Dates or deleted and dirty, would compile if swapped and store wrong values.
     */
    public PreferenceEntity(Long id, long preferenceId, int userId, String name, String value, boolean json, long modifyId, boolean modified, java.util.Date modifiedOn, java.util.Date createdOn, java.util.Date updatedOn, java.util.Date deletedOn, boolean deleted, boolean dirty) {
        this.id = id;
        this.preferenceId = preferenceId;
        this.userId = userId;
        this.name = name;
        this.value = value;
        this.json = json;
        this.modifyId = modifyId;
        this.modified = modified;
        this.modifiedOn = modifiedOn;
        this.createdOn = createdOn;
        this.updatedOn = updatedOn;
        this.deletedOn = deletedOn;
        this.deleted = deleted;
        this.dirty = dirty;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getPreferenceId() {
        return preferenceId;
    }

    public void setPreferenceId(long preferenceId) {
        this.preferenceId = preferenceId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isJson() {
        return json;
    }

    public void setJson(boolean json) {
        this.json = json;
    }

    public long getModifyId() {
        return modifyId;
    }

    public void setModifyId(long modifyId) {
        this.modifyId = modifyId;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public java.util.Date getModifiedOn() {
        return modifiedOn;
    }

    public void setModifiedOn(java.util.Date modifiedOn) {
        this.modifiedOn = modifiedOn;
    }

    public java.util.Date getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(java.util.Date createdOn) {
        this.createdOn = createdOn;
    }

    public java.util.Date getUpdatedOn() {
        return updatedOn;
    }

    public void setUpdatedOn(java.util.Date updatedOn) {
        this.updatedOn = updatedOn;
    }

    public java.util.Date getDeletedOn() {
        return deletedOn;
    }

    public void setDeletedOn(java.util.Date deletedOn) {
        this.deletedOn = deletedOn;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        // Sets only the flag; deletedOn stays as it was.
        this.deleted = deleted;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }
}
