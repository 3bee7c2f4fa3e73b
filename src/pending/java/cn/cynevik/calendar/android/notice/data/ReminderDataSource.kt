package cn.cynevik.calendar.android.notice.data

import cn.cynevik.calendar.android.dao.DaoSession
import cn.cynevik.calendar.android.dao.EventReminderDao
import cn.cynevik.calendar.android.notice.entity.EventReminder
import cn.cynevik.calendar.android.plan.entity.Plan

/**
 * The stored EventReminders of an event. To-dos are module 4; a reminder points at its to-do by
 * the local id (localEventId). Deleted rows are left out.
 */
class ReminderDataSource(daoSession: DaoSession) {
    private val dao: EventReminderDao = daoSession.eventReminderDao

    /** The reminders of this to-do (none for a plan not saved yet). */
    fun getReminders(plan: Plan): List<EventReminder> {
        val id = plan.id ?: return emptyList()
        return dao.queryBuilder().where(
            EventReminderDao.Properties.ModuleId.eq(4),
            EventReminderDao.Properties.LocalEventId.eq(id),
            EventReminderDao.Properties.Deleted.eq(0)
        ).list()
    }
}
