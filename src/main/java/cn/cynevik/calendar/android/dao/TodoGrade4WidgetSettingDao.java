package cn.cynevik.calendar.android.dao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.cynevik.calendar.android.widget.setting.TodoGrade4WidgetSetting;




/**
 * DAO for table "TODO_GRADE4_WIDGET_SETTING".
 */
public class TodoGrade4WidgetSettingDao extends AbstractDao<TodoGrade4WidgetSetting, Long> {

    /**
     * Must equal the quoted table name in createTable and dropTable, because each of the three
     * spells it out separately.
     */
    public static final String TABLENAME = "TODO_GRADE4_WIDGET_SETTING";

    /**
     * Properties of entity TodoGrade4WidgetSetting.
     */
    public static class Properties {
        /**
         * The first argument is the column position, and the bind slot is that position plus one.
         * For example, Style at position 3 binds to slot 4 and is read at offset + 3. Only Id is
         * the primary key, mapped to _id, and its Long type lets it stay null until the first
         * insert.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, long.class, "userId", false, "USER_ID");
        public final static Property AppWidgetId = new Property(2, long.class, "appWidgetId", false, "APP_WIDGET_ID");
        public final static Property Style = new Property(3, int.class, "style", false, "STYLE");
        public final static Property BackgroundAlpha = new Property(4, float.class, "backgroundAlpha", false, "BACKGROUND_ALPHA");
        public final static Property GroupBackgroundAlpha =
                new Property(5, float.class, "groupBackgroundAlpha", false, "GROUP_BACKGROUND_ALPHA");
        public final static Property DarkBackgroundAlpha =
                new Property(6, float.class, "darkBackgroundAlpha", false, "DARK_BACKGROUND_ALPHA");
        public final static Property DarkGroupBackgroundAlpha =
                new Property(7, float.class, "darkGroupBackgroundAlpha", false, "DARK_GROUP_BACKGROUND_ALPHA");
        public final static Property TextStyle = new Property(8, int.class, "textStyle", false, "TEXT_STYLE");
        public final static Property PlanCategoryId = new Property(9, long.class, "planCategoryId", false, "PLAN_CATEGORY_ID");
        public final static Property ShowExpired = new Property(10, boolean.class, "showExpired", false, "SHOW_EXPIRED");
        public final static Property ShowFinished = new Property(11, boolean.class, "showFinished", false, "SHOW_FINISHED");
        public final static Property ShowTime = new Property(12, boolean.class, "showTime", false, "SHOW_TIME");
        public final static Property SoundEnabled = new Property(13, boolean.class, "soundEnabled", false, "SOUND_ENABLED");
        public final static Property Deleted = new Property(14, boolean.class, "deleted", false, "DELETED");
    }


    /**
     * Passes both arguments to AbstractDao; the DAO keeps no instance fields of its own.
     */
    public TodoGrade4WidgetSettingDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // When ifNotExists is true, the statement is a no-op on an existing table, so columns
        // added here later never reach a table that already exists. When it is false, an existing
        // table makes execSQL fail.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Every column except _id is NOT NULL, which matches the primitive getters that always
        // bind a value. AUTOINCREMENT keeps SQLite from reusing ids of deleted rows.
        db.execSQL("CREATE TABLE " + constraint + "\"TODO_GRADE4_WIDGET_SETTING\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_ID\" INTEGER NOT NULL ," + // 1: userId
                "\"APP_WIDGET_ID\" INTEGER NOT NULL ," + // 2: appWidgetId
                "\"STYLE\" INTEGER NOT NULL ," + // 3: style
                "\"BACKGROUND_ALPHA\" REAL NOT NULL ," + // 4: backgroundAlpha
                "\"GROUP_BACKGROUND_ALPHA\" REAL NOT NULL ," + // 5: groupBackgroundAlpha
                "\"DARK_BACKGROUND_ALPHA\" REAL NOT NULL ," + // 6: darkBackgroundAlpha
                "\"DARK_GROUP_BACKGROUND_ALPHA\" REAL NOT NULL ," + // 7: darkGroupBackgroundAlpha
                "\"TEXT_STYLE\" INTEGER NOT NULL ," + // 8: textStyle
                "\"PLAN_CATEGORY_ID\" INTEGER NOT NULL ," + // 9: planCategoryId
                "\"SHOW_EXPIRED\" INTEGER NOT NULL ," + // 10: showExpired
                "\"SHOW_FINISHED\" INTEGER NOT NULL ," + // 11: showFinished
                "\"SHOW_TIME\" INTEGER NOT NULL ," + // 12: showTime
                "\"SOUND_ENABLED\" INTEGER NOT NULL ," + // 13: soundEnabled
                "\"DELETED\" INTEGER NOT NULL );"); // 14: deleted
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // When ifExists is true, a missing table is a no-op; when it is false, dropping a missing
        // table is an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TODO_GRADE4_WIDGET_SETTING\"";
        db.execSQL(sql);
    }

