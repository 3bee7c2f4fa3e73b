/*
 * Groups the presenter and view interfaces used by the subscription screens into one contract.
 * Most Presenter actions take a string key along with subscription ids, nodes or query text. Each
 * view interface extends View2, and the presenter hands results back through those views'
 * callbacks with a success flag, a message and data, or with a Throwable.
 */
package cn.cynevik.calendar.android.subscription.data;

import android.app.Activity;

import cn.cynevik.calendar.android.base.response.ApiResponse;
import cn.cynevik.calendar.android.subscription.model.SubscriptionEvent;
import cn.cynevik.calendar.android.subscription.model.SubscriptionItem;
import cn.cynevik.calendar.android.subscription.util.SubscriptionEventItem;
import cn.cynevik.calendar.android.subscription.util.SubscriptionListBuilder;
import cn.cynevik.calendar.android.subscription.util.SubscriptionNode;

import java.util.List;

public interface SubscriptionContract {

    /**
     * Extends the base Presenter, which supplies whatever lifecycle methods the base type
     * declares.
     */
    interface Presenter extends cn.cynevik.calendar.android.base.response.Presenter {
        void loadSubscriptionMore(int type, boolean checkSubscribed, String key);

        void subscribeItem(String key, SubscriptionNode item);

        void addSubscriptionItem(String key, SubscriptionItem item);

        void loadSubscriptionEvents(String key, int subsId);

        void unsubscribeItem(String key, SubscriptionNode item);

        void unsubscribeItemById(String key, int itemId, int position);

        void loadSubscriptionItems(String key);

        void loadTimelineEvents(String key, Integer id);

        void loadTimeline(int type);

        void loadHuangLiEvents(String key, int year, int month, int day);

        void searchSubscriptions(String key, String queryString, boolean checkSub);

        /**
         * Returns the answer synchronously, and is the only Presenter method here that takes an
         * Activity.
         */
        boolean canSubscribe(Activity activity, String key);

        void loadSubscriptionEvent(String key, long id);

        void updateEventReminder(String key, long id, boolean isEnable);

        void loadRecommendations();

        void updateSubscriptionItems(String key);

        void addHuangLiSubscription(String userKey);
    }

    /**
     * This concrete class declares no members, so View2 can have no abstract method left for it to
     * implement.
     */
    class EmptyView implements cn.cynevik.calendar.android.base.response.View2 {

    }

    interface TypeView extends cn.cynevik.calendar.android.base.response.View2 {
        /**
         * Receives the ApiResponse together with the parsed list of nodes.
         */
        void showTypes(ApiResponse response, List<SubscriptionNode> itemList);
    }

    /**
     * Results of subscribing and unsubscribing. A node is given when the call started from one;
     * unsubscribing by id gives the id and the list position back.
     */
    interface SearchView extends cn.cynevik.calendar.android.base.response.View2 {

        /**
         * Also carries the SubscriptionItem produced by the subscribe.
         */
        void onSubscribeResult(boolean success, String message, SubscriptionNode node, SubscriptionItem item);

        void onUnsubscribeResult(boolean success, String message, SubscriptionNode node);

        /**
         * Overload used when unsubscribing by id; it returns the itemId and the list position
         * instead of a node.
         */
        void onUnsubscribeResult(boolean success, String message, int itemId, int position);

    }

    interface ItemsView extends cn.cynevik.calendar.android.base.response.View2 {
        void showItems(boolean success, String message, List<SubscriptionItem> items);
    }

    interface RecommendView extends cn.cynevik.calendar.android.base.response.View2 {
        void showEvents(boolean success, String message, List<SubscriptionEventItem> eventItems);

    }

    /**
     * Failures arrive through showSearchError with the throwable, not through showSearchResult.
     */
    interface DetailView extends cn.cynevik.calendar.android.base.response.View2 {
        void showSearchResult(SubscriptionListBuilder data);

        void showSearchError(Throwable e);
    }

    interface EventView extends cn.cynevik.calendar.android.base.response.View2 {
        /**
         * Each EventView callback covers one case: showing an event, confirming an update, or
         * reporting a failure as a Throwable.
         */
        void showEventDetail(SubscriptionEvent event);

        void onEventUpdated(SubscriptionEvent e);

        void showEventError(Throwable e);
    }

}
