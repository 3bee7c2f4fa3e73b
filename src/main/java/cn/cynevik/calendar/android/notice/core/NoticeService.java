/*
 * Hands every call unchanged to a NoticeRepository it builds for itself, so units, ordering and
 * side effects are those of the repository; NoticeScheduler reaches the notice rows only through
 * it.
 */
package cn.cynevik.calendar.android.notice.core;

import cn.cynevik.calendar.android.notice.entity.Notice;

import io.reactivex.Observable;

import java.util.List;

public class NoticeService {

    private NoticeRepository repository = new NoticeRepository();

    public void updateNotice(Notice notice) {
        repository.updateNotice(notice);
    }

    public List<Notice> queryDueNotices(String sid, long startTime, long endTime) {
        return repository.queryDueNotices(sid, startTime, endTime);
    }

    public List<Notice> queryRepeatNotices(String sid, long endTime) {
        return repository.queryRepeatNotices(sid, endTime);
    }

    public void rescheduleNotice(Notice notice) {
        repository.rescheduleNotice(notice);
    }

    public Observable<String> buildSummary(final String sid) {
        return repository.buildSummary(sid);
    }
}
