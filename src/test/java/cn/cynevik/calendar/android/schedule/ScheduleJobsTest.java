/*
 * Exercises schedules from the main screen under Robolectric. Tests add schedules through the add
 * screen, then check the schedule tab's texts, the calendar's day events, the stored
 * ScheduleEntityDao rows and the posted notices. Times reach the app by dragging the date-time
 * picker's wheels, and stored schedule times are compared in epoch seconds, hence DAY in seconds.
 * For a daily series, the scope dialog's first row splits it: the original row's repeat end is cut
 * before the edited occurrence, and a new series starts the day after that occurrence. Waiting
 * uses settle and loops capped at 100 steps.
 */
package cn.cynevik.calendar.android.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static cn.cynevik.assistant.android.main.AppStart.drag;
import static cn.cynevik.assistant.android.main.AppStart.views;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.cynevik.assistant.android.main.AppStart;
import cn.cynevik.assistant.android.main.MainActivity;
import cn.cynevik.assistant.android.main.WMApplication;
import cn.cynevik.assistant.android.main.tab.HomeTabId;
import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.dao.ScheduleEntityDao;
import cn.cynevik.calendar.android.more.settings.activity.WelcomeActivity;
import cn.cynevik.calendar.android.notice.NotificationJobService;
import cn.cynevik.calendar.android.notice.entity.Notice;
import cn.cynevik.calendar.android.schedule.activity.ScheduleDetailActivity;
import cn.cynevik.calendar.android.schedule.activity.ScheduleEditActivity;
import cn.cynevik.calendar.android.schedule.activity.ScheduleRepeatTypeCustomActivity;
import cn.cynevik.calendar.android.schedule.fragment.HomeScheduleFragment;
import cn.cynevik.calendar.android.schedule.model.Schedule;

