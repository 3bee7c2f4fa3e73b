/*
 * Shows the list of activities. When the host activity is created, it attaches an
 * ActiveListAdapter to the recycler view and asks AccountPresenter for the list;
 * onActivityListLoaded or onActivityListError receive the outcome. Tapping an active entry either
 * opens the upgrade screen or, for entries with a URL, opens ActiveH5Activity on that URL. The
 * presenter is disposed when the view is destroyed.
 */
package cn.cynevik.calendar.android.more.active.fragment;

import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.account.contract.AccountPresenter;
import cn.cynevik.calendar.android.account.contract.LoginContract;
import cn.cynevik.calendar.android.api.gson.ActivityListResult;
import cn.cynevik.calendar.android.base.BaseFragment;
import cn.cynevik.calendar.android.more.active.activity.ActiveH5Activity;
import cn.cynevik.calendar.android.more.active.adapter.ActiveListAdapter;
import cn.cynevik.calendar.android.pay.activity.UpgradeActivity;
import cn.cynevik.calendar.android.util.ActivityUtils;
import cn.cynevik.calendar.android.util.NetworkUtils;
import cn.cynevik.calendar.android.util.ToastUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;

public class ActiveListFragment extends BaseFragment implements LoginContract.ActivityListView, BaseQuickAdapter.OnItemClickListener {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    private ActiveListAdapter adapter;
    private AccountPresenter presenter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitleRes(R.string.activity_list_title);
        adapter = new ActiveListAdapter(getActivity());
        // recyclerView must already be bound at this point, so this cannot move before the view is
        // created.
        adapter.bindToRecyclerView(recyclerView);
        adapter.setOnItemClickListener(this);

        presenter = new AccountPresenter(this);
        // The adapter is created before the fetch, so onActivityListLoaded always has one to fill.
        presenter.fetchActivities();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_activity_list;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        ActivityListResult.DataBean item = (ActivityListResult.DataBean) adapter.getItem(position);
        // Null or inactive items ignore taps. Type 1 opens UpgradeActivity; any other type opens
        // the web page only when a URL is set and the network is up, so type 2 with an empty URL
        // does nothing.
        if (item != null && item.isActive()) {
            if (item.getType() == 1) {
                ActivityUtils.startActivity(getActivity(), UpgradeActivity.class);
            } else {
                if (!TextUtils.isEmpty(item.getUrl())) {
                    if (!NetworkUtils.isNetworkConnected(getActivity())) {
                        ToastUtils.showToastRes(getActivity(), R.string.network_disconnect);
                        return;
                    }
                    ActiveH5Activity.start(getActivity(), item.getUrl());
                }
            }
        }
    }

    @Override
    public void onActivityListLoaded(ActivityListResult result) {
        if (result.isOk()) {
            // setNewData replaces the whole list rather than appending to it.
            adapter.setNewData(result.getData());
        } else {
            ToastUtils.showToastText(getActivity(), result.getErrmsg());
        }
    }

    @Override
    public void onActivityListError(Throwable t) {
        ToastUtils.showToastText(getActivity(), t.getMessage());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposing here, not in onDestroy, stops results from arriving after the view and adapter
        // target are gone.
        if (presenter != null) {
            presenter.dispose();
        }
    }
}
