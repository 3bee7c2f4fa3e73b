/*
 * Builds one flat list of CalendarEvents for a time range on an io thread and hands it to the
 * listener on the main thread, keeping one load at a time. loadEvents gathers every source; the
 * external calendars go through loadSourceSchedules, which turns each raw event into a Schedule
 * with newSchedule and spreads it over the range with addOccurrences. Range bounds arrive in
 * milliseconds, but the app's schedules, subscriptions and reminders are queried in seconds.
 * Schedule start and end times are stored in seconds, while the alarm times that toEvent shows
 * stay in milliseconds.
 */
package cn.cynevik.calendar.android.schedule.callback;

import android.content.Context;

import androidx.core.content.ContextCompat;

import org.dmfs.rfc5545.DateTime;
import org.dmfs.rfc5545.recur.RecurrenceRule;
import org.dmfs.rfc5545.recur.RecurrenceRuleIterator;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import cn.cynevik.assistant.android.main.WMApplication;
import cn.cynevik.caldav.CalDavClient;
import cn.cynevik.caldav.entity.CalEvent;
import cn.cynevik.caldav.entity.dao.CalEventDao;
import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.bind.ics.SubscribeIcsCalendar;
import cn.cynevik.calendar.android.bind.ics.SubscribeIcsCalendarEvent;
import cn.cynevik.calendar.android.bind.ics.SubscribeIcsCalendarRepository;
import cn.cynevik.calendar.android.calendar.event.CalendarEvent;
import cn.cynevik.calendar.android.calendar.event.EventProvider;
import cn.cynevik.calendar.android.calendar.event.SubscriptEventPair;
import cn.cynevik.calendar.android.core.Account;
import cn.cynevik.calendar.android.dao.PlanEntityDao;
import cn.cynevik.calendar.android.plan.entity.Plan;
import cn.cynevik.calendar.android.reminder.model.Reminder;
import cn.cynevik.calendar.android.reminder.repository.RemindDataSourceProxy;
import cn.cynevik.calendar.android.schedule.model.Schedule;
import cn.cynevik.calendar.android.subscription.data.SubscriptionRepository;
import cn.cynevik.calendar.android.subscription.model.SubscriptionEvent;
import cn.cynevik.calendar.android.subscription.util.SubscriptionEventManager;
import cn.cynevik.calendar.android.util.DateUtils;
import cn.cynevik.calendar.android.util.TimeZoneUtils;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The event provider's loader: the events of a time range (milliseconds) for the day and week
 * screens, handed as an EventProvider to the ScheduleListener on the main thread. It reads the
 * app's schedules (repeats expanded), the schedules of the phone's calendars
 * (EventQueryUtils), of the bound CalDAV accounts and of the subscribed .ics calendars, and, as the
 * calendar's display options ask, subscription events, reminder days and to-dos.
 */
public class ScheduleController {

    private final ScheduleListener listener;
    /**
     * The load in flight; each loadSchedules replaces it.
     */
    private Disposable disposable;

    public ScheduleController(ScheduleListener listener) {
        this.listener = listener;
    }

