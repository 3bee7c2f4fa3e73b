/*
 * Stores reminders in a greenDAO table scoped by a sid string, exposes them mostly as RxJava
 * streams, and keeps scheduled notices in step through NoticeRepository on add, update and delete.
 * On every load path each loaded reminder goes through fillDaysLeft then refreshNextOccurrence, or
 * through calcDaysLeft then shiftToNextOccurrence for a caller-given date. These set daysLeft as
 * whole calendar days from a reference date and move a past repeating reminder to its next repeat,
 * and lists are then ordered by compareReminds. The Rx methods do their database work only when
 * subscribed, on whatever scheduler the subscriber picks, while unstickRemind, queryRemindsInRange
 * and countReminds run on the calling thread.
 */
package cn.cynevik.calendar.android.reminder.repository;

import android.content.Context;

import cn.cynevik.calendar.android.dao.DaoSession;
import cn.cynevik.calendar.android.dao.RemindEntityDao;
import cn.cynevik.calendar.android.dao.RemindEntityDao.Properties;
import cn.cynevik.calendar.android.dao.rx2.RxDao;
import cn.cynevik.calendar.android.notice.core.NoticeRepository;
import cn.cynevik.calendar.android.reminder.model.Reminder;
import cn.cynevik.calendar.android.reminder.type.RemindType;
import cn.cynevik.calendar.android.reminder.type.RepeatType;
import cn.cynevik.calendar.android.util.DateUtils;

import io.reactivex.Completable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import org.greenrobot.greendao.query.QueryBuilder;

public class LocalRemindDataSource implements RemindDataSource {

    private final DaoSession daoSession;
    private final RemindEntityDao remindDao;
    @SuppressWarnings("FieldCanBeLocal")
    private final Context context;
    /**
     * Rx wrapper over the same remindDao; only updateRemind goes through it, the other writes call
     * remindDao directly.
     */
    private final RxDao<Reminder, Long> rxDao;
    private NoticeRepository noticeHelper;

    public LocalRemindDataSource(Context context, DaoSession daoSession) {
        this.context = context;
        this.daoSession = daoSession;
        this.remindDao = daoSession.getRemindEntityDao();
        this.rxDao = new RxDao<>(remindDao);
        this.noticeHelper = new NoticeRepository();
    }

    @Override
    public Observable<Reminder> addRemind(final Reminder reminder) {
        // fromCallable defers the insert until subscription. Notices are scheduled only when the
        // reminder has a repeat rule, keyed by the row id that insert returns, with the next
        // repeat time after now as the base for the remind times.
        return Observable.fromCallable(new Callable<Reminder>() {
            @Override
            public Reminder call() {
                long reminderId = remindDao.insert(reminder);
                if (reminder.hasRepeatRule()) {
                    long mostNeedRemind = RepeatType.getNextRepeatTimeMs(reminder, System.currentTimeMillis());
                    List<Long> remindTimes = RemindType.getRemindTimes(reminder, mostNeedRemind);
                    noticeHelper.scheduleNotices(reminder.getTitle(), 2, reminderId, remindTimes, mostNeedRemind, reminder.isRepeating(), 0L);
                }
                return reminder;
            }
        });
    }

    @Override
    public void unstickRemind(final String sid, final Long remindId) {
        // Runs synchronously on the caller's thread: it loads every other reminder of this sid
        // whose Sticky column is 1 (the notEq condition excludes remindId), clears their enabled
        // flag, and writes them all back in one transaction.
        QueryBuilder<Reminder> builder = remindDao.queryBuilder();
        builder.where(Properties.Sid.eq(sid), Properties.Id.notEq(remindId), Properties.Sticky.eq(1));
        List<Reminder> remindList = builder.list();
        if (remindList != null) {
            for (Reminder m : remindList) {
                m.setEnabled(false);
            }
            remindDao.updateInTx(remindList);
        }
    }

    @Override
    public Completable deleteRemind(final String sid, final Long remindId) {
        return Observable.fromCallable(new Callable<Object>() {
            @Override
            public Object call() {
                // Deletes by query without detaching cached entity instances, then removes the
                // reminder's notices; ignoreElements drops the emitted id, so callers see only
                // completion or an error.
                remindDao.queryBuilder().where(Properties.Sid.eq(sid), Properties.Id.eq(remindId)).buildDelete().executeDeleteWithoutDetachingEntities();
                noticeHelper.removeNotice(sid, 2, remindId);
                return remindId;
            }
        }).ignoreElements();
    }

