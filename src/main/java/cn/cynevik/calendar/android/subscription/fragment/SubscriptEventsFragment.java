/*
 * Lists the timeline of events from all of the account's subscriptions, in a list with pinned
 * section headers. onActivityCreated starts the load through the presenter, sets up the adapter
 * and registers for EventBus changes; showEvents fills the list and scrolls to today's position,
 * and every SubscriptionChangeEvent triggers a reload. Tapping an event row opens
 * SubsEventDetailDialogFragment. The pager screen calls scrollToToday when the user asks for
 * today.
 */
package cn.cynevik.calendar.android.subscription.fragment;

import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.oushangfeng.pinnedsectionitemdecoration.PinnedHeaderItemDecoration;
import android.view.View;

import butterknife.BindView;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.core.Account;
import cn.cynevik.calendar.android.base.BaseFragment;
import cn.cynevik.calendar.android.subscription.adapter.SubscriptionEventAdapter;
import cn.cynevik.calendar.android.subscription.event.SubscriptionChangeEvent;
import cn.cynevik.calendar.android.subscription.data.SubscriptionContract;
import cn.cynevik.calendar.android.subscription.data.SubscriptionPresenter;
import cn.cynevik.calendar.android.subscription.util.SubscriptionEventItem;
import cn.cynevik.calendar.android.subscription.util.SubscriptionItem;
import cn.cynevik.calendar.android.subscription.util.SubscriptionListItem;
import cn.cynevik.calendar.android.util.EventBusUtils;
import cn.cynevik.calendar.android.util.ToastUtils;
import cn.cynevik.calendar.android.view.CommonEmptyView;
import cn.cynevik.calendar.android.view.TargetSmoothScroller;
import cn.cynevik.calendar.android.view.TopSmoothScroller;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SubscriptEventsFragment extends BaseFragment implements SubscriptionContract.RecommendView, BaseQuickAdapter.OnItemClickListener {

    @BindView(R.id.empty_view)
    CommonEmptyView emptyView;

    /**
     * Found by id in onViewCreated rather than bound, so it is set before onActivityCreated builds
     * the adapter around it.
     */
    private RecyclerView recyclerView;
    private SubscriptionEventAdapter adapter;

    private SubscriptionPresenter presenter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_subscription_my_event;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recycler_view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        presenter = new SubscriptionPresenter(this);
        // A null second argument asks for the timeline of the whole account; the item detail
        // screen passes an item index here instead.
        presenter.loadTimelineEvents(Account.getCurrentSid(), null);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SubscriptionEventAdapter();
        adapter.bindToRecyclerView(recyclerView);
        adapter.setOnItemClickListener(this);
        // Header position 0 is the section type that stays pinned; header taps are turned off, so
        // only event rows reach onItemClick.
        PinnedHeaderItemDecoration headerDecoration = new PinnedHeaderItemDecoration.Builder(0).enableDivider(false).disableHeaderClick(true).create();
        recyclerView.addItemDecoration(headerDecoration);

        // Registration here is matched by the unregister in onDestroyView, so changes are received
        // only while the view exists.
        EventBusUtils.register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        EventBusUtils.unregister(this);
        if (presenter != null) {
            presenter.dispose();
        }
    }

    @Override
    public void showEvents(boolean success, String message, List<SubscriptionEventItem> events) {
        if (success) {
            if (events != null) {
                // The event items are copied into a list of the adapter's base item type; a null
                // list leaves the current rows in place.
                adapter.setNewData(new ArrayList<SubscriptionListItem>(events));
                // Jumps without animation to the row the adapter marks as today, so each load
                // opens on the current day.
                recyclerView.scrollToPosition(adapter.getTodayPosition());
            }
            // Runs on every successful load, even when no list came back; a failed load shows the
            // message as a toast and leaves the rows and empty view as they were.
            updateEmptyView();
        } else {
            ToastUtils.showToastText(getActivity(), message);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeEvent(SubscriptionChangeEvent event) {
        if (presenter != null) {
            presenter.loadTimelineEvents(Account.getCurrentSid(), null);
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        SubscriptionListItem item = ((SubscriptionEventAdapter) adapter).getItem(position);
        if (item == null) {
            return;
        }

        // Only item type 1 opens the detail dialog; header rows and other types are ignored.
        if (item.getItemType() == 1) {
            // The same fields toDetail fills for stored events are copied from the list row, with
            // the category carried in the image-url field.
            SubscriptionItem eventModel = new SubscriptionItem()
                    .setTitle(item.getSource())
                    .setEventName(item.getText())
                    .setTime(item.getTimestamp())
                    .setImageUrl(item.getCategory())
                    .setNote(item.getNote())
                    .setAllDay(item.isAllDay())
                    .setEventId(item.getId())
                    .setChecked(item.hasReminder());
            SubsEventDetailDialogFragment
                    .newInstance(eventModel)
                    .show(getActivity().getSupportFragmentManager(), "event_detail");
        }
    }

    public void scrollToToday() {
        if (recyclerView != null) {
            // Unlike the jump after a load, this scroll is animated, and it uses the adapter's
            // today position at the moment of the call.
            RecyclerView.SmoothScroller scroller =
                    new TargetSmoothScroller(recyclerView.getContext());
            scroller.setTargetPosition(adapter.getTodayPosition());
            recyclerView.getLayoutManager().startSmoothScroll(scroller);
        }
    }

    private void updateEmptyView() {
        // setVisibility here takes the adapter's empty flag directly, so the placeholder follows
        // the row count.
        if (emptyView != null) {
            emptyView.setVisibility(adapter.isDataEmpty());
        }
    }
}
