package cn.cynevik.calendar.android.reminder.presenter;

import cn.cynevik.calendar.android.base.response.Presenter;
import cn.cynevik.calendar.android.base.response.View2;

/**
 * Contract between the reminder time-update screen and its presenter.
 */
public interface ReminderUpdateContract {

  interface UpdateView extends View2 {

    void onUpdateSuccess();

    void onUpdateError(Throwable throwable);

  }

  interface UpdatePresenter extends Presenter {

    /**
     * Asynchronous; completion is reported through UpdateView.
     */
    void updateReminderTime(String host, long reminderId);

  }

}
