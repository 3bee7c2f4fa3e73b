/*
 * Holds one notification row: the item it belongs to, when to notify, whether it was shown, and
 * repeat data, with times kept in seconds by NoticeRepository. title and content are not set by
 * the full constructor and are filled only when queryDueNotices prepares rows for display.
 */
package cn.cynevik.calendar.android.notice.entity;

/**
 * 提醒
 */
public class Notice {

    private Long rowId;
    private String sid;
    private int module;//1日程，2提醒日，3订阅，4待办
    private long eventId;
    private long notifyTime;//通知时间
    /**
     * e.g. module 4 and event id 7 give 4007; every row of one item shares it, and it is also the
     * request code of that item's PendingIntent.
     */
    private int notifyId;//通知ID，由module和eventId生成
    /**
     * Stays false until NoticeScheduler posts the row; the due query selects only rows where it is
     * 0.
     */
    private boolean hasShow;
    private long showTime;
    /**
     * In seconds; updateTime is set again on every NoticeRepository.updateNotice.
     */
    private long createTime;
    private long updateTime;
    private String title;
    private String content;
    /**
     * In seconds; NoticeScheduler multiplies it by 1000 for the intent's date extra.
     */
    private long eventTime;
    private boolean repeat;
    /**
     * In seconds; queryRepeatNotices treats 0 as no end.
     */
    private long repeatEndTime;

    /**
     * Takes every stored field but not title and content, which stay null until filled for
     * display.
     */
    public Notice(Long rowId, String sid, int module, long eventId, long notifyTime, int notifyId, boolean hasShow, long showTime, long createTime, long updateTime, long eventTime, boolean repeat, long repeatEndTime) {
        this.rowId = rowId;
        this.sid = sid;
        this.module = module;
        this.eventId = eventId;
        this.notifyTime = notifyTime;
        this.notifyId = notifyId;
        this.hasShow = hasShow;
        this.showTime = showTime;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.eventTime = eventTime;
        this.repeat = repeat;
        this.repeatEndTime = repeatEndTime;
    }

    public Notice() {
    }

    public Long getRowId() {
        return rowId;
    }

    public void setRowId(Long rowId) {
        this.rowId = rowId;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public int getModule() {
        return module;
    }

    public void setModule(int module) {
        this.module = module;
    }

    public long getEventId() {
        return eventId;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public long getNotifyTime() {
        return notifyTime;
    }

    public void setNotifyTime(long notifyTime) {
        this.notifyTime = notifyTime;
    }

    public int getNotifyId() {
        return notifyId;
    }

    public void setNotifyId(int notifyId) {
        this.notifyId = notifyId;
    }

    public boolean getHasShow() {
        return hasShow;
    }

    public void setHasShow(boolean hasShow) {
        this.hasShow = hasShow;
    }

    public long getShowTime() {
        return showTime;
    }

    public void setShowTime(long showTime) {
        this.showTime = showTime;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getEventTime() {
        return eventTime;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    public boolean getRepeat() {
        return repeat;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public long getRepeatEndTime() {
        return repeatEndTime;
    }

    public void setRepeatEndTime(long repeatEndTime) {
        this.repeatEndTime = repeatEndTime;
    }
}
