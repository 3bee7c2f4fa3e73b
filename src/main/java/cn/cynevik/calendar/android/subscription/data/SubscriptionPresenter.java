/*
 * Presenter for the subscription screens that sits between one view and a SubscriptionRepository,
 * loading subscription catalogues, search results, timelines and event details, and applying
 * subscribe, unsubscribe and update actions. The constructor casts the single view to each
 * contract interface it implements, and each method delivers results only to the matching field,
 * null-checking it first. Most methods build an RxJava chain that does repository or network work
 * on the IO scheduler, reshapes the result in map steps, and delivers it on the Android main
 * thread. Changes to stored subscriptions are followed by SubscriptionChangeEvent or EventBus
 * posts and by CalendarJobService jobs that fetch the subscription's data in the background.
 */
package cn.cynevik.calendar.android.subscription.data;

import android.app.Activity;
import android.text.TextUtils;

import cn.cynevik.assistant.android.main.WMApplication;
import cn.cynevik.calendar.android.api.gson.HuangLiEvents;
import cn.cynevik.calendar.android.api.gson.SubsRecommendResult;
import cn.cynevik.calendar.android.api.gson.SubscriptEvents;
import cn.cynevik.calendar.android.api.gson.SubscriptionMore;
import cn.cynevik.calendar.android.api.gson.SubscriptionSearchResult;
import cn.cynevik.calendar.android.api.gson.SubscriptionUpdated;
import cn.cynevik.calendar.android.base.response.BasePresenter;
import cn.cynevik.calendar.android.base.response.View2;
import cn.cynevik.calendar.android.calendar.model.CalendarItem;
import cn.cynevik.calendar.android.calendar.service.CalendarJobService;
import cn.cynevik.calendar.android.more.CacheSettings;
import cn.cynevik.calendar.android.subscription.activity.SubscriptionLimitUpgradeActivity;
import cn.cynevik.calendar.android.subscription.event.SubscriptionChangeEvent;
import cn.cynevik.calendar.android.subscription.model.ReminderItem;
import cn.cynevik.calendar.android.subscription.model.SubscriptionEvent;
import cn.cynevik.calendar.android.subscription.model.SubscriptionItem;
import cn.cynevik.calendar.android.subscription.util.SubscriptionEventItem;
import cn.cynevik.calendar.android.subscription.util.SubscriptionEventManager;
import cn.cynevik.calendar.android.subscription.util.SubscriptionGroup;
import cn.cynevik.calendar.android.subscription.util.SubscriptionListBuilder;
import cn.cynevik.calendar.android.subscription.util.SubscriptionNode;
import cn.cynevik.calendar.android.subscription.util.SubscriptionUtils;
import cn.cynevik.calendar.android.util.ActivityUtils;
import cn.cynevik.calendar.android.util.DateUtils;
import cn.cynevik.calendar.android.util.EventBusUtils;
import cn.cynevik.calendar.android.util.NetworkUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One presenter can serve a view that implements several contracts at once, so any combination of
 * the view fields below may be non-null.
 */
public class SubscriptionPresenter extends BasePresenter implements SubscriptionContract.Presenter {
    /**
     * Each presenter creates its own repository; all data access in this class goes through it.
     */
    private SubscriptionRepository repository = new SubscriptionRepository();
    /**
     * These six references are set only in the constructor and stay null when the view lacks that
     * interface, which is why every result callback checks its field before calling it.
     */
    private SubscriptionContract.TypeView listView;
    private SubscriptionContract.SearchView subscribeView;
    private SubscriptionContract.ItemsView itemsView;
    private SubscriptionContract.RecommendView eventsView;
    private SubscriptionContract.DetailView searchView;
    private SubscriptionContract.EventView detailView;

    public SubscriptionPresenter(View2 view) {
        super(view);
        // The checks are independent ifs rather than else-ifs, so a view implementing, for
        // example, both TypeView and SearchView fills both listView and subscribeView with the
        // same object.
        if (view instanceof SubscriptionContract.TypeView) {
            listView = (SubscriptionContract.TypeView) getView();
        }
        if (view instanceof SubscriptionContract.SearchView) {
            subscribeView = (SubscriptionContract.SearchView) getView();
        }
        if (view instanceof SubscriptionContract.ItemsView) {
            itemsView = (SubscriptionContract.ItemsView) getView();
        }
        if (view instanceof SubscriptionContract.RecommendView) {
            eventsView = (SubscriptionContract.RecommendView) getView();
        }
        if (view instanceof SubscriptionContract.DetailView) {
            searchView = (SubscriptionContract.DetailView) getView();
        }
        if (view instanceof SubscriptionContract.EventView) {
            detailView = (SubscriptionContract.EventView) getView();
        }
    }

