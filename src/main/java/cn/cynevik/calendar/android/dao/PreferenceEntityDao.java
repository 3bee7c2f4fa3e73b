/*
 * Maps PreferenceEntity objects to rows of the 14-column PREFERENCE_ENTITY table for greenDAO's
 * AbstractDao. createPreferenceTable and dropPreferenceTable manage the table. bindValues writes
 * an entity into a statement at bind index ordinal+1, and the readEntity methods read columns back
 * at offset+ordinal. The Properties list, the CREATE statement, both binders and both readers must
 * therefore keep one column order. No attachEntity override exists here, so entities receive no
 * session from this DAO.
 */
package cn.cynevik.calendar.android.dao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;





import cn.cynevik.calendar.android.preference.PreferenceEntity;

/**
 * DAO for table "PREFERENCE_ENTITY".
*/
public class PreferenceEntityDao extends AbstractDao<PreferenceEntity, Long> {

    /**
     * Table name matches the hard-coded name in the create and drop statements.
     */
    public static final String TABLENAME = "PREFERENCE_ENTITY";

    /**
     * Properties of entity PreferenceEntity and their column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 13 give each column's cursor index and, plus one, its bind index; only Id
         * is flagged as primary key, stored in "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Preference_id = new Property(1, long.class, "preference_id", false, "PREFERENCE_ID");
        public final static Property User_id = new Property(2, int.class, "user_id", false, "USER_ID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Value = new Property(4, String.class, "value", false, "VALUE");
        public final static Property Is_json = new Property(5, boolean.class, "is_json", false, "IS_JSON");
        public final static Property Modify_id = new Property(6, long.class, "modify_id", false, "MODIFY_ID");
        public final static Property Is_modified = new Property(7, boolean.class, "is_modified", false, "IS_MODIFIED");
        public final static Property Modified_on = new Property(8, java.util.Date.class, "modified_on", false, "MODIFIED_ON");
        public final static Property Created_on = new Property(9, java.util.Date.class, "created_on", false, "CREATED_ON");
        public final static Property Updated_on = new Property(10, java.util.Date.class, "updated_on", false, "UPDATED_ON");
        public final static Property Deleted_on = new Property(11, java.util.Date.class, "deleted_on", false, "DELETED_ON");
        public final static Property Is_deleted = new Property(12, boolean.class, "is_deleted", false, "IS_DELETED");
        public final static Property Is_dirty = new Property(13, boolean.class, "is_dirty", false, "IS_DIRTY");
    }


    /**
     * The session is only handed to the superclass; no field keeps it.
     */
    public PreferenceEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createPreferenceTable(Database db, boolean ifNotExists) {
        // With ifNotExists true an existing table is left as it is instead of causing an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // preferenceId, userId, name, modifyId and the four flags are NOT NULL and always bound;
        // value and the four date columns may be NULL. The AUTOINCREMENT id lets SQLite assign the
        // key when none is bound.
        db.execSQL("CREATE TABLE " + constraint + "\"PREFERENCE_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PREFERENCE_ID\" INTEGER NOT NULL ," + // 1: preference_id
                "\"USER_ID\" INTEGER NOT NULL ," + // 2: user_id
                "\"NAME\" TEXT NOT NULL ," + // 3: name
                "\"VALUE\" TEXT," + // 4: value
                "\"IS_JSON\" INTEGER NOT NULL ," + // 5: is_json
                "\"MODIFY_ID\" INTEGER NOT NULL ," + // 6: modify_id
                "\"IS_MODIFIED\" INTEGER NOT NULL ," + // 7: is_modified
                "\"MODIFIED_ON\" INTEGER," + // 8: modified_on
                "\"CREATED_ON\" INTEGER," + // 9: created_on
                "\"UPDATED_ON\" INTEGER," + // 10: updated_on
                "\"DELETED_ON\" INTEGER," + // 11: deleted_on
                "\"IS_DELETED\" INTEGER NOT NULL ," + // 12: is_deleted
                "\"IS_DIRTY\" INTEGER NOT NULL );"); // 13: is_dirty
    }

