/*
 * Collects the callback interfaces that schedule screens implement, each extending BaseView: one
 * per action, pairing a success callback that carries a Schedule, ScheduleGroup or
 * ScheduleSearchResult with an error callback where the action has one.
 */
package cn.cynevik.calendar.android.schedule.callback;

import cn.cynevik.calendar.android.base.response.BaseView;
import cn.cynevik.calendar.android.schedule.display.ScheduleGroup;
import cn.cynevik.calendar.android.schedule.display.ScheduleSearchResult;
import cn.cynevik.calendar.android.schedule.model.Schedule;

/**
 * The search listener has no error callback; the detail view's is optional.
 */
public interface ScheduleContract {
    interface Presenter extends cn.cynevik.calendar.android.base.response.Presenter {
    }

    interface DetailView extends BaseView {
        void onScheduleLoaded(ScheduleGroup scheduleGroup);
        default void onLoadError(Throwable t) {
        }
    }

    interface AddView extends BaseView {
        void onScheduleSaved(Schedule schedule);
        void onSaveError(Throwable t);

    }

    interface DeleteView extends BaseView {
        void onScheduleDeleted(Schedule schedule);
        /**
         * DeleteView and EditView declare this same signature, so one class implementing both
         * writes a single handler for either failure.
         */
        void onOperationError(Throwable t);
    }

    interface EditView extends BaseView {
        void onScheduleUpdated(Schedule schedule);
        void onOperationError(Throwable t);
    }


    interface ScheduleSearchResultListener extends BaseView {
        void onSearchResult(ScheduleSearchResult searchResult);
    }

}
