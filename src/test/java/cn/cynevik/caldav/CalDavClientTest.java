/*
 * Runs the CalDAV client against a live server and skips every test when no server URL is found.
 * Each test gets its own calendar collection, created by MKCALENDAR under a random path in setUp
 * and deleted in tearDown, and a client built under a random name. The static helpers talk to the
 * server directly over HTTP as the caltest user. That lets the tests write or delete events behind
 * the client's back, then check what a sync brings down, pushes up or removes.
 */
package cn.cynevik.caldav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import cn.cynevik.caldav.entity.CalAccount;
import cn.cynevik.caldav.entity.CalCalendar;
import cn.cynevik.caldav.entity.CalEvent;
import cn.cynevik.caldav.entity.dao.CalEventDao;
import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The CalDAV client against a real server: radicale on loopback (.ci/radicale.sh, CALDAV_TEST_URL). */
@RunWith(RobolectricTestRunner.class)
public class CalDavClientTest {
    private static final OkHttpClient HTTP = new OkHttpClient();
    private String server;
    private String calendarUrl;
    private CalDavClient client;

    @Before
    public void setUp() throws Exception {
        server = serverUrl();
        Assume.assumeTrue("no CalDAV server", server != null);
        // A random UUID per test keeps collections apart, even when runs overlap or an earlier
        // tearDown failed.
        calendarUrl = server + "caltest/" + UUID.randomUUID() + "/";
        call("MKCALENDAR", calendarUrl, "<c:mkcalendar xmlns:d=\"DAV:\" xmlns:c=\"urn:ietf:params:xml:ns:caldav\">"
                + "<d:set><d:prop><d:displayname>Work</d:displayname></d:prop></d:set></c:mkcalendar>", "application/xml");
        // Gives each test's client a name no earlier test used.
        client = new CalDavClient.Builder(RuntimeEnvironment.getApplication(), "caldav_test_" + UUID.randomUUID()).build();
    }

    @After
    public void tearDown() throws Exception {
        // calendarUrl stays null when the assumption skipped the test, so nothing is deleted in
        // that case.
        if (calendarUrl != null) call("DELETE", calendarUrl, null, null);
    }

    @Test
    public void bindsPushesAndPullsChanges() throws Exception {
        CalAccount account = account("caltest123");
        ScheduleSyncStore bound = client.bind(account);
        // Binding discovers the principal, which for this user ends in /caltest/. It also saves
        // the account where accountManager can find it by user and server.
        assertTrue(account.getPrincipal().endsWith("/caltest/"));
        assertNotNull(client.accountManager().findAccount("caltest", server));
        CalCalendar work = null;
        // bind returns the calendars it found. The one whose href is this test's collection must
        // carry the display name set by MKCALENDAR.
        for (CalCalendar c : bound.calendars) if (c.getHref().equals(calendarUrl)) work = c;
        assertEquals("Work", work.getDisplayName());

        // A local event marked added goes to the server by PUT.
        File ics = File.createTempFile("local", ".ics");
        try (FileOutputStream out = new FileOutputStream(ics)) {
            out.write(event("local-1", "DTSTART:20240301T090000Z", "Standup").getBytes(StandardCharsets.UTF_8));
        }
        // A local row pointing at an .ics file, marked modified with MODIFY_ADD, is what the sync
        // treats as a new event to PUT.
        CalEvent local = new CalEvent();
        local.setAccountId(account.getId());
        local.setAccountName("caltest");
        local.setCalendarId(work.getId());
        local.setFilePath(ics.getPath());
        local.setModified(true);
        local.setModifyAction(CalDavClient.MODIFY_ADD);
        client.getEventDao().insert(local);
        assertEquals(1, client.syncAccount(account).pushedEvents.size());
        CalEvent pushed = client.getEventDao().load(local.getId());
        // After the push the row is no longer marked modified and holds the href the server stored
        // it under, which a direct GET confirms.
        assertFalse(pushed.isModified());
        assertTrue(call("GET", pushed.getHref(), null, null).contains("SUMMARY:Standup"));

        // Events written on the server come down with their times, zone, rule and all-day flag.
        call("PUT", calendarUrl + "a.ics", event("a", "DTSTART;TZID=Asia/Shanghai:20240105T120000\r\nRRULE:FREQ=WEEKLY", "Lunch"), "text/calendar");
        // A VALUE=DATE start marks an all-day event; its text is also saved to a file on disk.
        call("PUT", calendarUrl + "b.ics", event("b", "DTSTART;VALUE=DATE:20240210", "Holiday"), "text/calendar");
        ScheduleSyncStore pulled = client.syncAccount(account);
        assertTrue(pulled.hasRemoteChanges());
        assertEquals(2, pulled.savedEvents.size());
        CalEvent lunch = byHref(calendarUrl + "a.ics");
        assertEquals(1704427200000L, lunch.getDtStart());
        assertEquals("Asia/Shanghai", lunch.getTimezone());
        assertEquals("FREQ=WEEKLY", lunch.getRrule());
        assertFalse(lunch.isAllDay());
        CalEvent holiday = byHref(calendarUrl + "b.ics");
        assertTrue(holiday.isAllDay());
        assertTrue(new File(holiday.getFilePath()).isFile());

        // Nothing changed: nothing pulled. A change updates the same row; a delete removes row and file.
        assertFalse(client.syncAccount(account).hasRemoteChanges());
        call("PUT", calendarUrl + "b.ics", event("b", "DTSTART;VALUE=DATE:20240211", "Holiday moved"), "text/calendar");
        call("DELETE", calendarUrl + "a.ics", null, null);
        ScheduleSyncStore changed = client.syncAccount(account);
        assertEquals(1, changed.savedEvents.size());
        assertEquals(1, changed.deletedEvents.size());
        // The moved holiday keeps its row id and gets the new summary. The deleted lunch loses
        // both its row and its file.
        assertEquals(holiday.getId(), byHref(calendarUrl + "b.ics").getId());
        assertEquals("Holiday moved", byHref(calendarUrl + "b.ics").getSummary());
        assertNull(byHref(calendarUrl + "a.ics"));
        assertFalse(new File(lunch.getFilePath()).exists());
        // Two rows remain in this calendar: the pushed local event and the holiday.
        assertEquals(2, client.getEventDao().queryBuilder().where(CalEventDao.Properties.CalendarId.eq(work.getId())).count());

        // The event the user deletes goes from the server too; unbinding drops the local rows only.
        assertTrue(client.deleteRemoteEvent(byHref(calendarUrl + "b.ics")));
        // status is used here because call would fail the test on a non-2xx code, and the expected
        // result is 404.
        assertEquals(404, status("GET", calendarUrl + "b.ics"));
        // Deleting the account removes it and every local event row. The server collection stays
        // until tearDown.
        client.deleteAccount(account);
        assertNull(client.accountManager().findAccount("caltest", server));
        assertEquals(0, client.getEventDao().count());
    }

