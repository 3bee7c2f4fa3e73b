package cn.cynevik.calendar.android.calendar.physiology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.cynevik.assistant.android.main.WMApplication;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The period tab's marks: from a recorded start, the period's days (5 by default, or up to an end
 * mark), the ovulation day 14 days before the next (foreseen, 28 days later) start and the fertile
 * days around it.
 */
@RunWith(RobolectricTestRunner.class)
public class PhysiologyRepositoryTest {

    private final PhysiologyRepository repository = new PhysiologyRepository(WMApplication.getApp(),
            WMApplication.getApp().getDaoSession().getPhysiologyCalendarRecordDao());

    @Test
    public void marksFollowTheRecordedStartAndEnd() {
        assertTrue(repository.queryMonthRecords(day(1), day(60)).isEmpty());

        repository.queryPeriodRecord(day(2), true);
        assertEquals(List.of("P2", "P3", "P4", "P5", "P6", "F11", "F12", "F13", "F14", "F15", "O16",
                "F17", "F18", "F19", "F20", "p30", "p31", "p32"), marks(day(1), day(32)));

        repository.queryDayRecord(day(4), true);
        assertEquals(List.of("P2", "P3", "P4"), marks(day(1), day(5)));
    }

    /** Each marked day as P (period), p (foreseen period), O (ovulation) or F (fertile) with its day number. */
    private List<String> marks(long start, long end) {
        List<String> marks = new ArrayList<>();
        for (PhysiologyCalendarRecord record : repository.queryMonthRecords(start, end)) {
            String kind = record.isPeriod() ? (record.isFlagged() ? "p" : "P") : record.isOvulation() ? "O"
                    : record.isFertile() ? "F" : "-";
            marks.add(kind + Math.round((record.getTimeMillis() - day(0)) / 86400000.0));
        }
        return marks;
    }

    /** Noon of day n of March 2026 (day 0 is the last of February). */
    private static long day(int n) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2026, Calendar.FEBRUARY, 28, 12, 0);
        calendar.add(Calendar.DATE, n);
        return calendar.getTimeInMillis();
    }
}
