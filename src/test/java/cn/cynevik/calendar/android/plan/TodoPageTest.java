/*
 * Drives the to-do page end to end under Robolectric. It logs in through the AppStart rule, opens
 * the page through the launcher's to-do shortcut, and works the page with its add, detail, edit,
 * reminder, repeat, list and common-task screens. Results are checked in the stored plans,
 * categories, reminders and notices read through the application's DAO session, and in what the
 * page shows. The shared helpers lay views out at a fixed 1080 by 4000 size so RecyclerView rows
 * exist. They idle the main looper again and again so results posted from other threads reach the
 * screen, and they take each started screen from app.next(). PlanRulesTest reuses notices.
 */
package cn.cynevik.calendar.android.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import cn.cynevik.assistant.android.main.AppStart;
import cn.cynevik.assistant.android.main.LaunchActivity;
import cn.cynevik.assistant.android.main.WMApplication;
import cn.cynevik.assistant.android.main.tab.HomeTabId;
import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.core.Account;
import cn.cynevik.calendar.android.dao.NoticeEntityDao;
import cn.cynevik.calendar.android.dao.PlanCategoryDao;
import cn.cynevik.calendar.android.dao.PlanEntityDao;
import cn.cynevik.calendar.android.notice.NotificationJobService;
import cn.cynevik.calendar.android.notice.core.ReminderDataSource;
import cn.cynevik.calendar.android.notice.entity.Notice;
import cn.cynevik.calendar.android.plan.activity.PlanDetailActivity;
import cn.cynevik.calendar.android.plan.activity.PlanEditActivity;
import cn.cynevik.calendar.android.plan.activity.PlanEditCategoryActivity;
import cn.cynevik.calendar.android.plan.activity.PlanVipActivity;
import cn.cynevik.calendar.android.plan.activity.TodoMainActivity;
import cn.cynevik.calendar.android.plan.adapter.PlanAdapter;
import cn.cynevik.calendar.android.plan.entity.Plan;
import cn.cynevik.calendar.android.plan.entity.SpecialCategoryIds;

import com.bigkoo.pickerview.lib.WheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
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

/** The to-do page, opened by the launcher's to-do shortcut after login. */
@RunWith(RobolectricTestRunner.class)
public class TodoPageTest {
    @Rule
    public final AppStart app = new AppStart();

