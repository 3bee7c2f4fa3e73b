package cn.cynevik.calendar.android.calendar.event;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The events of a loaded range (schedules of every source, to-dos, reminder days, subscription
 * events) as the day and week screens read them: by day, each day's list in start order. An event
 * that spans days is listed on each day it touches.
 */
public class EventProvider {

    private final List<CalendarEvent> events;
    private final Map<String, List<CalendarEvent>> byDay = new HashMap<>();

    public EventProvider(List<CalendarEvent> events) {
        this.events = events == null ? new ArrayList<>() : events;
        Calendar calendar = Calendar.getInstance();
        for (CalendarEvent event : this.events) {
            calendar.setTimeInMillis(event.getStartTime());
            // An end at exactly midnight belongs to the day before.
            long last = Math.max(event.getStartTime(), event.getEndTime() - 1);
            // Stops after a year of days, so a broken end cannot loop for long.
            for (int i = 0; i < 366 && calendar.getTimeInMillis() <= last; i++) {
                String key = key(calendar);
                List<CalendarEvent> list = byDay.get(key);
                if (list == null) {
                    list = new ArrayList<>();
                    byDay.put(key, list);
                }
                list.add(event);
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
            }
        }
        for (List<CalendarEvent> list : byDay.values()) {
            Collections.sort(list);
        }
    }

    private static String key(Calendar calendar) {
        // The same form as CalendarDate.toString(): year-month-day, month 1-based, no padding.
        return calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-"
                + calendar.get(Calendar.DAY_OF_MONTH);
    }

    /** The events of the local day that holds timeMillis; an empty list when there are none. */
    public List<CalendarEvent> getEvents(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        return getEvents(key(calendar));
    }

    /** The events of the day written as CalendarDate.toString() gives it ("2024-3-5"). */
    public List<CalendarEvent> getEvents(String dateKey) {
        List<CalendarEvent> list = byDay.get(dateKey);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    public List<CalendarEvent> getEventsOfDay(long timeMillis) {
        return getEvents(timeMillis);
    }

    public List<CalendarEvent> getList(long timeMillis) {
        return getEvents(timeMillis);
    }
}
