/*
 * Stores one notification row per remind time of a calendar item and reads those rows back for
 * display, using DAOs from the application's shared greenDAO session. Writers go through
 * scheduleNotices, which deletes every row with the same sid, module and event id before inserting
 * the new ones, so a call replaces that item's rows. Millisecond times passed in are kept as whole
 * seconds, and the query methods expect seconds. queryRepeatNotices feeds rescheduleNotice, which
 * looks up a repeating reminder day or schedule and writes rows for its next occurrence, while
 * buildSummary turns open plans and reminder days into one line of text.
 */
package cn.cynevik.calendar.android.notice.core;

import cn.cynevik.assistant.android.main.WMApplication;
import cn.cynevik.calendar.android.dao.NoticeEntityDao;
import cn.cynevik.calendar.android.dao.PlanEntityDao;
import cn.cynevik.calendar.android.dao.RemindEntityDao;
import cn.cynevik.calendar.android.dao.ScheduleEntityDao;
import cn.cynevik.calendar.android.dao.SubscriptItemEventEntityDao;
import cn.cynevik.calendar.android.notice.entity.Notice;
import cn.cynevik.calendar.android.plan.entity.Plan;
import cn.cynevik.calendar.android.reminder.model.Reminder;
import cn.cynevik.calendar.android.reminder.repository.LocalRemindDataSource;
import cn.cynevik.calendar.android.reminder.type.RemindType;
import cn.cynevik.calendar.android.reminder.type.RepeatType;
import cn.cynevik.calendar.android.schedule.model.Schedule;
import cn.cynevik.calendar.android.subscription.model.SubscriptionEvent;
import cn.cynevik.calendar.android.util.DateUtils;

import io.reactivex.functions.Function;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.greendao.query.QueryBuilder;

public class NoticeRepository {

    /**
     * Each DAO is fetched once when the repository is constructed, so WMApplication and its DAO
     * session must exist by then.
     */
    private NoticeEntityDao noticeDao = WMApplication.getInstance().getDaoSession().getNoticeEntityDao();
    private RemindEntityDao remindDao = WMApplication.getInstance().getDaoSession().getRemindEntityDao();
    private ScheduleEntityDao scheduleDao = WMApplication.getInstance().getDaoSession().getScheduleEntityDao();
    private PlanEntityDao planDao = WMApplication.getInstance().getDaoSession().getPlanEntityDao();
    private SubscriptItemEventEntityDao subscriptionDao = WMApplication.getInstance().getDaoSession().getSubscriptItemEventEntityDao();

    /**
     * Replaces the rows of one item: a null or empty list only deletes them, otherwise each time
     * becomes its own row, so a list of two times gives two rows sharing one notifyId and a time
     * listed twice gives two identical rows.
     */
    public void scheduleNotices(String sid, int module, long eventId, List<Long> remindTimes, long eventTime, boolean repeat, long repeatEndTime) {
        if (remindTimes == null || remindTimes.isEmpty()) {
            removeNotice(sid, module, eventId);
            return;
        }
        removeNotice(sid, module, eventId);
        // check stays false because the rows were just removed; with true, each insert would
        // delete the row written by the one before it, leaving only the last time.
        for (Long time : remindTimes) {
            insertNotice(sid, module, eventId, time, false, eventTime, repeat, repeatEndTime);
        }
    }

    /**
     * With check set, a single insert first deletes all rows of the item, so the item ends up with
     * exactly this one row.
     */
    public void insertNotice(String sid, int module, long eventId, long notifyTime,
                             boolean check, long eventTime, boolean repeat, long repeatEndTime) {
        if (check) {
            removeNotice(sid, module, eventId);
        }
        long currentTime = System.currentTimeMillis();
        Notice entity = new Notice();
        entity.setSid(sid);
        entity.setModule(module);
        entity.setEventId(eventId);
        // Integer division turns milliseconds into seconds and drops the rest, e.g. 90,500 ms is
        // stored as 90; the same holds for the event time, repeat end and stamps below.
        entity.setNotifyTime(notifyTime / 1000);
        // e.g. module 1 and event id 42 give 1042; every row of one item gets the same value, and
        // the cast keeps only the low 32 bits of the event id.
        entity.setNotifyId(module * 1000 + (int) eventId);
        entity.setEventTime(eventTime / 1000);
        entity.setRepeat(repeat);
        entity.setRepeatEndTime(repeatEndTime / 1000);
        entity.setCreateTime(currentTime / 1000);
        entity.setUpdateTime(currentTime / 1000);
        noticeDao.insert(entity);
    }

