/*
 * Shows an upgrade prompt titled by upgrade_tip; its button opens UpgradeActivity and finishes the
 * host activity.
 */
package cn.cynevik.calendar.android.reminder.fragment;

import android.os.Bundle;

import butterknife.OnClick;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseFragment;
import cn.cynevik.calendar.android.pay.activity.UpgradeActivity;
import cn.cynevik.calendar.android.util.ActivityUtils;

public class ReminderLimitUpgradeFragment extends BaseFragment {

    @OnClick
    public void onUpgradeClick() {
        ActivityUtils.startActivity(getActivity(), UpgradeActivity.class);
        // Finishing the host after starting the upgrade screen means going back from it does not
        // return to this prompt.
        getActivity().finish();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title is set once the activity exists.
        setTitleRes(R.string.upgrade_tip);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_reminder_limit_upgrade;
    }

}
