package cn.cynevik.calendar.android.reminder.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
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
import cn.cynevik.calendar.android.dao.RemindEntityDao;
import cn.cynevik.calendar.android.reminder.activity.ReminderLimitUpgradeActivity;

import com.bigkoo.pickerview.lib.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The reminder tab from MainActivity: its "+" (guide, templates, add screen), list, detail and edit. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTabTest {
    @Rule
    public final AppStart app = new AppStart();

    private static final int DAY = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

    @Test
    public void addScreenAndTemplatesListTheirReminderDays() throws Exception {
        View tab = toReminderTab();
        tab.findViewById(R.id.iv_right).performClick();
        Activity guide = app.next();
        RecyclerView cards = guide.findViewById(R.id.rv_list);
        waitFor(() -> cards != null && cards.getChildCount() > 1);
        List<String> templates = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            templates.add(text(cards.getChildAt(i), R.id.tv_title));
            cards.getChildAt(i).findViewById(R.id.iv_add).performClick();
            waitFor(() -> ShadowToast.getLatestToast() != null);
            ShadowToast.reset();
        }
        guide.findViewById(R.id.cl_add).performClick();
        String lunarDate = add(app.next(), "Lunar", 0, DAY <= 18 ? 10 : -10, true, false);
        tab.findViewById(R.id.iv_right).performClick();
        ((Activity) app.next()).findViewById(R.id.cl_add).performClick();
        add(app.next(), "Yearly", -1, DAY <= 16 ? 12 : -12, false, true);

        View lunar = row(tab, "Lunar");
        assertEquals("10天", text(lunar, R.id.calc));
        assertEquals(lunarDate, text(lunar, R.id.date).substring(4));
        assertTrue(Color.alpha(((TextView) lunar.findViewById(R.id.date)).getCurrentTextColor()) > 0);
        assertEquals("12天", text(row(tab, "Yearly"), R.id.calc));
        for (String template : templates) assertTrue(text(row(tab, template), R.id.calc).matches("\\d+天"));
    }

    @Test
    public void detailShowsTheCountsAndItsEditActionEditsAndDeletes() throws Exception {
        View tab = toReminderTab();
        addThroughGuide(tab, "Trip");
        row(tab, "Trip").performClick();
        Activity detail = app.next();
        waitFor(() -> text(detail, R.id.tv_event_text).contains("Trip"));
        assertEquals("10天", text(detail, R.id.days_num_format));

        detail.findViewById(R.id.iv_right).performClick();
        Activity edit = app.next();
        waitFor(() -> text(edit, R.id.reminder_content_tv).equals("Trip"));
        ((EditText) edit.findViewById(R.id.reminder_content_tv)).setText("Voyage");
        edit.findViewById(R.id.tv_right).performClick();
        waitFor(() -> text(detail, R.id.tv_event_text).contains("Voyage"));
        assertTrue(edit.isFinishing());

        detail.findViewById(R.id.iv_right).performClick();
        Activity delete = app.next();
        waitFor(() -> text(delete, R.id.reminder_content_tv).equals("Voyage"));
        delete.findViewById(R.id.layout_delete_reminder).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        waitFor(detail::isFinishing);
        assertTrue(delete.isFinishing());
        assertEquals(0, dao().queryBuilder().where(RemindEntityDao.Properties.Title.eq("Voyage")).count());
    }

    @Test
    public void eleventhReminderOfAFreeAccountOpensTheUpgradeScreen() throws Exception {
        View tab = toReminderTab();
        for (int i = 0; i < 10 && dao().count() < 10; i++) addThroughGuide(tab, "R" + i);
        tab.findViewById(R.id.iv_right).performClick();
        ((Activity) app.next()).findViewById(R.id.cl_add).performClick();
        Activity add = app.next();
        ((EditText) add.findViewById(R.id.reminder_content_tv)).setText("Eleventh");
        add.findViewById(R.id.tv_right).performClick();
        assertEquals(ReminderLimitUpgradeActivity.class.getName(),
                shadowOf(add).getNextStartedActivity().getComponent().getClassName());
        assertEquals(10, dao().count());
    }

    private View toReminderTab() throws InterruptedException {
        MainActivity main = app.toMain();
        AppStart.tapTab(main, HomeTabId.REMINDER);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ReminderTabFragment) return f.requireView();
        }
        throw new AssertionError("no reminder tab");
    }

    private static RemindEntityDao dao() {
        return WMApplication.getInstance().getDaoSession().getRemindEntityDao();
    }

    /** The tab's "+" -> the guide's new-reminder row -> the add screen, DAY +/- 10 days. */
    private void addThroughGuide(View tab, String content) throws InterruptedException {
        tab.findViewById(R.id.iv_right).performClick();
        ((Activity) app.next()).findViewById(R.id.cl_add).performClick();
        add(app.next(), content, 0, DAY <= 18 ? 10 : -10, false, false);
    }

    /** Fills the add screen (date moved by years and days on the picker's wheels) and saves; returns the date shown. */
    private String add(Activity add, String content, int years, int days, boolean lunar, boolean yearly) throws InterruptedException {
        ((EditText) add.findViewById(R.id.reminder_content_tv)).setText(content);
        if (lunar) add.findViewById(R.id.lunar_switch).performClick();
        add.findViewById(R.id.reminder_date_tv).performClick();
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<WheelView> wheels = AppStart.views(picker, WheelView.class);
        drag(wheels.get(0), years);
        drag(wheels.get(2), days);
        for (Button v : AppStart.views(picker, Button.class)) if (add.getString(R.string.ok).contentEquals(v.getText())) v.performClick();
        if (yearly) {
            add.findViewById(R.id.reminder_repeat_layout).performClick();
            RecyclerView types = ((Activity) app.next()).findViewById(R.id.recycler_view);
            types.findViewHolderForAdapterPosition(3).itemView.performClick();
        }
        String date = text(add, R.id.reminder_date_tv).split(" ")[0];
        add.findViewById(R.id.tv_right).performClick();
        waitFor(add::isFinishing);
        waitFor(() -> false);
        return date;
    }

    /** A finger's drag of the wheel by whole items, then one drawn frame to let it settle. */
    private static void drag(View wheel, int items) {
        if (items == 0) return;
        long t = SystemClock.uptimeMillis();
        float y = 300, to = y - items * (int) (40 * wheel.getResources().getDisplayMetrics().density);
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, to, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_MOVE, 10, to, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 10, to, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        wheel.getRootView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
    }

    /** The row of the tab's reminder list whose text names the content. */
    private static View row(View tab, String content) {
        RecyclerView list = tab.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.content).contains(content)) return list.getChildAt(i);
        }
        throw new AssertionError("no row of " + content);
    }

    private static String text(Object parent, int id) {
        View v = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }
}
