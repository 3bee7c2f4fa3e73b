/*
 * Persists Plan objects in one SQLite table through greenDAO's AbstractDao, converting each of
 * twenty columns by position. bindValues writes fields into a statement, readEntity builds or
 * refills a Plan from a cursor row, and the two Date fields pass through epoch milliseconds in
 * both directions. The DAO keeps its DaoSession and attaches it to each entity the library
 * attaches. It also serves the category relation: _queryPlanCategory_PlanEntities builds one
 * parameterised query on first use, caches it, and runs a per-thread copy with a category id to
 * list the plans whose CATEGORY_ID equals it.
 */
package cn.cynevik.calendar.android.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.cynevik.calendar.android.plan.entity.Plan;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.List;

import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "PLAN_ENTITY".
 * Plan keeps the account sid in its location field, the content in name, the pin order in
 * priority, the alarm in alarmTime, the favourite flag in allDay and the archived flag as FILED.
 * Dates are stored as epoch milliseconds (DbPlanStore reads FINISH_TIME/1000 as seconds).
 */
public class PlanEntityDao extends AbstractDao<Plan, Long> {

    /**
     * Must match the quoted table name in the createTable and dropTable SQL.
     */
    public static final String TABLENAME = "PLAN_ENTITY";

    /**
     * Properties of entity Plan and their column names. The ordinal is the column's position in
     * the table and in the cursor; the bind index is ordinal + 1.
     */
    public static class Properties {
        /**
         * For example, FinishTime has ordinal 3, so bindValues puts getCompleteTime() at index 4
         * and readEntity reads it back at offset + 3.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Content = new Property(1, String.class, "name", false, "CONTENT");
        public final static Property CreateTime = new Property(2, java.util.Date.class, "createTime", false, "CREATE_TIME");
        public final static Property FinishTime = new Property(3, java.util.Date.class, "completeTime", false, "FINISH_TIME");
        public final static Property RemindId = new Property(4, Long.class, "remindId", false, "REMIND_ID");
        /**
         * LastChildEndTime maps to the field repeatId; it is a nullable Long bound at index 6 and
         * read at offset + 5.
         */
        public final static Property LastChildEndTime = new Property(5, Long.class, "repeatId", false, "LAST_CHILD_END_TIME");
        /**
         * Done, IsCollect and Filed are booleans kept as 1 or 0 in NOT NULL columns.
         */
        public final static Property Done = new Property(6, boolean.class, "done", false, "DONE");
        public final static Property Remark = new Property(7, String.class, "remark", false, "REMARK");
        public final static Property Color = new Property(8, int.class, "color", false, "COLOR");
        public final static Property TopLevel = new Property(9, int.class, "priority", false, "TOP_LEVEL");
        public final static Property NotifyTime = new Property(10, long.class, "alarmTime", false, "NOTIFY_TIME");
        public final static Property RepeatMode = new Property(11, int.class, "repeatType", false, "REPEAT_MODE");
        public final static Property IsSetTime = new Property(12, int.class, "repeatInterval", false, "IS_SET_TIME");
        public final static Property IsCollect = new Property(13, boolean.class, "allDay", false, "IS_COLLECT");
        public final static Property Status = new Property(14, int.class, "status", false, "STATUS");
        public final static Property Level = new Property(15, int.class, "level", false, "LEVEL");
        public final static Property Sid = new Property(16, String.class, "location", false, "SID");
        public final static Property Filed = new Property(17, boolean.class, "archived", false, "FILED");
        /**
         * CategoryId is the value matched by the category relation query; because it is nullable,
         * a plan need not belong to any category.
         */
        public final static Property CategoryId = new Property(18, Long.class, "categoryId", false, "CATEGORY_ID");
        public final static Property SortOrder = new Property(19, int.class, "sortOrder", false, "SORT_ORDER");
    }

    /**
     * Kept so that attachEntity can hand the same session to every attached plan.
     */
    private final DaoSession daoSession;

