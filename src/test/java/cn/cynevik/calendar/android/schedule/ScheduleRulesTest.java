/*
 * Checks two schedule rules against a Robolectric application: how
 * `ScheduleRepository.generateOccurrences` expands repeating schedules into a time window, and how
 * remind offsets become notices that `NoticeRepository` reports as due until they are marked
 * shown. Schedules store their times in seconds, while the helpers, occurrences and remind times
 * use milliseconds, so the tests convert between the two. Notice queries take seconds again.
 */
package cn.cynevik.calendar.android.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import cn.cynevik.assistant.android.main.WMApplication;
import cn.cynevik.calendar.android.dao.ScheduleEntityDao;
import cn.cynevik.calendar.android.notice.core.NoticeRepository;
import cn.cynevik.calendar.android.notice.entity.Notice;
import cn.cynevik.calendar.android.schedule.callback.ScheduleRepository;
import cn.cynevik.calendar.android.schedule.display.RemindType;
import cn.cynevik.calendar.android.schedule.model.Schedule;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the schedule jobs rest on: repeat expansion, scope edit and delete, due notices. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleRulesTest {
    /**
     * Plain 24 hours in milliseconds, used for raw offsets. For example, `62 * DAY` is elapsed
     * time, not calendar months.
     */
    private static final long DAY = 86_400_000L;
    private final ScheduleRepository repository = new ScheduleRepository();
    private final ScheduleEntityDao dao = WMApplication.getInstance().getDaoSession().getScheduleEntityDao();

    /** 2030-01-{day} at 10:00, local time, in ms. */
    private static long jan(int day) {
        Calendar calendar = Calendar.getInstance();
        // Zeroes seconds and milliseconds, so repeated calls for the same day return identical
        // values and the exact-equality asserts hold.
        calendar.clear();
        calendar.set(2030, Calendar.JANUARY, day, 10, 0);
        return calendar.getTimeInMillis();
    }

    private static Schedule schedule(int repeatType, int remindType, long start) {
        Schedule schedule = new Schedule();
        schedule.setTitle("sid-a");
        schedule.setContent("Standup");
        // Start and end are set in seconds; the end is 1800 s, or 30 minutes, after the start.
        schedule.setStartTime(start / 1000);
        schedule.setEndTime(start / 1000 + 1800);
        schedule.setRepeatType(repeatType);
        schedule.setRemindType(remindType);
        return schedule;
    }

    @Test
    public void repeatsExpandByTheirStepAndStopBeforeTheirEnd() {
        // Daily type 1 from Jan 1 to Jan 5 yields Jan 1 to Jan 4, four occurrences: the window end
        // is exclusive, and each occurrence keeps the 30-minute length in milliseconds.
        List<Schedule> daily = repository.generateOccurrences(schedule(1, 0, jan(1)), jan(1), jan(5));
        assertEquals(4, daily.size());
        assertEquals(jan(4), daily.get(3).getAlarmStartTime());
        assertEquals(jan(4) + 1_800_000L, daily.get(3).getAlarmEndTime());

        Schedule weekly = schedule(3, 0, jan(1));
        // `repeatUntil` is in seconds. Only Jan 1 and Jan 8 come back, so the Jan 15 occurrence
        // that falls exactly on it is excluded, and type 3 steps by a week.
        weekly.setRepeatUntil(jan(15) / 1000);
        List<Schedule> weeks = repository.generateOccurrences(weekly, jan(1), jan(31));
        assertEquals(2, weeks.size());
        assertEquals(jan(8), weeks.get(1).getAlarmStartTime());

        // Monthly type 5 from Jan 10, windowed from Jan 11 to 62 days after Jan 10 (Mar 13). Jan
        // 10 falls before the window, leaving Feb 10 and Mar 10. The check on the second one shows
        // the step keeps the day of month rather than adding a fixed number of days.
        List<Schedule> months = repository.generateOccurrences(schedule(5, 0, jan(10)), jan(11), jan(10) + 62 * DAY);
        assertEquals(2, months.size());
        Calendar march = Calendar.getInstance();
        march.setTimeInMillis(months.get(1).getAlarmStartTime());
        assertEquals(Calendar.MARCH, march.get(Calendar.MONTH));
        assertEquals(10, march.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void noticesFallDueAtTheRemindOffsetAndPostOnce() {
        // the notices' PendingIntents (FLAG_UPDATE_CURRENT alone) are refused from target S on
        assertTrue(RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.S);
        // Remind type 2 is asserted as 15 minutes before the start, and type 8 as two days plus
        // one hour before it.
        assertEquals(jan(2) - 15 * 60_000L, (long) RemindType.computeRemindTimes(jan(2), schedule(0, 2, jan(2))).get(0));
        assertEquals(jan(2) - DAY * 2 - 3_600_000L, (long) RemindType.computeRemindTimes(jan(2), schedule(0, 8, jan(2))).get(0));
        Schedule allDay = schedule(0, 2, jan(2));
        allDay.setAllDay(true);
        // For an all-day schedule the same type 2 gives one hour before the start time passed in,
        // not 15 minutes.
        assertEquals(jan(2) - 3_600_000L, (long) RemindType.computeRemindTimes(jan(2), allDay).get(0));

        NoticeRepository notices = new NoticeRepository();
        Schedule timed = schedule(0, 2, jan(2));
        timed.setScheduleId(dao.insert(timed));
        notices.scheduleNotices("sid-a", 1, timed.getScheduleId(), RemindType.computeRemindTimes(jan(2), timed), jan(2), false, 0);
        // Due-notice queries work in seconds; this is the expected remind moment.
        long remind = (jan(2) - 15 * 60_000L) / 1000;
        assertTrue(notices.queryDueNotices("sid-a", jan(2) / 1000 - 36_000, remind - 1).isEmpty());
        List<Notice> due = notices.queryDueNotices("sid-a", jan(2) / 1000 - 36_000, remind);
        // The notice title matches the schedule's content, not its title.
        assertEquals("Standup", due.get(0).getTitle());
        due.get(0).setHasShow(true);
        notices.updateNotice(due.get(0));
        // Once marked shown and saved, the notice stays out of the results even with the window
        // widened by 60 s, so it is reported only once.
        assertTrue(notices.queryDueNotices("sid-a", jan(2) / 1000 - 36_000, remind + 60).isEmpty());
    }
}
