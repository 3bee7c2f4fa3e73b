package cn.cynevik.caldav;

/** Thrown or reported when the server refused the account name or password (HTTP 401/403). */
public class AuthException extends Exception {
    public AuthException(String message) {
        super(message);
    }
}
