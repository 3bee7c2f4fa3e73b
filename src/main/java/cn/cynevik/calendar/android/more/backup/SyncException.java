package cn.cynevik.calendar.android.more.backup;

/** A backup through SyncClient failed; the message says why. */
public class SyncException extends Exception {
    public SyncException(String message, Throwable cause) {
        super(message, cause);
    }
}
