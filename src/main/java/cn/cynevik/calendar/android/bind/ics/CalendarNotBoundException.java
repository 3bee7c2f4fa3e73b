package cn.cynevik.calendar.android.bind.ics;

/** Reported when the calendar to sync is not subscribed (no stored row). */
public class CalendarNotBoundException extends Exception {
    public CalendarNotBoundException(String message) {
        super(message);
    }
}
