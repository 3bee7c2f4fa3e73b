package cn.cynevik.caldav;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import net.fortuna.ical4j.data.CalendarBuilder;
import net.fortuna.ical4j.data.ParserException;
import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.model.Date;
import net.fortuna.ical4j.model.DateTime;
import net.fortuna.ical4j.model.Property;
import net.fortuna.ical4j.model.component.VEvent;
import net.fortuna.ical4j.model.property.DtEnd;
import net.fortuna.ical4j.model.property.DtStart;
import net.fortuna.ical4j.util.CompatibilityHints;
import net.fortuna.ical4j.util.MapTimeZoneCache;

/**
 * Reads iCalendar text with ical4j, leniently (servers and published .ics files often bend the
 * format), and reads the few event values the app stores.
 */
public final class IcsReader {
    static {
        // ical4j's default time-zone cache needs JCache, which Android lacks: keep zones in a map.
        System.setProperty("net.fortuna.ical4j.timezone.cache.impl", MapTimeZoneCache.class.getName());
        CompatibilityHints.setHintEnabled(CompatibilityHints.KEY_RELAXED_PARSING, true);
        CompatibilityHints.setHintEnabled(CompatibilityHints.KEY_RELAXED_UNFOLDING, true);
        CompatibilityHints.setHintEnabled(CompatibilityHints.KEY_RELAXED_VALIDATION, true);
    }

    private IcsReader() {
    }

    public static Calendar parse(Reader reader) throws IOException, ParserException {
        return new CalendarBuilder().build(reader);
    }

    public static Calendar parse(String text) throws IOException, ParserException {
        return parse(new StringReader(text));
    }

    /** The events of a calendar, in file order. */
    public static java.util.List<VEvent> events(Calendar calendar) {
        return calendar.getComponents(net.fortuna.ical4j.model.Component.VEVENT);
    }

    public static String text(VEvent event, String name) {
        Property p = event.getProperty(name);
        return p == null ? null : p.getValue();
    }

    /** A DATE start (no time of day) makes an all-day event. */
    public static boolean isAllDay(VEvent event) {
        DtStart start = event.getStartDate();
        return start != null && !(start.getDate() instanceof DateTime);
    }

    public static long startMillis(VEvent event) {
        DtStart start = event.getStartDate();
        return start == null ? 0L : start.getDate().getTime();
    }

    /** DTEND, else DTSTART + DURATION, else the start itself. */
    public static long endMillis(VEvent event) {
        DtEnd end = event.getEndDate(true);
        if (end != null) return end.getDate().getTime();
        return startMillis(event);
    }

    /** The zone of DTSTART, or null for UTC, floating and all-day times. */
    public static String timeZone(VEvent event) {
        DtStart start = event.getStartDate();
        if (start == null) return null;
        Date date = start.getDate();
        if (date instanceof DateTime && ((DateTime) date).getTimeZone() != null) {
            return ((DateTime) date).getTimeZone().getID();
        }
        return null;
    }

    public static long lastModified(VEvent event) {
        return event.getLastModified() == null ? 0L : event.getLastModified().getDateTime().getTime();
    }
}
