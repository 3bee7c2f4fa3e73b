/*
 * First welcome screen: pressing next either skips the rest of the welcome when the device is
 * offline, or slides the subscription-picking WelcomeFragment2 in over this one.
 */
package cn.cynevik.calendar.android.more.settings.fragment;

import butterknife.OnClick;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseFragment;
import cn.cynevik.calendar.android.more.settings.AppSettings;
import cn.cynevik.calendar.android.util.NetworkUtils;

public class WelcomeFragment1 extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_welcome1;
    }

    @OnClick(R.id.next)
    public void onNextClick() {
        // When offline, the second screen is skipped. The welcome flag is set to false and the
        // host activity closes.
        if (!NetworkUtils.isNetworkConnected(getActivity())) {
            new AppSettings(getActivity()).setShowWelcome(false);
            getActivity().finish();
            return;
        }
        // The fragment is added rather than replaced, so this fragment stays underneath in the
        // container. An exit animation of 0 means none.
        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.right_enter, 0)
                .add(R.id.container, new WelcomeFragment2())
                .commit();
    }

}
