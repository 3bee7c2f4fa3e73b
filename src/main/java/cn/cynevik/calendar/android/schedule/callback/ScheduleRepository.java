/*
 * Stores and reads schedules through the greenDAO schedule DAO and updates reminder notices
 * through NoticeRepository after writes. Queries select, by sid, the rows that touch a time window
 * or repeat. expandRepeats then turns that list into displayable items: generateOccurrences emits
 * each repeat inside the window, expandRepeatRule splits items that span days, and the result is
 * sorted by alarm start. Editing or deleting one occurrence, or an occurrence and those after it,
 * splits a repeating row. The old row's repeat_until is cut to just before the occurrence, and new
 * rows are inserted for what remains.
 */
package cn.cynevik.calendar.android.schedule.callback;

import cn.cynevik.assistant.android.main.WMApplication;
import cn.cynevik.calendar.android.dao.ScheduleEntityDao;
import cn.cynevik.calendar.android.dao.rx2.RxDao;
import cn.cynevik.calendar.android.notice.core.NoticeRepository;
import cn.cynevik.calendar.android.schedule.display.RemindType;
import cn.cynevik.calendar.android.schedule.display.RepeatType;
import cn.cynevik.calendar.android.schedule.model.Schedule;
import cn.cynevik.calendar.android.util.DateUtils;

import io.reactivex.Completable;
import io.reactivex.functions.Function;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

public class ScheduleRepository {
    /**
     * Obtained from the application's DaoSession; every read and write below goes through it.
     */
    private ScheduleEntityDao scheduleDao;
    private RxDao<Schedule, Long> rxDao;
    /**
     * Receives the owner key, type 1 and the row id on each notice update or deletion below, so
     * notices stay tied to schedule rows.
     */
    private NoticeRepository noticeHelper;

    /**
     * Needs WMApplication to be initialised, since the DAO comes from its DaoSession.
     */
    public ScheduleRepository() {
        scheduleDao = WMApplication.getInstance().getDaoSession().getScheduleEntityDao();
        rxDao = new RxDao<>(scheduleDao);
        noticeHelper = new NoticeRepository();

    }

    /**
     * Same sid filter and four alternative conditions as querySchedulesInRange, run inside the
     * returned Observable; keep the two in step. The repeat condition does not look at startTime;
     * repeating rows are windowed later in generateOccurrences.
     */
    public Observable<List<Schedule>> querySchedules(final String sid, final long startTime, final long endTime) {

        // fromCallable defers the query to subscription time, so it runs on the scheduler the
        // caller subscribes on and any exception reaches onError.
        return Observable.fromCallable(new Callable<List<Schedule>>() {
            @Override
            public List<Schedule> call() throws Exception {

                QueryBuilder<Schedule> qb = scheduleDao.queryBuilder();

                // The sid filter is combined by AND with the OR of the four conditions built
                // below.
                qb.where(ScheduleEntityDao.Properties.Sid.eq(sid));

                // With a window of 100 to 200, a row from 50 to 150 matches this condition and one
                // from 150 to 300 matches the next. A repeating row that started at 10 matches the
                // repeat condition even though its first occurrence ended before 100.
                WhereCondition whereStart = qb.and(ScheduleEntityDao.Properties.StartTime.le(startTime), ScheduleEntityDao.Properties.EndTime.gt(startTime));

                WhereCondition whereStop = qb.and(ScheduleEntityDao.Properties.StartTime.ge(startTime), ScheduleEntityDao.Properties.StartTime.le(endTime));

                WhereCondition whereStartStop = qb.and(ScheduleEntityDao.Properties.StartTime.lt(startTime), ScheduleEntityDao.Properties.EndTime.gt(endTime));

                // repeat
                WhereCondition whereRepeat = qb.and(ScheduleEntityDao.Properties.RepeatType.gt(0), ScheduleEntityDao.Properties.StartTime.lt(endTime));

                // 满足任一条件即可
                qb.whereOr(whereStart, whereStop, whereStartStop, whereRepeat);

                // Rows with equal start come out in creation order, giving a stable order for
                // same-time items.
                qb.orderAsc(ScheduleEntityDao.Properties.StartTime, ScheduleEntityDao.Properties.CreateTime);
                List<Schedule> schedules = qb.list();

                return schedules;
            }
        });
    }

