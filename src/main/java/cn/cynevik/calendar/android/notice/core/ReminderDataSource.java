package cn.cynevik.calendar.android.notice.core;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import cn.cynevik.calendar.android.dao.DaoSession;
import cn.cynevik.calendar.android.dao.EventReminderDao;
import cn.cynevik.calendar.android.notice.entity.EventReminder;
import cn.cynevik.calendar.android.plan.entity.Plan;
import cn.cynevik.calendar.android.util.TimeUtils;

/**
 * The stored EventReminder rows of an event: a to-do's reminders (module 4, bound to the plan's
 * local id) and the every-day notice times (module 1000, bound to no event).
 */
public class ReminderDataSource {

    /** The module of a to-do's reminders (the plan screens bind them with 4). */
    public static final int MODULE_PLAN = 4;
    /** The module of the every-day notice's reminders. */
    public static final int MODULE_EVERY_DAY = 1000;

    private final EventReminderDao dao;

    public ReminderDataSource(DaoSession daoSession) {
        this.dao = daoSession.getEventReminderDao();
    }

    /** The plan's reminders that are not deleted, in the order they were stored. */
    public List<EventReminder> getReminders(Plan plan) {
        if (plan == null || plan.getId() == null) {
            return new ArrayList<>();
        }
        return getReminders(plan.getId());
    }

    /** The reminders of the plan with this local id that are not deleted, in the order they were stored. */
    public List<EventReminder> getReminders(long planId) {
        return dao.queryBuilder()
                .where(EventReminderDao.Properties.ModuleId.eq(MODULE_PLAN),
                        EventReminderDao.Properties.LocalEventId.eq(planId),
                        EventReminderDao.Properties.Deleted.eq(0))
                .orderAsc(EventReminderDao.Properties.Id)
                .list();
    }

    /**
     * Stores the list as the plan's reminders in place of the rows it had: each is written as a
     * new row bound to the plan (module 4, the current user); an empty list just clears them.
     */
    public void savePlanReminders(Plan plan, List<EventReminder> reminders) {
        dao.getSession().runInTx(() -> {
            dao.deleteInTx(dao.queryBuilder().where(EventReminderDao.Properties.ModuleId.eq(MODULE_PLAN),
                    EventReminderDao.Properties.LocalEventId.eq(plan.getId())).list());
            long now = System.currentTimeMillis();
            for (EventReminder r : reminders) {
                dao.insert(new EventReminder(null, r.getServerId(), r.getSpaceId(), TimeUtils.currentUserId(), MODULE_PLAN,
                        r.getEventId(), plan.getId(), r.getTrigger(), r.getEnabled(), r.getExtras(), r.getModifyId(),
                        r.getModified(), r.getModifiedOn(), r.getCreatedOn() == 0 ? now : r.getCreatedOn(), now,
                        r.getDeleted(), r.getDeletedOn()));
            }
        });
    }

    public List<EventReminder> getPlanReminders(Plan plan) {
        return getReminders(plan);
    }

    /** The user's every-day notice times that are not deleted. */
    public List<EventReminder> loadEveryDayReminders(int userId) {
        return dao.queryBuilder()
                .where(EventReminderDao.Properties.ModuleId.eq(MODULE_EVERY_DAY),
                        EventReminderDao.Properties.UserId.eq(userId),
                        EventReminderDao.Properties.Deleted.eq(0))
                .orderAsc(EventReminderDao.Properties.Id)
                .list();
    }

    /**
     * Stores the whole list as the current user's every-day notice times: rows missing from the
     * list are deleted, the others are inserted or updated (new rows get their id).
     */
    public void saveEveryDayReminders(List<EventReminder> reminders) {
        final int userId = TimeUtils.currentUserId();
        dao.getSession().runInTx(() -> {
            Set<Long> kept = new HashSet<>();
            for (EventReminder r : reminders) {
                if (r.getId() != null) kept.add(r.getId());
            }
            for (EventReminder old : loadEveryDayReminders(userId)) {
                if (!kept.contains(old.getId())) dao.delete(old);
            }
            long now = System.currentTimeMillis();
            for (EventReminder r : reminders) {
                if (r.getCreatedOn() == 0) r.setCreatedOn(now);
                r.setUpdatedOn(now);
                dao.insertOrReplace(r);
            }
        });
    }
}
