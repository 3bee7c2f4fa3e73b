package cn.cynevik.caldav;

/** Thrown or reported when the request was not started (the client's worker refused it, or the account is bound already). */
public class RejectedException extends Exception {
    public RejectedException(String message) {
        super(message);
    }
}
