package cn.cynevik.calendar.android.schedule.callback;

import android.Manifest;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import cn.cynevik.calendar.android.more.settings.AppSettings;
import cn.cynevik.calendar.android.schedule.model.Schedule;

/**
 * The phone's own calendars (CalendarContract): their events as schedules of source 1, read while
 * the phone calendar is switched on in the drawer and READ_CALENDAR is granted, and deleting one.
 */
public final class EventQueryUtils {

    private static final String[] INSTANCE_COLUMNS = {
            CalendarContract.Instances.EVENT_ID, CalendarContract.Instances.CALENDAR_ID, CalendarContract.Instances.TITLE,
            CalendarContract.Instances.EVENT_LOCATION, CalendarContract.Instances.DESCRIPTION, CalendarContract.Instances.BEGIN,
            CalendarContract.Instances.END, CalendarContract.Instances.ALL_DAY, CalendarContract.Instances.RRULE};

    private EventQueryUtils() {
    }

    /** The occurrences from start to end (milliseconds), of one calendar or, with -1, of all. */
    public static List<Schedule> queryEvents(Context context, long calendarId, long start, long end) {
        List<Schedule> schedules = new ArrayList<>();
        if (!new AppSettings(context).isPhoneCalendarEnabled()
                || ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            return schedules;
        }
        Uri.Builder uri = CalendarContract.Instances.CONTENT_URI.buildUpon();
        ContentUris.appendId(uri, start);
        ContentUris.appendId(uri, end);
        String selection = calendarId < 0 ? null : CalendarContract.Instances.CALENDAR_ID + " = ?";
        String[] args = calendarId < 0 ? null : new String[]{String.valueOf(calendarId)};
        try (Cursor cursor = context.getContentResolver().query(uri.build(), INSTANCE_COLUMNS, selection, args,
                CalendarContract.Instances.BEGIN + " ASC")) {
            while (cursor != null && cursor.moveToNext()) {
                Schedule schedule = ScheduleController.newSchedule(1, cursor.getLong(1), cursor.getLong(0), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4));
                ScheduleController.addOccurrences(schedules, schedule, cursor.getLong(5), cursor.getLong(6), cursor.getInt(7) == 1,
                        null, start, end);
                if (cursor.getString(8) != null) {
                    // One occurrence of a repeating event: its times are the occurrence's.
                    schedule.setAlarmStartTime(schedule.getStartMillis());
                    schedule.setAlarmEndTime(schedule.getEndMillis());
                }
            }
        }
        return schedules;
    }

    /** Deletes the event (all its occurrences) from the phone's calendar; false when none was removed. */
    public static boolean deleteEvent(Context context, long eventId) {
        Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId);
        return context.getContentResolver().delete(uri, null, null) > 0;
    }
}