    @Override
    public void loadSubscriptionMore(final int type, final boolean checkSubscribed, final String key) {
        // A non-empty cached JSON string for this type is used instead of a network call.
        String json = CacheSettings.getInstance().getSubsListParent(type);
        // When cached JSON exists, SubscriptionMore.fromJson runs immediately on the calling
        // thread while Observable.just is built, not on the IO scheduler.
        addDisposable((TextUtils.isEmpty(json) ?
                repository.getMore(type).map(new Function<SubscriptionMore, SubscriptionMore>() {
                    @Override
                    public SubscriptionMore apply(SubscriptionMore moreResp) {
                        // Only a type 0 reply that is OK and has data is written to the cache, so
                        // an error or empty reply is never cached and the next call fetches again.
                        if (type == 0 && moreResp.isOk() && moreResp.hasData()) {
                            CacheSettings.getInstance().saveSubsListParent(type, moreResp.toJson());
                        }
                        return moreResp;
                    }
                }) : Observable.just(SubscriptionMore.fromJson(json)))
                .subscribeOn(Schedulers.io()).map(new Function<SubscriptionMore, SubscriptionGroup>() {
                    @Override
                    public SubscriptionGroup apply(SubscriptionMore moreResp) {
                        // A failed header still produces a group, with null items, so the view
                        // receives the status through the same showTypes call.
                        if (moreResp.isOk()) {
                            List<SubscriptionNode> items = new ArrayList<>();
                            List<SubscriptionMore.DataBean> subItems = moreResp.getData();
                            if (subItems != null) {
                                for (SubscriptionMore.DataBean item : subItems) {
                                    // For type 0 each group contributes a level-0 heading node
                                    // followed by its level-1 child nodes. For example, group A
                                    // with a1, a2 and group B with b1 become [A, a1, a2, B, b1].
                                    // Any other type yields only the children, [a1, a2, b1].
                                    if (type == 0) {
                                        items.add(new SubscriptionNode(item.getType_name(), null, null, 0, null));
                                    }
                                    for (SubscriptionMore.DataBean.TypeNodeBean subscribe : item.getType_node()) {
                                        // The level-1 node keeps the raw TypeNodeBean as its last
                                        // argument.
                                        items.add(new SubscriptionNode(subscribe.getItem_name(), subscribe.getItem_comment(),
                                                subscribe.getItem_icon(), 1, subscribe));
                                    }
                                }
                            }
                            return new SubscriptionGroup(moreResp, items);
                        } else {
                            return new SubscriptionGroup(moreResp, null);
                        }
                    }
                }).map(new Function<SubscriptionGroup, SubscriptionGroup>() {
                    @Override
                    public SubscriptionGroup apply(SubscriptionGroup group) {
                        // Marking runs only when the caller asked for it and the response
                        // succeeded with a list; otherwise nodes keep the checked state they were
                        // constructed with.
                        if (checkSubscribed && group.header.isOk() && group.items != null) {
                            List<Integer> ids = repository.listItemIds(key);
                            // With no stored ids for this key, the flags are left unchanged rather
                            // than cleared.
                            if (ids != null && !ids.isEmpty()) {
                                // A HashSet makes each membership check constant time. Every node,
                                // heading nodes included, gets its flag overwritten by whether its
                                // item id is stored.
                                Set<Integer> idSet = new HashSet<>(ids);
                                for (SubscriptionNode node : group.items) {
                                    node.setChecked(idSet.contains(node.getItemId()));
                                }
                            }
                        }
                        return group;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<SubscriptionGroup>() {
                    @Override
                    public void accept(SubscriptionGroup group) {
                        if (listView != null) {
                            listView.showTypes(group.header, group.items);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        throwable.printStackTrace();
                        if (listView != null) {
                            // Errors are turned into a SubscriptionMore with status 0 and the
                            // exception message, so the view handles failure through the same
                            // showTypes path as a failed server reply.
                            SubscriptionMore errResp = new SubscriptionMore();
                            errResp.setStatus(0);
                            errResp.setErrmsg(throwable.getMessage());
                            listView.showTypes(errResp, null);
                        }
                    }
                }));
    }

    @Override
    public void subscribeItem(final String key, final SubscriptionNode item) {
        final SubscriptionItem subscriptionItem = item.toItem(key);
        // Without a network connection the call stops before touching the repository, and reports
        // "network error".
        if (!NetworkUtils.isNetworkConnected(WMApplication.getInstance())) {
            if (subscribeView != null) {
                subscribeView.onSubscribeResult(false, "network error", item, subscriptionItem);
            }
            return;
        }
        // On success, the node is marked checked before the view is told, so a list redrawn in
        // onSubscribeResult shows the new state. A background job is then queued with the node's
        // item id, its special-type flag and the key.
        repository.insertItem(key, subscriptionItem).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<SubscriptionItem>() {
            @Override
            public void accept(SubscriptionItem subscriptionItem) {
                item.setChecked(true);
                CalendarJobService.enqueueSubscriptionItem(item.getItemId(), item.isSpecialType(), key);
                if (subscribeView != null) {
                    subscribeView.onSubscribeResult(true, "", item, subscriptionItem);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                if (subscribeView != null) {
                    subscribeView.onSubscribeResult(false, throwable.getMessage(), item, subscriptionItem);
                }
            }
        });
    }

    @Override
    public void addSubscriptionItem(final String key, final SubscriptionItem item) {
        if (!NetworkUtils.isNetworkConnected(WMApplication.getInstance())) {
            if (subscribeView != null) {
                subscribeView.onSubscribeResult(false, "network error", null, item);
            }
            return;
        }
        addDisposable(repository.insertItem(key, item).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<SubscriptionItem>() {
            @Override
            public void accept(SubscriptionItem item) {
                // Inside this consumer, item is the one emitted by insertItem, which shadows the
                // method argument. The job gets that item's code, its isFinished flag and its
                // name. The error consumer below still refers to the original argument.
                CalendarJobService.enqueueSubscriptionItem(item.getCode(), item.isFinished(), item.getName());
                if (subscribeView != null) {
                    subscribeView.onSubscribeResult(true, "", null, item);
                }

            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                if (subscribeView != null) {
                    subscribeView.onSubscribeResult(false, throwable.getMessage(), null, item);
                }
            }
        }));
    }

    @Override
    public void loadSubscriptionEvents(final String key, final int subsId) {
        addDisposable(repository.getEvents(subsId).map(new Function<SubscriptEvents, List<SubscriptionEvent>>() {
            @Override
            public List<SubscriptionEvent> apply(SubscriptEvents subscriptEvents) {
                List<SubscriptionEvent> events = new ArrayList<>();
                if (subscriptEvents.isOk()) {
                    List<SubscriptEvents.DataBean> list = subscriptEvents.getData();
                    if (list != null && !list.isEmpty()) {
                        SubscriptionItem item = repository.getItem(key, subsId);
                        if (item != null) {
                            long endTime = item.getEndTime();
                            // endTime is in seconds. It is scaled to milliseconds for
                            // DateUtils.getDayRange, whose first element is the start of that day,
                            // then scaled back. For example, an endTime at 15:30 on some day gives
                            // endDayStart at midnight of that day, so an event at 09:00 that day
                            // is kept and one on the previous day is skipped.
                            long endDayStart = DateUtils.getDayRange(endTime * 1000L)[0] / 1000L;
                            for (SubscriptEvents.DataBean bean : list) {
                                // Event timestamps are compared in seconds, the same unit as
                                // endDayStart.
                                if (bean.getTimestamp() < endDayStart) continue;
                                events.add(new SubscriptionEvent(null, key, subsId, bean.getTimestamp(),
                                        bean.getText(), bean.getComment(), endTime, 0));
                            }
                        }
                    }
                }
                return events;
            }
        }).map(new Function<List<SubscriptionEvent>, Boolean>() {
            @Override
            public Boolean apply(List<SubscriptionEvent> events) {
                // Inserting happens inside a map step, so it runs on whatever thread the getEvents
                // source emits on. An empty list skips the insert but still reaches the success
                // consumer.
                if (!events.isEmpty()) {
                    repository.insertEvents(key, events);
                }
                return true;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) {
                // Subscribers are told that subsId changed, and a CalendarItem for the current
                // date is posted on the EventBus.
                SubscriptionChangeEvent.post(subsId, true);
                EventBusUtils.post(new CalendarItem(3, 1, 0L, DateUtils.currentDate().getTime()));
            }
        }, new Consumer<Throwable>() {
            // Failures are swallowed; no view is notified and nothing is broadcast.
            @Override
            public void accept(Throwable throwable) {

            }
        }));
    }

    @Override
    public void unsubscribeItem(final String key, final SubscriptionNode item) {
        addDisposable(repository.deleteItem(key, item.getItemId()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) {
                        item.setChecked(false);
                        if (subscribeView != null) {
                            subscribeView.onUnsubscribeResult(true, null, item);
                        }
                        SubscriptionChangeEvent.post(item.getItemId(), false);
                        EventBusUtils.post(new CalendarItem(3, 3, 0L, DateUtils.currentDate().getTime()));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        if (subscribeView != null) {
                            subscribeView.onUnsubscribeResult(false, throwable.getMessage(), item);
                        }
                    }
                }));
    }

