/*
 * Maps PlanTempletEntity objects to rows of the PLAN_TEMPLET_ENTITY SQLite table for greenDAO's
 * AbstractDao, which drives inserts, queries and reloads through the overrides here. The static
 * methods create and drop the 27-column table, and the Properties ordinals fix each column's
 * position. bindValues writes an entity into a statement at position ordinal+1, and the readEntity
 * methods read a cursor row back at offset+ordinal. These five places must list the columns in the
 * same order, so adding or moving a field means changing each of them together. Booleans travel as
 * 0/1 integers and dates as epoch milliseconds.
 */
package cn.cynevik.calendar.android.dao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;





import cn.cynevik.calendar.android.plan.entity.PlanTempletEntity;

/**
 * DAO for table "PLAN_TEMPLET_ENTITY".
*/
public class PlanTempletEntityDao extends AbstractDao<PlanTempletEntity, Long> {

    /**
     * Table name matches the one hard-coded in the create and drop statements.
     */
    public static final String TABLENAME = "PLAN_TEMPLET_ENTITY";

    /**
     * Properties of entity PlanTempletEntity and their column names.
     */
    public static class Properties {
        /**
         * Each Property carries its ordinal, Java type, field name, primary-key flag and column
         * name. The ordinal equals the column's index in the CREATE statement and in readEntity,
         * and is one less than its bind index. Id is the only key and lives in the "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Content = new Property(1, String.class, "content", false, "CONTENT");
        public final static Property CreateTime = new Property(2, java.util.Date.class, "createTime", false, "CREATE_TIME");
        public final static Property LastChildEndTime = new Property(3, Long.class, "lastChildEndTime", false, "LAST_CHILD_END_TIME");
        public final static Property Remark = new Property(4, String.class, "remark", false, "REMARK");
        public final static Property Level = new Property(5, int.class, "level", false, "LEVEL");
        public final static Property TopLevel = new Property(6, int.class, "topLevel", false, "TOP_LEVEL");
        public final static Property NotifyTime = new Property(7, long.class, "notifyTime", false, "NOTIFY_TIME");
        public final static Property Notify = new Property(8, int.class, "notify", false, "NOTIFY");
        public final static Property IsSetTime = new Property(9, int.class, "isSetTime", false, "IS_SET_TIME");
        public final static Property IsCollect = new Property(10, boolean.class, "isCollect", false, "IS_COLLECT");
        public final static Property RepeatMode = new Property(11, int.class, "repeatMode", false, "REPEAT_MODE");
        public final static Property AlarmMode = new Property(12, int.class, "alarmMode", false, "ALARM_MODE");
        public final static Property Sid = new Property(13, String.class, "sid", false, "SID");
        public final static Property CategoryId = new Property(14, Long.class, "categoryId", false, "CATEGORY_ID");
        public final static Property DailyType = new Property(15, int.class, "dailyType", false, "DAILY_TYPE");
        public final static Property RemindTime = new Property(16, int.class, "remindTime", false, "REMIND_TIME");
        public final static Property IsDelete = new Property(17, boolean.class, "isDelete", false, "IS_DELETE");
        public final static Property IsModified = new Property(18, boolean.class, "isModified", false, "IS_MODIFIED");
        public final static Property ModifyId = new Property(19, Long.class, "modifyId", false, "MODIFY_ID");
        public final static Property ServerId = new Property(20, Long.class, "serverId", false, "SERVER_ID");
        public final static Property ServerCateId = new Property(21, Long.class, "serverCateId", false, "SERVER_CATE_ID");
        public final static Property IsDirty = new Property(22, boolean.class, "isDirty", false, "IS_DIRTY");
        public final static Property UpdatedOn = new Property(23, java.util.Date.class, "updatedOn", false, "UPDATED_ON");
        public final static Property ModifyOn = new Property(24, java.util.Date.class, "modifyOn", false, "MODIFY_ON");
        public final static Property DeletedOn = new Property(25, java.util.Date.class, "deletedOn", false, "DELETED_ON");
        public final static Property User_id = new Property(26, int.class, "user_id", false, "USER_ID");
    }

    /**
     * Holds the DaoSession passed to the constructor; attachEntity hands it to every entity this
     * DAO attaches.
     */
    private DaoSession config;

