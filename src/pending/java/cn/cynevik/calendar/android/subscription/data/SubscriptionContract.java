package cn.cynevik.calendar.android.subscription.data;

import cn.cynevik.calendar.android.base.response.ApiResponse;
import cn.cynevik.calendar.android.subscription.model.SubscriptionEvent;
import cn.cynevik.calendar.android.subscription.util.SubscriptionEventItem;
import cn.cynevik.calendar.android.subscription.util.SubscriptionEntry;
import cn.cynevik.calendar.android.subscription.util.SubscriptionListBuilder;
import cn.cynevik.calendar.android.subscription.util.SubscriptionNode;

import java.util.List;

/**
 * Groups the presenter and view callbacks used by the subscription screens.
 */
public interface SubscriptionContract {

    interface Presenter extends cn.cynevik.calendar.android.base.response.Presenter {
    }

    /**
     * A concrete class with no members compiles only while View2 declares no abstract methods.
     */
    class EmptyView implements cn.cynevik.calendar.android.base.response.View2 {

    }

    interface TypeView extends cn.cynevik.calendar.android.base.response.View2 {
        void showTypes(ApiResponse response, List<SubscriptionNode> itemList);
    }

    interface SearchView extends cn.cynevik.calendar.android.base.response.View2 {

        /**
         * fromNet and sid come with each result so the receiver can tell which source and
         * subscription it belongs to.
         */
        void showSearchCount(boolean fromNet, String sid, int itemCount, int eventCount);

        void showNode(boolean fromNet, String sid, SubscriptionNode node);

        void showNodeItem(boolean fromNet, String sid, SubscriptionNode node, SubscriptionEventItem item);

    }

    interface ItemsView extends cn.cynevik.calendar.android.base.response.View2 {
        void showItems(boolean fromNet, String sid, List<SubscriptionEntry> items);
    }

    interface RecommendView extends cn.cynevik.calendar.android.base.response.View2 {
        void showRecommendations(boolean fromNet, String sid, List<SubscriptionEventItem> eventItems);

    }

    /**
     * Failures arrive through showError with the throwable, not through showDetail.
     */
    interface DetailView extends cn.cynevik.calendar.android.base.response.View2 {
        void showDetail(SubscriptionListBuilder data);

        void showError(Throwable e);
    }

    interface EventView extends cn.cynevik.calendar.android.base.response.View2 {
        void showEvent(SubscriptionEvent event);

        void showUpdatedEvent(SubscriptionEvent e);

        void showError(Throwable e);
    }

}
