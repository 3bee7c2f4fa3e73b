/*
 * Forwards each RemindDataSource call unchanged to a LocalRemindDataSource built from the
 * application singleton's context and DaoSession, so callers can create it without arguments. It
 * adds no threading, caching or error handling of its own, so the delegate's rules apply as they
 * are: Rx methods work on subscription, and the others run on the caller's thread.
 */
package cn.cynevik.calendar.android.reminder.repository;

import cn.cynevik.assistant.android.main.WMApplication;
import cn.cynevik.calendar.android.reminder.model.Reminder;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.Date;
import java.util.List;

public class RemindDataSourceProxy implements RemindDataSource {

    private final RemindDataSource delegate;

    /**
     * WMApplication.getInstance() is called here, so the application instance and its DaoSession
     * must exist before a proxy is constructed. Each proxy builds its own delegate, with its own
     * RxDao and NoticeRepository.
     */
    public RemindDataSourceProxy() {
        this.delegate = new LocalRemindDataSource(WMApplication.getInstance(), WMApplication.getInstance().getDaoSession());
    }

    @Override
    public Observable<Reminder> addRemind(Reminder reminder) {
        return delegate.addRemind(reminder);
    }

    @Override
    public void unstickRemind(String sid, Long remindId) {
        delegate.unstickRemind(sid, remindId);
    }

    @Override
    public Completable deleteRemind(String sid, Long remindId) {
        return delegate.deleteRemind(sid, remindId);
    }

    @Override
    public Observable<Reminder> updateRemind(Long reminderId, Reminder reminder) {
        return delegate.updateRemind(reminderId, reminder);
    }

    @Override
    public Observable<List<Reminder>> loadReminds(String sid) {
        return delegate.loadReminds(sid);
    }

    @Override
    public Observable<Reminder> loadStickyRemind(String sid) {
        return delegate.loadStickyRemind(sid);
    }

    @Override
    public Observable<Reminder> loadRemind(String sid, long reminderId) {
        return delegate.loadRemind(sid, reminderId);
    }

    @Override
    public List<Reminder> queryRemindsInRange(String sid, long startTimeS, long endTimeS, Date date) {
        return delegate.queryRemindsInRange(sid, startTimeS, endTimeS, date);
    }

    @Override
    public int countReminds(String sid) {
        return delegate.countReminds(sid);
    }

    @Override
    public void initDefaultReminds(String sid) {
        delegate.initDefaultReminds(sid);
    }
}