    /**
     * The session goes to the superclass and is also kept locally, because attachEntity needs it
     * after construction.
     */
    public PlanTempletEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.config = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createPlanTempletTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement starts "CREATE TABLE IF NOT EXISTS", so running it
        // against an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // NOT NULL columns back the primitive fields plus content and createTime, which bindValues
        // always binds. The nullable columns back wrapper and Date fields that bindValues leaves
        // unbound when null. The id column uses AUTOINCREMENT, so a row inserted with a NULL id
        // gets a fresh key from SQLite.
        db.execSQL("CREATE TABLE " + constraint + "\"PLAN_TEMPLET_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CONTENT\" TEXT NOT NULL ," + // 1: content
                "\"CREATE_TIME\" INTEGER NOT NULL ," + // 2: createTime
                "\"LAST_CHILD_END_TIME\" INTEGER," + // 3: lastChildEndTime
                "\"REMARK\" TEXT," + // 4: remark
                "\"LEVEL\" INTEGER NOT NULL ," + // 5: level
                "\"TOP_LEVEL\" INTEGER NOT NULL ," + // 6: topLevel
                "\"NOTIFY_TIME\" INTEGER NOT NULL ," + // 7: notifyTime
                "\"NOTIFY\" INTEGER NOT NULL ," + // 8: notify
                "\"IS_SET_TIME\" INTEGER NOT NULL ," + // 9: isSetTime
                "\"IS_COLLECT\" INTEGER NOT NULL ," + // 10: isCollect
                "\"REPEAT_MODE\" INTEGER NOT NULL ," + // 11: repeatMode
                "\"ALARM_MODE\" INTEGER NOT NULL ," + // 12: alarmMode
                "\"SID\" TEXT," + // 13: sid
                "\"CATEGORY_ID\" INTEGER," + // 14: categoryId
                "\"DAILY_TYPE\" INTEGER NOT NULL ," + // 15: dailyType
                "\"REMIND_TIME\" INTEGER NOT NULL ," + // 16: remindTime
                "\"IS_DELETE\" INTEGER NOT NULL ," + // 17: isDelete
                "\"IS_MODIFIED\" INTEGER NOT NULL ," + // 18: isModified
                "\"MODIFY_ID\" INTEGER," + // 19: modifyId
                "\"SERVER_ID\" INTEGER," + // 20: serverId
                "\"SERVER_CATE_ID\" INTEGER," + // 21: serverCateId
                "\"IS_DIRTY\" INTEGER NOT NULL ," + // 22: isDirty
                "\"UPDATED_ON\" INTEGER," + // 23: updatedOn
                "\"MODIFY_ON\" INTEGER," + // 24: modifyOn
                "\"DELETED_ON\" INTEGER," + // 25: deletedOn
                "\"USER_ID\" INTEGER NOT NULL );"); // 26: user_id
    }

    /** Drops the underlying database table. */
    public static void dropPlanTempletTable(Database db, boolean ifExists) {
        // ifExists true gives DROP TABLE IF EXISTS "PLAN_TEMPLET_ENTITY", which does nothing when
        // the table is missing; false makes a missing table an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PLAN_TEMPLET_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PlanTempletEntity entity) {
        // The same statement may be bound for many entities, so clearing first resets every
        // parameter to NULL; without it a null field would keep the value bound for the previous
        // entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so on insert SQLite assigns the key and
        // updateKeyAfterInsert copies it back.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Content and createTime fill NOT NULL columns and are bound without a null check; a null
        // createTime throws NullPointerException on getTime().
        stmt.bindString(2, entity.getContent());
        stmt.bindLong(3, entity.getCreateTime().getTime());
 
        // Each nullable field is bound only when present; otherwise its parameter stays NULL from
        // clearBindings.
        Long lastChildEndTime = entity.getLastChildEndTime();
        if (lastChildEndTime != null) {
            stmt.bindLong(4, lastChildEndTime);
        }
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(5, remark);
        }
        // Primitive int fields are bound directly, widened to long without loss.
        stmt.bindLong(6, entity.getLevel());
        stmt.bindLong(7, entity.getTopLevel());
        stmt.bindLong(8, entity.getNotifyTime());
        stmt.bindLong(9, entity.getNotify());
        stmt.bindLong(10, entity.getIsSetTime());
        // Booleans are stored as 1 or 0; the readers map any non-zero value back to true.
        stmt.bindLong(11, entity.isCollect() ? 1L: 0L);
        stmt.bindLong(12, entity.getRepeatMode());
        stmt.bindLong(13, entity.getAlarmMode());
 
        String sid = entity.getSid();
        if (sid != null) {
            stmt.bindString(14, sid);
        }
 
