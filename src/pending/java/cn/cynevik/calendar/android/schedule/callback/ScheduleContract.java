package cn.cynevik.calendar.android.schedule.callback;

import cn.cynevik.calendar.android.base.response.BasePresenter;
import cn.cynevik.calendar.android.base.mvp.BaseView;
import cn.cynevik.calendar.android.schedule.display.ScheduleGroup;
import cn.cynevik.calendar.android.schedule.display.ScheduleSearchResult;
import cn.cynevik.calendar.android.schedule.model.Schedule;

/**
 * Only the detail, add and delete views receive errors; EditView and the search listener have no
 * error callback.
 */
public interface ScheduleContract {
    interface Presenter extends BasePresenter {
    }

    interface DetailView extends BaseView {
        void onDetailLoaded(ScheduleGroup scheduleGroup);
        void onDetailError(Throwable t);
    }

    interface AddView extends BaseView {
        void onAddSuccess(Schedule schedule);
        void onAddError(Throwable t);

    }

    interface DeleteView extends BaseView {
        void onDeleteSuccess(Schedule schedule);
        void onDeleteError(Throwable t);
    }

    interface EditView extends BaseView {
        void onUpdateSuccess(Schedule schedule);
    }


    /**
     * The result's first item is the header; getCount gives the number of schedules.
     */
    interface ScheduleSearchResultListener extends BaseView {
        void onSearchResult(ScheduleSearchResult searchResult);
    }

}