    /**
     * About 300 ms of real time in 15 rounds. Each sleep lets background work post its result, and
     * each idle runs what was posted. A single idle would miss results posted after it.
     */
    static void idle() throws InterruptedException {
        for (int i = 0; i < 15; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Robolectric does not lay views out by itself. Measuring and laying out at exactly 1080 by
     * 4000 makes a RecyclerView create the child rows that getChildAt reads. Rows that would start
     * below 4000 px are not created. Returns the same view so calls can be chained.
     */
    static <T extends View> T laidOut(T view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
        return view;
    }

    /** Launcher -> login -> main; the launcher's to-do shortcut (LaunchActivity, WMSHORTCUT, index 4) -> the to-do page. */
    TodoMainActivity openTodoPage() throws InterruptedException {
        app.toMain();
        return reopenTodoPage();
    }

    /** The launcher's to-do shortcut again, from the running app. */
    TodoMainActivity reopenTodoPage() throws InterruptedException {
        // The shortcut intent names the PLAN tab's id as its index.
        app.open(new Intent("cn.cynevik.action.WMSHORTCUT").setClass(RuntimeEnvironment.getApplication(), LaunchActivity.class)
                .putExtra("index", HomeTabId.PLAN.getId()));
        // The launcher screen the intent opens is passed over. The screen it starts next is the
        // to-do page.
        app.next();
        TodoMainActivity page = app.next();
        idle();
        return page;
    }

    static RecyclerView list(Activity page) {
        return laidOut((RecyclerView) page.findViewById(R.id.recycler_view));
    }

    static void typeInline(Activity page, String text) throws InterruptedException {
        // The inline input lives inside the list, so the list is laid out first. Done on the input
        // submits the text, and idling lets the new row appear.
        EditText input = list(page).findViewById(R.id.et_input);
        input.setText(text);
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
    }

    /** The row of a list whose text view textId reads text (laid out first); null when none. */
    static View rowWith(RecyclerView rows, int textId, String text) {
        laidOut(rows);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView view = rows.getChildAt(i).findViewById(textId);
            // contentEquals compares the shown CharSequence as text, so styled text still matches.
            // The first matching row wins.
            if (view != null && text.contentEquals(view.getText())) return rows.getChildAt(i);
        }
        return null;
    }

    static View row(Activity page, String name) {
        return rowWith(list(page), R.id.tv_content, name);
    }

    static Plan plan(String name) {
        // Gives null when no plan has that content, which the assertNull checks depend on. Names
        // must be unique among the stored plans.
        return WMApplication.getInstance().getDaoSession().getPlanEntityDao().queryBuilder()
                .where(PlanEntityDao.Properties.Content.eq(name)).unique();
    }

    static List<String> shown(Activity page) {
        List<String> names = new ArrayList<>();
        // Only incomplete tasks are listed, so a to-do ticked done drops out of the result.
        for (Plan p : ((PlanAdapter) list(page).getAdapter()).getIncompleteTasks()) names.add(p.getName());
        return names;
    }

    /** The add screen from the page's add button: text, priority, the reminder screen's hook, save. */
    Activity addScreen(Activity page, String text) throws InterruptedException {
        Activity add = tap(page.findViewById(R.id.right_button));
        ((EditText) add.findViewById(R.id.et_content)).setText(text);
        idle();
        return add;
    }

    /** Picks a repeat mode on an add or detail screen's repeat picker. */
    void pickRepeat(Activity add, String mode) throws InterruptedException {
        // Opens the repeat picker, lays out its list, and clicks the row titled mode. A mode the
        // picker lacks ends in NullPointerException.
        rowWith(laidOut((RecyclerView) tap(add.findViewById(R.id.cs_repeat)).findViewById(R.id.rv_list)), R.id.title, mode).performClick();
        idle();
    }

    /** Taps a view and opens the screen it starts. */
    Activity tap(View view) throws InterruptedException {
        view.performClick();
        Activity next = app.next();
        idle();
        return next;
    }

    /** The date, reminder and repeat rows' labels and values, as shown. */
    static List<String> settingRows(Activity screen) {
        List<String> rows = new ArrayList<>();
        // Three rows, each with a label and a value, give six strings in date, reminder, repeat
        // order.
        for (int row : new int[] {R.id.cs_date, R.id.cs_alert, R.id.cs_repeat}) {
            for (int text : new int[] {R.id.tv_main_title, R.id.tv_second_title}) {
                rows.add(((TextView) screen.findViewById(row).findViewById(text)).getText().toString());
            }
        }
        return rows;
    }

    /** Today as the rows name it: 12月15日 今天. */
    static String today() {
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH counts from 0, hence the + 1.
        return (c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DAY_OF_MONTH) + "日 今天";
    }

    static void save(Activity screen) throws InterruptedException {
        // tv_right is the top bar's right-hand action, which saves on these screens.
        screen.findViewById(R.id.tv_right).performClick();
        idle();
    }

    static long tomorrowAt(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 1);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        // Seconds and milliseconds are zeroed, so the value equals an alarm time stored to the
        // minute.
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    static List<Notice> notices(Plan plan) {
        // Notices of module 4 for the plan's id, in the order the query returns them.
        return WMApplication.getInstance().getDaoSession().getNoticeEntityDao().queryBuilder()
                .where(NoticeEntityDao.Properties.Module.eq(4), NoticeEntityDao.Properties.EventId.eq(plan.getId())).list();
    }

    @Test
    public void todosAddedInlineAndOnTheAddScreenShowUnderTheAccount() throws Exception {
        TodoMainActivity page = openTodoPage();
        typeInline(page, "Buy milk");
        typeInline(page, "Call mum");
        // A blank entry must not become a to-do; the count check below confirms it.
        typeInline(page, "   ");

        Activity add = addScreen(page, "明天下午3点开会");
        ((RadioGroup) add.findViewById(R.id.rg_level)).check(R.id.rb_high_level);
        save(add);
        assertTrue(add.isFinishing());
        // A blank title on the add screen keeps it open. The same screen is then given a title and
        // saved again.
        add = addScreen(page, "   ");
        save(add);
        assertFalse(add.isFinishing());
        ((EditText) add.findViewById(R.id.et_content)).setText("Pay rent");
        save(add);

        assertTrue(shown(page).containsAll(Arrays.asList("Buy milk", "Call mum", "明天下午3点开会", "Pay rent")));
        assertEquals(0, WMApplication.getInstance().getDaoSession().getPlanEntityDao().queryBuilder()
                .where(PlanEntityDao.Properties.Content.eq("   ")).count());
        for (String name : new String[] {"Buy milk", "Call mum", "明天下午3点开会", "Pay rent"}) {
            assertEquals(Account.getCurrentSid(), plan(name).getLocation());
        }
        // detected date, priority in color, the default "on time" reminder in level, its notice row
        Plan meeting = plan("明天下午3点开会");
        // The date and time are taken from the title text: 15:00 tomorrow.
        assertEquals(tomorrowAt(15, 0), meeting.getAlarmTime());
        assertEquals(3, meeting.getColor());
        assertEquals(1, meeting.getLevel());
        assertEquals(tomorrowAt(15, 0) / 1000, notices(meeting).get(0).getNotifyTime());
        // A title with no date gets level 0 and no notice.
        assertEquals(0, plan("Pay rent").getLevel());
        assertTrue(notices(plan("Pay rent")).isEmpty());
    }

    @Test
    public void aTodoForTodayWithoutATimeIsNotShownOverdue() throws Exception {
        TodoMainActivity page = openTodoPage();
        save(addScreen(page, "今天交报告"));
        // A date with no time of day is stored with repeat interval 0.
        assertEquals(0, plan("今天交报告").getRepeatInterval());
        TextView date = row(page, "今天交报告").findViewById(R.id.tv_date);
        // Today's date shown without a time must not use the overdue colour.
        assertTrue(date.getCurrentTextColor() != page.getColor(R.color.color_item_out_of_date));
    }

    @Test
    public void detailEditsMovesAndDeletesAndTheRowCompletes() throws Exception {
        TodoMainActivity page = openTodoPage();
        typeInline(page, "Buy milk");
        typeInline(page, "Call mum");

        // Ticking the row's box marks the stored plan done.
        row(page, "Call mum").findViewById(R.id.acb_done).performClick();
        idle();
        assertTrue(plan("Call mum").getDone());

        Activity detail = tap(row(page, "Buy milk").findViewById(R.id.content_root));
        ((EditText) detail.findViewById(R.id.et_content)).setText("Buy oat milk");
        // Saving on the detail screen renames the plan in place: the old name no longer matches
        // any plan.
        detail.findViewById(R.id.tv_right).performClick();
        idle();
        assertNull(plan("Buy milk"));
        Activity move = tap(detail.findViewById(R.id.move_btn));
        RecyclerView cates = laidOut((RecyclerView) move.findViewById(R.id.recycler));
        long from = plan("Buy oat milk").getCategoryId();
        // The first list on the move screen is picked. The plan's category must differ from the
        // one it had.
        cates.getChildAt(0).performClick();
        idle();
        assertTrue(move.isFinishing());
        assertTrue(from != plan("Buy oat milk").getCategoryId());

        // Deleting asks for confirmation, and the dialog's positive button confirms it.
        detail.findViewById(R.id.delete_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(plan("Buy oat milk"));
        assertFalse(shown(page).contains("Buy oat milk"));
    }

    @Test
    public void aTodoWithARemindTimePostsItsNoticeWhenDue() throws Exception {
        TodoMainActivity page = openTodoPage();
        save(addScreen(page, "今天0点交报告"));
        Plan report = plan("今天0点交报告");
        // A to-do with a time gets the default on-time reminder, level 1.
        assertEquals(1, report.getLevel());

        // the system runs the job the app scheduled at start; a minute later the clock ticks
        Robolectric.buildService(NotificationJobService.class).create().get().onStartJob(null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is 4000 plus the plan's id.
        Notification notice = shadowOf(nm).getNotification(4000 + report.getId().intValue());
        assertEquals("今天0点交报告", shadowOf(notice).getContentTitle().toString());
        assertTrue(shadowOf(notice).getContentText().toString().startsWith("[待办]"));
    }

    @Test
    public void everyReminderTickedOnTheReminderScreenIsStoredAndTimesItsNotice() throws Exception {
        TodoMainActivity page = openTodoPage();
        Activity add = addScreen(page, "明天下午3点开会");
        Activity picker = tap(add.findViewById(R.id.cs_alert));
        RecyclerView rows = picker.findViewById(R.id.recycler_view);
        rowWith(rows, R.id.tv_title, "提前5分钟").performClick();
        rowWith(rows, R.id.tv_title, "提前1天").performClick();
        // The test expects the on-time row, already ticked by default, to end up off after this
        // tap: only two reminders remain below.
        rowWith(rows, R.id.tv_title, "准时").performClick();
        picker.finish();
        // Robolectric does not pass a result from one activity to another by itself. The picker's
        // result code and intent are handed to the add screen against the request it started.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent,
                shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        save(add);
        Plan meeting = plan("明天下午3点开会");
        // Five minutes plus one day gives level 7, as in PlanRulesTest.
        assertEquals(7, meeting.getLevel());
        List<Long> times = new ArrayList<>();
        for (Notice notice : notices(meeting)) times.add(notice.getNotifyTime() * 1000);
        // Worked: 14:55 tomorrow for five minutes, and 15:00 today for one day.
        assertEquals(Arrays.asList(tomorrowAt(14, 55), tomorrowAt(15, 0) - 86400000L), times);
        // the rows the newer detail screen reads
        assertEquals(2, new ReminderDataSource(WMApplication.getInstance().getDaoSession()).getReminders(meeting).size());
    }

    @Test
    public void theListPickedOnTheAddAndDetailScreensIsSaved() throws Exception {
        TodoMainActivity page = openTodoPage();
        typeInline(page, "Buy milk");
        Activity add = addScreen(page, "Pack bags");
        Activity lists = tap(add.findViewById(R.id.ll_cate));
        // The list named "下一步" is stored as ID_ARCHIVED, and picking it closes the lists screen.
        rowWith(laidOut((RecyclerView) lists.findViewById(R.id.recycler)), R.id.content, "下一步").performClick();
        idle();
        assertTrue(lists.isFinishing());
        save(add);
        assertEquals(SpecialCategoryIds.ID_ARCHIVED, plan("Pack bags").getCategoryId());

        Activity detail = tap(row(page, "Buy milk").findViewById(R.id.content_root));
        lists = tap(detail.findViewById(R.id.ll_cate));
        rowWith(laidOut((RecyclerView) lists.findViewById(R.id.recycler)), R.id.content, "将来处理").performClick();
        idle();
        save(detail);
        // On the detail screen, the list named "将来处理" is stored as ID_UNCATEGORIZED.
        assertEquals(SpecialCategoryIds.ID_UNCATEGORIZED, plan("Buy milk").getCategoryId());
    }

    @Test
    public void theAddAndDetailScreensRowsShowTheirLabelsAndPicksAndTheRepeatIsSaved() throws Exception {
        TodoMainActivity page = openTodoPage();
        Activity add = addScreen(page, "明天下午3点开会");
        pickRepeat(add, "每天");
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.setTimeInMillis(tomorrowAt(15, 0));
        // The expected date value: month and day, "明天" and 15:00, the time read from the title.
        String day = (tomorrow.get(Calendar.MONTH) + 1) + "月" + tomorrow.get(Calendar.DAY_OF_MONTH) + "日 明天 15:00";
        assertEquals(Arrays.asList("日期", day, "提醒", "准时", "重复", "每天"), settingRows(add));
        save(add);
        // The daily repeat is stored in status as 1.
        assertEquals(1, plan("明天下午3点开会").getStatus());
        Activity detail = tap(row(page, "明天下午3点开会").findViewById(R.id.content_root));
        // The detail screen must show the same six texts that the add screen showed before saving.
        assertEquals(Arrays.asList("日期", day, "提醒", "准时", "重复", "每天"), settingRows(detail));
    }

    @Test
    public void theRepeatPickerOpensWithTheRepeatAlreadyPickedChecked() throws Exception {
        TodoMainActivity page = openTodoPage();
        Activity add = addScreen(page, "Stretch");
        pickRepeat(add, "每天");
        Activity repeat = tap(add.findViewById(R.id.cs_repeat));
        View daily = rowWith(laidOut((RecyclerView) repeat.findViewById(R.id.rv_list)), R.id.title, "每天");
        // Reopening the picker after a pick must show the check mark on that row.
        assertEquals(View.VISIBLE, daily.findViewById(R.id.iv_check).getVisibility());
    }

    @Test
    public void thePageShowsAnEditAFinishAndADeleteMadeOnTheDetailScreen() throws Exception {
        TodoMainActivity page = openTodoPage();
        typeInline(page, "Buy milk");
        Activity detail = tap(row(page, "Buy milk").findViewById(R.id.content_root));
        ((EditText) detail.findViewById(R.id.et_content)).setText("Buy oat milk");
        save(detail);
        // The page shows the new name without being reopened.
        assertNotNull(row(page, "Buy oat milk"));
        detail.findViewById(R.id.abc_finish).performClick();
        idle();
        // Finishing on the detail screen ticks the row's box on the page.
        assertTrue(((CompoundButton) row(page, "Buy oat milk").findViewById(R.id.acb_done)).isChecked());
        detail.findViewById(R.id.delete_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(row(page, "Buy oat milk"));
    }

    /** The names of a repeating to-do's plans (the first one and its repeats), by date, as stored. */
    static List<String> series(Plan first) {
        List<String> names = new ArrayList<>();
        String id = "" + first.getId();
        try (Cursor rows = WMApplication.getInstance().getDaoSession().getDatabase().rawQuery(
                "SELECT CONTENT FROM PLAN_ENTITY WHERE _id = ? OR REMIND_ID = ? ORDER BY NOTIFY_TIME", new String[] {id, id})) {
            while (rows.moveToNext()) names.add(rows.getString(0));
        }
        return names;
    }

    /** The edit screen from the detail screen: a new title, saved for the scope picked in the scope dialog. */
    void edit(Activity detail, String title, int scope) throws InterruptedException {
        // scope is a position in the scope dialog's list, and performItemClick picks that item.
        // returnTo brings the same detail screen back, so edit can be called again on it.
        Activity edit = tap(detail.findViewById(R.id.tv_right));
        ((EditText) edit.findViewById(R.id.et_content)).setText(title);
        save(edit);
        AlertDialog scopes = (AlertDialog) ShadowDialog.getLatestDialog();
        scopes.getListView().performItemClick(null, scope, scope);
        idle();
        assertTrue(edit.isFinishing());
        app.returnTo(detail);
    }

    /**
     * A daily "Run" added on the page's add screen, begun the day before yesterday at 0:00, with its
     * repeats up to tomorrow's; today's repeat's notification opens its detail screen.
     */
    Activity thirdDayDetail() throws InterruptedException {
        TodoMainActivity page = openTodoPage();
        Activity add = addScreen(page, "Run");
        add.findViewById(R.id.cs_date).performClick();
        // Idles for 100 ms so the date picker dialog is showing before its wheels are read.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Dialog picker = ShadowDialog.getLatestDialog();
        WheelView days = AppStart.views(picker.getWindow().getDecorView(), WheelView.class).get(0);
        // The first wheel goes two items back from the current one, and the next two wheels go to
        // their first item. This sets the day before yesterday at 0:00.
        AppStart.drag(picker, 0, days.getCurrentItem() - 2);
        AppStart.drag(picker, 1, 0);
        AppStart.drag(picker, 2, 0);
        picker.findViewById(R.id.tv_ok).performClick();
        pickRepeat(add, "每天");
        save(add);
        // the day before yesterday at 0:00, then a repeat each day up to tomorrow's
        PlanEntityDao plans = WMApplication.getInstance().getDaoSession().getPlanEntityDao();
        Plan first = plans.queryBuilder().where(PlanEntityDao.Properties.Content.eq("Run"), PlanEntityDao.Properties.RemindId.isNull()).unique();
        // Four plans: the first one plus repeats for yesterday, today and tomorrow.
        AppStart.waitFor(() -> series(first).size() == 4);

        // today's repeat reminds on time; its notification opens its detail screen
        Robolectric.buildService(NotificationJobService.class).create().get().onStartJob(null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle();
        // Ordered by time, the repeats are yesterday's, today's and tomorrow's, so index 1 is
        // today's, the third day of the series.
        Plan third = plans.queryBuilder().where(PlanEntityDao.Properties.RemindId.eq(first.getId())).orderAsc(PlanEntityDao.Properties.NotifyTime).list().get(1);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The tap intent saved in the notification whose id is 4000 plus the plan's id.
        Intent tap = shadowOf(shadowOf(nm).getNotification(4000 + third.getId().intValue()).contentIntent).getSavedIntent();
        // a fresh install shows the welcome screens first (as ScheduleJobsTest); the next tap opens the to-do
        app.open(tap);
        Activity welcome = app.next();
        // Two taps pass the welcome screens before the same intent is sent again.
        welcome.findViewById(R.id.next).performClick();
        idle();
        welcome.findViewById(R.id.ok).performClick();
        app.open(tap);
        return app.next();
    }

    @Test
    public void aDailyTodoEditedFromItsThirdDayChangesTheScopePicked() throws Exception {
        Activity detail = thirdDayDetail();
        Plan first = WMApplication.getInstance().getDaoSession().getPlanEntityDao().queryBuilder()
                .where(PlanEntityDao.Properties.Content.eq("Run"), PlanEntityDao.Properties.RemindId.isNull()).unique();
        // The detail screen opened from the notification shows today's repeat at 00:00.
        assertEquals(Arrays.asList("日期", today() + " 00:00", "提醒", "准时", "重复", "每天"), settingRows(detail));

        // Traced: scope 1 changes the third day and the one after it, scope 3 then changes only
        // the two days before it, and scope 2 changes all four.
        edit(detail, "Jog", 1);
        assertEquals(Arrays.asList("Run", "Run", "Jog", "Jog"), series(first));
        edit(detail, "Walk", 3);
        assertEquals(Arrays.asList("Walk", "Walk", "Jog", "Jog"), series(first));
        edit(detail, "Swim", 2);
        assertEquals(Arrays.asList("Swim", "Swim", "Swim", "Swim"), series(first));
    }

    @Test
    public void aDailyTodoEditedWithTheScopeChoiceOpenOverARotationSavesTheScopePickedAfterIt() throws Exception {
        Activity detail = thirdDayDetail();
        Plan first = WMApplication.getInstance().getDaoSession().getPlanEntityDao().queryBuilder()
                .where(PlanEntityDao.Properties.Content.eq("Run"), PlanEntityDao.Properties.RemindId.isNull()).unique();
        detail.findViewById(R.id.tv_right).performClick();
        // The edit screen is built by hand from the started intent, so its controller can
        // re-create it.
        ActivityController<PlanEditActivity> shown = Robolectric.buildActivity(PlanEditActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().visible();
        idle();
        ((EditText) shown.get().findViewById(R.id.et_content)).setText("Swim");
        save(shown.get());
        // The screen is re-created while the scope chooser may still be open, as after a rotation.
        Activity edit = shown.recreate().get();
        idle();
        // the re-created screen loads the to-do again; a chooser still open covers its save button
        ((EditText) edit.findViewById(R.id.et_content)).setText("Swim");
        // Saves again only when no chooser is showing. Item 2 is then picked on whichever chooser
        // is latest.
        if (!ShadowDialog.getLatestDialog().isShowing()) save(edit);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        idle();
        assertEquals(Arrays.asList("Swim", "Swim", "Swim", "Swim"), series(first));
        // The hand-built controller is torn down so that screen does not outlive the test.
        shown.pause().stop().destroy();
    }

    @Test
    public void theRepeatRuleScopeOnTheDetailScreenChangesThisTodoAndItsLaterRepeatsOnly() throws Exception {
        Activity detail = thirdDayDetail();
        // Picking priority level 3 on a repeating to-do asks for a scope, and item 2 is picked.
        detail.findViewById(R.id.level3).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        idle();
        assertTrue(((CompoundButton) detail.findViewById(R.id.level3)).isChecked());
        // Clears the session's cached entities so the query below reads the stored rows.
        WMApplication.getInstance().getDaoSession().clear();
        List<Plan> run = WMApplication.getInstance().getDaoSession().getPlanEntityDao().queryBuilder()
                .where(PlanEntityDao.Properties.Content.eq("Run")).orderAsc(PlanEntityDao.Properties.NotifyTime).list();
        List<Integer> colors = new ArrayList<>();
        for (Plan p : run) colors.add(p.getColor());
        // Only today's repeat and the one after it take colour 3.
        assertEquals(Arrays.asList(0, 0, 3, 3), colors);
        // the edited one makes the next repeats (from its rule), the later one is its repeat
        assertNull(run.get(0).getRepeatId());
        assertNotNull(run.get(2).getRepeatId());
        // The edited plan now holds the repeat rule, and tomorrow's plan is its repeat.
        assertEquals(run.get(2).getId(), run.get(3).getRemindId());
    }

    @Test
    public void aTodoFinishedOnItsDetailScreenNoLongerReminds() throws Exception {
        Activity detail = thirdDayDetail();
        detail.findViewById(R.id.ll_btn_finish).performClick();
        idle();
        WMApplication.getInstance().getDaoSession().clear();
        Plan done = WMApplication.getInstance().getDaoSession().getPlanEntityDao().queryBuilder()
                .where(PlanEntityDao.Properties.Content.eq("Run"), PlanEntityDao.Properties.Done.eq(true)).unique();
        // A to-do finished on its detail screen is stored with repeat type 0.
        assertEquals(0, done.getRepeatType());
    }

    @Test
    public void theEleventhOpenTodoOfAFreeAccountOpensTheVipScreen() throws Exception {
        TodoMainActivity page = openTodoPage();
        // Starts from however many to-dos are already shown and fills up to 10.
        for (int i = shown(page).size(); i < 10; i++) typeInline(page, "Task " + i);
        assertEquals(10, shown(page).size());
        EditText input = list(page).findViewById(R.id.et_input);
        input.setText("One too many");
        // Typing the eleventh, before any submit, already starts the VIP screen.
        assertEquals(PlanVipActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        idle();
        assertNull(plan("One too many"));
    }

    @Test
    public void theListsScreenOpensAListAndDeletesOne() throws Exception {
        TodoMainActivity page = openTodoPage();
        Activity lists = tap(page.findViewById(R.id.ib_setting));
        Activity create = tap(lists.findViewById(R.id.ct_new_cate));
        ((EditText) create.findViewById(R.id.et_cate)).setText("Work");
        // Here btn_delete is the create screen's confirm button: the "Work" list appears after the
        // click.
        create.findViewById(R.id.btn_delete).performClick();
        idle();
        View work = rowWith(lists.findViewById(R.id.recycler), R.id.cate_txt, "Work");
        Activity workList = tap(work.findViewById(R.id.content_layout));
        assertEquals("Work", ((TextView) workList.findViewById(R.id.title)).getText().toString());
        // the list's add button: a to-do's rows, with a time, a reminder and a repeat picked
        Activity add = tap(workList.findViewById(R.id.add_plan));
        add.findViewById(R.id.cs_date).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // Wheels 3 and 4 are set to 15 and 0, and the second button in the dialog confirms. That
        // gives 15:00, as the rows show below.
        AppStart.drag(picker, 3, 15);
        AppStart.drag(picker, 4, 0);
        AppStart.views(picker.getWindow().getDecorView(), Button.class).get(1).performClick();
        rowWith(laidOut((RecyclerView) tap(add.findViewById(R.id.cs_alert)).findViewById(R.id.rv_list)), R.id.title, "准时").performClick();
        pickRepeat(add, "每天");
        assertEquals(Arrays.asList("日期", today() + " 15:00", "提醒", "准时", "重复", "每天"), settingRows(add));
        // On a list's add screen, the right-hand action reads "确定".
        assertEquals("确定", ((TextView) add.findViewById(R.id.tv_right)).getText().toString());

        // Opens the row's actions before deleting. delete_all in the dialog that follows removes
        // the list.
        work.findViewById(R.id.action_wrap).performClick();
        work.findViewById(R.id.action_delete).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_all).performClick();
        idle();
        assertEquals(0, WMApplication.getInstance().getDaoSession().getPlanCategoryDao().queryBuilder()
                .where(PlanCategoryDao.Properties.Name.eq("Work")).count());
    }

    @Test
    public void aListRenamedOnItsEditScreenAfterARotationIsSaved() throws Exception {
        TodoMainActivity page = openTodoPage();
        Activity lists = tap(page.findViewById(R.id.ib_setting));
        Activity create = tap(lists.findViewById(R.id.ct_new_cate));
        ((EditText) create.findViewById(R.id.et_cate)).setText("Work");
        create.findViewById(R.id.btn_delete).performClick();
        idle();
        rowWith(lists.findViewById(R.id.recycler), R.id.cate_txt, "Work").findViewById(R.id.action_edit).performClick();
        ActivityController<PlanEditCategoryActivity> shown = Robolectric.buildActivity(PlanEditCategoryActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().visible();
        idle();
        // The edit screen is re-created before the new name is typed, and saving must still
        // replace "Work" with "Office".
        PlanEditCategoryActivity edit = shown.recreate().get();
        idle();
        ((EditText) edit.findViewById(R.id.et_cate)).setText("Office");
        save(edit);
        PlanCategoryDao categories = WMApplication.getInstance().getDaoSession().getPlanCategoryDao();
        assertEquals(1, categories.queryBuilder().where(PlanCategoryDao.Properties.Name.eq("Office")).count());
        assertEquals(0, categories.queryBuilder().where(PlanCategoryDao.Properties.Name.eq("Work")).count());
    }

    @Test
    public void aListsAddScreenRotatedBeforeSavingStillClosesOnSave() throws Exception {
        TodoMainActivity page = openTodoPage();
        Activity lists = tap(page.findViewById(R.id.ib_setting));
        Activity next = tap(rowWith(lists.findViewById(R.id.recycler), R.id.cate_txt, "下一步").findViewById(R.id.content_layout));
        next.findViewById(R.id.add_plan).performClick();
        ActivityController<PlanDetailActivity> shown = Robolectric.buildActivity(PlanDetailActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().visible();
        idle();
        PlanDetailActivity add = shown.recreate().get();
        idle();
        // what its editor reports once a plan is saved; opened without preview, the screen closes
        add.onPlanSaved(1L);
        assertTrue(add.isFinishing());
    }

    @Test
    public void aDailyTodoAddedOnAListsAddScreenBegunTwoDaysAgoRepeatsOnThePage() throws Exception {
        TodoMainActivity page = openTodoPage();
        Activity lists = tap(page.findViewById(R.id.ib_setting));
        Activity next = tap(rowWith(lists.findViewById(R.id.recycler), R.id.cate_txt, "下一步").findViewById(R.id.content_layout));
        Activity add = tap(next.findViewById(R.id.add_plan));
        ((EditText) add.findViewById(R.id.et_content)).setText("Stretch");
        add.findViewById(R.id.cs_date).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        Calendar begun = Calendar.getInstance();
        begun.add(Calendar.DATE, -2);
        WheelView years = AppStart.views(picker.getWindow().getDecorView(), WheelView.class).get(0);
        // The offset from the current item is the difference in years, so two days ago still lands
        // on the right year across New Year.
        AppStart.drag(picker, 0, years.getCurrentItem() + begun.get(Calendar.YEAR) - Calendar.getInstance().get(Calendar.YEAR));
        AppStart.drag(picker, 1, begun.get(Calendar.MONTH));
        // The month wheel's index is the 0-based Calendar.MONTH, and the day index is the day of
        // the month minus 1.
        AppStart.drag(picker, 2, begun.get(Calendar.DAY_OF_MONTH) - 1);
        AppStart.drag(picker, 3, 0);
        AppStart.drag(picker, 4, 0);
        AppStart.views(picker.getWindow().getDecorView(), Button.class).get(1).performClick();
        pickRepeat(add, "每天");
        save(add);
        // opened again, the page makes a repeat each day after the day before yesterday's, up to tomorrow's
        TodoMainActivity again = reopenTodoPage();
        // Waits until three "Stretch" to-dos are shown.
        AppStart.waitFor(() -> shown(again).stream().filter("Stretch"::equals).count() == 3);
    }

    @Test
    public void theCommonTaskScreenListsTheDailyTasksAndAddsOne() throws Exception {
        TodoMainActivity page = openTodoPage();
        Activity daily = tap(page.findViewById(R.id.tv_common_task));
        RecyclerView rows = laidOut((RecyclerView) daily.findViewById(R.id.recycler));
        // The common-task screen lists 20 entries.
        assertEquals(20, rows.getAdapter().getItemCount());
        TextView first = rows.getChildAt(1).findViewById(R.id.tv_title);
        String name = first.getText().toString();
        // Tapping the row at child index 1 adds that task, closes the screen, and the page then
        // lists the task.
        rows.getChildAt(1).performClick();
        idle();
        assertTrue(daily.isFinishing());
        assertTrue(shown(page).contains(name));
    }
}
