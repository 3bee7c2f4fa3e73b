package cn.cynevik.calendar.android.notice.model;

/**
 * Holds a single notice id, fixed when constructed.
 */
public class NoticeId {

    private long noticeId;

    public NoticeId(long noticeId) {
        this.noticeId = noticeId;
    }
}
