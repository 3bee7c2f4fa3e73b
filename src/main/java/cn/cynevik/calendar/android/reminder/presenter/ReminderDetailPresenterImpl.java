/*
 * Loads reminders from a RemindDataSource on an IO thread and hands results to the view on the
 * main thread. The constructor keeps the view under whichever of the two view interfaces it
 * implements, so each load reports only to its matching interface. The sibling load pairs the
 * reminder list with the sticky reminder and removes the sticky one from the list. Each
 * subscription is kept through addDisposable.
 */
package cn.cynevik.calendar.android.reminder.presenter;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import cn.cynevik.calendar.android.base.response.BasePresenter;
import cn.cynevik.calendar.android.base.response.View2;
import cn.cynevik.calendar.android.reminder.model.Reminder;
import cn.cynevik.calendar.android.reminder.presenter.ReminderDetailContract.DetailPresenter;
import cn.cynevik.calendar.android.reminder.presenter.ReminderDetailContract.DetailView;
import cn.cynevik.calendar.android.reminder.presenter.ReminderDetailContract.SiblingsView;
import cn.cynevik.calendar.android.reminder.repository.RemindDataSource;
import cn.cynevik.calendar.android.reminder.type.ReminderHolder;

public class ReminderDetailPresenterImpl extends BasePresenter implements DetailPresenter {

  private SiblingsView siblingsView;
  private DetailView detailView;
  private final RemindDataSource repository;


  /**
   * A view that implements only DetailView leaves siblingsView null, so loadDetailWithSiblings may
   * be called only with a SiblingsView, and loadDetail only with a DetailView.
   */
  public ReminderDetailPresenterImpl(View2 view, RemindDataSource repository) {
    super(view);
    if (view instanceof SiblingsView) {
      siblingsView = (SiblingsView) getView();
    }
    if (view instanceof DetailView) {
      detailView = (DetailView) getView();
    }
    this.repository = repository;
  }

  @Override
  public void loadDetailWithSiblings(String sid) {
    // zip pairs the first list emission with the first sticky emission and combines each such pair
    // into one holder.
    addDisposable(Observable.zip(
        repository.loadReminds(sid),
        repository.loadStickyRemind(sid),
        new BiFunction<List<Reminder>, Reminder, ReminderHolder>() {
          @Override
          public ReminderHolder apply(List<Reminder> list, Reminder reminder) {
            // A sticky reminder without an id is treated the same as having no sticky reminder.
            if (reminder != null && reminder.getReminderId() == null) {
              reminder = null;
            }
            // the sticky reminder is taken out of the plain list
            if (reminder != null) {
              Reminder found = null;
              // Ids are compared with equals because they are objects, and only the first match is
              // removed, so the sticky reminder is not listed twice.
              for (Reminder item : list) {
                if (item.getReminderId().equals(reminder.getReminderId())) {
                  found = item;
                  break;
                }
              }
              if (found != null) {
                list.remove(found);
              }
            }
            return new ReminderHolder(reminder, list);
          }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<ReminderHolder>() {
          @Override
          public void accept(ReminderHolder reminderHolder) {
            siblingsView.onSiblingsLoaded(reminderHolder);
          }
        }, new Consumer<Throwable>() {
          @Override
          public void accept(Throwable throwable) {
            siblingsView.onSiblingsError(throwable);
          }
        })
    );
  }

  @Override
  public void loadDetail(String sid, long reminderId) {
    // The lookup runs on an IO thread, and success or failure goes back to the view on the main
    // thread.
    addDisposable(repository.loadRemind(sid, reminderId)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<Reminder>() {
          @Override
          public void accept(Reminder detail) {
            detailView.onDetailLoaded(detail);
          }
        }, new Consumer<Throwable>() {
          @Override
          public void accept(Throwable throwable) {
            detailView.onDetailError(throwable);
          }
        })
    );
  }
}
