/*
 * Persists SubscriptionItem objects in the eleven-column SUBSCRIPT_ITEM_ENTITY table through
 * greenDAO. The entity's property names differ from the column names, so Properties is the
 * reference for which getter feeds which column. bindValues writes getters in ordinal order at
 * index ordinal + 1, and both readEntity methods read offset + ordinal back into the matching
 * setter or constructor parameter. An insert gets its key from AUTOINCREMENT, and
 * updateKeyAfterInsert stores that key on the entity for getKey and hasKey.
 */
package cn.cynevik.calendar.android.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.cynevik.calendar.android.subscription.model.SubscriptionItem;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "SUBSCRIPT_ITEM_ENTITY".
 * The subscriptions an account holds, as SubscriptionNode.toItem fills SubscriptionItem: the account
 * sid in name, the item id in code, the item name in category, the parent id/name in count/subtitle,
 * the type id/name in status/iconUrl, the item icon in alias; UPDATED_AT and END_TIME are epoch seconds.
 */
public class SubscriptItemEntityDao extends AbstractDao<SubscriptionItem, Long> {

    public static final String TABLENAME = "SUBSCRIPT_ITEM_ENTITY";

    /**
     * Properties of entity SubscriptionItem and their column names. The ordinal is the column's position
     * in the table and in the cursor; the bind index is ordinal + 1.
     */
    public static class Properties {
        /**
         * The key is the nullable Long id, so new items can be inserted without one.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Sid = new Property(1, String.class, "name", false, "SID");
        /**
         * ITEM_ID is filled from the int property code. A query on the item id must use this
         * constant, because the table has no code column.
         */
        public final static Property ItemId = new Property(2, int.class, "code", false, "ITEM_ID");
        public final static Property ParentId = new Property(3, int.class, "count", false, "PARENT_ID");
        public final static Property Name = new Property(4, String.class, "category", false, "NAME");
        public final static Property ParentName = new Property(5, String.class, "subtitle", false, "PARENT_NAME");
        public final static Property TypeId = new Property(6, int.class, "status", false, "TYPE_ID");
        public final static Property TypeName = new Property(7, String.class, "iconUrl", false, "TYPE_NAME");
        public final static Property Icon = new Property(8, String.class, "alias", false, "ICON");
        /**
         * UPDATED_AT is read and written through the startTime property.
         */
        public final static Property UpdatedAt = new Property(9, long.class, "startTime", false, "UPDATED_AT");
        public final static Property EndTime = new Property(10, long.class, "endTime", false, "END_TIME");
    }

    public SubscriptItemEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists, creating an existing table is a no-op instead of an error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Only _id, SID, NAME, PARENT_NAME, TYPE_NAME and ICON are declared nullable. The int and
        // long columns are NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"SUBSCRIPT_ITEM_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SID\" TEXT ," + // 1: name
                "\"ITEM_ID\" INTEGER NOT NULL ," + // 2: code
                "\"PARENT_ID\" INTEGER NOT NULL ," + // 3: count
                "\"NAME\" TEXT ," + // 4: category
                "\"PARENT_NAME\" TEXT ," + // 5: subtitle
                "\"TYPE_ID\" INTEGER NOT NULL ," + // 6: status
                "\"TYPE_NAME\" TEXT ," + // 7: iconUrl
                "\"ICON\" TEXT ," + // 8: alias
                "\"UPDATED_AT\" INTEGER NOT NULL ," + // 9: startTime
                "\"END_TIME\" INTEGER NOT NULL );"); // 10: endTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SUBSCRIPT_ITEM_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SubscriptionItem entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SubscriptionItem entity) {
        // The statement is reused, so this clears values bound for the previous item before any
        // optional field is skipped.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves _id unbound, and SQLite assigns the next key.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String name = entity.getName();
        // Null strings are skipped, so their columns receive NULL.
        if (name != null) {
            stmt.bindString(2, name);
        }
        // The ints code and count go to ITEM_ID and PARENT_ID at indices 3 and 4, that is ordinals
        // 2 and 3 plus one.
        stmt.bindLong(3, entity.getCode());
        stmt.bindLong(4, entity.getCount());
        String category = entity.getCategory();
        if (category != null) {
            stmt.bindString(5, category);
        }
        String subtitle = entity.getSubtitle();
        if (subtitle != null) {
            stmt.bindString(6, subtitle);
        }
        // status is bound into TYPE_ID at index 7.
        stmt.bindLong(7, entity.getStatus());
        String iconUrl = entity.getIconUrl();
        if (iconUrl != null) {
            stmt.bindString(8, iconUrl);
        }
        // getAlias falls back to the code, which getAlias gives back for the stored value too.
        stmt.bindString(9, entity.getAlias());
        // startTime and endTime fill UPDATED_AT and END_TIME at indices 10 and 11.
        stmt.bindLong(10, entity.getStartTime());
        stmt.bindLong(11, entity.getEndTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column 0 holds the key. NULL gives null so that it is not confused with id 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public SubscriptionItem readEntity(Cursor cursor, int offset) {
        // All eleven columns are passed by position, so the constructor's parameter order must
        // match ordinals 0 to 10. Two adjacent ints or Strings in the wrong order would compile
        // and silently swap values.
        SubscriptionItem entity = new SubscriptionItem( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.getInt(offset + 2),
                cursor.getInt(offset + 3),
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
                cursor.getInt(offset + 6),
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7),
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8),
                cursor.getLong(offset + 9),
                cursor.getLong(offset + 10)
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SubscriptionItem entity, int offset) {
        // Refills an existing instance using the same offsets as the constructor call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCode(cursor.getInt(offset + 2));
        entity.setCount(cursor.getInt(offset + 3));
        entity.setCategory(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSubtitle(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setStatus(cursor.getInt(offset + 6));
        entity.setIconUrl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        // ICON is read with an isNull check like the other TEXT columns, so a stored NULL reaches
        // setAlias as null.
        entity.setAlias(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setStartTime(cursor.getLong(offset + 9));
        entity.setEndTime(cursor.getLong(offset + 10));
    }

    @Override
    protected final Long updateKeyAfterInsert(SubscriptionItem entity, long rowId) {
        // Writes the SQLite row id into the entity, so later saves update this row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(SubscriptionItem entity) {
        // Returns null for a null entity instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SubscriptionItem entity) {
        // greenDAO's save calls this to choose update when an id is present and insert when it is
        // not.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Always true, so the generated key can be set on the entity after an insert.
        return true;
    }

}