    /**
     * The insert runs inside just().map(), so nothing is written until subscription, and each
     * subscription inserts again.
     */
    public Observable<Schedule> insertSchedule(Schedule schedule) {

        return Observable.just(schedule).map(new Function<Schedule, Schedule>() {
            @Override
            public Schedule apply(Schedule schedule) {
                // insert returns the new row id, and the notices below are keyed by that id.
                long id = scheduleDao.insert(schedule);
                // Reminders only. A repeating schedule is anchored at its next repeat time,
                // otherwise at its start in millis. The remind times are computed from that
                // anchor, and the repeat-until argument is 0.
                if (schedule.hasRemind()) {
                    // 添加提醒
                    long scheduleTime = schedule.isRepeating() ? RepeatType.getNextRepeatTime(schedule) : schedule.getStartMillis();
                    ArrayList<Long> remindTimes = RemindType.computeRemindTimes(scheduleTime, schedule);

                    // 添加notice
                    noticeHelper.updateNotices(schedule.getTitle(), 1, id,
                            remindTimes, scheduleTime, schedule.isRepeating(), 0L);

                }
                return schedule;
            }
        });
    }

    /**
     * The stored row is looked up by Sid equal to schedule.getTitle() and by id, and its repeat
     * state, not the edited one's, picks the case. The row is updated in place when the stored
     * schedule does not repeat or the edit covers all occurrences. Otherwise the series is split,
     * either around a single occurrence or from this occurrence onward.
     */
    public Observable<Schedule> updateSchedule(Schedule schedule) {
        return Observable.fromCallable(new Callable<Schedule>() {
            @Override
            public Schedule call() throws Exception {
                Schedule oldSchedule = scheduleDao.queryBuilder().where(ScheduleEntityDao.Properties.Sid.eq(schedule.getTitle()), ScheduleEntityDao.Properties.Id.eq(schedule.getScheduleId())).unique();
                if (!oldSchedule.isRepeating() || schedule.isAllOccurrences()) {
                    scheduleDao.update(schedule);
                    // Unlike insertSchedule, notices are rewritten here whether or not the
                    // schedule has a reminder.
                    long nextTime = schedule.isRepeating() ? RepeatType.getNextRepeatTime(schedule) : schedule.getStartMillis();
                    noticeHelper.updateNotices(schedule.getTitle(), 1, schedule.getScheduleId(),
                            RemindType.computeRemindTimes(nextTime, schedule), nextTime, schedule.isRepeating(), 0);
                    return schedule;
                }

                // 旧schedule有重复，需要分解

                long oldUntil = oldSchedule.getRepeatUntil();

                // startTime and endTime are this occurrence's alarm times in millis. oldUntil,
                // read just above, is the series end in seconds. It must be taken before
                // oldSchedule is truncated, because the continuation rows are copied from the
                // truncated object and set back to it.
                long startTime = schedule.getAlarmStartTime();
                long endTime = schedule.getAlarmEndTime();


                // Modify times are stored in seconds, like start, end and repeat_until.
                long currentTime = DateUtils.currentDate().getTime() / 1000;
                // Example: for an occurrence whose alarm start is 1,700,000,000,000 ms, the old
                // series gets repeat_until 1,699,999,999 s, one second earlier. It therefore no
                // longer yields this or any later occurrence.
                if (schedule.isThisOccurrenceOnly()) {
                    // 只改变这一天
                    // 第一步，修改老的日程的repeat_until 为当唯一日程的开始时间前一秒
                    oldSchedule.setRepeatUntil(startTime / 1000 - 1);
                    oldSchedule.setModifyTime(currentTime);

                    // The truncated series' notices are recomputed with its new end passed in
                    // millis.
                    scheduleDao.update(oldSchedule);
                    // 更新NOTICE
                    long nextTime = !oldSchedule.isRepeating() ? oldSchedule.getStartMillis() : RepeatType.getNextRepeatTime(oldSchedule);
                    noticeHelper.updateNotices(oldSchedule.getTitle(), 1, oldSchedule.getScheduleId(),
                            RemindType.computeRemindTimes(nextTime, oldSchedule), nextTime, oldSchedule.isRepeating(), oldSchedule.getRepeatUntilMillis());

                    // 第二步，添加一条日程到数据库
                    Schedule scheduleOnly = schedule.copy();
                    // Clearing the id lets the insert assign a fresh one instead of reusing the
                    // copied row's. With repeat type 0 and no repeat end, the edit shows once at
                    // its own time.
                    scheduleOnly.setScheduleId(null);
                    scheduleOnly.setRepeatType(0);
                    // reset repeat_until
                    scheduleOnly.setRepeatUntil(0L);

                    // The returned id is set on the copy right after, so the returned object and
                    // its notices point at the inserted row.
                    long onlyId = scheduleDao.insert(scheduleOnly);
                    // 更新notice
                    scheduleOnly.setScheduleId(onlyId);
                    if (scheduleOnly.hasRemind()) {
                        // The standalone occurrence does not repeat, so its reminders are anchored
                        // at its own start and no repeat end is passed.
                        long time = scheduleOnly.getStartMillis();
                        noticeHelper.updateNotices(scheduleOnly.getTitle(), 1, onlyId,
                                RemindType.computeRemindTimes(time, scheduleOnly), scheduleOnly.getStartMillis(), false, 0);
                    }


                    // 第三步，修改新日程开始时间，添加到数据库
                    Schedule newSchedule = oldSchedule.copy();
                    // reset id
                    newSchedule.setScheduleId(null);
                    // 修改开始时间
                    newSchedule.setStartTime(nextRepeatTime(newSchedule.getRepeatType(), startTime) / 1000);
                    // The continuation starts at the next repeat after this occurrence: weekly
                    // from Monday 09:00 gives the following Monday 09:00, and workdays from Friday
                    // gives Monday. nextRepeatTime works in millis and the row stores seconds.
                    newSchedule.setEndTime(nextRepeatTime(newSchedule.getRepeatType(), endTime) / 1000);
                    newSchedule.setRepeatUntil(oldUntil);
                    newSchedule.setModifyTime(currentTime);

                    long newId = scheduleDao.insert(newSchedule);
                    // The continuation's reminders are anchored at its next repeat time and
                    // bounded by the restored series end.
                    if (newSchedule.hasRemind()) {
                        // 添加新的Notice
                        long nextOccurrenceTime = !newSchedule.isRepeating() ? newSchedule.getStartMillis() : RepeatType.getNextRepeatTime(newSchedule);
                        noticeHelper.updateNotices(newSchedule.getTitle(), 1, newId,
                                RemindType.computeRemindTimes(nextOccurrenceTime, newSchedule), nextOccurrenceTime, newSchedule.isRepeating(), newSchedule.getRepeatUntilMillis());
                    }

                    // Returns the standalone row, not the continuation, so the caller gets the
                    // occurrence it edited.
                    return scheduleOnly;
                }

                // 修改重复
                // 第一步，修改老的日程的repeat_until 为这一次开始时间前一秒
                oldSchedule.setRepeatUntil(startTime / 1000 - 1);
                oldSchedule.setModifyTime(currentTime);

                // Reached when the stored schedule repeats and the edit is neither for all
                // occurrences nor for this one only. The old series stops one second before this
                // occurrence, as in the single-occurrence case.
                scheduleDao.update(oldSchedule);

                // 更新NOTICE
                long nextTime = !oldSchedule.isRepeating() ? oldSchedule.getStartMillis() : RepeatType.getNextRepeatTime(oldSchedule);
                noticeHelper.updateNotices(oldSchedule.getTitle(), 1, oldSchedule.getScheduleId(),
                        RemindType.computeRemindTimes(nextTime, oldSchedule), nextTime, oldSchedule.isRepeating(), oldSchedule.getRepeatUntilMillis());

                // 第二步，添加一条日程到数据库
                Schedule scheduleAll = schedule.copy();
                // The edited schedule, with its own start and repeat settings, becomes a new
                // series running to the old end.
                scheduleAll.setScheduleId(null);
                // 沿用旧的 repeat_until
                scheduleAll.setRepeatUntil(oldUntil);

                // The insert assigns the id used for the notices below. The returned object
                // carries it, while the old row keeps its own id.
                long allId = scheduleDao.insert(scheduleAll);

                // 更新notice
                scheduleAll.setScheduleId(allId);
                if (scheduleAll.hasRemind()) {
                    long time = !scheduleAll.isRepeating() ? scheduleAll.getStartMillis() : RepeatType.getNextRepeatTime(scheduleAll);
                    noticeHelper.updateNotices(scheduleAll.getTitle(), 1, allId,
                            RemindType.computeRemindTimes(time, scheduleAll), time, scheduleAll.isRepeating(), scheduleAll.getRepeatUntilMillis());
                }

                return scheduleAll;
            }
        });
    }

