/*
 * Fetches subscription data from the network through a SubscriptionApi service created by the
 * ApiClient singleton. Each network method takes the API's Observable of raw ResponseBody and maps
 * it into its response type with a new Gson instance, so parsing happens inside map when the
 * response arrives. A parse failure or a body read failure reaches the subscriber as onError.
 * Methods that LocalSubscriptionDataSource implements with database queries either do nothing here
 * or return null or zero, and listItemIds throws.
 */
package cn.cynevik.calendar.android.subscription.data;

import cn.cynevik.calendar.android.api.SubscriptionApi;
import cn.cynevik.calendar.android.api.gson.HuangLiEvents;
import cn.cynevik.calendar.android.api.gson.SubsRecommendResult;
import cn.cynevik.calendar.android.api.gson.SubscriptEvents;
import cn.cynevik.calendar.android.api.gson.SubscriptionMore;
import cn.cynevik.calendar.android.api.gson.SubscriptionSearchResult;
import cn.cynevik.calendar.android.api.gson.SubscriptionUpdated;
import cn.cynevik.calendar.android.network.ApiClient;
import cn.cynevik.calendar.android.subscription.model.ReminderItem;
import cn.cynevik.calendar.android.subscription.model.SubscriptionEvent;
import cn.cynevik.calendar.android.subscription.model.SubscriptionItem;
import cn.cynevik.calendar.android.subscription.util.SubscriptionEventManager;
import cn.cynevik.calendar.android.subscription.util.SubscriptionListBuilder;

import com.google.gson.Gson;

import io.reactivex.functions.Function;
import io.reactivex.Observable;

import java.util.List;

import okhttp3.ResponseBody;

public class RemoteSubscriptionDataSource implements SubscriptionDataSource {

    /**
     * Created once in the constructor and shared by every network call of this instance.
     */
    private SubscriptionApi api;

    public RemoteSubscriptionDataSource() {
        api = ApiClient.getInstance().createService(SubscriptionApi.class);
    }

    @Override
    public Observable<SubscriptionMore> getMore(int sid) {
        // string() reads the whole response body into memory before Gson parses it into
        // SubscriptionMore.
        return api.getSubscriptions(sid).map(new Function<ResponseBody, SubscriptionMore>() {
            @Override
            public SubscriptionMore apply(ResponseBody adBody) throws Exception {
                return new Gson().fromJson(adBody.string(), SubscriptionMore.class);
            }
        });
    }

    @Override
    public Observable<SubscriptEvents> getEvents(int sid) {
        // Fetches the events of one subscription by its numeric sid.
        return api.getSubscriptionDetailById(sid).map(new Function<ResponseBody, SubscriptEvents>() {
            @Override
            public SubscriptEvents apply(ResponseBody adBody) throws Exception {
                return new Gson().fromJson(adBody.string(), SubscriptEvents.class);
            }
        });
    }

    @Override
    public List<Integer> listItemIds(String sid) {
        // Every call fails at once with a RuntimeException.
        throw new RuntimeException("not support!");
    }

    @Override
    public Observable<SubscriptionItem> insertItem(String sid, SubscriptionItem item) {
        return null;
    }

    @Override
    public void insertEvents(String sid, List<SubscriptionEvent> eventList) {

    }

    @Override
    public Observable<Integer> deleteItem(String sid, int itemId) {
        return null;
    }

    @Override
    public Observable<List<SubscriptionItem>> listItems(String sid) {
        return null;
    }

    @Override
    public SubscriptionEventManager queryDetail(String sid, long from, long to) {
        return null;
    }

    @Override
    public Observable<SubscriptionEventManager> getDetail(String sid, Integer itemId) {
        return null;
    }

    @Override
    public Observable<SubscriptionEventManager> getDetailInRange(String sid, long startTime, long endTime) {
        return null;
    }

    @Override
    public Observable<SubscriptionUpdated> getUpdated(String sid) {
        // Takes sid as a string here, unlike getMore and getEvents, which take an int.
        return api.getUpdatedSubscriptions(sid).map(new Function<ResponseBody, SubscriptionUpdated>() {
            @Override
            public SubscriptionUpdated apply(ResponseBody adBody) throws Exception {
                return new Gson().fromJson(adBody.string(), SubscriptionUpdated.class);
            }
        });
    }

    @Override
    public Observable<SubscriptionSearchResult> searchRemote(String keyword) {
        // The keyword goes straight to the API's search call, and the JSON result is parsed into
        // SubscriptionSearchResult.
        return api.searchSubscriptions(keyword).map(new Function<ResponseBody, SubscriptionSearchResult>() {
            @Override
            public SubscriptionSearchResult apply(ResponseBody adBody) throws Exception {
                return new Gson().fromJson(adBody.string(), SubscriptionSearchResult.class);
            }
        });
    }

    @Override
    public Observable<SubscriptionListBuilder> searchItems(String sid, String keyword, boolean fromRemote) {
        return null;
    }

    @Override
    public Observable<SubsRecommendResult> getRecommendations() {
        // Takes no arguments; it fetches recommended subscriptions and parses them into
        // SubsRecommendResult.
        return api.getRecommendSubscriptions().map(new Function<ResponseBody, SubsRecommendResult>() {
            @Override
            public SubsRecommendResult apply(ResponseBody adBody) throws Exception {
                return new Gson().fromJson(adBody.string(), SubsRecommendResult.class);
            }
        });
    }

    @Override
    public Observable<HuangLiEvents> getHuangLiEvents(int sid, int year, int month) {
        Observable<ResponseBody> call;
        // A month from 1 to 12 picks the year-and-month endpoint, so month 3 fetches one month.
        // Any other value, such as 0 or 13, falls back to the endpoint for the whole year.
        if (month >= 1 && month <= 12) {
            call = api.getSubscriptionDetailByYearMonth(sid, year, month);
        } else {
            call = api.getSubscriptionDetailByYear(sid, year);
        }
        return call.map(new Function<ResponseBody, HuangLiEvents>() {
            @Override
            public HuangLiEvents apply(ResponseBody adBody) throws Exception {
                return new Gson().fromJson(adBody.string(), HuangLiEvents.class);
            }
        });
    }

    @Override
    public List<ReminderItem> listHuangLi(long from, long to) {
        return null;
    }

    @Override
    public Observable<SubscriptionEvent> getEvent(String sid, long eventId) {
        return null;
    }

    @Override
    public Observable<SubscriptionEvent> updateEvent(SubscriptionEvent event) {
        return null;
    }

    @Override
    public void updateItem(SubscriptionItem item) {

    }

    @Override
    public int countItems(String sid) {
        return 0;
    }

    @Override
    public SubscriptionItem getItem(String sid, int itemId) {
        return null;
    }

    @Override
    public void deleteEvents(String sid, int itemId) {

    }

    @Override
    public void clearHuangLi(String sid, int itemId) {

    }

    @Override
    public void insertHuangLi(String sid, List<ReminderItem> itemList) {

    }
}
