/*
 * Maps PhysiologyCalendarRecord objects to rows of the PHYSIOLOGY_CALENDAR_RECORD SQLite table
 * through greenDAO's AbstractDao, with Properties, createTable, bindValues and readEntity sharing
 * one column order. Booleans are stored as INTEGER 1 or 0 and read back as nonzero tests, weight
 * is a REAL and the mood text is the only nullable column besides the key. A null id lets SQLite
 * assign an AUTOINCREMENT key, which updateKeyAfterInsert then writes back to the entity.
 */
package cn.cynevik.calendar.android.dao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;


import cn.cynevik.calendar.android.calendar.physiology.PhysiologyCalendarRecord;

public class PhysiologyCalendarRecordDao extends AbstractDao<PhysiologyCalendarRecord, Long> {

    /**
     * Must match the quoted table name in createTable and dropTable.
     */
    public static final String TABLENAME = "PHYSIOLOGY_CALENDAR_RECORD";

    /**
     * Properties of entity PhysiologyCalendarRecord.<br/>
     * Can be used for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, long.class, "userId", false, "USER_ID");
        public final static Property DateTimestamp = new Property(2, long.class, "dateTimestamp", false, "DATE_TIMESTAMP");
        /**
         * The three boolean properties live in INTEGER NOT NULL columns; bindValues writes 1 or 0
         * and readEntity converts back with a nonzero test.
         */
        public final static Property MenstrualStart = new Property(3, boolean.class, "menstrualStart", false, "MENSTRUAL_START");
        public final static Property MenstrualEnd = new Property(4, boolean.class, "menstrualEnd", false, "MENSTRUAL_END");
        public final static Property Ovulate = new Property(5, boolean.class, "ovulate", false, "OVULATE");
        /**
         * Only nullable column besides Id, declared as TEXT without NOT NULL.
         */
        public final static Property MoodRecord = new Property(6, String.class, "moodRecord", false, "MOOD_RECORD");
        /**
         * Stored as REAL NOT NULL and bound with bindDouble, so a double always has a value to
         * write.
         */
        public final static Property WeightRecord = new Property(7, double.class, "weightRecord", false, "WEIGHT_RECORD");
    }

    public PhysiologyCalendarRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }


    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"PHYSIOLOGY_CALENDAR_RECORD\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_ID\" INTEGER NOT NULL ," + // 1: userId
                "\"DATE_TIMESTAMP\" INTEGER NOT NULL ," + // 2: dateTimestamp
                "\"MENSTRUAL_START\" INTEGER NOT NULL ," + // 3: menstrualStart
                "\"MENSTRUAL_END\" INTEGER NOT NULL ," + // 4: menstrualEnd
                "\"OVULATE\" INTEGER NOT NULL ," + // 5: ovulate
                "\"MOOD_RECORD\" TEXT," + // 6: moodRecord
                "\"WEIGHT_RECORD\" REAL NOT NULL );"); // 7: weightRecord
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PHYSIOLOGY_CALENDAR_RECORD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PhysiologyCalendarRecord entity) {
        // Clears earlier parameters so a null id or mood from this entity is stored as NULL rather
        // than a reused statement's previous value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getUserId());
        stmt.bindLong(3, entity.getDateTimestamp());
        // true becomes 1 and false 0 at bind indexes 4 to 6, one above the ordinals 3 to 5.
        stmt.bindLong(4, entity.isMenstrualStart() ? 1L : 0L);
        stmt.bindLong(5, entity.isMenstrualEnd() ? 1L : 0L);
        stmt.bindLong(6, entity.isOvulate() ? 1L : 0L);

        String moodRecord = entity.getMoodRecord();
        // A null mood stays NULL after clearBindings.
        if (moodRecord != null) {
            stmt.bindString(7, moodRecord);
        }
        stmt.bindDouble(8, entity.getWeightRecord());
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PhysiologyCalendarRecord entity) {
        // Mirrors the SQLiteStatement overload for greenDAO's DatabaseStatement; keep both in
        // step.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getUserId());
        stmt.bindLong(3, entity.getDateTimestamp());
        stmt.bindLong(4, entity.isMenstrualStart() ? 1L : 0L);
        stmt.bindLong(5, entity.isMenstrualEnd() ? 1L : 0L);
        stmt.bindLong(6, entity.isOvulate() ? 1L : 0L);

        String moodRecord = entity.getMoodRecord();
        if (moodRecord != null) {
            stmt.bindString(7, moodRecord);
        }
        stmt.bindDouble(8, entity.getWeightRecord());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public PhysiologyCalendarRecord readEntity(Cursor cursor, int offset) {
        // Boolean columns are read with getShort and compared to 0, so any nonzero stored value,
        // e.g. 2, reads as true.
        PhysiologyCalendarRecord entity = new PhysiologyCalendarRecord(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getLong(offset + 1), // userId
                cursor.getLong(offset + 2), // dateTimestamp
                cursor.getShort(offset + 3) != 0, // menstrualStart
                cursor.getShort(offset + 4) != 0, // menstrualEnd
                cursor.getShort(offset + 5) != 0, // ovulate
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // moodRecord
                cursor.getDouble(offset + 7) // weightRecord
        );
        return entity;
    }

    @Override
    protected final Long updateKeyAfterInsert(PhysiologyCalendarRecord entity, long rowId) {
        // The inserted row id becomes the entity key for later updates and deletes.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PhysiologyCalendarRecord entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public void readEntity(Cursor cursor, PhysiologyCalendarRecord entity, int offset) {
        // Uses the same offsets and conversions as the constructor-based readEntity but fills an
        // existing object.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.getLong(offset + 1));
        entity.setDateTimestamp(cursor.getLong(offset + 2));
        entity.setMenstrualStart(cursor.getShort(offset + 3) != 0);
        entity.setMenstrualEnd(cursor.getShort(offset + 4) != 0);
        entity.setOvulate(cursor.getShort(offset + 5) != 0);
        entity.setMoodRecord(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setWeightRecord(cursor.getDouble(offset + 7));
    }

    @Override
    public boolean hasKey(PhysiologyCalendarRecord entity) {
        // False for a record not yet inserted, since its id is still null.
        return entity.getId() != null;
    }

}
