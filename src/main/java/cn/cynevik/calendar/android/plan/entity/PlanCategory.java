/*
 * Holds one plan category list as a greenDAO-style entity that can also be passed through a
 * Parcel. Fields are set by the constructors or setters. attachDaoSession links the object to a
 * session so that getPlanEntities can load its plans on first use. writeToParcel and the Parcel
 * constructor must handle the fields in the same order, and the transient session, DAO and plan
 * count are left out of the parcel.
 */
package cn.cynevik.calendar.android.plan.entity;

import android.os.Parcel;
import android.os.Parcelable;

import cn.cynevik.calendar.android.core.Account;
import cn.cynevik.calendar.android.dao.DaoSession;
import cn.cynevik.calendar.android.dao.PlanCategoryDao;

import java.util.List;

import org.greenrobot.greendao.DaoException;

public class PlanCategory implements Parcelable {

    private Long id;

    private String name;

    private Long createTime;

    private Long updateTime;

    private String uuid;

    /**
     * Defaults to 4 for the no-argument and (String, Long) constructors; the other constructors
     * set it.
     */
    private int type = 4;

    private int sortOrder;

    private String remark;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient PlanCategoryDao planCategoryDao;

    /**
     * Cached plans for this category; null means not loaded yet, and getPlanEntities uses that as
     * its trigger to load.
     */
    private List<Plan> planEntities;

    public PlanCategory() {
    }

    /**
     * Sets every stored field and nothing else; the plan list, session and plan count stay at
     * their defaults.
     */
    public PlanCategory(Long id, String name, Long createTime, Long updateTime, String uuid, int type, int sortOrder, String remark) {
        this.id = id;
        this.name = name;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.uuid = uuid;
        this.type = type;
        this.sortOrder = sortOrder;
        this.remark = remark;
    }

    /**
     * Stamps createTime with the current time and takes uuid from Account.getCurrentSid(). id and
     * updateTime stay null, and sortOrder stays 0.
     */
    public PlanCategory(String name, int type) {
        this.type = type;
        this.name = name;
        this.createTime = System.currentTimeMillis();
        this.uuid = Account.getCurrentSid();
    }

    /**
     * Same as the two-argument constructor, but also sets sortOrder.
     */
    public PlanCategory(String name, int type, int sortOrder) {
        this.type = type;
        this.name = name;
        this.sortOrder = sortOrder;
        this.createTime = System.currentTimeMillis();
        this.uuid = Account.getCurrentSid();
    }

    /**
     * Reads in exactly the order writeToParcel writes: id, name, createTime, plans, updateTime,
     * uuid, type, sortOrder, remark. Each nullable Long comes after a flag byte, with 0 meaning
     * null.
     */
    protected PlanCategory(Parcel in) {
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readLong();
        }
        name = in.readString();
        if (in.readByte() == 0) {
            createTime = null;
        } else {
            createTime = in.readLong();
        }
        // Moving this read without moving writeTypedList in writeToParcel would shift every later
        // field. A list written as null reads back as null, so unloaded plans stay unloaded.
        planEntities = in.createTypedArrayList(Plan.CREATOR);
        if (in.readByte() == 0) {
            updateTime = null;
        } else {
            updateTime = in.readLong();
        }
        uuid = in.readString();
        type = in.readInt();
        sortOrder = in.readInt();
        remark = in.readString();
    }

    /**
     * Rebuilds instances through the Parcel constructor; newArray only allocates an empty array.
     */
    public static final Creator<PlanCategory> CREATOR = new Creator<PlanCategory>() {
        @Override
        public PlanCategory createFromParcel(Parcel in) {
            return new PlanCategory(in);
        }

        @Override
        public PlanCategory[] newArray(int size) {
            return new PlanCategory[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes flag byte 1 followed by the value, or just 0 for null; createTime and updateTime
        // use the same scheme.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        dest.writeString(name);
        if (createTime == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(createTime);
        }
        dest.writeTypedList(planEntities);
        if (updateTime == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(updateTime);
        }
        dest.writeString(uuid);
        dest.writeInt(type);
        dest.writeInt(sortOrder);
        dest.writeString(remark);
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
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

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * To-many relationship, resolved on first access. Changes to to-many relations are not
     * persisted, make changes to the target entity.
     */
    public List<Plan> getPlanEntities() {
        // Loads outside the lock, then assigns under the lock only if the field is still null, so
        // two first callers may both query but both keep one list. A detached object with nothing
        // cached throws DaoException.
        if (planEntities == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            List<Plan> planEntitiesNew = daoSession.getPlanEntityDao()._queryPlanCategory_PlanEntities(id);
            synchronized (this) {
                if (planEntities == null) {
                    planEntities = planEntitiesNew;
                }
            }
        }
        return planEntities;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void attachDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session clears the DAO too, so later lazy loads throw.
        planCategoryDao = daoSession != null ? daoSession.getPlanCategoryDao() : null;
    }

    /**
     * A built-in list (collect box, next step ...) as the pickers show it: just its label and its
     * CategoryType id; it is never stored.
     */
    public PlanCategory(String name, Long id) {
        this.name = name;
        this.id = id;
    }

    /** How many plans the list holds, as last counted for a picker (not stored). */
    private transient int planCount;

    /**
     * Starts at 0 and is not parcelled, so it reads 0 after crossing a Parcel.
     */
    public int getPlanCount() {
        return planCount;
    }

    public void setPlanCount(int planCount) {
        this.planCount = planCount;
    }
}
