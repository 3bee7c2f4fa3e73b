/*
 * Turns the VEVENTs of a parsed feed into immutable value objects;
 * SubscribeIcsCalendarRepository.loadEvents parses the stored file and passes the result to of.
 * The private constructor reads each field once through IcsReader, and no field changes afterward.
 */
package cn.cynevik.calendar.android.bind.ics;

import java.util.ArrayList;
import java.util.List;

import cn.cynevik.caldav.IcsReader;
import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.model.component.VEvent;

/** One VEVENT of a subscribed calendar; url names the subscription it came from. */
public class SubscribeIcsCalendarEvent {
    private final String url;
    private final String uid;
    private final String summary;
    private final String description;
    private final String location;
    private final long startTime;
    private final long endTime;
    private final boolean allDay;
    private final String timeZone;
    private final String rrule;

    /**
     * Private, so of is the only way to build one, and so each instance has passed the start-date
     * check.
     */
    private SubscribeIcsCalendarEvent(String url, VEvent event) {
        this.url = url;
        this.uid = IcsReader.text(event, "UID");
        this.summary = IcsReader.text(event, "SUMMARY");
        this.description = IcsReader.text(event, "DESCRIPTION");
        this.location = IcsReader.text(event, "LOCATION");
        this.startTime = IcsReader.startMillis(event);
        this.endTime = IcsReader.endMillis(event);
        this.allDay = IcsReader.isAllDay(event);
        this.timeZone = IcsReader.timeZone(event);
        // The recurrence rule is kept as text; no occurrences are expanded here, so a repeating
        // event yields one object.
        this.rrule = IcsReader.text(event, "RRULE");
    }

    /** The events of a parsed feed, in file order. */
    static List<SubscribeIcsCalendarEvent> of(String url, Calendar calendar) {
        List<SubscribeIcsCalendarEvent> list = new ArrayList<>();
        for (VEvent event : IcsReader.events(calendar)) {
            // Events without a start date are skipped, so startMillis is always read from an event
            // that has one. The list keeps the order in which IcsReader.events returns the events.
            if (event.getStartDate() != null) list.add(new SubscribeIcsCalendarEvent(url, event));
        }
        return list;
    }

    public String getUrl() {
        return url;
    }

    public String getUid() {
        return uid;
    }

    public String getSummary() {
        return summary;
    }

    public String getDescription() {
        return description;
    }

    public String getLocation() {
        return location;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public boolean isAllDay() {
        return allDay;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public String getRrule() {
        return rrule;
    }
}
