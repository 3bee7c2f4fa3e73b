package cn.cynevik.calendar.android.plan.store;

import android.util.Pair;

import cn.cynevik.calendar.android.dao.rx2.NullStub;
import cn.cynevik.assistant.android.main.WMApplication;
import cn.cynevik.calendar.android.notice.core.NoticeRepository;
import cn.cynevik.calendar.android.notice.core.ReminderDataSource;
import cn.cynevik.calendar.android.notice.entity.EventReminder;
import cn.cynevik.calendar.android.notice.helper.ReminderDuration;
import cn.cynevik.calendar.android.notice.helper.ReminderListHelper;
import cn.cynevik.calendar.android.notice.helper.ReminderListHelperKt;
import cn.cynevik.calendar.android.plan.entity.Plan;
import cn.cynevik.calendar.android.plan.entity.PlanCategory;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.WhereCondition;

/**
 * Wraps another PlanStore and keeps notices in step with plan writes. Only insert, update and
 * delete touch notices; every other call passes straight through unchanged.
 */
public class ReminderPlanStore implements PlanStore {

    private PlanStore store;
    private NoticeRepository reminderNotifier;
    private ReminderDataSource reminderRows;

    public ReminderPlanStore(PlanStore store) {
        this.store = store;
        this.reminderNotifier = new NoticeRepository();
        this.reminderRows = new ReminderDataSource(WMApplication.getInstance().getDaoSession());
    }

    @Override
    public Observable<Plan> insertPlan(Plan plan) {
        // Notice work uses the plan emitted by the inner insert.
        return store.insertPlan(plan).doOnNext(new Consumer<Plan>() {
            @Override
            public void accept(Plan plan) throws Exception {
                storeReminders(plan);
            }
        });
    }

    /**
     * Stores the plan's reminders (its EventReminder rows) and keeps one notice row for each
     * enabled one at its time, while the "date set" flag (repeatType) is above 0; otherwise its
     * notices are removed. An all-day plan's reminders count from the day's remind time.
     */
    private void storeReminders(Plan plan) {
        List<EventReminder> reminders = reminders(plan);
        List<Long> times = new ArrayList<>();
        if (plan.getRepeatType() > 0) {
            long eventTime = plan.getRepeatInterval() == 0
                    ? ReminderListHelperKt.toEventMillis(plan.getAlarmTime(), plan.getRemindMode()) : plan.getAlarmTime();
            for (EventReminder reminder : reminders) {
                if (ReminderListHelper.isEnabled(reminder) && reminder.getDeleted() == 0) {
                    times.add(ReminderListHelper.getTriggerTime(reminder, eventTime));
                }
            }
        }
        reminderNotifier.scheduleNotices(plan.getLocation(), 4, plan.getId(), times, plan.getAlarmTime(), false, 0);
    }

    /**
     * The plan's reminders: those a screen picked (stored now as its rows), else its stored rows
     * (a repeat's copy without rows of its own takes those of the plan it repeats). When they do
     * not give the plan's level, the level was picked on plan_alarm_time (the older screens), and
     * its reminder is stored in their place.
     */
    private List<EventReminder> reminders(Plan plan) {
        List<EventReminder> reminders = plan.getReminders();
        if (reminders == null) {
            List<EventReminder> own = reminderRows.getReminders(plan.getId());
            reminders = own.isEmpty() && plan.getRemindId() != null ? reminderRows.getReminders(plan.getRemindId()) : own;
            if (alarmLevel(reminders, plan.getAlarmTime()) != plan.getLevel()) {
                reminders = levelReminders(plan.getLevel());
            }
            if (reminders.equals(own)) {
                return own;
            }
        }
        reminderRows.savePlanReminders(plan, reminders);
        // Stored: a later save of this (cached) entity reads them back from the rows.
        plan.setReminders(null);
        return reminders;
    }

    /** The reminder of a plan_alarm_time level: none for 0, else one at the level's offset before the event. */
    private List<EventReminder> levelReminders(int level) {
        Plan probe = new Plan();
        probe.setLevel(level);
        long offset = reminderOffsetMillis(probe);
        List<EventReminder> reminders = new ArrayList<>();
        if (offset >= 0) {
            int minutes = (int) (offset / 60000);
            EventReminder reminder = new EventReminder();
            ReminderListHelper.setDuration(reminder,
                    new ReminderDuration(true, 0, 0, 0, minutes / 1440, minutes % 1440 / 60, minutes % 60, 0));
            ReminderListHelper.setEnabled(reminder, true);
            reminders.add(reminder);
        }
        return reminders;
    }

