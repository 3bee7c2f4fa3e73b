/*
 * Runs the notice work at set moments: checkDueNotices posts a system notification for each row
 * that is due and not yet shown, checkRepeatNotices rolls repeating items on to their next
 * occurrence, and onTimeTick posts a summary when a tick falls at 21:00. Each pass reads the
 * current account's sid, does its database work on the RxJava io scheduler and posts or logs on
 * the main thread. All reads and writes go through the NoticeService made with the scheduler, and
 * the returned subscriptions are not kept.
 */
package cn.cynevik.calendar.android.notice.core;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Intent;

import cn.cynevik.assistant.android.main.WMApplication;
import cn.cynevik.calendar.android.core.Account;
import cn.cynevik.calendar.android.notice.NoticeNotifier;
import cn.cynevik.calendar.android.notice.activity.NoticeClickRouterActivity;
import cn.cynevik.calendar.android.notice.entity.Notice;
import cn.cynevik.calendar.android.util.DateUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

public class NoticeScheduler {

    private NoticeService service = new NoticeService();
    /**
     * Reused by every onTimeTick call to split the tick time into hour and minute in the device's
     * default time zone.
     */
    private Calendar calendar = Calendar.getInstance();

    //检查需要显示的提醒
    @SuppressLint("CheckResult")
    public void checkDueNotices() {
        Observable.fromCallable(new Callable<List<Notice>>() {
            @Override
            public List<Notice> call() {
                // The window runs from the current time with its time of day cleared by DateUtils
                // up to now, both in seconds; a row missed earlier in that window is still shown
                // on a later pass, since only hasShow keeps it out.
                Calendar now = Calendar.getInstance();
                long currentSeconds = now.getTimeInMillis() / 1000;
                DateUtils.clearTimeOfDay(now);
                long startSeconds = now.getTimeInMillis() / 1000;
                String sid = Account.getCurrentSid();
                return service.queryDueNotices(sid, startSeconds, currentSeconds);
            }
        }).flatMap(new Function<List<Notice>, ObservableSource<Notice>>() {
            @Override
            public ObservableSource<Notice> apply(List<Notice> list) {
                return Observable.fromIterable(list);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Notice>() {
            @Override
            public void accept(Notice notice) {
                if (notice != null && !notice.getHasShow()) {
                    // Each event's notification opens its item through the router, so each has a
                    // PendingIntent of its own, keyed by its notification id.
                    PendingIntent contentIntent = PendingIntent.getActivity(WMApplication.getInstance(), notice.getNotifyId(),
                            new Intent(WMApplication.getInstance(), NoticeClickRouterActivity.class)
                                    .putExtra("module", notice.getModule()).putExtra("id", notice.getEventId())
                                    .putExtra("date", notice.getEventTime() * 1000),
                            PendingIntent.FLAG_UPDATE_CURRENT, null);
                    NoticeNotifier.show(WMApplication.getInstance(), notice.getNotifyId(), notice.getTitle(), notice.getContent(), contentIntent);
                    // Marking the row shown and saving it keeps the next pass's query, which
                    // selects only unshown rows, from posting it again; updateNotice also stamps
                    // the update time.
                    notice.setHasShow(true);
                    notice.setShowTime(System.currentTimeMillis() / 1000);
                    service.updateNotice(notice);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {

            }
        });
    }

    @SuppressLint("CheckResult")
    public void checkRepeatNotices() {
        // Observable.just reads the sid at once on the calling thread, unlike checkDueNotices,
        // which reads it on the io thread; the query then uses now, in seconds, as the end time.
        Observable.just(Account.getCurrentSid()).subscribeOn(Schedulers.io())
                .map(new Function<String, List<Notice>>() {
                    @Override
                    public List<Notice> apply(String sid) {
                        long timeSeconds = System.currentTimeMillis() / 1000;
                        return service.queryRepeatNotices(sid, timeSeconds);
                    }
                })
                .flatMap(new Function<List<Notice>, ObservableSource<Notice>>() {
                    @Override
                    public ObservableSource<Notice> apply(List<Notice> notices) {
                        return Observable.fromIterable(notices);
                    }
                })
                .map(new Function<Notice, Notice>() {
                    @Override
                    public Notice apply(Notice notice) {
                        // Rescheduling writes new rows for the item while still on the io thread;
                        // the notice itself is passed on only for the log line.
                        service.rescheduleNotice(notice);
                        return notice;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Notice>() {
                    @Override
                    public void accept(Notice notice) {
                        cn.cynevik.assistant.android.main.Logger.d("checkNextRepeat: module=" + notice.getModule() + ", id=" + notice.getEventId());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable t) {

                    }
                });
    }

    @SuppressLint("CheckResult")
    public void onTimeTick(long currentMillis) {
        if (calendar == null) {
            return;
        }
        // Any call whose time falls in the minute from 21:00 to 21:00:59 builds the summary, so it
        // posts once a day when ticks come once a minute.
        calendar.setTimeInMillis(currentMillis);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        if (hour == 21 && minute == 0) {
            service.buildSummary(Account.getCurrentSid()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
                @Override
                public void accept(String summary) {
                    // Fixed ids are used, request code 108 and notification id 8, and the intent
                    // carries no extras, so every summary reuses the same PendingIntent.
                    PendingIntent contentIntent = PendingIntent.getActivity(WMApplication.getInstance(), 108,
                            new Intent(WMApplication.getInstance(), NoticeClickRouterActivity.class),
                            PendingIntent.FLAG_UPDATE_CURRENT, null);
                    NoticeNotifier.show(WMApplication.getInstance(), 8, "提醒", summary, contentIntent);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) {

                }
            });
        }
    }
}
