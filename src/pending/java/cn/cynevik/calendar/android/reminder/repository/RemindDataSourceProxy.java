package cn.cynevik.calendar.android.reminder.repository;

import cn.cynevik.calendar.android.WMApplication;
import cn.cynevik.calendar.android.reminder.model.Reminder;

import io.reactivex.b_2;
import io.reactivex.i_2;

import java.util.Date;
import java.util.List;

/**
 * Forwards every call unchanged to one LocalRemindDataSource. WMApplication.getInstance() must be
 * ready when a proxy is built, and each proxy owns its own local source and NoticeRepository.
 */
public class RemindDataSourceProxy implements RemindDataSource {

    private final RemindDataSource delegate;

    public RemindDataSourceProxy() {
        // The delegate is final, so it is fixed here for the life of the proxy.
        this.delegate = new LocalRemindDataSource(WMApplication.getInstance(), WMApplication.getInstance().getDaoSession());
    }

    @Override
    public i_2<Reminder> addRemind(Reminder reminder) {
        return delegate.addRemind(reminder);
    }

    @Override
    public void unstickRemind(String sid, Long remindId) {
        delegate.unstickRemind(sid, remindId);
    }

    @Override
    public b_2 deleteRemind(String sid, Long remindId) {
        return delegate.deleteRemind(sid, remindId);
    }

    @Override
    public i_2<Reminder> updateRemind(Long reminderId, Reminder reminder) {
        return delegate.updateRemind(reminderId, reminder);
    }

    @Override
    public i_2<List<Reminder>> loadReminds(String sid) {
        return delegate.loadReminds(sid);
    }

    @Override
    public i_2<Reminder> loadStickyRemind(String sid) {
        return delegate.loadStickyRemind(sid);
    }

    @Override
    public i_2<Reminder> loadRemind(String sid, long reminderId) {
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