    /** A new load replaces one still running. */
    public void loadSchedules(final long startTime, final long endTime, final boolean showSubs,
                              final boolean showReminders, final boolean showPlans) {
        // Disposing the previous load first keeps an older result from reaching the listener after
        // a newer load has started.
        release();
        disposable = Single.fromCallable(() -> {
                    try {
                        return new EventProvider(loadEvents(startTime, endTime, showSubs, showReminders, showPlans));
                    } catch (RuntimeException e) {
                        // Any RuntimeException while gathering reaches onError as a
                        // ComputeException that wraps it.
                        throw new ComputeException(e);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listener::onSchedulesLoaded, listener::onError);
    }

    public void release() {
        // Disposes without clearing the field; disposing an already disposed load again does
        // nothing.
        if (disposable != null) {
            disposable.dispose();
        }
    }

    private static List<CalendarEvent> loadEvents(long start, long end, boolean showSubs, boolean showReminders, boolean showPlans) {
        Context context = WMApplication.getInstance();
        String sid = Account.getCurrentSid();
        List<CalendarEvent> events = new ArrayList<>();
        // Bounds go in as seconds, so sub-second parts of start and end are dropped.
        for (Schedule schedule : new ScheduleRepository2().getScheduleListSync(sid, start / 1000, end / 1000, true, true)) {
            events.add(toEvent(schedule));
        }
        // Source 0 with calendar -1 reads every phone, CalDAV and .ics calendar.
        for (Schedule schedule : loadSourceSchedules(0, -1, start, end)) {
            events.add(toEvent(schedule));
        }
        if (showSubs) {
            SubscriptionEventManager manager = new SubscriptionRepository().queryDetail(sid, start / 1000, end / 1000);
            // prepare runs before hasEvents and getEvents are read.
            manager.prepare();
            if (manager.hasEvents()) {
                for (SubscriptionEvent event : manager.getEvents()) {
                    // Each event is paired with the item its type id names.
                    SubscriptEventPair pair = new SubscriptEventPair(event, manager.getItemById(event.getType()));
                    // The subscription event uses its start time as both its start and its end.
                    events.add(new CalendarEvent(pair, pair.getTitle(), pair.getStartTime(), pair.getStartTime(),
                            pair.isAllDay(), pair.getColor()));
                }
            }
        }
        if (showReminders) {
            // Reminders in range, relative to today's date, each shown as an all-day event at its
            // display time with its clock colour on both text and icon.
            for (Reminder reminder : new RemindDataSourceProxy().queryRemindsInRange(sid, start / 1000, end / 1000, DateUtils.currentDate())) {
                long time = reminder.getDisplayTimeMs();
                events.add(new CalendarEvent(reminder, reminder.getTitle(), time, time, true, reminder.getClockColor())
                        .setIcon(R.drawable.svg_event_reminder, reminder.getClockColor()));
            }
        }
        if (showPlans) {
            // Every plan shares one colour.
            int planColor = ContextCompat.getColor(context, R.color.main_blue_color);
            // NotifyTime is compared with the millisecond bounds, both ends inclusive.
            List<Plan> plans = WMApplication.getInstance().getDaoSession().getPlanEntityDao().queryBuilder()
                    .where(PlanEntityDao.Properties.Sid.eq(sid), PlanEntityDao.Properties.NotifyTime.ge(start),
                            PlanEntityDao.Properties.NotifyTime.le(end))
                    .list();
            for (Plan plan : plans) {
                events.add(new CalendarEvent(plan, plan.getContent(), plan.getAlarmTime(), plan.getAlarmTime(), plan.getAllDay(), planColor)
                        .setIcon(R.drawable.svg_event_plan, planColor));
            }
        }
        return events;
    }

    /** The day views' event for a schedule of any source: its shown occurrence and colour. */
    static CalendarEvent toEvent(Schedule schedule) {
        // The event spans the schedule's alarm times in milliseconds, which addOccurrences fills
        // for each occurrence of a repeating event.
        return new CalendarEvent(schedule, schedule.getContent(), schedule.getAlarmStartTime(), schedule.getAlarmEndTime(),
                schedule.isAllDay(), schedule.getColor());
    }

    /**
     * The schedules from start to end (milliseconds) of the phone's calendars (source 1), the bound
     * CalDAV accounts (2) and the subscribed .ics calendars (3); source 0 reads all three and a
     * calendarId of -1 every calendar of the source. Repeating events give one schedule an
     * occurrence, its start and end in the alarm times.
     */
    public static List<Schedule> loadSourceSchedules(int sourceType, long calendarId, long start, long end) {
        Context context = WMApplication.getInstance();
        List<Schedule> schedules = new ArrayList<>();
        // A sourceType other than 0 to 3 yields an empty list.
        if (sourceType == 0 || sourceType == 1) {
            schedules.addAll(EventQueryUtils.queryEvents(context, calendarId, start, end));
        }
        if (sourceType == 0 || sourceType == 2) {
            CalDavClient client = WMApplication.getApp().getCaldavClient();
            // Without a CalDAV client no source-2 schedules are added.
            if (client != null) {
                // The query ignores the time range; addOccurrences drops occurrences outside it.
                List<CalEvent> calEvents = calendarId < 0
                        ? client.getEventDao().queryBuilder().where(CalEventDao.Properties.Deleted.eq(false)).list()
                        : client.getEventDao().queryBuilder().where(CalEventDao.Properties.Deleted.eq(false),
                        CalEventDao.Properties.CalendarId.eq(calendarId)).list();
                for (CalEvent event : calEvents) {
                    // An event with no calendar id is given -1.
                    Schedule schedule = newSchedule(2, event.getCalendarId() == null ? -1 : event.getCalendarId(), event.getId(),
                            event.getSummary(), event.getLocation(), event.getDescription());
                    addOccurrences(schedules, schedule, event.getDtStart(), event.getDtEnd(), event.isAllDay(), event.getRrule(), start, end);
                }
            }
        }
        if (sourceType == 0 || sourceType == 3) {
            SubscribeIcsCalendarRepository repository =
                    new SubscribeIcsCalendarRepository(WMApplication.getInstance().getDaoSession().getSubscribeIcsCalendarDao());
            for (SubscribeIcsCalendar calendar : WMApplication.getInstance().getDaoSession().getSubscribeIcsCalendarDao().loadAll()) {
                // With a calendarId given, other calendars are skipped.
                if (calendarId >= 0 && calendar.getId() != calendarId) {
                    continue;
                }
                List<SubscribeIcsCalendarEvent> icsEvents = repository.loadEvents(calendar);
                for (int i = 0; i < icsEvents.size(); i++) {
                    SubscribeIcsCalendarEvent event = icsEvents.get(i);
                    // The schedule id is the event's index in the list loadEvents returned.
                    Schedule schedule = newSchedule(3, calendar.getId(), i, event.getSummary(), event.getLocation(), event.getDescription());
                    addOccurrences(schedules, schedule, event.getStartTime(), event.getEndTime(), event.isAllDay(), event.getRrule(), start, end);
                }
            }
        }
        return schedules;
    }

    static Schedule newSchedule(int sourceType, long calendarId, long id, String title, String location, String description) {
        Schedule schedule = new Schedule();
        schedule.setSourceType(sourceType);
        schedule.setCalendarId(calendarId);
        schedule.setScheduleId(id);
        // The title field holds the current account's sid, while the event's title goes into
        // content, null becoming empty.
        schedule.setTitle(Account.getCurrentSid());
        schedule.setContent(title == null ? "" : title);
        schedule.setLocation(location);
        schedule.setDescription(description);
        return schedule;
    }

    /**
     * Adds the schedule once for each occurrence from rangeStart to rangeEnd: the event itself, or
     * the occurrences of its RRULE. All-day dates arrive as UTC midnights and are moved to the
     * device's days.
     */
    static void addOccurrences(List<Schedule> out, Schedule schedule, long startMillis, long endMillis, boolean allDay,
                               String rrule, long rangeStart, long rangeEnd) {
        // A negative span clamps to zero, so an end before the start gives a zero-length
        // occurrence.
        long duration = Math.max(0, endMillis - startMillis);
        List<Long> starts = new ArrayList<>();
        if (rrule == null || rrule.isEmpty()) {
            starts.add(startMillis);
        } else {
            try {
                RecurrenceRuleIterator it = new RecurrenceRule(rrule)
                        .iterator(new DateTime(allDay ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault(), startMillis));
                // Skips ahead to one day plus the duration before the range, so an occurrence that
                // starts earlier but still overlaps, or moves into the range after the all-day
                // shift, is kept; for a 2-hour event the walk starts 26 hours before rangeStart.
                it.fastForward(rangeStart - duration - 86_400_000L);
                // A bounded walk: an endless rule stops at the range's end.
                for (int i = 0; i < 1000 && it.hasNext(); i++) {
                    long next = it.nextMillis();
                    // Occurrences come in rising order, so the first one past rangeEnd ends the
                    // walk.
                    if (next > rangeEnd) break;
                    starts.add(next);
                }
            } catch (Exception e) {
                // A rule that fails to parse or iterate falls back to the event's own start as its
                // one occurrence.
                starts.add(startMillis);
            }
        }
        for (long occurrence : starts) {
            // Held in an array so the all-day callback can replace both values.
            long[] times = {occurrence, occurrence + duration};
            if (allDay) {
                TimeZoneUtils.adjustAllDay(occurrence, occurrence + duration, (s, e, zone) -> {
                    times[0] = s;
                    times[1] = e;
                    return kotlin.Unit.INSTANCE;
                });
            }
            // Inclusive overlap test: with rangeStart 1,000,000, an occurrence at 900,000 lasting
            // 200,000 ends at 1,100,000 and is kept, while one lasting 50,000 ends at 950,000 and
            // is dropped.
            if (times[0] > rangeEnd || times[1] < rangeStart) {
                continue;
            }
            boolean repeating = rrule != null && !rrule.isEmpty();
            // A one-off event adds the given object itself, at most once; a repeating one gets a
            // copy per occurrence so each keeps its own times.
            Schedule copy = repeating ? copyOf(schedule) : schedule;
            copy.setAllDay(allDay);
            // Start and end times are stored in seconds.
            copy.setStartTime(times[0] / 1000);
            copy.setEndTime(times[1] / 1000);
            if (repeating) {
                // Alarm times are set only for repeating events; toEvent reads them as the shown
                // span.
                copy.setAlarmStartTime(times[0]);
                copy.setAlarmEndTime(times[1]);
            }
            out.add(copy);
        }
    }

    private static Schedule copyOf(Schedule schedule) {
        // newSchedule sets the title to the current sid, so the original title is put back on the
        // next line; content passes through as the title argument.
        Schedule copy = newSchedule(schedule.getSourceType(), schedule.getCalendarId(), schedule.getId(), schedule.getContent(),
                schedule.getLocation(), schedule.getDescription());
        copy.setTitle(schedule.getTitle());
        return copy;
    }
}
