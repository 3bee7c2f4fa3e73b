/*
 * Holds one event's stored values as plain fields. Each setter and both constructors assign
 * without checks. calendarId, accountId and accountName are kept independently, and nothing ties
 * them to one another or keeps dtStart before dtEnd.
 */
package cn.cynevik.caldav.entity;

/**
 * An event of a CalDAV calendar (table CAL_EVENT).
 */
public class CalEvent {

    /**
     * id, accountId and calendarId are boxed Longs and can be null. The no-argument constructor
     * leaves them null and leaves every primitive field at 0 or false.
     */
    private Long id;
    private Long accountId;
    private String accountName;
    private Long calendarId;
    /**
     * href, eTag and filePath are opaque strings to this class; it neither parses nor compares
     * them.
     */
    private String href;
    private String eTag;
    private String filePath;
    private boolean deleted;
    private long syncVersion;
    private boolean modified;
    private int modifyAction;
    private String summary;
    private String description;
    private String location;
    /**
     * Values taken from IcsReader.startMillis and endMillis are epoch milliseconds. A missing
     * DTSTART gives 0, and an end equals the start when DTEND and DURATION are both absent, so a 0
     * here cannot be told apart from an event starting at the epoch.
     */
    private long dtStart;
    private long dtEnd;
    private long lastModified;
    /**
     * allDay and timezone are separate fields. IcsReader.timeZone returns null for UTC, floating
     * and all-day starts alike, so a null timezone alone does not tell those cases apart; only
     * allDay marks the all-day one.
     */
    private boolean allDay;
    private String timezone;
    /**
     * The recurrence rule is kept as a plain string; this class neither parses nor expands it.
     */
    private String rrule;


    public CalEvent() {
    }

    /**
     * Twenty arguments are assigned by position. summary, description and location form a run of
     * Strings, and dtStart, dtEnd and lastModified a run of longs, so a swap compiles and is
     * stored as given.
     */
    public CalEvent(Long id, Long accountId, String accountName, Long calendarId, String href, String eTag, String filePath, boolean deleted, long syncVersion, boolean modified, int modifyAction, String summary, String description, String location, long dtStart, long dtEnd, long lastModified, boolean allDay, String timezone, String rrule) {
        this.id = id;
        this.accountId = accountId;
        this.accountName = accountName;
        this.calendarId = calendarId;
        this.href = href;
        this.eTag = eTag;
        this.filePath = filePath;
        this.deleted = deleted;
        this.syncVersion = syncVersion;
        this.modified = modified;
        this.modifyAction = modifyAction;
        this.summary = summary;
        this.description = description;
        this.location = location;
        this.dtStart = dtStart;
        this.dtEnd = dtEnd;
        this.lastModified = lastModified;
        this.allDay = allDay;
        this.timezone = timezone;
        this.rrule = rrule;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getAccountId() {
        return accountId;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public Long getCalendarId() {
        return calendarId;
    }

    public void setCalendarId(Long calendarId) {
        this.calendarId = calendarId;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    /**
     * By JavaBeans naming, getETag and setETag describe a property named ETag, not eTag.
     */
    public String getETag() {
        return eTag;
    }

    public void setETag(String eTag) {
        this.eTag = eTag;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public long getSyncVersion() {
        return syncVersion;
    }

    public void setSyncVersion(long syncVersion) {
        this.syncVersion = syncVersion;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public int getModifyAction() {
        return modifyAction;
    }

    public void setModifyAction(int modifyAction) {
        this.modifyAction = modifyAction;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public long getDtStart() {
        return dtStart;
    }

    public void setDtStart(long dtStart) {
        this.dtStart = dtStart;
    }

    public long getDtEnd() {
        return dtEnd;
    }

    public void setDtEnd(long dtEnd) {
        this.dtEnd = dtEnd;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public boolean isAllDay() {
        return allDay;
    }

    public void setAllDay(boolean allDay) {
        this.allDay = allDay;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getRrule() {
        return rrule;
    }

    public void setRrule(String rrule) {
        this.rrule = rrule;
    }
}
