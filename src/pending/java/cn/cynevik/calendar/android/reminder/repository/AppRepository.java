package cn.cynevik.calendar.android.reminder.repository;

import cn.cynevik.calendar.android.reminder.model.Reminder;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.Date;
import java.util.List;

/**
 * The app's one reminder repository, handed to the reminder presenters and the reminder widgets.
 * It forwards to a RemindDataSourceProxy over WMApplication's current database session, made on
 * first use; init() makes a new one, for after the session was replaced.
 */
public final class AppRepository implements RemindDataSource {

    private static AppRepository instance;

    private volatile RemindDataSource source;

    private AppRepository() {
        source = new RemindDataSourceProxy();
    }

    public static synchronized AppRepository getInstance() {
        if (instance == null) {
            instance = new AppRepository();
        }
        return instance;
    }

    public void init() {
        source = new RemindDataSourceProxy();
    }

    @Override
    public Observable<Reminder> addRemind(Reminder reminder) {
        return source.addRemind(reminder);
    }

    @Override
    public Observable<Reminder> updateRemind(Long reminderId, Reminder reminder) {
        return source.updateRemind(reminderId, reminder);
    }

    @Override
    public Observable<List<Reminder>> loadReminds(String sid) {
        return source.loadReminds(sid);
    }

    @Override
    public Observable<Reminder> loadRemind(String sid, long reminderId) {
        return source.loadRemind(sid, reminderId);
    }

    @Override
    public List<Reminder> queryRemindsInRange(String sid, long startTime, long endTime, Date date) {
        return source.queryRemindsInRange(sid, startTime, endTime, date);
    }

    @Override
    public void unstickRemind(String sid, Long reminderId) {
        source.unstickRemind(sid, reminderId);
    }

    @Override
    public Completable deleteRemind(String sid, Long reminderId) {
        return source.deleteRemind(sid, reminderId);
    }

    @Override
    public Observable<Reminder> loadStickyRemind(String sid) {
        return source.loadStickyRemind(sid);
    }

    @Override
    public int countReminds(String sid) {
        return source.countReminds(sid);
    }

    @Override
    public void initDefaultReminds(String sid) {
        source.initDefaultReminds(sid);
    }
}
