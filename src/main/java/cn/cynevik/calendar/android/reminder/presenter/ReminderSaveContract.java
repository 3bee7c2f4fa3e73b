/*
 * Defines the save screen's callbacks for a saved reminder or a failed save, and the presenter
 * calls to save a reminder and to check the reminder count limit.
 */
package cn.cynevik.calendar.android.reminder.presenter;

import android.app.Activity;

import cn.cynevik.calendar.android.base.response.Presenter;
import cn.cynevik.calendar.android.base.response.View2;
import cn.cynevik.calendar.android.reminder.model.Reminder;

public interface ReminderSaveContract {

  interface SaveView extends View2 {

    void onSaved(Reminder reminder);

    void onSaveError(Throwable throwable);

  }

  interface SavePresenter extends Presenter {

    void save(Reminder reminder);

    /**
     * Returns false when the user may not add another reminder.
     */
    boolean checkLimit(Activity activity, String userId);

  }

}
