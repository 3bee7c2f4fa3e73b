/*
 * Callbacks for ReminderLoader.load: the split reminder list on success, or the error from either
 * repository query.
 */
package cn.cynevik.calendar.android.reminder.presenter;

import cn.cynevik.calendar.android.base.response.View2;
import cn.cynevik.calendar.android.reminder.model.RemindListWrapper;

/**
 * Receives ReminderLoader.load results on the main thread.
 */
public interface ReminderDataListener extends View2 {

    void onDataLoaded(RemindListWrapper remindListWrapper);

    void onError(Throwable e);
}
