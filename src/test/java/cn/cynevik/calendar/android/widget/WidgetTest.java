package cn.cynevik.calendar.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.cynevik.assistant.android.main.AppStart;
import cn.cynevik.assistant.android.main.MainActivity;
import cn.cynevik.assistant.android.main.tab.HomeTabId;
import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.plan.activity.PlanDetailActivity2;
import cn.cynevik.calendar.android.reminder.activity.ReminderDetailActivity;
import cn.cynevik.calendar.android.reminder.fragment.ReminderTabFragment;
import cn.cynevik.calendar.android.schedule.ScheduleJobsTest;
import cn.cynevik.calendar.android.subscription.SubscriptionHomeTest;
import cn.cynevik.calendar.android.widget.activity.WMCalendarSchConfigurationActivity;

import com.bigkoo.pickerview.lib.WheelView;

import java.util.Calendar;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Widgets placed on a home screen (WidgetHost) after the user's own items were made in the app. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    @Rule
    public final AppStart app = new AppStart();
    /**
     * JUnit makes a new test instance for every method, so each test gets its own host.
     */
    private final WidgetHost host = new WidgetHost();

    @Test
    public void calendarWidgetsShowTheDayAndTheNextScheduleInTheStyleItsConfigurationStores() throws Exception {
        MainActivity main = app.toMain();
        // The widget is placed before the schedule is added, so drawing the new schedule depends
        // on the later broadcast.
        int sch = host.place(WMCalendarSchAppWidgetProvider.class, R.layout.wm_appwidget_calendar_sch_light);
        main.findViewById(R.id.add_schedule).performClick();
        Activity add = app.next();
        ((EditText) add.findViewById(R.id.et_title)).setText("Dentist");
        // an hour from now: the add screen's default start (this full hour) is past before half past
        Calendar start = Calendar.getInstance();
        // At 10:40, for example, the start becomes 11:40.
        start.add(Calendar.HOUR_OF_DAY, 1);
        ScheduleJobsTest.start(add, start);
        add.findViewById(R.id.tv_right).performClick();
        // The screen finishing marks the save as done before the broadcasts are delivered.
        AppStart.waitFor(add::isFinishing);
        // Only broadcasts addressed to this provider are handled, so no other provider draws over
        // the result.
        host.deliver(WMCalendarSchAppWidgetProvider.class);
        assertEquals("Dentist", text(host.view(sch), R.id.tv_schedule_title));
        int day = host.place(WMCalendarAppWidgetProvider.class, R.layout.wm_appwidget_calendar_light);
        // The widget must show the day of the month unpadded, 5 and not 05, because the expected
        // string is built with "" +.
        assertEquals("" + Calendar.getInstance().get(Calendar.DAY_OF_MONTH), text(host.view(day), R.id.tv_widget_day));

        // placing a widget with a configuration activity opens it, as the launcher does
        Activity config = app.open(new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, sch)
                .setClass(main, WMCalendarSchConfigurationActivity.class));
        config.findViewById(R.id.rb_style_dark).performClick();
        // The configuration screen stores the dark style when it is confirmed.
        config.findViewById(R.id.tv_confirm).performClick();
        WidgetHost.settle();
        // Robolectric hands an explicit APPWIDGET_UPDATE to every provider with that filter: the provider's own update last
        new WMCalendarSchAppWidgetProvider().onUpdate(main, AppWidgetManager.getInstance(main), new int[] {sch});
        WidgetHost.settle();
        // The layout id of the last views shows that the stored dark style was used.
        assertEquals(R.layout.wm_appwidget_calendar_sch_dark, host.views(sch).getLayoutId());
    }

    @Test
    public void todoWidgetsListTheDefaultListsTodosAndARowOpensIt() throws Exception {
        app.toMain();
        int todo = host.place(WMTodoAppWidgetProvider.class, R.layout.wm_appwidget_todo);
        for (String name : new String[] {"Buy milk", "Call mum"}) {
            // host.view rebuilds the host view from the last views each time, so the add button
            // comes from what the widget currently shows.
            host.view(todo).findViewById(R.id.iv_todo_add).performClick();
            Activity add = app.next();
            ((EditText) add.findViewById(R.id.et_input)).setText(name);
            add.findViewById(R.id.tv_ok).performClick();
            AppStart.waitFor(add::isFinishing);
        }
        WidgetHost.settle();
        // rows fills the list from the factory of the service named by its adapter, as a launcher
        // would.
        ListView rows = host.rows(host.view(todo), R.id.lv_todo);
        List<String> titles = WidgetHost.texts(rows, R.id.tvTitle);
        assertTrue(titles.toString(), titles.containsAll(List.of("Buy milk", "Call mum")));
        int grade4 = host.place(WMTodoGrade4AppWidgetProvider.class, R.layout.wm_app_widget_grade4);
        List<String> grade1 = WidgetHost.texts(host.rows(host.view(grade4), R.id.wm_appwidget_lv_grade_1), R.id.tv_title);
        assertTrue(grade1.toString(), grade1.containsAll(List.of("Buy milk", "Call mum")));

        // The row's index is taken from the titles, so the tap lands on Call mum whatever the
        // order of the rows.
        WidgetHost.tap(app, rows.getChildAt(titles.indexOf("Call mum")).findViewById(R.id.itemLayout));
        Activity detail = app.next();
        assertEquals(PlanDetailActivity2.class, detail.getClass());

        host.view(todo).findViewById(R.id.tv_todo_category).performClick();
        RecyclerView lists = ((Activity) app.next()).findViewById(R.id.rv_picker_list);
        // The picker is expected to list four lists, and the wait polls until that many children
        // are laid out.
        AppStart.waitFor(() -> lists.getChildCount() == 4);
    }

    @Test
    public void aScheduleQuickCreatedFromTheTodoWidgetShowsTodayAtItsTime() throws Exception {
        MainActivity main = app.toMain();
        int todo = host.place(WMTodoAppWidgetProvider.class, R.layout.wm_appwidget_todo);
        host.view(todo).findViewById(R.id.iv_todo_add).performClick();
        Activity quick = app.next();
        quick.findViewById(R.id.tv_type).performClick();
        // The type chooser opens as a popup window, and its schedule item switches the quick add
        // to a schedule.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.item_schedule).performClick();
        ((EditText) quick.findViewById(R.id.et_input)).setText("Lunch with Amy 18点");
        // Idling runs the main-thread work caused by the text change before OK is tapped.
        ShadowLooper.idleMainLooper();
        quick.findViewById(R.id.tv_ok).performClick();
        AppStart.waitFor(quick::isFinishing);
        List<String> today = ScheduleJobsTest.today(main);
        // The row is expected to read 18:00-19:00, an hour from the 18点 in the input, with the
        // whole input kept as the title.
        assertTrue(today.toString(), today.containsAll(List.of("18:00-19:00", "Lunch with Amy 18点")));
    }

    @Test
    public void reminderWidgetsShowTheRemindersTheCardsTheirChosenOneAndARowOpensIt() throws Exception {
        MainActivity main = app.toMain();
        AppStart.tapTab(main, HomeTabId.REMINDER);
        View tab = shown(main, ReminderTabFragment.class).requireView();
        int list = host.place(WMReminder2AppWidgetProvider.class, R.layout.wm_appwidget_reminder2);
        // The first views are kept so that assertNotSame can show that the widget was redrawn
        // after the reminders were added.
        RemoteViews placed = host.views(list);
        for (String title : new String[] {"Party", "Exam"}) {
            tab.findViewById(R.id.iv_right).performClick();
            ((Activity) app.next()).findViewById(R.id.cl_add).performClick();
            Activity add = app.next();
            ((EditText) add.findViewById(R.id.reminder_content_tv)).setText(title);
            if (title.equals("Party")) {
                // Only Party is made lunar and has its date changed; Exam keeps the defaults.
                add.findViewById(R.id.lunar_switch).performClick();
                add.findViewById(R.id.reminder_date_tv).performClick();
                Dialog picker = ShadowDialog.getLatestDialog();
                // The first wheel of the picker is dragged one item on from its current item.
                AppStart.drag(picker, 0, AppStart.views(picker.getWindow().getDecorView(), WheelView.class).get(0).getCurrentItem() + 1);
                // The OK button is found by its text from R.string.ok among all the picker's
                // buttons.
                for (Button v : AppStart.views(picker.getWindow().getDecorView(), Button.class)) if (add.getString(R.string.ok).contentEquals(v.getText())) v.performClick();
            }
            add.findViewById(R.id.tv_right).performClick();
            AppStart.waitFor(add::isFinishing);
        }
        WidgetHost.settle();
        assertNotSame(placed, host.views(list));
        ListView rows = host.rows(host.view(list), R.id.lv_widget_list);
        assertTrue(WidgetHost.texts(rows, R.id.tv_title).containsAll(List.of("Party", "Exam")));
        // Party, lunar and a year on, counts its days as the reminder tab does
        String days = WidgetHost.texts(rows, R.id.r_due_time).get(WidgetHost.texts(rows, R.id.tv_title).indexOf("Party"));
        // texts joins the tab's texts one per line, so the tab must show Party还有, the same days
        // and 天 as consecutive texts.
        assertTrue(days, SubscriptionHomeTest.texts(tab).contains("Party还有\n" + days + "天"));
        WidgetHost.tap(app, rows.getChildAt(0).findViewById(R.id.r_title_layout));
        assertEquals(ReminderDetailActivity.class, ((Activity) app.next()).getClass());

        // Each pair holds a selector for the provider, 0 for WMReminderCardAppWidgetProvider and 1
        // for the small one, and the layout it is placed with.
        int[][] cards = {{0, R.layout.wm_widget_reminder_card}, {1, R.layout.wm_appwidget_reminder_card}};
        for (int[] card : cards) {
            int id = host.place(card[0] == 0 ? WMReminderCardAppWidgetProvider.class : WMReminderCardSmallAppWidgetProvider.class, card[1]);
            host.view(id).findViewById(R.id.button_action).performClick();
            Activity config = app.next();
            config.findViewById(R.id.tv_remind_entity_selector).performClick();
            RecyclerView picks = ShadowDialog.getLatestDialog().findViewById(R.id.rv_picker_list);
            // The wait polls until the picker's list has at least one row to pick.
            AppStart.waitFor(() -> picks.getChildCount() > 0);
            picks.getChildAt(0).performClick();
            config.findViewById(R.id.tv_confirm).performClick();
            WidgetHost.settle();
            String shown = text(host.view(id), R.id.tv_title);
            // The first row of the picker may be either reminder, so both titles are accepted.
            assertTrue(shown, List.of("Party", "Exam").contains(shown));
        }
    }

    private static Fragment shown(MainActivity main, Class<? extends Fragment> type) {
        // Only the activity's top-level fragments are searched, unlike SubscriptionHomeTest.find,
        // which also searches nested ones.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f;
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }
}
