/*
 * Loads, searches, saves and deletes schedules with RxJava, and reports each result to whichever
 * view contract its view implements. Each load zips three sources: the app's own schedules,
 * subscription events and calendar reminder records. It also adds schedules read through
 * ScheduleController, wraps everything in ScheduleListItem and either groups the items by day
 * (loadScheduleList) or passes them unsorted to a ScheduleDataSource (loadSchedules). Every
 * pipeline subscribes on the io scheduler, delivers on the main thread and is handed to
 * addDisposable. Range arguments are seconds and are multiplied by 1000 wherever a millisecond API
 * is called.
 */
package cn.cynevik.calendar.android.schedule.callback;

import android.text.TextUtils;

import cn.cynevik.calendar.android.base.response.BasePresenter;
import cn.cynevik.calendar.android.base.response.View2;
import cn.cynevik.calendar.android.calendar.contract.FestivalRepository2;
import cn.cynevik.calendar.android.calendar.event.CalendarEvent;
import cn.cynevik.calendar.android.calendar.event.EventProvider;
import cn.cynevik.calendar.android.calendar.model2.ReminderRecord;
import cn.cynevik.calendar.android.schedule.display.ScheduleDataSource;
import cn.cynevik.calendar.android.schedule.display.ScheduleDisplayItem;
import cn.cynevik.calendar.android.schedule.display.ScheduleGroup;
import cn.cynevik.calendar.android.schedule.display.ScheduleListItem;
import cn.cynevik.calendar.android.schedule.display.ScheduleSearchResult;
import cn.cynevik.calendar.android.schedule.model.Schedule;
import cn.cynevik.calendar.android.schedule.model.ScheduleTimeUpdate;
import cn.cynevik.calendar.android.subscription.data.SubscriptionRepository;
import cn.cynevik.calendar.android.subscription.model.SubscriptionEvent;
import cn.cynevik.calendar.android.subscription.util.SubscriptionEventManager;
import cn.cynevik.calendar.android.subscription.util.SubscriptionListBuilder;
import cn.cynevik.calendar.android.util.DateUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Function3;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SchedulePresenter extends BasePresenter implements ScheduleContract.Presenter {

    /**
     * Set to null by dispose, so any load, search or save called after dispose fails before it
     * builds its pipeline.
     */
    private ScheduleRepository2 repository;
    /**
     * These five callbacks are set only in the constructor and stay null when the view does not
     * implement that interface. Each public method therefore needs its matching view type:
     * loadScheduleList and loadOtherSchedules need DetailView, addSchedule needs AddView,
     * updateSchedule needs EditView and deleteSchedule needs DeleteView.
     */
    private ScheduleContract.DetailView scheduleView;
    private ScheduleContract.AddView addView;
    private ScheduleContract.EditView updateView;
    private ScheduleContract.DeleteView deleteView;
    private ScheduleContract.ScheduleSearchResultListener searchListener;
    private SubscriptionRepository subscriptionRepository;
    private FestivalRepository2 calendarRepository;

    public SchedulePresenter(View2 view) {
        super(view);
        repository = new ScheduleRepository2();
        subscriptionRepository = new SubscriptionRepository();
        calendarRepository = new FestivalRepository2();
        // The checks are independent, so one view can implement several contracts and get several
        // of these fields set to the same object.
        if (view instanceof ScheduleContract.DetailView) {
            scheduleView = (ScheduleContract.DetailView) getView();
        }
        if (view instanceof ScheduleContract.AddView) {
            addView = (ScheduleContract.AddView) getView();
        }
        if (view instanceof ScheduleContract.EditView) {
            updateView = (ScheduleContract.EditView) getView();
        }
        if (view instanceof ScheduleContract.DeleteView) {
            deleteView = (ScheduleContract.DeleteView) getView();
        }
        if (view instanceof ScheduleContract.ScheduleSearchResultListener) {
            searchListener = (ScheduleContract.ScheduleSearchResultListener) getView();
        }
    }

    /**
     * Clears the repository and two of the view references after the base class has disposed. Do
     * not call any method of this presenter after this point.
     */
    @Override
    public void dispose() {
        super.dispose();
        repository = null;
        scheduleView = null;
        addView = null;
    }

    /**
     * Emits one ScheduleGroup for start..end (seconds) to the DetailView. The items are sorted and
     * laid out day by day, each day as a header row followed by its items. Unless allDay is set, a
     * single "now" row may be added before a day's group. When subscription is false, subscription
     * events are skipped.
     */
    public void loadScheduleList(String sid, final long start, final long end, final boolean allDay, boolean subscription) {
        Observable<List<Schedule>> scheduleSource = repository.getScheduleList(sid, start, end);
        Observable<SubscriptionEventManager> subscriptionSource;
        if (subscription) {
            subscriptionSource = subscriptionRepository.getDetailInRange(sid, start, end);
        } else {
            // An empty manager keeps the zip at three sources, so the result still appears when
            // subscriptions are off.
            subscriptionSource = Observable.just(new SubscriptionEventManager(null, null));
        }
        // zip waits until all three sources have emitted and combines their first values. An error
        // in any source ends the chain in onLoadError instead.
        Observable<ScheduleGroup> combined = Observable.zip(scheduleSource, subscriptionSource, calendarRepository.observeEventsInRange(start, end),
                new Function3<List<Schedule>, SubscriptionEventManager, List<ReminderRecord>, ScheduleGroup>() {
                    @Override
                    public ScheduleGroup apply(List<Schedule> schedules, SubscriptionEventManager events, List<ReminderRecord> records) {

                        List<ScheduleListItem> items = new ArrayList<>();

                        if (schedules != null && !schedules.isEmpty()) {
                            for (Schedule schedule : schedules) {
                                items.add(new ScheduleListItem(schedule));
                            }
                        }
                        // The phone's, CalDAV and subscribed calendars' schedules (the event provider's sources).
                        for (Schedule schedule : ScheduleController.loadSourceSchedules(0, -1, start * 1000, end * 1000)) {
                            items.add(new ScheduleListItem(schedule));
                        }

                        // prepare is called before hasEvents and getEvents are read. It runs on
                        // the io thread, together with the rest of this function.
                        events.prepare();

                        // Subscription events
                        if (events.hasEvents()) {
                            List<SubscriptionEvent> subscriptionEvents = events.getEvents();
                            for (SubscriptionEvent model : subscriptionEvents) {
                                ScheduleListItem item = new ScheduleListItem(model,
                                        events.getItemById(model.getType()));
                                items.add(item);
                            }
                        }
                        if (records != null && !records.isEmpty()) {
                            for (ReminderRecord record : records) {
                                items.add(new ScheduleListItem(record));
                            }
                        }

                        if (items.size() > 1) {
                            // Needs ScheduleListItem to be Comparable. The grouping below relies
                            // on this order, so that same-day items end up next to each other.
                            Collections.sort(items);
                        }

                        // Read once, so every day is compared against the same instant.
                        long now = System.currentTimeMillis();

                        // Keyed by each item's date text. Insertion order is kept, so the groups
                        // come out in sorted item order.
                        Map<String, List<ScheduleListItem>> map = new LinkedHashMap<>();
                        boolean insertNow = false;
                        for (ScheduleListItem item : items) {
                            String key = item.getDateText();
                            if (!map.containsKey(key)) {
                                // The now check runs only on a day's first item, and only until it
                                // has been decided. A gap of 0 from daysBetween means the item is
                                // on today: insertNow is set and no now row is added. A positive
                                // gap puts a now group ahead of this day's group. A negative gap
                                // leaves the check for the next new day.
                                if (!insertNow && !allDay) {
                                    int days = DateUtils.daysBetween(item.getStartTime(), now);
                                    insertNow = days == 0;
                                    if (days > 0) {
                                        ScheduleListItem nowItem = new ScheduleListItem(now);
                                        List<ScheduleListItem> sameDayItems = new ArrayList<>();
                                        sameDayItems.add(nowItem);
                                        insertNow = true;
                                        map.put(nowItem.getDateText(), sameDayItems);
                                    }
                                }
                                List<ScheduleListItem> sameDayItems = new ArrayList<>();
                                // Every day's list opens with a header row built from its first
                                // item's start time. The items follow it.
                                sameDayItems.add(new ScheduleListItem(item.getStartTime()));
                                sameDayItems.add(item);
                                map.put(key, sameDayItems);
                            } else {
                                List<ScheduleListItem> sameDayItems = map.get(key);
                                sameDayItems.add(item);
                            }
                        }
                        items.clear();
                        // Flattens the day lists in map order into one list: header, items, next
                        // header, and so on.
                        List<ScheduleListItem> group = new ArrayList<>();
                        Set<Map.Entry<String, List<ScheduleListItem>>> entries = map.entrySet();
                        for (Map.Entry<String, List<ScheduleListItem>> entry : entries) {
                            List<ScheduleListItem> list = entry.getValue();
                            group.addAll(list);
                        }
                        return new ScheduleGroup(start, end, allDay, group);
                    }
                });

        addDisposable(combined.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ScheduleGroup>() {
                    @Override
                    public void accept(ScheduleGroup result) {
                        // Runs on the main thread. The DetailView gets the grouped list.
                        scheduleView.onScheduleLoaded(result);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        throwable.printStackTrace();
                        scheduleView.onLoadError(throwable);
                    }
                }));
    }


    /**
     * Inserts on the io thread. The saved schedule returned by the repository goes to the AddView,
     * and a failure goes to onSaveError.
     */
    public void addSchedule(Schedule schedule) {
        addDisposable(repository.insertSchedule(schedule)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Schedule>() {
                    @Override
                    public void accept(Schedule result) {
                        addView.onScheduleSaved(result);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        addView.onSaveError(throwable);
                    }
                })
        );
    }

    /**
     * Same flow as addSchedule, through modifySchedule and the EditView callbacks.
     */
    public void updateSchedule(Schedule result) {
        addDisposable(repository.modifySchedule(result)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Schedule>() {
                    @Override
                    public void accept(Schedule result) {
                        updateView.onScheduleUpdated(result);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        updateView.onOperationError(throwable);
                    }
                })
        );
    }

    /**
     * removeSchedule is a Completable and carries no value, so the schedule passed in is the one
     * reported to the DeleteView. A failure is only printed.
     */
    public void deleteSchedule(final Schedule schedule) {

        addDisposable(repository.removeSchedule(schedule)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action() {
                    @Override
                    public void run() {
                        deleteView.onScheduleDeleted(schedule);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }));
    }

    public void searchSchedules(String sid, final String filter) {
        // A null or empty filter returns at once, with no search and no callback.
        if (TextUtils.isEmpty(filter)) {
            return;
        }
        Observable<List<Schedule>> scheduleSource = repository.searchScheduleList(sid, filter);
        Observable<SubscriptionListBuilder> subscriptionSource = subscriptionRepository.searchItems(sid, filter, true);
        // All three searches use the same filter. The zip emits only once each has answered.
        Observable<ScheduleSearchResult> combined = Observable.zip(scheduleSource, subscriptionSource, calendarRepository.observeEvents(filter),
                new Function3<List<Schedule>, SubscriptionListBuilder, List<ReminderRecord>, ScheduleSearchResult>() {
                    @Override
                    public ScheduleSearchResult apply(List<Schedule> schedules, SubscriptionListBuilder builder, List<ReminderRecord> records) {
                        // Result order: the matching local schedules, then the subscription items,
                        // then the calendar records.
                        ScheduleSearchResult result = new ScheduleSearchResult(filter, schedules);
                        result.appendItems(builder.buildScheduleItems());
                        // Calendar items are appended only when records exist.
                        if (records != null && !records.isEmpty()) {
                            List<ScheduleDisplayItem> items = new ArrayList<>();
                            for (ReminderRecord record : records) {
                                items.add(new ScheduleDisplayItem(record, filter));
                            }
                            result.appendItems(items);
                            items.clear();
                        }
                        return result;
                    }
                });
        addDisposable(combined
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ScheduleSearchResult>() {
                    @Override
                    public void accept(ScheduleSearchResult scheduleSearchResult) {
                        // The listener is optional. Results are dropped when the view does not
                        // implement ScheduleSearchResultListener.
                        if (searchListener != null) {
                            searchListener.onSearchResult(scheduleSearchResult);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }));

    }

    /**
     * Lists only the app's own schedules from start to end (seconds), for the DetailView. It drops
     * all-day schedules, schedules that span days, and the one whose scheduleId equals
     * currentScheduleId. The result is a sorted flat list with no day headers.
     */
    public void loadOtherSchedules(String sid, final long start, final long end, final Long currentScheduleId) {
        final Observable<List<Schedule>> observable = repository.getScheduleList(sid, start, end);
        addDisposable(observable.subscribeOn(Schedulers.io())
                .map(new Function<List<Schedule>, ScheduleGroup>() {
                    @Override
                    public ScheduleGroup apply(List<Schedule> schedules) {
                        List<ScheduleListItem> selectItems = new ArrayList<>();
                        if (schedules != null && !schedules.isEmpty()) {
                            for (Schedule schedule : schedules) {
                                // equals is called on the schedule's id. A null currentScheduleId
                                // matches no schedule, so none is dropped on that test.
                                if (!schedule.isAllDay() && !schedule.isSpanningDays() && !(schedule.getScheduleId().equals(currentScheduleId))) {
                                    selectItems.add(new ScheduleListItem(schedule));
                                }
                            }
                        }
                        if (selectItems.size() > 1) {
                            Collections.sort(selectItems);
                        }
                        // allDay is always false here, because all-day schedules were filtered out
                        // above.
                        return new ScheduleGroup(start, end, false, selectItems);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ScheduleGroup>() {
                    @Override
                    public void accept(ScheduleGroup result) {
                        scheduleView.onScheduleLoaded(result);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        throwable.printStackTrace();
                        scheduleView.onLoadError(throwable);
                    }
                }));
    }

    // ---- Used by the home schedule list (HomeScheduleFragment) ----

    /**
     * Loads the home list: local schedules, subscription events (only when showSubscriptions) and
     * calendar records from start to end (seconds, as loadScheduleList), grouped by month and day
     * for a ScheduleView. Every month from todayStart to todayEnd (seconds) gets its row, and today
     * its title, even when empty. allDay is loadScheduleList's flag; the home list has no now row,
     * so it changes nothing here.
     */
    public void loadSchedules(String sid, final long start, final long end, boolean allDay, boolean showSubscriptions,
                              final long todayStart, final long todayEnd) {
        // The cast throws unless the presenter's view is a ScheduleView.
        final ScheduleView homeView = (ScheduleView) getView();
        Observable<SubscriptionEventManager> subscriptions = showSubscriptions
                ? subscriptionRepository.getDetailInRange(sid, start, end)
                : Observable.just(new SubscriptionEventManager(null, null));
        addDisposable(Observable.zip(repository.getScheduleList(sid, start, end), subscriptions,
                calendarRepository.observeEventsInRange(start, end),
                new Function3<List<Schedule>, SubscriptionEventManager, List<ReminderRecord>, ScheduleDataSource>() {
                    @Override
                    public ScheduleDataSource apply(List<Schedule> schedules, SubscriptionEventManager events, List<ReminderRecord> records) {
                        List<ScheduleListItem> items = new ArrayList<>();
                        // Unlike loadScheduleList, nothing here is sorted or grouped, and an empty
                        // list just adds nothing. The ScheduleDataSource receives the raw items.
                        if (schedules != null) {
                            for (Schedule schedule : schedules) {
                                items.add(new ScheduleListItem(schedule));
                            }
                        }
                        for (Schedule schedule : ScheduleController.loadSourceSchedules(0, -1, start * 1000, end * 1000)) {
                            items.add(new ScheduleListItem(schedule));
                        }
                        events.prepare();
                        if (events.hasEvents()) {
                            for (SubscriptionEvent model : events.getEvents()) {
                                items.add(new ScheduleListItem(model, events.getItemById(model.getType())));
                            }
                        }
                        if (records != null) {
                            for (ReminderRecord record : records) {
                                items.add(new ScheduleListItem(record));
                            }
                        }
                        // The today bounds are converted to milliseconds, like every other time
                        // passed to ScheduleDataSource. For example, todayStart 86,400 s becomes
                        // 86,400,000 ms.
                        return new ScheduleDataSource(items, System.currentTimeMillis(), todayStart * 1000, todayEnd * 1000);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ScheduleDataSource>() {
                    @Override
                    public void accept(ScheduleDataSource dataSource) {
                        homeView.onScheduleListLoaded(dataSource);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        throwable.printStackTrace();
                        homeView.onLoadError(throwable);
                    }
                }));
    }

    // ---- Used by the day agenda and the source detail screens ----

    /**
     * Loads the other events of the schedule's calendar from start to end (seconds) for a
     * ScheduleDetailView: the app's own schedules for a local one, else the same source calendar's.
     */
    public void loadEvents(final long calendarId, final long start, final long end, final Schedule schedule) {
        // The cast throws unless the presenter's view is a ScheduleDetailView.
        final ScheduleDetailView detailView = (ScheduleDetailView) getView();
        addDisposable(Observable.fromCallable(new java.util.concurrent.Callable<EventProvider>() {
                    @Override
                    public EventProvider call() {
                        // A source type of 0 reads the app's own schedules synchronously, passing
                        // the schedule's title as the sid, with both split and repeat expansion
                        // on. Any other type reads that source calendar in milliseconds through
                        // ScheduleController.
                        List<Schedule> schedules = schedule.getSourceType() == 0
                                ? repository.getScheduleListSync(schedule.getTitle(), start, end, true, true)
                                : ScheduleController.loadSourceSchedules(schedule.getSourceType(), calendarId, start * 1000, end * 1000);
                        List<CalendarEvent> events = new ArrayList<>();
                        for (Schedule other : schedules) {
                            // Leaves out the schedule itself, so only the other events are shown.
                            if (other.getId() != schedule.getId()) {
                                events.add(ScheduleController.toEvent(other));
                            }
                        }
                        // fromCallable runs this block on the io thread. Any exception thrown here
                        // reaches detailView.onError.
                        return new EventProvider(events);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<EventProvider>() {
                    @Override
                    public void accept(EventProvider provider) {
                        detailView.onEventsLoaded(provider);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        detailView.onError(throwable);
                    }
                }));
    }

    /** Saves a change of the schedule's times (or texts); the result goes to the EditView. */
    public void update(Schedule schedule, ScheduleTimeUpdate update) {
        // applyTo's result goes through the normal update path, so the EditView gets the saved
        // schedule or the error.
        updateSchedule(update.applyTo(schedule));
    }

    /** Stops the loads still running (dispose). */
    public void destroy() {
        dispose();
    }
}
