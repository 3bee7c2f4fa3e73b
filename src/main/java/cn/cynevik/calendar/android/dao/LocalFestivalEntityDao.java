/*
 * Stores ReminderRecord objects in LOCAL_FESTIVAL_ENTITY through a Long-keyed AbstractDao. Most
 * entity fields go to columns with different names: type to YEAR, title to F_NAME, time to F_DAY,
 * disabled to TYPE and repeatType to MARK. bindValues and both readEntity methods depend on one
 * shared column order, set by createTable and the Properties ordinals. A column that is added or
 * moved must therefore be changed in all four places.
 */
package cn.cynevik.calendar.android.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.cynevik.calendar.android.calendar.model2.ReminderRecord;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "LOCAL_FESTIVAL_ENTITY".
 * Festivals computed on the device, one row per festival day, as ReminderRecord.fromRemote builds
 * them: the year in type, the name in title, the day (epoch seconds) in time, the festival type in
 * disabled and its mark in repeatType.
 */
public class LocalFestivalEntityDao extends AbstractDao<ReminderRecord, Long> {

    public static final String TABLENAME = "LOCAL_FESTIVAL_ENTITY";

    /**
     * Properties of entity ReminderRecord and their column names. The ordinal is the column's position in
     * the table and in the cursor; the bind index is ordinal + 1.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * The YEAR and TYPE properties are not backed by fields of those names: YEAR holds the
         * entity's type and TYPE holds its disabled value, so a query on Properties.Type filters
         * on disabled.
         */
        public final static Property Year = new Property(1, int.class, "type", false, "YEAR");
        public final static Property FName = new Property(2, String.class, "title", false, "F_NAME");
        public final static Property FDay = new Property(3, long.class, "time", false, "F_DAY");
        public final static Property Type = new Property(4, int.class, "disabled", false, "TYPE");
        public final static Property Mark = new Property(5, int.class, "repeatType", false, "MARK");
        public final static Property UpdatedAt = new Property(6, long.class, "updatedAt", false, "UPDATED_AT");
    }

    public LocalFestivalEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Apart from _id, every column except F_NAME is NOT NULL, matching the six primitive
        // fields; only the title can be stored as NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"LOCAL_FESTIVAL_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"YEAR\" INTEGER NOT NULL ," + // 1: type
                "\"F_NAME\" TEXT ," + // 2: title
                "\"F_DAY\" INTEGER NOT NULL ," + // 3: time
                "\"TYPE\" INTEGER NOT NULL ," + // 4: disabled
                "\"MARK\" INTEGER NOT NULL ," + // 5: repeatType
                "\"UPDATED_AT\" INTEGER NOT NULL );"); // 6: updatedAt
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOCAL_FESTIVAL_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ReminderRecord entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ReminderRecord entity) {
        // Clearing bindings first matters only for id and title, the two fields that can be
        // skipped; without it a reused statement could keep an earlier record's title.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // getType lands in YEAR at bind index 2, and getDisabled lands in TYPE at index 5; the
        // getter names do not follow the column names.
        stmt.bindLong(2, entity.getType());
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
        stmt.bindLong(4, entity.getTime());
        stmt.bindLong(5, entity.getDisabled());
        stmt.bindLong(6, entity.getRepeatType());
        stmt.bindLong(7, entity.getUpdatedAt());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ReminderRecord readEntity(Cursor cursor, int offset) {
        // Constructor arguments run in column order: id, type, title, time, disabled, repeatType,
        // updatedAt. For example, a row with YEAR 3, F_NAME null and TYPE 1 comes back with type
        // 3, title null and disabled 1.
        ReminderRecord entity = new ReminderRecord( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.getInt(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.getLong(offset + 3),
                cursor.getInt(offset + 4),
                cursor.getInt(offset + 5),
                cursor.getLong(offset + 6)
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ReminderRecord entity, int offset) {
        // Sets every field, key included, on an existing record, using the same column order as
        // the constructor call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.getInt(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTime(cursor.getLong(offset + 3));
        entity.setDisabled(cursor.getInt(offset + 4));
        entity.setRepeatType(cursor.getInt(offset + 5));
        entity.setUpdatedAt(cursor.getLong(offset + 6));
    }

    @Override
    protected final Long updateKeyAfterInsert(ReminderRecord entity, long rowId) {
        // _id is SQLite's rowid, so the rowId returned by the insert becomes the record's id, and
        // later updates and deletes find the row by it.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ReminderRecord entity) {
        // A null entity has no key, so this returns null instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ReminderRecord entity) {
        // Needs a non-null entity. A record counts as having a key only once it has an id, which
        // an insert supplies.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
