/*
 * Loads calendar data off the main thread and hands a filled CalendarStore to the view, either for
 * a span of years or for a single day. For a year range, one store passes through a chain of maps
 * on an io thread. The chain refreshes stale festival years from the server into the local cache,
 * marks holiday and workday dates from that cache, then attaches subscription events, schedules
 * and reminders. Each attach stage adds to the day entry it finds or creates one. For a day,
 * loadDay seeds the day's entry and zips four day stages over the same store. Both paths deliver
 * on the main thread through listener and register their subscriptions with addDisposable, while
 * loadFestivals only warms the festival cache.
 */
package cn.cynevik.calendar.android.calendar.contract;

import cn.cynevik.calendar.android.core.Account;
import cn.cynevik.calendar.android.api.gson.FestivalEvents;
import cn.cynevik.calendar.android.api.gson.UpdateCheckInfo;
import cn.cynevik.calendar.android.base.response.BasePresenter;
import cn.cynevik.calendar.android.base.response.View2;
import cn.cynevik.calendar.android.calendar.adapter2.DayDetail;
import cn.cynevik.calendar.android.calendar.adapter2.ReminderItem;
import cn.cynevik.calendar.android.calendar.adapter2.ScheduleItem;
import cn.cynevik.calendar.android.calendar.adapter2.SimpleNamedItem;
import cn.cynevik.calendar.android.calendar.adapter2.SubscriptionCalendarItem;
import cn.cynevik.calendar.android.calendar.entity.FestivalEntity;
import cn.cynevik.calendar.android.calendar.model.CalendarStub;
import cn.cynevik.calendar.android.more.CacheSettings;
import cn.cynevik.calendar.android.reminder.model.Reminder;
import cn.cynevik.calendar.android.reminder.repository.RemindDataSourceProxy;
import cn.cynevik.calendar.android.schedule.callback.ScheduleController;
import cn.cynevik.calendar.android.schedule.callback.ScheduleRepository2;
import cn.cynevik.calendar.android.schedule.model.Schedule;
import cn.cynevik.calendar.android.subscription.model.SubscriptionEvent;
import cn.cynevik.calendar.android.subscription.data.SubscriptionRepository;
import cn.cynevik.calendar.android.subscription.util.SubscriptionEventManager;
import cn.cynevik.calendar.android.util.CalendarUtils;
import cn.cynevik.calendar.android.util.DateUtils;
import cn.cynevik.calendar.android.util.EventBusUtils;

