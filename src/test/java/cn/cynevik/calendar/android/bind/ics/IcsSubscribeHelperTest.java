/*
 * Runs IcsSubscribeHelper against a loopback HTTP server and a real app database, recording every
 * listener callback as a string in seen. The server answers by path: /missing gives 404, paths
 * ending in .ics give the feed with an ETag from its hash, others an HTML page, and a matching
 * If-None-Match gives 304 and bumps notModified. Each call is followed by settle, which runs the
 * main looper until the expected number of callbacks has arrived and then checks their exact
 * order.
 */
package cn.cynevik.calendar.android.bind.ics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import cn.cynevik.caldav.NetworkException;
import cn.cynevik.calendar.android.dao.DaoMaster;
import cn.cynevik.calendar.android.dao.DaoSession;
import cn.cynevik.calendar.android.dao.DatabaseHelper;
import okhttp3.OkHttpClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ICS subscriptions against a loopback HTTP server serving src/test/resources/ics/holidays.ics. */
@RunWith(RobolectricTestRunner.class)
public class IcsSubscribeHelperTest {
    private HttpServer server;
    private DatabaseHelper db;
    private String base;
    /**
     * Read on the server thread and replaced by the test to make the feed change.
     */
    private volatile String feed;
    private volatile int notModified;
    private IcsSubscribeHelper helper;
    private SubscribeIcsCalendarRepository repository;
    /**
     * Callback names in arrival order; settle empties it after each check.
     */
    private final List<String> seen = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        try (InputStream in = getClass().getResourceAsStream("/ics/holidays.ics")) {
            feed = new String(in.readAllBytes(), "UTF-8");
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // The ETag follows the feed text, so changing the feed makes the next sync get 200
            // instead of 304.
            String etag = "\"" + feed.hashCode() + "\"";
            boolean ics = ex.getRequestURI().getPath().endsWith(".ics");
            byte[] body = (ics ? feed : "<html>not a calendar</html>").getBytes("UTF-8");
            // Checked first, so /missing.ics answers 404 even though it ends in .ics.
            if (ex.getRequestURI().getPath().startsWith("/missing")) {
                ex.sendResponseHeaders(404, -1);
            } else if (etag.equals(ex.getRequestHeaders().getFirst("If-None-Match"))) {
                notModified++;
                ex.sendResponseHeaders(304, -1);
            } else {
                ex.getResponseHeaders().add("ETag", etag);
                // The ETag header goes out with the 200 so the helper can send it back as
                // If-None-Match.
                ex.sendResponseHeaders(200, body.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(body);
                }
            }
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Opens the app database file wm_cal.db and gives the same session to the helper and the
        // repository, so the test sees what the helper stores.
        db = new DatabaseHelper(RuntimeEnvironment.getApplication(), "wm_cal.db");
        DaoSession session = new DaoMaster(db.getWritableDatabase()).newSession();
        helper = new IcsSubscribeHelper(new OkHttpClient(), session);
        repository = new SubscribeIcsCalendarRepository(session.getSubscribeIcsCalendarDao());
    }

    @After
    public void tearDown() {
        server.stop(0);
        db.close();
    }

    @Test
    public void subscribesParsesAndResyncsOnlyChangedFeeds() throws Exception {
        SubscribeIcsCalendar calendar = calendar(base + "/holidays.ics");
        helper.subscribe(calendar, listener());
        settle(new String[]{"start", "complete", "end"});
        SubscribeIcsCalendar stored = repository.findByUrl(calendar.getUrl());
        assertEquals("Holidays", stored.getName());
        List<SubscribeIcsCalendarEvent> events = repository.loadEvents(stored);
        assertEquals(2, events.size());
        assertTrue(events.get(0).isAllDay());
        // The first event is all-day: end minus start is 86400000 ms, one day.
        assertEquals(1704067200000L, events.get(0).getStartTime());
        assertEquals(1704153600000L, events.get(0).getEndTime());
        SubscribeIcsCalendarEvent gala = events.get(1);
        assertFalse(gala.isAllDay());
        assertEquals(1707566400000L, gala.getStartTime());
        // The timed event lasts 7200000 ms, two hours, and keeps its zone, rule and source URL.
        assertEquals(1707566400000L + 7200000L, gala.getEndTime());
        assertEquals("Asia/Shanghai", gala.getTimeZone());
        assertEquals("FREQ=YEARLY", gala.getRrule());
        assertEquals(calendar.getUrl(), gala.getUrl());

        // An unchanged feed answers 304 and keeps the file; a changed one replaces it.
        helper.sync(stored, syncListener());
        settle(new String[]{"sync-start", "sync-complete", "sync-end"});
        // The first sync sends the stored ETag back, gets 304 and keeps the two events.
        assertEquals(1, notModified);
        assertEquals(2, repository.loadEvents(repository.findByUrl(calendar.getUrl())).size());
        // A new event h3 is inserted before h2, changing the text, its hash and so the ETag.
        feed = feed.replace("BEGIN:VEVENT\r\nUID:h2", "BEGIN:VEVENT\r\nUID:h3\r\nDTSTAMP:20240101T000000Z\r\nDTSTART:20240301T000000Z\r\nSUMMARY:X\r\nEND:VEVENT\r\nBEGIN:VEVENT\r\nUID:h2");
        helper.sync(stored, syncListener());
        settle(new String[]{"sync-start", "sync-complete", "sync-end"});
        assertEquals(3, repository.loadEvents(repository.findByUrl(calendar.getUrl())).size());

        helper.removeCalendar(stored);
        assertNull(repository.findByUrl(calendar.getUrl()));
        // Removing also leaves no file at the calendar's getFilePath.
        assertFalse(new java.io.File(stored.getFilePath()).exists());
    }

