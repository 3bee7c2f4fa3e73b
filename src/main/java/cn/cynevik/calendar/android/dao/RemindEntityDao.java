/*
 * Persists Reminder objects in one SQLite table through greenDAO's AbstractDao. bindValues writes
 * a reminder's thirteen fields into a compiled statement by position, readKey and the two
 * readEntity methods read them back from a cursor, and updateKeyAfterInsert copies the generated
 * id into reminderId after an insert. The column order in Properties, createTable, the bind
 * indexes and the cursor offsets must stay in step. No session is kept or attached to loaded
 * reminders.
 */
package cn.cynevik.calendar.android.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.cynevik.calendar.android.reminder.model.Reminder;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "REMIND_ENTITY".
 * Reminder keeps the account sid in its title field, the shown title in dayLabel and the sticky
 * flag in enabled; CONTENT_TIME is the date in epoch seconds.
 */
public class RemindEntityDao extends AbstractDao<Reminder, Long> {

    /**
     * Must match the quoted table name in the createTable and dropTable SQL.
     */
    public static final String TABLENAME = "REMIND_ENTITY";

    /**
     * Properties of entity Reminder and their column names. The ordinal is the column's position in
     * the table and in the cursor; the bind index is ordinal + 1.
     */
    public static class Properties {
        /**
         * For example, Sticky has ordinal 8, so bindValues writes isEnabled() at index 9 and
         * readEntity passes offset + 8 to setEnabled.
         */
        public final static Property Id = new Property(0, Long.class, "reminderId", true, "_id");
        public final static Property Sid = new Property(1, String.class, "title", false, "SID");
        public final static Property Title = new Property(2, String.class, "dayLabel", false, "TITLE");
        public final static Property Content = new Property(3, String.class, "note", false, "CONTENT");
        public final static Property ContentTime = new Property(4, long.class, "timeSec", false, "CONTENT_TIME");
        public final static Property AllDay = new Property(5, boolean.class, "allDay", false, "ALL_DAY");
        public final static Property RepeatType = new Property(6, int.class, "repeatType", false, "REPEAT_TYPE");
        public final static Property RepeatRule = new Property(7, String.class, "repeatRule", false, "REPEAT_RULE");
        public final static Property Sticky = new Property(8, boolean.class, "enabled", false, "STICKY");
        public final static Property CreateTime = new Property(9, long.class, "createdTime", false, "CREATE_TIME");
        public final static Property UpdateTime = new Property(10, long.class, "updatedTime", false, "UPDATE_TIME");
        public final static Property Status = new Property(11, int.class, "status", false, "STATUS");
        public final static Property PastMode = new Property(12, int.class, "pastMode", false, "PAST_MODE");
    }

    /**
     * Passes the session only to the superclass; reminders are never handed a session.
     */
    public RemindEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Only _id and the four TEXT columns SID, TITLE, CONTENT and REPEAT_RULE may be NULL;
        // every other column is NOT NULL and always bound.
        db.execSQL("CREATE TABLE " + constraint + "\"REMIND_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: reminderId
                "\"SID\" TEXT ," + // 1: title
                "\"TITLE\" TEXT ," + // 2: dayLabel
                "\"CONTENT\" TEXT ," + // 3: note
                "\"CONTENT_TIME\" INTEGER NOT NULL ," + // 4: timeSec
                "\"ALL_DAY\" INTEGER NOT NULL ," + // 5: allDay
                "\"REPEAT_TYPE\" INTEGER NOT NULL ," + // 6: repeatType
                "\"REPEAT_RULE\" TEXT ," + // 7: repeatRule
                "\"STICKY\" INTEGER NOT NULL ," + // 8: enabled
                "\"CREATE_TIME\" INTEGER NOT NULL ," + // 9: createdTime
                "\"UPDATE_TIME\" INTEGER NOT NULL ," + // 10: updatedTime
                "\"STATUS\" INTEGER NOT NULL ," + // 11: status
                "\"PAST_MODE\" INTEGER NOT NULL );"); // 12: pastMode
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping an absent table raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"REMIND_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Reminder entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Reminder entity) {
        // Cleared so that a reused statement keeps nothing from the previous reminder; any index
        // skipped below is stored as NULL.
        stmt.clearBindings();

        // A new reminder without an id leaves index 1 unbound, so SQLite assigns _id on insert.
        Long reminderId = entity.getReminderId();
        if (reminderId != null) {
            stmt.bindLong(1, reminderId);
        }
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
        String dayLabel = entity.getDayLabel();
        if (dayLabel != null) {
            stmt.bindString(3, dayLabel);
        }
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(4, note);
        }
        // timeSec, the repeat type, the times, status and pastMode are primitives and are always
        // bound, matching their NOT NULL columns.
        stmt.bindLong(5, entity.getTimeSec());
        // Booleans are stored as 1 or 0; when read back, any non-zero value counts as true.
        stmt.bindLong(6, entity.isAllDay() ? 1L : 0L);
        stmt.bindLong(7, entity.getRepeatType());
        // repeatRule is the one nullable value among the later columns, so a reminder without a
        // rule keeps REPEAT_RULE NULL.
        String repeatRule = entity.getRepeatRule();
        if (repeatRule != null) {
            stmt.bindString(8, repeatRule);
        }
        stmt.bindLong(9, entity.isEnabled() ? 1L : 0L);
        stmt.bindLong(10, entity.getCreatedTime());
        stmt.bindLong(11, entity.getUpdatedTime());
        stmt.bindLong(12, entity.getStatus());
        stmt.bindLong(13, entity.getPastMode());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor; a NULL _id gives null rather
        // than a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Reminder readEntity(Cursor cursor, int offset) {
        // Argument order must match both the column order and the Reminder constructor; only the
        // nullable columns are checked with isNull.
        Reminder entity = new Reminder( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
                cursor.getLong(offset + 4),
                cursor.getShort(offset + 5) != 0,
                cursor.getInt(offset + 6),
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7),
                cursor.getShort(offset + 8) != 0,
                cursor.getLong(offset + 9),
                cursor.getLong(offset + 10),
                cursor.getInt(offset + 11),
                cursor.getInt(offset + 12)
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Reminder entity, int offset) {
        // Refills an existing reminder in place and sets every field, so no earlier value
        // survives.
        entity.setReminderId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDayLabel(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNote(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTimeSec(cursor.getLong(offset + 4));
        entity.setAllDay(cursor.getShort(offset + 5) != 0);
        entity.setRepeatType(cursor.getInt(offset + 6));
        entity.setRepeatRule(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setEnabled(cursor.getShort(offset + 8) != 0);
        entity.setCreatedTime(cursor.getLong(offset + 9));
        entity.setUpdatedTime(cursor.getLong(offset + 10));
        entity.setStatus(cursor.getInt(offset + 11));
        entity.setPastMode(cursor.getInt(offset + 12));
    }

    @Override
    protected final Long updateKeyAfterInsert(Reminder entity, long rowId) {
        // Stores the generated id, so hasKey becomes true and later updates target this row.
        entity.setReminderId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Reminder entity) {
        // Handles a null reminder without an exception, unlike hasKey, which needs a non-null
        // entity.
        if (entity != null) {
            return entity.getReminderId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Reminder entity) {
        return entity.getReminderId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the library write the generated id back through updateKeyAfterInsert
        // after an insert.
        return true;
    }

}
