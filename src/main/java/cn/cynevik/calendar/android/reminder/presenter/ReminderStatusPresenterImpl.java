/*
 * Writes a changed reminder through the data source on an IO thread and reports the result or the
 * error to the status view on the main thread. As in saving, an enabled updated reminder is passed
 * to the repository's unstick call before the view hears about it.
 */
package cn.cynevik.calendar.android.reminder.presenter;

import cn.cynevik.calendar.android.base.response.BasePresenter;
import cn.cynevik.calendar.android.reminder.model.Reminder;
import cn.cynevik.calendar.android.reminder.presenter.ReminderStatusContract.StatusPresenter;
import cn.cynevik.calendar.android.reminder.presenter.ReminderStatusContract.StatusView;
import cn.cynevik.calendar.android.reminder.repository.RemindDataSource;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class ReminderStatusPresenterImpl extends BasePresenter implements StatusPresenter {

  private final StatusView statusView;
  private final RemindDataSource repository;

  public ReminderStatusPresenterImpl(StatusView view, RemindDataSource repository) {
    super(view);
    statusView = (StatusView) getView();
    this.repository = repository;
  }

  @Override
  public void updateStatus(Long reminderId, Reminder reminder) {
    // The id and the new reminder state go to the repository together, and the emitted reminder is
    // the one used both for the unstick check and the view callback.
    addDisposable(repository.updateRemind(reminderId, reminder)
        .doOnNext(new Consumer<Reminder>() {
          @Override
          public void accept(Reminder reminder) {
            // The check uses the updated reminder as the repository returns it, not the object
            // passed in.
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
            statusView.onStatusUpdated(reminder);
          }
        }, new Consumer<Throwable>() {
          @Override
          public void accept(Throwable throwable) {
            statusView.onStatusError(throwable);
          }
        }));
  }

}
