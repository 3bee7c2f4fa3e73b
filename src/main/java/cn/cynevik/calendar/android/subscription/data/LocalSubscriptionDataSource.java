/*
 * Stores and reads subscriptions in the local greenDAO database, using three tables from the
 * application's DaoSession: subscription items, their events, and HuangLi reminder entries. Reads
 * and deletes build query builders filtered by sid, and by itemId when one is given. Some methods
 * wrap that work in Observable.fromCallable or map, so the query runs only when the result is
 * subscribed to. Others run at once on the calling thread. Item inserts and event updates go
 * through RxDao wrappers, and updateEvent also reschedules reminder notices through
 * NoticeRepository. getMore and getEvents throw RuntimeException, while
 * RemoteSubscriptionDataSource serves them from the network.
 */
package cn.cynevik.calendar.android.subscription.data;

import cn.cynevik.assistant.android.main.WMApplication;
import cn.cynevik.calendar.android.api.gson.HuangLiEvents;
import cn.cynevik.calendar.android.api.gson.SubsRecommendResult;
import cn.cynevik.calendar.android.api.gson.SubscriptEvents;
import cn.cynevik.calendar.android.api.gson.SubscriptionMore;
import cn.cynevik.calendar.android.api.gson.SubscriptionSearchResult;
import cn.cynevik.calendar.android.api.gson.SubscriptionUpdated;
import cn.cynevik.calendar.android.dao.HuangLiEntityDao;
import cn.cynevik.calendar.android.dao.SubscriptItemEntityDao;
import cn.cynevik.calendar.android.dao.SubscriptItemEventEntityDao;
import cn.cynevik.calendar.android.dao.rx2.RxDao;
import cn.cynevik.calendar.android.notice.core.NoticeRepository;
import cn.cynevik.calendar.android.subscription.model.ReminderItem;
import cn.cynevik.calendar.android.subscription.model.SubscriptionEvent;
import cn.cynevik.calendar.android.subscription.model.SubscriptionItem;
import cn.cynevik.calendar.android.subscription.util.SubscriptionEventManager;
import cn.cynevik.calendar.android.subscription.util.SubscriptionListBuilder;
import cn.cynevik.calendar.android.subscription.util.SubscriptionReminderCalculator;
import cn.cynevik.calendar.android.util.DateUtils;

import io.reactivex.functions.Function;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.greendao.query.QueryBuilder;

public class LocalSubscriptionDataSource implements SubscriptionDataSource {

    /**
     * Direct DAO for subscription items, used for queries, query-built deletes and synchronous
     * updates; itemRepo wraps this same DAO for Observable inserts.
     */
    SubscriptItemEntityDao itemDao;
    /**
     * Direct DAO for subscription events, used for queries, deletes and batch inserts;
     * itemEventRepo wraps it for Observable updates.
     */
    SubscriptItemEventEntityDao itemEventDao;
    HuangLiEntityDao huangLiDao;
    /**
     * RxDao wrapper over itemDao, so insertItem can return an Observable instead of writing at
     * once.
     */
    RxDao<SubscriptionItem, Long> itemRepo;
    RxDao<SubscriptionEvent, Long> itemEventRepo;
    /**
     * Used only by updateEvent, to schedule notices once an event has been updated.
     */
    private NoticeRepository noticeHelper;

    /**
     * Every DAO comes from the WMApplication singleton's DaoSession, so the application instance
     * and its session must exist before this constructor runs.
     */
    public LocalSubscriptionDataSource() {
        itemDao = WMApplication.getInstance().getDaoSession().getSubscriptItemEntityDao();
        itemEventDao = WMApplication.getInstance().getDaoSession().getSubscriptItemEventEntityDao();
        huangLiDao = WMApplication.getInstance().getDaoSession().getHuangLiEntityDao();
        itemRepo = new RxDao<>(itemDao);
        itemEventRepo = new RxDao<>(itemEventDao);
        noticeHelper = new NoticeRepository();
    }

    @Override
    public Observable<SubscriptionMore> getMore(int sid) {
        // Every call fails at once with a RuntimeException; no Observable is returned.
        throw new RuntimeException("not support!");
    }

    @Override
    public Observable<SubscriptEvents> getEvents(int sid) {
        throw new RuntimeException("not support!");
    }

    @Override
    public List<Integer> listItemIds(String sid) {
        // Collects getCode() of each item with this sid, not its database key; for example, items
        // with codes 5 and 9 give [5, 9]. The method returns null, not an empty list, when nothing
        // matches, so callers must check for null.
        List<SubscriptionItem> itemList = itemDao.queryBuilder().where(SubscriptItemEntityDao.Properties.Sid.eq(sid)).list();
        if (itemList == null || itemList.isEmpty()) {
            return null;
        }
        List<Integer> idList = new ArrayList<>();
        for (SubscriptionItem item : itemList) {
            idList.add(item.getCode());
        }
        return idList;
    }

