package cn.cynevik.calendar.android.schedule.callback;

import cn.cynevik.calendar.android.calendar.event.EventProvider;

/**
 * Receives what a ScheduleController loaded, on the main thread.
 */
public interface ScheduleListener {

    void onSchedulesLoaded(EventProvider provider);

    void onError(Throwable throwable);
}
