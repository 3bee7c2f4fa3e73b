package cn.cynevik.calendar.android.calendar.physiology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import cn.cynevik.assistant.android.main.AppStart;
import cn.cynevik.assistant.android.main.MainActivity;
import cn.cynevik.assistant.android.main.WMApplication;
import cn.cynevik.assistant.android.main.tab.HomeTabId;
import cn.cynevik.calendar.android.R;

import com.haibin.calendarview.CalendarView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The period tab's marks: from a recorded start, the period's days (5 by default, or up to an end
 * mark), the ovulation day 14 days before the next (foreseen, 28 days later) start and the fertile
 * days around it: as the repository gives them, and as the period calendar's grid shows them.
 */
@RunWith(RobolectricTestRunner.class)
public class PhysiologyRepositoryTest {
    @Rule
    public final AppStart app = new AppStart();

    private final PhysiologyRepository repository = new PhysiologyRepository(WMApplication.getApp(),
            WMApplication.getApp().getDaoSession().getPhysiologyCalendarRecordDao());

    @Test
    public void marksFollowTheRecordedStartAndEnd() {
        assertTrue(repository.queryMonthRecords(day(1), day(60)).isEmpty());

        repository.updateMenstrualStart(day(2), true);
        assertEquals(List.of("P2", "P3", "P4", "P5", "P6", "F11", "F12", "F13", "F14", "F15", "O16",
                "F17", "F18", "F19", "F20", "p30", "p31", "p32"), marks(day(1), day(32)));

        repository.updateMenstrualEnd(day(4), true);
        assertEquals(List.of("P2", "P3", "P4"), marks(day(1), day(5)));
    }

    /**
     * From the main screen: the calendar tab tapped again opens the sidebar, whose period calendar
     * takes the calendar's place; on last month's grid a start on the 1st and an end on the 4th
     * show the period to the 4th, then the fertile days and the ovulation day foreseen from them;
     * the 1st, tapped again, shows its start, and the month before opens on its own 1st, which has none.
     */
    @Test
    public void periodCalendarFromTheSidebarShowsTheDaysForeseenFromTwoRecords() throws Exception {
        MainActivity main = app.toMain();
        AppStart.tapTab(main, HomeTabId.CALENDAR);
        DrawerLayout drawers = main.findViewById(R.id.drawer);
        AppStart.waitFor(() -> settle(main) && drawers.isDrawerOpen(main.findViewById(R.id.sidebar)));
        RecyclerView rows = main.findViewById(R.id.recycler);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((TextView) rows.getChildAt(i).findViewById(R.id.tv_title)).getText().toString().equals("生理日历")) rows.getChildAt(i).performClick();
        }
        AppStart.waitFor(() -> settle(main) && !drawers.isDrawerVisible(main.findViewById(R.id.sidebar)));
        CalendarView grid = main.findViewById(R.id.calendar_view);
        View page = (View) grid.getParent(), month = grid.getChildAt(0);
        int[] at = new int[2];
        month.getLocationInWindow(at);
        View root = main.getWindow().getDecorView();
        touch(root, at[0] + 20, at[0] + month.getWidth() - 20, at[1] + month.getHeight() / 2f);
        Calendar first = Calendar.getInstance();
        first.add(Calendar.MONTH, -1);
        first.set(Calendar.DAY_OF_MONTH, 1);
        assertEquals(first.get(Calendar.YEAR) + "年" + (first.get(Calendar.MONTH) + 1) + "月", ((TextView) page.findViewById(R.id.title)).getText().toString());

        int firstCell = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        page.findViewById(R.id.sw_menstrual_start).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        int cell = firstCell + 3;
        float x = at[0] + month.getWidth() / 7f * (cell % 7 + 0.5f);
        touch(root, x, x, at[1] + month.getHeight() / 6f * (cell / 7 + 0.5f));
        page.findViewById(R.id.sw_menstrual_end).performClick();

        Map<Integer, Integer> colors = new HashMap<>();
        AppStart.waitFor(() -> {
            colors.clear();
            month.draw(new Canvas(Bitmap.createBitmap(month.getWidth(), month.getHeight(), Bitmap.Config.ARGB_8888)) {
                @Override
                public void drawRoundRect(float left, float top, float right, float bottom, float rx, float ry, Paint paint) {
                    colors.put((int) (top / (month.getHeight() / 6f)) * 7 + (int) (left / (month.getWidth() / 7f)) - firstCell + 1, paint.getColor());
                }
            });
            return colors.containsKey(15) && !colors.containsKey(5);
        });
        int period = main.getColor(R.color.physiology_period_color), fertile = main.getColor(R.color.physiology_fertile_color);
        for (int day = 1; day <= 4; day++) assertEquals((Integer) period, colors.get(day));
        assertNull(colors.get(5));
        for (int day : new int[] {10, 11, 12, 13, 14, 16, 17, 18, 19}) assertEquals((Integer) fertile, colors.get(day));
        assertEquals((Integer) main.getColor(R.color.physiology_ovulation_color), colors.get(15));

        CompoundButton start = page.findViewById(R.id.sw_menstrual_start);
        x = at[0] + month.getWidth() / 7f * (firstCell + 0.5f);
        touch(root, x, x, at[1] + month.getHeight() / 12f);
        AppStart.waitFor(start::isChecked);
        touch(root, at[0] + 20, at[0] + month.getWidth() - 20, at[1] + month.getHeight() / 2f);
        AppStart.waitFor(() -> !start.isChecked());
    }

    /** A finger put down at (x0, y), moved to x1 in 40 ms and lifted (a tap when x0 is x1, else a fling). */
    private static void touch(View root, float x0, float x1, float y) {
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x1, y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Draws a frame, so that running animations go on; true. */
    private static boolean settle(MainActivity main) {
        View root = main.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        return true;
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
