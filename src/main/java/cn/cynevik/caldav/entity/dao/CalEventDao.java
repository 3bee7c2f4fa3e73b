/*
 * Maps CalEvent objects to rows of the CAL_EVENT SQLite table for greenDAO's AbstractDao, which
 * calls the methods here. createTable and dropTable manage the schema, the bindValues pair writes
 * an entity's fields into a statement, and the two readEntity methods and readKey turn a cursor
 * row back into objects. Every mapping relies on one column order, the Properties ordinals 0 to
 * 19: a field with ordinal n is bound at statement index n + 1 and read from cursor column offset
 * + n. Keys are the auto-assigned _id, which is copied into the entity after insert.
 */
package cn.cynevik.caldav.entity.dao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import cn.cynevik.calendar.android.dao.DaoSession;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.cynevik.caldav.entity.CalEvent;



/**
 * Keyed by a nullable Long: a null id is left for SQLite to assign, and hasKey reports false until
 * then.
 */
public class CalEventDao extends AbstractDao<CalEvent, Long> {

    public static final String TABLENAME = "CAL_EVENT";

    /**
     * Column descriptors for building queries. The first argument is the ordinal that also fixes
     * cursor position and bind index, and the last is the SQL column name. Only Id maps to _id and
     * is flagged as the primary key.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property AccountId = new Property(1, Long.class, "accountId", false, "ACCOUNT_ID");
        public final static Property AccountName = new Property(2, String.class, "accountName", false, "ACCOUNT_NAME");
        public final static Property CalendarId = new Property(3, Long.class, "calendarId", false, "CALENDAR_ID");
        public final static Property Href = new Property(4, String.class, "href", false, "HREF");
        public final static Property ETag = new Property(5, String.class, "eTag", false, "E_TAG");
        public final static Property FilePath = new Property(6, String.class, "filePath", false, "FILE_PATH");
        /**
         * Deleted, Modified and AllDay are booleans held in the table as INTEGER 1 or 0.
         */
        public final static Property Deleted = new Property(7, boolean.class, "deleted", false, "DELETED");
        public final static Property SyncVersion = new Property(8, long.class, "syncVersion", false, "SYNC_VERSION");
        public final static Property Modified = new Property(9, boolean.class, "modified", false, "MODIFIED");
        public final static Property ModifyAction = new Property(10, int.class, "modifyAction", false, "MODIFY_ACTION");
        public final static Property Summary = new Property(11, String.class, "summary", false, "SUMMARY");
        public final static Property Description = new Property(12, String.class, "description", false, "DESCRIPTION");
        public final static Property Location = new Property(13, String.class, "location", false, "LOCATION");
        /**
         * DtStart, DtEnd and LastModified are primitive longs, so their columns are NOT NULL and
         * are read with a plain getLong.
         */
        public final static Property DtStart = new Property(14, long.class, "dtStart", false, "DTSTART");
        public final static Property DtEnd = new Property(15, long.class, "dtEnd", false, "DTEND");
        public final static Property LastModified = new Property(16, long.class, "lastModified", false, "LAST_MODIFIED");
        public final static Property AllDay = new Property(17, boolean.class, "allDay", false, "ALL_DAY");
        public final static Property Timezone = new Property(18, String.class, "timezone", false, "TIMEZONE");
        public final static Property Rrule = new Property(19, String.class, "rrule", false, "RRULE");
    }


    public CalEventDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * ifNotExists adds IF NOT EXISTS, so the call does nothing when the table is already there;
     * without it, creating an existing table makes execSQL fail. Column order here must match the
     * Properties ordinals.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT keeps SQLite from reusing the _id of a deleted row. The NOT NULL columns
        // are exactly those bound unconditionally in bindValues; the others are bound only when
        // non-null.
        db.execSQL("CREATE TABLE " + constraint + "\"CAL_EVENT\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"ACCOUNT_ID\" INTEGER NOT NULL ," + // 1: accountId
                "\"ACCOUNT_NAME\" TEXT NOT NULL ," + // 2: accountName
                "\"CALENDAR_ID\" INTEGER NOT NULL ," + // 3: calendarId
                "\"HREF\" TEXT," + // 4: href
                "\"E_TAG\" TEXT," + // 5: eTag
                "\"FILE_PATH\" TEXT," + // 6: filePath
                "\"DELETED\" INTEGER NOT NULL ," + // 7: deleted
                "\"SYNC_VERSION\" INTEGER NOT NULL ," + // 8: syncVersion
                "\"MODIFIED\" INTEGER NOT NULL ," + // 9: modified
                "\"MODIFY_ACTION\" INTEGER NOT NULL ," + // 10: modifyAction
                "\"SUMMARY\" TEXT," + // 11: summary
                "\"DESCRIPTION\" TEXT," + // 12: description
                "\"LOCATION\" TEXT," + // 13: location
                "\"DTSTART\" INTEGER NOT NULL ," + // 14: dtStart
                "\"DTEND\" INTEGER NOT NULL ," + // 15: dtEnd
                "\"LAST_MODIFIED\" INTEGER NOT NULL ," + // 16: lastModified
                "\"ALL_DAY\" INTEGER NOT NULL ," + // 17: allDay
                "\"TIMEZONE\" TEXT," + // 18: timezone
                "\"RRULE\" TEXT);"); // 19: rrule
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without ifExists, dropping a table that does not exist makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CAL_EVENT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CalEvent entity) {
        // SQLite keeps bindings between executions of a reused statement, so clearing first makes
        // every parameter skipped below NULL instead of the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id is left unbound, so _id receives NULL and SQLite assigns the next rowid;
        // updateKeyAfterInsert then copies it back into the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getAccountId());
        // Bound with no null check, matching the NOT NULL column, so accountName must be set
        // before the entity is written.
        stmt.bindString(3, entity.getAccountName());
        stmt.bindLong(4, entity.getCalendarId());

        // Nullable text fields are bound only when set. For example, an event with no href leaves
        // index 5 NULL, and readEntity returns null for it.
        String href = entity.getHref();
        if (href != null) {
            stmt.bindString(5, href);
        }

        String eTag = entity.getETag();
        if (eTag != null) {
            stmt.bindString(6, eTag);
        }

        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(7, filePath);
        }
        // Booleans become 1 or 0; readEntity turns any nonzero value back into true.
        stmt.bindLong(8, entity.isDeleted() ? 1L : 0L);
        stmt.bindLong(9, entity.getSyncVersion());
        stmt.bindLong(10, entity.isModified() ? 1L : 0L);
        stmt.bindLong(11, entity.getModifyAction());

        String summary = entity.getSummary();
        if (summary != null) {
            stmt.bindString(12, summary);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(13, description);
        }

        String location = entity.getLocation();
        if (location != null) {
            stmt.bindString(14, location);
        }
        stmt.bindLong(15, entity.getDtStart());
        stmt.bindLong(16, entity.getDtEnd());
        stmt.bindLong(17, entity.getLastModified());
        stmt.bindLong(18, entity.isAllDay() ? 1L : 0L);

        String timezone = entity.getTimezone();
        if (timezone != null) {
            stmt.bindString(19, timezone);
        }

        String rrule = entity.getRrule();
        if (rrule != null) {
            // Index 20 is the last parameter: rrule's ordinal 19 plus one.
            stmt.bindString(20, rrule);
        }
    }

    /**
     * Makes the same bindings as the SQLiteStatement overload, index for index, for greenDAO's
     * DatabaseStatement wrapper. A column change must be made in both overloads, as well as in
     * createTable, Properties and both readEntity methods.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, CalEvent entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getAccountId());
        stmt.bindString(3, entity.getAccountName());
        stmt.bindLong(4, entity.getCalendarId());

        String href = entity.getHref();
        if (href != null) {
            stmt.bindString(5, href);
        }

        String eTag = entity.getETag();
        if (eTag != null) {
            stmt.bindString(6, eTag);
        }

        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(7, filePath);
        }
        stmt.bindLong(8, entity.isDeleted() ? 1L : 0L);
        stmt.bindLong(9, entity.getSyncVersion());
        stmt.bindLong(10, entity.isModified() ? 1L : 0L);
        stmt.bindLong(11, entity.getModifyAction());

        String summary = entity.getSummary();
        if (summary != null) {
            stmt.bindString(12, summary);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(13, description);
        }

        String location = entity.getLocation();
        if (location != null) {
            stmt.bindString(14, location);
        }
        stmt.bindLong(15, entity.getDtStart());
        stmt.bindLong(16, entity.getDtEnd());
        stmt.bindLong(17, entity.getLastModified());
        stmt.bindLong(18, entity.isAllDay() ? 1L : 0L);

        String timezone = entity.getTimezone();
        if (timezone != null) {
            stmt.bindString(19, timezone);
        }

        String rrule = entity.getRrule();
        if (rrule != null) {
            stmt.bindString(20, rrule);
        }
    }

    @Override
    public Long getKey(CalEvent entity) {
        // A null entity yields a null key rather than throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Builds a new CalEvent through its all-fields constructor in Properties order. offset is
     * where this entity's columns start in the row: with offset 0 href is column 4, and with
     * offset 5 it is column 9.
     */
    @Override
    public CalEvent readEntity(Cursor cursor, int offset) {
        // isNull checks guard only the nullable columns; NOT NULL columns are read directly, and
        // getShort != 0 turns the stored 1 or 0 back into booleans.
        CalEvent entity = new CalEvent(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getLong(offset + 1), // accountId
                cursor.getString(offset + 2), // accountName
                cursor.getLong(offset + 3), // calendarId
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // href
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // eTag
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // filePath
                cursor.getShort(offset + 7) != 0, // deleted
                cursor.getLong(offset + 8), // syncVersion
                cursor.getShort(offset + 9) != 0, // modified
                cursor.getInt(offset + 10), // modifyAction
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // summary
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // description
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // location
                cursor.getLong(offset + 14), // dtStart
                cursor.getLong(offset + 15), // dtEnd
                cursor.getLong(offset + 16), // lastModified
                cursor.getShort(offset + 17) != 0, // allDay
                cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // timezone
                cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19) // rrule
        );
        return entity;
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads just the _id column without building the entity, giving null when the row's _id is
        // NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(CalEvent entity, long rowId) {
        // rowId is the id SQLite gave the inserted row. Storing it makes hasKey true and lets
        // later updates and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True because the entity is mutable, which updateKeyAfterInsert and the setter-based
        // readEntity depend on.
        return true;
    }

    /**
     * Refreshes an existing instance in place instead of allocating one, with the same offset and
     * null rules as the constructor form. The two methods must keep the same column order.
     */
    @Override
    public void readEntity(Cursor cursor, CalEvent entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAccountId(cursor.getLong(offset + 1));
        entity.setAccountName(cursor.getString(offset + 2));
        entity.setCalendarId(cursor.getLong(offset + 3));
        entity.setHref(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setETag(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setFilePath(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setDeleted(cursor.getShort(offset + 7) != 0);
        entity.setSyncVersion(cursor.getLong(offset + 8));
        entity.setModified(cursor.getShort(offset + 9) != 0);
        entity.setModifyAction(cursor.getInt(offset + 10));
        entity.setSummary(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setDescription(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setLocation(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setDtStart(cursor.getLong(offset + 14));
        entity.setDtEnd(cursor.getLong(offset + 15));
        entity.setLastModified(cursor.getLong(offset + 16));
        entity.setAllDay(cursor.getShort(offset + 17) != 0);
        entity.setTimezone(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setRrule(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
    }

    @Override
    public boolean hasKey(CalEvent entity) {
        // True once an id is set, for example after insert. Reads getId directly, so the entity
        // must not be null here.
        return entity.getId() != null;
    }

}