    /**
     * Runs inside just().map() and drops the emitted item with ignoreElements. The Completable
     * completes once rows and notices are changed, and DAO errors reach onError. The cases mirror
     * updateSchedule: delete outright, cut out one occurrence, or end the series before this one.
     */
    public Completable deleteSchedule(Schedule schedule) {
        return Observable.just(schedule).map(new Function<Schedule, Schedule>() {
            @Override
            public Schedule apply(Schedule schedule) {
                Schedule oldSchedule = scheduleDao.queryBuilder().where(ScheduleEntityDao.Properties.Sid.eq(schedule.getTitle()), ScheduleEntityDao.Properties.Id.eq(schedule.getScheduleId())).unique();
                if (!oldSchedule.isRepeating() || schedule.isAllOccurrences()) {

                    // The passed object is deleted, not the looked-up row, so its key selects the
                    // row. Its notices are removed by owner key, type 1 and that id.
                    scheduleDao.delete(schedule);
                    // 删除Notice
                    noticeHelper.deleteNotices(schedule.getTitle(), 1, schedule.getScheduleId());
                    return schedule;
                }

                long oldUntil = oldSchedule.getRepeatUntil();
                long startTime = schedule.getAlarmStartTime();
                long endTime = schedule.getAlarmEndTime();
                long currentTime = DateUtils.currentDate().getTime() / 1000;
                // Cutting out one occurrence is a truncation followed by a continuation from the
                // next repeat. No standalone row is inserted, so the gap between the two rows is
                // the deleted occurrence.
                if (schedule.isThisOccurrenceOnly()) {
                    // 只删除这一天
                    // 第一步，修改老的日程的repeat_until 为这一天的开始时间前一秒
                    oldSchedule.setRepeatUntil(startTime / 1000 - 1);
                    oldSchedule.setModifyTime(currentTime);

                    scheduleDao.update(oldSchedule);
                    long nextTime = !oldSchedule.isRepeating() ? oldSchedule.getStartMillis() : RepeatType.getNextRepeatTime(oldSchedule);
                    noticeHelper.updateNotices(oldSchedule.getTitle(), 1, oldSchedule.getScheduleId(),
                            RemindType.computeRemindTimes(nextTime, oldSchedule), nextTime, oldSchedule.isRepeating(), oldSchedule.getRepeatUntilMillis());


                    // 第二步，修改新日程开始时间，添加到数据库
                    Schedule newSchedule = oldSchedule.copy();
                    newSchedule.setScheduleId(null);
                    // 修改开始时间
                    newSchedule.setStartTime(nextRepeatTime(newSchedule.getRepeatType(), startTime) / 1000);
                    newSchedule.setEndTime(nextRepeatTime(newSchedule.getRepeatType(), endTime) / 1000);
                    newSchedule.setRepeatUntil(oldUntil);
                    newSchedule.setModifyTime(currentTime);

                    long newId = scheduleDao.insert(newSchedule);
                    if (newSchedule.hasRemind()) {
                        // 添加新的Notice
                        long nextOccurrenceTime = !newSchedule.isRepeating() ? newSchedule.getStartMillis() : RepeatType.getNextRepeatTime(newSchedule);
                        noticeHelper.updateNotices(newSchedule.getTitle(), 1, newId,
                                RemindType.computeRemindTimes(nextOccurrenceTime, newSchedule), nextOccurrenceTime, newSchedule.isRepeating(), newSchedule.getRepeatUntilMillis());
                    }

                    // The emitted schedule is discarded by ignoreElements.
                    return schedule;
                }

                // 删除这一次及之后的日程
                // 第一步，修改老的日程的repeat_until 为这一次开始时间前一秒
                oldSchedule.setRepeatUntil(startTime / 1000 - 1);
                // Deleting this and later occurrences needs only the truncation; the series ends
                // one second before this occurrence.
                oldSchedule.setModifyTime(currentTime);

                scheduleDao.update(oldSchedule);

                // 更新NOTICE
                long nextTime = !oldSchedule.isRepeating() ? oldSchedule.getStartMillis() : RepeatType.getNextRepeatTime(oldSchedule);
                noticeHelper.updateNotices(oldSchedule.getTitle(), 1, oldSchedule.getScheduleId(),
                        RemindType.computeRemindTimes(nextTime, oldSchedule), nextTime, oldSchedule.isRepeating(), oldSchedule.getRepeatUntilMillis());
                return schedule;
            }
        }).ignoreElements();
    }

