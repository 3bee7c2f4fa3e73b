package cn.cynevik.calendar.android.bind.ics;

/** Reported when the URL is subscribed already. */
public class AlreadyBoundException extends Exception {
    public AlreadyBoundException(String message) {
        super(message);
    }
}
