package cn.cynevik.caldav;

/**
 * A request that did not get a usable answer: no connection, or an HTTP status the caller cannot
 * use. {@link #getReason()} is shown to the user after "网络错误：".
 */
public class NetworkException extends Exception {
    private final int code;
    private final String reason;

    public NetworkException(int code, String reason) {
        super(code + " " + reason);
        this.code = code;
        this.reason = reason;
    }

    public NetworkException(String reason, Throwable cause) {
        super(reason, cause);
        this.code = -1;
        this.reason = reason;
    }

    /** The HTTP status, or -1 when no answer came. */
    public int getCode() {
        return code;
    }

    public String getReason() {
        return reason;
    }
}
