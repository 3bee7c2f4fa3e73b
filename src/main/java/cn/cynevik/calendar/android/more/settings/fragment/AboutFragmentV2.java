/*
 * Shows the about screen. On activity creation it sets the title, writes a fixed version label and
 * creates an AboutPresenter bound to this view. Taps on the rows open the about page, the
 * agreement, privacy and license pages in UserAgreementActivity, or the app market. The update row
 * asks the presenter for a version check, which answers through onVersionChecked or onError, and
 * the presenter is detached when the view is destroyed.
 */
package cn.cynevik.calendar.android.more.settings.fragment;

import cn.cynevik.calendar.android.account.contract.AboutContract;
import cn.cynevik.calendar.android.account.contract.AboutPresenter;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import cn.cynevik.calendar.android.account.activity.UserAgreementActivity;
import cn.cynevik.calendar.android.api.gson.AppVersionInfo;
import cn.cynevik.calendar.android.base.BaseFragment;
import cn.cynevik.calendar.android.more.settings.activity.AboutActivity;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.util.ActivityUtils;
import cn.cynevik.calendar.android.util.ToastUtils;

public class AboutFragmentV2 extends BaseFragment implements AboutContract.MainView {

    @BindView(R.id.tv_about_version)
    TextView tvVersion;

    private AboutPresenter presenter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_about_v2;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitleRes(R.string.about_title);
        tvVersion.setText("Version:2.2.6");
        // The presenter takes this fragment as its view and reports results back through
        // onVersionChecked and onError.
        presenter = new AboutPresenter(this);
    }

    @OnClick(R.id.item_about)
    public void onAboutClick() {
        ActivityUtils.startActivity(getActivity(), AboutActivity.class);
    }

    @OnClick(R.id.item_usage_protocol)
    public void onUsageProtocolClick() {
        UserAgreementActivity.start(getActivity(), "https://vendor.example/terms/calendar/agreement.html");
    }

    @OnClick(R.id.item_privacy_policy)
    public void onPrivacyPolicyClick() {
        UserAgreementActivity.start(getActivity(), "https://www.vendor.example/terms/calendar/privacy.html");
    }

    @OnClick(R.id.item_market_score)
    public void onMarketScoreClick() {
        ActivityUtils.openMarket(getActivity(), getString(R.string.app_market_title));

    }

    @OnClick(R.id.item_license)
    public void onLicenseClick() {
        UserAgreementActivity.start(getActivity(), "https://vendor.example/terms/license/android.html");
    }


    @OnClick(R.id.item_check_update)
    public void onCheckUpdateClick() {
        // Sends the version name and the number 71. onVersionChecked tests hasNewVersion against
        // the same 71, so both literals must change together.
        presenter.checkVersion("2.2.6", 71);
    }

    @Override
    public void onVersionChecked(AppVersionInfo info) {
        if (info.isOk()) {
            if (info.hasNewVersion(71)) {
                AppUpdateDialogFragment.newInstance(info.getData())
                        .show(getActivity().getSupportFragmentManager(), "app_update_dialog");
            } else {
                ToastUtils.showToast(getActivity(), getString(R.string.version_latest));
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
        // presenter is only assigned in onActivityCreated, so this guard skips detaching when the
        // view is torn down before that ran.
        if (null != presenter) {
            presenter.detachView();
        }
    }
}
