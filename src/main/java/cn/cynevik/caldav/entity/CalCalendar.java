/*
 * Holds one calendar's stored values as plain fields with no logic. Every setter and both
 * constructors assign without checks. accountId and accountName are stored independently, so
 * nothing here keeps the name in step with the account the id points to.
 */
package cn.cynevik.caldav.entity;

/**
 * A calendar of a bound CalDAV account (table CAL_CALENDAR).
 */
public class CalCalendar {

    /**
     * Boxed Longs, so id and accountId can be null. The no-argument constructor leaves them null
     * and leaves the int, long and boolean fields at 0 and false.
     */
    private Long id;
    private Long accountId;
    private String accountName;
    private String displayName;
    private String color;
    private int order;
    private String href;
    /**
     * cTag and syncToken are opaque strings to this class: it neither parses nor compares them,
     * and either may be null.
     */
    private String cTag;
    private String syncToken;
    private boolean eventLoaded;
    private boolean deleted;
    /**
     * syncVersion, modified and modifyAction are set separately. Setting modified does not touch
     * modifyAction, and this class does not define what modifyAction's int values mean.
     */
    private long syncVersion;
    private boolean modified;
    private int modifyAction;


    public CalCalendar() {
    }

    /**
     * Fourteen arguments are assigned by position. href, cTag and syncToken are adjacent Strings,
     * and eventLoaded and deleted are adjacent booleans, so a swap compiles and is stored
     * silently.
     */
    public CalCalendar(Long id, Long accountId, String accountName, String displayName, String color, int order, String href, String cTag, String syncToken, boolean eventLoaded, boolean deleted, long syncVersion, boolean modified, int modifyAction) {
        this.id = id;
        this.accountId = accountId;
        this.accountName = accountName;
        this.displayName = displayName;
        this.color = color;
        this.order = order;
        this.href = href;
        this.cTag = cTag;
        this.syncToken = syncToken;
        this.eventLoaded = eventLoaded;
        this.deleted = deleted;
        this.syncVersion = syncVersion;
        this.modified = modified;
        this.modifyAction = modifyAction;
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

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    /**
     * By JavaBeans naming, getCTag and setCTag describe a property named CTag, not cTag, since
     * both leading letters are capitals.
     */
    public String getCTag() {
        return cTag;
    }

    public void setCTag(String cTag) {
        this.cTag = cTag;
    }

    public String getSyncToken() {
        return syncToken;
    }

    public void setSyncToken(String syncToken) {
        this.syncToken = syncToken;
    }

    public boolean isEventLoaded() {
        return eventLoaded;
    }

    public void setEventLoaded(boolean eventLoaded) {
        this.eventLoaded = eventLoaded;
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
}