    // How long before the alarm time the notice fires; -1 when no reminder is set
    public long reminderOffsetMillis(Plan plan) {
        // Levels outside 1 to 7 keep -1, which means no reminder. Level 1 gives 0, firing at the
        // alarm time itself. Level 7 gives 86400000 ms, one day early.
        long duration = -1;
        switch (plan.getLevel()) {
            case 1:
                duration = 0;
                break;
            case 2:
                duration = 15 * 60 * 1000;
                break;
            case 3:
                duration = 30 * 60 * 1000;
                break;
            case 4:
                duration = 60 * 60 * 1000;
                break;
            case 5:
                duration = 60 * 60 * 2 * 1000;
                break;
            case 6:
                duration = 60 * 60 * 6 * 1000;
                break;
            case 7:
                duration = 60 * 60 * 24 * 1000;
                break;
        }
        return duration;
    }

    /**
     * The level (reminder index) that the add/edit screens store for the reminders picked in
     * ReminderSettingActivity: that of the first enabled one whose time before the event is one of
     * the offsets above; 0 (no reminder) when none is.
     */
    public int alarmLevel(List<EventReminder> reminders, long eventTime) {
        Plan probe = new Plan();
        for (EventReminder reminder : reminders) {
            if (!ReminderListHelper.isEnabled(reminder) || ReminderListHelper.getExactTime(reminder) != null) continue;
            long offset = eventTime - ReminderListHelper.getDuration(reminder).applyTo(eventTime);
            for (int level = 1; level <= 7; level++) {
                probe.setLevel(level);
                if (reminderOffsetMillis(probe) == offset) return level;
            }
        }
        return 0;
    }

    @Override
    public Observable<Iterable<Plan>> updatePlans(List<Plan> plans) {
        return store.updatePlans(plans).doOnNext(new Consumer<Iterable<Plan>>() {
            @Override
            public void accept(Iterable<Plan> plans) throws Exception {
                for (Plan plan : plans) {
                    storeReminders(plan);
                }
            }
        });
    }

    @Override
    public Observable<NullStub> deletePlans(List<Plan> plans) {
        return store.deletePlans(plans).doOnNext(new Consumer<NullStub>() {
            @Override
            public void accept(NullStub nullStub) throws Exception {
                // This iterates the list passed in, not the emitted value, so each plan the caller
                // asked to delete has its notice removed.
                for (Plan plan : plans) {
                    reminderNotifier.removeNotice(plan.getLocation(), 4, plan.getId());
                    reminderRows.savePlanReminders(plan, new ArrayList<EventReminder>());
                }
            }
        });
    }

    @Override
    public Observable<Plan> loadPlan(long planId) {
        return store.loadPlan(planId);
    }

    @Override
    public Observable<Plan> updatePlanOrder(Plan plan) {
        return store.updatePlanOrder(plan);
    }

    @Override
    public Observable<List<Plan>> searchPlans(String keyword, String sid) {
        return store.searchPlans(keyword, sid);
    }

    @Override
    public Observable<List<Plan>> queryPlansBySetTime(long baseTime, int isSetTime) {
        return store.queryPlansBySetTime(baseTime, isSetTime);
    }

    @Override
    public Observable<List<Plan>> queryPlansByType(int type, String sid, long categoryId) {
        return store.queryPlansByType(type, sid, categoryId);
    }

    @Override
    public Observable<List<PlanCategory>> loadCategories() {
        return store.loadCategories();
    }

    @Override
    public Observable<PlanCategory> insertCategory(PlanCategory newCategory) {
        return store.insertCategory(newCategory);
    }

    @Override
    public Observable<Long> countPlans(WhereCondition condition) {
        return store.countPlans(condition);
    }

    @Override
    public Observable<PlanCategory> loadCategory(long categoryId) {
        return store.loadCategory(categoryId);
    }

    @Override
    public Observable<PlanCategory> updateCategory(PlanCategory category) {
        return store.updateCategory(category);
    }

    @Override
    public Observable<NullStub> deleteCategory(PlanCategory category) {
        return store.deleteCategory(category);
    }

    @Override
    public Observable<PlanCategory> loadCategoryByType(int type) {
        return store.loadCategoryByType(type);
    }

    @Override
    public Observable<List<Plan>> queryPlans(WhereCondition... condition) {
        return store.queryPlans(condition);
    }

    @Override
    public Observable<List<String>> loadFinishedYears() {
        return store.loadFinishedYears();
    }

    @Override
    public Observable<List<Pair<Long, Integer>>> countPlansByCategory() {
        return store.countPlansByCategory();
    }
}
