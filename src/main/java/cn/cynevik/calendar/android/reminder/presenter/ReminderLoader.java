package cn.cynevik.calendar.android.reminder.presenter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import cn.cynevik.calendar.android.base.response.BasePresenter;
import cn.cynevik.calendar.android.core.Account;
import cn.cynevik.calendar.android.reminder.model.RemindListWrapper;
import cn.cynevik.calendar.android.reminder.model.Reminder;
import cn.cynevik.calendar.android.reminder.repository.RemindDataSource;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Loads the current account's reminders for the home reminder screen and the reminder widgets:
 * the sticky reminder on top, the reminders whose next date is the day of the load, then the rest
 * in the repository's order. Results go to the listener on the main thread.
 */
public class ReminderLoader extends BasePresenter implements ReminderPresenter {

    private final ReminderDataListener listener;
    private final RemindDataSource repository;

    public ReminderLoader(ReminderDataListener listener, RemindDataSource repository) {
        super(listener);
        this.listener = listener;
        this.repository = repository;
    }

    /** For one-shot loads (widgets) with no listener. */
    public ReminderLoader(RemindDataSource repository) {
        this(null, repository);
    }

    @Override
    public void load(final long nowMs) {
        String sid = Account.getCurrentSid();
        addDisposable(Observable.zip(repository.loadReminds(sid), repository.loadStickyRemind(sid),
                        (list, sticky) -> split(list, sticky, nowMs))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listener::onDataLoaded, listener::onError));
    }

    /** One reminder of the current account; a reminder widget shows it. */
    public Observable<Reminder> loadReminder(long reminderId) {
        return repository.loadRemind(Account.getCurrentSid(), reminderId);
    }

    /** The current account's reminders in the repository's order. */
    public Observable<List<Reminder>> loadReminders() {
        return repository.loadReminds(Account.getCurrentSid());
    }

    @Override
    public void detach() {
        dispose();
    }

    private static RemindListWrapper split(List<Reminder> list, Reminder sticky, long nowMs) {
        // loadStickyRemind gives an empty Reminder (no id) when there are no reminders.
        Reminder top = sticky != null && sticky.getReminderId() != null ? sticky : null;
        List<Reminder> today = new ArrayList<>();
        List<Reminder> others = new ArrayList<>();
        for (Reminder reminder : list) {
            if (top != null && top.getReminderId().equals(reminder.getReminderId())) {
                continue;
            }
            if (sameDay(reminder.getDisplayTimeMs(), nowMs)) {
                today.add(reminder);
            } else {
                others.add(reminder);
            }
        }
        return new RemindListWrapper(top, today, others);
    }

    private static boolean sameDay(long a, long b) {
        Calendar ca = Calendar.getInstance();
        ca.setTimeInMillis(a);
        Calendar cb = Calendar.getInstance();
        cb.setTimeInMillis(b);
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR)
                && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
    }
}
