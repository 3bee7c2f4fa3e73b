package cn.cynevik.calendar.android.schedule.callback;

import cn.cynevik.calendar.android.base.response.View2;
import cn.cynevik.calendar.android.calendar.event.EventProvider;

/**
 * A schedule detail screen: SchedulePresenter.loadEvents reports the day's other events of the
 * schedule's calendar here.
 */
public interface ScheduleDetailView extends View2 {

    void onEventsLoaded(EventProvider provider);

    void onError(Throwable throwable);
}
