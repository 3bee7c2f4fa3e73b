package cn.cynevik.caldav;

/** Thrown or reported when the account has no calendar home on the server to sync. */
public class SyncerNotFoundException extends Exception {
    public SyncerNotFoundException(String message) {
        super(message);
    }
}
