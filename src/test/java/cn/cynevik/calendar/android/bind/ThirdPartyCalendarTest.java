/*
 * Adds third-party calendars through the app's screens and checks both the screens and the stored
 * data: a CalDAV account against the server CalDavClientTest points to, an ICS URL served by an
 * in-process loopback HTTP server, and an ICS file handed back to the file picker. The helpers
 * calendar and event build iCalendar text with CRLF line ends, which the tests write to the
 * servers or to a temp file. The fields hold what tearDown must undo and, for the ICS URL test,
 * the body the local server returns.
 */
package cn.cynevik.calendar.android.bind;

import static cn.cynevik.calendar.android.subscription.SubscriptionHomeTest.row;
import static cn.cynevik.calendar.android.subscription.SubscriptionHomeTest.textView;
import static cn.cynevik.calendar.android.subscription.SubscriptionHomeTest.texts;
import static cn.cynevik.assistant.android.main.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import cn.cynevik.assistant.android.main.AppStart;
import cn.cynevik.assistant.android.main.MainActivity;
import cn.cynevik.assistant.android.main.WMApplication;
import cn.cynevik.assistant.android.main.tab.HomeTabId;
import cn.cynevik.caldav.CalDavClientTest;
import cn.cynevik.caldav.CalDavServer;
import cn.cynevik.caldav.entity.dao.CalEventDao;
import cn.cynevik.calendar.android.R;

