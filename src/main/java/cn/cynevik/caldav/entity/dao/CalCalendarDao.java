/*
 * Maps CalCalendar objects to rows of the CAL_CALENDAR SQLite table for greenDAO's AbstractDao.
 * AbstractDao calls these hooks to create or drop the table, bind an entity into insert and update
 * statements, and build or refresh entities from cursor rows. The row id is the key: when null it
 * is left unbound so SQLite assigns one, and updateKeyAfterInsert copies it back into the entity.
 * A calendar refers to its account only through the ACCOUNT_ID integer, and the table definition
 * has no foreign-key constraint. Color, href, cTag and syncToken are the only nullable data
 * columns.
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

import cn.cynevik.caldav.entity.CalCalendar;




/**
 * DAO for table "CAL_CALENDAR".
*/
public class CalCalendarDao extends AbstractDao<CalCalendar, Long> {

    /**
     * Same name that createTable and dropTable use in their SQL.
     */
    public static final String TABLENAME = "CAL_CALENDAR";

    /**
     * Properties of entity CalCalendar.
    */
    public static class Properties {
        /**
         * The first Property argument is the column position. Columns, cursor offsets in H and bind
         * indexes in d and e (position + 1) must all follow this order. Adding a column means
         * updating all four places.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Stores the owning account's _id as a plain integer.
         */
        public final static Property AccountId = new Property(1, Long.class, "accountId", false, "ACCOUNT_ID");
        public final static Property AccountName = new Property(2, String.class, "accountName", false, "ACCOUNT_NAME");
        public final static Property DisplayName = new Property(3, String.class, "displayName", false, "DISPLAY_NAME");
        public final static Property Color = new Property(4, String.class, "color", false, "COLOR");
        /**
         * ORDER is an SQL keyword; the double quotes around column names in createTable let it be
         * used as one.
         */
        public final static Property Order = new Property(5, int.class, "order", false, "ORDER");
        public final static Property Href = new Property(6, String.class, "href", false, "HREF");
        public final static Property CTag = new Property(7, String.class, "cTag", false, "C_TAG");
        public final static Property SyncToken = new Property(8, String.class, "syncToken", false, "SYNC_TOKEN");
        /**
         * Boolean properties such as this one are stored in INTEGER columns as 1 or 0.
         */
        public final static Property EventLoaded = new Property(9, boolean.class, "eventLoaded", false, "EVENT_LOADED");
        public final static Property Deleted = new Property(10, boolean.class, "deleted", false, "DELETED");
        public final static Property SyncVersion = new Property(11, long.class, "syncVersion", false, "SYNC_VERSION");
        public final static Property Modified = new Property(12, boolean.class, "modified", false, "MODIFIED");
        public final static Property ModifyAction = new Property(13, int.class, "modifyAction", false, "MODIFY_ACTION");
    }


