/*
 * Shows the signed-in devices, the device limit and the remaining number of operations.
 * onActivityCreated wires the adapter and starts the first load through AccountPresenter, which
 * answers through onDevicesLoaded and onDevicesKicked. Row taps toggle a selection that decides
 * whether submit is enabled. A failed load closes the screen. A failed kick keeps it open with a
 * message.
 */
package cn.cynevik.calendar.android.account.fragment;

import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.cynevik.calendar.android.R;
import cn.cynevik.assistant.android.main.WMApplication;
import cn.cynevik.calendar.android.account.adapter.LoginDeviceAdapter;
import cn.cynevik.calendar.android.account.contract.AccountPresenter;
import cn.cynevik.calendar.android.account.contract.LoginContract;
import cn.cynevik.calendar.android.api.gson.LoginDeviceResult;
import cn.cynevik.calendar.android.base.BaseFragment;
import cn.cynevik.calendar.android.base.response.ApiResponse;
import cn.cynevik.calendar.android.core.Account;
import cn.cynevik.calendar.android.more.settings.theme.ThemeAttrs;
import cn.cynevik.calendar.android.pay.activity.UpgradeActivity;
import cn.cynevik.calendar.android.util.ActivityUtils;
import cn.cynevik.calendar.android.util.ToastUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * Lists the devices logged in to this account and lets the user pick one. Submit sends the picked
 * device id to presenter.kickDevices together with the current token.
 */
public class LoginDeviceManagerFragment extends BaseFragment implements LoginContract.LoginDeviceView,
        BaseQuickAdapter.OnItemClickListener {

    @BindView(R.id.label_device_limit)
    TextView tvDeviceLimit;
    @BindView(R.id.left_opt_count)
    TextView tvLeftOptCount;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.loading_layout)
    View loadingView;
    @BindView(R.id.submit)
    TextView submitBtn;
    @BindView(R.id.label_more)
    TextView labelMore;
    @BindView(R.id.tv_cancel)
    TextView cancelTv;

    /**
     * Built in onActivityCreated with this fragment as its view, and disposed in onDestroyView.
     */
    private AccountPresenter presenter;
    private LoginDeviceAdapter adapter;
    private boolean finishOnSuccess;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login_device_manager;
    }

    @Override
    protected View getTitleBarView() {
        return cancelTv;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Read once here, this flag decides what a successful onDevicesKicked does: close the
        // screen, or ask for the list again.
        finishOnSuccess = WMApplication.getInstance().getAppConfig().isDeviceLimited();
        adapter = new LoginDeviceAdapter(getActivity());
        adapter.bindToRecyclerView(recyclerView);
        adapter.setOnItemClickListener(this);
        presenter = new AccountPresenter(this);
        presenter.loadLoginDevices(Account.getCurrentToken());
        // The loading view stays up until a successful onDevicesLoaded. Submit stays disabled
        // until onItemClick leaves at least one row selected.
        loadingView.setVisibility(View.VISIBLE);
        submitBtn.setEnabled(false);
        // The upgrade link is shown only to non-VIP accounts; tapping it runs onMoreClick, which
        // opens UpgradeActivity.
        labelMore.setVisibility(Account.isCurrentVip() ? View.GONE : View.VISIBLE);
    }

    /**
     * Fills both header labels from format strings. For example, onDevicesLoaded passing a
     * configured limit of 3 and 2 remaining times puts 3 into the limit label and 2 into the count
     * label.
     */
    private void updateLimitLabels(int deviceLimit, int optCount) {
        tvDeviceLimit.setText(getString(R.string.login_device_label_format, deviceLimit));
        tvLeftOptCount.setText(getString(R.string.login_device_left_opt_count_format, optCount));
    }

    @OnClick
    public void onMoreClick() {
        ActivityUtils.startActivity(getActivity(), UpgradeActivity.class);
    }

    @OnClick
    public void onSubmitClick() {
        // With no row selected the tap does nothing, so no request is sent.
        if (adapter.hasSelection()) {
            String deviceId = adapter.getSelectedIds();
            presenter.kickDevices(Account.getCurrentToken(), deviceId, finishOnSuccess);
        }
    }

    @OnClick
    public void onCancelClick() {
        getActivity().finish();
    }

    /**
     * The adapter parameter shadows the field, hence this.adapter. Submit is updated after every
     * toggle so it always matches whether anything is selected.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        this.adapter.toggleSelection(position);
        submitBtn.setEnabled(this.adapter.hasSelection());
    }

    @Override
    public void onDevicesLoaded(LoginDeviceResult result) {
        // Clearing the selection before setNewData drops picks that pointed at the previous list,
        // which matters when the list is reloaded after a kick. On a failed response the server
        // message is shown and the screen closes, since there is nothing to manage.
        if (result.isOk()) {
            loadingView.setVisibility(View.GONE);
            updateLimitLabels(WMApplication.getInstance().getAppConfig().getDeviceNumberLimit(),
                    result.getRemainTimes());
            adapter.clearSelection();
            adapter.setNewData(result.getDeviceList());
        } else {
            ToastUtils.showToastText(getActivity(), result.getErrmsg());
            getActivity().finish();
        }
    }

    @Override
    public void onDevicesKicked(ApiResponse result) {
        // On failure the screen and the current selection stay as they are, so the user can submit
        // again.
        if (result.isOk()) {
            if (finishOnSuccess) {
                getActivity().finish();
            } else {
                presenter.loadLoginDevices(Account.getCurrentToken());
            }
        } else {
            ToastUtils.showToastText(getActivity(), result.getErrmsg());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // presenter is still null if the view is destroyed before onActivityCreated ran.
        if (presenter != null) presenter.dispose();
    }

    @Override
    public void onDestroy() {
        // The flag is read again here rather than taken from finishOnSuccess. When the account is
        // device-limited, the app config is cleared before the fragment goes away.
        if (WMApplication.getInstance().getAppConfig().isDeviceLimited()) {
            WMApplication.getInstance().getAppConfig().clear();
        }
        super.onDestroy();
    }

    @Override
    public boolean applyTheme(ThemeAttrs attrs, String name) {
        // Requests a non-light status bar and returns true whatever the theme.
        ActivityUtils.setStatusBarLightMode(getActivity(), false);
        return true;
    }
}
