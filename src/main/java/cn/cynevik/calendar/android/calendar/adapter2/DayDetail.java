/*
 * Holds what the calendar shows for one MonthData2 entry: lists of events, reminders and detail
 * items, plus a start time, footer, locale and expanded and selected flags fixed in the
 * constructor. The getters return the same list instances, so callers fill the lists through them.
 * Title and subtitle come from a NamedPair that is attached later through addEntry.
 */
package cn.cynevik.calendar.android.calendar.adapter2;

import com.wm.calendar.model.EventData;
import com.wm.calendar.model.MonthData2;
import com.wm.calendar.model.NamedPair;
import com.wm.calendar.model.Reminder;

import java.util.ArrayList;

public class DayDetail implements MonthData2 {

    private NamedPair namePair;
    /**
     * Created empty with the object, so getEvents and the other list getters never return null,
     * even before anything is added.
     */
    private ArrayList<EventData> events = new ArrayList<>();
    private ArrayList<Reminder> reminders = new ArrayList<>();
    private ArrayList<com.wm.calendar.model.DayDetail> details = new ArrayList<>();
    private long startMillis;
    private String footer;
    private String locale;
    private boolean expanded;
    private boolean selected;

    public DayDetail(long startMillis, String footer, String locale, boolean expanded, boolean selected) {
        this.startMillis = startMillis;
        this.footer = footer;
        this.locale = locale;
        this.expanded = expanded;
        this.selected = selected;
    }

    @Override
    public ArrayList<EventData> getEvents() {
        return events;
    }

    @Override
    public ArrayList<Reminder> getReminders() {
        return reminders;
    }

    @Override
    public ArrayList<com.wm.calendar.model.DayDetail> getDetails() {
        return details;
    }

    @Override
    public String getMonthTitle() {
        // Returns null until addEntry has supplied a pair; after that, the pair's key is the
        // title.
        return namePair != null ? namePair.getKey() : null;
    }

    @Override
    public String getSubtitle() {
        return namePair != null ? namePair.getValue() : null;
    }

    @Override
    public String getFooter() {
        return footer;
    }

    @Override
    public long getStartMillis() {
        return startMillis;
    }

    @Override
    public String getLocale() {
        return locale;
    }

    @Override
    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void addEntry(NamedPair entry) {
        // Each call replaces the earlier pair rather than adding to a collection.
        this.namePair = entry;
    }
}
