package cn.cynevik.calendar.android.bind.ics;

/** Reported when a subscribe or sync of the same URL is still running. */
public class PendingException extends Exception {
    public PendingException(String message) {
        super(message);
    }
}
