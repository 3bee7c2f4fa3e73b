/*
 * Maps CalendarWidgetSetting objects to the CALENDAR_WIDGET_SETTING table for greenDAO. The table
 * has ten columns: a nullable auto-increment id, two long ids, a style integer, four float alpha
 * values and two flags. Every method relies on one column order: Properties ordinal n is bind
 * position n + 1 and cursor column offset + n. On insert a null id is left unbound so SQLite
 * assigns it, and updateKeyAfterInsert copies the row id back onto the entity.
 */
package cn.cynevik.calendar.android.dao;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;


import cn.cynevik.calendar.android.widget.setting.CalendarWidgetSetting;

/**
 * DAO for table "CALENDAR_WIDGET_SETTING".
 */
public class CalendarWidgetSettingDao extends AbstractDao<CalendarWidgetSetting, Long> {

    public static final String TABLENAME = "CALENDAR_WIDGET_SETTING";

    /**
     * Properties of entity CalendarWidgetSetting.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0–9 must match the CREATE TABLE column order and the indexes used in bindValues
         * and readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, long.class, "userId", false, "USER_ID");
        public final static Property AppWidgetId = new Property(2, long.class, "appWidgetId", false, "APP_WIDGET_ID");
        public final static Property Style = new Property(3, int.class, "style", false, "STYLE");
        public final static Property BackgroundAlpha = new Property(4, float.class, "backgroundAlpha", false, "BACKGROUND_ALPHA");
        public final static Property ImageAlpha = new Property(5, float.class, "imageAlpha", false, "IMAGE_ALPHA");
        public final static Property DarkBackgroundAlpha = new Property(6, float.class, "darkBackgroundAlpha", false, "DARK_BACKGROUND_ALPHA");
        public final static Property DarkImageAlpha = new Property(7, float.class, "darkImageAlpha", false, "DARK_IMAGE_ALPHA");
        public final static Property ShowImage = new Property(8, boolean.class, "showImage", false, "SHOW_IMAGE");
        public final static Property Deleted = new Property(9, boolean.class, "deleted", false, "DELETED");
    }


    public CalendarWidgetSettingDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS turns a repeat call into a no-op instead of an SQLite error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"CALENDAR_WIDGET_SETTING\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_ID\" INTEGER NOT NULL ," + // 1: userId
                "\"APP_WIDGET_ID\" INTEGER NOT NULL ," + // 2: appWidgetId
                "\"STYLE\" INTEGER NOT NULL ," + // 3: style
                "\"BACKGROUND_ALPHA\" REAL NOT NULL ," + // 4: backgroundAlpha
                "\"IMAGE_ALPHA\" REAL NOT NULL ," + // 5: imageAlpha
                "\"DARK_BACKGROUND_ALPHA\" REAL NOT NULL ," + // 6: darkBackgroundAlpha
                "\"DARK_IMAGE_ALPHA\" REAL NOT NULL ," + // 7: darkImageAlpha
                "\"SHOW_IMAGE\" INTEGER NOT NULL ," + // 8: showImage
                "\"DELETED\" INTEGER NOT NULL );"); // 9: deleted
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // Without ifExists, dropping a missing table raises an SQLite error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CALENDAR_WIDGET_SETTING\"";
        db.execSQL(sql);
    }

    /**
     * Position equals ordinal + 1; e.g. imageAlpha, ordinal 5, binds at 6. clearBindings runs
     * first because the statement is reused, so a null id leaves position 1 empty instead of
     * holding the previous entity's id.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, CalendarWidgetSetting entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getUserId());
        stmt.bindLong(3, entity.getAppWidgetId());
        stmt.bindLong(4, entity.getStyle());
        stmt.bindDouble(5, entity.getBackgroundAlpha());
        // Floats widen to double for the REAL columns, and getFloat narrows them back on read.
        stmt.bindDouble(6, entity.getImageAlpha());
        stmt.bindDouble(7, entity.getDarkBackgroundAlpha());
        stmt.bindDouble(8, entity.getDarkImageAlpha());
        // Flags bind as 1 or 0; reads take any non-zero value as true, so a stored 2 becomes true.
        stmt.bindLong(9, entity.getShowImage() ? 1L : 0L);
        stmt.bindLong(10, entity.getDeleted() ? 1L : 0L);
    }

    /**
     * Mirrors the SQLiteStatement overload through greenDAO's Database wrapper; a column change
     * must be made in both.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, CalendarWidgetSetting entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getUserId());
        stmt.bindLong(3, entity.getAppWidgetId());
        stmt.bindLong(4, entity.getStyle());
        stmt.bindDouble(5, entity.getBackgroundAlpha());
        stmt.bindDouble(6, entity.getImageAlpha());
        stmt.bindDouble(7, entity.getDarkBackgroundAlpha());
        stmt.bindDouble(8, entity.getDarkImageAlpha());
        stmt.bindLong(9, entity.getShowImage() ? 1L : 0L);
        stmt.bindLong(10, entity.getDeleted() ? 1L : 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL key column gives null, never 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public CalendarWidgetSetting readEntity(Cursor cursor, int offset) {
        // Arguments must follow the entity constructor's parameter order; the four alphas share a
        // type, so a mix-up compiles but swaps values.
        CalendarWidgetSetting entity = new CalendarWidgetSetting( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getLong(offset + 1), // userId
                cursor.getLong(offset + 2), // appWidgetId
                cursor.getInt(offset + 3), // style
                cursor.getFloat(offset + 4), // backgroundAlpha
                cursor.getFloat(offset + 5), // imageAlpha
                cursor.getFloat(offset + 6), // darkBackgroundAlpha
                cursor.getFloat(offset + 7), // darkImageAlpha
                cursor.getShort(offset + 8) != 0, // showImage
                cursor.getShort(offset + 9) != 0 // deleted
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final Long updateKeyAfterInsert(CalendarWidgetSetting entity, long rowId) {
        // rowId is the key SQLite assigned; writing it back makes hasKey report true afterwards.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(CalendarWidgetSetting entity) {
        // Returns null for a null entity; hasKey below has no such guard.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final boolean isEntityUpdateable() {
        // Allows greenDAO to reload an existing object through the in-place readEntity.
        return true;
    }

    @Override
    public void readEntity(Cursor cursor, CalendarWidgetSetting entity, int offset) {
        // Fills an existing object from the same column indexes as the constructing readEntity,
        // and nulls id when the column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.getLong(offset + 1));
        entity.setAppWidgetId(cursor.getLong(offset + 2));
        entity.setStyle(cursor.getInt(offset + 3));
        entity.setBackgroundAlpha(cursor.getFloat(offset + 4));
        entity.setImageAlpha(cursor.getFloat(offset + 5));
        entity.setDarkBackgroundAlpha(cursor.getFloat(offset + 6));
        entity.setDarkImageAlpha(cursor.getFloat(offset + 7));
        entity.setShowImage(cursor.getShort(offset + 8) != 0);
        entity.setDeleted(cursor.getShort(offset + 9) != 0);
    }

    @Override
    public boolean hasKey(CalendarWidgetSetting entity) {
        // An entity counts as stored once it has a non-null id.
        return entity.getId() != null;
    }

}