    @Override
    public Observable<SubscriptionItem> insertItem(String sid, final SubscriptionItem item) {
        // Overwrites any end time the caller set with the current time in seconds: a millisecond
        // clock of 1,700,000,000,123 becomes 1,700,000,000 after the integer division.
        item.setEndTime(DateUtils.currentDate().getTime() / 1000);
        return itemRepo.insert(item);
    }

    @Override
    public void insertEvents(String sid, List<SubscriptionEvent> eventList) {
        // Inserts the whole list inside one greenDAO transaction, and runs synchronously on the
        // caller's thread.
        itemEventDao.insertInTx(eventList);
    }

    @Override
    public Observable<Integer> deleteItem(final String sid, final int itemId) {
        // Deferred until subscription. It deletes the item's events first and then the item
        // itself, both matched on sid and itemId, and emits the itemId back. Matching entities
        // already loaded stay in the DAO's identity scope, because the delete is executed without
        // detaching them.
        return Observable.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() {
                itemEventDao.queryBuilder().where(SubscriptItemEventEntityDao.Properties.Sid.eq(sid), SubscriptItemEventEntityDao.Properties.ItemId.eq(itemId)).buildDelete().executeDeleteWithoutDetachingEntities();
                itemDao.queryBuilder().where(SubscriptItemEntityDao.Properties.Sid.eq(sid), SubscriptItemEntityDao.Properties.ItemId.eq(itemId)).buildDelete().executeDeleteWithoutDetachingEntities();
                return itemId;
            }
        });
    }

    @Override
    public Observable<List<SubscriptionItem>> listItems(final String sid) {
        // Wrapping sid in just(...).map defers the query until subscription and runs it on
        // whatever scheduler the subscriber chooses.
        return Observable.just(sid).map(new Function<String, List<SubscriptionItem>>() {
            @Override
            public List<SubscriptionItem> apply(String s) {
                return itemDao.queryBuilder().where(SubscriptItemEntityDao.Properties.Sid.eq(s)).list();
            }
        });
    }

    @Override
    public Observable<SubscriptionEventManager> getDetail(final String sid, final Integer itemId) {
        return Observable.fromCallable(new Callable<SubscriptionEventManager>() {
            @Override
            public SubscriptionEventManager call() {
                // A null itemId returns every item and every event under the sid. A non-null
                // itemId adds a second where clause to both queries, and greenDAO ANDs that clause
                // with the sid condition.
                QueryBuilder<SubscriptionItem> itemQuery = itemDao.queryBuilder().where(SubscriptItemEntityDao.Properties.Sid.eq(sid));
                if (itemId != null) {
                    itemQuery.where(SubscriptItemEntityDao.Properties.ItemId.eq(itemId));
                }
                List<SubscriptionItem> itemList = itemQuery.build().list();
                QueryBuilder<SubscriptionEvent> eventQuery = itemEventDao.queryBuilder().where(SubscriptItemEventEntityDao.Properties.Sid.eq(sid));
                if (itemId != null) {
                    eventQuery.where(SubscriptItemEventEntityDao.Properties.ItemId.eq(itemId));
                }
                List<SubscriptionEvent> eventList = eventQuery.build().list();
                return new SubscriptionEventManager(itemList, eventList);
            }
        });
    }

    @Override
    public void deleteEvents(String sid, int itemId) {
        // Synchronous form of the first step of deleteItem. It removes only the events, and leaves
        // the item row in place.
        itemEventDao.queryBuilder().where(SubscriptItemEventEntityDao.Properties.Sid.eq(sid), SubscriptItemEventEntityDao.Properties.ItemId.eq(itemId)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    @Override
    public void insertHuangLi(String sid, List<ReminderItem> itemList) {
        huangLiDao.insertInTx(itemList);
    }

    /**
     * Deferred until subscription. The result bundles the keyword, the items whose names match,
     * every event whose text matches, and all items under the sid.
     */
    @Override
    public Observable<SubscriptionListBuilder> searchItems(final String sid, final String keyword, final boolean fromRemote) {
        return Observable.fromCallable(new Callable<SubscriptionListBuilder>() {
            @Override
            public SubscriptionListBuilder call() {
                // Stays null when fromRemote is true, so SubscriptionListBuilder receives no local
                // name matches in that case.
                List<SubscriptionItem> itemList = null;
                if (!fromRemote) {
                    itemList = itemDao.queryBuilder()
                            .where(SubscriptItemEntityDao.Properties.Sid.eq(sid),
                                    SubscriptItemEntityDao.Properties.Name.like("%" + keyword + "%"))
                            .build().list();
                }
                // Loaded whatever the value of fromRemote, so the builder can still reach every
                // item of the sid.
                List<SubscriptionItem> allItems = itemDao.queryBuilder().where(SubscriptItemEntityDao.Properties.Sid.eq(sid)).build().list();
                // The event search always runs against local rows, using a substring LIKE on Event
                // and sorting by Time ascending; a keyword such as "春" matches an event named
                // "立春".
                List<SubscriptionEvent> all = itemEventDao.queryBuilder()
                        .where(SubscriptItemEventEntityDao.Properties.Sid.eq(sid),
                                SubscriptItemEventEntityDao.Properties.Event.like("%" + keyword + "%"))
                        .orderAsc(SubscriptItemEventEntityDao.Properties.Time)
                        .list();
                return new SubscriptionListBuilder(keyword, itemList, all, allItems);
            }
        });
    }

    @Override
    public Observable<SubsRecommendResult> getRecommendations() {
        return null;
    }

    @Override
    public Observable<HuangLiEvents> getHuangLiEvents(int sid, int year, int month) {
        return null;
    }

    @Override
    public Observable<SubscriptionSearchResult> searchRemote(String keyword) {
        return null;
    }

    @Override
    public List<ReminderItem> listHuangLi(long from, long to) {
        // Both bounds are inclusive on Date, so from equal to to returns the entries on that exact
        // value, and from greater than to returns an empty list.
        return huangLiDao.queryBuilder().where(HuangLiEntityDao.Properties.Date.ge(from), HuangLiEntityDao.Properties.Date.le(to)).list();
    }

    @Override
    public SubscriptionEventManager queryDetail(String sid, long from, long to) {
        // Items are never filtered by time, only events. A from or to of zero or below removes
        // that bound: from 0 and to 1000 returns every event of the sid with Time ≤ 1000.
        List<SubscriptionItem> itemList = itemDao.queryBuilder().where(SubscriptItemEntityDao.Properties.Sid.eq(sid)).list();
        QueryBuilder<SubscriptionEvent> eventQuery = itemEventDao.queryBuilder().where(SubscriptItemEventEntityDao.Properties.Sid.eq(sid));
        if (from > 0)
            eventQuery.where(SubscriptItemEventEntityDao.Properties.Time.ge(from));
        if (to > 0)
            eventQuery.where(SubscriptItemEventEntityDao.Properties.Time.le(to));
        List<SubscriptionEvent> eventList = eventQuery.list();
        return new SubscriptionEventManager(itemList, eventList);
    }

    @Override
    public Observable<SubscriptionEventManager> getDetailInRange(final String sid, final long startTime, final long endTime) {
        // startTime and endTime keep queryDetail's rule that a value of zero or below means an
        // open bound.
        return Observable.fromCallable(new Callable<SubscriptionEventManager>() {
            @Override
            public SubscriptionEventManager call() throws Exception {
                // Same query as queryDetail, placed inside the Callable passed to Observable.fromCallable.
                return queryDetail(sid, startTime, endTime);
            }
        });
    }

    @Override
    public int countItems(String sid) {
        // The long count from greenDAO is narrowed to int.
        return (int) itemDao.queryBuilder().where(SubscriptItemEntityDao.Properties.Sid.eq(sid)).count();
    }

    @Override
    public SubscriptionItem getItem(String sid, int itemId) {
        // greenDAO's unique() returns null when no row matches, and throws when more than one row
        // matches the sid and itemId pair.
        return itemDao.queryBuilder().where(SubscriptItemEntityDao.Properties.Sid.eq(sid), SubscriptItemEntityDao.Properties.ItemId.eq(itemId)).unique();
    }

    @Override
    public Observable<SubscriptionUpdated> getUpdated(String sid) {
        return null;
    }

    @Override
    public Observable<SubscriptionEvent> getEvent(final String sid, final long eventId) {
        return Observable.fromCallable(new Callable<SubscriptionEvent>() {
            @Override
            public SubscriptionEvent call() {
                // When no event matches, unique() yields null. RxJava 2's fromCallable then
                // signals an error rather than completing empty.
                return (SubscriptionEvent) itemEventDao.queryBuilder()
                        .where(SubscriptItemEventEntityDao.Properties.Sid.eq(sid), SubscriptItemEventEntityDao.Properties.Id.eq(eventId))
                        .unique();
            }
        });
    }

    @Override
    public Observable<SubscriptionEvent> updateEvent(SubscriptionEvent event) {
        // The notices are scheduled only after RxDao's update emits, so a failed update schedules
        // nothing. event.getId() must be non-null, because it is unboxed as the notice id.
        return itemEventRepo.update(event).map(new Function<SubscriptionEvent, SubscriptionEvent>() {
            @Override
            public SubscriptionEvent apply(SubscriptionEvent event) {
                // Reminder times are computed from the updated event, and then passed with its
                // name and time in milliseconds to NoticeRepository.
                ArrayList<Long> timeList = SubscriptionReminderCalculator.computeReminderTimes(event);
                noticeHelper.scheduleNotices(event.getName(), 3, event.getId().longValue(), timeList, event.getTimeMillis(), false, 0L);
                return event;
            }
        });
    }

    @Override
    public void clearHuangLi(String sid, int itemId) {
        // The delete has no where clause, so it removes every HuangLi row whatever the sid and
        // itemId.
        huangLiDao.queryBuilder().buildDelete().executeDeleteWithoutDetachingEntities();
    }

    @Override
    public void updateItem(SubscriptionItem item) {
        // Synchronous, unlike the Observable-returning methods here.
        itemDao.update(item);
    }
}
