/*
 * Checks the day counts that LocalRemindDataSource computes on load. Each case stores one reminder
 * through addRemind, reads it back by its title, and compares getDisplayDays or getDaysLeft with
 * counts worked out from today's date.
 */
package cn.cynevik.calendar.android.reminder.repository;

import static org.junit.Assert.assertEquals;

import cn.cynevik.assistant.android.main.WMApplication;
import cn.cynevik.calendar.android.reminder.model.Reminder;

import com.bigkoo.pickerview.utils.LunarCalendar;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The day counts the reminder list and detail show (LocalRemindDataSource's load). */
@RunWith(RobolectricTestRunner.class)
public class ReminderDaysTest {
    private static final LocalDate TODAY = LocalDate.now();

    /**
     * The title joins the date, repeat type and past mode, so each case finds its own reminder.
     * The time is noon local time, well inside the chosen day. The lunar argument is passed to
     * setAllDay.
     */
    private static Reminder load(LocalDate date, int repeatType, boolean lunar, int pastMode) {
        LocalRemindDataSource source = new LocalRemindDataSource(RuntimeEnvironment.getApplication(),
                WMApplication.getInstance().getDaoSession());
        Reminder reminder = new Reminder();
        reminder.setTitle("sid-" + date + repeatType + pastMode);
        reminder.setTimeSec(date.atTime(12, 0).atZone(ZoneId.systemDefault()).toEpochSecond());
        reminder.setRepeatType(repeatType);
        reminder.setAllDay(lunar);
        reminder.setPastMode(pastMode);
        reminder.setRepeatRule("0");
        source.addRemind(reminder).blockingFirst();
        return source.loadReminds(reminder.getTitle()).blockingFirst().get(0);
    }

    @Test
    public void oneOffReminderCountsDaysToOrSinceItsDateAndTheIncludeModeCountsTheDayItself() {
        assertEquals(3, load(TODAY.plusDays(3), 0, false, 0).getDisplayDays());
        assertEquals(-5, load(TODAY.minusDays(5), 0, false, 1).getDaysLeft());
        // Past mode 0 counts the date itself as well, so a date five days back shows −6 rather
        // than −5.
        assertEquals(-6, load(TODAY.minusDays(5), 0, false, 0).getDisplayDays());
    }

    @Test
    public void yearlyReminderCountsSinceForFifteenDaysThenToItsNextSolarOrLunarDay() {
        // A yearly date one year and five days back still counts the days since it (−5). At twenty
        // days back, the count moves on to the next yearly date, which falls twenty days before
        // today one year on.
        assertEquals(-5, load(TODAY.minusYears(1).minusDays(5), 3, false, 1).getDaysLeft());
        assertEquals(ChronoUnit.DAYS.between(TODAY, TODAY.minusDays(20).plusYears(1)),
                load(TODAY.minusYears(1).minusDays(20), 3, false, 1).getDaysLeft());

        // A date about two lunar years back whose lunar month and day fall ten days from today.
        LocalDate target = TODAY.plusDays(10);
        int[] lunar = LunarCalendar.solarToLunar(target.getYear(), target.getMonthValue(), target.getDayOfMonth());
        LocalDate date = target.minusDays(800);
        while (!Arrays.equals(lunar, 1, 4, lunarOf(date), 1, 4)) date = date.plusDays(1);
        assertEquals(10, load(date, 3, true, 1).getDaysLeft());
    }

    private static int[] lunarOf(LocalDate d) {
        return LunarCalendar.solarToLunar(d.getYear(), d.getMonthValue(), d.getDayOfMonth());
    }
}
