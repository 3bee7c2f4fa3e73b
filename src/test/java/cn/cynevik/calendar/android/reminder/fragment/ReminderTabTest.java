/*
 * Drives the reminder tab end to end under Robolectric. Each test reaches MainActivity through the
 * AppStart rule, opens the reminder tab, and walks the guide, add, detail and edit screens by
 * clicking their views, taking each newly opened screen from app.next(). Assertions read back both
 * the rows on screen and the RemindEntityDao rows in the application's DAO session. Asynchronous
 * work is awaited with waitFor, which gives up silently after about a second, so the assertion
 * after it is what fails. The add helper returns the date the add screen displayed so that a list
 * row can be compared with it.
 */
package cn.cynevik.calendar.android.reminder.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Rect;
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
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The reminder tab from MainActivity: its "+" (guide, templates, add screen), list, detail and edit, drawn as StartApp draws. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class ReminderTabTest {
    /**
     * Each test gets a fresh AppStart rule, which it uses to reach the main screen and to take the
     * activity each click leads to, through next().
     */
    @Rule
    public final AppStart app = new AppStart();

    /**
     * Day of the month when the class loads. The add calls move the day wheel by +10 (or +12) when
     * it is at most 18 (or 16), and by −10 (or −12) otherwise, so the picked day stays between 1
     * and 28: day 18 + 10 = 28, day 19 − 10 = 9.
     */
    private static final int DAY = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

    @Test
    public void addScreenAndTemplatesListTheirReminderDays() throws Exception {
        View tab = toReminderTab();
        tab.findViewById(R.id.iv_right).performClick();
        Activity guide = app.next();
        RecyclerView cards = guide.findViewById(R.id.rv_list);
        // The guide's card list fills asynchronously, and the loop below needs at least two cards.
        waitFor(() -> cards != null && cards.getChildCount() > 1);
        List<String> templates = new ArrayList<>();
        // Adds the first two templates straight from their cards and records their titles for the
        // check at the end. Each add is confirmed by a toast, and resetting the shadow toast makes
        // the next wait see only the next toast.
        for (int i = 0; i < 2; i++) {
            templates.add(text(cards.getChildAt(i), R.id.tv_title));
            cards.getChildAt(i).findViewById(R.id.iv_add).performClick();
            waitFor(() -> ShadowToast.getLatestToast() != null);
            ShadowToast.reset();
        }
        guide.findViewById(R.id.cl_add).performClick();
        // A lunar reminder ten days ahead of today's day of month (ten days back when DAY > 18),
        // in the current year. The date string the add screen showed is kept for the row check.
        String lunarDate = add(app.next(), "Lunar", 0, DAY <= 18 ? 10 : -10, true, false);
        tab.findViewById(R.id.iv_right).performClick();
        ((Activity) app.next()).findViewById(R.id.cl_add).performClick();
        // A yearly reminder dated one year back and twelve days off today's day of month.
        add(app.next(), "Yearly", -1, DAY <= 16 ? 12 : -12, false, true);

        View lunar = row(tab, "Lunar");
        assertEquals("10天", text(lunar, R.id.calc));
        // The row's date text has four leading characters before the date, and dropping them must
        // leave exactly what the add screen displayed.
        assertEquals(lunarDate, text(lunar, R.id.date).substring(4));
        // The date text must not be fully transparent, so it is actually visible in its row.
        assertTrue(Color.alpha(((TextView) lunar.findViewById(R.id.date)).getCurrentTextColor()) > 0);
        assertEquals("12天", text(row(tab, "Yearly"), R.id.calc));
        // The yearly reminder's stored row must hold repeat rule "1". unique() needs the title to
        // match a single row.
        assertEquals("1", dao().queryBuilder().where(RemindEntityDao.Properties.Title.eq("Yearly")).unique().getRepeatRule());
        // Each template added from the guide must show a day count: digits followed by the same
        // suffix as the rows above.
        for (String template : templates) assertTrue(text(row(tab, template), R.id.calc).matches("\\d+天"));
    }

    @Test
    public void detailShowsTheCountsAndItsEditActionEditsAndDeletes() throws Exception {
        View tab = toReminderTab();
        // addThroughGuide dates Trip ten days off today's day of month, which gives the count
        // asserted on the detail.
        addThroughGuide(tab, "Trip");
        row(tab, "Trip").performClick();
        Activity detail = app.next();
        waitFor(() -> text(detail, R.id.tv_event_text).contains("Trip"));
        shown(detail, R.id.tv_event_text, R.id.days_num, R.id.date_info);
        assertEquals("10天", text(detail, R.id.days_num_format));

        // On the detail screen the right icon opens the edit screen for this reminder.
        detail.findViewById(R.id.iv_right).performClick();
        Activity edit = app.next();
        waitFor(() -> text(edit, R.id.reminder_content_tv).equals("Trip"));
        ((EditText) edit.findViewById(R.id.reminder_content_tv)).setText("Voyage");
        edit.findViewById(R.id.tv_right).performClick();
        // Saving must finish the edit screen and refresh the detail, which is still open, with the
        // new content.
        waitFor(() -> text(detail, R.id.tv_event_text).contains("Voyage"));
        assertTrue(edit.isFinishing());

        detail.findViewById(R.id.iv_right).performClick();
        Activity delete = app.next();
        waitFor(() -> text(delete, R.id.reminder_content_tv).equals("Voyage"));
        delete.findViewById(R.id.layout_delete_reminder).performClick();
        // Confirms on the latest dialog shown, which is the delete confirmation.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        // Deleting closes both the edit screen and the detail behind it, and removes the row from
        // the table.
        waitFor(detail::isFinishing);
        assertTrue(delete.isFinishing());
        assertEquals(0, dao().queryBuilder().where(RemindEntityDao.Properties.Title.eq("Voyage")).count());
    }

    /** The reminders a first install comes with, each opened from the list (the last from the top card) and deleted on its edit screen: the tab then shows its empty placeholder. */
    @Test
    public void tabWithEveryReminderDeletedShowsTheEmptyPlaceholder() throws Exception {
        View tab = toReminderTab();
        RecyclerView list = tab.findViewById(R.id.recycler_view);
        waitFor(() -> list.getChildCount() > 0);
        // Deletes reminders one at a time until the table is empty, capped at ten rounds. When the
        // list has no rows left, the top card is tapped instead.
        for (int i = 0; i < 10 && dao().count() > 0; i++) {
            (list.getChildCount() > 0 ? list.getChildAt(0) : tab.findViewById(R.id.top_card_shadow_view)).performClick();
            Activity detail = app.next();
            // A condition that never holds makes waitFor run all 40 rounds, about a second of
            // sleeping and looper idling, so the opened screen can load.
            waitFor(() -> false);
            detail.findViewById(R.id.iv_right).performClick();
            Activity edit = app.next();
            waitFor(() -> false);
            edit.findViewById(R.id.layout_delete_reminder).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
            waitFor(detail::isFinishing);
            waitFor(() -> false);
        }
        assertEquals(0, dao().count());
        View empty = tab.findViewById(R.id.empty_view);
        // The placeholder appears only after the list reloads, so the test waits for it before the
        // visibility check.
        waitFor(empty::isShown);
        assertTrue(empty.isShown() && empty.getGlobalVisibleRect(new Rect()));
    }

    @Test
    public void eleventhReminderOfAFreeAccountOpensTheUpgradeScreen() throws Exception {
        View tab = toReminderTab();
        // Tops the table up to ten reminders, counting the ones already present, with at most ten
        // adds.
        for (int i = 0; i < 10 && dao().count() < 10; i++) addThroughGuide(tab, "R" + i);
        tab.findViewById(R.id.iv_right).performClick();
        ((Activity) app.next()).findViewById(R.id.cl_add).performClick();
        Activity add = app.next();
        ((EditText) add.findViewById(R.id.reminder_content_tv)).setText("Eleventh");
        // Saving the eleventh must open the upgrade screen. The count still being 10 afterwards
        // shows the reminder was not stored.
        add.findViewById(R.id.tv_right).performClick();
        Activity limit = app.next();
        assertEquals(ReminderLimitUpgradeActivity.class, limit.getClass());
        assertEquals(limit.getString(R.string.upgrade), text(limit, R.id.btn_upgrade));
        shown(limit, R.id.btn_upgrade);
        assertEquals(10, dao().count());
    }

    /**
     * Goes to the main screen, selects the reminder tab and returns the root view of its
     * ReminderTabFragment. Fails the test if no such fragment is attached.
     */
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
        // Not lunar, not yearly, in the current year.
        add(app.next(), content, 0, DAY <= 18 ? 10 : -10, false, false);
    }

    /** Fills the add screen (date moved by years and days on the picker's wheels; a yearly one also reminds on the day at 09:00) and saves; returns the date shown. */
    private String add(Activity add, String content, int years, int days, boolean lunar, boolean yearly) throws InterruptedException {
        // Every field of the add screen must be visible before it is filled.
        shown(add, R.id.reminder_content_tv, R.id.reminder_date_tv, R.id.lunar_switch, R.id.reminder_repeat_layout,
                R.id.reminder_repeat_content_tv, R.id.reminder_remind_layout, R.id.reminder_remind_content_tv);
        ((EditText) add.findViewById(R.id.reminder_content_tv)).setText(content);
        if (lunar) add.findViewById(R.id.lunar_switch).performClick();
        add.findViewById(R.id.reminder_date_tv).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The picker's wheels in view order: index 0 is moved by years and index 2 by days.
        List<WheelView> wheels = AppStart.views(picker.getWindow().getDecorView(), WheelView.class);
        AppStart.drag(picker, 0, wheels.get(0).getCurrentItem() + years);
        AppStart.drag(picker, 2, wheels.get(2).getCurrentItem() + days);
        // Confirms the picker with the button whose label matches the app's OK string.
        for (Button v : AppStart.views(picker.getWindow().getDecorView(), Button.class)) if (add.getString(R.string.ok).contentEquals(v.getText())) v.performClick();
        if (yearly) {
            add.findViewById(R.id.reminder_repeat_layout).performClick();
            RecyclerView types = ((Activity) app.next()).findViewById(R.id.recycler_view);
            // Position 3 of the repeat-type list is the choice this helper uses for yearly.
            types.findViewHolderForAdapterPosition(3).itemView.performClick();
            add.findViewById(R.id.reminder_remind_layout).performClick();
            Activity remind = app.next();
            ((RecyclerView) remind.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(1).itemView.performClick();
            remind.findViewById(R.id.tv_right).performClick();
            // Lets the remind screen's result reach the add screen before its date is read.
            ShadowLooper.idleMainLooper();
        }
        // Only the text before the first space is returned.
        String date = text(add, R.id.reminder_date_tv).split(" ")[0];
        add.findViewById(R.id.tv_right).performClick();
        waitFor(add::isFinishing);
        // After the add screen finishes, the tab gets another second to reload its list before
        // callers look for the new row.
        waitFor(() -> false);
        return date;
    }

    /** The row of the tab's reminder list whose text names the content. */
    private static View row(View tab, String content) {
        // Only rows currently laid out as children are searched, so the content must be among the
        // rows on screen.
        RecyclerView list = tab.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.content).contains(content)) return list.getChildAt(i);
        }
        throw new AssertionError("no row of " + content);
    }

    /** Each view is drawn on the screen at a size of its own, none hidden or pushed out by another. */
    private static void shown(Activity activity, int... ids) {
        for (int id : ids) {
            View v = activity.findViewById(id);
            // The id's resource entry name is the failure message, naming the view that is not
            // shown.
            assertTrue(v.getResources().getResourceEntryName(id), v.isShown() && v.getGlobalVisibleRect(new Rect()));
        }
    }

    private static String text(Object parent, int id) {
        // Looks the id up in an Activity or in a View subtree. Any other parent type fails the
        // cast.
        View v = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 40 times, with 25 ms of real sleep and a main-looper idle each time, about a
        // second in all. Returns without failing when the condition never holds.
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }
}
