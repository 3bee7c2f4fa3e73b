/*
 * Inserts schedules, to-dos and reminders through the app's own stores and deletes schedules and
 * to-dos the same way, blocking on each Rx result so the returned lists hold what the stores
 * emitted. Each item stores Account.getCurrentSid() in one field (schedule title, plan location,
 * reminder title) and the caller's text in another (content, name, day label).
 */
package cn.cynevik.calendar.android;

import cn.cynevik.calendar.android.core.Account;
import cn.cynevik.calendar.android.plan.entity.Plan;
import cn.cynevik.calendar.android.plan.store.DbPlanStore;
import cn.cynevik.calendar.android.reminder.model.Reminder;
import cn.cynevik.calendar.android.reminder.repository.AppRepository;
import cn.cynevik.calendar.android.schedule.callback.ScheduleRepository;
import cn.cynevik.calendar.android.schedule.model.Schedule;

import java.util.ArrayList;
import java.util.List;

/** The signed-in user's own items, made through the app's stores (its schedule, to-do and reminder stores). */
public final class UserItems {
    private UserItems() {
    }

    /** One-hour schedules starting at startSec, a minute apart. */
    public static List<Schedule> schedules(long startSec, String... titles) {
        List<Schedule> made = new ArrayList<>();
        for (String title : titles) {
            Schedule schedule = new Schedule();
            schedule.setTitle(Account.getCurrentSid());
            schedule.setContent(title);
            schedule.setStartTime(startSec);
            schedule.setEndTime(startSec + 3600);
            // blockingFirst waits for the store's first emission; that emitted schedule, not the
            // local object, is kept.
            made.add(new ScheduleRepository().insertSchedule(schedule).blockingFirst());
            // Starts step by 60 s, so startSec 1000 with two titles gives 1000-4600 and 1060-4660.
            startSec += 60;
        }
        return made;
    }

    /** To-dos in the list a new to-do goes to. */
    public static List<Plan> todos(String... names) {
        List<Plan> made = new ArrayList<>();
        for (String name : names) {
            Plan plan = new Plan();
            plan.setName(name);
            plan.setLocation(Account.getCurrentSid());
            made.add(new DbPlanStore().insertPlan(plan).blockingFirst());
        }
        return made;
    }

    /** Reminders of a day inDays from now. */
    public static List<Reminder> reminders(int inDays, String... titles) {
        List<Reminder> made = new ArrayList<>();
        for (String title : titles) {
            Reminder reminder = new Reminder();
            reminder.setTitle(Account.getCurrentSid());
            reminder.setDayLabel(title);
            // Seconds since the epoch; the 86400L keeps the product long, so a large inDays cannot
            // overflow int.
            reminder.setTimeSec(System.currentTimeMillis() / 1000 + inDays * 86400L);
            made.add(AppRepository.getInstance().addRemind(reminder).blockingFirst());
        }
        return made;
    }

    public static void delete(List<Schedule> schedules, List<Plan> todos) {
        for (Schedule schedule : schedules) {
            new ScheduleRepository().deleteSchedule(schedule).blockingAwait();
        }
        // To-dos go in one call, while schedules above go one at a time.
        new DbPlanStore().deletePlans(todos).blockingFirst();
    }
}
