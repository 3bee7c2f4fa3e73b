/*
 * Lists the current account's subscribed items, lets the user cancel one after a confirmation
 * dialog, and opens the detail screen for items not yet finished. onActivityCreated creates a
 * SubscriptionPresenter and starts loadSubscriptionItems, whose result arrives in showItems. A
 * cancel goes through unsubscribeItemById and returns to onUnsubscribeResult with the row
 * position. updateEmptyView brings the empty view in step with the adapter after each change.
 * While paused, any SubscriptionChangeEvent triggers a full reload.
 */
package cn.cynevik.calendar.android.subscription.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.core.Account;
import cn.cynevik.calendar.android.base.BaseFragment;
import cn.cynevik.calendar.android.subscription.activity.SubscriptionItemDetailActivity;
import cn.cynevik.calendar.android.subscription.adapter.MySubscriptionAdapter;
import cn.cynevik.calendar.android.subscription.event.SubscriptionChangeEvent;
import cn.cynevik.calendar.android.subscription.model.SubscriptionItem;
import cn.cynevik.calendar.android.subscription.data.SubscriptionContract;
import cn.cynevik.calendar.android.subscription.data.SubscriptionPresenter;
import cn.cynevik.calendar.android.subscription.util.SubscriptionEntry;
import cn.cynevik.calendar.android.subscription.util.SubscriptionNode;
import cn.cynevik.calendar.android.util.EventBusUtils;
import cn.cynevik.calendar.android.util.ToastUtils;
import cn.cynevik.calendar.android.view.CommonDialogBuilder;
import cn.cynevik.calendar.android.view.CommonEmptyView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MySubscriptionFragment extends BaseFragment implements MySubscriptionAdapter.OnUnsubscribeListener,
        SubscriptionContract.ItemsView, SubscriptionContract.SearchView, BaseQuickAdapter.OnItemClickListener {

    private SubscriptionPresenter presenter;

    private MySubscriptionAdapter adapter;

    @BindView(R.id.empty_view)
    CommonEmptyView emptyView;

    /**
     * Found by hand in onViewCreated, because the binding class binds only emptyView.
     */
    private RecyclerView recyclerView;
    /**
     * Set in onPause and cleared in onResume. It controls whether onChangeEvent reloads.
     */
    private boolean isPaused;

    public MySubscriptionFragment() {
        // Required empty public constructor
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
        presenter.loadSubscriptionItems(Account.getCurrentSid());

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MySubscriptionAdapter();
        adapter.bindToRecyclerView(recyclerView);
        adapter.setOnUnsubscribeListener(this);
        adapter.setOnItemClickListener(this);
        EventBusUtils.register(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_subscription_my_item;
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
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
    public void showItems(boolean success, String message, List<SubscriptionItem> itemList) {
        // On success, a null list keeps the current rows but the empty view is still recomputed.
        // On failure, the rows stay and the message is shown as a toast.
        if (success) {
            if (itemList != null) adapter.setNewData(itemList);
            updateEmptyView();
        } else {
            ToastUtils.showToastText(getActivity(), message);
        }
    }

    @Override
    public void onUnsubscribeResult(boolean success, String message, int id, int position) {
        if (success) {
            // Removes the row at the position sent with the request from onUnsubscribe, without
            // reloading the list.
            adapter.remove(position);
            updateEmptyView();
        } else {
            ToastUtils.showToastText(getActivity(), message);
        }
    }

    @Override
    public void onUnsubscribe(final SubscriptionItem item, final int position) {
        // Nothing is sent until the user confirms, and the negative button gets no listener. The
        // item's code identifies the subscription to the presenter. The position is passed along
        // so that onUnsubscribeResult can drop the matching row.
        CommonDialogBuilder.with(getActivity())
                .setMessage(R.string.subscription_cancel_message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        presenter.unsubscribeItemById(Account.getCurrentSid(), item.getCode(), position);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeEvent(SubscriptionChangeEvent event) {
        // Reloads the whole list rather than patching single rows, and only while paused. Posts
        // that arrive while this screen is in front are ignored.
        if (isPaused && presenter != null) {
            presenter.loadSubscriptionItems(Account.getCurrentSid());
        }
    }

    private void updateEmptyView() {
        if (emptyView != null) {
            // CommonEmptyView takes the adapter's empty flag directly as its visibility argument.
            emptyView.setVisibility(adapter.isDataEmpty());
        }
    }

    @Override
    public void onSubscribeResult(boolean success, String message, SubscriptionNode node, SubscriptionItem item) {

    }

    @Override
    public void onUnsubscribeResult(boolean success, String message, SubscriptionNode node) {

    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        SubscriptionItem item = (SubscriptionItem) adapter.getItem(position);
        // Finished items ignore taps. The entry is always marked selected, whereas the category
        // screen copies the node's checked state. Its other fields come from the item's code,
        // category, subtitle and alias.
        if (item != null && !item.isFinished()) {
            SubscriptionEntry entry = new SubscriptionEntry()
                    .setIndex(item.getCode()).setTitle(item.getCategory()).setPrefix(item.getSubtitle())
                    .setSubtitle(item.getAlias()).setSelected(true)
                    .setItem(item);
            SubscriptionItemDetailActivity.start(getActivity(), entry);
        }
    }
}
