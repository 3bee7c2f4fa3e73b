package cn.cynevik.calendar.android.subscription.data;

import cn.cynevik.calendar.android.api.gson.HuangLiEvents;
import cn.cynevik.calendar.android.api.gson.SubsRecommendResult;
import cn.cynevik.calendar.android.api.gson.SubscriptEvents;
import cn.cynevik.calendar.android.api.gson.SubscriptionMore;
import cn.cynevik.calendar.android.api.gson.SubscriptionSearchResult;
import cn.cynevik.calendar.android.api.gson.SubscriptionUpdated;
import cn.cynevik.calendar.android.subscription.model.HuangLiEntity;
import cn.cynevik.calendar.android.subscription.model.SubscriptionEvent;
import cn.cynevik.calendar.android.subscription.model.SubscriptionItem;
import cn.cynevik.calendar.android.subscription.util.LocalSearchResult;
import cn.cynevik.calendar.android.subscription.util.SubscriptionDetail;

import io.reactivex.i_2;

import java.util.List;

/**
 * Sends each call to exactly one source, with no fallback or caching between them. Catalogue,
 * event, almanac, search, update and recommendation queries go to the remote source. Everything
 * that reads or writes stored subscriptions goes to the local one.
 */
public class SubscriptionRepository implements SubscriptionDataSource {

    /**
     * Each repository builds its own pair of sources, so this class never shares these instances
     * between repositories.
     */
    private SubscriptionDataSource localService = new LocalSubscriptionDataSource();
    private SubscriptionDataSource remoteService = new RemoteSubscriptionDataSource();

    @Override
    public i_2<SubscriptionMore> getMore(int type) {
        return remoteService.getMore(type);
    }

    @Override
    public i_2<SubscriptEvents> getEvents(int catId) {
        return remoteService.getEvents(catId);
    }

    @Override
    public List<Integer> listItemIds(String user) {
        return localService.listItemIds(user);
    }

    @Override
    public i_2<SubscriptionItem> insertItem(String user, SubscriptionItem item) {
        return localService.insertItem(user, item);
    }

    @Override
    public void insertEvents(String user, List<SubscriptionEvent> events) {
        localService.insertEvents(user, events);
    }

    @Override
    public i_2<Integer> deleteItem(String user, int category) {
        return localService.deleteItem(user, category);
    }

    @Override
    public i_2<List<SubscriptionItem>> listItems(String user) {
        return localService.listItems(user);
    }

    @Override
    public i_2<SubscriptionDetail> getDetail(String user, Integer category) {
        return localService.getDetail(user, category);
    }

    @Override
    public i_2<HuangLiEvents> getHuangLiEvents(int year, int month, int day) {
        return remoteService.getHuangLiEvents(year, month, day);
    }

    @Override
    public void insertHuangLi(String user, List<HuangLiEntity> events) {
        localService.insertHuangLi(user, events);
    }

    @Override
    public i_2<LocalSearchResult> searchItems(String user, String keyword, boolean all) {
        return localService.searchItems(user, keyword, all);
    }

    @Override
    public i_2<SubscriptionSearchResult> searchRemote(String keyword) {
        return remoteService.searchRemote(keyword);
    }

    /**
     * Unlike most methods here, this and queryDetail return their result directly rather than as a
     * stream, so the work happens on the calling thread.
     */
    @Override
    public List<HuangLiEntity> listHuangLi(long startDate, long endDate) {
        return localService.listHuangLi(startDate, endDate);
    }

    @Override
    public SubscriptionDetail queryDetail(String user, long startDate, long endDate) {
        return localService.queryDetail(user, startDate, endDate);
    }

    @Override
    public i_2<SubscriptionDetail> getDetailInRange(String user, long startDate, long endDate) {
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
    public i_2<SubscriptionEvent> getEvent(String user, long id) {
        return localService.getEvent(user, id);
    }

    @Override
    public i_2<SubscriptionEvent> updateEvent(SubscriptionEvent event) {
        return localService.updateEvent(event);
    }

    /**
     * This is remote even though it takes a user; nothing here writes its result to the local
     * source.
     */
    @Override
    public i_2<SubscriptionUpdated> getUpdated(String user) {
        return remoteService.getUpdated(user);
    }

    @Override
    public void deleteEvents(String user, int itemId) {
        localService.deleteEvents(user, itemId);
    }

    @Override
    public void clearHuangLi(String user, int fromId) {
        localService.clearHuangLi(user, fromId);
    }

    @Override
    public void updateItem(SubscriptionItem item) {
        localService.updateItem(item);
    }

    @Override
    public i_2<SubsRecommendResult> getRecommendations() {
        return remoteService.getRecommendations();
    }
}
