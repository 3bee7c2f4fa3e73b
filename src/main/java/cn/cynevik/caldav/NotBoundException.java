package cn.cynevik.caldav;

/** Thrown or reported when the account is not bound on this device (no stored, bound record). */
public class NotBoundException extends Exception {
    public NotBoundException(String message) {
        super(message);
    }
}
