/*
 * Builds one greenDAO DAO for each of 24 entity types when constructed. Each DAO is registered
 * under its entity class, so callers reach a table in two ways: through a typed getter, or through
 * the session's generic entity methods, which pick the DAO by the entity's runtime class. The
 * constructor clones each entry of a shared config map and gives the clone an identity scope of
 * the requested type; that clone is the state one DAO and this session share. clear() empties all
 * of those scopes together. Every DAO and config field is final and set once, so the set of DAOs
 * never changes after construction.
 */
package cn.cynevik.calendar.android.dao;

import java.util.Map;

import cn.cynevik.caldav.entity.CalAccount;
import cn.cynevik.caldav.entity.CalCalendar;
import cn.cynevik.caldav.entity.CalEvent;
import cn.cynevik.caldav.entity.dao.CalAccountDao;
import cn.cynevik.caldav.entity.dao.CalCalendarDao;
import cn.cynevik.caldav.entity.dao.CalEventDao;
import cn.cynevik.calendar.android.bind.ics.SubscribeIcsCalendar;
import cn.cynevik.calendar.android.schedule.model.ScheduleCategory;
import cn.cynevik.calendar.android.calendar.entity.FestivalEntity;
import cn.cynevik.calendar.android.calendar.physiology.PhysiologyCalendarRecord;
import cn.cynevik.calendar.android.notice.entity.EventReminder;
import cn.cynevik.calendar.android.notice.entity.Notice;
import cn.cynevik.calendar.android.plan.entity.PlanTempletEntity;
import cn.cynevik.calendar.android.subscription.model.ReminderItem;
import cn.cynevik.calendar.android.subscription.model.SubscriptionEvent;
import cn.cynevik.calendar.android.subscription.model.SubscriptionItem;
import cn.cynevik.calendar.android.preference.PreferenceEntity;
import cn.cynevik.calendar.android.widget.setting.CalendarSchWidgetSetting;
import cn.cynevik.calendar.android.widget.setting.CalendarWidgetSetting;
import cn.cynevik.calendar.android.widget.setting.TodoGrade4WidgetSetting;
import cn.cynevik.calendar.android.widget.setting.TodoWidgetSetting;
import cn.cynevik.calendar.android.widget.setting.CardSmallSetting;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * The session over the app's one database (wm_cal.db): one DAO per table, each with its own copy of
 * the DAO config and the identity scope the session was opened with.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * One config per DAO, each carrying that DAO's identity scope, which is why clear() works on
     * these fields and not on the DAOs. Keep this list, the constructor blocks and clear() in
     * step: a config left out of clear() would go on serving cached entities after the others were
     * emptied.
     */
    private final DaoConfig calendarSchWidgetSettingDaoConfig;
    private final DaoConfig calendarWidgetSettingDaoConfig;
    private final DaoConfig todoWidgetSettingDaoConfig;
    private final DaoConfig cardSmallSettingDaoConfig;
    private final DaoConfig todoGrade4WidgetSettingDaoConfig;
    private final DaoConfig eventReminderDaoConfig;
    private final DaoConfig festivalEntityDaoConfig;
    private final DaoConfig localFestivalEntityDaoConfig;
    private final DaoConfig scheduleEntityDaoConfig;
    private final DaoConfig remindEntityDaoConfig;
    private final DaoConfig planCategoryDaoConfig;
    private final DaoConfig planEntityDaoConfig;
    private final DaoConfig huangLiEntityDaoConfig;
    private final DaoConfig subscriptItemEntityDaoConfig;
    private final DaoConfig subscriptItemEventEntityDaoConfig;
    private final DaoConfig noticeEntityDaoConfig;
    private final DaoConfig physiologyCalendarRecordDaoConfig;
    private final DaoConfig planTempletEntityDaoConfig;
    private final DaoConfig preferenceEntityDaoConfig;
    private final DaoConfig calAccountDaoConfig;
    private final DaoConfig calCalendarDaoConfig;
    private final DaoConfig calEventDaoConfig;
    private final DaoConfig subscribeIcsCalendarDaoConfig;

    /**
     * Each DAO is built on the config of the same name above and on this session. The getters
     * below return these same instances for the whole life of the session.
     */
    private final CalendarSchWidgetSettingDao calendarSchWidgetSettingDao;
    private final CalendarWidgetSettingDao calendarWidgetSettingDao;
    private final TodoWidgetSettingDao todoWidgetSettingDao;
    private final CardSmallSettingDao cardSmallSettingDao;
    private final TodoGrade4WidgetSettingDao todoGrade4WidgetSettingDao;
    private final EventReminderDao eventReminderDao;
    private final FestivalEntityDao festivalEntityDao;
    private final LocalFestivalEntityDao localFestivalEntityDao;
    private final ScheduleEntityDao scheduleEntityDao;
    private final RemindEntityDao remindEntityDao;
    private final PlanCategoryDao planCategoryDao;
    private final PlanEntityDao planEntityDao;
    private final HuangLiEntityDao huangLiEntityDao;
    private final SubscriptItemEntityDao subscriptItemEntityDao;
    private final SubscriptItemEventEntityDao subscriptItemEventEntityDao;
    private final NoticeEntityDao noticeEntityDao;
    private final PhysiologyCalendarRecordDao physiologyCalendarRecordDao;
    private final PlanTempletEntityDao planTempletEntityDao;
    private final PreferenceEntityDao preferenceEntityDao;
    private final CalAccountDao calAccountDao;
    private final CalCalendarDao calCalendarDao;
    private final CalEventDao calEventDao;
    private final SubscribeIcsCalendarDao subscribeIcsCalendarDao;
    /**
     * The schedule-category pair sits apart from the lists above but follows the same rules: it is
     * cloned, scoped and registered in the constructor and cleared in clear().
     */
    private final DaoConfig scheduleCategoryEntityDaoConfig;
    private final ScheduleCategoryEntityDao scheduleCategoryEntityDao;

    /**
     * daoConfigMap must hold an entry for every DAO class used below. If one is missing, get
     * returns null and the clone call throws NullPointerException, so no session is created. type
     * decides how every clone caches loaded entities, and the same type is applied to all of them.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // super(db) has to run first, as Java requires, so the base session and its DAO registry
        // exist before registerDao is called below.
        super(db);

        // Cloning leaves the shared map's config untouched, so several sessions opened from one
        // map each get their own identity scope. Setting up the scope on the shared entry instead
        // would let sessions see each other's cached entities.
        calendarSchWidgetSettingDaoConfig = daoConfigMap.get(CalendarSchWidgetSettingDao.class).clone();
        // The scope must be set before the DAO is built, because the DAO takes its identity scope
        // from the config in its constructor; set later, the DAO would run without that cache.
        calendarSchWidgetSettingDaoConfig.initIdentityScope(type);
        calendarSchWidgetSettingDao = new CalendarSchWidgetSettingDao(calendarSchWidgetSettingDaoConfig, this);
        // Registering by entity class is what lets the session's generic insert, update, delete
        // and load calls find this DAO from an entity's class. Registering a second DAO for the
        // same class would replace the first.
        registerDao(CalendarSchWidgetSetting.class, calendarSchWidgetSettingDao);

        calendarWidgetSettingDaoConfig = daoConfigMap.get(CalendarWidgetSettingDao.class).clone();
        calendarWidgetSettingDaoConfig.initIdentityScope(type);
        calendarWidgetSettingDao = new CalendarWidgetSettingDao(calendarWidgetSettingDaoConfig, this);
        registerDao(CalendarWidgetSetting.class, calendarWidgetSettingDao);

        todoWidgetSettingDaoConfig = daoConfigMap.get(TodoWidgetSettingDao.class).clone();
        todoWidgetSettingDaoConfig.initIdentityScope(type);
        todoWidgetSettingDao = new TodoWidgetSettingDao(todoWidgetSettingDaoConfig, this);
        registerDao(TodoWidgetSetting.class, todoWidgetSettingDao);

        cardSmallSettingDaoConfig = daoConfigMap.get(CardSmallSettingDao.class).clone();
        cardSmallSettingDaoConfig.initIdentityScope(type);
        cardSmallSettingDao = new CardSmallSettingDao(cardSmallSettingDaoConfig, this);
        registerDao(CardSmallSetting.class, cardSmallSettingDao);

        todoGrade4WidgetSettingDaoConfig = daoConfigMap.get(TodoGrade4WidgetSettingDao.class).clone();
        todoGrade4WidgetSettingDaoConfig.initIdentityScope(type);
        todoGrade4WidgetSettingDao = new TodoGrade4WidgetSettingDao(todoGrade4WidgetSettingDaoConfig, this);
        registerDao(TodoGrade4WidgetSetting.class, todoGrade4WidgetSettingDao);

        eventReminderDaoConfig = daoConfigMap.get(EventReminderDao.class).clone();
        eventReminderDaoConfig.initIdentityScope(type);
        eventReminderDao = new EventReminderDao(eventReminderDaoConfig, this);
        registerDao(EventReminder.class, eventReminderDao);

        festivalEntityDaoConfig = daoConfigMap.get(FestivalEntityDao.class).clone();
        festivalEntityDaoConfig.initIdentityScope(type);
        festivalEntityDao = new FestivalEntityDao(festivalEntityDaoConfig, this);
        registerDao(FestivalEntity.class, festivalEntityDao);

        localFestivalEntityDaoConfig = daoConfigMap.get(LocalFestivalEntityDao.class).clone();
        localFestivalEntityDaoConfig.initIdentityScope(type);
        localFestivalEntityDao = new LocalFestivalEntityDao(localFestivalEntityDaoConfig, this);
        // LocalFestivalEntityDao is registered for ReminderRecord, so a ReminderRecord passed to
        // the session's generic entity methods is written to and read from LOCAL_FESTIVAL_ENTITY.
        registerDao(cn.cynevik.calendar.android.calendar.model2.ReminderRecord.class, localFestivalEntityDao);

        scheduleEntityDaoConfig = daoConfigMap.get(ScheduleEntityDao.class).clone();
        scheduleEntityDaoConfig.initIdentityScope(type);
        scheduleEntityDao = new ScheduleEntityDao(scheduleEntityDaoConfig, this);
        // Here and in the next three blocks the entity class is named by its full package path
        // instead of an import; only the form of the registry key differs, not its effect.
        registerDao(cn.cynevik.calendar.android.schedule.model.Schedule.class, scheduleEntityDao);

        remindEntityDaoConfig = daoConfigMap.get(RemindEntityDao.class).clone();
        remindEntityDaoConfig.initIdentityScope(type);
        remindEntityDao = new RemindEntityDao(remindEntityDaoConfig, this);
        registerDao(cn.cynevik.calendar.android.reminder.model.Reminder.class, remindEntityDao);

        planCategoryDaoConfig = daoConfigMap.get(PlanCategoryDao.class).clone();
        planCategoryDaoConfig.initIdentityScope(type);
        planCategoryDao = new PlanCategoryDao(planCategoryDaoConfig, this);
        registerDao(cn.cynevik.calendar.android.plan.entity.PlanCategory.class, planCategoryDao);

        planEntityDaoConfig = daoConfigMap.get(PlanEntityDao.class).clone();
        planEntityDaoConfig.initIdentityScope(type);
        planEntityDao = new PlanEntityDao(planEntityDaoConfig, this);
        registerDao(cn.cynevik.calendar.android.plan.entity.Plan.class, planEntityDao);

        huangLiEntityDaoConfig = daoConfigMap.get(HuangLiEntityDao.class).clone();
        huangLiEntityDaoConfig.initIdentityScope(type);
        huangLiEntityDao = new HuangLiEntityDao(huangLiEntityDaoConfig, this);
        // HuangLiEntityDao holds ReminderItem objects, so session-level calls on a ReminderItem go
        // to HUANG_LI_ENTITY.
        registerDao(ReminderItem.class, huangLiEntityDao);

        subscriptItemEntityDaoConfig = daoConfigMap.get(SubscriptItemEntityDao.class).clone();
        subscriptItemEntityDaoConfig.initIdentityScope(type);
        subscriptItemEntityDao = new SubscriptItemEntityDao(subscriptItemEntityDaoConfig, this);
        registerDao(SubscriptionItem.class, subscriptItemEntityDao);

        subscriptItemEventEntityDaoConfig = daoConfigMap.get(SubscriptItemEventEntityDao.class).clone();
        subscriptItemEventEntityDaoConfig.initIdentityScope(type);
        subscriptItemEventEntityDao = new SubscriptItemEventEntityDao(subscriptItemEventEntityDaoConfig, this);
        registerDao(SubscriptionEvent.class, subscriptItemEventEntityDao);

        noticeEntityDaoConfig = daoConfigMap.get(NoticeEntityDao.class).clone();
        noticeEntityDaoConfig.initIdentityScope(type);
        noticeEntityDao = new NoticeEntityDao(noticeEntityDaoConfig, this);
        registerDao(Notice.class, noticeEntityDao);

        physiologyCalendarRecordDaoConfig = daoConfigMap.get(PhysiologyCalendarRecordDao.class).clone();
        physiologyCalendarRecordDaoConfig.initIdentityScope(type);
        physiologyCalendarRecordDao = new PhysiologyCalendarRecordDao(physiologyCalendarRecordDaoConfig, this);
        registerDao(PhysiologyCalendarRecord.class, physiologyCalendarRecordDao);

        planTempletEntityDaoConfig = daoConfigMap.get(PlanTempletEntityDao.class).clone();
        planTempletEntityDaoConfig.initIdentityScope(type);
        planTempletEntityDao = new PlanTempletEntityDao(planTempletEntityDaoConfig, this);
        registerDao(PlanTempletEntity.class, planTempletEntityDao);

        preferenceEntityDaoConfig = daoConfigMap.get(PreferenceEntityDao.class).clone();
        preferenceEntityDaoConfig.initIdentityScope(type);
        preferenceEntityDao = new PreferenceEntityDao(preferenceEntityDaoConfig, this);
        registerDao(PreferenceEntity.class, preferenceEntityDao);

        // The three DAOs imported from the caldav entity package join this session and database
        // exactly like the rest.
        calAccountDaoConfig = daoConfigMap.get(CalAccountDao.class).clone();
        calAccountDaoConfig.initIdentityScope(type);
        calAccountDao = new CalAccountDao(calAccountDaoConfig, this);
        registerDao(CalAccount.class, calAccountDao);

        calCalendarDaoConfig = daoConfigMap.get(CalCalendarDao.class).clone();
        calCalendarDaoConfig.initIdentityScope(type);
        calCalendarDao = new CalCalendarDao(calCalendarDaoConfig, this);
        registerDao(CalCalendar.class, calCalendarDao);

        calEventDaoConfig = daoConfigMap.get(CalEventDao.class).clone();
        calEventDaoConfig.initIdentityScope(type);
        calEventDao = new CalEventDao(calEventDaoConfig, this);
        registerDao(CalEvent.class, calEventDao);

        subscribeIcsCalendarDaoConfig = daoConfigMap.get(SubscribeIcsCalendarDao.class).clone();
        subscribeIcsCalendarDaoConfig.initIdentityScope(type);
        subscribeIcsCalendarDao = new SubscribeIcsCalendarDao(subscribeIcsCalendarDaoConfig, this);
        registerDao(SubscribeIcsCalendar.class, subscribeIcsCalendarDao);

        scheduleCategoryEntityDaoConfig = daoConfigMap.get(ScheduleCategoryEntityDao.class).clone();
        scheduleCategoryEntityDaoConfig.initIdentityScope(type);
        scheduleCategoryEntityDao = new ScheduleCategoryEntityDao(scheduleCategoryEntityDaoConfig, this);
        // As in every block above, each step uses the result of the one before it: clone the
        // config, set up its scope, build the DAO on it, then register the DAO. That order cannot
        // be rearranged.
        registerDao(ScheduleCategory.class, scheduleCategoryEntityDao);

    }

    /** Clears the identity scope of every DAO. */
    public void clear() {
        // Only cached entity instances are dropped; table rows stay as they are. After this call,
        // loading a row gives a new object instead of the one handed out before, so callers must
        // not rely on object identity across a clear. With IdentityScopeType.None the configs have
        // no scope and each call here does nothing.
        calendarSchWidgetSettingDaoConfig.clearIdentityScope();
        calendarWidgetSettingDaoConfig.clearIdentityScope();
        todoWidgetSettingDaoConfig.clearIdentityScope();
        cardSmallSettingDaoConfig.clearIdentityScope();
        todoGrade4WidgetSettingDaoConfig.clearIdentityScope();
        eventReminderDaoConfig.clearIdentityScope();
        festivalEntityDaoConfig.clearIdentityScope();
        localFestivalEntityDaoConfig.clearIdentityScope();
        scheduleEntityDaoConfig.clearIdentityScope();
        remindEntityDaoConfig.clearIdentityScope();
        planCategoryDaoConfig.clearIdentityScope();
        planEntityDaoConfig.clearIdentityScope();
        huangLiEntityDaoConfig.clearIdentityScope();
        subscriptItemEntityDaoConfig.clearIdentityScope();
        subscriptItemEventEntityDaoConfig.clearIdentityScope();
        noticeEntityDaoConfig.clearIdentityScope();
        physiologyCalendarRecordDaoConfig.clearIdentityScope();
        planTempletEntityDaoConfig.clearIdentityScope();
        preferenceEntityDaoConfig.clearIdentityScope();
        calAccountDaoConfig.clearIdentityScope();
        calCalendarDaoConfig.clearIdentityScope();
        calEventDaoConfig.clearIdentityScope();
        subscribeIcsCalendarDaoConfig.clearIdentityScope();
        scheduleCategoryEntityDaoConfig.clearIdentityScope();
    }

    /**
     * Each getter returns the one DAO built in the constructor and never creates another, so the
     * result can be kept for as long as the session is in use.
     */
    public CalendarSchWidgetSettingDao getCalendarSchWidgetSettingDao() {
        return calendarSchWidgetSettingDao;
    }

    public CalendarWidgetSettingDao getCalendarWidgetSettingDao() {
        return calendarWidgetSettingDao;
    }

    public TodoWidgetSettingDao getTodoWidgetSettingDao() {
        return todoWidgetSettingDao;
    }

    public CardSmallSettingDao getCardSmallSettingDao() {
        return cardSmallSettingDao;
    }

    public TodoGrade4WidgetSettingDao getTodoGrade4WidgetSettingDao() {
        return todoGrade4WidgetSettingDao;
    }

    public EventReminderDao getEventReminderDao() {
        return eventReminderDao;
    }

    public FestivalEntityDao getFestivalEntityDao() {
        return festivalEntityDao;
    }

    /**
     * This DAO's entity type is ReminderRecord, so its queries return ReminderRecord objects.
     */
    public LocalFestivalEntityDao getLocalFestivalEntityDao() {
        return localFestivalEntityDao;
    }

    public ScheduleEntityDao getScheduleEntityDao() {
        return scheduleEntityDao;
    }

    public RemindEntityDao getRemindEntityDao() {
        return remindEntityDao;
    }

    public PlanCategoryDao getPlanCategoryDao() {
        return planCategoryDao;
    }

    public PlanEntityDao getPlanEntityDao() {
        return planEntityDao;
    }

    /**
     * This DAO's entity type is ReminderItem, so its queries return ReminderItem objects.
     */
    public HuangLiEntityDao getHuangLiEntityDao() {
        return huangLiEntityDao;
    }

    public SubscriptItemEntityDao getSubscriptItemEntityDao() {
        return subscriptItemEntityDao;
    }

    public SubscriptItemEventEntityDao getSubscriptItemEventEntityDao() {
        return subscriptItemEventEntityDao;
    }

    public NoticeEntityDao getNoticeEntityDao() {
        return noticeEntityDao;
    }

    public PhysiologyCalendarRecordDao getPhysiologyCalendarRecordDao() {
        return physiologyCalendarRecordDao;
    }

    public PlanTempletEntityDao getPlanTempletEntityDao() {
        return planTempletEntityDao;
    }

    public PreferenceEntityDao getPreferenceEntityDao() {
        return preferenceEntityDao;
    }

    public CalAccountDao getCalAccountDao() {
        return calAccountDao;
    }

    public CalCalendarDao getCalCalendarDao() {
        return calCalendarDao;
    }

    public CalEventDao getCalEventDao() {
        return calEventDao;
    }

    public SubscribeIcsCalendarDao getSubscribeIcsCalendarDao() {
        return subscribeIcsCalendarDao;
    }

    /**
     * Like the others, this getter returns the same instance on every call. Adding a DAO takes a
     * config field, a DAO field, a constructor block, a line in clear() and a getter here.
     */
    public ScheduleCategoryEntityDao getScheduleCategoryEntityDao() {
        return scheduleCategoryEntityDao;
    }
}
