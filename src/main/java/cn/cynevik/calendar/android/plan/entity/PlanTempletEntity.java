/*
 * Holds one template row as plain fields, filled either all at once through the full constructor
 * or step by step through the no-arg constructor and setters. Getters and setters read and write
 * the fields directly, with no checks, conversions or links between fields. The DAO's session is
 * kept apart from the row data, in a transient field that only setDaoSession writes.
 */
package cn.cynevik.calendar.android.plan.entity;

/**
 * A to-do template (table PLAN_TEMPLET_ENTITY).
 */
public class PlanTempletEntity {

    /**
     * Boxed, so it may be null; the no-arg constructor leaves it null until setId runs.
     */
    private Long id;
    private String content;
    private java.util.Date createTime;
    /**
     * A boxed Long that may be null, unlike notifyTime below, which is a primitive long and reads
     * 0 when unset.
     */
    private Long lastChildEndTime;
    private String remark;
    private int level;
    private int topLevel;
    private long notifyTime;
    private int notify;
    private int isSetTime;
    /**
     * Like delete, modified and dirty, a primitive boolean that starts false under the no-arg
     * constructor.
     */
    private boolean collect;
    private int repeatMode;
    private int alarmMode;
    private String sid;
    /**
     * May be null; nothing in this class fills in a default list, so a template from the no-arg
     * constructor has no category until setCategoryId runs.
     */
    private Long categoryId;
    private int dailyType;
    private int remindTime;
    private boolean delete;
    private boolean modified;
    private Long modifyId;
    private Long serverId;
    private Long serverCateId;
    private boolean dirty;
    /**
     * The Date fields, createTime included, hold the caller's object by reference, so changing a
     * Date after passing it in or reading it out changes this entity too.
     */
    private java.util.Date updatedOn;
    private java.util.Date modifyOn;
    private java.util.Date deletedOn;
    private int userId;

    /** Set by PlanTempletEntityDao when the entity is loaded. */
    private transient cn.cynevik.calendar.android.dao.DaoSession daoSession;

    /**
     * Leaves every object field null and every primitive at 0 or false.
     */
    public PlanTempletEntity() {
    }

    /**
     * Copies all 27 arguments into the same-named fields. Many neighbours share a type (level and
     * topLevel, notify and isSetTime, repeatMode and alarmMode, delete and modified, the three
     * server Longs, the last three Dates), so swapping two compiles and silently stores wrong
     * values.
     */
    public PlanTempletEntity(Long id, String content, java.util.Date createTime, Long lastChildEndTime, String remark, int level, int topLevel, long notifyTime, int notify, int isSetTime, boolean collect, int repeatMode, int alarmMode, String sid, Long categoryId, int dailyType, int remindTime, boolean delete, boolean modified, Long modifyId, Long serverId, Long serverCateId, boolean dirty, java.util.Date updatedOn, java.util.Date modifyOn, java.util.Date deletedOn, int userId) {
        this.id = id;
        this.content = content;
        this.createTime = createTime;
        this.lastChildEndTime = lastChildEndTime;
        this.remark = remark;
        this.level = level;
        this.topLevel = topLevel;
        this.notifyTime = notifyTime;
        this.notify = notify;
        this.isSetTime = isSetTime;
        this.collect = collect;
        this.repeatMode = repeatMode;
        this.alarmMode = alarmMode;
        this.sid = sid;
        this.categoryId = categoryId;
        this.dailyType = dailyType;
        this.remindTime = remindTime;
        this.delete = delete;
        this.modified = modified;
        this.modifyId = modifyId;
        this.serverId = serverId;
        this.serverCateId = serverCateId;
        this.dirty = dirty;
        this.updatedOn = updatedOn;
        this.modifyOn = modifyOn;
        this.deletedOn = deletedOn;
        this.userId = userId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public java.util.Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(java.util.Date createTime) {
        this.createTime = createTime;
    }

    public Long getLastChildEndTime() {
        return lastChildEndTime;
    }

    public void setLastChildEndTime(Long lastChildEndTime) {
        this.lastChildEndTime = lastChildEndTime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getLevel() {
        return level;
    }

    /**
     * No range check: any int is stored as given.
     */
    public void setLevel(int level) {
        this.level = level;
    }

    public int getTopLevel() {
        return topLevel;
    }

    public void setTopLevel(int topLevel) {
        this.topLevel = topLevel;
    }

    public long getNotifyTime() {
        return notifyTime;
    }

    /**
     * Setting the time does not change notify or isSetTime; each is its own field.
     */
    public void setNotifyTime(long notifyTime) {
        this.notifyTime = notifyTime;
    }

    public int getNotify() {
        return notify;
    }

    public void setNotify(int notify) {
        this.notify = notify;
    }

    public int getIsSetTime() {
        return isSetTime;
    }

    public void setIsSetTime(int isSetTime) {
        this.isSetTime = isSetTime;
    }

    public boolean isCollect() {
        return collect;
    }

    public void setCollect(boolean collect) {
        this.collect = collect;
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    public int getAlarmMode() {
        return alarmMode;
    }

    public void setAlarmMode(int alarmMode) {
        this.alarmMode = alarmMode;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public Long getCategoryId() {
        return categoryId;
    }

    /**
     * Accepts null as well as any list id.
     */
    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public int getDailyType() {
        return dailyType;
    }

    public void setDailyType(int dailyType) {
        this.dailyType = dailyType;
    }

    public int getRemindTime() {
        return remindTime;
    }

    public void setRemindTime(int remindTime) {
        this.remindTime = remindTime;
    }

    public boolean isDelete() {
        return delete;
    }

    /**
     * Only the flag changes; deletedOn stays as it was.
     */
    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public Long getModifyId() {
        return modifyId;
    }

    public void setModifyId(Long modifyId) {
        this.modifyId = modifyId;
    }

    public Long getServerId() {
        return serverId;
    }

    public void setServerId(Long serverId) {
        this.serverId = serverId;
    }

    public Long getServerCateId() {
        return serverCateId;
    }

    public void setServerCateId(Long serverCateId) {
        this.serverCateId = serverCateId;
    }

    public boolean isDirty() {
        return dirty;
    }

    /**
     * Only this flag changes; modified and modifyId stay as they are.
     */
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public java.util.Date getUpdatedOn() {
        return updatedOn;
    }

    public void setUpdatedOn(java.util.Date updatedOn) {
        this.updatedOn = updatedOn;
    }

    public java.util.Date getModifyOn() {
        return modifyOn;
    }

    public void setModifyOn(java.util.Date modifyOn) {
        this.modifyOn = modifyOn;
    }

    public java.util.Date getDeletedOn() {
        return deletedOn;
    }

    public void setDeletedOn(java.util.Date deletedOn) {
        this.deletedOn = deletedOn;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /** called by PlanTempletEntityDao, do not call yourself. */
    public void setDaoSession(cn.cynevik.calendar.android.dao.DaoSession daoSession) {
        // The session lives only in the transient field, so Java serialization drops it and a
        // restored entity holds null.
        this.daoSession = daoSession;
    }

}
