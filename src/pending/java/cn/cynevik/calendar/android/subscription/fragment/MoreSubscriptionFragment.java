package cn.cynevik.calendar.android.subscription.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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

import com.a.a.a.a.b_2;

import java.util.List;

/**
 * Top-level catalogue list. Tapping a parent node opens that category in CateSubscriptionActivity.
 */
public class MoreSubscriptionFragment extends BaseFragment implements SubscriptionContract.TypeView,
        b_2.a_2 {

    private SubscriptionPresenter presenter;

    @BindView
    RecyclerView recyclerView;
    @BindView
    View loadingView;
    @BindView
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
        adapter.a(recyclerView);
        adapter.a(this);

        presenter = new SubscriptionPresenter(this);
        // Same call as in CateSubscriptionFragment, but with id 0 and the flag false. onRetry
        // repeats it, so the two calls must change together.
        presenter.loadSubscriptionMore(0, false, Account.getServerHost());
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
    public void onLoaded(ApiResponse response, List<SubscriptionNode> list) {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (response.isOk()) {
            centerTipView.setVisibility(View.GONE);
            if (list != null) {
                // Appends a trailing SubscriptionNode(2) to the list that was passed in, but only
                // when the list has rows, so an empty result shows no trailing row.
                if (!list.isEmpty()) {
                    list.add(new SubscriptionNode(2));
                }
                adapter.a(list);
            }
        } else {
            centerTipView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void a(b_2 adapter, View view, int position) {
        SubscriptionNode node = (SubscriptionNode) adapter.c(position);
        // Only parent nodes react to clicks; all other rows are ignored.
        if (node != null && node.isParentNode()) {
            CateSubscriptionActivity.start(getActivity(), node.getItemId());
        }
    }

    @OnClick
    public void onRetry() {
        // presenter is null before onActivityCreated, so a retry does nothing until then.
        if (presenter != null) {
            centerTipView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            presenter.loadSubscriptionMore(0, false, Account.getServerHost());
        }
    }
}