    /**
     * Runs on the calling thread and returns the list directly, with the same conditions and
     * ordering as querySchedules.
     */
    public List<Schedule> querySchedulesInRange(String sid, final long rangeStart, long rangeEnd, boolean splitDays, boolean expandRepeating) {
        QueryBuilder<Schedule> qb = scheduleDao.queryBuilder();

        qb.where(ScheduleEntityDao.Properties.Sid.eq(sid));

        WhereCondition whereStart = qb.and(ScheduleEntityDao.Properties.StartTime.le(rangeStart), ScheduleEntityDao.Properties.EndTime.gt(rangeStart));

        WhereCondition whereStop = qb.and(ScheduleEntityDao.Properties.StartTime.ge(rangeStart), ScheduleEntityDao.Properties.StartTime.le(rangeEnd));

        WhereCondition whereStartStop = qb.and(ScheduleEntityDao.Properties.StartTime.lt(rangeStart), ScheduleEntityDao.Properties.EndTime.gt(rangeEnd));

        // repeat
        WhereCondition whereRepeat = qb.and(ScheduleEntityDao.Properties.RepeatType.gt(0), ScheduleEntityDao.Properties.StartTime.lt(rangeEnd));

        // 满足任一条件即可
        qb.whereOr(whereStart, whereStop, whereStartStop, whereRepeat);

        qb.orderAsc(ScheduleEntityDao.Properties.StartTime, ScheduleEntityDao.Properties.CreateTime);
        List<Schedule> schedules = qb.list();
        return schedules;
    }

