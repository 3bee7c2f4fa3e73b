package cn.cynevik.calendar.android.reminder.presenter;

import cn.cynevik.calendar.android.api.ReminderGuideApi;
import cn.cynevik.calendar.android.api.gson.ReminderGuideResult;
import cn.cynevik.calendar.android.network.ApiClient;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Loads the reminder guide (festival and anniversary templates) for a GuideView: fetched and
 * mapped to reminders (mapEntity) on the io thread, delivered on the main thread. destroy() drops
 * a load in flight; a later load still works.
 */
public class FestivalManager {

    private final GuideView view;
    private final CompositeDisposable disposables = new CompositeDisposable();

    public FestivalManager(GuideView view) {
        this.view = view;
    }

    public void loadReminderGuide() {
        disposables.add(ApiClient.getInstance().createGsonService(ReminderGuideApi.class).getReminderGuide()
                .map(result -> {
                    result.mapEntity();
                    return result;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(view::onGuideLoaded, view::onLoadFailed));
    }

    public void destroy() {
        disposables.clear();
    }
}
