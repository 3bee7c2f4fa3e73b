package cn.cynevik.calendar.android.schedule.callback;

/**
 * A load of the event provider that failed while the events were worked out (ScheduleController);
 * the day agenda reports it to the crash log as well as showing it.
 */
public class ComputeException extends RuntimeException {

    public ComputeException(Throwable cause) {
        super(cause);
    }
}
