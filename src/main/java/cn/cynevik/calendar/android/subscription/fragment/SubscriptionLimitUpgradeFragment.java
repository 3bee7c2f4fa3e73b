/*
 * Shown when the subscription limit is reached: it sets the upgrade title and sends the user to
 * UpgradeActivity.
 */
package cn.cynevik.calendar.android.subscription.fragment;

import android.os.Bundle;

import butterknife.OnClick;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseFragment;
import cn.cynevik.calendar.android.pay.activity.UpgradeActivity;
import cn.cynevik.calendar.android.util.ActivityUtils;

public class SubscriptionLimitUpgradeFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_subs_limit_upgrade;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitleRes(R.string.upgrade_tip);
    }

    @OnClick(R.id.btn_upgrade)
    public void onUpgradeClick() {
        ActivityUtils.startActivity(getActivity(), UpgradeActivity.class);
        // The host activity is finished once the upgrade screen is started, so going back from
        // there does not return to this page.
        getActivity().finish();
    }
}
