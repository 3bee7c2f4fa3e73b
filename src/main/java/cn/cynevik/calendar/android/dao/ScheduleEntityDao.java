/*
 * Persists Schedule objects in the SCHEDULE_ENTITY table through greenDAO's AbstractDao. Writes go
 * through bindValues, which fills a reused prepared statement in column order. Reads go through
 * readKey and the two readEntity methods, which take each column at the offset plus its ordinal
 * from Properties. The schema in createTable, the Properties ordinals, the bind indices and the
 * Schedule constructor's parameter order must all stay aligned, because nothing checks them
 * against one another. An insert hands the generated key back to the entity through
 * updateKeyAfterInsert.
 */
package cn.cynevik.calendar.android.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.cynevik.calendar.android.schedule.model.Schedule;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "SCHEDULE_ENTITY".
 * Schedule keeps the account sid in its title field and its creation time in syncTime; times are
 * epoch seconds.
 */
public class ScheduleEntityDao extends AbstractDao<Schedule, Long> {

    /**
     * This name must match the quoted table name in createTable and dropTable.
     */
    public static final String TABLENAME = "SCHEDULE_ENTITY";

    /**
     * Properties of entity Schedule and their column names. The ordinal is the column's position in
     * the table and in the cursor; the bind index is ordinal + 1.
     */
    public static class Properties {
        /**
         * The primary key is backed by the nullable Long scheduleId, so a new Schedule can be
         * inserted without an id.
         */
        public final static Property Id = new Property(0, Long.class, "scheduleId", true, "_id");
        public final static Property Sid = new Property(1, String.class, "title", false, "SID");
        public final static Property Content = new Property(2, String.class, "content", false, "CONTENT");
        /**
         * The COLOR column holds the int colorIndex, so queries on it compare numbers, not colour
         * strings.
         */
        public final static Property Color = new Property(3, int.class, "colorIndex", false, "COLOR");
        public final static Property AllDay = new Property(4, boolean.class, "allDay", false, "ALL_DAY");
        public final static Property StartTime = new Property(5, long.class, "startTime", false, "START_TIME");
        public final static Property EndTime = new Property(6, long.class, "endTime", false, "END_TIME");
        public final static Property RepeatType = new Property(7, int.class, "repeatType", false, "REPEAT_TYPE");
        public final static Property RemindType = new Property(8, int.class, "remindType", false, "REMIND_TYPE");
        public final static Property Location = new Property(9, String.class, "location", false, "LOCATION");
        public final static Property Description = new Property(10, String.class, "description", false, "DESCRIPTION");
        public final static Property CreateTime = new Property(11, long.class, "syncTime", false, "CREATE_TIME");
        public final static Property ModifyTime = new Property(12, long.class, "modifyTime", false, "MODIFY_TIME");
        /**
         * REPEAT_UNTIL is NOT NULL and comes from a primitive long, so every schedule stores some
         * value here, even one that never repeats.
         */
        public final static Property RepeatUntil = new Property(13, long.class, "repeatUntil", false, "REPEAT_UNTIL");
    }