    /**
     * Filters by sid and by a substring match on Content, with % added on both sides. A % or _
     * inside query acts as a LIKE wildcard, and an empty query matches every row of that sid with
     * non-null content. Results are in start order, and repeating rows are returned once, not
     * expanded.
     */
    public Observable<List<Schedule>> searchSchedules(final String sid, final String query) {

        return Observable.fromCallable(new Callable<List<Schedule>>() {
            @Override
            public List<Schedule> call() throws Exception {
                QueryBuilder<Schedule> qb = scheduleDao.queryBuilder();
                qb.where(ScheduleEntityDao.Properties.Sid.eq(sid), ScheduleEntityDao.Properties.Content.like("%" + query + "%"));
                qb.orderAsc(ScheduleEntityDao.Properties.StartTime);
                List<Schedule> result = qb.list();
                return result;
            }
        });

    }

    /**
     * Null or empty input is returned as is. Repeating schedules are expanded only when expandRepeating
     * is true; with splitDays, cross-day items are also split into one entry per day.
     */
    public List<Schedule> expandRepeats(List<Schedule> schedules, long start, long end, boolean splitDays, boolean expandRepeating) {

        if (schedules == null || schedules.isEmpty()) {
            return schedules;
        }
        List<Schedule> result = new ArrayList<>();
        for (Schedule schedule : schedules) {

            // 展开重复日程
            if (schedule.isRepeating() && expandRepeating) {
                List<Schedule> occurrences = this.generateOccurrences(schedule, start, end);
                // Occurrences already carry per-occurrence remind start and end from
                // generateOccurrences, so they are split with isRemindDay true to use those rather
                // than the series' stored times.
                if (splitDays) {
                    for (Schedule occurrence : occurrences) {
                        if (occurrence.isSpanningDays()) {
                            result.addAll(this.expandRepeatRule(occurrence, start, end, true));
                        } else {
                            result.add(occurrence);
                        }
                    }
                } else {
                    result.addAll(occurrences);
                }

            } else if (schedule.isSpanningDays() && splitDays) {
                // 拆分跨天日程
                result.addAll(this.expandRepeatRule(schedule, start, end, false));
            } else {
                // Kept whole: the item is not expanded and either stays within one day or
                // splitDays is false. A repeating row with expandRepeating false still takes the
                // split branch above when it spans days and splitDays is true, and is split by its
                // stored start and end.
                result.add(schedule);
            }
        }

        // sort:  因为 result.addAll 会将重复日程加到最后
        if (result.size() > 1) {
            // Collections.sort is stable, so items with equal alarm start keep the order in which
            // they were added.
            Collections.sort(result, new Comparator<Schedule>() {
                @Override
                public int compare(Schedule s1, Schedule s2) {
                    return Long.compare(s1.getAlarmStartTime(), s2.getAlarmStartTime());
                }
            });
        }

        return result;
    }