        Long categoryId = entity.getCategoryId();
        if (categoryId != null) {
            stmt.bindLong(15, categoryId);
        }
        stmt.bindLong(16, entity.getDailyType());
        stmt.bindLong(17, entity.getRemindTime());
        stmt.bindLong(18, entity.isDelete() ? 1L: 0L);
        stmt.bindLong(19, entity.isModified() ? 1L: 0L);
 
        Long modifyId = entity.getModifyId();
        if (modifyId != null) {
            stmt.bindLong(20, modifyId);
        }
 
        Long serverId = entity.getServerId();
        if (serverId != null) {
            stmt.bindLong(21, serverId);
        }
 
        Long serverCateId = entity.getServerCateId();
        if (serverCateId != null) {
            stmt.bindLong(22, serverCateId);
        }
        stmt.bindLong(23, entity.isDirty() ? 1L: 0L);
 
        // Dates are stored as milliseconds since the epoch, e.g. a Date of 1000 ms binds the value
        // 1000 and readEntity rebuilds new Date(1000).
        java.util.Date updatedOn = entity.getUpdatedOn();
        if (updatedOn != null) {
            stmt.bindLong(24, updatedOn.getTime());
        }
 
        java.util.Date modifyOn = entity.getModifyOn();
        if (modifyOn != null) {
            stmt.bindLong(25, modifyOn.getTime());
        }
 