    @Override
    public Observable<Reminder> updateRemind(Long reminderId, Reminder reminder) {
        // reminderId must not be null because equals is called on it; the id argument overrides
        // whatever id the entity carries before the update.
        if (!reminderId.equals(reminder.getReminderId())) {
            reminder.setReminderId(reminderId);
        }
        // Unlike addRemind, notices are rescheduled after every update whether or not a repeat
        // rule is set; this mapping runs once rxDao.update emits the stored entity.
        return rxDao.update(reminder).map(new Function<Reminder, Reminder>() {
            @Override
            public Reminder apply(Reminder reminder) {
                // 更新推送
                long mostNeedRemind = RepeatType.getNextRepeatTimeMs(reminder, System.currentTimeMillis());
                List<Long> remindTimes = RemindType.getRemindTimes(reminder, mostNeedRemind);
                noticeHelper.scheduleNotices(reminder.getTitle(), 2, reminder.getReminderId(), remindTimes, mostNeedRemind, reminder.isRepeating(), 0L);
                return reminder;
            }
        });
    }

    @Override
    public Observable<List<Reminder>> loadReminds(final String sid) {
        return Observable.fromCallable(new Callable<List<Reminder>>() {
            @Override
            public List<Reminder> call() {
                return remindDao.queryBuilder().where(Properties.Sid.eq(sid)).list();
            }
        }).map(new Function<List<Reminder>, List<Reminder>>() {
            @Override
            public List<Reminder> apply(List<Reminder> reminders) {
                // fillDaysLeft must run before refreshNextOccurrence, because the latter reads
                // daysLeft to decide whether the date is past; sorting comes after both so it sees
                // the final values.
                if (reminders != null && !reminders.isEmpty()) {
                    for (Reminder m : reminders) {
                        fillDaysLeft(m);
                        refreshNextOccurrence(m);
                    }
                    sortReminds(reminders);
                }
                return reminders;
            }
        });
    }

    @Override
    public Observable<Reminder> loadStickyRemind(final String sid) {
        // defer runs the queries at subscription time. unique() expects at most one sticky row for
        // the sid. With none, the sid's reminders are sorted and the first is used; with no
        // reminders at all a blank Reminder with a null id is emitted, so a successful stream
        // always emits exactly one item.
        return Observable.defer(new Callable<ObservableSource<Reminder>>() {
            @Override
            public ObservableSource<Reminder> call() {
                QueryBuilder<Reminder> builder = remindDao.queryBuilder();
                builder.where(Properties.Sticky.eq(1)
                        , Properties.Sid.eq(sid));
                Reminder reminder = builder.build().unique();
                if (reminder != null) {
                    fillDaysLeft(reminder);
                    refreshNextOccurrence(reminder);
                    return Observable.just(reminder);
                } else {
                    List<Reminder> reminders = remindDao.queryBuilder().where(Properties.Sid.eq(sid)).list();
                    if (reminders != null && !reminders.isEmpty()) {
                        for (Reminder m : reminders) {
                            fillDaysLeft(m);
                            refreshNextOccurrence(m);
                        }
                        sortReminds(reminders);
                        reminder = reminders.get(0);
                        return Observable.just(reminder);
                    } else {
                        reminder = new Reminder();
                        reminder.setReminderId(null);
                        return Observable.just(reminder);
                    }
                }
            }
        });
    }

    @Override
    public Observable<Reminder> loadRemind(final String sid, final long reminderId) {
        return Observable.defer(new Callable<ObservableSource<Reminder>>() {
            @Override
            public ObservableSource<Reminder> call() {
                QueryBuilder<Reminder> builder = remindDao.queryBuilder();
                builder.where(Properties.Sid.eq(sid)
                        , Properties.Id.eq(reminderId));
                Reminder reminder = builder.build().unique();
                if (reminder != null) {
                    fillDaysLeft(reminder);
                    refreshNextOccurrence(reminder);
                    return Observable.just(reminder);
                } else {
                    // A missing row surfaces as onError with NullPointerException rather than as
                    // an empty stream.
                    return Observable.error(new NullPointerException());
                }
            }
        });
    }

    @Override
    public List<Reminder> queryRemindsInRange(String sid, long startTimeS, long endTimeS, Date date) {
        QueryBuilder<Reminder> builder =
                remindDao.queryBuilder().where(Properties.Sid.eq(sid));
        if (startTimeS > 0) {
            builder.where(Properties.ContentTime.ge(startTimeS));
        }
        if (endTimeS > 0) {
            builder.where(Properties.ContentTime.le(endTimeS));
        }
        List<Reminder> reminders = builder.list();
        if (reminders != null && !reminders.isEmpty()) {
            for (Reminder m : reminders) {
                calcDaysLeft(m, date);
                shiftToNextOccurrence(m, date);
            }
            sortReminds(reminders);
        }
        return reminders;
    }

