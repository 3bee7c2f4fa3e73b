package cn.cynevik.calendar.android.reminder.presenter;

import cn.cynevik.calendar.android.base.response.Presenter;
import cn.cynevik.calendar.android.base.response.View2;

/**
 * Contract between the reminder update screen and the presenter that deletes its reminder.
 */
public interface ReminderUpdateContract {

  interface UpdateView extends View2 {

    void onDeleted();

    void onDeleteError(Throwable throwable);

  }

  interface UpdatePresenter extends Presenter {

    /**
     * Asynchronous; completion is reported through UpdateView.
     */
    void deleteReminder(String sid, long reminderId);

  }

}