    /** Drops the underlying database table. */
    public static void dropPreferenceTable(Database db, boolean ifExists) {
        // ifExists true yields DROP TABLE IF EXISTS "PREFERENCE_ENTITY"; false makes a missing
        // table an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PREFERENCE_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PreferenceEntity entity) {
        // The statement may be reused, so clearing resets every parameter to NULL; skipped
        // nullable fields then stay NULL instead of keeping an earlier entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Left unbound when null, so SQLite assigns the id on insert and updateKeyAfterInsert
            // copies it back.
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getPreferenceId());
        stmt.bindLong(3, entity.getUserId());
        // name fills a NOT NULL column and is bound without a null check.
        stmt.bindString(4, entity.getName());
 
        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(5, value);
        }
        // isJson, isModified, isDeleted and isDirty are stored as 1 or 0.
        stmt.bindLong(6, entity.isJson() ? 1L: 0L);
        stmt.bindLong(7, entity.getModifyId());
        stmt.bindLong(8, entity.isModified() ? 1L: 0L);
 
        // The four dates are stored as epoch milliseconds and bound only when non-null.
        java.util.Date modifiedOn = entity.getModifiedOn();
        if (modifiedOn != null) {
            stmt.bindLong(9, modifiedOn.getTime());
        }
 
        java.util.Date createdOn = entity.getCreatedOn();
        if (createdOn != null) {
            stmt.bindLong(10, createdOn.getTime());
        }
 
        java.util.Date updatedOn = entity.getUpdatedOn();
        if (updatedOn != null) {
            stmt.bindLong(11, updatedOn.getTime());
        }
 
        java.util.Date deletedOn = entity.getDeletedOn();
        if (deletedOn != null) {
            stmt.bindLong(12, deletedOn.getTime());
        }
        stmt.bindLong(13, entity.isDeleted() ? 1L: 0L);
        stmt.bindLong(14, entity.isDirty() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PreferenceEntity entity) {
        // Same bindings as the SQLiteStatement overload, through greenDAO's DatabaseStatement
        // wrapper; keep both identical.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getPreferenceId());
        stmt.bindLong(3, entity.getUserId());
        stmt.bindString(4, entity.getName());
 
        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(5, value);
        }
        stmt.bindLong(6, entity.isJson() ? 1L: 0L);
        stmt.bindLong(7, entity.getModifyId());
        stmt.bindLong(8, entity.isModified() ? 1L: 0L);
 
        java.util.Date modifiedOn = entity.getModifiedOn();
        if (modifiedOn != null) {
            stmt.bindLong(9, modifiedOn.getTime());
        }
 
        java.util.Date createdOn = entity.getCreatedOn();
        if (createdOn != null) {
            stmt.bindLong(10, createdOn.getTime());
        }
 
        java.util.Date updatedOn = entity.getUpdatedOn();
        if (updatedOn != null) {
            stmt.bindLong(11, updatedOn.getTime());
        }
 
        java.util.Date deletedOn = entity.getDeletedOn();
        if (deletedOn != null) {
            stmt.bindLong(12, deletedOn.getTime());
        }
        stmt.bindLong(13, entity.isDeleted() ? 1L: 0L);
        stmt.bindLong(14, entity.isDirty() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key at the start of this entity's columns, returning null for a NULL id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PreferenceEntity readEntity(Cursor cursor, int offset) {
        // Creates a new entity from the 14 columns beginning at offset. Flags become true for any
        // non-zero value and a NULL date column becomes a null Date, e.g. created_on stored as
        // 1000 yields new Date(1000).
        PreferenceEntity entity = new PreferenceEntity(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // preference_id
            cursor.getInt(offset + 2), // user_id
            cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // value
            cursor.getShort(offset + 5) != 0, // is_json
            cursor.getLong(offset + 6), // modify_id
            cursor.getShort(offset + 7) != 0, // is_modified
            cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)), // modified_on
            cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)), // created_on
            cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)), // updated_on
            cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)), // deleted_on
            cursor.getShort(offset + 12) != 0, // is_deleted
            cursor.getShort(offset + 13) != 0 // is_dirty
        );
        return entity;
    }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(PreferenceEntity entity, long rowId) {
        // After insert the SQLite row id becomes the entity's id, e.g. row 7 gives id 7, and is
        // returned as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(PreferenceEntity entity) {
        // Null for a null entity or for one not yet inserted.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Entities of this table can be updated in place.
        return true;
    }

    @Override
    public void readEntity(Cursor cursor, PreferenceEntity entity, int offset) {
        // Overwrites an existing instance with the row at offset using the same mapping as the
        // constructor-based reader; change both together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPreferenceId(cursor.getLong(offset + 1));
        entity.setUserId(cursor.getInt(offset + 2));
        entity.setName(cursor.getString(offset + 3));
        entity.setValue(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setJson(cursor.getShort(offset + 5) != 0);
        entity.setModifyId(cursor.getLong(offset + 6));
        entity.setModified(cursor.getShort(offset + 7) != 0);
        entity.setModifiedOn(cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)));
        entity.setCreatedOn(cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)));
        entity.setUpdatedOn(cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)));
        entity.setDeletedOn(cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)));
        entity.setDeleted(cursor.getShort(offset + 12) != 0);
        entity.setDirty(cursor.getShort(offset + 13) != 0);
    }

    @Override
    public boolean hasKey(PreferenceEntity entity) {
        // True only once an id has been set by the caller or assigned on insert.
        return entity.getId() != null;
    }

}