    public PlanEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id, CONTENT, CREATE_TIME, FINISH_TIME, REMIND_ID, LAST_CHILD_END_TIME, REMARK, SID and
        // CATEGORY_ID may be NULL. Every other column is NOT NULL and is always bound from a
        // primitive.
        db.execSQL("CREATE TABLE " + constraint + "\"PLAN_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CONTENT\" TEXT ," + // 1: name
                "\"CREATE_TIME\" INTEGER ," + // 2: createTime
                "\"FINISH_TIME\" INTEGER ," + // 3: completeTime
                "\"REMIND_ID\" INTEGER ," + // 4: remindId
                "\"LAST_CHILD_END_TIME\" INTEGER ," + // 5: repeatId
                "\"DONE\" INTEGER NOT NULL ," + // 6: done
                "\"REMARK\" TEXT ," + // 7: remark
                "\"COLOR\" INTEGER NOT NULL ," + // 8: color
                "\"TOP_LEVEL\" INTEGER NOT NULL ," + // 9: priority
                "\"NOTIFY_TIME\" INTEGER NOT NULL ," + // 10: alarmTime
                "\"REPEAT_MODE\" INTEGER NOT NULL ," + // 11: repeatType
                "\"IS_SET_TIME\" INTEGER NOT NULL ," + // 12: repeatInterval
                "\"IS_COLLECT\" INTEGER NOT NULL ," + // 13: allDay
                "\"STATUS\" INTEGER NOT NULL ," + // 14: status
                "\"LEVEL\" INTEGER NOT NULL ," + // 15: level
                "\"SID\" TEXT ," + // 16: location
                "\"FILED\" INTEGER NOT NULL ," + // 17: archived
                "\"CATEGORY_ID\" INTEGER ," + // 18: categoryId
                "\"SORT_ORDER\" INTEGER NOT NULL );"); // 19: sortOrder
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping an absent table raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PLAN_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Plan entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Plan entity) {
        // Cleared so that a reused statement keeps nothing from the previous plan; any index
        // skipped below is written as NULL.
        stmt.clearBindings();

        // A plan without an id leaves index 1 unbound, so SQLite generates _id on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        // Dates are written as getTime(), in milliseconds since the epoch; e.g. a Date 1.5 seconds
        // after the epoch is stored as 1500. A null date leaves the column NULL.
        java.util.Date createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(3, createTime.getTime());
        }
        java.util.Date completeTime = entity.getCompleteTime();
        if (completeTime != null) {
            stmt.bindLong(4, completeTime.getTime());
        }
        Long remindId = entity.getRemindId();
        if (remindId != null) {
            stmt.bindLong(5, remindId);
        }
        Long repeatId = entity.getRepeatId();
        if (repeatId != null) {
            stmt.bindLong(6, repeatId);
        }
        // Booleans are written as 1 or 0 and read back as true for any non-zero value.
        stmt.bindLong(7, entity.getDone() ? 1L : 0L);
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(8, remark);
        }
        stmt.bindLong(9, entity.getColor());
        // priority goes to TOP_LEVEL and alarmTime to NOTIFY_TIME, following the property table
        // rather than the field names.
        stmt.bindLong(10, entity.getPriority());
        stmt.bindLong(11, entity.getAlarmTime());
        stmt.bindLong(12, entity.getRepeatType());
        stmt.bindLong(13, entity.getRepeatInterval());
        stmt.bindLong(14, entity.getAllDay() ? 1L : 0L);
        stmt.bindLong(15, entity.getStatus());
        stmt.bindLong(16, entity.getLevel());
        // location fills the SID column at index 17.
        String location = entity.getLocation();
        if (location != null) {
            stmt.bindString(17, location);
        }
        stmt.bindLong(18, entity.getArchived() ? 1L : 0L);
        Long categoryId = entity.getCategoryId();
        if (categoryId != null) {
            stmt.bindLong(19, categoryId);
        }
        // The last column, ordinal 19, binds at index 20, so a new column appended after it would
        // take index 21.
        stmt.bindLong(20, entity.getSortOrder());
    }

    @Override
    protected final void attachEntity(Plan entity) {
        // The superclass attach step runs first, and only then does the plan receive the session.
        super.attachEntity(entity);
        entity.attachSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor; a NULL _id gives null rather
        // than a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Plan readEntity(Cursor cursor, int offset) {
        // Argument order must match both the column order and the Plan constructor; a NULL date
        // cell gives a null Date instead of one at the epoch.
        Plan entity = new Plan( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)),
                cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)),
                cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4),
                cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5),
                cursor.getShort(offset + 6) != 0,
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7),
                cursor.getInt(offset + 8),
                cursor.getInt(offset + 9),
                cursor.getLong(offset + 10),
                cursor.getInt(offset + 11),
                cursor.getInt(offset + 12),
                cursor.getShort(offset + 13) != 0,
                cursor.getInt(offset + 14),
                cursor.getInt(offset + 15),
                cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16),
                cursor.getShort(offset + 17) != 0,
                cursor.isNull(offset + 18) ? null : cursor.getLong(offset + 18),
                cursor.getInt(offset + 19)
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Plan entity, int offset) {
        // setDone stamps or clears the dates, so it runs before the stored dates are set.
        entity.setDone(cursor.getShort(offset + 6) != 0);
        // The remaining setters follow column order but skip offset 6, which setDone has already
        // read.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCreateTime(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setCompleteTime(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setRemindId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setRepeatId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setRemark(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setColor(cursor.getInt(offset + 8));
        entity.setPriority(cursor.getInt(offset + 9));
        entity.setAlarmTime(cursor.getLong(offset + 10));
        entity.setRepeatType(cursor.getInt(offset + 11));
        entity.setRepeatInterval(cursor.getInt(offset + 12));
        entity.setAllDay(cursor.getShort(offset + 13) != 0);
        entity.setStatus(cursor.getInt(offset + 14));
        entity.setLevel(cursor.getInt(offset + 15));
        entity.setLocation(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setArchived(cursor.getShort(offset + 17) != 0);
        entity.setCategoryId(cursor.isNull(offset + 18) ? null : cursor.getLong(offset + 18));
        entity.setSortOrder(cursor.getInt(offset + 19));
    }

    @Override
    protected final Long updateKeyAfterInsert(Plan entity, long rowId) {
        // Stores the generated id, so hasKey becomes true and later updates target this row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Plan entity) {
        // Handles a null plan without an exception, unlike hasKey, which needs a non-null entity.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Plan entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the library write the generated id back through updateKeyAfterInsert
        // after an insert.
        return true;
    }

    /**
     * Cached query for the category relation, built lazily under this DAO's lock by
     * _queryPlanCategory_PlanEntities.
     */
    private Query<Plan> planCategory_PlanEntitiesQuery;

    /** Internal query to resolve the "planEntities" to-many relationship of PlanCategory. */
    public List<Plan> _queryPlanCategory_PlanEntities(Long categoryId) {
        // Every call takes the lock to check the cache, so concurrent first calls build the query
        // only once.
        synchronized (this) {
            if (planCategory_PlanEntitiesQuery == null) {
                QueryBuilder<Plan> queryBuilder = queryBuilder();
                // eq(null) registers a placeholder parameter at index 0; the actual category id is
                // set on each call below.
                queryBuilder.where(Properties.CategoryId.eq(null));
                planCategory_PlanEntitiesQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives a copy owned by the calling thread, so setting its parameter does
        // not disturb the same query running on another thread.
        Query<Plan> query = planCategory_PlanEntitiesQuery.forCurrentThread();
        query.setParameter(0, categoryId);
        // Runs the query and returns every plan whose CATEGORY_ID equals the given id, loaded
        // through this DAO.
        return query.list();
    }

}