    @Override
    public int countReminds(String sid) {
        // The long row count is narrowed to int.
        return (int) remindDao.queryBuilder().where(Properties.Sid.eq(sid)).count();
    }

    @Override
    public void initDefaultReminds(final String sid) {
        // Fire-and-forget: the work runs on the io scheduler, the result is ignored and errors are
        // only printed. Each call inserts all holiday reminders plus one history reminder picked
        // at random, with no check for rows already present.
        Observable.just(sid).map(new Function<String, Boolean>() {
            @Override
            public Boolean apply(String sid) {
                remindDao.insertInTx(buildHolidayReminds(sid));

                List<Reminder> cusList = buildHistoryReminds(sid);
                int index = new Random().nextInt(cusList.size());
                remindDao.insertInTx(cusList.get(index));
                return true;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) {
                // empty
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Created and updated times are stored in seconds, not milliseconds.
     */
    private List<Reminder> buildHolidayReminds(String sid) {
        List<Reminder> list = new ArrayList<>();
        Calendar c = Calendar.getInstance();
        long now = c.getTimeInMillis() / 1000;

        // 本周末
        c.add(Calendar.DAY_OF_WEEK, 7 - c.get(Calendar.DAY_OF_WEEK));
        // The add above moves the calendar to Saturday of the current week and keeps the time of
        // day. DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so a Wednesday (4) adds 3 days and a
        // Saturday adds 0.
        Reminder weekEnd = new Reminder();
        weekEnd.setTitle(sid);
        weekEnd.setDayLabel("周六");
        weekEnd.setDate(c.getTime());
        weekEnd.setRepeatRule("0");
        weekEnd.setRepeatType(1);
        weekEnd.setAllDay(false);
        weekEnd.setEnabled(false);
        weekEnd.setCreatedTime(now);
        weekEnd.setUpdatedTime(now);
        list.add(weekEnd);

        // 新年元旦
        c.setTimeInMillis(now * 1000);
        // The calendar was reset from now in whole seconds, so milliseconds are dropped. Setting
        // January 1 keeps the current year and the time of day.
        c.set(Calendar.MONTH, Calendar.JANUARY);
        c.set(Calendar.DATE, 1);
        Reminder newYear = new Reminder();
        newYear.setTitle(sid);
        newYear.setDayLabel("新年元旦");
        newYear.setDate(c.getTime());
        newYear.setRepeatRule("0");
        newYear.setRepeatType(3);
        newYear.setAllDay(false);
        newYear.setEnabled(false);
        newYear.setCreatedTime(now);
        newYear.setUpdatedTime(now);
        list.add(newYear);

        // 春节
        c.clear();
        // clear() zeroes every field first, so this date falls at midnight; Calendar months are
        // zero-based, so 1 is February.
        c.set(2019, 1, 5);
        Reminder thanksYear = new Reminder();
        thanksYear.setTitle(sid);
        thanksYear.setDayLabel("春节");
        thanksYear.setDate(c.getTime());
        thanksYear.setRepeatRule("0");
        thanksYear.setRepeatType(3);
        thanksYear.setAllDay(true);
        thanksYear.setEnabled(false);
        thanksYear.setCreatedTime(now);
        thanksYear.setUpdatedTime(now);
        list.add(thanksYear);
        return list;
    }

    private List<Reminder> buildHistoryReminds(String sid) {
        List<Reminder> list = new ArrayList<>();
        Calendar c = Calendar.getInstance();
        long now = c.getTimeInMillis() / 1000;


        // One clear() serves all four dates: later set(year, month, day) calls change only the
        // date fields, so each date stays at midnight, with zero-based months (6 is July).
        c.clear();
        c.set(1930, 6, 13);
        Reminder wc = new Reminder();
        wc.setTitle(sid);
        wc.setDayLabel("首届世界杯开幕");
        wc.setDate(c.getTime());
        wc.setRepeatRule("0");
        wc.setRepeatType(0);
        wc.setAllDay(false);
        wc.setEnabled(false);
        wc.setCreatedTime(now);
        wc.setUpdatedTime(now);
        list.add(wc);

        c.set(1896, 3, 6);
        Reminder op = new Reminder();
        op.setTitle(sid);
        op.setDayLabel("首届奥运会举办");
        op.setDate(c.getTime());
        op.setRepeatRule("0");
        op.setRepeatType(0);
        op.setAllDay(false);
        op.setEnabled(false);
        op.setCreatedTime(now);
        op.setUpdatedTime(now);
        list.add(op);

        c.set(1954, 6, 29);
        Reminder lor = new Reminder();
        lor.setTitle(sid);
        lor.setDayLabel("《The Lord of the Rings》出版");
        lor.setDate(c.getTime());
        lor.setRepeatRule("0");
        lor.setRepeatType(0);
        lor.setAllDay(false);
        lor.setEnabled(false);
        lor.setCreatedTime(now);
        lor.setUpdatedTime(now);
        list.add(lor);

        c.set(1997, 7, 4);
        Reminder onePiece = new Reminder();
        onePiece.setTitle(sid);
        onePiece.setDayLabel("《One Piece》连载");
        onePiece.setDate(c.getTime());
        onePiece.setRepeatRule("0");
        onePiece.setRepeatType(0);
        onePiece.setAllDay(false);
        onePiece.setEnabled(false);
        onePiece.setCreatedTime(now);
        onePiece.setUpdatedTime(now);
        list.add(onePiece);
        return list;
    }

    private Reminder fillDaysLeft(Reminder reminder) {
        return calcDaysLeft(reminder, DateUtils.currentDate());
    }

    /**
     * A null date yields 0 days left instead of failing.
     */
    private Reminder calcDaysLeft(Reminder reminder, Date refDate) {
        Date date = reminder.getDate();
        reminder.setDaysLeft(date == null ? 0 : daysBetween(refDate, date));
        return reminder;
    }

    private Reminder refreshNextOccurrence(Reminder reminder) {
        return shiftToNextOccurrence(reminder, DateUtils.currentDate());
    }

    /**
     * Only dates already behind refDate are changed. For a repeating reminder, the next repeat is
     * computed from a reference pulled back 15 days for repeat type 3 or 3 days for type 2, and
     * daysLeft is then recomputed against the unshifted refDate. A non-repeating past reminder
     * keeps its date, but displayTimeMs is still set to it. Reminders that are not past keep
     * displayTimeMs unchanged.
     */
    private Reminder shiftToNextOccurrence(Reminder reminder, Date refDate) {
        int daysLeft = reminder.getDaysLeft();
        if (daysLeft < 0) {
            // update date
            Date date = reminder.getDate();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            if (reminder.isRepeating()) {
                long refTimeMs = refDate.getTime();
                if (reminder.getRepeatType() == 3) {
                    refTimeMs = refTimeMs - (1000L * 3600 * 24 * 15);
                } else if (reminder.getRepeatType() == 2) {
                    refTimeMs = refTimeMs - (1000L * 3600 * 24 * 3);
                } else {
                    reminder.getRepeatType();
                }
                long repeatTimeMs = RepeatType.getNextRepeatTimeMs(reminder, refTimeMs);
                calendar.setTimeInMillis(repeatTimeMs);
            }
            daysLeft = daysBetween(refDate, calendar.getTime());
            reminder.setDaysLeft(daysLeft);
            reminder.setDisplayTimeMs(calendar.getTimeInMillis());
        }
        return reminder;
    }

    private void sortReminds(List<Reminder> reminderList) {
        Collections.sort(reminderList, new Comparator<Reminder>() {
            @Override
            public int compare(Reminder t1, Reminder t2) {
                return compareReminds(t1, t2);
            }
        });
    }

    /**
     * Today and upcoming reminders (daysLeft >= 0) come first in ascending order, and past ones
     * follow with the most recent first: daysLeft values -5, 3, 0, -1 sort to 0, 3, -1, -5.
     */
    private static int compareReminds(Reminder t1, Reminder t2) {
        int t1Days = t1.getDaysLeft();
        int t2Days = t2.getDaysLeft();
        if (t1Days < 0) {
            if (t2Days < 0) {
                return t2Days - t1Days;
            } else {
                return 1;
            }
        } else {
            if (t2Days < 0) {
                return -1;
            } else {
                return t1Days - t2Days;
            }
        }
    }

    /**
     * Counts calendar days from d1's date to d2's date in the default time zone. d1 is moved to
     * the last millisecond of its day and d2 to the first, and the day difference is rounded up.
     * Same day: -86399999 ms gives ceil(-0.99999) = 0; next day: 1 ms gives 1; previous day:
     * -172799999 ms gives -1.
     */
    private static int daysBetween(Date d1, Date d2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTime(d1);
        c1.set(Calendar.MILLISECOND, 999);
        c1.set(Calendar.SECOND, 59);
        c1.set(Calendar.MINUTE, 59);
        c1.set(Calendar.HOUR_OF_DAY, 23);
        long t1 = c1.getTimeInMillis();

        Calendar c2 = Calendar.getInstance();
        c2.setTime(d2);
        c2.set(Calendar.MILLISECOND, 0);
        c2.set(Calendar.SECOND, 0);
        c2.set(Calendar.MINUTE, 0);
        c2.set(Calendar.HOUR_OF_DAY, 0);
        long t2 = c2.getTimeInMillis();
        return (int) Math.ceil((t2 - t1) / (double) (1000L * 3600 * 24));
    }
}
