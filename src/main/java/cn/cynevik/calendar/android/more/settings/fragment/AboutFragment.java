/*
 * Shows the about screen. It sets its title once the activity exists and gives its layout id to
 * the base fragment. Taps on its rows become outside actions: the contact rows open a web page, an
 * email composer or a fixed profile URL, and the two document rows open the agreement screen with
 * a fixed page address.
 */
package cn.cynevik.calendar.android.more.settings.fragment;

import android.os.Bundle;

import butterknife.OnClick;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.account.activity.UserAgreementActivity;
import cn.cynevik.calendar.android.base.BaseFragment;
import cn.cynevik.calendar.android.util.ActivityUtils;

public class AboutFragment extends BaseFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitleRes(R.string.about);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_about;
    }

    @OnClick(R.id.contact_web)
    public void onWebClick() {
        // Uses the same web string resource as the contact screen, so changing that resource
        // changes both screens.
        ActivityUtils.openUrl(getActivity(), getString(R.string.about_web_value));
    }

    @OnClick(R.id.contact_email)
    public void onEmailClick() {
        ActivityUtils.sendEmail(getActivity(), getString(R.string.about_email_value));
    }

    @OnClick(R.id.contact_weibo)
    public void onWeiboClick() {
        ActivityUtils.openUrl(getActivity(), "https://weibo.com/examplecalendar?is_hot=1");
    }

    @OnClick(R.id.about_usage_protocol)
    public void onUsageProtocolClick() {
        UserAgreementActivity.start(getActivity(), "https://app.example/terms/calendar/agreement.html");
    }

    @OnClick(R.id.about_privacy_policy)
    public void onPrivacyPolicyClick() {
        UserAgreementActivity.start(getActivity(), "https://app.example/terms/calendar/privacy.html");
    }
}