    public ScheduleEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists, running this against a database that already has the table is a no-op
        // instead of an error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Only _id, SID, CONTENT, LOCATION and DESCRIPTION accept NULL. Every other column is NOT
        // NULL and is bound from a primitive getter.
        db.execSQL("CREATE TABLE " + constraint + "\"SCHEDULE_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: scheduleId
                "\"SID\" TEXT ," + // 1: title
                "\"CONTENT\" TEXT ," + // 2: content
                "\"COLOR\" INTEGER NOT NULL ," + // 3: colorIndex
                "\"ALL_DAY\" INTEGER NOT NULL ," + // 4: allDay
                "\"START_TIME\" INTEGER NOT NULL ," + // 5: startTime
                "\"END_TIME\" INTEGER NOT NULL ," + // 6: endTime
                "\"REPEAT_TYPE\" INTEGER NOT NULL ," + // 7: repeatType
                "\"REMIND_TYPE\" INTEGER NOT NULL ," + // 8: remindType
                "\"LOCATION\" TEXT ," + // 9: location
                "\"DESCRIPTION\" TEXT ," + // 10: description
                "\"CREATE_TIME\" INTEGER NOT NULL ," + // 11: syncTime
                "\"MODIFY_TIME\" INTEGER NOT NULL ," + // 12: modifyTime
                "\"REPEAT_UNTIL\" INTEGER NOT NULL );"); // 13: repeatUntil
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SCHEDULE_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Schedule entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Schedule entity) {
        // The statement is cached and reused. Without clearing, a null title or location skipped
        // below would keep the value bound for the previous schedule.
        stmt.clearBindings();

        Long scheduleId = entity.getScheduleId();
        // If scheduleId is null, _id stays NULL and AUTOINCREMENT assigns the next key.
        if (scheduleId != null) {
            stmt.bindLong(1, scheduleId);
        }
        String title = entity.getTitle();
        // Null strings are skipped rather than bound. After clearBindings they reach the nullable
        // TEXT column as NULL.
        if (title != null) {
            stmt.bindString(2, title);
        }
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
        // Primitive fields are bound unconditionally, matching their NOT NULL columns.
        stmt.bindLong(4, entity.getColorIndex());
        // allDay is stored as 1 or 0.
        stmt.bindLong(5, entity.isAllDay() ? 1L : 0L);
        stmt.bindLong(6, entity.getStartTime());
        stmt.bindLong(7, entity.getEndTime());
        stmt.bindLong(8, entity.getRepeatType());
        stmt.bindLong(9, entity.getRemindType());
        String location = entity.getLocation();
        if (location != null) {
            stmt.bindString(10, location);
        }
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(11, description);
        }
        // Bind indices 12 to 14 are ordinals 11 to 13 plus one, that is CREATE_TIME, MODIFY_TIME
        // and REPEAT_UNTIL.
        stmt.bindLong(12, entity.getSyncTime());
        stmt.bindLong(13, entity.getModifyTime());
        stmt.bindLong(14, entity.getRepeatUntil());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column 0 is the key. NULL maps to null so that an unsaved row is not mistaken for id 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Schedule readEntity(Cursor cursor, int offset) {
        // All fourteen columns are passed by position, so the constructor's parameters must follow
        // ordinals 0 to 13. Swapping two longs such as startTime and endTime would still compile
        // and quietly mix them up.
        Schedule entity = new Schedule( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.getInt(offset + 3),
                cursor.getShort(offset + 4) != 0,
                cursor.getLong(offset + 5),
                cursor.getLong(offset + 6),
                cursor.getInt(offset + 7),
                cursor.getInt(offset + 8),
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9),
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10),
                cursor.getLong(offset + 11),
                cursor.getLong(offset + 12),
                cursor.getLong(offset + 13)
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Schedule entity, int offset) {
        // Fills an existing instance in place, using the same offsets as the constructor path
        // above.
        entity.setScheduleId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setColorIndex(cursor.getInt(offset + 3));
        // Any non-zero ALL_DAY value reads as true.
        entity.setAllDay(cursor.getShort(offset + 4) != 0);
        entity.setStartTime(cursor.getLong(offset + 5));
        entity.setEndTime(cursor.getLong(offset + 6));
        entity.setRepeatType(cursor.getInt(offset + 7));
        entity.setRemindType(cursor.getInt(offset + 8));
        entity.setLocation(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setDescription(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setSyncTime(cursor.getLong(offset + 11));
        entity.setModifyTime(cursor.getLong(offset + 12));
        entity.setRepeatUntil(cursor.getLong(offset + 13));
    }

    @Override
    protected final Long updateKeyAfterInsert(Schedule entity, long rowId) {
        // Copies the SQLite row id into scheduleId, so hasKey turns true and later saves update
        // this row.
        entity.setScheduleId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Schedule entity) {
        // Returns null for a null entity. hasKey, by contrast, requires a non-null argument.
        if (entity != null) {
            return entity.getScheduleId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Schedule entity) {
        // Drives greenDAO's choice between insert and update in save.
        return entity.getScheduleId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Always true, which lets greenDAO set the generated key on the entity after an insert.
        return true;
    }

}
