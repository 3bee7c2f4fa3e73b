/*
 * Maps EventReminder objects to rows of the quoted "EventReminder" SQLite table for greenDAO's
 * AbstractDao. Properties gives each column its ordinal, Java type and column name; createTable
 * builds the matching schema; the two bindValues overloads write an entity's fields into an insert
 * or update statement; the readEntity overloads and readKey rebuild values from a cursor starting
 * at a given column offset. The _id column is the key: an entity with a null id leaves that
 * parameter NULL so SQLite assigns a new AUTOINCREMENT key, and updateKeyAfterInsert stores it
 * back on the entity. Column order in Properties, createTable, bindValues and readEntity must stay
 * identical.
 */
package cn.cynevik.calendar.android.dao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.cynevik.calendar.android.notice.entity.EventReminder;

public class EventReminderDao extends AbstractDao<EventReminder, Long> {

    /**
     * Must match the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "EventReminder";

    /**
     * Properties of entity EventReminder.<br/>
     * Can be used for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal equals the column's cursor offset in readEntity and is one less than its
         * 1-based bind index, e.g. Trigger has ordinal 7, is bound at index 8 and read at offset +
         * 7.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ServerId = new Property(1, long.class, "serverId", false, "SERVER_ID");
        public final static Property SpaceId = new Property(2, long.class, "spaceId", false, "SPACE_ID");
        public final static Property UserId = new Property(3, int.class, "userId", false, "USER_ID");
        public final static Property ModuleId = new Property(4, int.class, "moduleId", false, "MODULE_ID");
        public final static Property EventId = new Property(5, long.class, "eventId", false, "EVENT_ID");
        public final static Property LocalEventId = new Property(6, long.class, "localEventId", false, "LOCAL_EVENT_ID");
        /**
         * Besides Id, Trigger and Extras are the only nullable columns (TEXT without NOT NULL);
         * every other column is a primitive backed by an INTEGER NOT NULL column.
         */
        public final static Property Trigger = new Property(7, String.class, "trigger", false, "TRIGGER");
        public final static Property Enabled = new Property(8, int.class, "enabled", false, "ENABLED");
        public final static Property Extras = new Property(9, String.class, "extras", false, "EXTRAS");
        public final static Property ModifyId = new Property(10, long.class, "modifyId", false, "MODIFY_ID");
        public final static Property Modified = new Property(11, int.class, "modified", false, "MODIFIED");
        public final static Property ModifiedOn = new Property(12, long.class, "modifiedOn", false, "MODIFIED_ON");
        public final static Property CreatedOn = new Property(13, long.class, "createdOn", false, "CREATED_ON");
        public final static Property UpdatedOn = new Property(14, long.class, "updatedOn", false, "UPDATED_ON");
        public final static Property Deleted = new Property(15, int.class, "deleted", false, "DELETED");
        public final static Property DeletedOn = new Property(16, long.class, "deletedOn", false, "DELETED_ON");
    }

    public EventReminderDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the call can be repeated on a database that already has the table;
        // with false, SQLite fails if the table is present.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"EventReminder\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SERVER_ID\" INTEGER NOT NULL ," + // 1: serverId
                "\"SPACE_ID\" INTEGER NOT NULL ," + // 2: spaceId
                "\"USER_ID\" INTEGER NOT NULL ," + // 3: userId
                "\"MODULE_ID\" INTEGER NOT NULL ," + // 4: moduleId
                "\"EVENT_ID\" INTEGER NOT NULL ," + // 5: eventId
                "\"LOCAL_EVENT_ID\" INTEGER NOT NULL ," + // 6: localEventId
                "\"TRIGGER\" TEXT," + // 7: trigger
                "\"ENABLED\" INTEGER NOT NULL ," + // 8: enabled
                "\"EXTRAS\" TEXT," + // 9: extras
                "\"MODIFY_ID\" INTEGER NOT NULL ," + // 10: modifyId
                "\"MODIFIED\" INTEGER NOT NULL ," + // 11: modified
                "\"MODIFIED_ON\" INTEGER NOT NULL ," + // 12: modifiedOn
                "\"CREATED_ON\" INTEGER NOT NULL ," + // 13: createdOn
                "\"UPDATED_ON\" INTEGER NOT NULL ," + // 14: updatedOn
                "\"DELETED\" INTEGER NOT NULL ," + // 15: deleted
                "\"DELETED_ON\" INTEGER NOT NULL );"); // 16: deletedOn
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, SQLite fails if the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EventReminder\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, EventReminder entity) {
        // Resets every parameter to NULL so that id, trigger or extras left over from a previous
        // entity on a reused statement are not written when this entity's value is null.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, and SQLite then picks the next AUTOINCREMENT key for
        // the inserted row.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bind index is ordinal + 1, e.g. serverId (ordinal 1) goes to index 2; int getters such
        // as getUserId widen to long for bindLong.
        stmt.bindLong(2, entity.getServerId());
        stmt.bindLong(3, entity.getSpaceId());
        stmt.bindLong(4, entity.getUserId());
        stmt.bindLong(5, entity.getModuleId());
        stmt.bindLong(6, entity.getEventId());
        stmt.bindLong(7, entity.getLocalEventId());

        String trigger = entity.getTrigger();
        // A null trigger stays unbound and is stored as NULL, which the TEXT column allows; extras
        // below works the same way.
        if (trigger != null) {
            stmt.bindString(8, trigger);
        }
        stmt.bindLong(9, entity.getEnabled());

        String extras = entity.getExtras();
        if (extras != null) {
            stmt.bindString(10, extras);
        }
        stmt.bindLong(11, entity.getModifyId());
        stmt.bindLong(12, entity.getModified());
        stmt.bindLong(13, entity.getModifiedOn());
        stmt.bindLong(14, entity.getCreatedOn());
        stmt.bindLong(15, entity.getUpdatedOn());
        stmt.bindLong(16, entity.getDeleted());
        stmt.bindLong(17, entity.getDeletedOn());
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, EventReminder entity) {
        // Same binding through greenDAO's Database abstraction instead of the Android statement;
        // both overloads must change together or inserts on the two paths will store different
        // columns.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getServerId());
        stmt.bindLong(3, entity.getSpaceId());
        stmt.bindLong(4, entity.getUserId());
        stmt.bindLong(5, entity.getModuleId());
        stmt.bindLong(6, entity.getEventId());
        stmt.bindLong(7, entity.getLocalEventId());

        String trigger = entity.getTrigger();
        if (trigger != null) {
            stmt.bindString(8, trigger);
        }
        stmt.bindLong(9, entity.getEnabled());

        String extras = entity.getExtras();
        if (extras != null) {
            stmt.bindString(10, extras);
        }
        stmt.bindLong(11, entity.getModifyId());
        stmt.bindLong(12, entity.getModified());
        stmt.bindLong(13, entity.getModifiedOn());
        stmt.bindLong(14, entity.getCreatedOn());
        stmt.bindLong(15, entity.getUpdatedOn());
        stmt.bindLong(16, entity.getDeleted());
        stmt.bindLong(17, entity.getDeletedOn());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns begin; the key is at offset + 0
        // and a NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public EventReminder readEntity(Cursor cursor, int offset) {
        // Reads columns offset + 0 through offset + 16 in Properties order; only id, trigger and
        // extras are null-checked because the others come from NOT NULL columns.
        EventReminder entity = new EventReminder(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getLong(offset + 1), // serverId
                cursor.getLong(offset + 2), // spaceId
                cursor.getInt(offset + 3), // userId
                cursor.getInt(offset + 4), // moduleId
                cursor.getLong(offset + 5), // eventId
                cursor.getLong(offset + 6), // localEventId
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // trigger
                cursor.getInt(offset + 8), // enabled
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // extras
                cursor.getLong(offset + 10), // modifyId
                cursor.getInt(offset + 11), // modified
                cursor.getLong(offset + 12), // modifiedOn
                cursor.getLong(offset + 13), // createdOn
                cursor.getLong(offset + 14), // updatedOn
                cursor.getInt(offset + 15), // deleted
                cursor.getLong(offset + 16) // deletedOn
        );
        return entity;
    }

    @Override
    protected final Long updateKeyAfterInsert(EventReminder entity, long rowId) {
        // Copies the row id from the insert into the entity, so later updates and deletes by key
        // address this row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(EventReminder entity) {
        // A null entity yields a null key instead of an exception; hasKey below has no such check.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets AbstractDao refresh an existing object in place through the
        // three-argument readEntity.
        return true;
    }

    @Override
    public void readEntity(Cursor cursor, EventReminder entity, int offset) {
        // Same offsets and null checks as the constructor-based readEntity, but overwrites the
        // fields of an existing object.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setServerId(cursor.getLong(offset + 1));
        entity.setSpaceId(cursor.getLong(offset + 2));
        entity.setUserId(cursor.getInt(offset + 3));
        entity.setModuleId(cursor.getInt(offset + 4));
        entity.setEventId(cursor.getLong(offset + 5));
        entity.setLocalEventId(cursor.getLong(offset + 6));
        entity.setTrigger(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setEnabled(cursor.getInt(offset + 8));
        entity.setExtras(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setModifyId(cursor.getLong(offset + 10));
        entity.setModified(cursor.getInt(offset + 11));
        entity.setModifiedOn(cursor.getLong(offset + 12));
        entity.setCreatedOn(cursor.getLong(offset + 13));
        entity.setUpdatedOn(cursor.getLong(offset + 14));
        entity.setDeleted(cursor.getInt(offset + 15));
        entity.setDeletedOn(cursor.getLong(offset + 16));
    }

    @Override
    public boolean hasKey(EventReminder entity) {
        // An entity that has not been inserted still has a null id, so this is false until
        // updateKeyAfterInsert runs.
        return entity.getId() != null;
    }

}