        java.util.Date deletedOn = entity.getDeletedOn();
        if (deletedOn != null) {
            stmt.bindLong(26, deletedOn.getTime());
        }
        // userId fills the last parameter, 27, matching ordinal 26.
        stmt.bindLong(27, entity.getUserId());
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PlanTempletEntity entity) {
        // Same bindings as the SQLiteStatement overload, written through greenDAO's
        // DatabaseStatement wrapper; any change to the column layout must be made in both.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getContent());
        stmt.bindLong(3, entity.getCreateTime().getTime());
 
        Long lastChildEndTime = entity.getLastChildEndTime();
        if (lastChildEndTime != null) {
            stmt.bindLong(4, lastChildEndTime);
        }
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(5, remark);
        }
        stmt.bindLong(6, entity.getLevel());
        stmt.bindLong(7, entity.getTopLevel());
        stmt.bindLong(8, entity.getNotifyTime());
        stmt.bindLong(9, entity.getNotify());
        stmt.bindLong(10, entity.getIsSetTime());
        stmt.bindLong(11, entity.isCollect() ? 1L: 0L);
        stmt.bindLong(12, entity.getRepeatMode());
        stmt.bindLong(13, entity.getAlarmMode());
 
        String sid = entity.getSid();
        if (sid != null) {
            stmt.bindString(14, sid);
        }
 
        Long categoryId = entity.getCategoryId();
        if (categoryId != null) {
            stmt.bindLong(15, categoryId);
        }
        stmt.bindLong(16, entity.getDailyType());
        stmt.bindLong(17, entity.getRemindTime());
        stmt.bindLong(18, entity.isDelete() ? 1L: 0L);
        stmt.bindLong(19, entity.isModified() ? 1L: 0L);
 
        Long modifyId = entity.getModifyId();
        if (modifyId != null) {
            stmt.bindLong(20, modifyId);
        }
 
        Long serverId = entity.getServerId();
        if (serverId != null) {
            stmt.bindLong(21, serverId);
        }
 
        Long serverCateId = entity.getServerCateId();
        if (serverCateId != null) {
            stmt.bindLong(22, serverCateId);
        }
        stmt.bindLong(23, entity.isDirty() ? 1L: 0L);
 
        java.util.Date updatedOn = entity.getUpdatedOn();
        if (updatedOn != null) {
            stmt.bindLong(24, updatedOn.getTime());
        }
 
        java.util.Date modifyOn = entity.getModifyOn();
        if (modifyOn != null) {
            stmt.bindLong(25, modifyOn.getTime());
        }
 
        java.util.Date deletedOn = entity.getDeletedOn();
        if (deletedOn != null) {
            stmt.bindLong(26, deletedOn.getTime());
        }
        stmt.bindLong(27, entity.getUserId());
    }

    @Override
    protected final void attachEntity(PlanTempletEntity entity) {
        // The superclass attaches the entity first, then the entity receives the session kept by
        // the constructor.
        super.attachEntity(entity);
        entity.setDaoSession(config);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the row, so the key is read at offset+0;
        // a NULL id yields null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PlanTempletEntity readEntity(Cursor cursor, int offset) {
        // Builds a new entity from the 27 columns starting at offset, in ordinal order. Nullable
        // columns are checked with isNull and become null, while NOT NULL columns are read
        // directly. For example, with offset 5 the content value comes from column 6.
        PlanTempletEntity entity = new PlanTempletEntity(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // content
            new java.util.Date(cursor.getLong(offset + 2)), // createTime
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // lastChildEndTime
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // remark
            cursor.getInt(offset + 5), // level
            cursor.getInt(offset + 6), // topLevel
            cursor.getLong(offset + 7), // notifyTime
            cursor.getInt(offset + 8), // notify
            cursor.getInt(offset + 9), // isSetTime
            cursor.getShort(offset + 10) != 0, // isCollect
            cursor.getInt(offset + 11), // repeatMode
            cursor.getInt(offset + 12), // alarmMode
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // sid
            cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14), // categoryId
            cursor.getInt(offset + 15), // dailyType
            cursor.getInt(offset + 16), // remindTime
            cursor.getShort(offset + 17) != 0, // isDelete
            cursor.getShort(offset + 18) != 0, // isModified
            cursor.isNull(offset + 19) ? null : cursor.getLong(offset + 19), // modifyId
            cursor.isNull(offset + 20) ? null : cursor.getLong(offset + 20), // serverId
            cursor.isNull(offset + 21) ? null : cursor.getLong(offset + 21), // serverCateId
            cursor.getShort(offset + 22) != 0, // isDirty
            cursor.isNull(offset + 23) ? null : new java.util.Date(cursor.getLong(offset + 23)), // updatedOn
            cursor.isNull(offset + 24) ? null : new java.util.Date(cursor.getLong(offset + 24)), // modifyOn
            cursor.isNull(offset + 25) ? null : new java.util.Date(cursor.getLong(offset + 25)), // deletedOn
            cursor.getInt(offset + 26) // user_id
        );
        return entity;
    }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(PlanTempletEntity entity, long rowId) {
        // Called after an insert with the row id SQLite produced. A template inserted with a null
        // id and given row 42 ends up with id 42, which is also returned as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(PlanTempletEntity entity) {
        // Returns null both for a null entity and for one whose id is still unset.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Entities of this table can be updated in place.
        return true;
    }

    @Override
    public void readEntity(Cursor cursor, PlanTempletEntity entity, int offset) {
        // Overwrites every field of an existing instance with the row at offset, using the same
        // column mapping as the constructor-based readEntity; keep the two in step.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setContent(cursor.getString(offset + 1));
        entity.setCreateTime(new java.util.Date(cursor.getLong(offset + 2)));
        entity.setLastChildEndTime(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setRemark(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLevel(cursor.getInt(offset + 5));
        entity.setTopLevel(cursor.getInt(offset + 6));
        entity.setNotifyTime(cursor.getLong(offset + 7));
        entity.setNotify(cursor.getInt(offset + 8));
        entity.setIsSetTime(cursor.getInt(offset + 9));
        // Like the other flags, collect becomes true for any non-zero stored value.
        entity.setCollect(cursor.getShort(offset + 10) != 0);
        entity.setRepeatMode(cursor.getInt(offset + 11));
        entity.setAlarmMode(cursor.getInt(offset + 12));
        entity.setSid(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setCategoryId(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
        entity.setDailyType(cursor.getInt(offset + 15));
        entity.setRemindTime(cursor.getInt(offset + 16));
        entity.setDelete(cursor.getShort(offset + 17) != 0);
        entity.setModified(cursor.getShort(offset + 18) != 0);
        entity.setModifyId(cursor.isNull(offset + 19) ? null : cursor.getLong(offset + 19));
        entity.setServerId(cursor.isNull(offset + 20) ? null : cursor.getLong(offset + 20));
        entity.setServerCateId(cursor.isNull(offset + 21) ? null : cursor.getLong(offset + 21));
        entity.setDirty(cursor.getShort(offset + 22) != 0);
        entity.setUpdatedOn(cursor.isNull(offset + 23) ? null : new java.util.Date(cursor.getLong(offset + 23)));
        entity.setModifyOn(cursor.isNull(offset + 24) ? null : new java.util.Date(cursor.getLong(offset + 24)));
        entity.setDeletedOn(cursor.isNull(offset + 25) ? null : new java.util.Date(cursor.getLong(offset + 25)));
        entity.setUserId(cursor.getInt(offset + 26));
    }

    @Override
    public boolean hasKey(PlanTempletEntity entity) {
        // False until the entity has an id, either set by the caller or assigned by
        // updateKeyAfterInsert.
        return entity.getId() != null;
    }

}
