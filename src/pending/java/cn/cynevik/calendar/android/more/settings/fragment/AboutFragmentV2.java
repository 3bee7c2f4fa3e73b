package cn.cynevik.calendar.android.more.settings.fragment;

import about.AboutPresenter;
import about.AboutView;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import cn.cynevik.calendar.android.account.activity.UserAgreementActivity;
import cn.cynevik.calendar.android.api.gson.AppVersionInfo;
import cn.cynevik.calendar.android.base.BaseFragment;
import cn.cynevik.calendar.android.more.settings.activity.AboutActivity;

import utils.ToastUtils;
import utils.DensityUtils;

public class AboutFragmentV2 extends BaseFragment implements AboutView {

    @BindView
    TextView tvVersion;

    private AboutPresenter presenter;

    @Override
    protected int getLayoutId() {
        return 2131493090;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle(2131886107);
        tvVersion.setText("Version:2.2.6");
        presenter = new AboutPresenter(this);
    }

    @OnClick
    public void onAboutClick() {
        DensityUtils.startActivity(getActivity(), AboutActivity.class);
    }

    @OnClick
    public void onUsageProtocolClick() {
        UserAgreementActivity.start(getActivity(), "https://vendor.example/terms/calendar/agreement.html");
    }

    @OnClick
    public void onPrivacyPolicyClick() {
        UserAgreementActivity.start(getActivity(), "https://www.vendor.example/terms/calendar/privacy.html");
    }

    @OnClick
    public void onMarketScoreClick() {
        DensityUtils.openMarket(getActivity(), getString(2131887175));

    }

    @OnClick
    public void onLicenseClick() {
        UserAgreementActivity.start(getActivity(), "https://vendor.example/terms/license/android.html");
    }


    @OnClick
    public void onCheckUpdateClick() {
        presenter.checkUpdate("2.2.6", 71);
    }

    @Override
    public void onVersionInfo(AppVersionInfo info) {
        if (info.isOk()) {
            if (info.hasNewVersion()) {
                AppUpdateDialogFragment.newInstance(info.getData())
                        .show(getActivity().getSupportFragmentManager(), "app_update_dialog");
            } else {
                ToastUtils.showToast(getActivity(), getString(2131886159));
            }
        } else {
            ToastUtils.showToast(getActivity(), info.getErrmsg());
        }
    }

    @Override
    public void onError(Throwable throwable) {
        ToastUtils.showErrorToast(getActivity(), throwable.getMessage());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != presenter) {
            presenter.detachView();
        }
    }
}
