package cn.cynevik.calendar.android.subscription.data;

import cn.cynevik.calendar.android.WMApplication;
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
import cn.cynevik.calendar.android.subscription.util.SubscriptionEventItem;
import cn.cynevik.calendar.android.subscription.util.SubscriptionEventManager;
import cn.cynevik.calendar.android.subscription.util.SubscriptionListBuilder;
import cn.cynevik.calendar.android.subscription.util.SubscriptionReminderCalculator;
import cn.cynevik.calendar.android.util.DateUtils;

import io.reactivex.functions.Function;
import io.reactivex.i_2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Backs subscriptions with the DAO tables for items, item events and HuangLi rows. Network-only
 * calls are not served here.
 */
public class LocalSubscriptionDataSource implements SubscriptionDataSource {

    SubscriptItemEntityDao itemDao;
    SubscriptItemEventEntityDao itemEventDao;
    HuangLiEntityDao huangLiDao;
    RxDao<SubscriptionEventItem, Long> itemRepo;
    RxDao<SubscriptionEvent, Long> itemEventRepo;
    private NoticeRepository noticeHelper;

    /**
     * All DAOs come from the application-wide session, so the application instance must be set up
     * before this constructor runs.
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
    public i_2<SubscriptionMore> getMore(int sid) {
        // Network-only: calling this on the local source always throws.
        throw new RuntimeException("not support!");
    }

    @Override
    public i_2<SubscriptEvents> getEvents(int sid) {
        throw new RuntimeException("not support!");
    }

    @Override
    public List<Integer> listItemIds(String sid) {
        // The (Object) cast selects the Object-typed overload of a.
        List<SubscriptionEventItem> itemList = itemDao.queryBuilder().where(SubscriptItemEntityDao.Properties.Sid.a((Object) sid)).d();
        // No match gives null rather than an empty list, so callers must check for null.
        if (itemList == null || itemList.isEmpty()) {
            return null;
        }
        List<Integer> idList = new ArrayList<>();
        for (SubscriptionEventItem item : itemList) {
            idList.add(item.getCode());
        }
        return idList;
    }

    @Override
    public i_2<SubscriptionEventItem> insertItem(String sid, final SubscriptionEventItem item) {
        // endTime is stored in seconds, so 1700000000123 ms becomes 1700000000. The caller's item
        // object is changed before the insert.
        item.setEndTime(DateUtils.currentDate().getTime() / 1000);
        return itemRepo.insert(item);
    }

    @Override
    public void insertEvents(String sid, List<SubscriptionEvent> eventList) {
        itemEventDao.insertInTx(eventList);
    }

    @Override
    public i_2<Integer> deleteItem(final String sid, final int itemId) {
        return i_2.c(new Callable<Integer>() {
            @Override
            public Integer call() {
                // The item's events are removed before the item row. Both deletes match sid and
                // itemId together, so items with the same id under another sid are untouched.
                itemEventDao.queryBuilder().where(SubscriptItemEventEntityDao.Properties.Sid.a((Object) sid), SubscriptItemEventEntityDao.Properties.ItemId.a(itemId)).b().b();
                itemDao.queryBuilder().where(SubscriptItemEntityDao.Properties.Sid.a((Object) sid), SubscriptItemEntityDao.Properties.ItemId.a(itemId)).b().b();
                // Emits the deleted item id, not a row count.
                return itemId;
            }
        });
    }

    @Override
    public i_2<List<SubscriptionEventItem>> listItems(final String sid) {
        // The query runs inside the function on the value s it receives, which is sid.
        return i_2.a(sid).b(new Function<String, List<SubscriptionEventItem>>() {
            @Override
            public List<SubscriptionEventItem> apply(String s) {
                return itemDao.queryBuilder().where(SubscriptItemEntityDao.Properties.Sid.a((Object) s)).d();
            }
        });
    }

    @Override
    public i_2<SubscriptionEventManager> getDetail(final String sid, final Integer itemId) {
        return i_2.c(new Callable<SubscriptionEventManager>() {
            @Override
            public SubscriptionEventManager call() {
                QueryBuilder<SubscriptionEventItem> itemQuery = itemDao.queryBuilder().where(SubscriptItemEntityDao.Properties.Sid.a((Object) sid));
                // A null itemId drops the item filter and loads every item and event of the
                // subscription. The same filter goes on both queries so items and events stay
                // aligned.
                if (itemId != null) {
                    itemQuery.where(SubscriptItemEntityDao.Properties.ItemId.a(itemId));
                }
                List<SubscriptionEventItem> itemList = itemQuery.a().c();
                QueryBuilder<SubscriptionEvent> eventQuery = itemEventDao.queryBuilder().where(SubscriptItemEventEntityDao.Properties.Sid.a((Object) sid));
                if (itemId != null) {
                    eventQuery.where(SubscriptItemEventEntityDao.Properties.ItemId.a(itemId));
                }
                List<SubscriptionEvent> eventList = eventQuery.a().c();
                return new SubscriptionEventManager(itemList, eventList);
            }
        });
    }

    @Override
    public void deleteEvents(String sid, int itemId) {
        itemEventDao.queryBuilder().where(SubscriptItemEventEntityDao.Properties.Sid.a((Object) sid), SubscriptItemEventEntityDao.Properties.ItemId.a(itemId)).b().b();
    }

    @Override
    public void insertHuangLi(String sid, List<ReminderItem> itemList) {
        huangLiDao.insertInTx(itemList);
    }

    @Override
    public i_2<SubscriptionListBuilder> searchItems(final String sid, final String keyword, final boolean fromRemote) {
        return i_2.c(new Callable<SubscriptionListBuilder>() {
            @Override
            public SubscriptionListBuilder call() {
                List<SubscriptionEventItem> itemList = null;
                // With fromRemote the name match is skipped and itemList reaches the builder as
                // null. allItems and the keyword-matched events are loaded either way.
                if (!fromRemote) {
                    itemList = itemDao.queryBuilder()
                            .where(SubscriptItemEntityDao.Properties.Sid.a((Object) sid),
                                    SubscriptItemEntityDao.Properties.Name.a("%" + keyword + "%"))
                            .a().c();
                }
                List<SubscriptionEventItem> allItems = itemDao.queryBuilder().where(SubscriptItemEntityDao.Properties.Sid.a((Object) sid)).a().c();
                List<SubscriptionEvent> all = itemEventDao.queryBuilder()
                        .where(SubscriptItemEventEntityDao.Properties.Sid.a((Object) sid),
                                SubscriptItemEventEntityDao.Properties.Event.a("%" + keyword + "%"))
                        .a(SubscriptItemEventEntityDao.Properties.Time)
                        .d();
                return new SubscriptionListBuilder(keyword, itemList, all, allItems);
            }
        });
    }

    @Override
    public i_2<SubsRecommendResult> getRecommendations() {
        return null;
    }

    @Override
    public i_2<HuangLiEvents> getHuangLiEvents(int sid, int year, int month) {
        return null;
    }

    @Override
    public i_2<SubscriptionSearchResult> searchRemote(String keyword) {
        return null;
    }

    @Override
    public List<ReminderItem> listHuangLi(long from, long to) {
        return huangLiDao.queryBuilder().where(HuangLiEntityDao.Properties.Date.e(from), HuangLiEntityDao.Properties.Date.f(to)).d();
    }

    @Override
    public SubscriptionEventManager queryDetail(String sid, long from, long to) {
        List<SubscriptionEventItem> itemList = itemDao.queryBuilder().where(SubscriptItemEntityDao.Properties.Sid.a((Object) sid)).d();
        QueryBuilder<SubscriptionEvent> eventQuery = itemEventDao.queryBuilder().where(SubscriptItemEventEntityDao.Properties.Sid.a((Object) sid));
        // A bound of 0 or less leaves that side open, so from=0, to=0 returns every event of sid.
        // Items are never filtered by time.
        if (from > 0)
            eventQuery.where(SubscriptItemEventEntityDao.Properties.Time.e(from));
        if (to > 0)
            eventQuery.where(SubscriptItemEventEntityDao.Properties.Time.f(to));
        List<SubscriptionEvent> eventList = eventQuery.d();
        return new SubscriptionEventManager(itemList, eventList);
    }

    @Override
    public i_2<SubscriptionEventManager> getDetailInRange(final String sid, final long startTime, final long endTime) {
        return i_2.c(new Callable<SubscriptionEventManager>() {
            @Override
            public SubscriptionEventManager call() throws Exception {
                // Same query as queryDetail, placed inside the Callable passed to i_2.c.
                return queryDetail(sid, startTime, endTime);
            }
        });
    }

    @Override
    public int countItems(String sid) {
        // The count is narrowed to int, so a count above Integer.MAX_VALUE would wrap.
        return (int) itemDao.queryBuilder().where(SubscriptItemEntityDao.Properties.Sid.a((Object) sid)).f();
    }

    @Override
    public SubscriptionEventItem getItem(String sid, int itemId) {
        return itemDao.queryBuilder().where(SubscriptItemEntityDao.Properties.Sid.a((Object) sid), SubscriptItemEntityDao.Properties.ItemId.a(itemId)).e();
    }

    @Override
    public i_2<SubscriptionUpdated> getUpdated(String sid) {
        return null;
    }

    @Override
    public i_2<SubscriptionEvent> getEvent(final String sid, final long eventId) {
        return i_2.c(new Callable<SubscriptionEvent>() {
            @Override
            public SubscriptionEvent call() {
                return (SubscriptionEvent) itemEventDao.queryBuilder()
                        .where(SubscriptItemEventEntityDao.Properties.Sid.a((Object) sid), SubscriptItemEventEntityDao.Properties.Id.a(eventId))
                        .e();
            }
        });
    }

    @Override
    public i_2<SubscriptionEvent> updateEvent(SubscriptionEvent event) {
        return itemEventRepo.update(event).b(new Function<SubscriptionEvent, SubscriptionEvent>() {
            @Override
            public SubscriptionEvent apply(SubscriptionEvent event) {
                ArrayList<Long> timeList = SubscriptionReminderCalculator.computeReminderTimes(event);
                // Runs only after the update emits. Reminder times are recomputed from the saved
                // event and its notices are rescheduled under its id. That id must be non-null, or
                // longValue throws.
                noticeHelper.scheduleNotices(event.getName(), 3, event.getId().longValue(), timeList, event.getTimeMillis(), false, 0L);
                return event;
            }
        });
    }

    @Override
    public void clearHuangLi(String sid, int itemId) {
        huangLiDao.queryBuilder().b().b();
    }

    @Override
    public void updateItem(SubscriptionEventItem item) {
        // Synchronous, unlike the i_2-returning methods here.
        itemDao.update(item);
    }
}
