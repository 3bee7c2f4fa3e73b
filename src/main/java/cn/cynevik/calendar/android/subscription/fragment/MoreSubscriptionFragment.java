/*
 * Shows the top-level list of subscription groups and opens a category screen when a parent row is
 * tapped. onActivityCreated builds the adapter and asks a SubscriptionPresenter for the list with
 * category 0 and flag false. The result comes back through showTypes. The retry tip repeats that
 * same load after a failure. Unlike the category and personal lists, this fragment registers for
 * no change events.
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
import cn.cynevik.calendar.android.subscription.activity.CateSubscriptionActivity;
import cn.cynevik.calendar.android.subscription.adapter.MoreSubscriptionAdapter;
import cn.cynevik.calendar.android.subscription.data.SubscriptionContract;
import cn.cynevik.calendar.android.subscription.data.SubscriptionPresenter;
import cn.cynevik.calendar.android.subscription.util.SubscriptionNode;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

public class MoreSubscriptionFragment extends BaseFragment implements SubscriptionContract.TypeView,
        BaseQuickAdapter.OnItemClickListener {

    private SubscriptionPresenter presenter;

    /**
     * Bound by the binding class, so it is set before onActivityCreated uses it and cleared again
     * on unbind.
     */
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.loading_view)
    View loadingView;
    @BindView(R.id.center_tip_view)
    View centerTipView;

    private MoreSubscriptionAdapter adapter;

    public MoreSubscriptionFragment() {
        // Required empty public constructor
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MoreSubscriptionAdapter();
        adapter.bindToRecyclerView(recyclerView);
        adapter.setOnItemClickListener(this);

        presenter = new SubscriptionPresenter(this);
        // CateSubscriptionFragment calls the same presenter method with its category id and true;
        // here 0 and false are passed.
        presenter.loadSubscriptionMore(0, false, Account.getCurrentSid());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_subscription_more;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            presenter.dispose();
        }
    }

    @Override
    public void showTypes(ApiResponse response, List<SubscriptionNode> list) {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (response.isOk()) {
            centerTipView.setVisibility(View.GONE);
            if (list != null) {
                // A non-empty list gets one extra SubscriptionNode(2) appended as its last row. An
                // empty list is shown without it. The add changes the list object the presenter
                // passed in.
                if (!list.isEmpty()) {
                    list.add(new SubscriptionNode(2));
                }
                adapter.setNewData(list);
            }
        } else {
            centerTipView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        SubscriptionNode node = (SubscriptionNode) adapter.getItem(position);
        // Only parent nodes navigate, passing the node's item id to CateSubscriptionActivity.
        // Other rows ignore taps.
        if (node != null && node.isParentNode()) {
            CateSubscriptionActivity.start(getActivity(), node.getItemId());
        }
    }

    @OnClick(R.id.center_tip_image)
    public void onRetry() {
        // Runs the same load as onActivityCreated. The spinner shown here is hidden again by
        // showTypes, on success or failure.
        if (presenter != null) {
            centerTipView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            presenter.loadSubscriptionMore(0, false, Account.getCurrentSid());
        }
    }
}
