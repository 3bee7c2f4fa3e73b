/*
 * Maps FestivalEntity objects to and from rows of FESTIVAL_ENTITY through greenDAO's AbstractDao
 * with a Long key. Writes go through bindValues, which places the entity's getter values at bind
 * indexes 1 to 7. Reads go through readEntity, which calls setters from the same seven cursor
 * columns. Both must agree with the column order in createTable and the ordinals in Properties, or
 * values land in the wrong column.
 */
package cn.cynevik.calendar.android.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.cynevik.calendar.android.calendar.entity.FestivalEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "FESTIVAL_ENTITY".
 * The festivals of a year as FestivalRepository stores them (FestivalEntity: TITLE holds the
 * festival name, TIME its day, WEEK_DAYS the holidays, ALARM_TIMES the workdays, UPDATED_AT the
 * create time).
 */
public class FestivalEntityDao extends AbstractDao<FestivalEntity, Long> {

    public static final String TABLENAME = "FESTIVAL_ENTITY";

    /**
     * Properties of entity FestivalEntity and their column names. The ordinal is the column's position in
     * the table and in the cursor; the bind index is ordinal + 1.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * The property name "type" matches neither the YEAR column nor getYear; ordinal 1 is what
         * ties it to cursor offset + 1 and bind index 2.
         */
        public final static Property Year = new Property(1, int.class, "type", false, "YEAR");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Time = new Property(3, long.class, "time", false, "TIME");
        public final static Property WeekDays = new Property(4, String.class, "weekDays", false, "WEEK_DAYS");
        public final static Property AlarmTimes = new Property(5, String.class, "alarmTimes", false, "ALARM_TIMES");
        public final static Property UpdatedAt = new Property(6, long.class, "updatedAt", false, "UPDATED_AT");
    }

    public FestivalEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing when the table already exists; with
        // false it fails on an existing table.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"FESTIVAL_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"YEAR\" INTEGER NOT NULL ," + // 1: type
                "\"TITLE\" TEXT ," + // 2: title
                "\"TIME\" INTEGER NOT NULL ," + // 3: time
                "\"WEEK_DAYS\" TEXT ," + // 4: weekDays
                "\"ALARM_TIMES\" TEXT ," + // 5: alarmTimes
                "\"UPDATED_AT\" INTEGER NOT NULL );"); // 6: updatedAt
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FESTIVAL_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FestivalEntity entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FestivalEntity entity) {
        // Statements can be reused from one entity to the next. Clearing first means a null title,
        // weekDays or alarmTimes leaves its index unbound and is stored as NULL, instead of
        // keeping the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves _id unbound, so SQLite assigns the next AUTOINCREMENT key on insert;
        // updateKeyAfterInsert then copies that key back into the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Year, festival day and create time are primitives and are always bound, matching their
        // NOT NULL columns; a default of 0 is stored as 0.
        stmt.bindLong(2, entity.getYear());
        String title = entity.getFestivalName();
        if (title != null) {
            stmt.bindString(3, title);
        }
        stmt.bindLong(4, entity.getFestivalDay());
        String weekDays = entity.getHoliday();
        if (weekDays != null) {
            stmt.bindString(5, weekDays);
        }
        String alarmTimes = entity.getWorkday();
        if (alarmTimes != null) {
            stmt.bindString(6, alarmTimes);
        }
        stmt.bindLong(7, entity.getCreateTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the position of this entity's first column in the cursor, zero for a plain
        // load; the key sits at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public FestivalEntity readEntity(Cursor cursor, int offset) {
        FestivalEntity entity = new FestivalEntity();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, FestivalEntity entity, int offset) {
        // Nullable columns are checked with isNull first; the NOT NULL columns are read directly
        // without a check.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setYear(cursor.getInt(offset + 1));
        entity.setFestivalName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFestivalDay(cursor.getLong(offset + 3));
        entity.setHoliday(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setWorkday(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCreateTime(cursor.getLong(offset + 6));
    }

    @Override
    protected final Long updateKeyAfterInsert(FestivalEntity entity, long rowId) {
        // The rowId SQLite returns is the _id value, because an INTEGER PRIMARY KEY column is the
        // rowid. Storing it lets a later update or delete of the same object find its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(FestivalEntity entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(FestivalEntity entity) {
        // Unlike getKey, this dereferences entity, so it must be called with a non-null entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets update and refresh write into and reload existing FestivalEntity
        // objects.
        return true;
    }

}
