/*
 * IcsSubscribeHelper fills and updates these rows through the DAO, and
 * SubscribeIcsCalendarRepository finds them by url, the key both use. The helper's download sets
 * every time field from System.currentTimeMillis.
 */
package cn.cynevik.calendar.android.bind.ics;

/**
 * A subscribed .ics calendar (table SUBSCRIBE_ICS_CALENDAR): its URL, the name the feed gives
 * itself, the last download kept in a file, and the feed's ETag for the next conditional download.
 */
public class SubscribeIcsCalendar {
    /**
     * Null until the DAO inserts the row; download treats a null id with createTime 0 as a row
     * that still needs its creation time.
     */
    private Long id;
    private String url;
    private String name;
    /**
     * Null before the first download; write then creates a new randomly named .ics file, and later
     * downloads overwrite that same file.
     */
    private String filePath;
    /**
     * Sent as If-None-Match on a sync only when the stored file still exists; a 304 answer then
     * changes only lastSyncTime.
     */
    private String eTag;
    private long createTime;
    private long updateTime;
    private long lastSyncTime;

    public SubscribeIcsCalendar() {
    }

    public SubscribeIcsCalendar(Long id, String url, String name, String filePath, String eTag, long createTime, long updateTime, long lastSyncTime) {
        this.id = id;
        this.url = url;
        this.name = name;
        this.filePath = filePath;
        this.eTag = eTag;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.lastSyncTime = lastSyncTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getETag() {
        return eTag;
    }

    public void setETag(String eTag) {
        this.eTag = eTag;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getLastSyncTime() {
        return lastSyncTime;
    }

    public void setLastSyncTime(long lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }
}
