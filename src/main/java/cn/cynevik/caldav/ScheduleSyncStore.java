package cn.cynevik.caldav;

import java.util.ArrayList;
import java.util.List;

import cn.cynevik.caldav.entity.CalCalendar;
import cn.cynevik.caldav.entity.CalEvent;

/** What one bind or sync changed in the local store. */
public class ScheduleSyncStore {
    public final List<CalCalendar> calendars = new ArrayList<>();
    public final List<CalEvent> savedEvents = new ArrayList<>();
    public final List<CalEvent> deletedEvents = new ArrayList<>();
    public final List<CalEvent> pushedEvents = new ArrayList<>();

    /** True when the server sent something new: a saved or deleted event. */
    public boolean hasRemoteChanges() {
        return !savedEvents.isEmpty() || !deletedEvents.isEmpty();
    }
}
