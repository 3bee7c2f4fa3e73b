/*
 * Exercises three stores against the app's database: DbPlanStore inserts plans and queries them by
 * account and category, LocalRemindDataSource adds and loads reminders per account, and
 * NoticeRepository schedules notices for a plan and queries those that fall due in a time window.
 * The plan and notice stores are built directly, and the reminder source gets the application's
 * DaoSession. Every Rx result is read with blockingFirst, so each call finishes before the next
 * line runs.
 */
package cn.cynevik.calendar.android.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import cn.cynevik.assistant.android.main.WMApplication;
import cn.cynevik.calendar.android.notice.core.NoticeRepository;
import cn.cynevik.calendar.android.notice.entity.Notice;
import cn.cynevik.calendar.android.plan.entity.Plan;
import cn.cynevik.calendar.android.plan.store.DbPlanStore;
import cn.cynevik.calendar.android.reminder.model.Reminder;
import cn.cynevik.calendar.android.reminder.repository.LocalRemindDataSource;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The stores of the first commit on the app's own database (wm_cal.db, opened by WMApplication). */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {

    /**
     * The account id goes into location, and the queries below tell accounts apart by that value.
     */
    private static Plan plan(String sid, long categoryId, String name) {
        Plan plan = new Plan();
        plan.setName(name);
        plan.setLocation(sid);
        plan.setCategoryId(categoryId);
        return plan;
    }

    @Test
    public void planStoreLoadsByCategoryOnlyTheAccountsOwnPlans() {
        DbPlanStore store = new DbPlanStore();
        store.insertPlan(plan("sid-a", 7L, "buy milk")).blockingFirst();
        store.insertPlan(plan("sid-b", 7L, "other account")).blockingFirst();
        store.insertPlan(plan("sid-a", 8L, "other list")).blockingFirst();

        // Of the three plans, only the first matches both sid-a and category 7.
        List<Plan> plans = store.queryPlansByCategory("sid-a", 7L).blockingFirst();
        assertEquals(1, plans.size());
        assertEquals("buy milk", plans.get(0).getName());
        // An account with no plans gives an empty list.
        assertTrue(store.queryPlansByCategory("sid-c", 7L).blockingFirst().isEmpty());
    }

    @Test
    public void remindSourceListsTheSavedReminderOfItsAccount() {
        LocalRemindDataSource source = new LocalRemindDataSource(RuntimeEnvironment.getApplication(),
                WMApplication.getInstance().getDaoSession());
        Reminder reminder = new Reminder();
        // The account id is carried in the title, which is the value loadReminds filters on.
        reminder.setTitle("sid-a");
        reminder.setDayLabel("Birthday");
        reminder.setTimeSec(System.currentTimeMillis() / 1000 + 86_400L);
        source.addRemind(reminder).blockingFirst();

        List<Reminder> reminders = source.loadReminds("sid-a").blockingFirst();
        assertEquals(1, reminders.size());
        assertEquals("Birthday", reminders.get(0).getDayLabel());
        assertTrue(source.loadReminds("sid-b").blockingFirst().isEmpty());
    }

    @Test
    public void dueNoticesAreTheUnshownOnesInTheWindowEarliestFirstWithTheirPlansTitle() {
        Plan plan = new DbPlanStore().insertPlan(plan("sid-a", 7L, "call the bank")).blockingFirst();
        NoticeRepository notices = new NoticeRepository();
        long t = 1_800_000_000_000L;
        // The times are passed out of order: t + 1 min, t and t + 1 h, in milliseconds.
        notices.scheduleNotices("sid-a", 4, plan.getId(), Arrays.asList(t + 60_000L, t, t + 3_600_000L), t, false, 0L);

        // The window runs from t/1000 to t/1000 + 60 in seconds, so t and t + 1 min (t/1000 + 60)
        // are inside it and t + 1 h is not, which gives two notices with t first.
        List<Notice> due = notices.queryDueNotices("sid-a", t / 1000, t / 1000 + 60);
        assertEquals(2, due.size());
        assertEquals(t / 1000, due.get(0).getNotifyTime());
        // The title is taken from the plan the notices belong to.
        assertEquals("call the bank", due.get(0).getTitle());
        assertTrue(notices.queryDueNotices("sid-b", t / 1000, t / 1000 + 60).isEmpty());

        // Scheduling again with null times leaves the plan with no due notices, even when queried
        // over the whole range.
        notices.scheduleNotices("sid-a", 4, plan.getId(), null, t, false, 0L);
        assertTrue(notices.queryDueNotices("sid-a", 0L, Long.MAX_VALUE).isEmpty());
    }
}
