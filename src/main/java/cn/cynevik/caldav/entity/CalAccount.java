/*
 * Holds one account's stored values as plain fields. Both constructors and every setter store what
 * they are given with no check, so null, empty or duplicate values pass through unchanged, and the
 * getters return them as stored.
 */
package cn.cynevik.caldav.entity;

/**
 * A bound CalDAV account (table CAL_ACCOUNT).
 */
public class CalAccount {

    /**
     * A boxed Long, so it can be null, unlike the primitive bounded, deleted and lastSyncTime,
     * which the no-argument constructor leaves at false, false and 0.
     */
    private Long id;
    private String account;
    private String password;
    private String server;
    private String principal;
    private String calendarHome;
    private boolean bounded;
    private boolean deleted;
    private long lastSyncTime;


    public CalAccount() {
    }

    /**
     * Arguments are assigned by position with no check. The six leading Strings share one type, as
     * do the adjacent booleans bounded and deleted, so a swapped pair still compiles and is stored
     * as given.
     */
    public CalAccount(Long id, String account, String password, String server, String principal, String calendarHome, boolean bounded, boolean deleted, long lastSyncTime) {
        this.id = id;
        this.account = account;
        this.password = password;
        this.server = server;
        this.principal = principal;
        this.calendarHome = calendarHome;
        this.bounded = bounded;
        this.deleted = deleted;
        this.lastSyncTime = lastSyncTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getPrincipal() {
        return principal;
    }

    public void setPrincipal(String principal) {
        this.principal = principal;
    }

    public String getCalendarHome() {
        return calendarHome;
    }

    public void setCalendarHome(String calendarHome) {
        this.calendarHome = calendarHome;
    }

    public boolean isBounded() {
        return bounded;
    }

    public void setBounded(boolean bounded) {
        this.bounded = bounded;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public long getLastSyncTime() {
        return lastSyncTime;
    }

    public void setLastSyncTime(long lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }
}
