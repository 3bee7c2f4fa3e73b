package cn.cynevik.calendar.android.reminder.presenter;

/**
 * The home reminder list's presenter.
 */
public interface ReminderPresenter {

    /** Loads the reminder list relative to the time nowMs (milliseconds). */
    void load(long nowMs);

    /** Cancels pending loads; no callback follows. */
    void detach();
}
