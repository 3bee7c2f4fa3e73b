/*
 * Persists SubscriptionEvent objects in the eight-column SUBSCRIPT_ITEM_EVENT_ENTITY table through
 * greenDAO. bindValues writes each getter at bind index ordinal + 1, and both readEntity methods
 * read column offset + ordinal back into the entity. The Properties ordinals, the createTable
 * column order, the bind indices and the SubscriptionEvent constructor's parameter order form one
 * mapping that must change as a whole. Inserts take their key from AUTOINCREMENT, and
 * updateKeyAfterInsert copies it onto the entity.
 */
package cn.cynevik.calendar.android.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.cynevik.calendar.android.subscription.model.SubscriptionEvent;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "SUBSCRIPT_ITEM_EVENT_ENTITY".
 * SubscriptionEvent keeps the account sid in name, the subscription item id in type and the event
 * text in location; TIME is epoch seconds.
 */
public class SubscriptItemEventEntityDao extends AbstractDao<SubscriptionEvent, Long> {

    public static final String TABLENAME = "SUBSCRIPT_ITEM_EVENT_ENTITY";

    /**
     * Properties of entity SubscriptionEvent and their column names. The ordinal is the column's position in
     * the table and in the cursor; the bind index is ordinal + 1.
     */
    public static class Properties {
        /**
         * The key is the nullable Long id. A null id means the event has not been inserted yet.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Sid = new Property(1, String.class, "name", false, "SID");
        public final static Property ItemId = new Property(2, int.class, "type", false, "ITEM_ID");
        /**
         * The TIME column is backed by the long timestamp property.
         */
        public final static Property Time = new Property(3, long.class, "timestamp", false, "TIME");
        public final static Property Event = new Property(4, String.class, "location", false, "EVENT");
        /**
         * The COMMENT column is backed by the nullable note property.
         */
        public final static Property Comment = new Property(5, String.class, "note", false, "COMMENT");
        /**
         * REMIND_TIME and REMINDER_COUNT are NOT NULL primitives, so every event stores a number
         * for both, whether or not a reminder is set.
         */
        public final static Property RemindTime = new Property(6, long.class, "remindTime", false, "REMIND_TIME");
        public final static Property ReminderCount = new Property(7, int.class, "reminderCount", false, "REMINDER_COUNT");
    }

    public SubscriptItemEventEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists, the statement is harmless when the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Only _id, SID, EVENT and COMMENT may hold NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"SUBSCRIPT_ITEM_EVENT_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SID\" TEXT ," + // 1: name
                "\"ITEM_ID\" INTEGER NOT NULL ," + // 2: type
                "\"TIME\" INTEGER NOT NULL ," + // 3: timestamp
                "\"EVENT\" TEXT ," + // 4: location
                "\"COMMENT\" TEXT ," + // 5: note
                "\"REMIND_TIME\" INTEGER NOT NULL ," + // 6: remindTime
                "\"REMINDER_COUNT\" INTEGER NOT NULL );"); // 7: reminderCount
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SUBSCRIPT_ITEM_EVENT_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SubscriptionEvent entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SubscriptionEvent entity) {
        // Clears the previous event's values so that skipped null strings bind as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // An unset id leaves _id NULL for AUTOINCREMENT to fill.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String name = entity.getName();
        // Optional strings are bound only when non-null.
        if (name != null) {
            stmt.bindString(2, name);
        }
        // type and timestamp go to indices 3 and 4, that is ordinals 2 and 3 plus one.
        stmt.bindLong(3, entity.getType());
        stmt.bindLong(4, entity.getTimestamp());
        String location = entity.getLocation();
        if (location != null) {
            stmt.bindString(5, location);
        }
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(6, note);
        }
        // The reminder fields are always bound, matching their NOT NULL columns.
        stmt.bindLong(7, entity.getRemindTime());
        stmt.bindLong(8, entity.getReminderCount());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is at column 0. NULL returns null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public SubscriptionEvent readEntity(Cursor cursor, int offset) {
        // Arguments follow ordinals 0 to 7 by position. Reordering constructor parameters of the
        // same type would compile but store values in the wrong fields.
        SubscriptionEvent entity = new SubscriptionEvent( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.getInt(offset + 2),
                cursor.getLong(offset + 3),
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
                cursor.getLong(offset + 6),
                cursor.getInt(offset + 7)
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SubscriptionEvent entity, int offset) {
        // Same mapping as the constructor path, applied to an existing instance.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.getInt(offset + 2));
        entity.setTimestamp(cursor.getLong(offset + 3));
        entity.setLocation(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setNote(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setRemindTime(cursor.getLong(offset + 6));
        entity.setReminderCount(cursor.getInt(offset + 7));
    }

    @Override
    protected final Long updateKeyAfterInsert(SubscriptionEvent entity, long rowId) {
        // Sets the new row id on the event, after which hasKey returns true.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(SubscriptionEvent entity) {
        // Null-safe for the entity, unlike hasKey.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SubscriptionEvent entity) {
        // Decides insert versus update in greenDAO's save. The entity must not be null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Always true, so greenDAO may set the generated key on the entity after an insert.
        return true;
    }

}
