package cn.cynevik.calendar.android.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.cynevik.assistant.android.main.AppStart;
import cn.cynevik.assistant.android.main.MainActivity;
import cn.cynevik.assistant.android.main.tab.HomeTabId;
import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.schedule.activity.AndroidScheduleDetailActivity;
import cn.cynevik.calendar.android.schedule.activity.SubscribeCalendarScheduleDetailActivity;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * A phone-calendar event (the phone calendar switched on in the settings) and an event of a subscribed
 * .ics feed show in the schedule list and open their own screens.
 */
@RunWith(RobolectricTestRunner.class)
public class SourceSchedulesTest {
    @Rule public final AppStart app = new AppStart();

    /** The phone's calendar provider as far as the app uses it: inserted events, their instances by range. */
    public static class PhoneCalendar extends ContentProvider {
        private final List<ContentValues> events = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public Uri insert(Uri uri, ContentValues values) {
            events.add(values);
            return Uri.withAppendedPath(uri, String.valueOf(events.size()));
        }
        @Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            List<String> path = uri.getPathSegments(); // instances/when/<begin>/<end>
            long begin = Long.parseLong(path.get(2)), end = Long.parseLong(path.get(3));
            MatrixCursor cursor = new MatrixCursor(columns);
            for (int i = 0; i < events.size(); i++) {
                ContentValues e = events.get(i);
                if (e.getAsLong(CalendarContract.Events.DTSTART) > end || e.getAsLong(CalendarContract.Events.DTEND) < begin) continue;
                Object[] row = new Object[columns.length];
                for (int c = 0; c < columns.length; c++) {
                    row[c] = columns[c].equals(CalendarContract.Instances.EVENT_ID) ? (Object) (i + 1L)
                            : columns[c].equals(CalendarContract.Instances.BEGIN) ? e.get(CalendarContract.Events.DTSTART)
                            : columns[c].equals(CalendarContract.Instances.END) ? e.get(CalendarContract.Events.DTEND) : e.get(columns[c]);
                }
                cursor.addRow(row);
            }
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** The clickable row that shows the text, or null. */
    private static View row(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            View row = root;
            while (!row.hasOnClickListeners() && row.getParent() instanceof View) row = (View) row.getParent();
            return row;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = row(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void phoneAndFeedEventsShowInTheScheduleListAndOpenTheirScreens() throws Exception {
        ProviderInfo info = new ProviderInfo();
        info.authority = CalendarContract.AUTHORITY;
        Robolectric.buildContentProvider(PhoneCalendar.class).create(info);
        Calendar ten = Calendar.getInstance();
        ten.set(Calendar.HOUR_OF_DAY, 10);
        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.CALENDAR_ID, 1L);
        event.put(CalendarContract.Events.TITLE, "Dentist");
        event.put(CalendarContract.Events.DTSTART, ten.getTimeInMillis());
        event.put(CalendarContract.Events.DTEND, ten.getTimeInMillis() + 3_600_000L);
        RuntimeEnvironment.getApplication().getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CALENDAR);
        SimpleDateFormat utc = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        byte[] ics = ("BEGIN:VCALENDAR\r\nVERSION:2.0\r\nBEGIN:VEVENT\r\nUID:talk\r\nSUMMARY:Team talk\r\nDTSTART:"
                + utc.format(new Date(ten.getTimeInMillis() + 7_200_000L)) + "\r\nDTEND:"
                + utc.format(new Date(ten.getTimeInMillis() + 10_800_000L)) + "\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n").getBytes(StandardCharsets.UTF_8);
        HttpServer feed = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        feed.createContext("/team.ics", x -> {
            x.sendResponseHeaders(200, ics.length);
            x.getResponseBody().write(ics);
            x.close();
        });
        feed.start();
        try {
            MainActivity main = app.toMain();
            main.findViewById(R.id.settingsButton).performClick();
            Activity settings = app.next();
            settings.findViewById(R.id.sw_show_phone_calendar).performClick();
            settings.findViewById(R.id.item_third_party_calendar).performClick();
            app.next().findViewById(R.id.tv_right).performClick();
            app.next().findViewById(R.id.item_add_ics).performClick();
            Activity add = app.next();
            ((EditText) add.findViewById(R.id.et_calendar_name)).setText("Team");
            ((EditText) add.findViewById(R.id.et_url)).setText("http://127.0.0.1:" + feed.getAddress().getPort() + "/team.ics");
            add.findViewById(R.id.tv_right).performClick();

            AppStart.tapTab(main, HomeTabId.SCHEDULE);
            View decor = main.getWindow().getDecorView();
            for (int i = 0; i < 200 && (row(decor, "Dentist") == null || row(decor, "Team talk") == null); i++) {
                Thread.sleep(25);
                ShadowLooper.idleMainLooper();
            }
            assertNotNull("the phone event in the schedule list", row(decor, "Dentist"));
            assertNotNull("the feed's event in the schedule list", row(decor, "Team talk"));
            row(decor, "Dentist").performClick();
            Activity dentist = app.next();
            assertEquals(AndroidScheduleDetailActivity.class, dentist.getClass());
            assertEquals("Dentist", ((TextView) dentist.findViewById(R.id.tv_content)).getText().toString());
            row(decor, "Team talk").performClick();
            Activity talk = app.next();
            assertEquals(SubscribeCalendarScheduleDetailActivity.class, talk.getClass());
            assertEquals("Team talk", ((TextView) talk.findViewById(R.id.tv_schedule_subscribe_detail_content)).getText().toString());
        } finally {
            feed.stop(0);
        }
    }
}
