/*
 * Maps CalAccount objects to rows of the CAL_ACCOUNT SQLite table for greenDAO's AbstractDao.
 * AbstractDao calls these hooks to create the table, bind an entity into insert and update
 * statements, and build or refresh entities from query cursors. The row id is the entity key: a
 * null id is left unbound so SQLite assigns one, and updateKeyAfterInsert writes it back into the
 * entity. Account, password and server are required; principal and calendarHome may be null.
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

import cn.cynevik.caldav.entity.CalAccount;




/**
 * DAO for table "CAL_ACCOUNT".
*/
public class CalAccountDao extends AbstractDao<CalAccount, Long> {

    /**
     * Same name that createTable and dropTable use in their SQL.
     */
    public static final String TABLENAME = "CAL_ACCOUNT";

    /**
     * Properties of entity CalAccount.
    */
    public static class Properties {
        /**
         * The first Property argument is the column position. It must match the column order in
         * createTable, the cursor offsets in H, and the bind indexes in d and e (position + 1).
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Account = new Property(1, String.class, "account", false, "ACCOUNT");
        public final static Property Password = new Property(2, String.class, "password", false, "PASSWORD");
        public final static Property Server = new Property(3, String.class, "server", false, "SERVER");
        public final static Property Principal = new Property(4, String.class, "principal", false, "PRINCIPAL");
        public final static Property CalendarHome = new Property(5, String.class, "calendarHome", false, "CALENDAR_HOME");
        /**
         * Boolean properties are stored in INTEGER columns as 1 or 0.
         */
        public final static Property Bounded = new Property(6, boolean.class, "bounded", false, "BOUNDED");
        public final static Property Deleted = new Property(7, boolean.class, "deleted", false, "DELETED");
        /**
         * A primitive long, so its column is NOT NULL and always bound.
         */
        public final static Property LastSyncTime = new Property(8, long.class, "lastSyncTime", false, "LAST_SYNC_TIME");
    }


    public CalAccountDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }
    
    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the statement does nothing when the table already exists; without it,
        // creating a table that exists makes execSQL fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite hand out ids larger than any it has used before, so ids of
        // deleted rows are not reused.
        db.execSQL("CREATE TABLE " + constraint + "\"CAL_ACCOUNT\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"ACCOUNT\" TEXT NOT NULL ," + // 1: account
                "\"PASSWORD\" TEXT NOT NULL ," + // 2: password
                "\"SERVER\" TEXT NOT NULL ," + // 3: server
                "\"PRINCIPAL\" TEXT," + // 4: principal
                "\"CALENDAR_HOME\" TEXT," + // 5: calendarHome
                "\"BOUNDED\" INTEGER NOT NULL ," + // 6: bounded
                "\"DELETED\" INTEGER NOT NULL ," + // 7: deleted
                "\"LAST_SYNC_TIME\" INTEGER NOT NULL );"); // 8: lastSyncTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists, dropping a table that does not exist is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CAL_ACCOUNT\"";
        db.execSQL(sql);
    }

    /**
     * Bind indexes start at 1 in SQLite statements.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, CalAccount entity) {
        // Clearing matters because the statement is reused: a null id, principal or calendarHome
        // is simply not bound, and clearing makes it go in as NULL instead of the previous
        // entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Account, password and server fill NOT NULL columns and are bound without a null check,
        // so they must be set before an insert or update.
        stmt.bindString(2, entity.getAccount());
        stmt.bindString(3, entity.getPassword());
        stmt.bindString(4, entity.getServer());
 
        String principal = entity.getPrincipal();
        if (principal != null) {
            stmt.bindString(5, principal);
        }
 
        String calendarHome = entity.getCalendarHome();
        if (calendarHome != null) {
            stmt.bindString(6, calendarHome);
        }
        // true is stored as 1 and false as 0.
        stmt.bindLong(7, entity.isBounded() ? 1L: 0L);
        stmt.bindLong(8, entity.isDeleted() ? 1L: 0L);
        stmt.bindLong(9, entity.getLastSyncTime());
    }

    /**
     * Same mapping as the SQLiteStatement overload, for greenDAO's statement wrapper; a change to
     * one must be made in the other.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, CalAccount entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getAccount());
        stmt.bindString(3, entity.getPassword());
        stmt.bindString(4, entity.getServer());
 
        String principal = entity.getPrincipal();
        if (principal != null) {
            stmt.bindString(5, principal);
        }
 
        String calendarHome = entity.getCalendarHome();
        if (calendarHome != null) {
            stmt.bindString(6, calendarHome);
        }
        stmt.bindLong(7, entity.isBounded() ? 1L: 0L);
        stmt.bindLong(8, entity.isDeleted() ? 1L: 0L);
        stmt.bindLong(9, entity.getLastSyncTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so the same reader works
        // when other columns come first.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public CalAccount readEntity(Cursor cursor, int offset) {
        // The id goes through isNull so a NULL id stays null rather than reading as 0; a stored
        // boolean reads as true for any nonzero value.
        CalAccount entity = new CalAccount(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // account
            cursor.getString(offset + 2), // password
            cursor.getString(offset + 3), // server
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // principal
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // calendarHome
            cursor.getShort(offset + 6) != 0, // bounded
            cursor.getShort(offset + 7) != 0, // deleted
            cursor.getLong(offset + 8) // lastSyncTime
        );
        return entity;
    }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(CalAccount entity, long rowId) {
        // Receives the row id SQLite gave the new row and stores it in the entity, so later
        // updates and deletes address that row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(CalAccount entity) {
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
    public void readEntity(Cursor cursor, CalAccount entity, int offset) {
        // Uses the same column mapping as the constructing readEntity, but writes the values into
        // an existing instance.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAccount(cursor.getString(offset + 1));
        entity.setPassword(cursor.getString(offset + 2));
        entity.setServer(cursor.getString(offset + 3));
        entity.setPrincipal(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCalendarHome(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setBounded(cursor.getShort(offset + 6) != 0);
        entity.setDeleted(cursor.getShort(offset + 7) != 0);
        entity.setLastSyncTime(cursor.getLong(offset + 8));
    }

    @Override
    public boolean hasKey(CalAccount entity) {
        // True once the entity has an id, whether it came from an insert or was set by the caller.
        return entity.getId() != null;
    }

}