import cn.cynevik.calendar.android.bind.ics.SubscribeIcsCalendar;
import cn.cynevik.calendar.android.bind.ics.SubscribeIcsCalendarEvent;
import cn.cynevik.calendar.android.bind.ics.SubscribeIcsCalendarRepository;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Third-party calendars from MainActivity: sidebar settings -> 第三方日历 / 导入日历. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyCalendarTest {
    @Rule
    public final AppStart app = new AppStart();
    /**
     * Set only by the CalDAV test; tearDown deletes that collection when it is set.
     */
    private String calendarUrl;
    /**
     * Volatile because the server thread reads it while the test thread swaps it.
     */
    private volatile String feed;

    @After
    public void tearDown() throws Exception {
        // The CalDavServer.PROPERTY set in the CalDAV test is cleared here for later tests.
        System.clearProperty(CalDavServer.PROPERTY);
        if (calendarUrl != null) CalDavClientTest.call("DELETE", calendarUrl, null, null);
    }

    @Test
    public void aCalDavAccountBindsThroughItsFormSyncsAndIsListed() throws Exception {
        String server = CalDavClientTest.serverUrl();
        System.setProperty(CalDavServer.PROPERTY, server);
        // A random path gives each run its own calendar collection, so events of earlier runs are
        // not counted.
        calendarUrl = server + "caltest/" + UUID.randomUUID() + "/";
        // The collection is created and filled with two events before the app binds.
        CalDavClientTest.call("MKCALENDAR", calendarUrl, null, null);
        CalDavClientTest.call("PUT", calendarUrl + "a.ics", calendar(event("a", "20270105T120000Z", "Lunch")), "text/calendar");
        CalDavClientTest.call("PUT", calendarUrl + "b.ics", calendar(event("b", "20270106T090000Z", "Review")), "text/calendar");

        Activity form = add(app.toMain(), R.id.item_add_icloud);
        ((EditText) form.findViewById(R.id.et_calendar_name)).setText("Work");
        ((EditText) form.findViewById(R.id.et_account)).setText("caltest");
        ((EditText) form.findViewById(R.id.et_password)).setText("wrong");
        form.findViewById(R.id.tv_right).performClick();
        // A wrong password must fail with the toast before the right one is tried on the same
        // form.
        waitFor(() -> "帐号或密码错误".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) form.findViewById(R.id.et_password)).setText("caltest123");
        form.findViewById(R.id.tv_right).performClick();
        waitFor(form::isFinishing);
        Activity manager = app.next();
        waitFor(() -> texts(manager.getWindow().getDecorView()).contains("Work"));
        CalEventDao events = WMApplication.getInstance().getCaldavClient().getEventDao();
        // The LIKE pattern with a trailing % matches every event whose href starts with this run's
        // calendar URL; two means both PUT events synced.
        waitFor(() -> events.queryBuilder().where(CalEventDao.Properties.Href.like(calendarUrl + "%")).count() == 2);
    }

    @Test
    public void anIcsUrlOnLoopbackSubscribesAndSyncs() throws Exception {
        feed = calendar(event("a", "20270105T120000Z", "Lunch") + event("b", "20270106T090000Z", "Review"));
        // Port 0 lets the system choose a free port, read back below for the URL.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            // The body is read from feed on every request, so a swapped feed is served on the next
            // sync.
            byte[] body = feed.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        http.start();
        try {
            Activity form = add(app.toMain(), R.id.item_add_ics);
            ((EditText) form.findViewById(R.id.et_calendar_name)).setText("Team");
            ((EditText) form.findViewById(R.id.et_url)).setText("http://127.0.0.1:" + http.getAddress().getPort() + "/team.ics");
            form.findViewById(R.id.tv_right).performClick();
            waitFor(form::isFinishing);
            Activity manager = app.next();
            waitFor(() -> texts(manager.getWindow().getDecorView()).contains("Team"));
            assertEquals("[Lunch, Review]", summaries());

            // The feed changes; the manager's 手动同步 pulls it.
            feed = calendar(event("a", "20270105T120000Z", "Lunch") + event("c", "20270107T090000Z", "Party"));
            // The row's menu opens a popup; its 手动同步 item is found by its text.
            row(manager.getWindow().getDecorView(), "Team").findViewById(R.id.iv_menu).performClick();
            textView(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "手动同步").performClick();
            // Review is gone and Party added, so the sync replaced the stored events rather than
            // adding to them.
            waitFor(() -> summaries().equals("[Lunch, Party]"));
        } finally {
            // Stopped even when an assertion fails, freeing the port.
            http.stop(0);
        }
    }

    @Test
    public void anIcsFileImportsTwoSchedulesShownInTheScheduleTab() throws Exception {
        DateTimeFormatter utc = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'").withZone(ZoneOffset.UTC);
        // Start times an hour and two hours from now, written in UTC basic format.
        Instant soon = Instant.now().plus(Duration.ofHours(1));
        File ics = File.createTempFile("import", ".ics");
        ics.deleteOnExit();
        Files.write(ics.toPath(), calendar(event("d", utc.format(soon), "Dentist")
                + event("e", utc.format(soon.plus(Duration.ofHours(1))), "Gym")).getBytes(StandardCharsets.UTF_8));
        MainActivity main = app.toMain();
        main.findViewById(R.id.settingsButton).performClick();
        app.next().findViewById(R.id.item_import_calendar_file).performClick();
        Activity screen = app.next();
        screen.findViewById(R.id.tv_confirm).performClick();
        // Confirming with no file picked only shows a toast.
        assertEquals("请选择文件", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.tv_select).performClick();
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        // The picker's result is delivered directly, pointing at the temp file.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(ics)));
        // no schedule category yet: the user adds one with the + button
        screen.findViewById(R.id.iv_add).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.et_input)).setText("Imported");
        add.findViewById(R.id.tv_confirm).performClick();
        waitFor(() -> texts(screen.findViewById(R.id.rv_calendar_list)).contains("Imported"));
        // Confirm now has a file and the new category, so the import runs and the screen closes.
        screen.findViewById(R.id.tv_confirm).performClick();
        waitFor(screen::isFinishing);
        assertEquals("导入成功", ShadowToast.getTextOfLatestToast());

        AppStart.tapTab(main, HomeTabId.SCHEDULE);
        View page = main.findViewById(R.id.tabContainer);
        // Both summaries appear in the schedule tab once the import lands.
        waitFor(() -> texts(page).contains("Dentist") && texts(page).contains("Gym"));
    }

    /** The summaries of the stored ICS calendar's events. */
    private static String summaries() {
        // Assumes at least one stored ICS calendar; only the first is read.
        List<SubscribeIcsCalendar> stored = WMApplication.getInstance().getDaoSession().getSubscribeIcsCalendarDao().loadAll();
        List<String> out = new ArrayList<>();
        for (SubscribeIcsCalendarEvent e : new SubscribeIcsCalendarRepository(
                WMApplication.getInstance().getDaoSession().getSubscribeIcsCalendarDao()).loadEvents(stored.get(0))) {
            out.add(e.getSummary());
        }
        return out.toString();
    }

    /** Sidebar settings -> 第三方日历 (the calendar manager) -> add -> the given add item's form. */
    private Activity add(MainActivity main, int item) {
        // Each click starts a new activity, taken in turn with app.next().
        main.findViewById(R.id.settingsButton).performClick();
        app.next().findViewById(R.id.item_third_party_calendar).performClick();
        app.next().findViewById(R.id.tv_right).performClick();
        app.next().findViewById(item).performClick();
        return app.next();
    }

    static String calendar(String events) {
        // Wraps the events in a VERSION 2.0 calendar; every line ends in CRLF.
        return "BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//test//EN\r\n" + events + "END:VCALENDAR\r\n";
    }

    static String event(String uid, String start, String summary) {
        // DTSTAMP is fixed; start must already be a UTC date-time like 20270105T120000Z.
        return "BEGIN:VEVENT\r\nUID:" + uid + "\r\nDTSTAMP:20240101T000000Z\r\nDTSTART:" + start
                + "\r\nSUMMARY:" + summary + "\r\nEND:VEVENT\r\n";
    }
}
