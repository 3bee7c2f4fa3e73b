/*
 * Runs notice checks on every ACTION_TIME_TICK broadcast, which arrives once a minute and only to
 * receivers registered in code. Each tick asks NoticeScheduler to check due and repeating notices
 * and passes it the current time. When the calendar day has changed since the last recorded time,
 * it first posts a NoticeId event on the event bus.
 */
package cn.cynevik.calendar.android.notice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cn.cynevik.calendar.android.notice.model.NoticeId;
import cn.cynevik.calendar.android.notice.core.NoticeScheduler;
import cn.cynevik.calendar.android.plan.presenter.PlanListeners;
import cn.cynevik.calendar.android.plan.presenter.PlanPresenter;
import cn.cynevik.calendar.android.plan.store.DbPlanStore;
import cn.cynevik.calendar.android.plan.store.ReminderPlanStore;
import cn.cynevik.calendar.android.util.DateUtils;
import cn.cynevik.calendar.android.util.EventBusUtils;

import cn.cynevik.assistant.android.main.Logger;

public class TimeTickReceiver extends BroadcastReceiver {
    private NoticeScheduler noticeScheduler = new NoticeScheduler();
    private boolean registered;
    private PlanListeners.PlanOperations planUpdater = new PlanPresenter(null, new ReminderPlanStore(new DbPlanStore()));
    /**
     * Starts at construction time, so the first day change is measured from when the receiver was
     * created.
     */
    private long lastTimeMillis = System.currentTimeMillis();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
            Logger.d("ACTION_TIME_TICK...");
            long nowMillis = System.currentTimeMillis();
            // For example, if the last recorded time is 23:59 and a tick arrives at 00:00 the next
            // day, the days differ. The event is posted once and the stored time moves forward.
            if (!DateUtils.isSameDay(lastTimeMillis, nowMillis)) {
                Logger.d("TodayChangeEvent...ms=" + nowMillis);
                lastTimeMillis = nowMillis;
                EventBusUtils.post(new NoticeId(lastTimeMillis));
            }
            noticeScheduler.checkDueNotices();
            noticeScheduler.checkRepeatNotices();
            noticeScheduler.onTimeTick(nowMillis);
        }
    }

    public void register(Context context) {
        // The guard stops repeated calls from registering the same receiver twice.
        if (!registered) {
            registered = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIME_TICK);
            context.registerReceiver(this, filter);
        }
    }

    /**
     * Swaps in fresh scheduler and plan-updater instances. The registration and lastTimeMillis are
     * kept.
     */
    public void reset() {
        noticeScheduler = new NoticeScheduler();
        planUpdater = new PlanPresenter(null, new ReminderPlanStore(new DbPlanStore()));
    }
}
