/*
 * Maps Notice objects to rows of one SQLite table through greenDAO's AbstractDao. createTable and
 * dropTable manage the schema, bindValues writes an entity's fields into a compiled statement by
 * position, and the two readEntity methods turn a cursor row back into a Notice. The column order
 * is kept in four places that must stay in step: the Properties ordinals, the CREATE TABLE column
 * list, the bind indexes and the cursor offsets. After an insert the library passes the generated
 * row id to updateKeyAfterInsert, which stores it on the entity so that later updates and deletes
 * find the same row.
 */
package cn.cynevik.calendar.android.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.cynevik.calendar.android.notice.entity.Notice;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "NOTICE_ENTITY". Times are stored in seconds, as NoticeRepository writes them; title and content are not
 * stored but filled in from the source row when notices are queried.
 */
public class NoticeEntityDao extends AbstractDao<Notice, Long> {

    /**
     * Must match the quoted table name in the createTable and dropTable SQL.
     */
    public static final String TABLENAME = "NOTICE_ENTITY";

    /**
     * Properties of entity Notice and their column names. The ordinal is the column's position in
     * the table and in the cursor; the bind index is ordinal + 1.
     */
    public static class Properties {
        /**
         * Id is the only primary-key property and maps the rowId field to the "_id" column; e.g.
         * NotifyTime, ordinal 4, binds at index 5 and is read at offset + 4.
         */
        public final static Property Id = new Property(0, Long.class, "rowId", true, "_id");
        public final static Property Sid = new Property(1, String.class, "sid", false, "SID");
        public final static Property Module = new Property(2, int.class, "module", false, "MODULE");
        public final static Property EventId = new Property(3, long.class, "eventId", false, "EVENT_ID");
        public final static Property NotifyTime = new Property(4, long.class, "notifyTime", false, "NOTIFY_TIME");
        public final static Property NotifyId = new Property(5, int.class, "notifyId", false, "NOTIFY_ID");
        public final static Property HasShow = new Property(6, boolean.class, "hasShow", false, "HAS_SHOW");
        public final static Property ShowTime = new Property(7, long.class, "showTime", false, "SHOW_TIME");
        public final static Property CreateTime = new Property(8, long.class, "createTime", false, "CREATE_TIME");
        public final static Property UpdateTime = new Property(9, long.class, "updateTime", false, "UPDATE_TIME");
        public final static Property EventTime = new Property(10, long.class, "eventTime", false, "EVENT_TIME");
        public final static Property Repeat = new Property(11, boolean.class, "repeat", false, "REPEAT");
        public final static Property RepeatEndTime = new Property(12, long.class, "repeatEndTime", false, "REPEAT_END_TIME");
    }

    /**
     * Passes the session only to the superclass, so this DAO keeps no session field and attaches
     * none to loaded notices.
     */
    public NoticeEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "NOTICE_ENTITY"
        // (...), so running it against an existing schema is a no-op rather than an SQL error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // SID is the only column besides _id that may be NULL, which matches the two null checks
        // in bindValues.
        db.execSQL("CREATE TABLE " + constraint + "\"NOTICE_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: rowId
                "\"SID\" TEXT ," + // 1: sid
                "\"MODULE\" INTEGER NOT NULL ," + // 2: module
                "\"EVENT_ID\" INTEGER NOT NULL ," + // 3: eventId
                "\"NOTIFY_TIME\" INTEGER NOT NULL ," + // 4: notifyTime
                "\"NOTIFY_ID\" INTEGER NOT NULL ," + // 5: notifyId
                "\"HAS_SHOW\" INTEGER NOT NULL ," + // 6: hasShow
                "\"SHOW_TIME\" INTEGER NOT NULL ," + // 7: showTime
                "\"CREATE_TIME\" INTEGER NOT NULL ," + // 8: createTime
                "\"UPDATE_TIME\" INTEGER NOT NULL ," + // 9: updateTime
                "\"EVENT_TIME\" INTEGER NOT NULL ," + // 10: eventTime
                "\"REPEAT\" INTEGER NOT NULL ," + // 11: repeat
                "\"REPEAT_END_TIME\" INTEGER NOT NULL );"); // 12: repeatEndTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NOTICE_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Notice entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Notice entity) {
        // Compiled statements are reused across entities, so old bindings are cleared first; any
        // parameter left unbound after this is written as NULL.
        stmt.clearBindings();

        // A new Notice has no rowId, so index 1 stays unbound, the insert stores NULL in _id, and
        // SQLite generates the key.
        Long rowId = entity.getRowId();
        if (rowId != null) {
            stmt.bindLong(1, rowId);
        }
        String sid = entity.getSid();
        if (sid != null) {
            stmt.bindString(2, sid);
        }
        // The remaining columns are NOT NULL and come from primitive getters, so every one of them
        // is always bound.
        stmt.bindLong(3, entity.getModule());
        stmt.bindLong(4, entity.getEventId());
        stmt.bindLong(5, entity.getNotifyTime());
        stmt.bindLong(6, entity.getNotifyId());
        // Booleans are stored as 1 or 0; readEntity treats any non-zero value as true.
        stmt.bindLong(7, entity.getHasShow() ? 1L : 0L);
        stmt.bindLong(8, entity.getShowTime());
        stmt.bindLong(9, entity.getCreateTime());
        stmt.bindLong(10, entity.getUpdateTime());
        stmt.bindLong(11, entity.getEventTime());
        stmt.bindLong(12, entity.getRepeat() ? 1L : 0L);
        stmt.bindLong(13, entity.getRepeatEndTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, so the key can be read from
        // rows that carry other columns first; a NULL _id yields null rather than a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Notice readEntity(Cursor cursor, int offset) {
        // Arguments follow column order exactly; only _id and SID are checked for NULL, while the
        // NOT NULL columns are read directly.
        Notice entity = new Notice( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.getInt(offset + 2),
                cursor.getLong(offset + 3),
                cursor.getLong(offset + 4),
                cursor.getInt(offset + 5),
                cursor.getShort(offset + 6) != 0,
                cursor.getLong(offset + 7),
                cursor.getLong(offset + 8),
                cursor.getLong(offset + 9),
                cursor.getLong(offset + 10),
                cursor.getShort(offset + 11) != 0,
                cursor.getLong(offset + 12)
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Notice entity, int offset) {
        // Refills an existing Notice in place and sets every field, so nothing from its previous
        // state survives.
        entity.setRowId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setModule(cursor.getInt(offset + 2));
        entity.setEventId(cursor.getLong(offset + 3));
        entity.setNotifyTime(cursor.getLong(offset + 4));
        entity.setNotifyId(cursor.getInt(offset + 5));
        entity.setHasShow(cursor.getShort(offset + 6) != 0);
        entity.setShowTime(cursor.getLong(offset + 7));
        entity.setCreateTime(cursor.getLong(offset + 8));
        entity.setUpdateTime(cursor.getLong(offset + 9));
        entity.setEventTime(cursor.getLong(offset + 10));
        entity.setRepeat(cursor.getShort(offset + 11) != 0);
        entity.setRepeatEndTime(cursor.getLong(offset + 12));
    }

    @Override
    protected final Long updateKeyAfterInsert(Notice entity, long rowId) {
        // Writing the generated id back makes hasKey return true for this object from now on.
        entity.setRowId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Notice entity) {
        // A null entity gives a null key instead of an exception; hasKey has no such check and
        // needs a non-null entity.
        if (entity != null) {
            return entity.getRowId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Notice entity) {
        return entity.getRowId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the library write generated keys back through updateKeyAfterInsert
        // after inserts.
        return true;
    }

}