    // Binds the entity's fields to an insert/update statement.
    @Override
    protected final void bindValues(SQLiteStatement stmt, TodoGrade4WidgetSetting entity) {
        // Clearing comes first so that a null id leaves slot 1 unbound, and so NULL, rather than
        // holding an id from an earlier use of the same statement. A NULL INTEGER PRIMARY KEY
        // makes SQLite assign a new row id.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getUserId());
        stmt.bindLong(3, entity.getAppWidgetId());
        stmt.bindLong(4, entity.getStyle());
        // The float alphas are widened to double here and narrowed back by getFloat on read.
        stmt.bindDouble(5, entity.getBackgroundAlpha());
        stmt.bindDouble(6, entity.getGroupBackgroundAlpha());
        stmt.bindDouble(7, entity.getDarkBackgroundAlpha());
        stmt.bindDouble(8, entity.getDarkGroupBackgroundAlpha());
        stmt.bindLong(9, entity.getTextStyle());
        stmt.bindLong(10, entity.getPlanCategoryId());
        // true becomes 1 and false 0; the read side turns any nonzero value back into true.
        stmt.bindLong(11, entity.getShowExpired() ? 1L : 0L);
        stmt.bindLong(12, entity.getShowFinished() ? 1L : 0L);
        stmt.bindLong(13, entity.getShowTime() ? 1L : 0L);
        stmt.bindLong(14, entity.getSoundEnabled() ? 1L : 0L);
        stmt.bindLong(15, entity.getDeleted() ? 1L : 0L);
    }

    // Binds the entity's fields to an insert/update statement.
    @Override
    protected final void bindValues(DatabaseStatement stmt, TodoGrade4WidgetSetting entity) {
        // Uses the same slot order as the SQLiteStatement overload above, so the two must be
        // edited together.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getUserId());
        stmt.bindLong(3, entity.getAppWidgetId());
        stmt.bindLong(4, entity.getStyle());
        stmt.bindDouble(5, entity.getBackgroundAlpha());
        stmt.bindDouble(6, entity.getGroupBackgroundAlpha());
        stmt.bindDouble(7, entity.getDarkBackgroundAlpha());
        stmt.bindDouble(8, entity.getDarkGroupBackgroundAlpha());
        stmt.bindLong(9, entity.getTextStyle());
        stmt.bindLong(10, entity.getPlanCategoryId());
        stmt.bindLong(11, entity.getShowExpired() ? 1L : 0L);
        stmt.bindLong(12, entity.getShowFinished() ? 1L : 0L);
        stmt.bindLong(13, entity.getShowTime() ? 1L : 0L);
        stmt.bindLong(14, entity.getSoundEnabled() ? 1L : 0L);
        stmt.bindLong(15, entity.getDeleted() ? 1L : 0L);
    }

    // Returns the entity's key, or null for a null entity.
    @Override
    public Long getKey(TodoGrade4WidgetSetting entity) {
        // Null-safe, unlike hasKey, which calls getId with no check.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    // Entities of this table can be updated.
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    // Reads an entity from the cursor's columns starting at offset.
    @Override
    public TodoGrade4WidgetSetting readEntity(Cursor cursor, int offset) {
        // The argument order must match the entity constructor, which follows the column order.
        // With offset 2, for example, the id is read from cursor column 2, userId from column 3
        // and deleted from column 16. A NULL _id gives a null id, not 0.
        TodoGrade4WidgetSetting entity = new TodoGrade4WidgetSetting( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getLong(offset + 1), // userId
                cursor.getLong(offset + 2), // appWidgetId
                cursor.getInt(offset + 3), // style
                cursor.getFloat(offset + 4), // backgroundAlpha
                cursor.getFloat(offset + 5), // groupBackgroundAlpha
                cursor.getFloat(offset + 6), // darkBackgroundAlpha
                cursor.getFloat(offset + 7), // darkGroupBackgroundAlpha
                cursor.getInt(offset + 8), // textStyle
                cursor.getLong(offset + 9), // planCategoryId
                cursor.getShort(offset + 10) != 0, // showExpired
                cursor.getShort(offset + 11) != 0, // showFinished
                cursor.getShort(offset + 12) != 0, // showTime
                cursor.getShort(offset + 13) != 0, // soundEnabled
                cursor.getShort(offset + 14) != 0 // deleted
        );
        return entity;
    }

    // Stores the generated row id as the entity's key.
    @Override
    protected final Long updateKeyAfterInsert(TodoGrade4WidgetSetting entity, long rowId) {
        // Writing the row id back makes hasKey true, so a later update or delete of this same
        // object targets the new row.
        entity.setId(rowId);
        return rowId;
    }

    // Reads the key column at offset.
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's block, hence offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Refills an existing instance in place, overwriting every field in the constructor form's
     * column order. A NULL _id resets the id to null.
     */
    @Override
    public void readEntity(Cursor cursor, TodoGrade4WidgetSetting entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.getLong(offset + 1));
        entity.setAppWidgetId(cursor.getLong(offset + 2));
        entity.setStyle(cursor.getInt(offset + 3));
        entity.setBackgroundAlpha(cursor.getFloat(offset + 4));
        entity.setGroupBackgroundAlpha(cursor.getFloat(offset + 5));
        entity.setDarkBackgroundAlpha(cursor.getFloat(offset + 6));
        entity.setDarkGroupBackgroundAlpha(cursor.getFloat(offset + 7));
        entity.setTextStyle(cursor.getInt(offset + 8));
        entity.setPlanCategoryId(cursor.getLong(offset + 9));
        entity.setShowExpired(cursor.getShort(offset + 10) != 0);
        entity.setShowFinished(cursor.getShort(offset + 11) != 0);
        entity.setShowTime(cursor.getShort(offset + 12) != 0);
        entity.setSoundEnabled(cursor.getShort(offset + 13) != 0);
        entity.setDeleted(cursor.getShort(offset + 14) != 0);
    }

    /**
     * True once an id has come from a read or from updateKeyAfterInsert. The entity must not be
     * null.
     */
    @Override
    public boolean hasKey(TodoGrade4WidgetSetting entity) {
        return entity.getId() != null;
    }

}
