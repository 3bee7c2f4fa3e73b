package cn.cynevik.calendar.android.plan.entity;

import android.os.Parcel;
import android.os.Parcelable;

import cn.cynevik.calendar.android.dao.DaoSession;
import cn.cynevik.calendar.android.dao.PlanEntityDao;

import java.util.Date;

import org.greenrobot.greendao.DaoException;

/**
 * 日程项
 */
public class Plan implements Parcelable {

    /**
     * New plans start in the draft category until a category is set.
     */
    private Long categoryId = SpecialCategoryIds.ID_DRAFT;

    private int sortOrder = -1;

    public Plan() {
    }

    public Plan(Long id, String name, Date createTime, Date completeTime, Long remindId, Long repeatId, boolean done,
                String remark, int color, int priority, long alarmTime, int repeatType, int repeatInterval,
                boolean allDay, int status, int level, String location, boolean archived, Long categoryId, int sortOrder) {
        this.id = id;
        this.name = name;
        this.createTime = createTime;
        this.completeTime = completeTime;
        this.remindId = remindId;
        this.repeatId = repeatId;
        this.done = done;
        this.remark = remark;
        this.color = color;
        this.priority = priority;
        this.alarmTime = alarmTime;
        this.repeatType = repeatType;
        this.repeatInterval = repeatInterval;
        this.allDay = allDay;
        this.status = status;
        this.level = level;
        this.location = location;
        this.archived = archived;
        this.categoryId = categoryId;
        this.sortOrder = sortOrder;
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

    /** The content callers read and write is the name field (column CONTENT). */
    public String getContent() {
        return name;
    }

    public void setContent(String content) {
        this.name = content;
    }

    public boolean getDone() {
        return done;
    }

    /**
     * Marking done stamps completeTime with the current time. Unmarking clears completeTime and
     * also resets createTime to now, so a reopened plan counts as newly created.
     */
    public void setDone(boolean done) {
        this.done = done;
        // 更新完成时间
        if (done) {
            completeTime = new Date();
        } else {
            completeTime = null;
            createTime = new Date();
        }
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getCompleteTime() {
        return completeTime;
    }

    public void setCompleteTime(Date completeTime) {
        this.completeTime = completeTime;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public long getAlarmTime() {
        return alarmTime;
    }

    public void setAlarmTime(long alarmTime) {
        this.alarmTime = alarmTime;
    }

    public int getRepeatType() {
        return repeatType;
    }

    public void setRepeatType(int repeatType) {
        this.repeatType = repeatType;
    }

    public int getRepeatInterval() {
        return repeatInterval;
    }

    public void setRepeatInterval(int repeatInterval) {
        this.repeatInterval = repeatInterval;
    }

    public boolean getAllDay() {
        return allDay;
    }

    public void setAllDay(boolean allDay) {
        this.allDay = allDay;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Long getRemindId() {
        return remindId;
    }

    public void setRemindId(Long remindId) {
        this.remindId = remindId;
    }

    public Long getRepeatId() {
        return repeatId;
    }

    public void setRepeatId(Long repeatId) {
        this.repeatId = repeatId;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * The copy has no id, done state, dates, repeatId, allDay or archived flag, and keeps the
     * default draft category. Its remindId takes this plan's id. Each field copied below goes
     * through its setter, so setter side effects apply.
     */
    public Plan copy() {
        Plan p = new Plan();
        p.setLevel(this.level);
        p.setName(this.name);
        p.setRepeatInterval(this.repeatInterval);
        p.setColor(this.color);
        p.setRepeatType(this.repeatType);
        p.setRemark(this.remark);
        p.setStatus(this.status);
        p.setPriority(this.priority);
        p.setRemindId(this.id);
        p.setLocation(this.location);
        p.setAlarmTime(this.alarmTime);
        p.setSortOrder(this.sortOrder);
        return p;
    }

    public boolean getArchived() {
        return archived;
    }

    /** To-one relationship, resolved on first access. */
    public PlanCategory getCategory() {
        // The category is reloaded whenever categoryId differs from the id it was last loaded for.
        // When categoryId is null the cache never matches, so every call goes to the DAO, and a
        // detached entity throws.
        Long __key = this.categoryId;
        if (cachedCategoryId == null || !cachedCategoryId.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PlanCategory categoryNew = daoSession.getPlanCategoryDao().load(__key);
            // The load runs outside the lock. Only the category and cachedCategoryId pair is
            // written together under it, so readers never see one without the other.
            synchronized (this) {
                category = categoryNew;
                cachedCategoryId = __key;
            }
        }
        return category;
    }

    /**
     * Keeps categoryId and the cache key equal, so the next getCategory returns this object
     * without a reload. A null category clears categoryId.
     */
    public void setCategory(PlanCategory category) {
        synchronized (this) {
            this.category = category;
            categoryId = category == null ? null : category.getId();
            cachedCategoryId = categoryId;
        }
    }

    private Long id;
    private String name;
    private boolean done;
    private String remark;
    private int color;
    private Date createTime;
    private Date completeTime;
    private int priority;
    private long alarmTime;
    private int repeatType;
    private int repeatInterval;
    private boolean allDay;
    private int status;
    private int level;
    private String location;
    private Long remindId;
    private Long repeatId;
    private boolean archived;
    /**
     * This field is not parcelled. An unparcelled plan reloads its category on the first
     * getCategory, which needs an attached session.
     */
    private transient Long cachedCategoryId;
    private PlanCategory category;

    public static final Creator<Plan> CREATOR = new Creator<Plan>() {
        @Override
        public Plan createFromParcel(Parcel source) {
            return new Plan(source);
        }

        @Override
        public Plan[] newArray(int size) {
            return new Plan[size];
        }
    };

    /**
     * Fields are read in exactly the order writeToParcel writes them, so a change to one must be
     * mirrored in the other. No DAO session is restored; attachSession must be called before
     * getCategory can reload.
     */
    protected Plan(Parcel in) {
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.name = in.readString();
        long tmpCreateTime = in.readLong();
        // -1 marks a null date, so a Date of exactly -1 ms would also come back as null.
        this.createTime = tmpCreateTime == -1 ? null : new Date(tmpCreateTime);
        long tmpCompleteTime = in.readLong();
        this.completeTime = tmpCompleteTime == -1 ? null : new Date(tmpCompleteTime);
        this.remindId = (Long) in.readValue(Long.class.getClassLoader());
        this.repeatId = (Long) in.readValue(Long.class.getClassLoader());
        this.done = in.readByte() != 0;
        this.remark = in.readString();
        this.color = in.readInt();
        this.priority = in.readInt();
        this.alarmTime = in.readLong();
        this.repeatType = in.readInt();
        this.repeatInterval = in.readInt();
        this.allDay = in.readByte() != 0;
        this.status = in.readInt();
        this.level = in.readInt();
        this.location = in.readString();
        this.archived = in.readByte() != 0;
        this.category = in.readParcelable(PlanCategory.class.getClassLoader());
        this.categoryId = (Long) in.readValue(Long.class.getClassLoader());
        this.sortOrder = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Long fields use writeValue so that null survives the round trip.
        dest.writeValue(this.id);
        dest.writeString(this.name);
        dest.writeLong(this.createTime != null ? this.createTime.getTime() : -1);
        dest.writeLong(this.completeTime != null ? this.completeTime.getTime() : -1);
        dest.writeValue(this.remindId);
        dest.writeValue(this.repeatId);
        dest.writeByte(this.done ? (byte) 1 : (byte) 0);
        dest.writeString(this.remark);
        dest.writeInt(this.color);
        dest.writeInt(this.priority);
        dest.writeLong(this.alarmTime);
        dest.writeInt(this.repeatType);
        dest.writeInt(this.repeatInterval);
        dest.writeByte(this.allDay ? (byte) 1 : (byte) 0);
        dest.writeInt(this.status);
        dest.writeInt(this.level);
        dest.writeString(this.location);
        dest.writeByte(this.archived ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.category, flags);
        dest.writeValue(this.categoryId);
        dest.writeInt(this.sortOrder);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Passing null detaches the entity; getCategory then throws whenever it needs a reload.
     */
    public void attachSession(DaoSession session) {
        daoSession = session;
        planEntityDao = session != null ? session.getPlanEntityDao() : null;
    }

    private transient PlanEntityDao planEntityDao;
    private transient DaoSession daoSession;


    // ---- The field map every screen, list, widget and store uses: priority = color (0 none,
    // 1-3 low/middle/high), reminder = level (the plan_alarm_time index: 0 none, 1 on time ...
    // 7 one day before; ReminderPlanStore.reminderOffsetMillis), repeat = status (the
    // plan_repeat_item index), pin order = priority (TOP_LEVEL), account sid = location.
    // The newer detail/edit screens (fragment/PlanDetailFragment, PlanEditFragment,
    // PlanInputBaseFragment) name the others: finished = done, favourite = allDay (IS_COLLECT),
    // time = alarmTime, "date set" = repeatType, "time of day set" = repeatInterval, finish time =
    // completeTime; the reminders they pick are stored as its EventReminder rows (ReminderPlanStore),
    // the first one with a plan_alarm_time offset also as level (ReminderPlanStore.alarmLevel).

    /** A date is set: the "date set" flag (repeatType) and a time. */
    public boolean hasDate() {
        return repeatType > 0 && alarmTime > 0;
    }

    /** The plan belongs to a repeating series (status holds its repeat mode). */
    public boolean isRepeating() {
        return status > 0;
    }

    /** Icon of the plan; the table stores none, so -1 (no icon) unless set in memory. */
    private transient int iconIndex = -1;

    public int getIconIndex() {
        return iconIndex;
    }

    /** Time of day (seconds from midnight) of an all-day plan's reminders; not a column. */
    private transient int remindMode = 32400;

    public int getRemindMode() {
        return remindMode;
    }

    public void setRemindMode(int remindMode) {
        this.remindMode = remindMode;
    }

    /** The reminders picked on the detail/edit screens, to be stored as EventReminders; not a column. */
    private transient java.util.List<cn.cynevik.calendar.android.notice.entity.EventReminder> reminders;

    public java.util.List<cn.cynevik.calendar.android.notice.entity.EventReminder> getReminders() {
        return reminders;
    }

    public void setReminders(java.util.List<cn.cynevik.calendar.android.notice.entity.EventReminder> reminders) {
        this.reminders = reminders;
    }

    // ---- Members of the newer list screens (PlanTypeItemAdapter): "level" there is the priority,
    // this plan's color.

    /** Colour resource of the priority bar for color 1-3; 0 (no bar) for any other value. */
    public int getLevelColor() {
        switch (color) {
            case 1:
                return cn.cynevik.calendar.android.R.color.plan_priority_low;
            case 2:
                return cn.cynevik.calendar.android.R.color.plan_priority_middle;
            case 3:
                return cn.cynevik.calendar.android.R.color.plan_priority_high;
            default:
                return 0;
        }
    }

    /** Sync state the newer screens reset on a change; the table has no sync column, so it is kept in memory. */
    private transient int syncState;

    public int getSyncState() {
        return syncState;
    }

    public void setSyncState(int syncState) {
        this.syncState = syncState;
    }

    // ---- Member of the add screen (fragment/PlanAddFragment).

    /** Time of the last change; the table has no such column, so it is kept in memory. */
    private transient long modifiedTime;

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }
}
