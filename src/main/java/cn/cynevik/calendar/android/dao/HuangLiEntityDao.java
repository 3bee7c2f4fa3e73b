/*
 * Moves ReminderItem objects in and out of HUANG_LI_ENTITY, a four-column table keyed by an
 * auto-increment Long. bindValues writes the id, name, remark and seconds at bind indexes 1 to 4.
 * The two readEntity methods read the same four cursor columns back: one builds a new object
 * through the constructor, the other fills an existing object through setters.
 */
package cn.cynevik.calendar.android.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.cynevik.calendar.android.subscription.model.ReminderItem;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "HUANG_LI_ENTITY".
 * Almanac (HuangLi) rows as LocalSubscriptionDataSource stores them; DATE is the day in epoch
 * seconds.
 */
public class HuangLiEntityDao extends AbstractDao<ReminderItem, Long> {

    public static final String TABLENAME = "HUANG_LI_ENTITY";

    /**
     * Properties of entity ReminderItem and their column names. The ordinal is the column's position in
     * the table and in the cursor; the bind index is ordinal + 1.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Remark = new Property(2, String.class, "remark", false, "REMARK");
        /**
         * Date is backed by the entity's "seconds" property. bindValues writes getSeconds into
         * DATE, and the readers put it back through the constructor or setSeconds.
         */
        public final static Property Date = new Property(3, long.class, "seconds", false, "DATE");
    }

    public HuangLiEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Only DATE is NOT NULL, matching the one primitive field; NAME and REMARK accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"HUANG_LI_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NAME\" TEXT ," + // 1: name
                "\"REMARK\" TEXT ," + // 2: remark
                "\"DATE\" INTEGER NOT NULL );"); // 3: seconds
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HUANG_LI_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ReminderItem entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ReminderItem entity) {
        // Clearing first stops a null name or remark from inheriting the previous entity's binding
        // on a reused statement; those indexes then insert NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // Left unbound when null, so the insert lets SQLite pick the key, which
        // updateKeyAfterInsert copies back into the item.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(3, remark);
        }
        stmt.bindLong(4, entity.getSeconds());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ReminderItem readEntity(Cursor cursor, int offset) {
        // Arguments follow column order: id, name, remark, seconds. Changing the constructor's
        // parameter order without changing this call would put values in the wrong fields.
        ReminderItem entity = new ReminderItem( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.getLong(offset + 3)
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ReminderItem entity, int offset) {
        // Refills an existing object in place, as refresh does, so it sets every field including
        // the key.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRemark(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSeconds(cursor.getLong(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(ReminderItem entity, long rowId) {
        // _id is the rowid, so the rowId returned by the insert is the new key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ReminderItem entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ReminderItem entity) {
        // Dereferences entity without a null check, so callers must pass a non-null item.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
