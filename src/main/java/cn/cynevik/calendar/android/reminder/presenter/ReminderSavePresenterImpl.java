/*
 * Saves a new reminder through the data source on an IO thread and reports the stored reminder or
 * the error to the save view on the main thread. Before that report, an enabled saved reminder is
 * passed to the repository's unstick call. checkLimit works synchronously on the calling thread
 * and compares the user's reminder count with the limit from the app config.
 */
package cn.cynevik.calendar.android.reminder.presenter;

import android.app.Activity;

import cn.cynevik.assistant.android.main.WMApplication;
import cn.cynevik.calendar.android.base.response.BasePresenter;
import cn.cynevik.calendar.android.reminder.activity.ReminderLimitUpgradeActivity;
import cn.cynevik.calendar.android.reminder.model.Reminder;
import cn.cynevik.calendar.android.reminder.presenter.ReminderSaveContract.SavePresenter;
import cn.cynevik.calendar.android.reminder.presenter.ReminderSaveContract.SaveView;
import cn.cynevik.calendar.android.reminder.repository.RemindDataSource;
import cn.cynevik.calendar.android.util.ActivityUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class ReminderSavePresenterImpl extends BasePresenter implements SavePresenter {

  private final SaveView saveView;
  private final RemindDataSource repository;

  public ReminderSavePresenterImpl(SaveView view, RemindDataSource repository) {
    super(view);
    saveView = (SaveView) getView();
    this.repository = repository;
  }

  @Override
  public void save(Reminder reminder) {
    // doOnNext runs on the IO thread before the result switches to the main thread, so the unstick
    // call has already happened when onSaved is reached.
    addDisposable(repository.addRemind(reminder)
        .doOnNext(new Consumer<Reminder>() {
          @Override
          public void accept(Reminder reminder) {
            // The saved reminder's title and id, as returned by addRemind, are passed to
            // unstickRemind only when the reminder is enabled.
            if (reminder.isEnabled()) {
              repository.unstickRemind(reminder.getTitle(), reminder.getReminderId());
            }
          }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<Reminder>() {
          @Override
          public void accept(Reminder reminder) {
            saveView.onSaved(reminder);
          }
        }, new Consumer<Throwable>() {
          @Override
          public void accept(Throwable throwable) {
            saveView.onSaveError(throwable);
          }
        })
    );
  }

  @Override
  public boolean checkLimit(Activity activity, String userId) {
    long count = repository.countReminds(userId);
    long limit = WMApplication.getInstance().getAppConfig().getReminderDayLimit();
    // The limit is reached at equality: with a limit of 10, a count of 10 already blocks, while a
    // count of 9 still allows one more.
    if (count >= limit) {
      // A null activity still gets false back, but no upgrade screen is opened.
      if (activity != null) {
        ActivityUtils.startActivity(activity, ReminderLimitUpgradeActivity.class);
      }
      return false;
    }
    return true;
  }

}
