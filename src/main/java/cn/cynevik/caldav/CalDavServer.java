package cn.cynevik.caldav;

/** The server a new account is bound to when the user gives none (the app binds iCloud calendars). */
public final class CalDavServer {
    private CalDavServer() {
    }

    public static String defaultHost() {
        return "https://caldav.icloud.com/";
    }
}