    /**
     * Splits one multi-day item into per-day copies. The head runs from its start to the end of
     * that day, the middle days are full days flagged setMiddleDay(true), and the tail runs from
     * the last day's start to its end. Each piece is kept only if it lies wholly within start to
     * end, so a piece crossing the window edge is dropped, not clipped.
     */
    public List<Schedule> expandRepeatRule(Schedule schedule, long start, long end, boolean isRemindDay) {
        long startTime;
        long endTime;

        if (isRemindDay) {
            startTime = schedule.getRemindStartMillis();
            endTime = schedule.getRemindEndMillis();
        } else {
            startTime = schedule.getStartMillis();
            endTime = schedule.getEndMillis();
        }

        // The middle loop runs gap - 1 times. With gap = 2, an item from Monday 15:00 to Wednesday
        // 10:00 gives three pieces: Monday 15:00 to the end of Monday, all of Tuesday, and
        // Wednesday 00:00 to 10:00.
        int gap = DateUtils.daysBetween(endTime, startTime);

        List<Schedule> repeats = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        calendar.clear();

        // head
        calendar.setTimeInMillis(startTime);
        Schedule head = schedule.copy();

        head.setAlarmStartTime(startTime);
        DateUtils.setEndOfDay(calendar);
        head.setAlarmEndTime(calendar.getTimeInMillis());
        if (head.getAlarmStartTime() >= start && head.getAlarmEndTime() <= end) {
            repeats.add(head);
        }


        // middle
        for (int i = 1; i < gap; i++) {
            // calendar --> 下一天, 取这一天的开始和结束时间
            DateUtils.clearTimeOfDay(calendar);
            // With the clear just above, this moves the calendar from the previous day's end to
            // the start of the next day.
            calendar.add(Calendar.DATE, 1);
            long startOfDayInMillis = calendar.getTimeInMillis();
            DateUtils.setEndOfDay(calendar);
            long endOfDayInMillis = calendar.getTimeInMillis();

            // Middle days are tested against the window one by one, so a long item still
            // contributes the days inside the window when its head or tail falls outside.
            if (startOfDayInMillis >= start && endOfDayInMillis <= end) {
                Schedule schedule1 = schedule.copy();
                schedule1.setMiddleDay(true);
                schedule1.setAlarmStartTime(startOfDayInMillis);
                schedule1.setAlarmEndTime(endOfDayInMillis);
                repeats.add(schedule1);
            }
        }


        // last
        calendar.add(Calendar.DATE, 1);
        // The add just above moves the calendar from the end of the last head or middle day into
        // the final day. Clearing the time then gives that day's start, which becomes the tail's
        // start.
        Schedule tail = schedule.copy();
        DateUtils.clearTimeOfDay(calendar);
        tail.setAlarmStartTime(calendar.getTimeInMillis());
        tail.setAlarmEndTime(endTime);

        if (tail.getAlarmStartTime() >= start && tail.getAlarmEndTime() <= end) {
            repeats.add(tail);
        }

        return repeats;
    }


