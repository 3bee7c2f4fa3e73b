/*
 * Sets up the app's whole greenDAO database: it registers each DAO class so that AbstractDaoMaster
 * keeps its config, opens sessions over those configs, and creates or drops every table in one
 * call. The three CalDAV DAOs come from another package but live in this same database. OpenHelper
 * ties the schema to a database file by running createAllTables when the file is first created,
 * and SCHEMA_VERSION is the version given to both the master and the helper. Adding an entity
 * means adding its DAO to createAllTables, dropAllTables and the constructor alike.
 */
package cn.cynevik.calendar.android.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.cynevik.caldav.entity.dao.CalAccountDao;
import cn.cynevik.caldav.entity.dao.CalCalendarDao;
import cn.cynevik.caldav.entity.dao.CalEventDao;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of the app's database: knows every DAO class and creates or drops all their tables.
 */
public class DaoMaster extends AbstractDaoMaster {

    /**
     * Passed to the platform open helper as the database version; raising it makes Android take
     * the upgrade path on an existing file instead of calling onCreate.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates the table of every DAO. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // With ifNotExists true, tables already present are skipped by DAOs that honour the flag,
        // as CardSmallSettingDao does, so only the missing tables get created.
        CalendarSchWidgetSettingDao.createTable(db, ifNotExists);
        CalendarWidgetSettingDao.createTable(db, ifNotExists);
        TodoWidgetSettingDao.createTable(db, ifNotExists);
        CardSmallSettingDao.createTable(db, ifNotExists);
        TodoGrade4WidgetSettingDao.createTable(db, ifNotExists);
        EventReminderDao.createTable(db, ifNotExists);
        FestivalEntityDao.createTable(db, ifNotExists);
        LocalFestivalEntityDao.createTable(db, ifNotExists);
        ScheduleEntityDao.createTable(db, ifNotExists);
        RemindEntityDao.createTable(db, ifNotExists);
        PlanCategoryDao.createTable(db, ifNotExists);
        PlanEntityDao.createTable(db, ifNotExists);
        HuangLiEntityDao.createTable(db, ifNotExists);
        SubscriptItemEntityDao.createTable(db, ifNotExists);
        SubscriptItemEventEntityDao.createTable(db, ifNotExists);
        NoticeEntityDao.createTable(db, ifNotExists);
        PhysiologyCalendarRecordDao.createTable(db, ifNotExists);
        // PlanTempletEntityDao and PreferenceEntityDao name their create and drop methods
        // differently but take the same two arguments.
        PlanTempletEntityDao.createPlanTempletTable(db, ifNotExists);
        PreferenceEntityDao.createPreferenceTable(db, ifNotExists);
        CalAccountDao.createTable(db, ifNotExists);
        CalCalendarDao.createTable(db, ifNotExists);
        CalEventDao.createTable(db, ifNotExists);
        SubscribeIcsCalendarDao.createTable(db, ifNotExists);
        ScheduleCategoryEntityDao.createTable(db, ifNotExists);
    }

    /** Drops the table of every DAO. */
    public static void dropAllTables(Database db, boolean ifExists) {
        // Dropping deletes every row of every listed table; with ifExists false, a table that is
        // absent makes the DROP fail.
        CalendarSchWidgetSettingDao.dropTable(db, ifExists);
        CalendarWidgetSettingDao.dropTable(db, ifExists);
        TodoWidgetSettingDao.dropTable(db, ifExists);
        CardSmallSettingDao.dropTable(db, ifExists);
        TodoGrade4WidgetSettingDao.dropTable(db, ifExists);
        EventReminderDao.dropTable(db, ifExists);
        FestivalEntityDao.dropTable(db, ifExists);
        LocalFestivalEntityDao.dropTable(db, ifExists);
        ScheduleEntityDao.dropTable(db, ifExists);
        RemindEntityDao.dropTable(db, ifExists);
        PlanCategoryDao.dropTable(db, ifExists);
        PlanEntityDao.dropTable(db, ifExists);
        HuangLiEntityDao.dropTable(db, ifExists);
        SubscriptItemEntityDao.dropTable(db, ifExists);
        SubscriptItemEventEntityDao.dropTable(db, ifExists);
        NoticeEntityDao.dropTable(db, ifExists);
        PhysiologyCalendarRecordDao.dropTable(db, ifExists);
        PlanTempletEntityDao.dropPlanTempletTable(db, ifExists);
        PreferenceEntityDao.dropPreferenceTable(db, ifExists);
        CalAccountDao.dropTable(db, ifExists);
        CalCalendarDao.dropTable(db, ifExists);
        CalEventDao.dropTable(db, ifExists);
        SubscribeIcsCalendarDao.dropTable(db, ifExists);
        ScheduleCategoryEntityDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps the platform database in greenDAO's Database, so both constructors share one path.
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each registerDaoClass call adds that DAO's config to daoConfigMap, which newSession
        // hands on; a DAO left out here has no config in any session.
        registerDaoClass(CalendarSchWidgetSettingDao.class);
        registerDaoClass(CalendarWidgetSettingDao.class);
        registerDaoClass(TodoWidgetSettingDao.class);
        registerDaoClass(CardSmallSettingDao.class);
        registerDaoClass(TodoGrade4WidgetSettingDao.class);
        registerDaoClass(EventReminderDao.class);
        registerDaoClass(FestivalEntityDao.class);
        registerDaoClass(LocalFestivalEntityDao.class);
        registerDaoClass(ScheduleEntityDao.class);
        registerDaoClass(RemindEntityDao.class);
        registerDaoClass(PlanCategoryDao.class);
        registerDaoClass(PlanEntityDao.class);
        registerDaoClass(HuangLiEntityDao.class);
        registerDaoClass(SubscriptItemEntityDao.class);
        registerDaoClass(SubscriptItemEventEntityDao.class);
        registerDaoClass(NoticeEntityDao.class);
        registerDaoClass(PhysiologyCalendarRecordDao.class);
        registerDaoClass(PlanTempletEntityDao.class);
        registerDaoClass(PreferenceEntityDao.class);
        registerDaoClass(CalAccountDao.class);
        registerDaoClass(CalCalendarDao.class);
        registerDaoClass(CalEventDao.class);
        registerDaoClass(SubscribeIcsCalendarDao.class);
        registerDaoClass(ScheduleCategoryEntityDao.class);
    }

    @Override
    public DaoSession newSession() {
        // Session identity scope: within one session, loading the same row by key returns the same
        // cached entity object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        // The caller picks the identity scope, for example IdentityScopeType.None, which builds a
        // fresh object on every load.
        return new DaoSession(db, type, daoConfigMap);
    }

    /** Creates all tables when the database file is first made. */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            // Uses SCHEMA_VERSION as the file's version, so the database file and the master agree
            // on the schema.
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // False because onCreate runs only for a new file that has no tables yet; if a table
            // were already there, its CREATE would fail instead of being skipped.
            createAllTables(db, false);
        }
    }
}
