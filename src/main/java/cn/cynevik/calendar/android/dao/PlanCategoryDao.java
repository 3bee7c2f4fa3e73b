/*
 * Persists PlanCategory objects in their own SQLite table through greenDAO's AbstractDao,
 * converting between entity fields and columns by fixed position in bindValues and in both
 * readEntity methods. This DAO keeps the DaoSession it was built with and hands it to each entity
 * the library attaches. Most columns here are nullable; only BELONG_TYPE and SORT_ORDER are NOT
 * NULL, and both come from primitive fields.
 */
package cn.cynevik.calendar.android.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.cynevik.calendar.android.plan.entity.PlanCategory;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "PLAN_CATEGORY".
 * PlanCategory keeps the account sid in its uuid field and the belong type in type.
 */
public class PlanCategoryDao extends AbstractDao<PlanCategory, Long> {

    public static final String TABLENAME = "PLAN_CATEGORY";

    /**
     * Properties of entity PlanCategory and their column names. The ordinal is the column's position in
     * the table and in the cursor; the bind index is ordinal + 1.
     */
    public static class Properties {
        /**
         * For example, Sid has ordinal 4, so bindValues writes getUuid() at index 5 and readEntity
         * reads it at offset + 4.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property CreateTime = new Property(2, Long.class, "createTime", false, "CREATE_TIME");
        public final static Property UpdateTime = new Property(3, Long.class, "updateTime", false, "UPDATE_TIME");
        public final static Property Sid = new Property(4, String.class, "uuid", false, "SID");
        public final static Property BelongType = new Property(5, int.class, "type", false, "BELONG_TYPE");
        public final static Property SortOrder = new Property(6, int.class, "sortOrder", false, "SORT_ORDER");
        public final static Property Remark = new Property(7, String.class, "remark", false, "REMARK");
    }

    /**
     * Kept so that attachEntity can give the same session to every attached category; the
     * superclass receives it as well.
     */
    private final DaoSession daoSession;

    public PlanCategoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Column order must match the Properties ordinals. _id is the only column left for SQLite
        // to fill, which it does when NULL is inserted.
        db.execSQL("CREATE TABLE " + constraint + "\"PLAN_CATEGORY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NAME\" TEXT ," + // 1: name
                "\"CREATE_TIME\" INTEGER ," + // 2: createTime
                "\"UPDATE_TIME\" INTEGER ," + // 3: updateTime
                "\"SID\" TEXT ," + // 4: uuid
                "\"BELONG_TYPE\" INTEGER NOT NULL ," + // 5: type
                "\"SORT_ORDER\" INTEGER NOT NULL ," + // 6: sortOrder
                "\"REMARK\" TEXT );"); // 7: remark
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PLAN_CATEGORY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PlanCategory entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PlanCategory entity) {
        // Cleared so that a reused statement carries nothing over from the previous category; each
        // null field below is skipped and stored as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        // createTime and updateTime are boxed Long values, so a category without times keeps NULL
        // columns and reads back as null, not 0.
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(3, createTime);
        }
        Long updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(4, updateTime);
        }
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(5, uuid);
        }
        // type and sortOrder are primitives, so they are always bound, matching their NOT NULL
        // columns.
        stmt.bindLong(6, entity.getType());
        stmt.bindLong(7, entity.getSortOrder());
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(8, remark);
        }
    }

    @Override
    protected final void attachEntity(PlanCategory entity) {
        // The superclass attach step runs first, and only then is the session handed to the
        // entity.
        super.attachEntity(entity);
        entity.attachDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public PlanCategory readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull first, so they come back as null rather than as
        // a value read from a NULL cell.
        PlanCategory entity = new PlanCategory( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3),
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
                cursor.getInt(offset + 5),
                cursor.getInt(offset + 6),
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7)
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, PlanCategory entity, int offset) {
        // Overwrites every field of an existing category from the row, in column order.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCreateTime(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setUpdateTime(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setUuid(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setType(cursor.getInt(offset + 5));
        entity.setSortOrder(cursor.getInt(offset + 6));
        entity.setRemark(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
    }

    @Override
    protected final Long updateKeyAfterInsert(PlanCategory entity, long rowId) {
        // Stores the generated id, so hasKey becomes true and later updates target this row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PlanCategory entity) {
        // Handles a null category without an exception, unlike hasKey, which needs a non-null
        // entity.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PlanCategory entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the library write the generated id back through updateKeyAfterInsert
        // after an insert.
        return true;
    }

}
