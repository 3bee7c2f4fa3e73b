package cn.cynevik.calendar.android.notice.core;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Intent;

import cn.cynevik.calendar.android.MainActivity;
import cn.cynevik.calendar.android.WMApplication;
import cn.cynevik.calendar.android.core.Account;
import cn.cynevik.calendar.android.notice.NoticeNotifier;
import cn.cynevik.calendar.android.notice.entity.Notice;
import cn.cynevik.calendar.android.util.DateUtils;

import io.reactivex.d.e;
import io.reactivex.d.f;
import io.reactivex.i_2;
import io.reactivex.l;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Drives notification display: due notices, moving repeats on to their next occurrence, and the
 * daily summary.
 */
public class NoticeScheduler {

    private NoticeService service = new NoticeService();
    private Calendar calendar = Calendar.getInstance();

    //检查需要显示的提醒
    @SuppressLint("CheckResult")
    public void checkDueNotices() {
        i_2.c(new Callable<List<Notice>>() {
            @Override
            public List<Notice> call() {
                Calendar now = Calendar.getInstance();
                long currentSeconds = now.getTimeInMillis() / 1000;
                DateUtils.clearTimeOfDay(now);
                long startSeconds = now.getTimeInMillis() / 1000;
                String sid = Account.getServerHost();
                return service.queryDueNotices(sid, startSeconds, currentSeconds);
            }
        }).a(new f<List<Notice>, l<Notice>>() {
            @Override
            public l<Notice> a(List<Notice> list) {
                return i_2.a(list);
            }
        }).b(io.reactivex.i.a_2.b()).a(io.reactivex.a.b.a_2.a()).a(new e<Notice>() {
            @Override
            public void a(Notice notice) {
                if (notice != null && !notice.getHasShow()) {
                    // All notifications share request code 108 and open MainActivity, so they
                    // reuse a single PendingIntent.
                    PendingIntent contentIntent = PendingIntent.getActivity(WMApplication.getInstance(), 108,
                            new Intent(WMApplication.getInstance(), MainActivity.class),
                            PendingIntent.FLAG_UPDATE_CURRENT, null);
                    NoticeNotifier.show(WMApplication.getInstance(), notice.getNotifyId(), notice.getTitle(), notice.getContent(), contentIntent);
                    // Marked shown and saved before the next check, so the same row is not shown
                    // twice.
                    notice.setHasShow(true);
                    notice.setShowTime(System.currentTimeMillis() / 1000);
                    service.updateNotice(notice);
                }
            }
        }, new e<Throwable>() {
            @Override
            public void a(Throwable throwable) {

            }
        });
    }

    /**
     * Moves each repeating notice whose event time has passed on to its next occurrence, replacing
     * that event's rows.
     */
    @SuppressLint("CheckResult")
    public void checkRepeatNotices() {
        i_2.a(Account.getServerHost()).b(io.reactivex.i.a_2.b())
                .b(new f<String, List<Notice>>() {
                    @Override
                    public List<Notice> a(String sid) {
                        long timeSeconds = System.currentTimeMillis() / 1000;
                        return service.queryRepeatNotices(sid, timeSeconds);
                    }
                })
                .a(new f<List<Notice>, l<Notice>>() {
                    @Override
                    public l<Notice> a(List<Notice> notices) {
                        return i_2.a(notices);
                    }
                })
                .b(new f<Notice, Notice>() {
                    @Override
                    public Notice a(Notice notice) {
                        service.rescheduleNotice(notice);
                        return notice;
                    }
                }).a(io.reactivex.a.b.a_2.a()).a(new e<Notice>() {
                    @Override
                    public void a(Notice notice) {
                        com.d.a.a_2.b("checkNextRepeat: module=" + notice.getModule() + ", id=" + notice.getEventId());
                    }
                }, new e<Throwable>() {
                    @Override
                    public void a(Throwable t) {

                    }
                });
    }

    @SuppressLint("CheckResult")
    public void onTimeTick(long currentMillis) {
        if (calendar == null) {
            return;
        }
        calendar.setTimeInMillis(currentMillis);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        // Fires only for a tick at exactly 21:00 local time; any other minute does nothing. The
        // summary always uses notification id 8.
        if (hour == 21 && minute == 0) {
            service.buildSummary(Account.getServerHost()).b(io.reactivex.i.a_2.b()).a(io.reactivex.a.b.a_2.a()).a(new e<String>() {
                @Override
                public void a(String summary) {
                    PendingIntent contentIntent = PendingIntent.getActivity(WMApplication.getInstance(), 108,
                            new Intent(WMApplication.getInstance(), MainActivity.class),
                            PendingIntent.FLAG_UPDATE_CURRENT, null);
                    NoticeNotifier.show(WMApplication.getInstance(), 8, "提醒", summary, contentIntent);
                }
            }, new e<Throwable>() {
                @Override
                public void a(Throwable throwable) {

                }
            });
        }
    }
}
