/*
 * Maps CardSmallSetting objects to rows of the CARD_SMALL_SETTING table for greenDAO's
 * AbstractDao, which calls these methods to bind values on insert or update and to rebuild
 * entities from cursors. createTable fixes the column order. The Properties positions, the bind
 * indexes in bindValues and the cursor offsets in both readEntity methods all follow that same
 * order, so a column that is added or moved must be changed in all four places. The _id key may be
 * null on insert: SQLite then assigns the row id, and updateKeyAfterInsert writes it back into the
 * entity.
 */
package cn.cynevik.calendar.android.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import cn.cynevik.calendar.android.widget.setting.CardSmallSetting;

/**
 * DAO for table "CARD_SMALL_SETTING" (the reminder-card widgets' settings).
 */
public class CardSmallSettingDao extends AbstractDao<CardSmallSetting, Long> {

    public static final String TABLENAME = "CARD_SMALL_SETTING";

    /** Properties of entity CardSmallSetting; the first argument is the column's position. */
    public static class Properties {
        /**
         * The key maps to the column _id, not ID, and is the only property typed as a boxed Long,
         * so it can be null before the first insert.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, long.class, "userId", false, "USER_ID");
        public final static Property AppWidgetId = new Property(2, long.class, "appWidgetId", false, "APP_WIDGET_ID");
        public final static Property RemindId = new Property(3, long.class, "remindId", false, "REMIND_ID");
        public final static Property BackgroundMode = new Property(4, int.class, "backgroundMode", false, "BACKGROUND_MODE");
        /**
         * BackgroundUri is the only non-key column that may hold NULL; every other column is NOT
         * NULL in createTable.
         */
        public final static Property BackgroundUri = new Property(5, String.class, "backgroundUri", false, "BACKGROUND_URI");
        public final static Property Alpha = new Property(6, int.class, "alpha", false, "ALPHA");
        public final static Property TextColor = new Property(7, int.class, "textColor", false, "TEXT_COLOR");
        public final static Property ThemeColor = new Property(8, int.class, "themeColor", false, "THEME_COLOR");
        /**
         * ShowBorder and Enabled are stored as INTEGER 0 or 1, since SQLite has no boolean column
         * type.
         */
        public final static Property ShowBorder = new Property(9, boolean.class, "showBorder", false, "SHOW_BORDER");
        public final static Property Enabled = new Property(10, boolean.class, "enabled", false, "ENABLED");
    }

    public CardSmallSettingDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, a call on a database that already holds the table does nothing;
        // with false the CREATE fails because the table exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"CARD_SMALL_SETTING\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"USER_ID\" INTEGER NOT NULL ," +
                "\"APP_WIDGET_ID\" INTEGER NOT NULL ," +
                "\"REMIND_ID\" INTEGER NOT NULL ," +
                "\"BACKGROUND_MODE\" INTEGER NOT NULL ," +
                "\"BACKGROUND_URI\" TEXT," +
                "\"ALPHA\" INTEGER NOT NULL ," +
                "\"TEXT_COLOR\" INTEGER NOT NULL ," +
                "\"THEME_COLOR\" INTEGER NOT NULL ," +
                "\"SHOW_BORDER\" INTEGER NOT NULL ," +
                "\"ENABLED\" INTEGER NOT NULL );");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CARD_SMALL_SETTING\"");
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CardSmallSetting entity) {
        // Wraps the platform statement so that both overloads share one binding body.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CardSmallSetting entity) {
        // Statements are reused from row to row, so old values are cleared first; without this, a
        // null id or background URI would keep the previous row's value instead of binding NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // Bind indexes are the property position plus one because SQLite parameters start at
            // 1; a null id leaves parameter 1 NULL, so AUTOINCREMENT picks a new row id.
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getUserId());
        stmt.bindLong(3, entity.getAppWidgetId());
        stmt.bindLong(4, entity.getRemindId());
        stmt.bindLong(5, entity.getBackgroundMode());
        String backgroundUri = entity.getBackgroundUri();
        if (backgroundUri != null) {
            stmt.bindString(6, backgroundUri);
        }
        stmt.bindLong(7, entity.getAlpha());
        // Colour ints are bound as longs and read back with getInt, so negative ARGB values
        // survive: opaque black 0xFF000000 is the int -16777216, stored as that negative number
        // and read back unchanged.
        stmt.bindLong(8, entity.getTextColor());
        stmt.bindLong(9, entity.getThemeColor());
        // true binds 1 and false binds 0; readEntity turns any nonzero value back into true.
        stmt.bindLong(10, entity.isShowBorder() ? 1L : 0L);
        stmt.bindLong(11, entity.getEnabled() ? 1L : 0L);
    }

    @Override
    public Long getKey(CardSmallSetting entity) {
        // Null both for a null entity and for one that has not been inserted yet.
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public CardSmallSetting readEntity(Cursor cursor, int offset) {
        // offset is where this entity's first column sits in the cursor row; each column is read
        // at offset plus its property position, so the constructor arguments must stay in column
        // order.
        return new CardSmallSetting(
                cursor.isNull(offset) ? null : cursor.getLong(offset),
                cursor.getLong(offset + 1),
                cursor.getLong(offset + 2),
                cursor.getLong(offset + 3),
                cursor.getInt(offset + 4),
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
                cursor.getInt(offset + 6),
                cursor.getInt(offset + 7),
                cursor.getInt(offset + 8),
                cursor.getShort(offset + 9) != 0,
                cursor.getShort(offset + 10) != 0);
    }

    @Override
    public void readEntity(Cursor cursor, CardSmallSetting entity, int offset) {
        // The same mapping as the other readEntity, but it fills an existing entity in place
        // instead of making a new one.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setUserId(cursor.getLong(offset + 1));
        entity.setAppWidgetId(cursor.getLong(offset + 2));
        entity.setRemindId(cursor.getLong(offset + 3));
        entity.setBackgroundMode(cursor.getInt(offset + 4));
        entity.setBackgroundUri(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAlpha(cursor.getInt(offset + 6));
        entity.setTextColor(cursor.getInt(offset + 7));
        entity.setThemeColor(cursor.getInt(offset + 8));
        entity.setShowBorder(cursor.getShort(offset + 9) != 0);
        entity.setEnabled(cursor.getShort(offset + 10) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(CardSmallSetting entity, long rowId) {
        // Stores the row id SQLite assigned, so later updates and deletes by key find this row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset; a NULL there gives a null key.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public boolean hasKey(CardSmallSetting entity) {
        // False for an entity built without an id that has not been inserted.
        return entity.getId() != null;
    }
}
