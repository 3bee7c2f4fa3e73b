/*
 * Tests `ScheduleController.loadSourceSchedules` for two source types. Type 2 reads events from
 * the CalDAV client's event DAO, and type 3 reads a subscribed .ics file. The results are then put
 * into an `EventProvider` to check which days an all-day event covers. A second test checks that
 * `ScheduleTimeUpdate.applyTo` moves either one occurrence or the whole series of a repeating
 * schedule.
 */
package cn.cynevik.calendar.android.schedule.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.cynevik.assistant.android.main.WMApplication;
import cn.cynevik.caldav.entity.CalEvent;
import cn.cynevik.calendar.android.bind.ics.SubscribeIcsCalendar;
import cn.cynevik.calendar.android.calendar.event.CalendarEvent;
import cn.cynevik.calendar.android.calendar.event.EventProvider;
import cn.cynevik.calendar.android.schedule.model.Schedule;
import cn.cynevik.calendar.android.schedule.model.ScheduleTimeUpdate;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The event provider's rules: source events as schedules (repeats, all-day days, deleted rows), days, and moved occurrences. */
@RunWith(RobolectricTestRunner.class)
public class SourceScheduleRulesTest {
    private static final long HOUR = 3_600_000L, DAY = 24 * HOUR;

    /**
     * The month is 1-based here and converted to `Calendar`'s 0-based month; `clear()` zeroes
     * seconds and milliseconds so results compare exactly.
     */
    private static long day(int year, int month, int day, int hour) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, hour, 0);
        return c.getTimeInMillis();
    }

    private static CalEvent calDav(String title, long start, String rrule, boolean deleted) {
        CalEvent e = new CalEvent(null, 1L, "a", 5L, "/c/" + title, "e", "f", deleted, 0, false, 0, title, "", "", start, start + HOUR,
                0, false, "UTC", rrule);
        WMApplication.getApp().getCaldavClient().getEventDao().insert(e);
        return e;
    }

    @Test
    public void calDavRepeatsAndIcsAllDayDaysBecomeSchedulesOfTheirSource() throws Exception {
        // A weekly event from Mar 4 at 9:00, with no end, has occurrences inside the Mar 15 to Mar
        // 29 window on only Mar 18 and Mar 25.
        calDav("Weekly", day(2024, 3, 4, 9), "FREQ=WEEKLY", false);
        calDav("Gone", day(2024, 3, 19, 9), "", true);
        File feed = File.createTempFile("feed", ".ics");
        // The all-day `DTEND` of Mar 22 is exclusive, so the event covers Mar 20 and 21: it is
        // found at noon on the 21st but not on the 22nd.
        Files.write(feed.toPath(), ("BEGIN:VCALENDAR\r\nVERSION:2.0\r\nBEGIN:VEVENT\r\nUID:1\r\nSUMMARY:Fair\r\n"
                + "DTSTART;VALUE=DATE:20240320\r\nDTEND;VALUE=DATE:20240322\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n").getBytes());
        SubscribeIcsCalendar ics = new SubscribeIcsCalendar(null, "http://feed/a.ics", "Feed", feed.getPath(), null, 0, 0, 0);
        WMApplication.getInstance().getDaoSession().getSubscribeIcsCalendarDao().insert(ics);

        List<Schedule> weekly = ScheduleController.loadSourceSchedules(2, 5L, day(2024, 3, 15, 0), day(2024, 3, 29, 0));
        assertEquals(2, weekly.size());
        assertEquals(day(2024, 3, 18, 9), weekly.get(0).getDisplayStartTime());
        assertEquals(day(2024, 3, 25, 9), weekly.get(1).getDisplayStartTime());
        assertTrue(weekly.get(0).isRepeatInstance());
        assertEquals(0, ScheduleController.loadSourceSchedules(2, 6L, day(2024, 3, 15, 0), day(2024, 3, 29, 0)).size());

        // Type 3 with id -1 loads the subscribed feed; the all-day event starts at local midnight
        // of its first day.
        List<Schedule> fair = ScheduleController.loadSourceSchedules(3, -1, day(2024, 3, 15, 0), day(2024, 3, 29, 0));
        assertEquals(1, fair.size());
        assertEquals(3, fair.get(0).getSourceType());
        assertEquals(day(2024, 3, 20, 0), fair.get(0).getStartMillis());
        EventProvider provider = new EventProvider(Arrays.asList(ScheduleController.toEvent(fair.get(0))));
        assertEquals(1, provider.getEvents(day(2024, 3, 21, 12)).size());
        assertEquals(0, provider.getEvents(day(2024, 3, 22, 12)).size());
        // Day keys use an unpadded month and day, as in "2024-3-20".
        assertEquals(1, provider.getEvents("2024-3-20").size());
    }

    @Test
    public void movingOneOccurrenceKeepsItsPlaceAndMovingAllShiftsTheSeries() {
        Schedule series = new Schedule(1L, "sid", "Gym", 0, false, day(2024, 3, 4, 9) / 1000, day(2024, 3, 4, 10) / 1000, 2, 0,
                null, null, 0, 0, 0);
        // Alarm times mark the Mar 11 occurrence of the series that starts Mar 4, with repeat type
        // 2.
        series.setAlarmStartTime(day(2024, 3, 11, 9));
        series.setAlarmEndTime(day(2024, 3, 11, 10));
        // Scope 0 moves only this occurrence to 14:00. Its alarm start stays at 9:00 Mar 11, which
        // keeps its place in the series.
        Schedule one = new ScheduleTimeUpdate(0, null, null, null, day(2024, 3, 11, 14), day(2024, 3, 11, 15)).applyTo(series);
        assertEquals(day(2024, 3, 11, 14), one.getStartMillis());
        assertEquals(day(2024, 3, 11, 9), one.getAlarmStartTime());
        // Scope 2 applies the same 5-hour shift to the series itself: Mar 4 9:00 becomes Mar 4
        // 14:00, and the repeat type is kept.
        Schedule all = new ScheduleTimeUpdate(2, null, null, null, day(2024, 3, 11, 14), day(2024, 3, 11, 15)).applyTo(series);
        assertEquals(day(2024, 3, 4, 14), all.getStartMillis());
        assertEquals(2, all.getRepeatType());
    }
}