    @Test
    public void refusesWrongPasswordUnboundAndDoubleBinds() throws Exception {
        try {
            // A wrong password makes bind throw AuthException; reaching fail() means the password
            // was accepted.
            client.bind(account("wrong"));
            fail();
        } catch (AuthException expected) {
        }
        List<Exception> rejected = new ArrayList<>();
        // Syncing an account before it is bound is rejected with NotBoundException through
        // onSyncRejected.
        client.sync(account("caltest123"), new CalDavClient.SyncListener() {
            @Override
            public void onSyncRejected(CalAccount a, Exception e) {
                rejected.add(e);
            }
        });
        client.bind(account("caltest123"));
        // Adding the already bound account again is rejected with RejectedException.
        client.addAccount(account("caltest123"), new CalDavClient.BindCallback() {
            public void onBindPrepare(CalAccount a) { }
            public void onBindStart(CalAccount a) { }
            public void onBindSuccess(CalAccount a, long length, ScheduleSyncStore s) { }
            public void onBindFailed(CalAccount a, Exception e) { }
            public void onBindRejected(CalAccount a, Exception e) {
                rejected.add(e);
            }
        });
        // Idling the main looper runs any callbacks posted there before the list is read. The
        // index checks expect the sync rejection to be recorded first.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(rejected.get(0) instanceof NotBoundException);
        assertTrue(rejected.get(1) instanceof RejectedException);
        // updatePassword changes the stored password for the account matching this user and
        // server.
        assertTrue(client.accountManager().updatePassword("caltest", server, "new"));
        assertEquals("new", client.accountManager().findAccount("caltest", server).getPassword());
    }

    private CalEvent byHref(String href) {
        // unique() gives null when no row has the href, which the delete checks rely on.
        return client.getEventDao().queryBuilder().where(CalEventDao.Properties.Href.eq(href)).unique();
    }

    private CalAccount account(String password) {
        CalAccount a = new CalAccount();
        a.setAccount("caltest");
        a.setPassword(password);
        a.setServer(server);
        return a;
    }

    private static String event(String uid, String start, String summary) {
        // Lines end in CRLF, as iCalendar requires. start is inserted as a whole line, so a caller
        // can add further lines, such as RRULE, after a CRLF inside it.
        return "BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//test//EN\r\nBEGIN:VEVENT\r\nUID:" + uid
                + "\r\nDTSTAMP:20240101T000000Z\r\n" + start + "\r\nSUMMARY:" + summary + "\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n";
    }

    /**
     * Sends a request as caltest, fails the test unless the status is 2xx, and returns the
     * response body.
     */
    public static String call(String method, String url, String body, String type) throws Exception {
        try (Response r = send(method, url, body, type)) {
            assertTrue(method + " " + url + " " + r.code(), r.isSuccessful());
            return r.body().string();
        }
    }

    private static int status(String method, String url) throws Exception {
        try (Response r = send(method, url, null, null)) {
            return r.code();
        }
    }

    private static Response send(String method, String url, String body, String type) throws Exception {
        // A null body sends no request body, as the GET and DELETE calls do. The type gets a UTF-8
        // charset appended.
        RequestBody rb = body == null ? null : RequestBody.create(MediaType.get(type + "; charset=utf-8"), body);
        // Always authenticates as caltest with its real password, whatever password the account
        // under test holds.
        return HTTP.newCall(new Request.Builder().url(url).method(method, rb)
                .header("Authorization", Credentials.basic("caltest", "caltest123")).build()).execute();
    }

    /** CALDAV_TEST_URL, else the URL .ci/radicale.sh prints when radicale is installed, else null. */
    public static String serverUrl() throws Exception {
        String url = System.getenv("CALDAV_TEST_URL");
        if (url != null && !url.isEmpty()) return url;
        if (!new File("/usr/bin/radicale").exists()) return null;
        // The script's stderr goes to the test's own stderr. Its trimmed stdout is taken as the
        // URL, and a non-zero exit or empty output gives null, which skips the tests.
        Process p = new ProcessBuilder(".ci/radicale.sh").redirectError(ProcessBuilder.Redirect.INHERIT).start();
        try (InputStream in = p.getInputStream()) {
            String out = new String(readAll(in), StandardCharsets.UTF_8).trim();
            return p.waitFor() == 0 && !out.isEmpty() ? out : null;
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // read returns -1 at end of stream, which ends the loop.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
