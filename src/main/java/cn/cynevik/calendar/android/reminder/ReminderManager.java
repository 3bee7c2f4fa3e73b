package cn.cynevik.calendar.android.reminder;

import android.app.Application;

import cn.cynevik.assistant.android.main.WMApplication;
import cn.cynevik.calendar.android.dao.SubscribeIcsCalendarDao;
import cn.cynevik.calendar.android.notice.NotificationJobService;
import cn.cynevik.calendar.android.reminder.repository.RemindDataSource;
import cn.cynevik.calendar.android.reminder.repository.RemindDataSourceProxy;

/**
 * Process-wide holder of the reminder data source. The instance is created eagerly when the class
 * loads.
 */
public class ReminderManager {

    public static final ReminderManager instance = new ReminderManager();
    private RemindDataSource dataSource;

    public static ReminderManager getInstance() {
        return instance;
    }

    private ReminderManager() {
        initDataSource(WMApplication.getInstance());
    }

    private void initDataSource(Application application) {
        dataSource = new RemindDataSourceProxy();
    }

    /**
     * Returns whatever source is current. Callers that hold a reference keep the old object after
     * a refresh.
     */
    public static RemindDataSource getDataSource() {
        return getInstance().dataSource;
    }

    /**
     * Replaces the data source with a new proxy.
     */
    public void refreshDataSource() {
        initDataSource(WMApplication.getInstance());
    }

    /**
     * Starts the reminders at app start (main process only): schedules the notice job, whose
     * minute tick shows the due notices of every module (reminders, schedules, plans,
     * subscriptions) and moves repeats on. The subscribed-calendar DAO is the one the start-up
     * hands over; the notices read their rows through the session's DAOs.
     */
    public void schedule(SubscribeIcsCalendarDao subscribeIcsCalendarDao) {
        NotificationJobService.scheduleJob(WMApplication.getInstance());
    }

}