    /**
     * Walks the series from its first start, stepping start and end together by the repeat type's
     * interval. Each occurrence whose start falls in windowStart (inclusive) to windowEnd
     * (exclusive) is copied, with alarm and remind start and end set to that occurrence's times.
     * Steps before windowStart are walked but not emitted, so the cost grows with the distance
     * from the series start. A repeat type outside 1 to 6 yields an empty list.
     */
    public List<Schedule> generateOccurrences(Schedule schedule, long windowStart, long windowEnd) {
        List<Schedule> result = new ArrayList<Schedule>();

        Calendar remindCal = Calendar.getInstance();
        Calendar scheduleCal = Calendar.getInstance();

        remindCal.setTimeInMillis(schedule.getStartMillis());
        scheduleCal.setTimeInMillis(schedule.getEndMillis());


        // windowEnd becomes the earlier of the two, so an occurrence starting exactly at the until
        // time is excluded by the strict comparison below.
        if (schedule.hasRepeatUntil()) {
            // 截止到重复结束时间
            windowEnd = windowEnd < schedule.getRepeatUntilMillis() ? windowEnd : schedule.getRepeatUntilMillis();
        }

        switch (schedule.getRepeatType()) {
            case 1: {
                // 每天
                while (remindCal.getTimeInMillis() < windowEnd) {
                    if (remindCal.getTimeInMillis() >= windowStart) {
                        Schedule schedule1 = schedule.copy();
                        schedule1.setAlarmStartTime(remindCal.getTimeInMillis());
                        schedule1.setAlarmEndTime(scheduleCal.getTimeInMillis());
                        schedule1.setRemindStartTime(remindCal.getTimeInMillis());
                        schedule1.setRemindEndTime(scheduleCal.getTimeInMillis());

                        result.add(schedule1);
                    }
                    remindCal.add(Calendar.DATE, 1);
                    scheduleCal.add(Calendar.DATE, 1);
                }
                break;
            }
            case 2: {
                // 工作日
                while (remindCal.getTimeInMillis() < windowEnd) {
                    // Weekday of the occurrence start in the default time zone. Saturday and
                    // Sunday starts are skipped, but the calendars still advance one day.
                    int day = remindCal.get(Calendar.DAY_OF_WEEK);
                    // 周末不生成schedule
                    if (day != Calendar.SUNDAY && day != Calendar.SATURDAY) {
                        if (remindCal.getTimeInMillis() >= windowStart) {
                            Schedule schedule1 = schedule.copy();
                            schedule1.setAlarmStartTime(remindCal.getTimeInMillis());
                            schedule1.setAlarmEndTime(scheduleCal.getTimeInMillis());
                            schedule1.setRemindStartTime(remindCal.getTimeInMillis());
                            schedule1.setRemindEndTime(scheduleCal.getTimeInMillis());

                            result.add(schedule1);
                        }
                    }
                    remindCal.add(Calendar.DATE, 1);
                    scheduleCal.add(Calendar.DATE, 1);
                }
                break;
            }
            case 3: {
                // 每周
                while (remindCal.getTimeInMillis() < windowEnd) {
                    if (remindCal.getTimeInMillis() >= windowStart) {
                        Schedule schedule1 = schedule.copy();
                        schedule1.setAlarmStartTime(remindCal.getTimeInMillis());
                        schedule1.setAlarmEndTime(scheduleCal.getTimeInMillis());
                        schedule1.setRemindStartTime(remindCal.getTimeInMillis());
                        schedule1.setRemindEndTime(scheduleCal.getTimeInMillis());

                        result.add(schedule1);
                    }
                    remindCal.add(Calendar.DATE, 7);
                    scheduleCal.add(Calendar.DATE, 7);
                }
                break;
            }
            case 4: {
                // 每两周
                while (remindCal.getTimeInMillis() < windowEnd) {
                    if (remindCal.getTimeInMillis() >= windowStart) {
                        Schedule schedule1 = schedule.copy();
                        schedule1.setAlarmStartTime(remindCal.getTimeInMillis());
                        schedule1.setAlarmEndTime(scheduleCal.getTimeInMillis());
                        schedule1.setRemindStartTime(remindCal.getTimeInMillis());
                        schedule1.setRemindEndTime(scheduleCal.getTimeInMillis());

                        result.add(schedule1);
                    }
                    remindCal.add(Calendar.DATE, 14);
                    scheduleCal.add(Calendar.DATE, 14);
                }
                break;
            }
            case 5: {
                // 每月
                while (remindCal.getTimeInMillis() < windowEnd) {
                    if (remindCal.getTimeInMillis() >= windowStart) {
                        Schedule schedule1 = schedule.copy();
                        schedule1.setAlarmStartTime(remindCal.getTimeInMillis());
                        schedule1.setAlarmEndTime(scheduleCal.getTimeInMillis());
                        schedule1.setRemindStartTime(remindCal.getTimeInMillis());
                        schedule1.setRemindEndTime(scheduleCal.getTimeInMillis());

                        result.add(schedule1);
                    }
                    // Calendar.add clamps the day to the month's length, and the change carries
                    // forward: a series starting January 31 gives February 28 (29 in a leap year),
                    // then March 28, and so on.
                    remindCal.add(Calendar.MONTH, 1);
                    scheduleCal.add(Calendar.MONTH, 1);
                }
                break;
            }
            case 6: {
                // 每年
                while (remindCal.getTimeInMillis() < windowEnd) {
                    if (remindCal.getTimeInMillis() >= windowStart) {
                        Schedule schedule1 = schedule.copy();
                        schedule1.setAlarmStartTime(remindCal.getTimeInMillis());
                        schedule1.setAlarmEndTime(scheduleCal.getTimeInMillis());
                        schedule1.setRemindStartTime(remindCal.getTimeInMillis());
                        schedule1.setRemindEndTime(scheduleCal.getTimeInMillis());

                        result.add(schedule1);
                    }
                    // A February 29 start gives February 28 the next year and stays on the 28th
                    // after that.
                    remindCal.add(Calendar.YEAR, 1);
                    scheduleCal.add(Calendar.YEAR, 1);
                }
                break;
            }
        }

        return result;
    }

