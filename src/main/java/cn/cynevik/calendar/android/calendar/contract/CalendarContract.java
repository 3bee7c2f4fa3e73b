/*
 * Groups the presenter and view interfaces of the calendar screen. The main view receives a
 * CalendarStore through one callback when a range loads and through another when a day loads.
 */
package cn.cynevik.calendar.android.calendar.contract;

import cn.cynevik.calendar.android.base.response.Presenter;
import cn.cynevik.calendar.android.base.response.View2;

import com.wm.calendar.model.CalendarStore;

public interface CalendarContract {

    interface PresenterContract extends Presenter {
    }

    interface ViewContract extends View2 {

        void onRangeLoaded(CalendarStore store);

        void onDayLoaded(CalendarStore store);

    }

    interface LoadingViewContract extends View2 {
    }

    class EmptyViewContract implements View2 {
    }

}
