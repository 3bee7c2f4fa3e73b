/*
 * Maps ScheduleCategory objects to rows of the SCHEDULE_CATEGORY_ENTITY table for greenDAO.
 * createTable and dropTable manage the schema, bindValues writes an entity into a prepared
 * statement, and readKey and readEntity rebuild one from a cursor. All three paths rely on the
 * same nine-column order, so adding or moving a column means changing the Properties ordinals, the
 * bind indices and the cursor offsets together. After an insert, updateKeyAfterInsert copies the
 * generated row id back into the entity, and getKey and hasKey then report that id.
 */
package cn.cynevik.calendar.android.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.cynevik.calendar.android.schedule.model.ScheduleCategory;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "SCHEDULE_CATEGORY_ENTITY". Property ordinals, bind indices (ordinal + 1) and cursor
 * reads (offset + ordinal) follow the column order of createTable.
 */
public class ScheduleCategoryEntityDao extends AbstractDao<ScheduleCategory, Long> {

    public static final String TABLENAME = "SCHEDULE_CATEGORY_ENTITY";

    /**
     * Column descriptors for building queries. The Java type shows nullability: Long and String
     * properties may hold NULL, while primitive ones map to NOT NULL columns.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ServerId = new Property(1, long.class, "serverId", false, "SERVER_ID");
        public final static Property UserId = new Property(2, long.class, "userId", false, "USER_ID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Color = new Property(4, String.class, "color", false, "COLOR");
        public final static Property Black = new Property(5, boolean.class, "black", false, "BLACK");
        public final static Property Sort = new Property(6, int.class, "sort", false, "SORT");
        public final static Property Time = new Property(7, long.class, "time", false, "TIME");
        public final static Property Deleted = new Property(8, int.class, "deleted", false, "DELETED");
    }

    public ScheduleCategoryEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, the statement does nothing on an existing table instead of
        // failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"SCHEDULE_CATEGORY_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SERVER_ID\" INTEGER NOT NULL ," + // 1: serverId
                "\"USER_ID\" INTEGER NOT NULL ," + // 2: userId
                "\"NAME\" TEXT," + // 3: name
                "\"COLOR\" TEXT," + // 4: color
                "\"BLACK\" INTEGER NOT NULL ," + // 5: black
                "\"SORT\" INTEGER NOT NULL ," + // 6: sort
                "\"TIME\" INTEGER NOT NULL ," + // 7: time
                "\"DELETED\" INTEGER NOT NULL );"); // 8: deleted
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SCHEDULE_CATEGORY_ENTITY\"");
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ScheduleCategory entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ScheduleCategory entity) {
        // Statements are reused across entities. Clearing first makes every null field skipped
        // below bind as NULL rather than keep the previous entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves _id unbound, so SQLite's AUTOINCREMENT chooses the key.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getServerId());
        stmt.bindLong(3, entity.getUserId());
        if (entity.getName() != null) {
            stmt.bindString(4, entity.getName());
        }
        if (entity.getColor() != null) {
            stmt.bindString(5, entity.getColor());
        }
        // The boolean is stored as 1 or 0 in the INTEGER NOT NULL column BLACK.
        stmt.bindLong(6, entity.isBlack() ? 1L : 0L);
        stmt.bindLong(7, entity.getSort());
        stmt.bindLong(8, entity.getTime());
        stmt.bindLong(9, entity.getDeleted());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits at the cursor offset itself (ordinal 0). A NULL there yields null rather
        // than 0.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public ScheduleCategory readEntity(Cursor cursor, int offset) {
        ScheduleCategory entity = new ScheduleCategory();
        // Delegates so that both read paths share one column mapping.
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ScheduleCategory entity, int offset) {
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setServerId(cursor.getLong(offset + 1));
        entity.setUserId(cursor.getLong(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setColor(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        // Any non-zero stored value reads back as true, not only the 1 that bindValues writes.
        entity.setBlack(cursor.getShort(offset + 5) != 0);
        entity.setSort(cursor.getInt(offset + 6));
        entity.setTime(cursor.getLong(offset + 7));
        entity.setDeleted(cursor.getInt(offset + 8));
    }

    @Override
    protected final Long updateKeyAfterInsert(ScheduleCategory entity, long rowId) {
        // Stores the generated row id on the entity, so a later save sees a key and updates this
        // row instead of inserting a new one.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ScheduleCategory entity) {
        // Safe to call with a null entity, unlike hasKey, which dereferences its argument.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(ScheduleCategory entity) {
        // True once an id was set by the caller or by updateKeyAfterInsert. greenDAO's save uses
        // this to choose update over insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Always true, so greenDAO may write the generated key back into the entity after an
        // insert.
        return true;
    }
}