    @Override
    public void unsubscribeItemById(final String key, final int itemId, final int position) {
        addDisposable(repository.deleteItem(key, itemId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) {
                        if (subscribeView != null) {
                            subscribeView.onUnsubscribeResult(true, null, itemId, position);
                        }
                        SubscriptionChangeEvent.post(itemId, false);
                        EventBusUtils.post(new CalendarItem(3, 3, 0L, DateUtils.currentDate().getTime()));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        if (subscribeView != null) {
                            subscribeView.onUnsubscribeResult(false, throwable.getMessage(), itemId, position);
                        }
                    }
                }));
    }


    @Override
    public void loadSubscriptionItems(String key) {
        addDisposable(repository.listItems(key).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<SubscriptionItem>>() {
                    @Override
                    public void accept(List<SubscriptionItem> list) {
                        if (itemsView != null) {
                            itemsView.showItems(true, null, list);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        if (itemsView != null) {
                            itemsView.showItems(false, throwable.getMessage(), null);
                        }
                    }
                }));
    }

    @Override
    public void loadTimelineEvents(final String key, final Integer id) {
        addDisposable(repository.getDetail(key, id).subscribeOn(Schedulers.io())
                .map(new Function<SubscriptionEventManager, List<SubscriptionEventItem>>() {
                    @Override
                    public List<SubscriptionEventItem> apply(SubscriptionEventManager manager) {
                        // prepare is called before hasEvents, hasEventToday, getEvents and
                        // getItemById are used.
                        manager.prepare();
                        List<SubscriptionEventItem> items = new ArrayList<>();
                        if (manager.hasEvents()) {
                            boolean hasToday = manager.hasEventToday();
                            // A date gets a header only at its first appearance, so rows of one
                            // date stay together only if getEvents returns them grouped by date.
                            Set<String> dateSets = new HashSet<>();
                            boolean todayToggle = false;
                            long today = System.currentTimeMillis();
                            List<SubscriptionEvent> events = manager.getEvents();
                            for (SubscriptionEvent event : events) {
                                // getItemById(event.getType()) supplies the subscription item the
                                // event belongs to, for both the row and its header.
                                SubscriptionEventItem item = new SubscriptionEventItem(1, manager.getItemById(event.getType()), event);
                                if (!dateSets.contains(item.getDate())) {
                                    // insert a "today" marker before the first date that lies after today
                                    if (!hasToday && !todayToggle) {
                                        // daysBetween is evaluated only when a new date starts and
                                        // only until the marker has been placed, so the marker
                                        // lands before that date's header.
                                        int days = DateUtils.daysBetween(today, event.getTimeMillis());
                                        if (days < 0) {
                                            items.add(new SubscriptionEventItem(today));
                                            todayToggle = true;
                                        }
                                    }
                                    dateSets.add(item.getDate());
                                    SubscriptionEventItem headerItem = new SubscriptionEventItem(0, manager.getItemById(event.getType()), event);
                                    items.add(headerItem);
                                }
                                items.add(item);
                            }
                            // If no later date triggered the marker, it is appended after the last
                            // row, so a timeline with events but none today always contains
                            // exactly one marker.
                            if (!hasToday && !todayToggle) {
                                items.add(new SubscriptionEventItem(today));
                            }
                        }
                        return items;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<SubscriptionEventItem>>() {
                    @Override
                    public void accept(List<SubscriptionEventItem> events) {
                        if (eventsView != null) {
                            eventsView.showEvents(true, null, events);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        if (eventsView != null) {
                            eventsView.showEvents(true, throwable.getMessage(), null);
                        }
                    }
                }));
    }

    @Override
    public void loadTimeline(final int type) {
        addDisposable(repository.getEvents(type).subscribeOn(Schedulers.io())
                .map(new Function<SubscriptEvents, List<SubscriptionEventItem>>() {
                    @Override
                    public List<SubscriptionEventItem> apply(SubscriptEvents events) throws Exception {
                        List<SubscriptionEventItem> items = new ArrayList<>();
                        if (events.isOk()) {
                            if (events.getData() != null && !events.getData().isEmpty()) {
                                // sort() is called in place before grouping, because the header
                                // logic below gives each date a header only where it first
                                // appears.
                                events.sort();
                                Set<String> dateSets = new HashSet<>();
                                List<SubscriptEvents.DataBean> list = events.getData();
                                for (SubscriptEvents.DataBean event : list) {
                                    SubscriptionEventItem item = new SubscriptionEventItem(1, event, null, type);
                                    if (!dateSets.contains(item.getDate())) {
                                        dateSets.add(item.getDate());
                                        SubscriptionEventItem headerItem = new SubscriptionEventItem(0, event, null, type);
                                        items.add(headerItem);
                                    }
                                    items.add(item);
                                }
                            }
                        } else {
                            // Throwing inside map turns a non-OK reply into an error, so the
                            // server message reaches the error consumer.
                            throw new Exception(events.getErrmsg());
                        }
                        return items;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<SubscriptionEventItem>>() {
                    @Override
                    public void accept(List<SubscriptionEventItem> events) {
                        if (eventsView != null) {
                            eventsView.showEvents(true, null, events);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        if (eventsView != null) {
                            eventsView.showEvents(true, throwable.getMessage(), null);
                        }
                    }
                }));
    }

    @Override
    public void loadHuangLiEvents(final String key, int year, int month, int day) {
        addDisposable(repository.getHuangLiEvents(year, month, day)
                .map(new Function<HuangLiEvents, List<ReminderItem>>() {
                    @Override
                    public List<ReminderItem> apply(HuangLiEvents result) {
                        List<ReminderItem> events = new ArrayList<>();
                        if (result.getData() != null && !result.getData().isEmpty()) {
                            List<HuangLiEvents.DataBean> list = result.getData();
                            for (HuangLiEvents.DataBean bean : list) {
                                events.add(new ReminderItem(null, bean.getAvoid(), bean.getSuit(), bean.getTime()));
                            }
                        }
                        if (!events.isEmpty()) {
                            // Storing happens in the map step, on the thread the getHuangLiEvents
                            // source emits on, and only when at least one entry arrived.
                            repository.insertHuangLi(key, events);
                        }
                        return events;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<ReminderItem>>() {
                    @Override
                    public void accept(List<ReminderItem> list) {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }));
    }

    @Override
    public void searchSubscriptions(final String key, final String queryString, final boolean checkSub) {
        boolean onlyLocal = !NetworkUtils.isNetworkConnected(WMApplication.getInstance().getApplicationContext()) || checkSub;
        Observable<SubscriptionListBuilder> localObservable = repository.searchItems(key, queryString, checkSub);
        Observable<SubscriptionListBuilder> observable;
        if (onlyLocal) {
            observable = localObservable;
        } else {
            // zip waits for one emission from each source and merges them. An error from either
            // source fails the whole search, so a remote failure also hides the local results.
            observable = Observable.zip(localObservable,
                    repository.searchRemote(queryString), new BiFunction<SubscriptionListBuilder, SubscriptionSearchResult, SubscriptionListBuilder>() {
                        @Override
                        public SubscriptionListBuilder apply(SubscriptionListBuilder builder, SubscriptionSearchResult result) {
                            // An error or empty remote reply that still arrives normally leaves
                            // the builder with only its local items.
                            if (result.isOk() && result.hasData()) {
                                List<SubscriptionSearchResult.DataBean> list = result.getData();
                                for (SubscriptionSearchResult.DataBean bean : list) {
                                    // Each remote hit is converted to an entity for this key and
                                    // added after the local items.
                                    builder.addItem(bean.toEntity(key));
                                }
                            }
                            return builder;
                        }
                    });
        }

        addDisposable(observable.subscribeOn(Schedulers.io()).map(new Function<SubscriptionListBuilder, SubscriptionListBuilder>() {
            @Override
            public SubscriptionListBuilder apply(SubscriptionListBuilder builder) {
                // Rows are built only after all local and remote items are in the builder, on the
                // IO scheduler before switching to the main thread.
                builder.buildRows();
                return builder;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<SubscriptionListBuilder>() {
            @Override
            public void accept(SubscriptionListBuilder builder) {
                if (searchView != null) {
                    searchView.showSearchResult(builder);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                if (searchView != null) {
                    searchView.showSearchError(throwable);
                }
            }
        }));
    }


    @Override
    public boolean canSubscribe(Activity activity, String key) {
        boolean canShow = repository.countItems(key) >= WMApplication.getInstance().getAppConfig().getSubscriptionNumberLimit();
        if (canShow) {
            // A null activity still gets false, just without the upgrade screen.
            if (activity != null) {
                ActivityUtils.startActivity(activity, SubscriptionLimitUpgradeActivity.class);
            }
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void loadSubscriptionEvent(String key, long id) {
        addDisposable(repository.getEvent(key, id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SubscriptionEvent>() {
                    @Override
                    public void accept(SubscriptionEvent event) {
                        if (detailView != null) {
                            detailView.showEventDetail(event);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        if (detailView != null) {
                            detailView.showEventError(throwable);
                        }
                    }
                }));
    }

    @Override
    public void updateEventReminder(String key, long id, final boolean isEnable) {
        addDisposable(repository.getEvent(key, id).flatMap(new Function<SubscriptionEvent, ObservableSource<SubscriptionEvent>>() {
            @Override
            public ObservableSource<SubscriptionEvent> apply(SubscriptionEvent event) {
                // disabled: 0, enabled: 2 for all-day events, otherwise 1
                event.setReminderCount(isEnable ? event.isAllDay() ? 2 : 1 : 0);
                // flatMap makes the write depend on the read. If getEvent fails, no update is
                // attempted and the error goes to showEventError.
                return repository.updateEvent(event);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SubscriptionEvent>() {
                    @Override
                    public void accept(SubscriptionEvent event) {
                        if (detailView != null) {
                            detailView.onEventUpdated(event);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        if (detailView != null) {
                            detailView.showEventError(throwable);
                        }
                    }
                }));
    }

    @Override
    public void loadRecommendations() {
        addDisposable(repository.getRecommendations().subscribeOn(Schedulers.io())
                .map(new Function<SubsRecommendResult, SubscriptionGroup>() {
                    @Override
                    public SubscriptionGroup apply(SubsRecommendResult respBody) {
                        if (respBody.isOk()) {
                            List<SubscriptionNode> items = new ArrayList<>();
                            List<SubscriptionMore.DataBean.TypeNodeBean> subItems = respBody.getData();
                            if (subItems != null) {
                                for (SubscriptionMore.DataBean.TypeNodeBean node : subItems) {
                                    items.add(new SubscriptionNode(node.getItem_name(), node.getItem_comment(), node.getItem_icon(), 1, node));
                                }
                            }
                            // A failed reply gives the view the response header with null items,
                            // while a thrown error is only printed and the view is not called.
                            return new SubscriptionGroup(respBody, items);
                        } else {
                            return new SubscriptionGroup(respBody, null);
                        }
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<SubscriptionGroup>() {
                    @Override
                    public void accept(SubscriptionGroup group) {
                        if (listView != null) {
                            listView.showTypes(group.header, group.items);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }));
    }

    @Override
    public void updateSubscriptionItems(String key) {
        final List<Integer> subsIdList = repository.listItemIds(key);
        if (subsIdList == null || subsIdList.isEmpty()) return;
        if (!NetworkUtils.isNetworkConnected(WMApplication.getInstance())) return;
        // The id list is joined with commas for the server query, e.g. [3, 17, 42] becomes
        // "3,17,42". zip pairs that reply with the stored items for the key.
        addDisposable(Observable.zip(Observable.just(subsIdList).flatMap(new Function<List<Integer>, ObservableSource<SubscriptionUpdated>>() {
            @Override
            public ObservableSource<SubscriptionUpdated> apply(List<Integer> list) {
                return repository.getUpdated(TextUtils.join(",", list));
            }
        }), repository.listItems(key), new BiFunction<SubscriptionUpdated, List<SubscriptionItem>, List<SubscriptionItem>>() {
            @Override
            public List<SubscriptionItem> apply(SubscriptionUpdated result, List<SubscriptionItem> items) {
                List<SubscriptionItem> updatedItems = new ArrayList<>();
                // With no stored items the result is empty, so no data is cleared or refreshed.
                if (items == null || items.isEmpty()) return updatedItems;
                if (result.isOk() && result.hasData()) {
                    Map<Integer, SubscriptionItem> subItemsMap = new HashMap<>();
                    for (SubscriptionItem item : items) {
                        // Stored items are indexed by code so each server entry finds its local
                        // item. A duplicate code keeps the last item listed.
                        subItemsMap.put(item.getCode(), item);
                    }
                    List<SubscriptionUpdated.DataBean> data = result.getData();
                    for (SubscriptionUpdated.DataBean updateItem : data) {
                        SubscriptionItem subsItem = subItemsMap.get(updateItem.getItem_id());
                        // Any difference between updated_at and the stored startTime, newer or
                        // older, counts as an update. The new value is written into startTime
                        // before the item is collected.
                        if (subsItem != null && updateItem.getUpdated_at() != subsItem.getStartTime()) {
                            subsItem.setStartTime(updateItem.getUpdated_at());
                            updatedItems.add(subsItem);
                        }
                    }
                }
                return updatedItems;
            }
        }).flatMap(new Function<List<SubscriptionItem>, ObservableSource<SubscriptionItem>>() {
            @Override
            public ObservableSource<SubscriptionItem> apply(List<SubscriptionItem> items) {
                // Each changed item is emitted separately so the map step below handles them one
                // at a time.
                return Observable.fromIterable(items);
            }
        }).map(new Function<SubscriptionItem, SubscriptionItem>() {
            @Override
            public SubscriptionItem apply(SubscriptionItem item) {
                // The same Chinese-calendar check selects which stored data is cleared and is
                // passed as the job's special-type flag.
                if (SubscriptionUtils.isChineseCalendar(item.getCode())) {
                    repository.clearHuangLi(item.getName(), item.getCode());
                } else {
                    repository.deleteEvents(item.getName(), item.getCode());
                }
                CalendarJobService.enqueueSubscriptionItem(item.getCode(), SubscriptionUtils.isChineseCalendar(item.getCode()), item.getName());
                // Saving the item last persists the new startTime, so the next run skips it unless
                // the server value changes again.
                repository.updateItem(item);
                return item;
            }
        }).subscribe(new Consumer<SubscriptionItem>() {
                    // Results and errors are both ignored; the refresh is a silent background
                    // step.
                    @Override
                    public void accept(SubscriptionItem item) {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                    }
                }));
    }

    @Override
    public void addHuangLiSubscription(final String userKey) {
        if (!CacheSettings.getInstance().isHuangLiAuto()) return;
        if (!NetworkUtils.isNetworkConnected(WMApplication.getInstance())) return;
        // There is no subscribeOn, so the lookup and insert in flatMap run on the calling thread
        // when the chain is subscribed.
        addDisposable(Observable.just(userKey).flatMap(new Function<String, ObservableSource<SubscriptionItem>>() {
            @Override
            public ObservableSource<SubscriptionItem> apply(String key) throws Exception {
                SubscriptionItem calendarItem = SubscriptionMore.getHuangLiItem(key);
                SubscriptionItem item = repository.getItem(key, calendarItem.getCode());
                // An existing almanac item clears the flag and throws to end the chain without
                // inserting. The empty error consumer turns this into a quiet no-op.
                if (item != null) {
                    CacheSettings.getInstance().setHuangLiAuto(false);
                    throw new Exception("huang li exist");
                }
                return repository.insertItem(key, calendarItem);
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SubscriptionItem>() {
                    @Override
                    public void accept(SubscriptionItem item) {
                        // The job is queued with the special-type flag set to true, and the flag
                        // is cleared only after a successful insert, so a failed insert leaves it
                        // set and a later call tries again.
                        CalendarJobService.enqueueSubscriptionItem(item.getCode(), true, item.getName());
                        CacheSettings.getInstance().setHuangLiAuto(false);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                    }
                }));
    }

}
