package cn.cynevik.calendar.android.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.cynevik.assistant.android.main.AppStart;
import cn.cynevik.assistant.android.main.WMApplication;
import cn.cynevik.calendar.android.core.Account;
import cn.cynevik.calendar.android.dao.PlanEntityDao;
import cn.cynevik.calendar.android.notice.core.ReminderDataSource;
import cn.cynevik.calendar.android.notice.entity.EventReminder;
import cn.cynevik.calendar.android.notice.entity.Notice;
import cn.cynevik.calendar.android.notice.helper.ReminderDuration;
import cn.cynevik.calendar.android.notice.helper.ReminderListHelper;
import cn.cynevik.calendar.android.plan.entity.Plan;
import cn.cynevik.calendar.android.plan.presenter.PlanPresenter;
import cn.cynevik.calendar.android.plan.store.DbPlanStore;
import cn.cynevik.calendar.android.plan.store.ReminderPlanStore;

import io.reactivex.Observable;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlanRulesTest {
    @Rule
    public final AppStart app = new AppStart();

    /**
     * Stores a plan for the current account at alarmTime with repeat type 1 and interval 1. The
     * repeat argument goes into status, 1 for the daily "Stretch". repeatId starts at the alarm
     * time, which is the value the repeat test later expects to have moved on.
     */
    static Plan dated(String name, long alarmTime, int repeat) {
        Plan plan = new Plan();
        plan.setLocation(Account.getCurrentSid());
        plan.setName(name);
        plan.setAlarmTime(alarmTime);
        plan.setRepeatType(1);
        plan.setRepeatInterval(1);
        plan.setStatus(repeat);
        plan.setRepeatId(alarmTime);
        WMApplication.getInstance().getDaoSession().getPlanEntityDao().insert(plan);
        return plan;
    }

    @Test
    public void dueRepeatsGetTheirNextChildAndTheQueryThenStops() throws Exception {
        // Logged in first, so that getCurrentSid gives dated an account to store the plans under.
        app.toAccountLogin();
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        // Today at 00:30 with the current seconds. The plan is already due when the test runs, so
        // its children must be made.
        today.set(Calendar.MINUTE, 30);
        dated("Dentist", today.getTimeInMillis(), 0);
        Plan daily = dated("Stretch", today.getTimeInMillis(), 1);
        AtomicInteger queries = new AtomicInteger();
        // Counts queryPlansBySetTime calls. Fewer than 10 within the sleep below shows the
        // presenter stops querying instead of looping.
        ReminderPlanStore store = new ReminderPlanStore(new DbPlanStore()) {
            @Override
            public Observable<List<Plan>> queryPlansBySetTime(long baseTime, int isSetTime) {
                queries.incrementAndGet();
                return super.queryPlansBySetTime(baseTime, isSetTime);
            }
        };
        // No view is passed. The work finishes off the calling thread, hence the sleep before the
        // counts are read.
        new PlanPresenter(null, store).createDueRepeatChildren();
        Thread.sleep(1500);
        assertTrue(queries.get() < 10);
        PlanEntityDao dao = WMApplication.getInstance().getDaoSession().getPlanEntityDao();
        // children up to 08:00 tomorrow: today's and tomorrow's; the parent's next date lies after
        assertEquals(2, dao.queryBuilder().where(PlanEntityDao.Properties.RemindId.eq(daily.getId())).count());
        // Worked bound: today 00:30 plus 48 h minus 1 h is tomorrow 23:30. The parent's next date
        // must lie after that, on the day after tomorrow, with an hour spare for a clock shift.
        assertTrue(dao.load(daily.getId()).getRepeatId() > today.getTimeInMillis() + 2 * 86400000L - 3600000L);
    }

    /**
     * A reminder whose duration and enabled flag are set through ReminderListHelper, the same path
     * the app's screens use.
     */
    static EventReminder reminder(ReminderDuration duration, boolean enabled) {
        EventReminder reminder = new EventReminder();
        ReminderListHelper.setDuration(reminder, duration);
        ReminderListHelper.setEnabled(reminder, enabled);
        return reminder;
    }

    @Test
    public void thePickedReminderBecomesTheLevelWhoseOffsetItHas() {
        ReminderPlanStore store = new ReminderPlanStore(new DbPlanStore());
        long event = 1_800_000_000_000L;
        ReminderDuration quarter = new ReminderDuration(true, 0, 0, 0, 0, 0, 15, 0);
        ReminderDuration five = new ReminderDuration(true, 0, 0, 0, 0, 0, 5, 0);
        ReminderDuration day = new ReminderDuration(true, 0, 0, 0, 1, 0, 0, 0);
        // An empty duration alone gives level 1.
        assertEquals(1, store.alarmLevel(Arrays.asList(reminder(new ReminderDuration(), true)), event));
        // The disabled one-day reminder is skipped, so only the quarter hour counts and gives
        // level 2.
        assertEquals(2, store.alarmLevel(Arrays.asList(reminder(day, false), reminder(quarter, true)), event));
        assertEquals(7, store.alarmLevel(Arrays.asList(reminder(five, true), reminder(day, true)), event));
        assertEquals(0, store.alarmLevel(Arrays.asList(reminder(five, true)), event));
    }

    @Test
    public void allDayPresetsAndExactTimesGetNoticesAndALevelPickedLaterTakesTheirPlace() {
        app.toAccountLogin();
        ReminderPlanStore store = new ReminderPlanStore(new DbPlanStore());
        // A fixed future day at local midnight, so none of the notices falls in the past.
        long day = new java.util.GregorianCalendar(2031, Calendar.JULY, 15).getTimeInMillis();
        Plan trip = new Plan();
        trip.setLocation(Account.getCurrentSid());
        trip.setName("Trip");
        trip.setRepeatType(1);
        trip.setAlarmTime(day);
        // remindMode is in seconds: 8 * 3600 is the 08:00 time of day that the day-based presets
        // count from.
        trip.setRemindMode(8 * 3600);
        EventReminder exact = reminder(new ReminderDuration(), true);
        // An exact reminder one hour before the day starts, that is 23:00 the evening before.
        ReminderListHelper.setExactTime(exact, day - 3600000L);
        trip.setReminders(Arrays.asList(reminder(new ReminderDuration(true, 0, 0, 0, 2, 0, 0, 0), true),
                reminder(new ReminderDuration(true, 0, 0, 1, 0, 0, 0, 0), true), exact));
        store.insertPlan(trip).blockingFirst();
        long at8 = day + 8 * 3600000L;
        // Worked: the two-day preset fires at 08:00 two days earlier, and the preset with 1 in the
        // fourth field fires 7 days earlier. The exact reminder keeps its own time.
        assertEquals(Arrays.asList(at8 - 2 * 86400000L, at8 - 7 * 86400000L, day - 3600000L), noticeTimes(trip));

        trip.setLevel(2); // 15 minutes before, picked on the older detail screen's alarm list
        // Updating with level 2 replaces all three notices with one notice at 07:45 on the day.
        store.updatePlans(Arrays.asList(trip)).blockingFirst();
        assertEquals(Arrays.asList(at8 - 15 * 60000L), noticeTimes(trip));
        store.deletePlans(Arrays.asList(trip)).blockingFirst();
        // Deleting the plan also removes its reminder rows.
        assertTrue(new ReminderDataSource(WMApplication.getInstance().getDaoSession()).getReminders(trip.getId()).isEmpty());
    }

    static List<Long> noticeTimes(Plan plan) {
        List<Long> times = new java.util.ArrayList<>();
        // Notify times are stored in seconds, so each is scaled by 1000 to match the millisecond
        // values the tests build.
        for (Notice notice : TodoPageTest.notices(plan)) times.add(notice.getNotifyTime() * 1000);
        return times;
    }
}
