/*
 * Keeps SubscribeIcsCalendar records in the SUBSCRIBE_ICS_CALENDAR table through greenDAO. Each
 * record holds a url, a name, a filePath, an eTag and three long time fields. bindValues writes an
 * entity into a reused statement in column order, and readEntity reads it back from the cursor at
 * offset plus ordinal. createTable, the Properties ordinals and both mappings share one
 * eight-column order and must change together. After an insert, updateKeyAfterInsert stores the
 * generated id on the entity.
 */
package cn.cynevik.calendar.android.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.cynevik.calendar.android.bind.ics.SubscribeIcsCalendar;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "SUBSCRIBE_ICS_CALENDAR". Property ordinals, bind indices (ordinal + 1) and cursor
 * reads (offset + ordinal) follow the column order of createTable.
 */
public class SubscribeIcsCalendarDao extends AbstractDao<SubscribeIcsCalendar, Long> {

    public static final String TABLENAME = "SUBSCRIBE_ICS_CALENDAR";

    /**
     * Url is the only String property backed by a NOT NULL column. Name, FilePath and ETag may be
     * null.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Url = new Property(1, String.class, "url", false, "URL");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property FilePath = new Property(3, String.class, "filePath", false, "FILE_PATH");
        /**
         * The property eTag is stored in the column E_TAG.
         */
        public final static Property ETag = new Property(4, String.class, "eTag", false, "E_TAG");
        public final static Property CreateTime = new Property(5, long.class, "createTime", false, "CREATE_TIME");
        public final static Property UpdateTime = new Property(6, long.class, "updateTime", false, "UPDATE_TIME");
        public final static Property LastSyncTime = new Property(7, long.class, "lastSyncTime", false, "LAST_SYNC_TIME");
    }

    public SubscribeIcsCalendarDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the table; with ifNotExists, harmless when it is there already. One row per URL. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Because URL is UNIQUE, a plain insert of a URL already stored fails with a constraint
        // error. greenDAO's insertOrReplace instead replaces the conflicting row.
        db.execSQL("CREATE TABLE " + constraint + "\"SUBSCRIBE_ICS_CALENDAR\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"URL\" TEXT NOT NULL UNIQUE ," + // 1: url
                "\"NAME\" TEXT," + // 2: name
                "\"FILE_PATH\" TEXT," + // 3: filePath
                "\"E_TAG\" TEXT," + // 4: eTag
                "\"CREATE_TIME\" INTEGER NOT NULL ," + // 5: createTime
                "\"UPDATE_TIME\" INTEGER NOT NULL ," + // 6: updateTime
                "\"LAST_SYNC_TIME\" INTEGER NOT NULL );"); // 7: lastSyncTime
    }

    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists, dropping a table that is absent does not raise an error.
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SUBSCRIBE_ICS_CALENDAR\"");
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SubscribeIcsCalendar entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SubscribeIcsCalendar entity) {
        // Clears leftovers from the previous entity, so each optional field skipped below is bound
        // as NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id lets AUTOINCREMENT pick the key.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bound without a null check because URL is NOT NULL. Android's bindString rejects null,
        // so url must be set before any insert or update.
        stmt.bindString(2, entity.getUrl());
        // Optional text is bound only when present.
        if (entity.getName() != null) {
            stmt.bindString(3, entity.getName());
        }
        if (entity.getFilePath() != null) {
            stmt.bindString(4, entity.getFilePath());
        }
        if (entity.getETag() != null) {
            stmt.bindString(5, entity.getETag());
        }
        // The three time fields are primitives and always bound, matching their NOT NULL columns.
        stmt.bindLong(6, entity.getCreateTime());
        stmt.bindLong(7, entity.getUpdateTime());
        stmt.bindLong(8, entity.getLastSyncTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key at the offset. A NULL there returns null, not 0.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public SubscribeIcsCalendar readEntity(Cursor cursor, int offset) {
        SubscribeIcsCalendar entity = new SubscribeIcsCalendar();
        // Reuses the in-place reader so the column mapping lives in one place.
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SubscribeIcsCalendar entity, int offset) {
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        // Read without an isNull check because the column is NOT NULL.
        entity.setUrl(cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFilePath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setETag(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        // Ordinals 5 to 7 map to createTime, updateTime and lastSyncTime, in that order.
        entity.setCreateTime(cursor.getLong(offset + 5));
        entity.setUpdateTime(cursor.getLong(offset + 6));
        entity.setLastSyncTime(cursor.getLong(offset + 7));
    }

    @Override
    protected final Long updateKeyAfterInsert(SubscribeIcsCalendar entity, long rowId) {
        // Stores the generated row id on the entity, so getKey and hasKey see it.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(SubscribeIcsCalendar entity) {
        // Null-safe for the entity, unlike hasKey.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(SubscribeIcsCalendar entity) {
        // Used by greenDAO's save to decide between update and insert. The entity must not be
        // null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Always true, so greenDAO may write the generated key back into the entity.
        return true;
    }
}
