/*
 * Defines the callbacks for a changed reminder status or a failed update, and the presenter call
 * that applies a new state to one reminder.
 */
package cn.cynevik.calendar.android.reminder.presenter;

import cn.cynevik.calendar.android.base.response.Presenter;
import cn.cynevik.calendar.android.base.response.View2;
import cn.cynevik.calendar.android.reminder.model.Reminder;

public interface ReminderStatusContract {

  interface StatusView extends View2 {

    void onStatusUpdated(Reminder reminder);

    void onStatusError(Throwable throwable);

  }

  interface StatusPresenter extends Presenter {

    void updateStatus(Long reminderId, Reminder reminder);

  }

}
