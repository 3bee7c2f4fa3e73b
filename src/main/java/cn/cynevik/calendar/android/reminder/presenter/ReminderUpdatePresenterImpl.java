/*
 * Removes one reminder through the data source on an IO thread and tells the update view on the
 * main thread whether the delete finished or failed. No reminder is returned, only completion.
 */
package cn.cynevik.calendar.android.reminder.presenter;

import cn.cynevik.calendar.android.base.response.BasePresenter;
import cn.cynevik.calendar.android.reminder.presenter.ReminderUpdateContract.UpdatePresenter;
import cn.cynevik.calendar.android.reminder.presenter.ReminderUpdateContract.UpdateView;
import cn.cynevik.calendar.android.reminder.repository.RemindDataSource;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Deletes the reminder shown on the reminder update screen.
 */
public class ReminderUpdatePresenterImpl extends BasePresenter implements UpdatePresenter {

  private final UpdateView updateView;
  private final RemindDataSource repository;

  public ReminderUpdatePresenterImpl(UpdateView view, RemindDataSource repository) {
    super(view);
    updateView = (UpdateView) getView();
    this.repository = repository;
  }

  @Override
  public void deleteReminder(String sid, long reminderId) {
    // The primitive id is boxed because deleteRemind takes a Long.
    addDisposable(repository.deleteRemind(sid, Long.valueOf(reminderId))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action() {
          @Override
          public void run() {
            updateView.onDeleted();
          }
        }, new Consumer<Throwable>() {
          @Override
          public void accept(Throwable throwable) {
            updateView.onDeleteError(throwable);
          }
        })
    );
  }

}