    @Test
    public void refusesDuplicatesUnknownCalendarsAndNonCalendarData() throws Exception {
        helper.subscribe(calendar(base + "/page.html"), listener());
        // An HTML body fails as a format error, still framed by start and end.
        settle(new String[]{"start", "failed UnsupportedFormatException", "end"});
        helper.subscribe(calendar(base + "/missing.ics"), listener());
        settle(new String[]{"start", "failed NetworkException 404", "end"});
        assertNull(repository.findByUrl(base + "/page.html"));

        helper.sync(calendar(base + "/holidays.ics"), syncListener());
        // Syncing a calendar never subscribed is rejected with that single callback, with no start
        // or end.
        settle(new String[]{"sync-rejected CalendarNotBoundException"});
        helper.subscribe(calendar(base + "/holidays.ics"), listener());
        settle(new String[]{"start", "complete", "end"});
        helper.subscribe(calendar(base + "/holidays.ics"), listener());
        // A second subscribe of a bound URL is rejected outright, with no start or end.
        settle(new String[]{"rejected AlreadyBoundException"});
    }

    private static SubscribeIcsCalendar calendar(String url) {
        SubscribeIcsCalendar c = new SubscribeIcsCalendar();
        c.setUrl(url);
        return c;
    }

    private void settle(String[] expected) throws Exception {
        // Polls up to 200 times, 10 ms apart, until seen has as many entries as expected.
        for (int i = 0; i < 200 && seen.size() < expected.length; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Exact match: missing or reordered callbacks fail the test.
        assertEquals(java.util.Arrays.asList(expected), seen);
        seen.clear();
    }

    private static String name(Exception e) {
        // A NetworkException adds its code, for example "NetworkException 404".
        return e.getClass().getSimpleName() + (e instanceof NetworkException ? " " + ((NetworkException) e).getCode() : "");
    }

    private IcsSubscribeHelper.SubscribeListener listener() {
        return new IcsSubscribeHelper.SubscribeListener() {
            public void onBindStart(SubscribeIcsCalendar c) { seen.add("start"); }
            public void onBindComplete(SubscribeIcsCalendar c) { seen.add("complete"); }
            public void onBindFailed(SubscribeIcsCalendar c, Exception e) { seen.add("failed " + name(e)); }
            public void onBindRejected(SubscribeIcsCalendar c, Exception e) { seen.add("rejected " + name(e)); }
            public void onBindEnd(SubscribeIcsCalendar c) { seen.add("end"); }
        };
    }

    private IcsSubscribeHelper.IcsSyncListener syncListener() {
        return new IcsSubscribeHelper.IcsSyncListener() {
            public void onSyncStart(SubscribeIcsCalendar c) { seen.add("sync-start"); }
            public void onSyncComplete(SubscribeIcsCalendar c) { seen.add("sync-complete"); }
            public void onSyncFailed(SubscribeIcsCalendar c, Exception e) { seen.add("sync-failed " + name(e)); }
            public void onSyncRejected(SubscribeIcsCalendar c, Exception e) { seen.add("sync-rejected " + name(e)); }
            public void onSyncEnd(SubscribeIcsCalendar c) { seen.add("sync-end"); }
        };
    }
}