    public CalCalendarDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }
    
    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the statement does nothing when the table already exists; without it,
        // creating an existing table makes execSQL fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns for primitive and required properties are NOT NULL; only COLOR, HREF, C_TAG and
        // SYNC_TOKEN accept NULL besides the id.
        db.execSQL("CREATE TABLE " + constraint + "\"CAL_CALENDAR\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"ACCOUNT_ID\" INTEGER NOT NULL ," + // 1: accountId
                "\"ACCOUNT_NAME\" TEXT NOT NULL ," + // 2: accountName
                "\"DISPLAY_NAME\" TEXT NOT NULL ," + // 3: displayName
                "\"COLOR\" TEXT," + // 4: color
                "\"ORDER\" INTEGER NOT NULL ," + // 5: order
                "\"HREF\" TEXT," + // 6: href
                "\"C_TAG\" TEXT," + // 7: cTag
                "\"SYNC_TOKEN\" TEXT," + // 8: syncToken
                "\"EVENT_LOADED\" INTEGER NOT NULL ," + // 9: eventLoaded
                "\"DELETED\" INTEGER NOT NULL ," + // 10: deleted
                "\"SYNC_VERSION\" INTEGER NOT NULL ," + // 11: syncVersion
                "\"MODIFIED\" INTEGER NOT NULL ," + // 12: modified
                "\"MODIFY_ACTION\" INTEGER NOT NULL );"); // 13: modifyAction
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists, dropping a table that does not exist is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CAL_CALENDAR\"";
        db.execSQL(sql);
    }

    /**
     * Bind indexes start at 1 in SQLite statements.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, CalCalendar entity) {
        // Clearing matters because the statement is reused: a null id, color, href, cTag or
        // syncToken is not bound, and clearing makes it go in as NULL rather than keep the
        // previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // accountId, accountName and displayName fill NOT NULL columns and are bound without a
        // null check, so they must be set before an insert or update.
        stmt.bindLong(2, entity.getAccountId());
        stmt.bindString(3, entity.getAccountName());
        stmt.bindString(4, entity.getDisplayName());
 
        String color = entity.getColor();
        if (color != null) {
            stmt.bindString(5, color);
        }
        stmt.bindLong(6, entity.getOrder());
 
        String href = entity.getHref();
        if (href != null) {
            stmt.bindString(7, href);
        }
 
        String cTag = entity.getCTag();
        if (cTag != null) {
            stmt.bindString(8, cTag);
        }
 
        String syncToken = entity.getSyncToken();
        if (syncToken != null) {
            stmt.bindString(9, syncToken);
        }
        // eventLoaded, deleted and modified are stored as 1 for true and 0 for false; syncVersion
        // and modifyAction are stored as given.
        stmt.bindLong(10, entity.isEventLoaded() ? 1L: 0L);
        stmt.bindLong(11, entity.isDeleted() ? 1L: 0L);
        stmt.bindLong(12, entity.getSyncVersion());
        stmt.bindLong(13, entity.isModified() ? 1L: 0L);
        stmt.bindLong(14, entity.getModifyAction());
    }

    /**
     * Same mapping as the SQLiteStatement overload, for greenDAO's statement wrapper; a change to
     * one must be made in the other.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, CalCalendar entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getAccountId());
        stmt.bindString(3, entity.getAccountName());
        stmt.bindString(4, entity.getDisplayName());
 
        String color = entity.getColor();
        if (color != null) {
            stmt.bindString(5, color);
        }
        stmt.bindLong(6, entity.getOrder());
 
        String href = entity.getHref();
        if (href != null) {
            stmt.bindString(7, href);
        }
 
        String cTag = entity.getCTag();
        if (cTag != null) {
            stmt.bindString(8, cTag);
        }
 
        String syncToken = entity.getSyncToken();
        if (syncToken != null) {
            stmt.bindString(9, syncToken);
        }
        stmt.bindLong(10, entity.isEventLoaded() ? 1L: 0L);
        stmt.bindLong(11, entity.isDeleted() ? 1L: 0L);
        stmt.bindLong(12, entity.getSyncVersion());
        stmt.bindLong(13, entity.isModified() ? 1L: 0L);
        stmt.bindLong(14, entity.getModifyAction());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so the same reader works
        // when other columns come first.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public CalCalendar readEntity(Cursor cursor, int offset) {
        // Nullable columns go through isNull so NULL comes back as null; a NULL id would otherwise
        // read as 0. Stored booleans read true for any nonzero value; for example a MODIFIED value
        // of 1 gives true.
        CalCalendar entity = new CalCalendar(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // accountId
            cursor.getString(offset + 2), // accountName
            cursor.getString(offset + 3), // displayName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // color
            cursor.getInt(offset + 5), // order
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // href
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // cTag
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // syncToken
            cursor.getShort(offset + 9) != 0, // eventLoaded
            cursor.getShort(offset + 10) != 0, // deleted
            cursor.getLong(offset + 11), // syncVersion
            cursor.getShort(offset + 12) != 0, // modified
            cursor.getInt(offset + 13) // modifyAction
        );
        return entity;
    }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(CalCalendar entity, long rowId) {
        // Receives the row id SQLite gave the new row and stores it in the entity, so later
        // updates and deletes address that row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(CalCalendar entity) {
        // A null entity yields a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    

    @Override
    public void readEntity(Cursor cursor, CalCalendar entity, int offset) {
        // Uses the same column mapping as the constructing readEntity, but overwrites every field
        // of an existing instance.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAccountId(cursor.getLong(offset + 1));
        entity.setAccountName(cursor.getString(offset + 2));
        entity.setDisplayName(cursor.getString(offset + 3));
        entity.setColor(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setOrder(cursor.getInt(offset + 5));
        entity.setHref(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCTag(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSyncToken(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setEventLoaded(cursor.getShort(offset + 9) != 0);
        entity.setDeleted(cursor.getShort(offset + 10) != 0);
        entity.setSyncVersion(cursor.getLong(offset + 11));
        entity.setModified(cursor.getShort(offset + 12) != 0);
        entity.setModifyAction(cursor.getInt(offset + 13));
    }

    @Override
    public boolean hasKey(CalCalendar entity) {
        // True once the entity has an id, whether it came from an insert or was set by the caller.
        return entity.getId() != null;
    }

}
