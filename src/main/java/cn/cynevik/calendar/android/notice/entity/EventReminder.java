package cn.cynevik.calendar.android.notice.entity;

/**
 * One remind trigger of an event of a module (table EventReminder).
 */
public class EventReminder {

    private Long id;
    private long serverId;
    private long spaceId;
    private int userId;
    private int moduleId;
    private long eventId;
    private long localEventId;
    private String trigger;
    private int enabled;
    private String extras;
    private long modifyId;
    private int modified;
    private long modifiedOn;
    private long createdOn;
    private long updatedOn;
    private int deleted;
    private long deletedOn;


    public EventReminder() {
    }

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
}
