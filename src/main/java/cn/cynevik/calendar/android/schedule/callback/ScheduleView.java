package cn.cynevik.calendar.android.schedule.callback;

import cn.cynevik.calendar.android.base.response.View2;
import cn.cynevik.calendar.android.schedule.display.ScheduleDataSource;

/**
 * The home schedule list's view: SchedulePresenter.loadSchedules reports here.
 */
public interface ScheduleView extends View2 {

    void onScheduleListLoaded(ScheduleDataSource dataSource);

    void onLoadError(Throwable throwable);
}
