/*
 * Shows the contact screen. It sets its title after the activity is created, gives its layout id
 * to the base fragment, and opens a web page, an email composer or a fixed profile URL when the
 * matching row is tapped.
 */
package cn.cynevik.calendar.android.more.settings.fragment;

import android.os.Bundle;

import butterknife.OnClick;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseFragment;
import cn.cynevik.calendar.android.util.ActivityUtils;

public class ContactFragment extends BaseFragment {


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitleRes(R.string.contact_us);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_contact;
    }

    @OnClick(R.id.contact_web)
    public void onWebClick() {
        ActivityUtils.openUrl(getActivity(), getString(R.string.about_web_value));
    }

    @OnClick(R.id.contact_email)
    public void onEmailClick() {
        // The address comes from the same string resource the about screen uses.
        ActivityUtils.sendEmail(getActivity(), getString(R.string.about_email_value));
    }

    @OnClick(R.id.contact_weibo)
    public void onWeiboClick() {
        ActivityUtils.openUrl(getActivity(), "https://weibo.com/examplecalendar?is_hot=1");
    }

}