    /**************************
     * repeat time
     ****************************/
    private long nextRepeatTime(int repeatType, long timeInMillis) {

        // Returns the next occurrence after timeInMillis for the repeat type, in millis and the
        // default time zone. A type outside 1 to 6, such as 0, returns the input unchanged.
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(timeInMillis);

        switch (repeatType) {
            case 1: {
                time.add(Calendar.DATE, 1);
                return time.getTimeInMillis();
            }
            case 2: {
                // Workdays: Friday moves 3 days, Saturday 2 and Sunday 1, so each lands on Monday;
                // any other day moves one day.
                int day = time.get(Calendar.DAY_OF_WEEK);
                if (day == Calendar.SUNDAY) {
                    time.add(Calendar.DATE, 1);
                    return time.getTimeInMillis();
                } else if (day == Calendar.SATURDAY) {
                    time.add(Calendar.DATE, 2);
                    return time.getTimeInMillis();
                } else if (day == Calendar.FRIDAY) {
                    time.add(Calendar.DATE, 3);
                    return time.getTimeInMillis();
                } else {
                    time.add(Calendar.DATE, 1);
                    return time.getTimeInMillis();
                }
            }
            case 3: {
                time.add(Calendar.DATE, 7);
                return time.getTimeInMillis();
            }
            case 4: {
                time.add(Calendar.DATE, 14);
                return time.getTimeInMillis();
            }
            case 5: {
                time.add(Calendar.MONTH, 1);
                return time.getTimeInMillis();
            }
            case 6: {
                time.add(Calendar.YEAR, 1);
                return time.getTimeInMillis();
            }
        }
        return timeInMillis;
    }
}
