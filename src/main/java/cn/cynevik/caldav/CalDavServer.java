package cn.cynevik.caldav;

/**
 * The server a new account is bound to when the user gives none (the app binds iCloud calendars).
 * The one setting that points it elsewhere: the system property {@value #PROPERTY} holding a URL
 * (e.g. a local CalDAV server, http://127.0.0.1:5232/). Unset, the written host stays.
 */
public final class CalDavServer {
    public static final String PROPERTY = "cn.cynevik.caldav.server";

    private CalDavServer() {
    }

    public static String defaultHost() {
        String server = System.getProperty(PROPERTY);
        return server == null || server.isEmpty() ? "https://caldav.icloud.com/" : server;
    }
}
