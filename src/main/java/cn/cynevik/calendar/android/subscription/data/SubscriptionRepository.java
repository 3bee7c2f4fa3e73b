/*
 * Fronts the subscription data layer by implementing SubscriptionDataSource and forwarding every
 * call, unchanged, to one of two SubscriptionDataSource instances it creates itself. Six methods
 * (getMore, getEvents, getHuangLiEvents, searchRemote, getUpdated, getRecommendations) go to
 * remoteService, and the rest go to localService. No method touches both delegates, and nothing is
 * cached, merged or transformed here. Callers therefore get whatever threading, error and
 * empty-result behaviour the chosen delegate has. Writing fetched results into storage is up to a
 * caller that uses both kinds of method.
 */
package cn.cynevik.calendar.android.subscription.data;

import cn.cynevik.calendar.android.api.gson.HuangLiEvents;
import cn.cynevik.calendar.android.api.gson.SubsRecommendResult;
import cn.cynevik.calendar.android.api.gson.SubscriptEvents;
import cn.cynevik.calendar.android.api.gson.SubscriptionMore;
import cn.cynevik.calendar.android.api.gson.SubscriptionSearchResult;
import cn.cynevik.calendar.android.api.gson.SubscriptionUpdated;
import cn.cynevik.calendar.android.subscription.model.ReminderItem;
import cn.cynevik.calendar.android.subscription.model.SubscriptionEvent;
import cn.cynevik.calendar.android.subscription.model.SubscriptionItem;
import cn.cynevik.calendar.android.subscription.util.SubscriptionEventManager;
import cn.cynevik.calendar.android.subscription.util.SubscriptionListBuilder;

import io.reactivex.Observable;

import java.util.List;

public class SubscriptionRepository implements SubscriptionDataSource {

    /**
     * Receives every call not routed to remoteService, including all inserts, updates, deletes,
     * counts and range queries. Each repository builds its own instance, so two repositories never
     * share delegate objects.
     */
    private SubscriptionDataSource localService = new LocalSubscriptionDataSource();
    /**
     * Receives only the six fetch and search methods, none of which writes anything. Their
     * Observables are passed back untouched, so a fetched result is stored only if the caller
     * hands it to an insert method such as insertEvents or insertHuangLi.
     */
    private SubscriptionDataSource remoteService = new RemoteSubscriptionDataSource();

    @Override
    public Observable<SubscriptionMore> getMore(int type) {
        return remoteService.getMore(type);
    }

    @Override
    public Observable<SubscriptEvents> getEvents(int catId) {
        return remoteService.getEvents(catId);
    }

    /**
     * Returns a plain List instead of an Observable, so the work runs on the caller's thread at
     * call time rather than on subscription.
     */
    @Override
    public List<Integer> listItemIds(String user) {
        return localService.listItemIds(user);
    }

    @Override
    public Observable<SubscriptionItem> insertItem(String user, SubscriptionItem item) {
        return localService.insertItem(user, item);
    }

    /**
     * Returns void, so the caller cannot learn from here when the insert finished or whether it
     * failed. insertItem, by contrast, reports through an Observable.
     */
    @Override
    public void insertEvents(String user, List<SubscriptionEvent> events) {
        localService.insertEvents(user, events);
    }

    @Override
    public Observable<Integer> deleteItem(String user, int itemId) {
        return localService.deleteItem(user, itemId);
    }

    @Override
    public Observable<List<SubscriptionItem>> listItems(String user) {
        return localService.listItems(user);
    }

    @Override
    public Observable<SubscriptionEventManager> getDetail(String user, Integer itemId) {
        return localService.getDetail(user, itemId);
    }

    @Override
    public Observable<HuangLiEvents> getHuangLiEvents(int year, int month, int day) {
        return remoteService.getHuangLiEvents(year, month, day);
    }

    @Override
    public void insertHuangLi(String user, List<ReminderItem> events) {
        localService.insertHuangLi(user, events);
    }

    @Override
    public Observable<SubscriptionListBuilder> searchItems(String user, String keyword, boolean all) {
        return localService.searchItems(user, keyword, all);
    }

    @Override
    public Observable<SubscriptionSearchResult> searchRemote(String keyword) {
        return remoteService.searchRemote(keyword);
    }

    @Override
    public List<ReminderItem> listHuangLi(long startDate, long endDate) {
        return localService.listHuangLi(startDate, endDate);
    }

    @Override
    public SubscriptionEventManager queryDetail(String user, long startDate, long endDate) {
        return localService.queryDetail(user, startDate, endDate);
    }

    @Override
    public Observable<SubscriptionEventManager> getDetailInRange(String user, long startDate, long endDate) {
        return localService.getDetailInRange(user, startDate, endDate);
    }

    @Override
    public int countItems(String user) {
        return localService.countItems(user);
    }

    @Override
    public SubscriptionItem getItem(String user, int itemId) {
        return localService.getItem(user, itemId);
    }

    @Override
    public Observable<SubscriptionEvent> getEvent(String user, long id) {
        return localService.getEvent(user, id);
    }

    @Override
    public Observable<SubscriptionEvent> updateEvent(SubscriptionEvent event) {
        return localService.updateEvent(event);
    }

    /**
     * Passes the user through to the remote call. getRecommendations and searchRemote take no user
     * at all.
     */
    @Override
    public Observable<SubscriptionUpdated> getUpdated(String user) {
        return remoteService.getUpdated(user);
    }

    @Override
    public void deleteEvents(String user, int itemId) {
        localService.deleteEvents(user, itemId);
    }

    @Override
    public void clearHuangLi(String user, int itemId) {
        localService.clearHuangLi(user, itemId);
    }

    @Override
    public void updateItem(SubscriptionItem item) {
        localService.updateItem(item);
    }

    @Override
    public Observable<SubsRecommendResult> getRecommendations() {
        return remoteService.getRecommendations();
    }
}
