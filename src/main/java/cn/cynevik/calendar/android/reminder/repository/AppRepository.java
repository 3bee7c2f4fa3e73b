package cn.cynevik.calendar.android.reminder.repository;

import cn.cynevik.calendar.android.reminder.ReminderManager;

/**
 * The app's one reminder repository, handed to the reminder presenters and the reminder widgets:
 * a RemindDataSourceProxy over WMApplication's database session, made on first use. init() puts a
 * new one over the current session in its place (after the session was replaced), and the same
 * for ReminderManager's source; holders of the old one keep it.
 */
public final class AppRepository extends RemindDataSourceProxy {

    private static AppRepository instance;

    private AppRepository() {
    }

    public static synchronized AppRepository getInstance() {
        if (instance == null) {
            instance = new AppRepository();
        }
        return instance;
    }

    public void init() {
        synchronized (AppRepository.class) {
            instance = new AppRepository();
        }
        // The reminder forms' source (ReminderManager) goes over the same session.
        ReminderManager.getInstance().refreshDataSource();
    }
}