import com.wm.calendar.model.CalendarStore;
import com.wm.calendar.model.MonthData2;
import com.wm.calendar.util.CalendarHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Function4;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class CalendarDataPresenter extends BasePresenter
        implements CalendarContract.PresenterContract {

    private FestivalRepository2 festivalRepo;
    private ScheduleRepository2 scheduleRepo;
    private RemindDataSourceProxy reminderRepo;
    private SubscriptionRepository subscriptionRepo;
    /**
     * Set only when the view passed in implements ViewContract; otherwise every result and
     * fallback is dropped, since each delivery checks it for null first.
     */
    private CalendarContract.ViewContract listener;
    private CalendarContract.LoadingViewContract loadingView;

    public CalendarDataPresenter(View2 view) {
        super(view);
        festivalRepo = new FestivalRepository2();
        scheduleRepo = new ScheduleRepository2();
        reminderRepo = new RemindDataSourceProxy();
        subscriptionRepo = new SubscriptionRepository();
        // The view is cast only to the contracts it implements, so a view may support neither,
        // either or both of them.
        if (view instanceof CalendarContract.LoadingViewContract) {
            loadingView = (CalendarContract.LoadingViewContract) getView();
        }
        if (view instanceof CalendarContract.ViewContract) {
            listener = (CalendarContract.ViewContract) getView();
        }
    }

    /**
     * Warms the festival cache for one year without reporting back: returns at once when the year
     * is already cached, else fetches through the Rx API, converts each DataBean with toEntity and
     * saves a non-empty result. The success consumer ignores the list and errors are only printed,
     * so callers see the outcome only by reading the cache later.
     */
    public void loadFestivals(final int year) {
        if (festivalRepo.isYearCached(year)) {
            return;
        }
        addDisposable(festivalRepo.fetchFestivalEvents(year, "86")
                .map(new Function<FestivalEvents, List<FestivalEntity>>() {
                    @Override
                    public List<FestivalEntity> apply(FestivalEvents remoteEvents) {
                        List<FestivalEntity> events = new ArrayList<>();
                        // A response that is not ok, or that has no data, yields an empty list,
                        // which the next step does not save, so such a reply writes nothing to the
                        // cache.
                        if (remoteEvents.isOk()) {
                            List<FestivalEvents.DataBean> data = remoteEvents.getData();
                            if (data != null && !data.isEmpty()) {
                                for (FestivalEvents.DataBean datum : data) {
                                    events.add(datum.toEntity());
                                }
                            }
                        }
                        return events;
                    }
                }).map(new Function<List<FestivalEntity>, List<FestivalEntity>>() {
                    @Override
                    public List<FestivalEntity> apply(List<FestivalEntity> remoteEvents) {
                        if (remoteEvents != null && !remoteEvents.isEmpty()) {
                            // cache it
                            festivalRepo.saveFestivalEvents(year, remoteEvents);
                        }
                        return remoteEvents;
                    }
                }).subscribe(new Consumer<List<FestivalEntity>>() {
                    @Override
                    public void accept(List<FestivalEntity> festivals) throws Exception {

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                }));
    }

    /**
     * Builds a store for fromYear through toYear inclusive and shows it with listener.onRangeLoaded.
     */
    public void loadCalendarRange(final int fromYear, final int toYear) {
        // Stage order matters: festivals are refreshed before markLunarDays reads the cache, and
        // markLunarDays puts its holiday and workday entries before the attach stages run, so
        // those stages add their items into the entries it created. Every stage runs on the io
        // thread; only the delivery moves to the main thread.
        addDisposable(Observable.just(new CalendarStore(fromYear, toYear))
                .subscribeOn(Schedulers.io())
                .map(fetchStaleFestivals())
                .map(markLunarDays())
                .map(attachSubscriptions())
                .map(attachSchedules())
                .map(attachReminders())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CalendarStore>() {
                    @Override
                    public void accept(CalendarStore dataStore) throws Exception {
                        if (listener != null) {
                            listener.onRangeLoaded(dataStore);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        if (listener != null) {
                            // On any failure the view still gets a store for the same year range,
                            // just without data, so onRangeLoaded is called on both paths.
                            listener.onRangeLoaded(new CalendarStore(fromYear, toYear));
                        }
                    }
                }));
    }

    /**
     * For each year from start to end inclusive, downloads festivals synchronously when the year
     * is not cached or the server reports a newer update time than the one stored in
     * CacheSettings. Example: server time 500 against stored 400 refetches, while equal times
     * refetch only if the year is uncached. If no update info arrives, updateTime stays 0, so only
     * uncached years are fetched. Any exception inside the try is printed and the same store is
     * returned, so this stage never fails the load.
     */
    private Function<CalendarStore, CalendarStore> fetchStaleFestivals() {
        return new Function<CalendarStore, CalendarStore>() {
            @Override
            public CalendarStore apply(CalendarStore dataStore) {
                try {
                    int fromYear = dataStore.getRange().getStart();
                    int toYear = dataStore.getRange().getEnd();
                    UpdateCheckInfo remoteInfo = festivalRepo.fetchUpdateCheckInfo();
                    for (int i = fromYear; i <= toYear; i++) {
                        long updateTime = 0;
                        if (remoteInfo != null) {
                            updateTime = remoteInfo.getFestivalUpdateTime(i);
                        }
                        if (!festivalRepo.isYearCached(i) || updateTime > CacheSettings.getInstance()
                                .getFestivalUpdateTime(i)) {
                            FestivalEvents remote = festivalRepo.fetchFestivalEventsSync(i, "86");
                            if (remote != null && remote.isOk()) {
                                List<FestivalEvents.DataBean> data = remote.getData();
                                if (data != null && !data.isEmpty()) {
                                    List<FestivalEntity> events = new ArrayList<>();
                                    for (FestivalEvents.DataBean datum : data) {
                                        events.add(datum.toEntity());
                                    }
                                    if (!events.isEmpty()) {
                                        // A year's cached festivals are only written when the
                                        // download produced at least one entity.
                                        festivalRepo.saveFestivalEvents(i, events);
                                    }
                                }
                            }
                            // The server's time is recorded only when known, so later loads
                            // compare against it and skip this year while it stays cached and the
                            // server time does not grow.
                            if (updateTime > 0) {
                                CacheSettings.getInstance().setFestivalUpdateTime(i, updateTime);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return dataStore;
            }
        };
    }

    /**
     * Reads cached festivals for one year beyond each end of the range, so a record filed under a
     * neighbouring year still marks those of its days that fall inside; contains then drops days
     * whose year lies outside the range.
     */
    private Function<CalendarStore, CalendarStore> markLunarDays() {
        return new Function<CalendarStore, CalendarStore>() {
            @Override
            public CalendarStore apply(CalendarStore dataStore) {
                int fromYear = dataStore.getRange().getStart();
                int toYear = dataStore.getRange().getEnd();
                List<FestivalEntity> events = festivalRepo.getCachedEvents(fromYear - 1, toYear + 1);
                // One Calendar is reused for every timestamp; it is created inside this call, so
                // concurrent loads do not share it.
                Calendar c = CalendarUtils.getCalendar();
                for (FestivalEntity record : events) {
                    List<String> weekDays = record.getHolidays();
                    if (weekDays != null && !weekDays.isEmpty()) {
                        for (String weekDay : weekDays) {
                            // Days are stored as epoch seconds in strings, so they are scaled to
                            // milliseconds; a non-numeric string throws NumberFormatException,
                            // which fails the whole range load into the empty-store fallback.
                            long day = Long.valueOf(weekDay);
                            long date = day * 1000L;
                            c.setTimeInMillis(date);
                            if (dataStore.contains(c.get(Calendar.YEAR))) {
                                // only the festival's own day carries its name
                                String remark = day == record.getDate() ? record.getName() : "";
                                String dateString = dataStore.formatDate(c);
                                // The entry is keyed by the formatted date, timed at local
                                // midnight through dayStart and flagged as a holiday with true,
                                // false.
                                dataStore.put(dateString, new DayDetail(dayStart(c), dateString, remark, true, false));
                            }
                        }
                    }
                    // A record's workdays are handled after its holidays and put with the opposite
                    // flags, false, true, and no remark.
                    List<String> alarmTimes = record.getWorkdays();
                    if (alarmTimes != null && !alarmTimes.isEmpty()) {
                        for (String alarmTime : alarmTimes) {
                            long date = Long.valueOf(alarmTime) * 1000L;
                            c.setTimeInMillis(date);
                            if (dataStore.contains(c.get(Calendar.YEAR))) {
                                String dateString = dataStore.formatDate(c);
                                dataStore.put(dateString, new DayDetail(dayStart(c), dateString, "", false, true));
                            }
                        }
                    }
                }
                return dataStore;
            }
        };
    }

    /** The start, in the device's zone, of the date c shows: the day a server day is filed under. */
    private static long dayStart(Calendar c) {
        // For example, a c showing day 5 of a month at 15:30 gives the millis of day 5 at 00:00 in
        // the default zone, whatever zone c itself uses.
        return new GregorianCalendar(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).getTimeInMillis();
    }

    /** The sources' schedules join the app's in the order of their shown start, as the repository sorts a day's. */
    private static void sortByStart(List<Schedule> events) {
        // Long.compare avoids the overflow a subtraction could give, and Collections.sort is
        // stable, so equal starts keep the repository's schedules ahead of the sources' ones.
        java.util.Collections.sort(events, (a, b) -> Long.compare(a.getAlarmStartTime(), b.getAlarmStartTime()));
    }

    /**
     * Queries from the start of the first year to the end of the last: getYearTimestamp's
     * milliseconds are cut to seconds for the schedule repository and scaled back to milliseconds
     * for the sources. Each schedule is filed under the day of its alarm start.
     */
    private Function<CalendarStore, CalendarStore> attachSchedules() {
        return new Function<CalendarStore, CalendarStore>() {
            @Override
            public CalendarStore apply(CalendarStore dataStore) {
                long from = dataStore.getRange().getStart();
                long fromTime = DateUtils.getYearTimestamp((int) from, false) / 1000L;
                long to = dataStore.getRange().getEnd();
                long toTime = DateUtils.getYearTimestamp((int) to, true) / 1000L;
                // Copied into a new list so the source schedules can be appended and the whole
                // list sorted without touching the list the repository returned.
                List<Schedule> events = new ArrayList<>(
                        scheduleRepo.getScheduleListSync(Account.getCurrentSid(), fromTime, toTime, true,
                                true));
                // The phone's, CalDAV and subscribed calendars' schedules (the event provider's sources).
                events.addAll(ScheduleController.loadSourceSchedules(0, -1, fromTime * 1000L, toTime * 1000L));
                sortByStart(events);
                for (Schedule event : events) {
                    // A null means the store has no entry for that day yet; a new DayDetail is
                    // then created under keyAt's key, holding just this item and flagged neither
                    // holiday nor workday.
                    MonthData2 monthData2 = dataStore.getInfoAt(event.getAlarmStartTime());
                    ScheduleItem calendarEvent = new ScheduleItem(event);
                    if (monthData2 != null) {
                        monthData2.getEvents().add(calendarEvent);
                    } else {
                        String dateStr = dataStore.keyAt(event.getAlarmStartTime());
                        DayDetail dayDetail = new DayDetail(event.getAlarmStartTime(), dateStr, "", false, false);
                        dayDetail.getEvents().add(calendarEvent);
                        dataStore.put(dateStr, dayDetail);
                    }
                }
                return dataStore;
            }
        };
    }

    /**
     * Uses the same year bounds as attachSchedules and passes today's date to queryRemindsInRange.
     * Each reminder is filed by getDisplayTimeMs into the existing entry for that day or a new
     * one; unlike schedules, the list is not re-sorted here.
     */
    private Function<CalendarStore, CalendarStore> attachReminders() {
        return new Function<CalendarStore, CalendarStore>() {
            @Override
            public CalendarStore apply(CalendarStore dataStore) {
                long from = dataStore.getRange().getStart();
                long fromTime = DateUtils.getYearTimestamp((int) from, false) / 1000L;
                long to = dataStore.getRange().getEnd();
                long toTime = DateUtils.getYearTimestamp((int) to, true) / 1000L;
                List<Reminder> events =
                        reminderRepo.queryRemindsInRange(Account.getCurrentSid(), fromTime, toTime, DateUtils.currentDate());
                for (Reminder event : events) {
                    MonthData2 monthData2 = dataStore.getInfoAt(event.getDisplayTimeMs());
                    ReminderItem calendarEvent = new ReminderItem(event);
                    if (monthData2 != null) {
                        monthData2.getReminders().add(calendarEvent);
                    } else {
                        long timeMillis = event.getDisplayTimeMs();
                        String dateStr = dataStore.keyAt(timeMillis);
                        DayDetail dayDetail = new DayDetail(timeMillis, dateStr, "", false, false);
                        dayDetail.getReminders().add(calendarEvent);
                        dataStore.put(dateStr, dayDetail);
                    }
                }
                return dataStore;
            }
        };
    }

    /**
     * prepare is called before hasEvents and getEvents are read. Each event is paired with the
     * item getItemById returns for its type and filed by getTimeMillis, creating a day entry when
     * none exists.
     */
    private Function<CalendarStore, CalendarStore> attachSubscriptions() {
        return new Function<CalendarStore, CalendarStore>() {
            @Override
            public CalendarStore apply(CalendarStore dataStore) {
                long from = dataStore.getRange().getStart();
                long fromTime = DateUtils.getYearTimestamp((int) from, false) / 1000L;
                long to = dataStore.getRange().getEnd();
                long toTime = DateUtils.getYearTimestamp((int) to, true) / 1000L;

                SubscriptionEventManager manager = subscriptionRepo.queryDetail(Account.getCurrentSid(), fromTime, toTime);
                manager.prepare();
                if (manager.hasEvents()) {
                    for (SubscriptionEvent event : manager.getEvents()) {
                        MonthData2 monthData2 = dataStore.getInfoAt(event.getTimeMillis());
                        SubscriptionCalendarItem calendarEvent =
                                new SubscriptionCalendarItem(event, manager.getItemById(event.getType()));
                        if (monthData2 != null) {
                            monthData2.getDetails().add(calendarEvent);
                        } else {
                            String dateStr = dataStore.keyAt(event.getTimeMillis());
                            DayDetail dayDetail = new DayDetail(event.getTimeMillis(), dateStr, "", false, false);
                            dayDetail.getDetails().add(calendarEvent);
                            dataStore.put(dateStr, dayDetail);
                        }
                    }
                }
                return dataStore;
            }
        };
    }

    /**
     * The day bounds come from getDayRangeUntilEightAm in milliseconds and are cut to seconds for
     * the query. Unlike the range stages, every event goes into the one entry at the store's time,
     * which loadDay puts before the stages run; getInfoAt would find nothing without it.
     */
    private Function<CalendarStore, CalendarStore> fetchDaySubscriptions() {
        return new Function<CalendarStore, CalendarStore>() {
            @Override
            public CalendarStore apply(CalendarStore dataStore) {
                long[] range = DateUtils.getDayRangeUntilEightAm(dataStore.getTimeMillis());
                SubscriptionEventManager manager = subscriptionRepo.queryDetail(Account.getCurrentSid(), range[0] / 1000L,
                        range[1] / 1000L);
                manager.prepare();
                if (manager.hasEvents()) {
                    MonthData2 monthData2 = dataStore.getInfoAt(dataStore.getTimeMillis());
                    for (SubscriptionEvent event : manager.getEvents()) {
                        SubscriptionCalendarItem calendarEvent =
                                new SubscriptionCalendarItem(event, manager.getItemById(event.getType()));
                        monthData2.getDetails().add(calendarEvent);
                    }
                }
                return dataStore;
            }
        };
    }

    /**
     * Uses the same day bounds as fetchDaySubscriptions, in seconds for the repository and in
     * milliseconds for the sources. The repository gets false as its fourth argument where the
     * range load passes true, and the combined list is sorted by start before it joins the day's
     * entry.
     */
    private Function<CalendarStore, CalendarStore> attachDaySchedules() {
        return new Function<CalendarStore, CalendarStore>() {
            @Override
            public CalendarStore apply(CalendarStore dataStore) {
                long[] range = DateUtils.getDayRangeUntilEightAm(dataStore.getTimeMillis());
                List<Schedule> events = new ArrayList<>(scheduleRepo.getScheduleListSync(Account.getCurrentSid(), range[0] / 1000L,
                        range[1] / 1000L, false, true));
                events.addAll(ScheduleController.loadSourceSchedules(0, -1, range[0], range[1]));
                sortByStart(events);
                MonthData2 monthData2 = dataStore.getInfoAt(dataStore.getTimeMillis());
                for (Schedule event : events) {
                    ScheduleItem calendarEvent = new ScheduleItem(event);
                    monthData2.getEvents().add(calendarEvent);
                }
                return dataStore;
            }
        };
    }

    /**
     * Queries with 0 for both bounds and the day's start as the date. The size check follows each
     * add and counts what the entry already held, which in loadDay's fresh entry starts at none,
     * so five results stop the loop right after the third.
     */
    private Function<CalendarStore, CalendarStore> attachDayReminders() {
        return new Function<CalendarStore, CalendarStore>() {
            @Override
            public CalendarStore apply(CalendarStore dataStore) {
                long[] range = DateUtils.getDayRangeUntilEightAm(dataStore.getTimeMillis());
                List<Reminder> entities = reminderRepo.queryRemindsInRange(Account.getCurrentSid(), 0L, 0L,
                        new Date(range[0]));
                MonthData2 monthData2 = dataStore.getInfoAt(dataStore.getTimeMillis());
                for (Reminder entity : entities) {
                    ReminderItem calendarEvent = new ReminderItem(entity);
                    monthData2.getReminders().add(calendarEvent);
                    // a day shows at most three reminders
                    if (monthData2.getReminders().size() >= 3) {
                        break;
                    }
                }
                return dataStore;
            }
        };
    }

    /**
     * Runs only when getItem finds item 1153 for the current account. It then reads listHuangLi
     * over getDayRange's bounds, not the until-eight-am range the other day stages use, and adds
     * each result to the day's entry as a SimpleNamedItem of time, remark and name.
     */
    private Function<CalendarStore, CalendarStore> attachDayAnniversaries() {
        return new Function<CalendarStore, CalendarStore>() {
            @Override
            public CalendarStore apply(CalendarStore dataStore) {
                if (subscriptionRepo.getItem(Account.getCurrentSid(), 1153) != null) {
                    long[] range = DateUtils.getDayRange(dataStore.getTimeMillis());
                    List<cn.cynevik.calendar.android.subscription.model.ReminderItem> items = subscriptionRepo.listHuangLi(range[0] / 1000L, range[1] / 1000L);
                    MonthData2 monthData2 = dataStore.getInfoAt(dataStore.getTimeMillis());
                    for (cn.cynevik.calendar.android.subscription.model.ReminderItem item : items) {
                        monthData2.addEntry(new SimpleNamedItem(item.getTimeMillis(), item.getRemark(), item.getName()));
                    }
                }
                return dataStore;
            }
        };
    }

    /**
     * Builds a single-day store, fills it through four stages and passes it to listener.onDayLoaded.
     * On failure onDayLoaded gets an empty store for the same time.
     */
    public void loadDay(final long timeMillis) {
        // A store for one day, timed at timeMillis; every day stage looks its entry up by that
        // same time.
        CalendarStore calendarStore = new CalendarStore(timeMillis);
        // The day keeps the festival name its month's cell shows (markLunarDays), for its card.
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(timeMillis);
        // CalendarHelper's locale text for the day becomes the entry's remark, and a null becomes
        // an empty string.
        String festival = CalendarHelper.getDayInfo(CalendarHelper.toDay(day).getDate()).getLocale();
        final DayDetail detail = new DayDetail(timeMillis, calendarStore.keyAt(timeMillis), festival != null ? festival : "", false, false);
        // Put before the stages run, because each day stage adds straight into the entry getInfoAt
        // returns for this time, which requires that entry to exist.
        calendarStore.put(calendarStore.keyAt(timeMillis), detail);

        // all four stages fill the same store, so the first result is enough
        Observable<CalendarStore> dayStages =
                Observable.zip(Observable.just(calendarStore).map(fetchDaySubscriptions()),
                        Observable.just(calendarStore).map(attachDaySchedules()),
                        Observable.just(calendarStore).map(attachDayReminders()),
                        Observable.just(calendarStore).map(attachDayAnniversaries()), new Function4<CalendarStore, CalendarStore,
                                CalendarStore, CalendarStore, CalendarStore>() {
                            @Override
                            public CalendarStore apply(CalendarStore calendarStore, CalendarStore calendarStore2
                                    , CalendarStore calendarStore3, CalendarStore calendarStore4) {
                                return calendarStore;
                            }
                        });
        // zip subscribes to its four just sources one after another on the io thread, so the
        // stages run in turn, not together, while they add to the same entry; only the result
        // moves to the main thread.
        addDisposable(dayStages.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CalendarStore>() {
                    @Override
                    public void accept(CalendarStore dataStore) throws Exception {
                        if (listener != null) {
                            listener.onDayLoaded(dataStore);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        if (listener != null) {
                            // The fallback store lacks the seeded entry and its festival remark,
                            // so the view gets no day data.
                            listener.onDayLoaded(new CalendarStore(timeMillis));
                        }
                    }
                }));
    }

    /**
     * Posts a CalendarStub on the event bus only when isRangeCached, that is cacheLocalFestivals,
     * reports true for the years; otherwise nothing is sent.
     */
    public void notifyFestivalRangeUpdated(int fromYear, int toYear) {
        if (festivalRepo.isRangeCached(fromYear, toYear)) {
            EventBusUtils.post(new CalendarStub());
        }
    }

}
