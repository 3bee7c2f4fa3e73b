/*
 * Defines the callbacks a reminder detail presenter reports to, one set for a reminder list with
 * its sticky reminder and one for a single reminder, and the presenter calls that start each load.
 */
package cn.cynevik.calendar.android.reminder.presenter;

import cn.cynevik.calendar.android.base.response.Presenter;
import cn.cynevik.calendar.android.base.response.View2;
import cn.cynevik.calendar.android.reminder.model.Reminder;
import cn.cynevik.calendar.android.reminder.type.ReminderHolder;

public interface ReminderDetailContract {

  /**
   * Receives the sticky reminder together with the other reminders, as one holder.
   */
  interface SiblingsView extends View2 {

    void onSiblingsLoaded(ReminderHolder reminderHolder);

    void onSiblingsError(Throwable throwable);

  }

  interface DetailView extends View2 {

    void onDetailLoaded(Reminder reminder);

    void onDetailError(Throwable throwable);

  }

  /**
   * loadDetailWithSiblings reports to a SiblingsView and loadDetail reports to a DetailView.
   */
  interface DetailPresenter extends Presenter {

    void loadDetailWithSiblings(String sid);

    void loadDetail(String sid, long reminderId);

  }

}
