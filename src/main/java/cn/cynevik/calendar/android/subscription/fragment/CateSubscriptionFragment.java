/*
 * Shows the subscription entries of one category in a vertical list and lets the user subscribe,
 * unsubscribe or open an entry's detail screen. The category id arrives through newInstance's
 * arguments and is read in onCreate. onActivityCreated then builds the adapter, creates a
 * SubscriptionPresenter with this fragment as its view, and starts the load, whose result comes
 * back through showTypes. A subscribe toggle goes from the adapter to onSubscribeClick, then to
 * the presenter, and returns through onSubscribeResult or onUnsubscribeResult. While paused, the
 * fragment also applies SubscriptionChangeEvent posts to the list.
 */
package cn.cynevik.calendar.android.subscription.fragment;

import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.core.Account;
import cn.cynevik.calendar.android.base.BaseFragment;
import cn.cynevik.calendar.android.base.response.ApiResponse;
import cn.cynevik.calendar.android.subscription.activity.SubscriptionItemDetailActivity;
import cn.cynevik.calendar.android.subscription.adapter.SubscriptionCateAdapter;
import cn.cynevik.calendar.android.subscription.event.SubscriptionChangeEvent;
import cn.cynevik.calendar.android.subscription.model.SubscriptionItem;
import cn.cynevik.calendar.android.subscription.data.SubscriptionContract;
import cn.cynevik.calendar.android.subscription.data.SubscriptionPresenter;
import cn.cynevik.calendar.android.subscription.util.SubscriptionEntry;
import cn.cynevik.calendar.android.subscription.util.SubscriptionNode;
import cn.cynevik.calendar.android.util.EventBusUtils;
import cn.cynevik.calendar.android.util.ToastUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CateSubscriptionFragment extends BaseFragment implements SubscriptionCateAdapter.OnSubscribeClickListener,
        SubscriptionContract.TypeView, SubscriptionContract.SearchView, BaseQuickAdapter.OnItemClickListener {

    /**
     * Stays -1 when there are no arguments or no "id" entry, and is then passed to the presenter
     * as is.
     */
    private int categoryId = -1;

    private SubscriptionCateAdapter adapter;
    private SubscriptionPresenter presenter;

    private RecyclerView recyclerView;

    @BindView(R.id.center_tip_view)
    View centerTipView;
    @BindView(R.id.loading_view)
    View loadingView;

    /**
     * True between onPause and onResume. onSubscriptChangeEvent uses it to act only when this
     * fragment is not in the foreground.
     */
    private boolean isPaused = false;

    public CateSubscriptionFragment() {
    }

    /**
     * Use this instead of the constructor. The id is stored in the arguments Bundle under "id",
     * which Android restores when it recreates the fragment; a directly set field would be lost.
     */
    public static CateSubscriptionFragment newInstance(int categoryId) {
        Bundle args = new Bundle();
        args.putInt("id", categoryId);
        CateSubscriptionFragment fragment = new CateSubscriptionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            categoryId = getArguments().getInt("id", -1);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recycler_view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so recyclerView is already set. The adapter must exist before
        // the load starts, because showTypes writes into it.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SubscriptionCateAdapter();
        adapter.bindToRecyclerView(recyclerView);
        adapter.setOnSubscribeListener(this);
        adapter.setOnItemClickListener(this);

        presenter = new SubscriptionPresenter(this);
        // Passes the category id, true and the current sid. MoreSubscriptionFragment calls the
        // same presenter method with 0 and false.
        presenter.loadSubscriptionMore(categoryId, true, Account.getCurrentSid());
        // Registered here and unregistered in onDestroyView, so change events are received only
        // while this view exists.
        EventBusUtils.register(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_subscription_cate;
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
        // Null when the view is torn down before onActivityCreated created the presenter.
        if (presenter != null) {
            presenter.dispose();
        }
    }

    @Override
    public void showTypes(ApiResponse response, List<SubscriptionNode> list) {
        // Hides the spinner on both outcomes. On failure it shows the retry tip and keeps the old
        // rows. On success it hides the tip and replaces the rows unless the list is null.
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (response.isOk()) {
            centerTipView.setVisibility(View.GONE);
            if (list != null) {
                adapter.setNewData(list);
            }
        } else {
            centerTipView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSubscribeResult(boolean success, String message, SubscriptionNode node,
                                  SubscriptionItem item) {
        // Success redraws the whole list so the node's checked state shows. Failure leaves the
        // list alone and shows the message as a toast.
        if (success) {
            adapter.notifyDataSetChanged();
        } else {
            ToastUtils.showToastText(getActivity(), message);
        }
    }

    @Override
    public void onUnsubscribeResult(boolean success, String message, SubscriptionNode node) {
        if (success) {
            adapter.notifyDataSetChanged();
        } else {
            ToastUtils.showToastText(getActivity(), message);
        }
    }

    @Override
    public void onUnsubscribeResult(boolean success, String message, int id, int position) {
    }

    @Override
    public void onSubscribeClick(SubscriptionNode node) {
        // isChecked decides the direction. A checked node is unsubscribed. An unchecked node is
        // subscribed only if canSubscribe allows it for the current account; otherwise the tap
        // does nothing here.
        if (node.isChecked()) {
            presenter.unsubscribeItem(Account.getCurrentSid(), node);
        } else {
            if (presenter.canSubscribe(getActivity(), Account.getCurrentSid())) {
                presenter.subscribeItem(Account.getCurrentSid(), node);
            }
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        SubscriptionNode node = (SubscriptionNode) adapter.getItem(position);
        // Only regular-type nodes open a detail screen; other rows ignore taps. The entry is
        // marked expanded and copies the node's checked state, so the detail screen starts from
        // the current subscription state.
        if (node != null && node.isRegularType()) {
            SubscriptionEntry entry = new SubscriptionEntry()
                    .setIndex(node.getItemId()).setTitle(node.getNode().getItem_name())
                    .setPrefix(node.getNode().getParent_name())
                    .setSubtitle(node.getCode()).setSelected(node.isChecked()).setExpanded(true)
                    .setItem(node.toItem(Account.getCurrentSid()));
            SubscriptionItemDetailActivity.start(getActivity(), entry);
        }
    }

    @OnClick(R.id.center_tip_image)
    public void onRetry() {
        if (presenter != null) {
            centerTipView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            presenter.loadSubscriptionMore(categoryId, true, Account.getCurrentSid());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscriptChangeEvent(SubscriptionChangeEvent event) {
        // Applied only while paused. While the fragment is resumed, its own changes already redraw
        // through the result callbacks, and events posted then are ignored.
        if (isPaused && adapter != null) {
            adapter.updateSubscribed(event.getEventType(), event.isChanged());
        }
    }
}