    public void removeNotice(String sid, int module, long eventId) {
        // A row is deleted only when sid, module and event id all match; the delete runs as one
        // statement and leaves any Notice objects the DAO's identity scope already holds in
        // memory.
        noticeDao.queryBuilder()
                .where(NoticeEntityDao.Properties.Sid.eq(sid),
                        NoticeEntityDao.Properties.Module.eq(module),
                        NoticeEntityDao.Properties.EventId.eq(eventId))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public void updateNotice(Notice notice) {
        // The update time is stamped in seconds, then the whole entity is written, so fields the
        // caller changed first, such as hasShow and showTime, are saved in the same call.
        notice.setUpdateTime(System.currentTimeMillis() / 1000);
        noticeDao.update(notice);
    }

    public List<Notice> queryDueNotices(String sid, long startTime, long endTime) {
        // Selects rows of the sid not yet shown whose notify time lies between startTime and
        // endTime, both ends included and both in seconds, earliest first.
        List<Notice> list = noticeDao.queryBuilder().where(
                NoticeEntityDao.Properties.Sid.eq(sid),
                NoticeEntityDao.Properties.HasShow.eq(0),
                NoticeEntityDao.Properties.NotifyTime.ge(startTime),
                NoticeEntityDao.Properties.NotifyTime.le(endTime))
                .orderAsc(NoticeEntityDao.Properties.NotifyTime).list();
        // Title and content are not stored, so each row is filled from its source item with one
        // lookup per row; if the item is gone or the module is not 1 to 4, both stay null. Event
        // times are multiplied by 1000 to hand milliseconds to DateUtils.
        for (Notice notice : list) {
            if (notice.getModule() == 2) {
                Reminder reminder = remindDao.queryBuilder()
                        .where(RemindEntityDao.Properties.Sid.eq(notice.getSid()),
                                RemindEntityDao.Properties.Id.eq(notice.getEventId())).unique();
                if (reminder != null) {
                    notice.setTitle(reminder.getDayLabel());
                    notice.setContent("[提醒日] " + DateUtils.formatSmartDateTime(notice.getEventTime() * 1000, false, false));
                }
            } else if (notice.getModule() == 1) {
                Schedule schedule = scheduleDao.queryBuilder()
                        .where(ScheduleEntityDao.Properties.Sid.eq(notice.getSid()),
                                ScheduleEntityDao.Properties.Id.eq(notice.getEventId())).unique();
                if (schedule != null) {
                    notice.setTitle(schedule.getContent());
                    notice.setContent("[日程] " + DateUtils.formatSmartDate(notice.getEventTime() * 1000, false));
                }
            } else if (notice.getModule() == 4) {
                Plan plan = planDao.queryBuilder()
                        .where(PlanEntityDao.Properties.Sid.eq(notice.getSid()),
                                PlanEntityDao.Properties.Id.eq(notice.getEventId())).unique();
                if (plan != null) {
                    notice.setTitle(plan.getName());
                    notice.setContent("[待办] " + DateUtils.formatSmartDate(notice.getEventTime() * 1000, false));
                }
            } else if (notice.getModule() == 3) {
                SubscriptionEvent subscriptionEvent = subscriptionDao.queryBuilder()
                        .where(SubscriptItemEventEntityDao.Properties.Sid.eq(notice.getSid()),
                                SubscriptItemEventEntityDao.Properties.Id.eq(notice.getEventId())).unique();
                if (subscriptionEvent != null) {
                    notice.setTitle(subscriptionEvent.getLocation());
                    notice.setContent("[订阅] " + DateUtils.formatSmartDate(notice.getEventTime() * 1000, false));
                }
            }
        }
        return list;
    }

    public List<Notice> queryRepeatNotices(String sid, long endTime) {
        QueryBuilder<Notice> builder = noticeDao.queryBuilder();
        // Picks repeating rows of the sid whose event time is before endTime and whose repeat end
        // is 0, taken as no end, or not earlier than endTime; all values are seconds.
        List<Notice> list = builder.where(
                NoticeEntityDao.Properties.Sid.eq(sid),
                NoticeEntityDao.Properties.Repeat.eq(1),
                NoticeEntityDao.Properties.EventTime.lt(endTime),
                builder.or(NoticeEntityDao.Properties.RepeatEndTime.eq(0),
                        NoticeEntityDao.Properties.RepeatEndTime.ge(endTime)))
                .orderAsc(NoticeEntityDao.Properties.NotifyTime).list();
        // Rows come sorted by notify time, so keeping the first row per module and event id keeps
        // the earliest: rows (1, 42, 100) and (1, 42, 200) leave only the one at 100. A list of
        // zero or one row is returned as it is.
        if (list.size() > 1) {
            List<Notice> filterList = new ArrayList<>();
            Set<String> hashSet = new HashSet<>();
            for (Notice notice : list) {
                String key = notice.getModule() + "_" + notice.getEventId();
                if (!hashSet.contains(key)) {
                    hashSet.add(key);
                    filterList.add(notice);
                }
            }
            return filterList;
        }
        return list;
    }

    /**
     * Only reminder days (2) and schedules (1) are rolled forward; subscription and plan rows, and
     * any other module, are left unchanged.
     */
    public void rescheduleNotice(Notice notice) {
        switch (notice.getModule()) {
            case 2:
                rescheduleRemind(notice.getSid(), notice.getEventId(), notice.getEventTime());
                break;
            case 1:
                rescheduleSchedule(notice.getSid(), notice.getEventId(), notice.getEventTime());
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing unless the reminder exists, repeats and has a repeat rule. eventTime is in
     * seconds; the new rows take the reminder's display time as event time, are marked repeating
     * and get 0 as repeat end.
     */
    private void rescheduleRemind(String sid, long id, long eventTime) {
        Reminder reminder = remindDao.queryBuilder().where(RemindEntityDao.Properties.Sid.eq(sid),
                RemindEntityDao.Properties.Id.eq(id)).unique();
        if (reminder == null) {
            return;
        }
        if (!reminder.isRepeating() || !reminder.hasRepeatRule()) {
            return;
        }
        // 从本次时间后一分钟起计算下一次重复
        long nextRepeatTime = RepeatType.getNextRepeatTimeMs(reminder, eventTime * 1000 + 60000);
        List<Long> remindTimes = RemindType.getRemindTimes(reminder, nextRepeatTime);
        scheduleNotices(reminder.getTitle(), 2, reminder.getReminderId(), remindTimes, reminder.getDisplayTimeMs(), true, 0);
    }

    /**
     * Does nothing unless the schedule exists, repeats and has a remind; unlike reminder days, the
     * new rows use the next occurrence as event time and the schedule's repeat-until value as
     * repeat end.
     */
    private void rescheduleSchedule(String sid, long id, long eventTime) {
        Schedule schedule = scheduleDao.queryBuilder().where(
                ScheduleEntityDao.Properties.Sid.eq(sid),
                ScheduleEntityDao.Properties.Id.eq(id)).unique();
        if (schedule == null) {
            return;
        }
        if (!schedule.isRepeating() || !schedule.hasRemind()) {
            return;
        }
        // 从本次时间后一分钟起计算下一次重复
        long nextRepeatTime = cn.cynevik.calendar.android.schedule.display.RepeatType.getNextRepeatTime(schedule, eventTime * 1000 + 60000);
        ArrayList<Long> remindTimes = cn.cynevik.calendar.android.schedule.display.RemindType.computeRemindTimes(nextRepeatTime, schedule);
        scheduleNotices(schedule.getTitle(), 1, schedule.getScheduleId(), remindTimes, nextRepeatTime, true, schedule.getRepeatUntilMillis());
    }

    /**
     * Loads the reminder days of the sid and maps them to one line; the count of plans not done
     * runs inside map, so on whatever thread the list arrives. e.g. 3 open plans and a first
     * reminder day 5 days away give "3项待办未完成，最近提醒日还有5天".
     */
    public Observable<String> buildSummary(final String sid) {
        return new LocalRemindDataSource(WMApplication.getInstance(), WMApplication.getInstance().getDaoSession())
                .loadReminds(sid).map(new Function<List<Reminder>, String>() {
                    @Override
                    public String apply(List<Reminder> reminders) {
                        StringBuilder builder = new StringBuilder();
                        long count = planDao.queryBuilder().where(PlanEntityDao.Properties.Sid.eq(sid),
                                PlanEntityDao.Properties.Done.eq(0)).count();
                        if (count > 0) {
                            builder.append(count);
                            builder.append("项待办未完成");
                            builder.append("，");
                        } else {
                            builder.append("所有待办事项已完成");
                            builder.append("，");
                        }
                        if (reminders != null && !reminders.isEmpty()) {
                            // Takes the first reminder day in list order with more than 0 days
                            // left, not the smallest; days of 0 or below are skipped, and if none
                            // is left the prompt text is used instead.
                            int nextDayLeft = 0;
                            for (Reminder reminder : reminders) {
                                if (reminder.getDaysLeft() > 0) {
                                    nextDayLeft = reminder.getDaysLeft();
                                    break;
                                }
                            }
                            if (nextDayLeft > 0) {
                                builder.append("最近提醒日还有");
                                builder.append(nextDayLeft);
                                builder.append("天");
                            } else {
                                builder.append("记得用提醒日记住重要的日子");
                            }
                        } else {
                            builder.append("记得用提醒日记住重要的日子");
                        }
                        return builder.toString();
                    }
                });
    }

    /**
     * ScheduleRepository's name for scheduleNotices: replaces all rows of the schedule with one
     * per remind time, so an empty list just clears them.
     */
    public void updateNotices(String sid, int module, long eventId, List<Long> remindTimes, long eventTime, boolean repeat, long repeatEndTime) {
        scheduleNotices(sid, module, eventId, remindTimes, eventTime, repeat, repeatEndTime);
    }

    /**
     * ScheduleRepository's name for removeNotice: deletes every row of the schedule.
     */
    public void deleteNotices(String sid, int module, long eventId) {
        removeNotice(sid, module, eventId);
    }
}
