package cn.cynevik.caldav;

/** Thrown or reported when a bind or sync of the same account is already running. */
public class ProcessingException extends Exception {
    public ProcessingException(String message) {
        super(message);
    }
}