import com.wm.calendar.model.CalendarDate;
import com.wm.calendar.model.EventData;
import com.wm.calendar.util.CalendarHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Schedules as a user makes them from the main screen: add, list, notice, scope delete, search. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleJobsTest {
    /**
     * A fresh AppStart per test; it brings the app to MainActivity and hands over each activity a
     * click opens, through next().
     */
    @Rule
    public final AppStart app = new AppStart();

    @Test
    public void twoNewSchedulesShowInTheScheduleTabAndOnTheCalendar() throws Exception {
        MainActivity main = app.toMain();
        // Today at 18:00. The seconds are left as they are because start() sets only year through
        // minute.
        Calendar six = Calendar.getInstance();
        six.set(Calendar.HOUR_OF_DAY, 18);
        six.set(Calendar.MINUTE, 0);
        Activity add = add(main, "Dentist");
        start(add, six);
        // Remind row position 2, which the notice test below ties to a 15-minute remind.
        pick(add, R.id.row_remind, 2);
        save(add);
        add = add(main, "Holiday");
        start(add, six);
        add.findViewById(R.id.switch_all_day).performClick();
        save(add);

        List<String> tab = today(main);
        // Dentist shows a one-hour span from 18:00 and Holiday shows the all-day label, both under
        // today's title.
        assertTrue(tab.toString(), tab.containsAll(List.of("18:00-19:00", "Dentist", "全天", "Holiday")));
        List<String> texts = texts(scheduleTab(main));
        // Each title appears exactly once in the whole tab, so neither is listed twice.
        assertEquals(1, Collections.frequency(texts, "Dentist"));
        assertEquals(1, Collections.frequency(texts, "Holiday"));
        AppStart.tapTab(main, HomeTabId.CALENDAR);
        app.returnTo(main);
        // After switching to the calendar tab and back, settle lets the calendar's loading run
        // before CalendarHelper is read.
        settle(1000);
        List<String> today = new ArrayList<>();
        // Titles of the events CalendarHelper reports for a new CalendarDate, which must include
        // both schedules.
        for (EventData event : CalendarHelper.getDayInfo(new CalendarDate()).getEvents()) today.add(event.getTitle());
        assertTrue(today.toString(), today.contains("Dentist") && today.contains("Holiday"));
    }

    @Test
    public void aDueScheduleNoticePostsAtItsOffsetAndOpensTheSchedule() throws Exception {
        MainActivity main = app.toMain();
        Activity add = add(main, "Dentist");
        // starts in 15 minutes (whole minutes), so its 15-minute remind is due at this minute
        Calendar start = Calendar.getInstance();
        // Whole minutes make the expected notify time exact: a start at 10:15:00 gives 10:00:00,
        // which is the start in seconds minus 900.
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        start.add(Calendar.MINUTE, 15);
        start(add, start);
        pick(add, R.id.row_remind, 2);
        save(add);
        Notice notice = (Notice) WMApplication.getInstance().getDaoSession().getNoticeEntityDao().loadAll().get(0);
        assertEquals(start.getTimeInMillis() / 1000 - 15 * 60, notice.getNotifyTime());

        // the system runs the job the app scheduled at start; it listens for the minute's tick
        Robolectric.buildService(NotificationJobService.class).create().get().onStartJob(null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls up to 100 settle(20) steps for the notification manager to hold a notification.
        for (int i = 0; i < 100 && shadowOf(manager).size() == 0; i++) settle(20);
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Dentist", posted.extras.getString(Notification.EXTRA_TITLE));

        // The intent inside the notification's content PendingIntent, opened the way a tap on the
        // notification would open it.
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        app.open(tap);
        Activity detail = app.next();
        // If a welcome screen comes first, the test taps next, then OK if the screen is still
        // open, then opens the tap intent again.
        if (detail instanceof WelcomeActivity) {
            // the start of a fresh install shows no welcome yet (outside this part), so the router
            // shows it before any item
            detail.findViewById(R.id.next).performClick();
            settle(500);
            if (!detail.isFinishing()) detail.findViewById(R.id.ok).performClick();
            app.open(tap);
            detail = app.next();
        }
        assertTrue(detail instanceof ScheduleDetailActivity);
        assertEquals("Dentist", ((TextView) detail.findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void deletingOneOccurrenceOfADailySeriesRemovesJustIt() throws Exception {
        MainActivity main = app.toMain();
        Schedule series = daily(main);
        Activity edit = editTomorrow(main);
        scopeThisOne(edit, R.id.tv_delete, "仅删除此日程");

        List<Schedule> rows = rows();
        // Deleting tomorrow splits the series. With start S, the first row's repeat end becomes S
        // + 86399, just before tomorrow's S + 86400. A second daily series (repeat type 1) starts
        // at S + 172800.
        assertEquals(2, rows.size());
        assertEquals(series.getStartTime() + DAY - 1, rows.get(0).getRepeatUntil());
        assertEquals(series.getStartTime() + 2 * DAY, rows.get(1).getStartTime());
        assertEquals(1, rows.get(1).getRepeatType());
    }

    @Test
    public void deletingOneOccurrenceAfterARotationWithTheScopeChoiceOpenRemovesJustIt() throws Exception {
        MainActivity main = app.toMain();
        Schedule series = daily(main);
        detail(main, "Standup", 1).findViewById(R.id.tv_right).performClick();
        // The edit screen is rebuilt from the started intent under an ActivityController, so it
        // can be recreated as a rotation would recreate it.
        ActivityController<ScheduleEditActivity> shown = Robolectric.buildActivity(ScheduleEditActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        // Opens the scope dialog on the first instance, before the rotation.
        shown.get().findViewById(R.id.tv_delete).performClick();
        ShadowLooper.idleMainLooper();
        // On the recreated screen the delete is tapped again and the first scope row is picked.
        // The split must match the case without rotation.
        scopeThisOne(shown.recreate().get(), R.id.tv_delete, "仅删除此日程");

        assertEquals(2, rows().size());
        assertEquals(series.getStartTime() + DAY - 1, rows().get(0).getRepeatUntil());
        // Runs the controller through the rest of its lifecycle.
        shown.pause().stop().destroy();
    }

    /** The custom repeat screen (opened on its own intent, README) for a repeating schedule still asks the scope after a rotation. */
    @Test
    public void customRepeatScreenStillAsksTheScopeAfterARotation() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScheduleRepeatTypeCustomActivity.class)
                .putExtra("REQUEST_CODE", 2).putExtra("SCHEDULE_REPEAT", true).putExtra("RULE", "FREQ=WEEKLY");
        ActivityController<ScheduleRepeatTypeCustomActivity> shown = Robolectric.buildActivity(ScheduleRepeatTypeCustomActivity.class, intent).setup();
        Activity rotated = shown.recreate().get();
        // After recreation, the confirm action must show the scope rows and keep the screen open
        // rather than finish it.
        rotated.findViewById(R.id.tv_right).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(rotated.isFinishing());
        assertEquals("仅此日程", ((TextView) rotated.findViewById(R.id.item1)).getText().toString());
        shown.pause().stop().destroy();
    }

    @Test
    public void movingOneOccurrenceOfADailySeriesMovesJustIt() throws Exception {
        MainActivity main = app.toMain();
        Schedule series = daily(main);
        Activity edit = editTomorrow(main);
        edit.findViewById(R.id.start_time).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(series.getStartMillis());
        // Sets the hour wheel (index 3) one hour after the series start, wrapping 23 to 0.
        drag(picker, 3, (start.get(Calendar.HOUR_OF_DAY) + 1) % 24);
        // The picker's second button confirms.
        views(picker.getWindow().getDecorView(), Button.class).get(1).performClick();
        scopeThisOne(edit, R.id.tv_right, "仅此日程");

        List<Schedule> rows = rows();
        // Moving one occurrence gives three rows in start order: the series cut before tomorrow,
        // tomorrow's occurrence as a one-off (repeat type 0), and the series resumed two days
        // after the original start.
        assertEquals(3, rows.size());
        assertEquals(series.getStartTime() + DAY - 1, rows.get(0).getRepeatUntil());
        assertEquals(0, rows.get(1).getRepeatType());
        assertEquals(series.getStartTime() + 2 * DAY, rows.get(2).getStartTime());
    }

    @Test
    public void movingAOneOffScheduleShowsItsNewTimeOnTheDetail() throws Exception {
        MainActivity main = app.toMain();
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, 10);
        at.set(Calendar.MINUTE, 0);
        Activity add = add(main, "Dentist");
        start(add, at);
        save(add);
        Activity detail = detail(main, "Dentist", 0);
        detail.findViewById(R.id.tv_right).performClick();
        Activity edit = app.next();
        at.set(Calendar.HOUR_OF_DAY, 14);
        start(edit, at);
        save(edit);

        // The stored start is in seconds, truncated to whole minutes. Dividing the millis by 60000
        // drops the seconds and millis left in at, and × 60 turns the result back into seconds.
        assertEquals(at.getTimeInMillis() / 60000 * 60, rows().get(0).getStartTime());
        // The detail screen stays open and must show the new 14:00~15:00 span.
        assertEquals("14:00~15:00", ((TextView) detail.findViewById(R.id.tv_date2)).getText().toString());
    }

    @Test
    public void movingAWholeDailySeriesIntoThePastKeepsItsNoticeOnTheNextOccurrence() throws Exception {
        MainActivity main = app.toMain();
        Activity add = add(main, "Standup");
        pick(add, R.id.row_repeat, 1);
        pick(add, R.id.row_remind, 2);
        save(add);
        detail(main, "Standup", 0).findViewById(R.id.tv_right).performClick();
        Activity edit = app.next();
        // the whole series now starts three days ago, half a day off the clock
        Calendar first = Calendar.getInstance();
        first.add(Calendar.DATE, -3);
        // Twelve hours off the current hour, three days ago: 09:xx becomes 21:00. Seconds and
        // millis are cleared so the stored start compares exactly.
        first.set(Calendar.HOUR_OF_DAY, (first.get(Calendar.HOUR_OF_DAY) + 12) % 24);
        first.set(Calendar.MINUTE, 0);
        first.set(Calendar.SECOND, 0);
        first.set(Calendar.MILLISECOND, 0);
        start(edit, first);
        edit.findViewById(R.id.tv_right).performClick();
        ShadowLooper.idleMainLooper();
        // The third scope row applies the move to every occurrence.
        TextView all = edit.findViewById(R.id.item3);
        assertEquals("所有日程", all.getText().toString());
        all.performClick();
        for (int i = 0; i < 100 && !edit.isFinishing(); i++) settle(20);

        assertEquals(first.getTimeInMillis() / 1000, rows().get(0).getStartTime());
        Calendar next = (Calendar) first.clone();
        while (next.getTimeInMillis() < System.currentTimeMillis()) next.add(Calendar.DATE, 1);
        Notice notice = (Notice) WMApplication.getInstance().getDaoSession().getNoticeEntityDao().loadAll().get(0);
        assertEquals(next.getTimeInMillis() / 1000, notice.getEventTime());
    }

    /**
     * Seconds per day, because the schedule times here are epoch seconds.
     */
    private static final long DAY = 24 * 3600;

    /** A daily "Standup" added from the main screen at the add screen's own start. */
    private Schedule daily(MainActivity main) throws InterruptedException {
        Activity add = add(main, "Standup");
        pick(add, R.id.row_repeat, 1);
        save(add);
        // The earliest row by start time, which the callers treat as the series.
        return rows().get(0);
    }

    /** Schedule tab -> tomorrow's "Standup" (its second row) -> detail -> edit. */
    private Activity editTomorrow(MainActivity main) throws InterruptedException {
        detail(main, "Standup", 1).findViewById(R.id.tv_right).performClick();
        return app.next();
    }

    /** Schedule tab -> the row titled title after skip such rows -> its detail screen. */
    private Activity detail(MainActivity main, String title, int skip) throws InterruptedException {
        AppStart.tapTab(main, HomeTabId.SCHEDULE);
        // Three seconds of settling so the tab can list its rows.
        settle(3000);
        // Text views whose text equals title exactly, in view order; skip 1 passes over today's
        // occurrence. get() throws NoSuchElementException if too few match.
        View row = views(scheduleTab(main), TextView.class).stream()
                .filter(v -> v.getText().toString().equals(title)).skip(skip).findFirst().get();
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        return app.next();
    }

    /** Taps the edit screen's action, then the scope dialog's first row ("this one", whose text it checks). */
    private static void scopeThisOne(Activity edit, int actionId, String text) throws InterruptedException {
        edit.findViewById(actionId).performClick();
        // Idling lets the scope dialog appear before item1 is read.
        ShadowLooper.idleMainLooper();
        TextView thisOne = edit.findViewById(R.id.item1);
        assertEquals(text, thisOne.getText().toString());
        thisOne.performClick();
        // Waits up to 100 settle steps for the edit screen to finish after the choice.
        for (int i = 0; i < 100 && !edit.isFinishing(); i++) settle(20);
    }

    private static List<Schedule> rows() {
        // Every stored schedule, earliest start first, so index 0 is the original series.
        return WMApplication.getInstance().getDaoSession().getScheduleEntityDao().queryBuilder()
                .orderAsc(ScheduleEntityDao.Properties.StartTime).list();
    }

    private static View scheduleTab(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeScheduleFragment) return fragment.requireView();
        }
        throw new AssertionError("no schedule tab");
    }

    /** The schedule tab's texts under today's day title ("... 今天 ..."), up to the next day's title. */
    public static List<String> today(MainActivity main) throws InterruptedException {
        AppStart.tapTab(main, HomeTabId.SCHEDULE);
        settle(3000);
        List<String> today = new ArrayList<>();
        // under turns true at a day title containing the today marker and false at any other day
        // title. Texts are collected only while it is true.
        boolean under = false;
        for (TextView view : views(scheduleTab(main), TextView.class)) {
            if (view.getId() == R.id.tv_date) under = view.getText().toString().contains("今天");
            else if (under) today.add(view.getText().toString());
        }
        return today;
    }

    /** Sets the add screen's start on the picker's wheels (year, month, day, hour, minute). */
    public static void start(Activity add, Calendar start) {
        add.findViewById(R.id.start_time).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // Wheel items are offsets: year Y is item Y − 1900, months are already 0-based, and day D
        // is item D − 1. Hour and minute are used as they are.
        int[] wheels = {start.get(Calendar.YEAR) - 1900, start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH) - 1,
                start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE)};
        for (int i = 0; i < wheels.length; i++) drag(picker, i, wheels[i]);
        views(picker.getWindow().getDecorView(), Button.class).get(1).performClick();
    }

    private Activity add(MainActivity main, String title) {
        // The main screen's add button opens the add screen, and the title is typed before the
        // caller sets anything else.
        main.findViewById(R.id.add_schedule).performClick();
        Activity add = app.next();
        ((EditText) add.findViewById(R.id.et_title)).setText(title);
        return add;
    }

    /** Opens the add screen's repeat or remind row and taps the list's row at position. */
    private void pick(Activity add, int rowId, int position) {
        add.findViewById(rowId).performClick();
        Activity list = app.next();
        ((RecyclerView) list.findViewById(R.id.recycler_view)).getChildAt(position).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void save(Activity add) throws InterruptedException {
        add.findViewById(R.id.tv_right).performClick();
        // Waits up to 100 settle(20) steps for the add screen to close after saving.
        for (int i = 0; i < 100 && !add.isFinishing(); i++) settle(20);
    }

    /** Lets the app's background work and the main looper run for about ms. */
    private static void settle(int ms) throws InterruptedException {
        // Runs ms / 20 rounds of 5 ms real sleep plus a 20 ms main-looper advance: settle(3000)
        // runs 150 rounds, about 0.75 s of real time.
        for (int i = 0; i < ms / 20; i++) {
            Thread.sleep(5);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }

    private static List<String> texts(View root) {
        // Every text view string under root, in view order, used to count titles.
        List<String> texts = new ArrayList<>();
        for (TextView view : views(root, TextView.class)) texts.add(view.getText().toString());
        return texts;
    }
}
